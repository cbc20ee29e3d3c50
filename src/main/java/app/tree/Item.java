package app.tree;

public interface Item {
}
