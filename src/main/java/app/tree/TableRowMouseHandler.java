package app.tree;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

/**
 * Mouse event handler for table rows, handling various user interactions such as right-clicks 
 * for context menus, cell value modifications, and selection operations. Manages different 
 * types of menus (full, basic) based on the clicked column and row.
 */
class TableRowMouseHandler extends MouseAdapter {

	private MouseEvent pressedEvent;
	private int row;
	private int column;
	private int anchorRow = -1;
	private JPopupMenu selectionMenu;
	private JPopupMenu actionMenu;
	private final JPopupMenu fullMenu;
	private final JPopupMenu basicMenu;
	private InfoMenuItem infoItem;
	private JMenu moreMenu;
	private TreeNode2 item;
	private TreeItem2 secondaryTarget;
	private ConfigNode primaryTarget;
	private ReviewMenuItem reviewItemFull;
	private ReviewMenuItem reviewItemBasic;
	private final SelectAllAction selectAllAction = new SelectAllAction(this);
	private final DeselectAction deselectAction = new DeselectAction(this);
	private final EditAction editAction = new EditAction(this);
	private final ExportAction exportAction = new ExportAction(this);
	final ColumnInfoSource owner;
	private static final String[] labels;

	// Decodes the packed strings into labels, part by part with its own key.
	static {
		String[] decoded = new String[6];
		Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = '\u000b';
		int pos = -1;
		int key = 6;
		boolean lastPart = false;
		while (packedLength > 0) {
			pos++;
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 41;
						break;
					case 1:
						mask = 97;
						break;
					case 2:
						mask = 10;
						break;
					case 3:
						mask = 18;
						break;
					case 4:
						mask = 78;
						break;
					case 5:
						mask = 120;
						break;
					default:
						mask = 10;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += partLength;
			if (pos < packedLength) {
				partLength = packed.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			partLength = '\u0004';
			pos = -1;
			key = 33;
			lastPart = true;
		}
		labels = decoded;
	}

	/** The item of the row clicked last, or null. */
	static TreeNode2 getItem(TableRowMouseHandler handler) {
		return handler.item;
	}

	/** The record entry of the row clicked last, or null. */
	static ConfigNode getPrimaryTarget(TableRowMouseHandler handler) {
		return handler.primaryTarget;
	}

	/** The tree item of the row clicked last, or null. */
	static TreeItem2 getSecondaryTarget(TableRowMouseHandler handler) {
		return handler.secondaryTarget;
	}

	static int getRow(TableRowMouseHandler handler) {
		return handler.row;
	}

	static int getColumn(TableRowMouseHandler handler) {
		return handler.column;
	}

	TableRowMouseHandler(ColumnInfoSource owner) {
		this.owner = owner;
		this.fullMenu = new JPopupMenu();
		this.fullMenu.add(new LabeledMenuItem(this,     CellValue.L0));
		this.fullMenu.add(new LabeledMenuItem(this,     CellValue.L1));
		this.fullMenu.add(new LabeledMenuItem(this, CellValue.L2));
		this.fullMenu.add(new LabeledMenuItem(this,    CellValue.L3));
		this.fullMenu.add(new LabeledMenuItem(this,     CellValue.L4));
		this.fullMenu.add(new LabeledMenuItem(this,     CellValue.L5));
		this.fullMenu.add(new LabeledMenuItem(this,      CellValue.NA));
		this.fullMenu.add(new ItemAction(this));
		this.fullMenu.add(new JSeparator());
		this.fullMenu.add(new RemoveAction2(this));
		this.fullMenu.add(new MoveAction(this));
		this.fullMenu.add(new JSeparator());
		this.fullMenu.add(new TitledMenuItem(this, ""));
		this.fullMenu.add(new TitledMenuItem(this, labels[1]));
		this.fullMenu.add(new TitledMenuItem(this, ""));
		this.fullMenu.add(new JSeparator());
		if (ColumnInfoSource.getProject(owner).getPreferencesEditor().getMode() == 1) {
			this.fullMenu.add(this.reviewItemFull = new ReviewMenuItem(this));
		}
		if (!Display.isTrial()) {
			this.fullMenu.add(new ShareMenuItem(this));
			this.fullMenu.add(new PrintMenuItem(this));
		}
		this.basicMenu = new JPopupMenu();
		this.basicMenu.add(new LabeledMenuItem(this,     CellValue.L0));
		this.basicMenu.add(new LabeledMenuItem(this,     CellValue.L1));
		this.basicMenu.add(new LabeledMenuItem(this, CellValue.L2));
		this.basicMenu.add(new LabeledMenuItem(this,    CellValue.L3));
		this.basicMenu.add(new LabeledMenuItem(this,     CellValue.L4));
		this.basicMenu.add(new LabeledMenuItem(this,     CellValue.L5));
		this.basicMenu.add(new LabeledMenuItem(this,      CellValue.NA));
		this.basicMenu.add(new JSeparator());
		this.basicMenu.add(new TitledMenuItem(this, ""));
		this.basicMenu.add(new JSeparator());
		if (ColumnInfoSource.getProject(owner).getPreferencesEditor().getMode() == 1) {
			this.basicMenu.add(this.reviewItemBasic = new ReviewMenuItem(this));
		}
		if (!Display.isTrial()) {
			this.basicMenu.add(new ShareMenuItem(this));
			this.basicMenu.add(new PrintMenuItem(this));
		}
	}

	@Override
	public void mousePressed(MouseEvent event) {
		this.pressedEvent = event;
		Point point = event.getPoint();
		String jbuilder = Node.getCurrentPath();
		this.row = ColumnInfoSource.getTable(this.owner).rowAtPoint(point);
		if (this.row < 0) {
			return;
		}
		int column = ColumnInfoSource.getTable(this.owner).columnAtPoint(point);
		this.column = ColumnInfoSource.getTable(this.owner).convertColumnIndexToModel(column);
		ColumnInfoSource.getTable(this.owner).changeSelection(this.row, column, false, false);
		this.item = null;
		this.secondaryTarget = null;
		this.primaryTarget = null;
		Object rowValue = ColumnInfoSource.getModel(this.owner).getRowValue(this.row);
		if (rowValue instanceof TreeNode2) {
			this.item = (TreeNode2) rowValue;
			this.secondaryTarget = this.item.getBranch();
			this.primaryTarget = this.item.getBody();
		}
		dispatch: {
			if (this.column == ColumnInfoSource.getModel(this.owner).selectColumn) {
				this.toggleRowSelection();
				if (jbuilder == null) {
					break dispatch;
				}
			}
			if (this.column == ColumnInfoSource.getModel(this.owner).detailsColumn) {
				this.showDetails(event);
				if (jbuilder == null) {
					break dispatch;
				}
			}
			if (this.column == ColumnInfoSource.getModel(this.owner).treeColumn) {
				this.handleButton();
				if (jbuilder == null) {
					break dispatch;
				}
			}
			if (this.column == ColumnInfoSource.getModel(this.owner).commentColumn) {
				this.openComment();
				if (jbuilder == null) {
					break dispatch;
				}
			}
			if (this.column == ColumnInfoSource.getModel(this.owner).removeColumn) {
				this.removeItem();
				if (jbuilder == null) {
					break dispatch;
				}
			}
			if (this.column == ColumnInfoSource.getModel(this.owner).itemsColumn) {
				this.handleDoubleClick();
				if (jbuilder == null) {
					break dispatch;
				}
			}
			if (this.column != ColumnInfoSource.getModel(this.owner).passiveColumn || jbuilder != null) {
				if (ColumnInfoSource.getModel(this.owner).getDescriptor(this.column) != null) {
					this.applyMarker(ColumnInfoSource.getModel(this.owner).getDescriptor(this.column).styleFor(ColumnInfoSource.getContext(this.owner)));
					if (jbuilder == null) {
						break dispatch;
					}
				}
				if (ColumnInfoSource.getModel(this.owner).getItem(this.column) != null) {
					this.showRowMenu();
				}
			}
		}
		ColumnInfoSource.getTable(this.owner).changeSelection(this.row, column, false, false);
	}

	private void toggleRowSelection() {
		String jbuilder = Node.getCurrentPath();
		if ((this.pressedEvent.getModifiersEx() & 64) == 64) {
			Object rowValue = ColumnInfoSource.getModel(this.owner).getRowValue(this.anchorRow);
			boolean contains = ColumnInfoSource.getSelections(this.owner).contains(rowValue);
			ranges: {
				if (this.row < this.anchorRow) {
					int index = this.row;
					do {
						if (index >= this.anchorRow) {
							break;
						}
						this.setRowSelected(contains, ColumnInfoSource.getModel(this.owner).getRowValue(index));
						index++;
						if (jbuilder != null) {
							break ranges;
						}
					} while (jbuilder == null);
				}
				if (this.anchorRow < this.row) {
					int index = this.row;
					do {
						if (index <= this.anchorRow) {
							break;
						}
						this.setRowSelected(contains, ColumnInfoSource.getModel(this.owner).getRowValue(index));
						index--;
						if (jbuilder != null) {
							return;
						}
					} while (jbuilder == null);
				}
			}
			if (jbuilder == null) {
				ColumnInfoSource.getModel(this.owner).fireTableDataChanged();
				return;
			}
		}
		Object rowValue = ColumnInfoSource.getModel(this.owner).getRowValue(this.row);
		if (ColumnInfoSource.getSelections(this.owner).contains(rowValue)) {
			ColumnInfoSource.getSelections(this.owner).remove(rowValue);
			if (jbuilder != null) {
				ColumnInfoSource.getSelections(this.owner).add(rowValue);
			}
		} else {
			ColumnInfoSource.getSelections(this.owner).add(rowValue);
		}
		this.anchorRow = this.row;
		ColumnInfoSource.getModel(this.owner).fireTableDataChanged();
	}

	private void setRowSelected(boolean flag, Object x) {
		String jbuilder = Node.getCurrentPath();
		if (flag) {
			ColumnInfoSource.getSelections(this.owner).add(x);
			if (jbuilder == null) {
				return;
			}
		}
		ColumnInfoSource.getSelections(this.owner).remove(x);
	}

	private void showDetails(MouseEvent event) {
        try {
		if (this.primaryTarget == null) {
			return;
		}
		Rating rating = ColumnInfoSource.getEvaluator(this.owner).evaluate3((TreeNode2) this.primaryTarget);
		if (rating == null) {
			return;
		}
		String detail = rating.detail(this.primaryTarget, ColumnInfoSource.getProject(this.owner));
		new RequestSender(this.primaryTarget.getText(), detail, TextUtil.textOf(event)).send();
        } catch (Exception e) {
          DebugLog.logThrowable(e);
        }
	}

	private void handleButton() {
		String jbuilder = Node.getCurrentPath();
		if (this.pressedEvent.getButton() == 1) {
			if (!ColumnInfoSource.getSelectionHandler(this.owner).handleRowClick(this.pressedEvent, ColumnInfoSource.getTable(this.owner), this.row)) {
				return;
			}
			ColumnInfoSource.getModel(this.owner).fireTableDataChanged();
			if (jbuilder == null) {
				return;
			}
		}
		if (this.pressedEvent.getButton() == 3) {
			if (this.item == null) {
				return;
			}
			ColumnInfoSource.getSelectionHandler(this.owner).selectRow(ColumnInfoSource.getTable(this.owner), this.row);
			if (this.selectionMenu == null) {
				this.selectionMenu = new JPopupMenu();
				if (!Display.isTrial()) {
					this.selectionMenu.add(new OpenMenuItem(this));
				}
				this.selectionMenu.add(new CopyMenuItem(this));
				this.selectionMenu.add(new PasteMenuItem(this));
				this.selectionMenu.add(new DeleteMenuItem(this));
				this.selectionMenu.add(new RenameMenuItem(this));
				this.selectionMenu.add(new ToggleMenuItem2(this));
				this.selectionMenu.add(new CollapseParentAction(ColumnInfoSource.getSelectionHandler(this.owner), ColumnInfoSource.getTable(this.owner)));
				this.selectionMenu.add(new CollapseSelectedAction(ColumnInfoSource.getSelectionHandler(this.owner), ColumnInfoSource.getTable(this.owner)));
				this.selectionMenu.add(this.infoItem = new InfoMenuItem(this));
				this.selectionMenu.add(this.moreMenu = new JMenu(labels[3]));
				this.selectionMenu.add(new SortMenuItem(this));
				this.selectionMenu.add(this.selectAllAction);
				this.selectionMenu.add(this.deselectAction);
				if (Versions.isAtLeast(2021, 2)) {
					this.selectionMenu.add(this.editAction);
					this.selectionMenu.add(this.exportAction);
				}
			}
			this.infoItem.setEnabled(false);
			if (this.isCommentRow()) {
				this.infoItem.setEnabled(true);
			}
			if (this.hasLinkedItem()) {
				this.infoItem.setEnabled(true);
			}
			MenuUtil.populate(this.moreMenu, this.item, ColumnInfoSource.getContext(this.owner));
			this.updateMenuState();
			this.updateActionStates();
			this.selectionMenu.show(ColumnInfoSource.getTable(this.owner), this.pressedEvent.getX(), this.pressedEvent.getY());
		}
	}

	private void updateMenuState() {
		this.selectAllAction.setEnabled(false);
		this.deselectAction.setEnabled(false);
		if (this.primaryTarget == null) {
			return;
		}
		this.selectAllAction.setEnabled(true);
		this.deselectAction.setEnabled(this.primaryTarget.isVisible2());
	}

	private void updateActionStates() {
        try {
		if (this.item == null) {
			return;
		}
		this.editAction.setEnabled((this.primaryTarget != null));
		this.exportAction.setEnabled(false);
		if (this.item instanceof ConfigNode) {
			ConfigNode configNode = this.item.getBody();
			this.exportAction.setEnabled(configNode.isEditable());
		}
		if (this.item instanceof FieldNode) {
			ConfigNode configNode = this.item.getParentNode().getBody();
			this.exportAction.setEnabled(configNode.isEditable());
		}
        } catch (Exception e) {
          DebugLog.logThrowable(e);
        }
	}

	private void handleDoubleClick() {
		String jbuilder = Node.getCurrentPath();
		if (this.pressedEvent.getButton() == 1) {
			if (this.pressedEvent.getClickCount() < 2) {
				return;
			}
			if (this.isCommentRow()) {
				return;
			}
			ItemSet items = this.item.resolveStyle(ColumnInfoSource.getContext(this.owner));
			boolean isEditable = items.isEditable();
			ClickAction clickAction = new ClickAction(this.item.toString(), ColumnInfoSource.getProject(this.owner), items.getItems(), !isEditable, TextUtil.textOf(this.pressedEvent));
			if (isEditable && clickAction.confirm()) {
				items.replaceAll(clickAction.result());
				this.owner.reload();
			}
			if (jbuilder == null) {
				return;
			}
		}
		if (this.pressedEvent.getButton() == 3) {
			if (this.isCommentRow()) {
				return;
			}
			if (this.actionMenu == null) {
				this.actionMenu = new JPopupMenu();
				this.actionMenu.add(new RunMenuItem(this));
				this.actionMenu.add(ColumnInfoSource.getShareAction(this.owner));
				this.actionMenu.add(ColumnInfoSource.getPrintAction(this.owner));
				if (!Display.isTrial()) {
					this.actionMenu.add(new ShareMenuItem(this));
					this.actionMenu.add(new PrintMenuItem(this));
				}
			}
			this.actionMenu.show(ColumnInfoSource.getTable(this.owner), this.pressedEvent.getX(), this.pressedEvent.getY());
		}
	}

	private void openComment() {
		if (this.isCommentRow()) {
			return;
		}
		if (this.item == null) {
			return;
		}
		ColumnInfoSource.getProject(this.owner).getZones().openCommentDialog(ColumnInfoSource.getProject(this.owner), this.item, CommentType.ITEM, 
			ColumnInfoSource.getContext(this.owner), null, !ColumnInfoSource.isReadOnly(this.owner), flag -> {
				if (flag) {
					ColumnInfoSource.getModel(this.owner).reload();
				}
			}, this.owner.getGraphicsConfiguration());
	}

	private void removeItem() {
		if (ColumnInfoSource.isReadOnly(this.owner)) {
			return;
		}
		if (this.isCommentRow()) {
			return;
		}
		ColumnInfoSource.getModel(this.owner).removeItem(this.item);
	}

	private boolean isCommentRow() {
		return this.item instanceof LinkNode;
	}

	private boolean hasLinkedItem() {
		return this.item != null && this.item.getBranch() != null;
	}

	private void applyMarker(Assignment assignment) {
		String jbuilder = Node.getCurrentPath();
		if (ColumnInfoSource.isReadOnly(this.owner)) {
			return;
		}
		if (this.row == 0) {
			this.showMarkerMenu(assignment);
			if (jbuilder == null) {
				return;
			}
		}
		ColumnInfoSource.getModel(this.owner).applyMarker(assignment, this.item);
	}

	private void showMarkerMenu(Assignment assignment) {
		if (!SwingUtilities.isRightMouseButton(this.pressedEvent)) {
			return;
		}
		JPopupMenu popupMenu = new JPopupMenu();
		JMenuItem menuItem0 = new JMenuItem(TextUtil.localize(labels[5]));
		popupMenu.add(menuItem0);
		menuItem0.addActionListener(event -> ColumnInfoSource.getModel(this.owner).applyMarkerAll(assignment, true));
		JMenuItem menuItem1 = new JMenuItem(TextUtil.localize(labels[0]));
		popupMenu.add(menuItem1);
		menuItem1.addActionListener(event -> ColumnInfoSource.getModel(this.owner).applyMarkerAll(assignment, false));
		JMenuItem menuItem2 = new JMenuItem(TextUtil.localize(labels[2]));
		popupMenu.add(menuItem2);
		menuItem2.addActionListener(event -> {
			String jbuilder = Node.getCurrentPath();
			Tab ui = ColumnInfoSource.getModel(this.owner).getDescriptor(this.column);
			if (this.item == null) {
				for (TreeNode2 treeItem : ColumnInfoSource.getRoot(this.owner)) {
					treeItem.propagate(ui, ColumnInfoSource.getContext(this.owner), null);
					if (jbuilder != null) {
						return;
					}
					if (jbuilder != null) {
						break;
					}
				}
				if (jbuilder != null) {
					this.secondaryTarget.propagate(ui, ColumnInfoSource.getContext(this.owner), null);
				}
			} else {
				this.secondaryTarget.propagate(ui, ColumnInfoSource.getContext(this.owner), null);
			}
			ColumnInfoSource.getModel(this.owner).fireTableDataChanged();
		});
		JMenuItem menuItem3 = new JMenuItem(TextUtil.localize(labels[4]));
		popupMenu.add(menuItem3);
		menuItem3.addActionListener(event -> {
			String jbuilder = Node.getCurrentPath();
			Tab ui = ColumnInfoSource.getModel(this.owner).getDescriptor(this.column);
			if (this.item == null) {
				for (TreeNode2 treeItem : ColumnInfoSource.getRoot(this.owner)) {
					treeItem.propagateFromParent(ui, ColumnInfoSource.getContext(this.owner));
					if (jbuilder != null) {
						return;
					}
					if (jbuilder != null) {
						break;
					}
				}
				if (jbuilder != null) {
					this.secondaryTarget.propagateFromParent(ui, ColumnInfoSource.getContext(this.owner));
				}
			} else {
				this.secondaryTarget.propagateFromParent(ui, ColumnInfoSource.getContext(this.owner));
			}
			ColumnInfoSource.getModel(this.owner).fireTableDataChanged();
		});
		popupMenu.show(ColumnInfoSource.getTable(this.owner), this.pressedEvent.getX(), this.pressedEvent.getY());
	}

	private void showRowMenu() {
		String jbuilder = Node.getCurrentPath();
		if (ColumnInfoSource.isReadOnly(this.owner)) {
			return;
		}
		if (TreeNode2.isBodyPresent(this.item)) {
			return;
		}
		if (this.item instanceof LinkNode) {
			return;
		}
		if (this.pressedEvent.getButton() == 3) {
			if (ColumnInfoSource.getModel(this.owner).getItem(this.column).isEditable()) {
				JPopupMenu popupMenu = new JPopupMenu();
				if (!Display.isTrial()) {
					popupMenu.add(new ShareMenuItem(this));
				}
				if (popupMenu.getComponentCount() > 0) {
					popupMenu.show(ColumnInfoSource.getTable(this.owner), this.pressedEvent.getX(), this.pressedEvent.getY());
				}
				if (jbuilder == null) {
					return;
				}
			}
			if (this.reviewItemFull != null) {
				this.reviewItemFull.setEnabled(false);
				if (TreeNode2.hasOptionsFor(this.primaryTarget, ColumnInfoSource.getContext(this.owner))) {
					this.reviewItemFull.setEnabled(true);
				}
			}
			if (this.reviewItemBasic != null) {
				this.reviewItemBasic.setEnabled(false);
				if (TreeNode2.hasOptionsFor(this.secondaryTarget, ColumnInfoSource.getContext(this.owner))) {
					this.reviewItemBasic.setEnabled(true);
				}
			}
			if (this.primaryTarget != null) {
				this.fullMenu.show(ColumnInfoSource.getTable(this.owner), this.pressedEvent.getX(), this.pressedEvent.getY());
				if (jbuilder == null) {
					return;
				}
			}
			if (this.secondaryTarget != null) {
				this.basicMenu.show(ColumnInfoSource.getTable(this.owner), this.pressedEvent.getX(), this.pressedEvent.getY());
				if (jbuilder == null) {
					return;
				}
			}
			this.fullMenu.show(ColumnInfoSource.getTable(this.owner), this.pressedEvent.getX(), this.pressedEvent.getY());
		}
	}

}
