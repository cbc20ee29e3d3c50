/*
 * Holds the trimmed text of one item's annotation within a NodeGroup scope, together with a
 * deprecated flag taken from up to two leading bracketed tags. The constructor fetches the
 * starting text from the owner's sorted ref catalog and records the starting flag and text so that
 * isChanged can compare against them later. Each change to the text or the flag rebuilds
 * displayText, which carries the tokens[0] prefix while deprecated. resolveText returns this
 * annotation's own text when it was set explicitly, and otherwise asks OptionStore for the
 * annotations of the same item in enclosing groups.
 */
package app.tree;

import java.util.Arrays;

class Annotation {

    /**
     * The group this annotation belongs to. resolveText climbs from its parent.
     */
    private final NodeGroup section;
    /**
     * Identifies the item whose annotations are matched in ancestor groups.
     */
    private final Item locator;
    private boolean deprecated;
    private String text;
    private String displayText;
    private final boolean initiallyDeprecated;
    private final String initialText;
    /**
     * True when the last text given was non-empty. It decides whether resolveText answers from
     * this annotation or from an ancestor.
     */
    private boolean hasExplicitText;
    final OptionStore owner;
    /**
     * Filled in the static block below. Slot 0 is the display prefix for deprecated annotations,
     * and slot 1 is the tag that parseText compares against.
     */
    private static final String[] tokens;
    static {
        String[] x = new String[2];
        // Pre-filling with empty strings means that any slot the loop does not write still holds
        // "" rather than null.
        Arrays.fill(x, "");
        int i = 0;
        String s1 = "";
        int n1 = s1.length();
        int c1 = '\005';

        for (int j = -1; n1 > 0; ) {
            j++;
            char[] data = s1.substring(j, j + c1).toCharArray();

            for (int k = 0; k < data.length; k++) {
                switch (k % 7) {
                case 0:
                    data[k] ^= '/' ^ ',';
                    break;

                case 1:
                    data[k] ^= '/' ^ 'R';
                    break;

                case 2:
                    data[k] ^= '/' ^ '|';
                    break;

                case 3:
                    data[k] ^= '/' ^ 3;
                    break;

                case 4:
                    data[k] ^= '/' ^ 'e';
                    break;

                case 5:
                    data[k] ^= '/' ^ 'E';
                    break;

                default:
                    data[k] ^= '/' ^ 'O';
                    break;
                }
            }

            x[i++] = new String(data).intern();

            // every following chunk is preceded by its length
            if ((j += c1) >= n1) {
                break;
            }

            c1 = s1.charAt(j);
        }

        tokens = x;
    }

    /**
     * Returns this text when it was set explicitly. Otherwise it walks parent groups and stops at
     * the first ancestor annotation that has explicit text, returning that text only if the
     * ancestor is deprecated. A missing ancestor annotation, or reaching the root, yields null.
     */
    public String resolveText() {
        int[] sec = AccessManager.getFlags();

        if (this.hasExplicitText) {
            return this.text;
        }

        for (NodeGroup p = this.section.getParent(); p != null;) {
            // A null here means the item has no annotation at this level, so the search ends
            // without a result.
            Annotation anno = OptionStore.findAnnotation(this.owner, p, this.locator);

            if (anno == null) {

                return null;
            }

            if (anno.hasExplicitText) {
                return anno.deprecated ? anno.text : null;
            }

            p = p.getParent();

            if (sec != null) {
                return null;
            }
        }

        return null;
    }

    /**
     * hasExplicitText follows the raw argument, not the parsed text. For example, "[tag]" leaves
     * text empty but still counts as explicit.
     */
    void setText(String s) {
        parseText(s);
        this.displayText = buildDisplayText();
        this.hasExplicitText = (s != null) && (s.length() > 0);
    }

    /**
     * The initial state is captured after parsing, so isChanged reports false until setText or
     * setDeprecated alters something.
     */
    Annotation(OptionStore owner, NodeGroup scope, Item item) {
        this.owner = owner;
        this.deprecated = false;
        this.section = scope;
        this.locator = item;
        RefCatalog refs = OptionStore.getCatalog(owner).getSortedRefs();
        parseText(refs.resolve(scope, OptionStore.getDefaults(owner), item));
        this.initiallyDeprecated = this.deprecated;
        this.initialText = this.text;
        this.displayText = buildDisplayText();
        this.hasExplicitText = (this.text != null) && (this.text.length() > 0);
    }

    /**
     * Strips at most two leading "[...]" tags and keeps the rest as text. For example, "[a] [b]
     * hello" gives "hello", while "[a] [b] [c] hi" gives "[c] hi". This method can only set
     * deprecated, never clear it, so a later setText keeps an earlier deprecation.
     */
    private void parseText(String defaultText) {
        int[] flags = AccessManager.getFlags();

        if (defaultText == null) {
            defaultText = "";
        }

        defaultText = defaultText.trim();
        this.text = defaultText;
        // displayText starts as the full trimmed input. The callers then rebuild it from the
        // parsed fields.
        this.displayText = defaultText;

        try {
            String remaining = defaultText;

            for (int i = 0; i < 2; i++) {
                if (remaining.isEmpty()) {
                    break;
                }

                if (remaining.charAt(0) != '[') {
                    break;
                }

                int e = remaining.indexOf(']');
                // With no ']' present, indexOf gives -1 and substring throws. The outer catch then
                // leaves text as the whole trimmed input.
                String token = remaining.substring(1, e).trim();

                try {
                    // Matching ignores case, and the tag's surrounding whitespace has already been
                    // trimmed.
                    if (token.equalsIgnoreCase(tokens[1])) {
                        this.deprecated = true;
                    }
                } catch (Exception inner) {
                    throw unwrap(inner);
                }

                remaining = remaining.substring(e + 1).trim();
                // text is updated after each stripped tag, so an exception on the second tag keeps
                // the result of the first.
                this.text = remaining;

                if (flags != null) {
                    break;
                }
            }

        } catch (Exception ex) {
            DebugLog.unwrap(ex);

            return;
        }
    }

    /**
     * Prefixes tokens[0] only while deprecated. Callers must run it after changing text or the
     * flag.
     */
    private String buildDisplayText() {
        String s = this.text;

        if (this.deprecated) {
            return tokens[0] + s;
        }

        return s;
    }

    public void setDeprecated(boolean deprecated) {
        this.deprecated = deprecated;
        this.displayText = buildDisplayText();
    }

    /**
     * Compares against the state captured in the constructor. Both the flag and the text must
     * match for the annotation to count as unchanged.
     */
    public boolean isChanged() {
        return (this.deprecated != this.initiallyDeprecated) || (!this.text.equals(this.initialText));
    }

    static boolean isDeprecated(Annotation self) {
        return self.deprecated;
    }

    static boolean hasText(Annotation self) {
        return self.hasExplicitText;
    }

    static NodeGroup getSection(Annotation self) {
        return self.section;
    }

    static Item getLocator(Annotation self) {
        return self.locator;
    }

    static String getDisplayText(Annotation self) {
        return self.displayText;
    }

    private static Exception unwrap(Exception x) {
        return x;
    }
}
