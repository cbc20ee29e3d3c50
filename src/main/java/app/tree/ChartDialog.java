package app.tree;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.util.Arrays;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;

/**
 * Dialog to display a chart.
 */
public class ChartDialog {
  private final Workspace model;
  private JDialog dialog;
  private GraphPanel panel;
  /**
   * When set, the fit and zoom actions are left out of the tool bar.
   */
  private final boolean readOnly = Display.isUnlicensed();
  private JTextField scaleField;
  private double scale = 1;
  private JCheckBox checkBox;
  private static final String[] TEXTS;

  static {
    String[] texts = new String[2];
    Arrays.fill(texts, "");
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char chunkLength = '\u0005';
    int start = -1;
    while (packedLength > 0) {
      start++;
      char[] chars = packed.substring(start, start + chunkLength).toCharArray();
      int index = 0;
      // Each character is xor-ed with a fixed key and a key chosen by position.
      do {
        int key;
        switch (index % 7) {
          case 0:
            key = 53;
            break;
          case 1:
            key = 127;
            break;
          case 2:
            key = 105;
            break;
          case 3:
            key = 49;
            break;
          case 4:
            key = 25;
            break;
          case 5:
            key = 45;
            break;
          default:
            key = 114;
            break;
        }
        chars[index] = (char) (chars[index] ^ (84 ^ key));
        index++;
      } while (index < chars.length);
      texts[count++] = new String(chars).intern();
      if ((start += chunkLength) < packedLength) {
        chunkLength = packed.charAt(start);
        continue;
      }
      break;
    }
    TEXTS = texts;
  }

  /**
   * Constructs a chart dialog box.
   *
   * @param model the document
   * @param heading the dialog box heading
   * @param owner owner of the dialog box
   */
  public ChartDialog(Workspace model, String heading, Window owner) {
    this.model = model;
    dialog = new JDialog(owner);
    dialog.setTitle(heading);
    JToolBar toolBar = buildToolBar();
    dialog.getContentPane().add(toolBar, TextUtil.place(TEXTS[0]));
    panel = new GraphPanel(model);
    panel.setActive(true);
    dialog.getContentPane().add(new JScrollPane(panel));
    dialog.setSize(Flags.sizeFor(dialog, 80, 100));
    Flags.centerOnScreen((Component) dialog);
    dialog.setVisible(true);
  }

  /**
   * Creates a tool bar for the chart dialog box.
   *
   * @return the tool bar created
   */
  private JToolBar buildToolBar() {
    JToolBar toolBar = new JToolBar();
    toolBar.setFloatable(false);

    if (!readOnly) {
      toolBar.add(new FitAction(this));
      toolBar.add(new ZoomInAction(this));
      toolBar.add(new ZoomOutAction(this));
    }
    scaleField = new JTextField();
    scaleField.setColumns(5);
    Dimension pref = scaleField.getPreferredSize();
    scaleField.setMaximumSize(pref);
    scaleField.setText(HumanNumbers.formatPercent(scale));
    scaleField.addActionListener(new ValueFieldListener(this));
    toolBar.add(scaleField);
    toolBar.add(Box.createHorizontalGlue());

    checkBox = new JCheckBox(TEXTS[1]);
    checkBox.addActionListener(new CheckBoxListener(this));
    toolBar.add(checkBox);
    toolBar.add(Box.createHorizontalGlue());
    toolBar.add(new CloseButton(dialog));
    return toolBar;
  }

  /**
   * Displays or hides this dialog.
   *
   * @param visible whether to display
   */
  public void setVisible(boolean visible) {
    dialog.setVisible(visible);
  }

  /**
   * Selects a cycle remover.
   *
   * @param graph cycle remover to select
   */
  public void selectItem(CycleRemover graph) {
    panel.setGraph(graph);
  }

  /**
   * Selects an object.
   *
   * @param itemToSelect object to select
   */
  public void selectObject(Object itemToSelect) {
    panel.select(itemToSelect);
  }

  static JTextField getScaleField(ChartDialog chartDialog) {
    return chartDialog.scaleField;
  }

  static double setScale(ChartDialog chartDialog, double value) {
    return chartDialog.scale = value;
  }

  static double getScale(ChartDialog chartDialog) {
    return chartDialog.scale;
  }

  static GraphPanel getPanel(ChartDialog chartDialog) {
    return chartDialog.panel;
  }

  static Workspace getModel(ChartDialog chartDialog) {
    return chartDialog.model;
  }

  static JDialog getDialog(ChartDialog chartDialog) {
    return chartDialog.dialog;
  }

  static JCheckBox getCheckBox(ChartDialog chartDialog) {
    return chartDialog.checkBox;
  }
}
