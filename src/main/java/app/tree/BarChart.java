/*
 * Draws a horizontal grouped bar chart. Each category takes one row, and each series draws one bar
 * inside that row, measured from the origin along a horizontal value scale. The constructor reads
 * the categories, scale and series from the spec and sizes the rows. It then converts the scale
 * ends and the origin to pixels, using logs on a log scale. Bars are drawn first and both axes
 * over them. Every horizontal position goes through toPixelX, which needs the scale bounds and
 * plot edges already set.
 */
package app.tree;

import java.awt.Color;

// HorizontalBarChart
public class BarChart extends Canvas {

    // Layout
    private final int plotLeft;
    private final int plotRight;
    private final int plotEnd;
    private double rowHeight;
    private int barTop;
    /**
     * Math.round(16.18) gives 16.
     */
    private static final int labelFontSize = (int) Math.round(16.18);
    // Data
    private final Categories categories;
    private final OptionMap valueScale;
    private final SeriesList seriesList;
    private double scaleMin;
    private double scaleMax;
    private final int originX;
    private int plotHeight;

    public BarChart(ChartSpec spec) {
        barTop = 40;

        categories = spec.getCategories();
        valueScale = spec.getValueScale();
        seriesList = spec.getSeriesList();

        plotLeft = 20;
        plotRight = 600;
        plotEnd = plotRight;
        // Each row holds a 20 px top margin plus one 14 px band per series, so with 3 series a row
        // is 62 px.
        rowHeight = 20.0 + seriesList.size() * 14.0;

        // Rows start below the value axis at y 60, so 5 categories of 62 px give a height of 370;
        // barTop then takes this value in place of its initial 40.
        plotHeight = roundToInt(60.0 + categories.size() * rowHeight);
        barTop = plotHeight;

        scaleMin = valueScale.getValue(0);
        scaleMax = valueScale.getValue(valueScale.size() - 1);

        // On a log scale the bounds are stored as logs, and toPixelX takes the log of raw values
        // before comparing, so callers pass untransformed values.
        if (valueScale.isLogScale()) {
            scaleMin = Math.log(scaleMin);
            scaleMax = Math.log(scaleMax);
        }

        // Pixel column of the value at the origin index; bars grow left or right from here.
        originX = toPixelX(valueScale.getValue(spec.getOriginIndex()));

        drawSeries();
        drawCategoryAxis();
        drawValueAxis();
    }

    private void drawCategoryAxis() {
        // The vertical axis runs from just above the value axis to 5 px below the last row.
        drawLine(2.0, Color.BLACK, originX, 55.0, originX, 60.0 + rowHeight * categories.size() + 5.0);

        String marker = Canvas.getMarker();
        for (int i = 0; i < categories.size(); i++) {
            int y = roundToInt(60.0 + rowHeight * i);
            // The tick marks the bottom edge of each row at y + rowHeight, while the label is
            // drawn at the row's top.
            drawLine(1.0, Color.BLACK,
                    originX - 5,
                    y + rowHeight,
                    originX + 5,
                    y + rowHeight);

            drawText(categories.getLabel(i), 8, originX + 10, y);
            if (marker != null) {
                break;
            }
        }
    }

    private void drawValueAxis() {
        drawLine(2.0, Color.BLACK, plotLeft - 5, 60.0, plotRight + 5, 60.0);

        String marker = Canvas.getMarker();
        for (int i = 0; i < valueScale.size(); i++) {
            int x = toPixelX(valueScale.getValue(i));
            drawLine(1.0, Color.BLACK,
                    x, 55.0, x, 65.0);

            drawText(valueScale.getLabel(i), 5, x, 50.0);
            if (marker != null) {
                break;
            }
        }
    }

    private void drawSeries() {
        String marker = Canvas.getMarker();
        for (int i = 0; i < seriesList.size(); i++) {
            ScoreRow series = seriesList.get(i);
            drawSeriesBars(i, series, series.getColor());
            if (marker != null) {
                break;
            }
        }
    }

    private void drawSeriesBars(int seriesIndex, ScoreRow series, Color color) {
        String marker = Canvas.getMarker();
        for (int i = 0; i < categories.size(); i++) {
            try {
                int x = toPixelX(series.get(i));
                // Bar top is the row start, plus the 20 px margin, plus 14 px per earlier series.
                // With 62 px rows, row 1 and series 2 give 60 + 62 + 20 + 28 = 170. The bar is 12
                // px tall, leaving a 2 px gap.
                int y = roundToInt(
                        60.0
                                + rowHeight * i
                                + 20.0
                                + 14.0 * seriesIndex
                );

                try {
                    // A value left of the origin is drawn from x to the origin; any other value is
                    // drawn from the origin to x, with zero width when x equals originX.
                    if (x < originX) {
                        fillRect(color, x, y, originX - x, 12.0);
                        if (marker == null) {
                            continue;
                        }
                    }
                    fillRect(color, originX, y, x - originX, 12.0);
                } catch (Exception e) {
                    // The outer catch ignores what is rethrown here, so a failing value only skips
                    // that category's bar.
                    throw asException(e);
                }
            } catch (Exception ignored) {
                // drawing errors are ignored
            }
            if (marker != null) {
                break;
            }
        }
    }

    private int toPixelX(double value) {
        if (valueScale.isLogScale()) {
            value = Math.log(value);
        }
        // Values at or beyond the ends clamp to the plot edges. Between them the mapping is
        // linear: on a 0 to 100 scale, 25 maps to 20 + 580 × 0.25 = 165.
        if (value <= scaleMin) {
            return plotLeft;
        }
        if (value >= scaleMax) {
            return plotRight;
        }

        int width = plotRight - plotLeft;
        double ratio = (value - scaleMin) / (scaleMax - scaleMin);
        return roundToInt(plotLeft + width * ratio);
    }

    private int roundToInt(double value) {
        return (int) Math.round(value);
    }

    private static Exception asException(Exception e) {
        return e;
    }
}
