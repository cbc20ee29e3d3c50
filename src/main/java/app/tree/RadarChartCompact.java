package app.tree;

import java.awt.Color;

public class RadarChartCompact extends Canvas {
  private static final String[] messages = new String[]{"\u0011\u0017:7/ ϝę8*\u007fǙSƪ\f\u0016*<Ɂ\u0000^,\u0000dΧ6̻\"\u0019>)υ*Xë>+\u0012j?ɧ~)$˝\u001bd\u0019k!\u0007]$Ӵ0\u007fƬc*\tVȥ\u000b\u001e1odˠ=\u000b\n>˺\u0000jTȖɹ?'!\rZ\u00127Ƚ'\u0018thΨնȟ$S\u0000F\u0000\tƝȱ\u0001\u0010'sƉYΧ3ك\u0017v=ˁ.\u00119}ʷ\u001bvƽ\u0019N'ŋλ", " \u0010Ͳ^1"};

  private static final int sizeOffset = (int) Math.round(16.18);

  private final ChartSpec model;

  private final CategoryAxis axes;

  private final CellDefinition dataset;

  private final SeriesList seriesList;

  private final int originX;

  private final int originY;

  private final int radius;

  private int capacity;

  private double minScale;

  private double maxScale;

  private final int labelIndex;

  public RadarChartCompact(final ChartSpec model) throws IllegalArgumentException {
    if (model.getAxes().size() < 3) {
      DialogReporter.showInfo(
          TextUtil.translate(RadarChartCompact.messages[1]), TextUtil.translate(RadarChartCompact.messages[0]));
      throw new IllegalArgumentException();
    }
    this.model = model;
    this.axes = model.getAxes();
    this.dataset = model.getOptions();
    this.seriesList = model.getSeriesList();
    this.originX = 0;
    this.originY = 0;
    this.radius = 150;
    this.capacity = 500;
    this.minScale = this.dataset.valueAt(0);
    this.maxScale = this.dataset.valueAt(this.dataset.size() - 1);
    if (this.dataset.isLogScale()) {
      this.minScale = Math.log(this.minScale);
      this.maxScale = Math.log(this.maxScale);
    }
    this.labelIndex = this.toRadius(this.dataset.valueAt(model.getLabelIndex()));
    this.drawGrid();
    this.drawSpokeValues();
    this.drawSeries();
  }

  private void drawGrid() {
    String marker = Canvas.marker();
    if (Math.abs(this.labelIndex) > 1) {
      this.drawLine(2.0D, Color.DARK_GRAY, this.originX, this.originY, this.labelIndex);
    }
    final int count = this.axes.size();
    double[] xCoords = new double[count];
    double[] yCoords = new double[count];
    double angle = 1.5707963267948966D;
    double angleStep = 6.283185307179586D / count;
    int i = 0;
    spokes:
    {
      while (i < count) {
        final double cos = Math.cos(angle);
        final double sin = Math.sin(angle);
        final double spokeX = (this.radius + 5) * cos;
        final double spokeY = (this.radius + 5) * sin;
        this.drawLine(1.0D, Color.DARK_GRAY, this.originX, this.originY, this.originX + spokeX, this.originY - spokeY);
        xCoords[i] = (this.radius + 20) * cos;
        yCoords[i] = (this.radius + 20) * sin;
        angle -= angleStep;
        ++i;
        if (marker != null) {
          break spokes;
        }
      }
      i = 0;
    }
    // Push neighbouring label positions at least 20 apart vertically, one quadrant at a time.
    spacing:
    try {
      while (yCoords[i] > 0.0D) {
        ++i;
        if (marker != null) {
          break spacing;
        }
      }
      int j = i - 1;
      resetToUpperLeft:
      {
        findUpperLeft:
        {
          rightSide:
          {
            while (j >= 0) {
              yCoords[j] = Math.max(yCoords[j], yCoords[j + 1] + 20.0D);
              --j;
              if (marker != null) {
                break rightSide;
              }
            }
            while (xCoords[i] > 0.0D) {
              yCoords[i] = Math.min(yCoords[i], yCoords[i - 1] - 20.0D);
              ++i;
              if (marker != null) {
                break findUpperLeft;
              }
            }
          }
          while (yCoords[i] < 0.0D) {
            ++i;
            if (marker != null) {
              break resetToUpperLeft;
            }
          }
        }
        j = i;
      }
      lowerLeft:
      {
        while (xCoords[j] < 0.0D) {
          yCoords[j] = Math.min(yCoords[j], yCoords[j + 1] - 20.0D);
          --j;
          if (marker != null) {
            break lowerLeft;
          }
        }
        j = i;
      }
      while (j < xCoords.length) {
        yCoords[j] = Math.max(yCoords[j], yCoords[j - 1] + 20.0D);
        ++j;
        if (marker != null) {
          break;
        }
      }
    } catch (Exception e) {
      // A pass that runs past the end of the arrays leaves the remaining labels where they are.
    }
    for (i = 0; i < count; ++i) {
      if (marker != null) {
        break;
      }
      if (xCoords[i] >= 0.0D) {
        this.drawText(this.axes.label(i), 7, this.originX + xCoords[i], this.originY - yCoords[i]);
      } else {
        this.drawText(this.axes.label(i), 3, this.originX + xCoords[i],
            this.originY - yCoords[i]);
      }
    }
  }

