package app.tree;

/** A text buffer that a SignatureVisitor fills and then attaches to its output (see TextEmitter). */
public interface Element2 {
    void appendText(String text);

    void appendStyled(String text, TokenFlags flags);

    /** The text state the buffer was made for. */
    Glyph getOwner();
}
