/*
 * Builds and shows a modeless dialog for editing one tree node: its name, description, security
 * level, location options, tags, notes and, when asked, its parent. Nothing is written back until
 * the user saves. The constructor fills each control from the node's current values, attaches a
 * shared EditWatcher to the text documents, and attaches click handlers that reach back through
 * the static accessors further down. Saving first checks the name, then copies each field onto the
 * node, moves it under the chosen parent and reports 0 to the callback. Cancelling, or saving a
 * read-only node, disposes the dialog and reports 1.
 */
package app.tree;

import java.awt.Color;
import java.awt.Container;
import java.awt.GraphicsConfiguration;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;

public class EntryEditDialog3 {

  /**
   * Taken once from the node's isEditable. It controls every editable control, the cancel button
   * and the whole save path.
   */
  private final boolean readOnly;
  private final String title;
  private final JDialog dialog;
  /**
   * When true and the node is not the root, the dialog shows a parent selector and save moves the
   * node under the chosen parent.
   */
  private final boolean saveToTree;
  private final Callback listener;
  private final Workspace context;
  /**
   * The root of the workspace documents. It cannot be renamed and gets no parent selector.
   */
  private final NodeGroup defaultItem;
  private NodeGroup item;
  /**
   * A separate HashSet copied from the node's property bag at construction. hasChanges compares it
   * with the bag and save writes it back, so the bag itself stays as it is until save.
   */
  private final Set<Tag> initialItems;
  private final JTextField pathField;
  private NodeTree2 chosen;
  private final JTextField locationField;
  private final JTextField nameField;
  private final JTextField detailField;
  private final JComboBox<SecurityLevel> typeCombo;
  private final JTextArea notesArea;
  /**
   * Stays null when no combo is built, for example for the root or a read-only node;
   * selectedParent then yields null.
   */
  private JComboBox<NodeGroup> parentCombo;
  /**
   * Set by any document change in the name, description or notes fields and never reset, so one
   * edit that is later undone still counts.
   */
  private boolean edited;

