package nodes;

/**
 * A node of a tree; composite nodes hold others as children and parents.
 */
public interface TreeNode {
}
