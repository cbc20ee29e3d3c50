package app.tree;

/**
 * The letter case in which a text is shown (see TextUtil.changeCase).
 */
public enum TextCase {
    /**
     * Upper and Lower follow the default locale's rules; Title raises each letter that follows
     * anything other than a letter or digit.
     */
    Lower, Upper, Sentence, Title;
}
