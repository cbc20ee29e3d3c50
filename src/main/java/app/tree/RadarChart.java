package app.tree;

import java.awt.Color;

public class RadarChart extends Canvas {
  private static final String[] messages = new String[]{"\u0003\u0017\u0007\u0005\u001f\u0007\u0018\u0004/\u0003\u0014V\u001c\u0018\f^\u0004\u0004\u0002\f\u001a[A,&\r\u0018M\u0006[A(&=T\u0018\u0019\u0004(35\u0019\u001b\t\u001c-\u001b>M\u0017\n\u0016 2\u0018]M\u0002\u001a8\u0005\u0005\u00035\u000f\u0015u\u0017\u001a\u0019}\u001b\u000b\u000e-\u0000O\f\u0005\u001b", "um\u000f!"};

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

  public RadarChart(final ChartSpec model) throws IllegalArgumentException {
    if (model.getAxes().size() < 3) {
      DialogReporter.showInfo((Workspace) null,
          TextUtil.translate(RadarChart.messages[0]), TextUtil.translate(RadarChart.messages[1]));
      throw new IllegalArgumentException();
    }
    this.model = model;
    this.axes = model.getAxes();
    this.dataset = model.getOptions();
    this.seriesList = model.getSeriesList();
    this.originX = 0;
    this.originY = 0;
    this.radius = 150;
    this.capacity = 5100;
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
      final ScoreRow series = this.seriesList.get(i);
      this.drawPolygon(series, series.getColor());
      if (marker2 != null) {
        break;
      }
    }
  }

  private void drawPolygon(ScoreRow row, Color color) {
    String marker = Canvas.marker();

    try {
      double x0 = this.originX;
      double y = this.originY - this.toRadius(row.get(0));
      int size = this.axes.size();
      double angle = 1.5707963267948966D;
      double radian = 6.283185307179586D / size;
      int i = 1;

      do {
        if (i > size) {
          return;
        }

        angle -= radian;
        try {
          final int radius = this.toRadius(row.get(i % size));
          final double x2 = this.originX + radius * Math.cos(angle);
          final double y2 = this.originY - radius * Math.sin(angle);
          this.drawLine(3.0D, color, x0, y, x2, y2);
          x0 = x2;
          y = y2;
          if (marker != null) {
            return;
          }
        } catch (Exception x) {
          DebugLog.unwrap(x);
        }
        ++i;
      } while (marker == null);
    } catch (Exception x) {
      DebugLog.unwrap(x);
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
