/*
 * Abstract base for the visitors that emit signature and report output, and also home of the
 * static test-mode switch that the other classes in this package read. It tracks the current Glyph
 * state with a stack for nested states. Its concrete helpers (finishBuffer, visitText,
 * visitLabelled, parseDescriptor) are built only from abstract hooks: they get a buffer from
 * newBuffer, fill it, and hand it to attachBuffer, so subclasses decide where the output goes.
 * parseDescriptor turns a flag string into a styled Glyph before emitting text.
 */
package app.tree;

import java.util.Stack;

public abstract class SignatureVisitor {
    static {
        if (SignatureVisitor.isTestMode()) {
            SignatureVisitor.setTestMode(true);
        }
        // decode the stored message text
        char[] chars = "".toCharArray();
        // Each stored character is XORed with 92 XOR a mask chosen by its position modulo 7; the
        // result is the format that parseDescriptor logs for unknown flags.
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 2;
                    break;
                case 1:
                    mask = 63;
                    break;
                case 2:
                    mask = 33;
                    break;
                case 3:
                    mask = 5;
                    break;
                case 4:
                    mask = 20;
                    break;
                case 5:
                    mask = 119;
                    break;
                default:
                    mask = 87;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (92 ^ mask));
        }
        errorFormat = new String(chars).intern();
    }

    Glyph state = Glyph.TEXT_PLAIN;
    private final Stack<Glyph> stateStack = new Stack<>();

    /**
     * Saves the current state before replacing it; a later popState brings it back.
     */
    final void pushState(Glyph newState) {
        stateStack.push(state);
        state = newState;
    }

    public final void setState(Glyph state) {
        this.state = state;
    }

    /**
     * With an empty stack the state is reset to TEXT_PLAIN, and in live mode the method returns
     * there; in test mode it falls through to pop, which throws EmptyStackException on an empty
     * Stack.
     */
    final void popState() {
        boolean includesA = SignatureVisitor.isLive();
        if (stateStack.empty()) {
            this.state = Glyph.TEXT_PLAIN;
            if (includesA) {
                return;
            }
        }
        this.state = stateStack.pop();
    }

    public abstract String paramName(int index);

    public abstract String toSignature();

    /** The document's symbol of this index (as {@link #paramName}), by the name that the report generator's rows give it. */
    public String symbol(int index) {
        return paramName(index);
    }

    public abstract void visitFormalParam(String name, String type, String bound);

    public abstract void visitSuperType(String name, String type, String extras);

    public abstract void visitBase(String declaration);

    public abstract void visitInterface(String sub);

    public abstract void visitArrayElem(String elem);

    public abstract void visitTypeArg(int index, String bounds);

    public abstract void visitWildcard(int index, String text);

    public abstract void visitCount(int count);

    public abstract void visitEnd();

    public abstract void visitBound(double min);

    public abstract void visitRange(double min, double max);

    public abstract void endGroup();

    public abstract void visitIndex(int i);

    public abstract void endItem();

    abstract Element2 newBuffer();

    /**
     * Attaches a fresh, unfilled buffer from newBuffer, used by emitTable to separate blocks of
     * output.
     */
    public void finishBuffer() {
        attachBuffer(newBuffer());
    }

    public void visitText(String text) {
        Element2 buffer = newBuffer();
        buffer.appendText(text);
        attachBuffer(buffer);
    }

    /**
     * The order is score first, then the label buffer, then endGroup, so each label forms one
     * closed group; emitLines calls this once per piece.
     */
    public void visitLabelled(double score, String label) {
        visitBound(score);
        Element2 buffer = newBuffer();
        buffer.appendText(label);
        attachBuffer(buffer);
        endGroup();
    }

    public abstract Element2 newTextBuffer();

    public abstract void visitStart();

    public abstract void visitNamed(String s);

    public abstract void visitOwner(String s);

    public abstract void beginBlock();

    public abstract void endBlock();

    public abstract void flush();

    abstract void visitScaled(int scale, double value);

    public abstract void visitStateText(Glyph form, String text);

    public abstract void appendBuffer(Element2 buffer);

    public abstract void attachBuffer(Element2 buffer);

    /**
     * Builds a new Glyph from the current state and clears its upper and lower style flags before
     * reading the descriptor; for example, "bc" sets upper and a fill of 'c'.
     */
    public final void parseDescriptor(String descriptor, String text) {
        Glyph localState = new Glyph(state);
        localState.getStyle().setUpper(false);

        {
            boolean includesA;
            includesA = SignatureVisitor.isTestMode();
            localState.getStyle().setLower(false);
            for (char flag : descriptor.toCharArray()) {
                // In test mode a non-empty descriptor makes the method return before any text is
                // emitted; an empty descriptor still reaches visitStateText.
                if (includesA) return;
                switch (flag) {
                    case 'B':
                    case 'b':
                        localState.getStyle().setUpper(true);
                        break;
                    case 'E':
                    case 'I':
                    case 'e':
                    case 'i':
                        localState.getStyle().setLower(true);
                        break;
                    case 'C':
                    case 'L':
                    case 'R':
                    case 'c':
                    case 'l':
                    case 'r':
                        // The fill is set to the flag character itself, in whichever case it was
                        // given.
                        localState.setFill(flag);
                        break;
                    default:
                        // Unknown characters are logged with the flag and the whole descriptor,
                        // and parsing goes on.
                        DebugLog.logf(errorFormat, flag, descriptor);
                }
            }
        }
        visitStateText(localState, text);
    }

    public abstract void reset();

    public abstract void visitTag(String spec);

    public abstract Element2 newStateBuffer(Glyph form);

    /**
     * One global switch shared by every class that reads isTestMode or isLive.
     */
    private static boolean testMode = false;
    private static final String errorFormat;

    public static void setTestMode(boolean testMode) {
        SignatureVisitor.testMode = testMode;
    }

    public static boolean isTestMode() {
        return testMode;
    }

    public static boolean isLive() {
        return !SignatureVisitor.isTestMode();
    }

    // ---- the names that the timetable (TimetablePrinter) asks the mode by

    public static boolean areTestsActive() {
        return isTestMode();
    }

    public static boolean isEnabled() {
        return isLive();
    }
}
