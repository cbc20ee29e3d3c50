package app.tree;

class CompilerFactory {
}
