package app.tree;

public class EntryView {
}
