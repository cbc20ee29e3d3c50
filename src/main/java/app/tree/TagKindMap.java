package app.tree;

/**
 * The cases that {@link NodeSelector} takes for the kinds of the nodes of a catalogue: questions (1) only when asked
 * for, controls (2) with what lies below them, pinned entries (3), links to controls (4) with the control they lead
 * to, and references (5) and aliases (6) on their own; the other kinds (0) are not selected.
 */
class TagKindMap
{
    /**
     * Sized by the enum, so a kind added to NodeKind stays 0, not selected, until it is mapped
     * here.
     */
    static final int[] ordinals = new int[NodeKind.values().length];

    static {
        ordinals[NodeKind.Question.ordinal()] = 1;
        ordinals[NodeKind.Control.ordinal()] = 2;
        ordinals[NodeKind.See.ordinal()] = 3;
        ordinals[NodeKind.ControlLink.ordinal()] = 4;
        ordinals[NodeKind.Reference.ordinal()] = 5;
        ordinals[NodeKind.VRerefence.ordinal()] = 6;
    }
}
