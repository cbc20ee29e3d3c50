package app.tree;

public class ItemList {
}
