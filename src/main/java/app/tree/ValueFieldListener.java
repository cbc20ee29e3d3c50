package app.tree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.Arrays;

/**
 * Listens to the value field of the chart dialog box.
 */
class ValueFieldListener implements ActionListener {
  final ChartDialog owner;
  private static final String[] TEXTS;

  static {
    String[] texts = new String[3];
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
            key = 79;
            break;
          case 1:
            key = 57;
            break;
          case 2:
            key = 105;
            break;
          case 3:
            key = 109;
            break;
          case 4:
            key = 50;
            break;
          case 5:
            key = 93;
            break;
          default:
            key = 9;
            break;
        }
        chars[index] = (char) (chars[index] ^ (7 ^ key));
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
   * Constructor for a value field listener for the dialog box.
   *
   * @param dialog a chart dialog box
   */
  ValueFieldListener(ChartDialog dialog) {
    this.owner = dialog;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    String text = ChartDialog.getScaleField(this.owner).getText();
    try {
      ChartDialog.setScale(this.owner,HumanNumbers.parsePercent(text));
      ChartDialog.getPanel(this.owner).setScale(ChartDialog.getScale(this.owner));
    } catch (final ParseException pe) {
      DialogReporter.reportFault(TextUtil.localize(TEXTS[2]), ChartDialog.getModel(this.owner),TextUtil.format(TEXTS[1], text));
    } catch (final Exception ex) {
      DialogReporter.reportError(ChartDialog.getModel(this.owner),TextUtil.localize(TEXTS[0]),ex);
    }
  }
}
