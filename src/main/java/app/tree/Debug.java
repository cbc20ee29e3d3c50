package app.tree;

public class Debug {
}