  public EntryEditDialog3(
    Workspace context,
    NodeGroup node,
    boolean saveToTree,
    Callback listener,
    Window owner,
    String derivationKey,
    GraphicsConfiguration configuration
  ) {
    Container pane;
    JPanel content;
    EditWatcher watcher;

    int mode =
      FlowGuard
        .active();

    parentCombo =
      null;

    edited =
      false;
    this.context =
      context;
    this.listener =
      listener;
    this.saveToTree =
      saveToTree;
    // node must not be null, because isEditable is called on it before anything else.
    this.readOnly =
      !node
        .isEditable();
    defaultItem =
      context
        .getDocuments()
        .getRoot();
    this.item =
      node;
    // The title joins derivationKey with a localized label. The same string heads the fault
    // reports shown by save.
    title =
      DialogReporter
        .formatDetail(
          derivationKey,
          TextUtil
            .text(
              labels[8]
            )
        );

    dialog =
      new JDialog(
        owner,
        title
      );

    // Closing through the window frame does nothing by itself. The WindowCloser added next, which
    // holds this dialog, decides what closing means.
    dialog
      .setDefaultCloseOperation(
        JDialog.DO_NOTHING_ON_CLOSE
      );

    dialog
      .addWindowListener(
        new WindowCloser(
          this,
          null
        )
      );

    pane =
      dialog
        .getContentPane();

    content =
      new JPanel(
        new GridLayoutHelper(
          2,
          2
        )
      );

    pane
      .add(
        new JScrollPane(
          content
        ),
        labels[6]
      );

    // One shared watcher serves three documents. Registering it on name, description and notes
    // means any typing there makes hasChanges return true.
    watcher =
      new EditWatcher(
        this,
        null
      );

    nameField =
      new JTextField(
        20
      );

    nameField
      .setEditable(
        !readOnly
      );

    nameField
      .setText(
        node
          .getName()
      );

    // The root keeps its name even when the node is editable. Save still writes the unchanged text
    // back onto it.
    if (
      node ==
        defaultItem
    ) {
      nameField
        .setEditable(
          false
        );
    }

    nameField
      .getDocument()
      .addDocumentListener(
        watcher
      );

    content
      .add(
        wrapInPanel(
          labels[3],
          nameField
        )
      );

    detailField =
      new JTextField(
        30
      );

    detailField
      .setText(
        node
          .getDescription()
      );

    detailField
      .setEditable(
        !readOnly
      );

    detailField
      .getDocument()
      .addDocumentListener(
        watcher
      );

    content
      .add(
        wrapInPanel(
          labels[4],
          detailField
        )
      );

    // Offers every SecurityLevel constant. The first choice is the node's own level or the
    // workspace fallback from resolveType.
    typeCombo =
      new JComboBox<
        SecurityLevel
      >(
        SecurityLevel
          .values()
      );

    typeCombo
      .setEnabled(
        !readOnly
      );

    typeCombo
      .setSelectedItem(
        resolveType()
      );

    // The combo is always created and its choice is always saved, but it is only added to the
    // panel when the feature flag is on. When hidden, it keeps the resolved level, so save writes
    // that value back.
    if (
      FeatureFlags
        .isEnabled(
          labels[13]
        )
    ) {
      content
        .add(
          wrapInPanel(
            labels[2],
            typeCombo
          )
        );
    }

    chosen =
      node
        .getOptions();

    // The field only displays the options' toString. Changes go through the LocationClickHandler
    // attached below, which gets this dialog, the node and the owner window.
    locationField =
      new JTextField(
        chosen
          .toString(),
        30
      );

    locationField
      .setEditable(
        false
      );

    locationField
      .setBackground(
        Color.WHITE
      );

    locationField
      .addMouseListener(
        new LocationClickHandler(
          this,
          node,
          owner
        )
      );

    content
      .add(
        wrapInPanel(
          labels[11],
          locationField
        )
      );

    initialItems =
      new HashSet<
        Tag
      >(
        node
          .getPropertyBag()
          .getItems()
      );

    // ItemSet.describe turns the copied tag set into the field's text. Like the location field, it
    // is display-only and has a click handler.
    pathField =
      new JTextField(
        ItemSet
          .describe(
            context,
            initialItems
          ),
        30
      );

    pathField
      .setEditable(
        false
      );

    // A read-only dialog leaves the tag field with its non-editable look; otherwise it is painted
    // white like the location field.
    if (
      !readOnly
    ) {
      pathField
        .setBackground(
          Color.WHITE
        );
    }

    pathField
      .addMouseListener(
        new PathClickHandler(
          this,
          context,
          configuration
        )
      );

    // The tag field and its handler exist in every display mode, but the field is only shown when
    // Display.isStandard() holds. initialItems still goes back to the node on save.
    if (
      Display
        .isStandard()
    ) {
      content
        .add(
          wrapInPanel(
            labels[12],
            pathField
          )
        );
    }

    notesArea =
      new JTextArea(
        5,
        70
      );

    notesArea
      .setLineWrap(
        true
      );

    notesArea
      .setWrapStyleWord(
        true
      );

    if (
      node !=
        null
    ) {
      notesArea
        .setText(
          node
            .getComment()
        );
    }

    notesArea
      .setEditable(
        !readOnly
      );

    // Dragging text out is turned off along with editing in read-only mode. The popup listener
    // also gets the read-only flag.
    notesArea
      .setDragEnabled(
        !readOnly
      );

    notesArea
      .addMouseListener(
        new TextPopupListener(
          notesArea,
          readOnly
        )
      );

    notesArea
      .getDocument()
      .addDocumentListener(
        watcher
      );

    content
      .add(
        wrapInPanel(
          labels[5],
          new JScrollPane(
            notesArea
          )
        )
      );

    // Same test as the move in save, so the node that gets a selector is also the node that gets
    // moved.
    if (
      (saveToTree ==
         true) &&
          (node !=
             defaultItem)
    ) {
      addParentSelector(
        content
      );
    }

    JToolBar toolBar =
      new JToolBar(
      );

    toolBar
      .setFloatable(
        false
      );

    // The glue pushes the buttons added after it to the right end of the toolbar.
    toolBar
      .add(
        Box
          .createHorizontalGlue()
      );

    toolBar
      .add(
        new SaveAction2(
          this
        )
      );

    toolBar
      .add(
        ButtonFactory
          .create(
            labels[0]
          )
      );

    // A read-only dialog has no cancel button. Its save action closes the dialog and reports 1,
    // the same result as cancelling.
    if (
      !readOnly
    ) {
      toolBar
        .add(
          new CancelAction(
            this
          )
        );
    }

    pane
      .add(
        toolBar,
        labels[1]
      );

    // pack sizes the dialog to its contents before it is marked and shown.
    dialog
      .pack();

    Flags
      .markWindow(
        dialog
      );

    // JDialog(owner, title) creates a modeless dialog, so setVisible returns at once and the
    // constructor ends with the dialog still open. Results arrive later through the callback.
    dialog
      .setVisible(
        true
      );

    if (
      mode ==
        0
    ) {
      TextUtil
        .initialize(
          new TextUtil[4]
        );
    }
  }

