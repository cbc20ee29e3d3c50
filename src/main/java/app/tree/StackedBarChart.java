/*
 * Draws one horizontal stacked bar per series, in rows 42 px apart. Each bar has one segment per
 * category, laid end to end from the left plot edge. Segment widths come from clampToScale, which
 * reads the scale bounds set in the constructor. Each bar starts a fresh ColorCycle, so a
 * category's segment has the same colour in every bar. Bars are drawn before the axes.
 */
package app.tree;

import java.awt.Color;

public class StackedBarChart extends Canvas {

    // LeftRight orientation
    private final int plotLeft;
    private final int plotRight;
    private double barSpacing;
    private int plotHeight;
    private final int chartRight;
    private static final int labelFontSize = (int) Math.round(16.18);

    private final Categories categories;
    private final OptionMap valueScale;
    private final SeriesList seriesList;
    private double scaleMin;
    private double scaleMax;
    private final double baseX;
    private int labelTop;

    public StackedBarChart(ChartSpec spec) {

        labelTop = 40;

        categories = spec.getCategories();
        valueScale = spec.getValueScale();
        seriesList = spec.getSeriesList();

        plotLeft = 20;
        plotRight = 600;
        chartRight = plotRight;
        barSpacing = 42.0;

        // Height uses the number of scale entries rather than series: 5 entries give 60 + 5 × 42 =
        // 270. labelTop is then overwritten with this value.
        plotHeight = roundToInt(
                60.0
                        + valueScale.size() * barSpacing
        );

        labelTop = plotHeight;

        scaleMin = valueScale.getValue(0);
        scaleMax = valueScale.getValue(valueScale.size() - 1);
        baseX = plotLeft;

        drawStackedBars();
        drawCategoryAxis();
        drawValueAxis();
    }

    private void drawCategoryAxis() {
        int count = seriesList.size();

        String marker = Canvas.getMarker();

        drawLine(2.0, Color.BLACK, baseX, 55.0, baseX, 60.0 + barSpacing * count + 5.0);

        int i = 0;
        while (i < count) {
            double y = 60.0 + barSpacing * i;

            drawLine(1.0, Color.BLACK,
                    baseX - 5.0,
                    y + barSpacing,
                    baseX + 5.0,
                    y + barSpacing);

            drawText(seriesList.get(i).getName(), 8, baseX + 10.0, y);
            if (marker != null) {
                return;
            }
            i++;
        }
    }

    private void drawValueAxis() {
        drawLine(2.0, Color.BLACK,
                plotLeft - 5, 60.0,
                plotRight + 5, 60.0);

        // Only the two ends of the value axis get ticks, and they have no labels.
        drawLine(1.0, Color.BLACK, plotLeft, 55.0, plotLeft, 65.0);
        drawLine(1.0, Color.BLACK, plotRight, 55.0, plotRight, 65.0);
    }

    private void drawStackedBars() {
        String marker = Canvas.getMarker();

        int i = 0;
        while (i < seriesList.size()) {
            ColorCycle cycle = new ColorCycle();
            ScoreRow series = seriesList.get(i);

            double x = baseX;
            // Bar i spans 20 px from 80 + 42 × i, inside the row whose tick is at 102 + 42 × i.
            double y = 60.0 + barSpacing * i + 20.0;

            for (int j = 0; j < categories.size(); j++) {
                Color color = cycle.next();
                // Each value is divided by the category count before scaling. On a 0 to 100 scale
                // with 2 categories, 50 becomes 25, giving a width of 580 × 0.25 = 145 px.
                double width = clampToScale(
                        series.get(j) / categories.size()
                );

                fillRect(color, x, y, width, 20.0);
                x += width;
                if (marker != null) {
                    break;
                }
            }
            if (marker != null) {
                break;
            }
            i++;
        }
    }

    private double clampToScale(double value) {
        // At or beyond the bounds the bound itself is returned as the width; inside them the width
        // is proportional to the 580 px plot.
        if (value <= scaleMin) {
            return scaleMin;
        }

        if (value >= scaleMax) {
            return scaleMax;
        }

        return (plotRight - plotLeft)
                * ((value - scaleMin) / (scaleMax - scaleMin));
    }

    private int roundToInt(double value) {
        return (int) Math.round(value);
    }
}
