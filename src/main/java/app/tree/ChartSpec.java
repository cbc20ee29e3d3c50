package app.tree;

/**
 * What a chart shows: its categories, the value scale they are measured on, and the series of values, one a
 * category in each series.
 */
public class ChartSpec {
    private final String title;
    private final Categories categories;
    private final OptionMap valueScale;
    private final SeriesList seriesList;

    public ChartSpec(String title, Categories categories, OptionMap valueScale, SeriesList seriesList) {
        this.title = title;
        this.categories = categories;
        this.valueScale = valueScale;
        this.seriesList = seriesList;
    }

    public Categories getCategories() {
        return categories;
    }

    /** The categories as the axes of the chart. */
    public CategoryAxis getAxes() {
        // A plain Categories is copied into a new axis on each call, so reordering it leaves
        // getCategories unchanged.
        return categories instanceof CategoryAxis ? (CategoryAxis) categories : new CategoryAxis(categories);
    }

    public OptionMap getValueScale() {
        return valueScale;
    }

    public CellDefinition getOptions() {
        // The same OptionMap, read as the radar charts read it.
        return valueScale;
    }

    public SeriesList getSeriesList() {
        return seriesList;
    }

    public SeriesList getSeriesTable() {
        return seriesList;
    }

    /** The tick of the scale that the bars grow from: the one nearest to zero. */
    public int getOriginIndex() {
        int origin = 0;
        // Strict less-than keeps the earliest tick on a tie. Ticks -1, 0, 1 give 1, and ticks 1,
        // 2, 5 give 0. An empty scale also gives 0.
        for (int i = 1; i < valueScale.size(); i++) {
            if (Math.abs(valueScale.getValue(i)) < Math.abs(valueScale.getValue(origin))) {
                origin = i;
            }
        }
        return origin;
    }

    /** The tick whose ring a radar chart draws bold: the origin. */
    public int getLabelIndex() {
        return getOriginIndex();
    }

    @Override
    public String toString() {
        return title;
    }
}
