/*
 * Builds legend canvases that pair a colour swatch with a label, one entry per series or per
 * category, and caches one swatch image per colour.
 */
package app.tree;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

public class LegendRenderer extends Canvas {
    private static Map<Color, BufferedImage> imageCache = new HashMap<>();
    /**
     * Rounds to 16, used as the swatch width.
     */
    private static final int labelFontSize = (int) Math.round(16.18);

    private LegendRenderer() {
        super();
    }

    static LegendRenderer createSeriesLegend(ChartSpec spec) {
        String marker = Canvas.getMarker();
        LegendRenderer legend = new LegendRenderer();
        SeriesList seriesList = spec.getSeriesList();

        int i = 0;
        while (true) {
            if (i < seriesList.size()) {
                // Entries are 20 px apart; the 10 px swatch spans y − 10 to y, beside text at x
                // 20.
                int y = 20 * i;
                ScoreRow series = seriesList.get(i);
                legend.fillRect(series.getColor(), 0, y - 10, labelFontSize, 10.0);
                if (marker != null) {
                    break;
                }
                legend.drawText(series.getName(), 6, 20, y);
                if (marker == null) {
                    i++;
                    continue;
                }
                break;
            }
            break;
        }

        return legend;
    }

    static LegendRenderer createCategoryLegend(ChartSpec spec) {
        LegendRenderer legend = new LegendRenderer();
        // Started fresh and advanced once per category, in the same order StackedBarChart uses for
        // each bar's segments.
        ColorCycle cycle = new ColorCycle();
        String marker = Canvas.getMarker();

        Categories categories = spec.getCategories();
        int i = 0;
        while (true) {
            if (i < categories.size()) {
                int y = 20 * i;
                legend.fillRect(cycle.next(), 0, y - 10, labelFontSize, 10.0);
                if (marker == null) {
                    legend.drawText(categories.getName(i), 6, 20, y);
                    if (marker == null) {
                        i++;
                        continue;
                    }
                }
            }
            break;
        }

        return legend;
    }

    public static BufferedImage legendSwatch(Color color) {
        // The first request for a colour draws a 16 × 10 swatch and stores its image; later
        // requests with an equal Color return the stored image.
        if (imageCache.get(color) == null) {
            Canvas canvas = new Canvas();
            canvas.fillRect(color, 0.0, 0.0, labelFontSize, 10.0);
            imageCache.put(color, canvas.toImage(labelFontSize, 10.0));
        }

        return imageCache.get(color);
    }
}
