package app.tree;

class MultiScoreSource {
}
