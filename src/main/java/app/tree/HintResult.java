package app.tree;

/** What a profile answers to a Hint. */
public class HintResult {
}
