package app.tree;

/**
 * The text of one paragraph or table cell of an HTML report, escaped for HTML, with the text state it was made for.
 */
class ParagraphBlock implements Element2 {
    private final StringBuilder buffer = new StringBuilder();

    private final Glyph owner;

    ParagraphBlock(Glyph owner) {
        this.owner = owner;
    }

    @Override
    public void appendText(String text) {
        // Plain text is escaped too, so the buffer always holds HTML.
        buffer.append(HtmlReportWriter.escapeHtml(text));
    }

    /** Appends the text in bold (upper), italics (lower), raised (digits: footnote marks) or lowered (signed). */
    @Override
    public void appendStyled(String text, TokenFlags flags) {
        String open = (flags.isUpper() ? "<b>" : "") + (flags.isLower() ? "<i>" : "")
                + (flags.isDigits() ? "<sup>" : "") + (flags.isSigned() ? "<sub>" : "");
        // Tags close in the reverse order they open, so they nest. For example, upper with digits
        // gives <b><sup>text</sup></b>.
        String close = (flags.isSigned() ? "</sub>" : "") + (flags.isDigits() ? "</sup>" : "")
                + (flags.isLower() ? "</i>" : "") + (flags.isUpper() ? "</b>" : "");
        buffer.append(open).append(HtmlReportWriter.escapeHtml(text)).append(close);
    }

    @Override
    public Glyph getOwner() {
        return owner;
    }

    @Override
    public String toString() {
        return buffer.toString();
    }
}
