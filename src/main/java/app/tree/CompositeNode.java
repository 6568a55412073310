/*
 * Extends TreeNode with child and parent arrays; the nested Defaults helper's noChildren returns
 * the shared empty array.
 */
package app.tree;

import nodes.TreeNode;

public interface CompositeNode extends TreeNode {
    TreeNode[] getChildren();
    TreeNode[] getParents();

    abstract class Defaults {
        public static TreeNode[] noChildren(CompositeNode composite) {
            return EmptyNodes.EMPTY;
        }
    }

}
