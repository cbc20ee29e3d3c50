/*
 * Abstract panel that ties zoom and activation to one redraw cycle. While active, redraw clears
 * the view, has the subclass build drawing content, then refreshes; relayout recomputes offsets
 * first and runs even when inactive. Subclasses supply building, offsets, items, selection and
 * viewport.
 */
package app.tree;

import java.awt.Color;
import java.util.List;

public abstract class BaseGraphPanel extends Checks {
  protected boolean active = true;

  BaseGraphPanel() {
    super(100, 100);
  }

  /**
   * After redrawing, update(getGraphics()) repaints at once instead of waiting for a queued
   * repaint.
   */
  void setZoom(double value) {
    zoom = value;
    redraw();
    update(getGraphics());
  }

  public abstract void rebuild();

  public abstract void setItems(List<Object> items);

  public void redraw() {
    if(!active) {
      return;
    }
    clearView();
    buildFromGraph();
    refreshView();
    setVisible(isVisible());
  }

  abstract void buildFromGraph();

  abstract int getOffsetX();

  abstract int getOffsetY();

  abstract void computeOffsets();

  public Color colorFor(Object node) {
    return ChartColors.greenColor;
  }

  public void relayout() {
    computeOffsets();
    clearView();
    buildFromGraph();
    refreshView();
  }

  /**
   * Turning activation on redraws immediately; turning it off leaves the current picture and only
   * blocks later redraws.
   */
  public void setActive(boolean active) {
    this.active = active;
    if (active) {
      redraw();
    }
  }

  public abstract Selection2 getSelection();

  public abstract void setSelection(Selection2 selection);

  public abstract Selection3 getViewport();

  public abstract void setViewport(Selection3 viewport);
}
