/*
 * Pairs a value with an optional icon and display text; toString shows the text when it is set and
 * the value's own string otherwise.
 */
package app.tree;

import javax.swing.Icon;

public class LabeledValue2 {

    private Object value;

    private Icon icon;

    private String text;

    public Object getValue() {
        return value;
    }

    /**
     * @return the icon
     */
    public Icon getIcon() {
        return icon;
    }

    /**
     * @return the text
     */
    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        if (text != null) {
            return text;
        }
        return value.toString();
    }

}
