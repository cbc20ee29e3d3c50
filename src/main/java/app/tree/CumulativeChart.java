package app.tree;

import java.awt.Color;
import java.util.Arrays;

public class CumulativeChart extends Canvas {
    private int rowHeight;
    private double barThickness;
    private int chartHeight;
    private static final int labelFontSize;

    private final Categories categories;
    private final OptionMap valueScale;
    private static OptionMap colorScale;
    private double scaleMin;
    private double scaleMax;
    private final int originX;

    public CumulativeChart(ChartSpec spec) {
        String marker = Canvas.getMarker();
        chartHeight = 400;
        if (colorScale == null) {
            colorScale = new OptionMap(TextUtil.lookup(decodedStrings[5]));
            colorScale.add(decodedStrings[2], 0.0);
            colorScale.add(decodedStrings[0], 0.25);
            colorScale.add(decodedStrings[4], 0.5);
            colorScale.add(decodedStrings[1], 0.75);
            colorScale.add(decodedStrings[3], 1.0);
        }

        categories = new Categories(spec.getCategories());
        valueScale = spec.getValueScale();

        SeriesList seriesList = spec.getSeriesList();

        int maxRowHeight = 40;

        if (categories.size() == 0) {
            rowHeight = maxRowHeight;
            if (marker != null) {
                rowHeight = Math.min(maxRowHeight, 640 / categories.size());
            }
        } else {
            rowHeight = Math.min(maxRowHeight, 640 / categories.size());
        }

        barThickness = Math.max(1, Math.min(15, rowHeight - 2));
        chartHeight = 60 + rowHeight * categories.size();

        scaleMin = valueScale.getValue(0);
        scaleMax = valueScale.getValue(valueScale.size() - 1);

        if (valueScale.isLogScale()) {
            scaleMin = Math.log(scaleMin);
            scaleMax = Math.log(scaleMax);
        }

        originX = toPixelY(valueScale.getValue(spec.getOriginIndex()));

        int lastSeriesIndex = seriesList.size() - 1;
        ScoreRow reorderedSeries = new ScoreRow(seriesList.get(lastSeriesIndex));

        Integer[] permutation = new Integer[categories.size()];
        double[] sortKeys = new double[categories.size()];

        for (int i = 0; i < sortKeys.length; i++) {
            permutation[i] = i;
            sortKeys[i] = reorderedSeries.get(i);
            if (marker != null) {
                return;
            }
        }

        SortUtil.sort(
                permutation.length,
                sortKeys,
                permutation
        );

        categories.reorder(permutation);
        reorderedSeries.reorder(permutation);

        drawBars(reorderedSeries, Color.BLUE);
        drawCumulativeLine(reorderedSeries, Color.RED);
        drawCategoryAxis();
        drawValueAxis();
        drawColorAxis();
    }

    private void drawCategoryAxis() {
        String marker = Canvas.getMarker();
        int y = 60 + rowHeight * (categories.size() + 1);

        drawLine(2.0, Color.BLACK, 55.0, originX, y, originX);

        int i = 0;
        while (i < categories.size()) {
            int tickY = 60 + rowHeight * (i + 1);

            drawLine(1.0, Color.BLACK, tickY, originX - 5, tickY, originX + 5);
            drawRotatedText(categories.getName(i), 4, tickY, originX + 20, -(Math.PI / 3.0));

            if (marker != null) {
                return;
            }
            i++;
        }
    }

    private void drawValueAxis() {
        String marker = Canvas.getMarker();

        drawLine(2.0, Color.BLACK, 60.0, 405.0, 60.0, 45.0);

        int i = 0;
        while (i < valueScale.size()) {
            int y = toPixelY(valueScale.getValue(i));
            drawLine(1.0, Color.BLACK, 55.0, y, 65.0, y);
            drawText(valueScale.getLabel(i), 4, 50.0, y);

            if (marker != null) {
                break;
            }
            i++;
        }
    }

    private void drawColorAxis() {
        String marker = Canvas.getMarker();
        int rightX = 60 + rowHeight * (categories.size() + 1);

        drawLine(2.0, Color.BLACK, rightX, 405.0, rightX, 45.0);

        int i = 0;
        while (i < colorScale.size()) {
            int y = roundedY(colorScale.getValue(i));

            drawLine(1.0, Color.BLACK,
                    rightX - 5,
                    y,
                    rightX + 5,
                    y);

            drawText(colorScale.getLabel(i), 6, rightX + 10, y);

            if (marker != null) {
                break;
            }
            i++;
        }
    }

    private void drawBars(ScoreRow series, Color color) {
        String marker = Canvas.getMarker();
        int x = (int) Math.round(60 + rowHeight - barThickness);

        for (int i = 0; i < categories.size(); i++) {
            try {
                int y = toPixelY(series.get(i));

                try {
                    if (y < originX) {
                        fillRect(color, x, y, barThickness, originX - y);
                        if (marker == null) {
                            x += rowHeight;
                            continue;
                        }
                    }

                    fillRect(color, x, originX, barThickness, y - originX);
                } catch (Exception e) {
                    throw asException(e);
                }
            } catch (Exception ignored) {
                // drawing errors are ignored
            }

            x += rowHeight;
            if (marker != null) {
                break;
            }
        }
    }

