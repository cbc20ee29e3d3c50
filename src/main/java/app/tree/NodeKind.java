package app.tree;

/** The kind of a node of the trees: the structural nodes, and the kinds of the entries and links of a catalogue. */
public enum NodeKind {
    /**
     * Keep the spellings: name() and valueOf go by these exact constant names.
     */
    Root, Catalog, Node, NodeDef, NodeGroup, NodeText,
    Control, Question, See, Reference, ControlLink, VRerefence, FamilyLink
}
