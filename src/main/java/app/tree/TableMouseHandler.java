/*
 * Handles mouse presses on a ProjectFrame's table: it maps the press to a view row and model
 * column, ignores the top two rows, hands column-0 clicks to the frame's side table, and opens a
 * value editor dialog on column 1. The editor reads the item's adjustment, amount, note and
 * choices from the frame's table model, shows them in a ValueEditorPanel inside an option dialog,
 * then writes or clears the entry according to the chosen button. selectedRow is stored by
 * mousePressed and read by both helpers, so they depend on running after it.
 */
package app.tree;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

class TableMouseHandler extends MouseAdapter {

  /**
   * View row of the last press; stored before the helpers run.
   */
  private int selectedRow;

  final ProjectFrame owner;

  /**
   * Three label keys passed through TextUtil.translate for the dialog buttons: index 0 feeds the
   * option named choice, 1 del, 2 reject.
   */
  private static final String[] labels;

  static {
    // Unpacks the length-prefixed chunks of the packed text, each chunk XOR-decoded.
    String[] buf = new String[3];
    Arrays.fill(buf, "");
    int n = 0;
    String packed = "";
    int packedLength = "".length();
    int chunkLength = 6;
    int start = -1;
    // Each pass XORs one chunk's characters with a key picked by position modulo 7, stores the
    // interned result in the next slot, then reads the next chunk's length from the character
    // right after the chunk; the start++ at the top of the loop steps past that length character.
    while (packedLength > 0) {
      start++;
      char[] ch = packed.substring(start, start + chunkLength).toCharArray();
      int pos = 0;
      do {
        int key;
        switch (pos % 7) {
          case 0:
            key = 40;
            break;
          case 1:
            key = 52;
            break;
          case 2:
            key = 116;
            break;
          case 3:
            key = 62;
            break;
          case 4:
            key = 77;
            break;
          case 5:
            key = 21;
            break;
          default:
            key = 29;
            break;
        }
        ch[pos] = (char) (ch[pos] ^ (114 ^ key));
        pos++;
      } while (pos < ch.length);
      buf[n++] = new String(ch).intern();
      if ((start += chunkLength) < packedLength) {
        chunkLength = packed.charAt(start);
        continue;
      }
      break;
    }
    labels = buf;
  }

  private TableMouseHandler(ProjectFrame owner) {
    super();
    this.owner = owner;
  }

  @Override
  public void mousePressed(MouseEvent e) {
    TextUtil[] helpers = ProjectFrame.getHelpers();
    Point p = e.getPoint();
    TextUtil[] helpersAlias = helpers;
    // rowAtPoint returns -1 when the point lies outside every row, which ends handling here.
    selectedRow = ProjectFrame.getTable(this.owner).rowAtPoint(p);
    if (selectedRow < 0) {
      return;
    }
    int tableColumn = ProjectFrame.getTable(
        this.owner).columnAtPoint(p);
    // Converting to the model index keeps the column tests right when the user has reordered
    // columns.
    int column = ProjectFrame.getTable(this.owner).convertColumnIndexToModel(tableColumn);
    if (column < 0) {
      return;
    }
    // The top two rows take no clicks; handleFirstColumnClick subtracts two to address the side
    // table.
    if (selectedRow < 2) {
      return;
    }
    if (column == 0) {
      handleFirstColumnClick(e);
      if (helpersAlias == null) {
        return;
      }
    }
    if (column == 1) {
      // Button 1 is the left button and 3 the right, so a left double click or a right press opens
      // the editor.
      if (e.getButton() == 1 && e.getClickCount() > 1) {
        editEntry(e);
        if (helpersAlias == null) {
          return;
        }
      }
      if (e.getButton() == 3) {
        editEntry(e);
      }
    }
  }

  private void handleFirstColumnClick(MouseEvent e) {
    // The side table reports whether the click changed anything; only then is the table model told
    // its data changed.
    if (ProjectFrame.getSideTable(this.owner).handleClick(e, ProjectFrame.getTable(this.owner), this.selectedRow - 2))
      ProjectFrame.getTableModel(this.owner).fireTableDataChanged();
  }

  private void editEntry(MouseEvent e) {
    TextUtil[] helpers = ProjectFrame.getHelpers();
    ModuleNode item = ProjectFrame.getTableModel(this.owner).itemAt(this.selectedRow);
    TextUtil[] helpersAlias = helpers;
    // Only leaf items are edited; empty rows and nodes with a child list are ignored.
    if (item == null || item.hasChildrenList()) {
      return;
    }
    Adjustment key = ProjectFrame.getTableModel(this.owner).keyOf(item);
    double amount = ProjectFrame.getTableModel(this.owner).amountOf(item);
    String note = ProjectFrame.getTableModel(this.owner).noteOf(item);
    Set<Choice> choiceList = ProjectFrame.getTableModel(this.owner).choicesOf(item);
    // A missing choice set is replaced by an empty one so the panel, setEntry and clear always
    // have a set to work on.
    if (choiceList == null)
      choiceList = new HashSet<>();
    ValueEditorPanel panel = new ValueEditorPanel(item, amount, key, note, choiceList);
    String title = item.toString();
    String del = TextUtil.translate(TableMouseHandler.labels[1]);
    String reject = TextUtil.translate(TableMouseHandler.labels[2]);
    String choice = TextUtil.translate(TableMouseHandler.labels[0]);
    Object[] options = null;
    Object initial = null;
    if (ProjectFrame.isEditable(this.owner)) {
      options = new Object[] { choice };
      initial = options[0];
      if (helpersAlias != null) {
        options = new Object[] { del, reject, choice };
        initial = options[0];
      }
    } else {
      options = new Object[] { del, reject, choice };
      initial = options[0];
    }
    JScrollPane pane = new JScrollPane(panel);
    // Option type 1 and message type -1 are YES_NO_CANCEL_OPTION and PLAIN_MESSAGE; the result is
    // the index of the pressed option, or -1 when the dialog is closed, which leaves the entry
    // untouched.
    int result = JOptionPane.showOptionDialog(ProjectFrame.getFrame(this.owner), pane, title, 1, -1,
        Display.getIcon(), options, initial);
    // In an editable frame the dialog only displays the values; its outcome is not applied.
    if (ProjectFrame.isEditable(this.owner))
      return;
    key = panel.getValue();
    if (key == null) {
      return;
    }
    // Result 0, the first option, stores the panel's adjustment, amount and note together with
    // choiceList after it has been passed to panel.setChoices, then refreshes the model.
    if (result == 0) {
      panel.setChoices(choiceList);
      ProjectFrame.getTableModel(this.owner).setEntry(item, key, panel.getAmount(), panel.getNote(),
          choiceList);
      ProjectFrame.getTableModel(this.owner).refresh();
      ProjectFrame.getTableModel(this.owner).fireTableDataChanged();
    }
    // Result 1 resets the entry to Adjustment.NONE with amount 0.0, no note and an emptied choice
    // set.
    if (result == 1) {
      choiceList.clear();
      ProjectFrame.getTableModel(this.owner).setEntry(item, Adjustment.NONE, 0.0D, null,
          choiceList);
      ProjectFrame.getTableModel(this.owner).refresh();
      ProjectFrame.getTableModel(this.owner).fireTableDataChanged();
    }
  }

  TableMouseHandler(ProjectFrame owner, PlaceholderMarker marker) {
    this(owner);
  }
}