  private void drawSpokeValues() {
    String marker = Canvas.marker();
    int i = 0;
    for (String marker2 = marker; i < this.dataset.size(); ++i) {
      final int radius = this.toRadius(this.dataset.valueAt(i));
      if (!(i == this.model.getLabelIndex())) {
        this.drawLine(1.0D, Color.DARK_GRAY, this.originX, this.originY, radius);
      }
      this.drawText(this.dataset.labelAt(i), 4, this.originX - 5, this.originY - radius - 5);
      if (marker2 != null) {
        break;
      }
    }
  }

  private void drawSeries() {
    String marker = Canvas.marker();
    int i = 0;
    for (String marker2 = marker; i < this.seriesList.size(); ++i) {
      this.drawSeriesSegments(i);
      if (marker2 != null) {
        break;
      }
    }
  }

  private void drawSeriesSegments(int seriesIndex) {
    final int seriesCount = this.seriesList.size();
    final String marker = Canvas.marker();
    final ScoreRow series = this.seriesList.get(seriesIndex);
    final Color color = series.getColor();
    String marker2 = marker;
    final int axesCount = this.axes.size();
    final double angleStep = 6.283185307179586D / axesCount;
    final double sliceAngle = angleStep / 2.0D;
    final double innerAngleStep = sliceAngle / seriesCount;

    try {
      int axisIndex = 0;
      while (axisIndex < axesCount) {
        final int dataIndex = axisIndex % axesCount;
        final int radius = this.toRadius(series.get(dataIndex));
        final double angleStart = 1.5707963267948966D - (axisIndex * angleStep) - (seriesIndex * innerAngleStep);
        final double angleEnd = angleStart - innerAngleStep;

        this.drawSegment(color, this.originX, this.originY, radius, angleStart, angleEnd);

        ++axisIndex;
        if (marker2 != null) {
          return;
        }
      }
    } catch (Exception x) {
      // A segment that cannot be drawn ends this series.
    }
  }

  private int toRadius(double val) {
    final int result;
    if (this.dataset.isLogScale()) {
      val = Math.log(val);
    }

    if (val <= this.minScale) {
      result = 0;
    } else if (val >= this.maxScale) {
      result = this.radius;
    } else {
      final double fraction = (val - this.minScale) / (this.maxScale - this.minScale);
      result = (int) Math.round(this.radius * fraction);
    }

    return result;
  }
}
