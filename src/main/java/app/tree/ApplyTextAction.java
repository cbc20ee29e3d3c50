package app.tree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.Arrays;

/**
 * Action that parses the panel's text field as a percentage and applies it.
 */
final class ApplyTextAction implements ActionListener {

  final FormulaPanel owner;

  /**
   * Applies the parsed percentage string to the panel when triggered.
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    String text = FormulaPanel.getTextField(owner).getText();
    
    try {
      FormulaPanel.setPercent(owner, HumanNumbers.parsePercent(text));
      owner.refresh();
    } catch (ParseException pe) {
      DialogReporter.reportFault(FormulaPanel.getDialogParent(owner),
          TextUtil.localize(messages[0]), TextUtil.format(messages[2], text));
    } catch (Exception ex) {
      DialogReporter.reportError(FormulaPanel.getDialogParent(owner), TextUtil.localize(messages[1]), ex);
    }
  }

  private ApplyTextAction(FormulaPanel owner) {
    this.owner = owner;
  }

  ApplyTextAction(FormulaPanel owner, PrivateCtorTag tag) {
    this(owner);
  }

  private static final String[] messages;

  static {
    String[] decoded = new String[3];
    Arrays.fill(decoded, "");
    int count = 0;
    String content = "";
    int contentLength = "".length();
    char partLength = '\u0005';
    int pos = -1;
    // Each part is XORed with a key and a 7-entry cycle; the char after a part
    // gives the next part's length
    while (contentLength > 0) {
      pos++;
      char[] chars = content.substring(pos, pos + partLength).toCharArray();
      int length = chars.length;
      int index = 0;
      do {
        int step = switch (index % 7) {
          case 0 -> 53;
          case 1 -> 122;
          case 2 -> 55;
          case 3 -> 73;
          case 4 -> 121;
          case 5 -> 56;
          default -> 111;
        };
        chars[index] = (char) (chars[index] ^ (72 ^ step));
        index++;
      } while (index < length);
      decoded[count++] = new String(chars).intern();
      if ((pos += partLength) < contentLength) {
        partLength = content.charAt(pos);
        continue;
      }
      break;
    }
    messages = decoded;
  }

}
