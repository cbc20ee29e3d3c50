package app.tree;

public class FieldNode extends Node {
}
