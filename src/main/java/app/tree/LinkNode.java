package app.tree;

public class LinkNode extends Node {
}