  /**
   * Adds either a read-only text field naming the current parent or a combo of candidate parents
   * with the current parent selected.
   */
  private void addParentSelector(
    JComponent panel
  ) {
    NodeGroup parent;
    JTextField label;

    int halt =
      FlowGuard
        .halted();

    // item is the constructor's node, so parent is normally the node's current parent. The root is
    // used only when item is null.
    parent =
      (item ==
         null) ?
        defaultItem :
        item.getParent();

    // A read-only node gets plain text, leaving parentCombo null.
    if (
      readOnly ==
        true
    ) {
      label =
        new JTextField(
          parent
            .toString(),
          70
        );

      label
        .setEditable(
          false
        );

      panel
        .add(
          wrapInPanel(
            labels[9],
            label
          )
        );

      return;
    }

    parentCombo =
      new JComboBox<
        NodeGroup
      >();

    parentCombo
      .setEnabled(
        !readOnly
      );

    // Every node that flatten returns is a candidate, in that order, except those for which
    // isAncestorOrSelf(item) holds.
    for (
      NodeGroup candidate :
        context
          .getDocuments()
          .flatten()
    ) {
      if (
        halt !=
          0
      ) {
        return;
      }

      if (
        !candidate
          .isAncestorOrSelf(
            item
          )
      ) {
        parentCombo
          .addItem(
            candidate
          );
      }

      if (
        halt !=
          0
      ) {
        break;
      }
    }

    // A non-editable JComboBox ignores setSelectedItem for a value not in its list. If parent was
    // filtered out, the first entry added stays selected.
    parentCombo
      .setSelectedItem(
        parent
      );

    panel
      .add(
        wrapInPanel(
          labels[7],
          parentCombo
        )
      );
  }

  private void markEdited() {
    edited =
      true;
  }

  /**
   * Tells whether closing would lose anything; a read-only dialog never would. The checks run from
   * cheapest to dearest: the edit flag, then the level, the options and the tags, each compared
   * with the node.
   */
  private boolean hasChanges() {
    SecurityLevel currentType;

    if (
      readOnly
    ) {
      return
        false;
    }

    if (
      edited
    ) {
      return
        true;
    }

    currentType =
      resolveType();

    // Enum constants are singletons, so comparing by identity is exact. A hidden level combo still
    // holds the resolved value and does not fire this check unless the node's level has changed
    // since.
    if (
      (typeCombo
        .getSelectedItem () !=
           currentType)
    ) {
      return
        true;
    }

    // chosen starts as item.getOptions(), so this fires only after the location has been replaced
    // with a value that is not equal to the stored one.
    if (
      (chosen !=
         null) &&
          !chosen
            .equals(
              item
                .getOptions()
            )
    ) {
      return
        true;
    }

    // Set equality ignores order, so adding a tag and then removing it again counts as no change.
    if (
      !initialItems
        .equals(
          item
            .getPropertyBag()
            .getItems()
        )
    ) {
      return
        true;
    }

    return
      false;
  }

  /**
   * Prefers the node's own security level. A node with none falls back to the workspace preference
   * editor's getTheme, which also gives the combo its first choice.
   */
  private SecurityLevel resolveType() {
    SecurityLevel value;

    value =
      null;

    if (
      item !=
        null
    ) {
      value =
        item
          .getSecurityLevel();
    }

    if (
      value !=
        null
    ) {
      return
        value;
    }

    return
      context
        .getPreferencesEditor()
        .getTheme();
  }

  /**
   * Returns null when there is no combo. The cast is needed because getSelectedItem returns
   * Object.
   */
  private NodeGroup selectedParent() {
    if (
      parentCombo ==
        null
    ) {
      return
        null;
    }

    return
      (NodeGroup)
        parentCombo
          .getSelectedItem();
  }

