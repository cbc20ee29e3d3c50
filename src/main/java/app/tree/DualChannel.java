/*
 * Collects cell styles into two separate style tables; sendColored only changes the right table's
 * foreground, using the option's color.
 */
package app.tree;

public class DualChannel {
  StyleTable leftChannel = new StyleTable();
  StyleTable rightChannel = new StyleTable();

  public void sendLeft(CellStyle2 style) {
    this.leftChannel.add(style);
  }

  public void sendRight(CellStyle2 style) {
    this.rightChannel.add(style);
  }

  public void sendColored(int color, BoxColor option) {
    this.rightChannel.setForeground(color, option.color);
  }
}
