/*
 * Draws one line per series against a horizontal value scale, with categories as rows 40 px apart
 * down a vertical axis at the origin. The constructor sets the scale bounds, as logs on a log
 * scale, and places the origin. When the origin is too close to the left edge, it widens the left
 * margin. It then draws both axes and finally the series lines over them.
 */
package app.tree;

import java.awt.Color;

public class LineChart extends Canvas {

    // Layout
    private int plotLeft;
    private final int plotRight;

    // Data
    private final Categories categories;
    private final OptionMap valueScale;
    private final SeriesList seriesList;
    private double scaleMin;
    private double scaleMax;
    private int originX;

    public LineChart(ChartSpec spec) {
        categories = spec.getCategories();
        valueScale = spec.getValueScale();
        seriesList = spec.getSeriesList();

        plotLeft = 20;
        plotRight = 600;

        scaleMin = valueScale.getValue(0);
        scaleMax = valueScale.getValue(valueScale.size() - 1);

        if (valueScale.isLogScale()) {
            scaleMin = Math.log(scaleMin);
            scaleMax = Math.log(scaleMax);
        }

        // Needs plotLeft, scaleMin and scaleMax already set, since toPixelX reads all three.
        originX = toPixelX(valueScale.getValue(spec.getOriginIndex()));

        // Category labels are drawn 10 px left of the origin, so an origin under 100 px moves the
        // plot start to 120 and the origin is recomputed. With a 0 to 100 scale and origin 0,
        // originX goes from 20 to 120.
        if (originX < 100) {
            plotLeft += 100;
            originX = toPixelX(valueScale.getValue(spec.getOriginIndex()));
        }

        drawCategoryAxis();
        drawValueAxis();
        drawSeries();
    }
    private void drawCategoryAxis() {
        drawLine(2.0, Color.BLACK, originX, 55.0, originX, 60 + 40 * (categories.size() + 1));

        String marker = Canvas.getMarker();

        int i = 0;
        while (i < categories.size()) {
            // Category i sits at 60 + 40 × (i + 1), so the first row is at 100, which is where
            // drawLineSeries starts.
            int y = 60 + 40 * (i + 1);
            drawLine(1.0, Color.BLACK, originX - 5, y, originX + 5, y);
            drawText(categories.getName(i), 4, originX - 10, y);
            if (marker != null) {
                return;
            }
            i++;
        }
    }

    private void drawValueAxis() {
        String marker = Canvas.getMarker();

        drawLine(2.0, Color.BLACK, plotLeft - 5, 60.0, plotRight + 5, 60.0);

        for (int i = 0; i < valueScale.size(); i++) {
            int x = toPixelX(valueScale.getValue(i));
            drawLine(1.0, Color.BLACK, x, 55.0, x, 65.0);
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
            drawLineSeries(series, series.getColor());
            if (marker != null) {
                break;
            }
        }
    }

    private void drawLineSeries(ScoreRow series, Color color) {
        String marker = Canvas.getMarker();
        // A failure while reading the first value skips the whole series.
        try {
            int x = toPixelX(series.get(0));
            // Each following point is 40 px lower, matching the spacing of the category ticks.
            int y = 100;

            for (int i = 1; i < categories.size(); i++) {
                // If a value fails, no segment is drawn, and the last drawn point stays the start
                // of the next segment.
                try {
                    int nextX = toPixelX(series.get(i));
                    int nextY = y + 40;

                    drawLine(3.0, color, x, y, nextX, nextY);

                    x = nextX;
                    y = nextY;
                } catch (Exception e) {
                    // the point is skipped
                }
                if (marker != null) {
                    break;
                }
            }
        } catch (Exception e) {
            // drawing errors are ignored
        }
    }

    private int toPixelX(double value) {
        if (valueScale.isLogScale()) {
            value = Math.log(value);
        }

        if (value <= scaleMin) {
            return plotLeft;
        }

        if (value >= scaleMax) {
            return plotRight;
        }

        int width = plotRight - plotLeft;
        double ratio = (value - scaleMin) / (scaleMax - scaleMin);
        return (int) Math.round(plotLeft + width * ratio);
    }

    private static Exception asException(Exception e) {
        return e;
    }
}