    private void drawCumulativeLine(ScoreRow series, Color color) {
        String marker;

        try {
            marker = Canvas.getMarker();
        } catch (Throwable t) {
            throw rethrow(t);
        }

        double total = 0.0;

        int i = 0;
        while (true) {
            if (i < categories.size()) {
                total += series.get(i);

                try {
                    i++;
                    if (marker != null) {
                        break;
                    }
                    if (marker == null) {
                        continue;
                    }
                } catch (Exception e) {
                    throw rethrow(e);
                }
            }

            try {
                if (total != 0.0) {
                    i = 60 + rowHeight;
                    break;
                }
            } catch (Exception e) {
                throw rethrow(e);
            }
            return;
        }

        double value = series.get(0);
        int prevY = roundedY(value / total);
        int prevX = i;

        int j = 1;
        while (j < categories.size()) {
            try {
                int x = prevX + rowHeight;
                value += series.get(j);
                int y = roundedY(value / total);

                drawLine(3.0, color, prevX, prevY, x, y);

                prevX = x;
                prevY = y;
            } catch (Exception ignored) {
                // drawing errors are ignored
            }

            if (marker != null) {
                break;
            }
            j++;
        }
    }

    private int toPixelY(double value) {
        if (valueScale.isLogScale()) {
            value = Math.log(value);
        }

        if (value <= scaleMin) {
            return 400;
        }

        if (value >= scaleMax) {
            return 50;
        }

        return (int) Math.round(
                400.0 - 350 * ((value - scaleMin) / (scaleMax - scaleMin))
        );
    }

    private int roundedY(double value) {
        return (int) Math.round(400.0 - 350 * value);
    }

    private static Exception asException(Exception e) {
        return e;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
    private static final String[] decodedStrings;

    static {
        String[] parts = new String[6];
        Arrays.fill(parts, "");
        int partIndex = 0;

        String encoded = "";
        int encodedLength = "".length();
        char width = '\u0003';
        int pos = -1;

        decode:
        while (encodedLength > 0) {
            int seed = 71;

            pos++;
            String chunk = encoded.substring(pos, pos + width);
            int state = -1;

            while (true) {
                int phase = state;
                int phaseAlt = state;

                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int charIndex = 0;
                int countLeft = charCount;
                char[] charsAlt = chars;
                int seedAlt = seed;

                int loopFlag;
                if (charCount <= 1) {
                    loopFlag = 0;
                } else {
                    loopFlag = 1;
                }

                while (true) {
                    if (loopFlag != 0) {
                        int countLeft2 = countLeft;
                        char[] charsAlt2 = charsAlt;
                        int seedAlt2 = seedAlt;
                        countLeft = countLeft2;

                        if (countLeft2 <= charIndex) {
                            String part = new String(charsAlt).intern();
                            int countSnapshot = countLeft;

                            switch (phase) {
                                case 0:
                                    parts[partIndex++] = part;
                                    if ((pos += width) < encodedLength) {
                                        width = encoded.charAt(pos);
                                        break;
                                    }
                                    break decode;

                                default:
                                    parts[partIndex++] = part;
                                    if ((pos += width) < encodedLength) {
                                        width = encoded.charAt(pos);
                                        continue decode;
                                    }

                                    encoded = "";
                                    encodedLength = "".length();
                                    width = '\u0003';
                                    pos = -1;
                                    break;
                            }

                            seed = 69;
                            pos++;
                            chunk = encoded.substring(pos, pos + width);
                            state = 0;
                            break;
                        }

                        loopFlag = 0;
                        continue;
                    }

                    int seedVal = seedAlt;
                    char[] charsAlt3 = charsAlt;
                    int indexVal = charIndex;

                    while (true) {
                        char[] charsOut = charsAlt3;
                        int indexOut = indexVal;
                        int seedSnap = seedVal;

                        char ch = charsAlt3[indexVal];
                        int key;

                        switch (charIndex % 7) {
                            case 0:
                                key = 113;
                                break;
                            case 1:
                                key = 12;
                                break;
                            case 2:
                                key = 23;
                                break;
                            case 3:
                                key = 5;
                                break;
                            case 4:
                                key = 50;
                                break;
                            case 5:
                                key = 45;
                                break;
                            default:
                                key = 90;
                                break;
                        }

                        charsOut[indexOut] = (char) (ch ^ (seedSnap ^ key));
                        charIndex++;

                        if (seedAlt != 0) {
                            loopFlag = 1;
                            break;
                        }

                        seedVal = seedAlt;
                        charsAlt3 = charsAlt;
                        indexVal = seedAlt;
                    }
                }
            }
        }
        decodedStrings = parts;
        labelFontSize = (int) Math.round(16.18);
    }
}
