package app.tree;

import java.util.Arrays;

public class ReferenceFormatter {
  private final String template;

  private static final String[] formats;

  static {
    String[] decoded = new String[5];
    Arrays.fill(decoded, "");
    int count = 0;
    String blob = "";
    int blobLength = blob.length();
    int chunkLength = 7;
    int key = 73;
    int pos = -1;
    boolean lastBlob = false;

    while (blobLength > 0) {
      pos++;
      char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
      int index = 0;

      do {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 93;
            break;
          case 1:
            mask = 81;
            break;
          case 2:
            mask = 72;
            break;
          case 3:
            mask = 7;
            break;
          case 4:
            mask = 112;
            break;
          case 5:
            mask = 104;
            break;
          default:
            mask = 12;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);

      decoded[count++] = new String(chars).intern();
      pos += chunkLength;

      if (pos < blobLength) {
        chunkLength = blob.charAt(pos);
        continue;
      }

      if (lastBlob)
        break;

      // the remaining strings follow in a second block with its own key
      blob = "";
      blobLength = blob.length();
      chunkLength = 4;
      key = 55;
      pos = -1;
      lastBlob = true;
    }

    formats = decoded;
  }

  private ReferenceFormatter(String template) {
    this.template = template;
  }

  ReferenceFormatter(Attributes settings) {
    this(settings.putAttr(formats[3], (String)null));
  }

  /**
   * Formats a tree node as reference text.
   * @param step --- node to format
   */
  public String format(TreeNode2 step) {

    if (step instanceof TreeItem2) {
      return formatLink((TreeItem2)step);
    }

    if (step instanceof Node) {
      return formatDetailed((Node)step);
    }

    return formats[1];
  }

  /**
   * Formats a linked item from its text and tooltip.
   * @param link --- item to format
   */
  String formatLink(TreeItem2 link) {

    return fill(link.getText(), link.getTooltip());
  }

  /**
   * Formats an item, preferring the text of its body, then of its branch,
   * then its key.
   * @param step --- item to format
   */
  String formatDetailed(Node step) {
    String name = step.getKey();
    String tip = step.getTooltip();
    TreeItem2 l = step.getBranch();

    if (l != null)
      name = l.getText();

    ConfigNode fb = step.getBody();

    if (fb != null)
      name = fb.getText();

    return fill(name, tip);
  }

  private String fill(String name, String tip) {
    if (template == null) {

      return String.format(formats[0], name, tip);
    } else {

      return template.replaceAll(formats[2], name)
        .replaceAll(formats[4], tip);
    }
  }
}
