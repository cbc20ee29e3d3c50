package app.tree;

/** Tag type of the CheckTreeSelectionListener2 constructor that AccessPanel calls. */
class ListenerFactory {
}