  /**
   * All checks run before anything is written, so a failed check leaves the node unchanged and the
   * dialog open for correction.
   */
  private void save() {
    String name;
    String detail;
    NodeGroup testTrim;

    int mode =
      FlowGuard
        .active();

    // A read-only node has nothing to write, so save acts like cancel and reports 1.
    if (
      readOnly ==
        true
    ) {
      dialog
        .dispose();

      if (
        listener !=
          null
      ) {
        listener
          .onResult(
            1
          );
      }
      return;
    }

    name =
      nameField
        .getText()
        .trim();

    // The text is trimmed first, so a name made only of spaces counts as empty and is rejected.
    if (
      name
        .isEmpty()
    ) {
      DialogReporter
        .reportFault(
          title,
          context,
          TextUtil
            .text(
              labels[14]
            )
        );

      return;
    }

    // Names must be unique across the documents, but the node may keep its own. Renaming A to B
    // fails when another node is already called B. Saving A unchanged finds A itself and passes.
    testTrim =
      context
        .getDocuments()
        .findByName(
          name
        );

    if (
      testTrim !=
        null &&
          testTrim !=
            item
    ) {
      DialogReporter
        .reportFault(
          title,
          context,
          TextUtil
            .format(
              labels[10],
              name
            )
        );

      return;
    }

    detail =
      detailField
        .getText()
        .trim();

    if (
      item ==
        null
    ) {
      item =
        new NodeGroup(
          context,
          name,
          detail
        );

      if (
        mode ==
          0
      ) {
        item
          .setName(
            name
          );

        item
          .setDescription(
            detail
          );
      }
    }
    else {
      item
        .setName(
          name
        );

      item
        .setDescription(
          detail
        );
    }

    item
      .setSecurityLevel(
        (SecurityLevel)
          typeCombo
            .getSelectedItem()
      );

    // The notes are trimmed like the name and description before they are stored.
    item
      .setComment(
        notesArea
          .getText()
          .trim()
      );

    // The move happens before options and tags are written. For a node that is not read-only and
    // passes this test, the constructor built a combo, so selectedParent is not null here.
    if (
      saveToTree &&
        (item !=
           defaultItem)
    ) {
      context
        .getDocuments()
        .moveNode(
          selectedParent(),
          item
        );
    }

    item
      .setOptions(
        chosen
      );

    // clearAll runs before setProperties(initialItems), so the dialog's tag copy is applied last.
    item
      .clearAll();

    item
      .setProperties(
        initialItems
      );

    // The dialog is disposed before the callback runs, so the listener sees it already closed.
    dialog
      .dispose();

    if (
      listener !=
        null
    ) {
      listener
        .onResult(
          0
        );
    }
  }

  /**
   * Writes nothing to the node. It only disposes the dialog and reports 1 to the callback if one
   * was given.
   */
  private void cancel() {
    dialog
      .dispose();

    if (
      listener !=
        null
    ) {
      listener
        .onResult(
          1
        );
    }
  }

  /**
   * Puts one control in a panel, which uses FlowLayout by default, with a titled border from the
   * localized key. Capping the maximum size at the preferred size stops layouts that honour
   * maximum sizes from stretching the box. Left alignment lines the boxes up.
   */
  private JComponent wrapInPanel(
    String titleKey,
    JComponent component
  ) {
    JPanel panel;

    panel =
      new JPanel(
      );

    panel
      .add(
        component
      );

    panel
      .setBorder(
        new TitledBorder(
          TextUtil
            .text(
              titleKey
            )
        )
      );

    panel
      .setMaximumSize(
        panel
          .getPreferredSize()
      );

    panel
      .setAlignmentX(
        JComponent.LEFT_ALIGNMENT
      );

    return
      panel;
  }

  /**
   * A text and key table with indices 0 to 14, read by the constructor, addParentSelector and
   * save. It is filled once when the class loads.
   */
  private static final String[] labels;

