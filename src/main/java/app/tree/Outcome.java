package app.tree;

public class Outcome {
}
