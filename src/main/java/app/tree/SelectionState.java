package app.tree;

/** The selection state of a table view, against which tree items are matched. */
public class SelectionState {
}
