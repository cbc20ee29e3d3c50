package app.tree;

class SolverFactory {
}
