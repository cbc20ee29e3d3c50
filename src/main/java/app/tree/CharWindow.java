/*
 * Keeps the characters pushed since the last newline; the push after a newline starts the window
 * over.
 */
package app.tree;

class CharWindow {
    final Tokenizer owner;
    Character target;
    char[] buffer; int count; boolean matched;
    CharWindow(Tokenizer owner){ this.owner = owner; target = '\n'; buffer = new char[128]; count = 0; matched = false; }
    public void push(char c) {
        if (matched) count = 0;
        try { buffer[count++] = c; } catch(Exception e) {}
        matched = (c == target.charValue());
    }
    public String toString() {
        // count keeps rising past the 128-character buffer, so min bounds the copied length.
        return new String(buffer, 0, Math.min(buffer.length, count));
    }
}
