package app.tree;

class ArgList {
}