  static {
    // Each slot keeps its Arrays.fill value unless a chunk is decoded into it.
    String[] text =
      new String[
        15
      ];
    Arrays.fill(text, "");
    int count =
      0;
    String packed =
      "";
    int packedLength =
      packed.length();
    int chunk =
      6;
    int position =
      -1;
    int key =
      46;
    boolean secondPart =
      false;

    // Each chunk is preceded by its length character; two packed parts.
    for (; packedLength > 0;) {
      // position starts at -1, so this first increment reaches 0. With chunk 6 the first chunk is
      // [0,6); position then moves to 6, the character there becomes the next length, and the next
      // increment skips past it.
      position++;

      text[count++] =
        decodeLabel(
          packed
            .substring(
              position,
              position + chunk
            ),
          key
        );

      position +=
        chunk;

      if (
        position <
          packedLength
      ) {
        // charAt returns a char, which is widened to int here, so each length is that character's
        // code.
        chunk =
          packed
            .charAt(
              position
            );
        continue;
      }

      // Once the first string is used up, the loop switches to the second string with a starting
      // length of 10 and key 43. It stops when that string is also used up.
      if (
        secondPart
      ) {
        break;
      }

      secondPart =
        true;
      packed =
        "";
      packedLength =
        packed.length();
      chunk =
        10;
      position =
        -1;
      key =
        43;
    }

    labels =
      text;
  }

  /**
   * XORs each character with key combined with a mask chosen by its position modulo 7, so the mask
   * pattern repeats every seven characters. The result is interned. The do-while reads chars[0]
   * before testing, so chunk must not be empty.
   */
  private static String decodeLabel(
    String chunk,
    int key
  ) {
    char[] chars =
      chunk
        .toCharArray();
    int index =
      0;

    do {
      int mask;

      switch (
        index % 7
      ) {
        case 0:
          mask = 1;
          break;
        case 1:
          mask = 117;
          break;
        case 2:
          mask = 34;
          break;
        case 3:
          mask = 37;
          break;
        case 4:
          mask = 12;
          break;
        case 5:
          mask = 74;
          break;
        default:
          mask = 10;
          break;
      }

      chars[index] =
        (char)
          (chars[index] ^ (key ^ mask));

      index++;
    }
    while (
      index <
        chars.length
    );

    return
      new String(
        chars
      ).intern();
  }

  /**
   * Static accessors such as notifyEdited, which EditWatcher calls, let other classes in the
   * package reach this dialog's private fields and methods.
   */
  static NodeTree2 getChosen(
    EntryEditDialog3 dialog
  ) {
    return
      dialog
        .chosen;
  }

  /**
   * Returns the value it stored. It does not refresh locationField, so a caller that changes the
   * options updates the text itself.
   */
  static NodeTree2 setChosen(
    EntryEditDialog3 dialog,
    NodeTree2 value
  ) {
    dialog
      .chosen =
        value;

    return
      value;
  }

  static JTextField getLocationField(
    EntryEditDialog3 dialog
  ) {
    return
      dialog
        .locationField;
  }

  static JTextField getNameField(
    EntryEditDialog3 dialog
  ) {
    return
      dialog
        .nameField;
  }

  /**
   * Returns the field itself, not a copy. Changes made through it are what hasChanges detects and
   * what save writes to the node.
   */
  static Set getInitialItems(
    EntryEditDialog3 dialog
  ) {
    return
      dialog
        .initialItems;
  }

  static boolean isReadOnly(
    EntryEditDialog3 dialog
  ) {
    return
      dialog
        .readOnly;
  }

  static JTextField getPathField(
    EntryEditDialog3 dialog
  ) {
    return
      dialog
        .pathField;
  }

  static void doSave(
    EntryEditDialog3 dialog
  ) {
    dialog
      .save();

    return;
  }

  static boolean hasUnsavedChanges(
    EntryEditDialog3 dialog
  ) {
    boolean result =
      dialog
        .hasChanges();

    return
      result;
  }

  static JDialog getDialog(
    EntryEditDialog3 dialog
  ) {
    return
      dialog
        .dialog;
  }

  static void doCancel(
    EntryEditDialog3 dialog
  ) {
    dialog
      .cancel();

    return;
  }

  static String getTitle(
    EntryEditDialog3 dialog
  ) {
    return
      dialog
        .title;
  }

  static void notifyEdited(
    EntryEditDialog3 dialog
  ) {
    dialog
      .markEdited();

    return;
  }

  /** Drops the edits: the element stays as it was. */
  static class CancelAction extends AbstractAction {
    private final EntryEditDialog3 owner;

    CancelAction(EntryEditDialog3 owner) {
      this.owner = owner;
      TextUtil.setActionName(this, "Cancel");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      doCancel(owner);
    }
  }
}
