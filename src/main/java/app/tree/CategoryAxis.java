package app.tree;

/**
 * The categories of a chart as its axes: the spokes of a radar chart, or the columns of a table drawn as a chart,
 * where a category has one text for both its label and its name.
 */
public class CategoryAxis extends Categories {

    public CategoryAxis(String title) {
        super(title);
    }

    /**
     * Copies the categories, so reordering this axis leaves them unchanged.
     */
    CategoryAxis(Categories categories) {
        super(categories);
    }

    public void add(String label) {
        // The label serves as the name too.
        add(label, label);
    }

    public String label(int index) {
        return getLabel(index);
    }
}
