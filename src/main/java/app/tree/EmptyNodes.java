/*
 * Holds one shared zero-length TreeNode array for callers needing an empty result.
 */
package app.tree;

import nodes.TreeNode;

public abstract class EmptyNodes {
    public static final TreeNode[] EMPTY = new TreeNode[0];
}
