package app.tree;

import java.util.List;

/** How values are shown and exported: as maturity levels, as maturity values, as percentages, or as compliance. */
public enum ExportContext {
    MATURITY("maturity"), MATURITY_A("maturity (value)"), PERCENT("%"), COMPLIANCE("compliance");

    private final String text;

    ExportContext(String text) {
        this.text = text;
    }

    /** Every mode, in the order of the menus. */
    public static List<ExportContext> all() {
        // List.of gives an unmodifiable list in declaration order.
        return List.of(values());
    }

    @Override
    public String toString() {
        // The text is translated each time it is shown, not once.
        return TextUtil.translate(text);
    }
}
