package app.tree;

public class TreeItem2 extends TreeNode2 {
}
