package app.tree;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

class TableMouseListener extends MouseAdapter {

	final TreeTablePanel owner;
	private MouseEvent lastEvent;
	private int row;
	private int column;
	private int anchorRow = -1;
	private JPopupMenu cellMenu;
	private JPopupMenu nameMenu;
	private JPopupMenu valueMenu;
	private TreeItem2 item;
	private ToggleMenuItem subMenuItem;
	private JMenu labelMenu;

	private TableMouseListener(TreeTablePanel app) {

		owner = app;
	}

	@Override
	public void mousePressed(MouseEvent event) {

		boolean b = EditorBase.isDebugMode();
		lastEvent = event;
		Point point = event.getPoint();
		row = TreeTablePanel.peekTable(owner).rowAtPoint(point);
		if (row >= 0) {
			int columnPoint = TreeTablePanel.peekTable(owner).columnAtPoint(point);
			column = TreeTablePanel.peekTable(owner).convertColumnIndexToModel(columnPoint);
			item = null;
			Object object = TreeTablePanel.peekTableModel(owner).itemAt(row);
			if (object instanceof TreeItem2) {
				item = (TreeItem2) object;
			}
			if (column == TreeTablePanel.peekTableModel(owner).selectColumn) {
				selectRows();
				if (b) {
					return;
				}
			}
			if (column == TreeTablePanel.peekTableModel(owner).detailsColumn) {
				showDetails(event);
				if (b) {
					return;
				}
			}
			if (column == TreeTablePanel.peekTableModel(owner).valueColumn) {
				handleCellClick();
				if (b) {
					return;
				}
			}
			if (column == TreeTablePanel.peekTableModel(owner).itemColumn) {
				selectItem();
				if (b) {
					return;
				}
			}
			if (column == TreeTablePanel.peekTableModel(owner).editColumn) {
				editValue();
				if (b) {
					return;
				}
			}
			if (TreeTablePanel.peekTableModel(owner).tabAt(column) != null) {
				applyOption(TreeTablePanel.peekTableModel(owner).tabAt(column).styleFor(TreeTablePanel.peekProfile(owner)));
				if (b) {
					return;
				}
			}
			if (column == TreeTablePanel.peekTableModel(owner).commentColumn) {
				showComment();
				if (b) {
					return;
				}
			}
			if (TreeTablePanel.peekTableModel(owner).columnInfoAt(column) != null) {
				showCellMenu();
			}
		}
	}

	private void selectRows() {

		boolean b = EditorBase.isDebugMode();
		if ((lastEvent.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) == MouseEvent.SHIFT_DOWN_MASK) {
			if (anchorRow < 0) {
				return;
			}
			Object object = TreeTablePanel.peekTableModel(owner).itemAt(anchorRow);
			if (object == null) {
				return;
			}
			if (!(object instanceof TreeItem2)) {
				return;
			}
			TreeItem2 treeItem = (TreeItem2) object;
			boolean selected = TreeTablePanel.peekTableModel(owner).isSelected(treeItem);
			int i;
			if (row < anchorRow) {
				for (i = row; i < anchorRow; i++) {
					TreeTablePanel.peekTableModel(owner).setRowSelected(i, selected);
					if (!b) {
						break;
					}
				}
			}
			if (anchorRow < row) {
				for (i = row; i > anchorRow; i--) {
					TreeTablePanel.peekTableModel(owner).setRowSelected(i, selected);
					if (!b) {
						return;
					}
				}
			}
			if (!b) {
				TreeTablePanel.peekTableModel(owner).toggleItem(TreeTablePanel.peekTableModel(owner).itemAt(row));
				anchorRow = row;
			}
		} else {
			TreeTablePanel.peekTableModel(owner).toggleItem(TreeTablePanel.peekTableModel(owner).itemAt(row));
			anchorRow = row;
		}
		TreeTablePanel.peekTableModel(owner).fireTableDataChanged();
	}

	private boolean hasExtraItems() {

		return false;
	}

	private void handleCellClick() {

		boolean b = EditorBase.isReleaseMode();
		if (lastEvent.getButton() == MouseEvent.BUTTON1) {
			if (!TreeTablePanel.peekTree(owner).handleClick(lastEvent, TreeTablePanel.peekTable(owner), row)) {
				return;
			}
			TreeTablePanel.peekTableModel(owner).fireTableDataChanged();
			if (!b) {
				return;
			}
		}
		if (lastEvent.getButton() == MouseEvent.BUTTON3) {
			if (item == null) {
				return;
			}
			TreeTablePanel.peekTree(owner).handleClick(TreeTablePanel.peekTable(owner), row);
			if (cellMenu == null) {
				cellMenu = new JPopupMenu();
				if (!Display.isTrial()) {
					cellMenu.add(new UpgradeMenuItem(this));
				}
				cellMenu.add(new DetailsItem(this));
				cellMenu.add(new CopyItem(this));
				cellMenu.add(new EditItem(this));
				cellMenu.add(new CommentItem(this));
				cellMenu.add(new CollapseParentAction(TreeTablePanel.peekTree(owner), TreeTablePanel.peekTable(owner)));
				cellMenu.add(new CollapseSelectedAction(TreeTablePanel.peekTree(owner), TreeTablePanel.peekTable(owner)));
				cellMenu.add(labelMenu = new JMenu(strings[7]));
				cellMenu.add(new ApplyAllItem(this));
				if (hasExtraItems()) {
					cellMenu.add(new ExpandItem(this, false));
					cellMenu.add(new ExpandItem(this, true));
				}
				if (FeatureFlags.isEnabled(strings[4])) {
					cellMenu.add(new ExportItem(this));
				}
			}
			MenuUtil.populate(labelMenu, item, TreeTablePanel.peekProfile(owner));
			cellMenu.show(TreeTablePanel.peekTable(owner), lastEvent.getX(), lastEvent.getY());
		}
	}

	private void selectItem() {

		if (item == null) {
			return;
		}
		if (TreeTablePanel.peekEditable(owner)) {
			return;
		}
		TreeTablePanel.peekTableModel(owner).addItem(item);
		TreeTablePanel.setModified(owner, true);
	}

	private void editValue() {

		boolean b = EditorBase.isReleaseMode();
		if (lastEvent.getButton() == MouseEvent.BUTTON1) {
			if (lastEvent.getClickCount() < 2 || item == null) {
				return;
			}
			ItemSet itemSet = item.resolveStyle(TreeTablePanel.peekProfile(owner));
			boolean editable = itemSet.isEditable();
			ClickAction clickAction = new ClickAction(item.toString(), TreeTablePanel.peekContext(owner), itemSet.getItems(), !editable, TextUtil.eventText(lastEvent));
			if (editable && clickAction.isConfirmed()) {
				item.resolveStyle(TreeTablePanel.peekProfile(owner)).replaceAll(clickAction.getResult());
				owner.flush();
			}
			if (!b) {
				return;
			}
		}
		if (lastEvent.getButton() == MouseEvent.BUTTON3) {
			if (nameMenu == null) {
				nameMenu = new JPopupMenu();
				nameMenu.add(new AddItem(this));
				nameMenu.add(TreeTablePanel.peekSettings(owner).copyItem);
				nameMenu.add(TreeTablePanel.peekSettings(owner).pasteItem);
				if (!Display.isTrial()) {
					nameMenu.add(new TrialItem(this));
					nameMenu.add(new FormatItem(this));
				}
			}
			nameMenu.show(TreeTablePanel.peekTable(owner), lastEvent.getX(), lastEvent.getY());
		}
	}

	private void applyOption(Assignment option) {

		if (TreeTablePanel.peekEditable(owner)) {
			return;
		}
		if (SwingUtilities.isLeftMouseButton(lastEvent)) {
			TreeTablePanel.peekTableModel(owner).applyAssignment(option, item);
			return;
		}
		JPopupMenu popupMenu = new JPopupMenu();
		JMenuItem menuItem = new JMenuItem(TextUtil.message(strings[5]));
		popupMenu.add(menuItem);
		menuItem.addActionListener(e -> {

			boolean b = EditorBase.isDebugMode();
			if (item == null) {
				TreeTablePanel.peekTableModel(owner).applyAssignment(option, ResourceHub.getDefaultCatalog(), true);
				if (b) {
					return;
				}
			}
			TreeTablePanel.peekTableModel(owner).applyAssignment(option, item, true);
		});
		JMenuItem menuItem2 = new JMenuItem(TextUtil.message(strings[2]));
		popupMenu.add(menuItem2);
		menuItem2.addActionListener(e -> {

			boolean b = EditorBase.isReleaseMode();
			if (item == null) {
				TreeTablePanel.peekTableModel(owner).applyAssignment(option, ResourceHub.getDefaultCatalog());
				if (!b) {
					return;
				}
			}
			TreeTablePanel.peekTableModel(owner).replaceAssignment(option, item);
		});
		JMenuItem menuItem4 = new JMenuItem(TextUtil.message(strings[1]));
		popupMenu.add(menuItem4);
		menuItem4.addActionListener(e -> {

			boolean b = EditorBase.isDebugMode();
			ItemTreePanel treePanel = new ItemTreePanel(Collections.emptyList(), -1);
			DetailScrollPane pane = new DetailScrollPane(this, treePanel, treePanel);
			if (JOptionPane.showConfirmDialog((Component) e.getSource(), pane, TextUtil.message(strings[0]), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
				return;
			}
			if (treePanel.getSelectedItems().isEmpty()) {
				return;
			}
			ReachabilityIndex reachabilityIndex = new ReachabilityIndex();
			reachabilityIndex.markReachable(treePanel.getSelectedItems());
			if (item == null) {
				TreeTablePanel.peekTableModel(owner).applyAssignment(option, ResourceHub.getDefaultCatalog(), reachabilityIndex.getReachable());
				if (b) {
					return;
				}
			}
			TreeTablePanel.peekTableModel(owner).applyAssignment(option, item, reachabilityIndex.getReachable());
		});
		if (FeatureFlags.isEnabled(strings[8])) {
			JMenuItem menuItem6 = new JMenuItem(TextUtil.message(strings[3]));
			popupMenu.add(menuItem6);
			menuItem6.addActionListener(e -> {

				ItemTreePanel treePanel = new ItemTreePanel(Collections.emptyList(), -1);
				boolean b = EditorBase.isDebugMode();
				DetailBodyScrollPane pane = new DetailBodyScrollPane(this, treePanel, treePanel);
				if (JOptionPane.showConfirmDialog((Component) e.getSource(), pane, TextUtil.message(strings[9]), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
					return;
				}
				if (treePanel.getSelectedItems().isEmpty()) {
					return;
				}
				ReachabilityIndex reachabilityIndex = new ReachabilityIndex();
				reachabilityIndex.markReachable(treePanel.getSelectedItems());
				if (item == null) {
					TreeTablePanel.peekTableModel(owner).replaceAssignment(option, ResourceHub.getDefaultCatalog(), reachabilityIndex.getReachable());
					if (b) {
						return;
					}
				}
				TreeTablePanel.peekTableModel(owner).replaceAssignment(option, item, reachabilityIndex.getReachable());
			});
		}
		JMenuItem menuItem6 = new JMenuItem(TextUtil.message(strings[11]));
		popupMenu.add(menuItem6);
		menuItem6.addActionListener(e -> {

			boolean b = EditorBase.isReleaseMode();
			if (item == null) {
				TreeTablePanel.peekTableModel(owner).applyAssignment(option, ResourceHub.getDefaultCatalog(), false);
				if (!b) {
					return;
				}
			}
			TreeTablePanel.peekTableModel(owner).applyAssignment(option, item, false);
		});
		JMenuItem menuItem8 = new JMenuItem(TextUtil.message(strings[10]));
		popupMenu.add(menuItem8);
		menuItem8.addActionListener(e -> {

			boolean b = EditorBase.isReleaseMode();
			Tab tab = TreeTablePanel.peekTableModel(owner).tabAt(column);
			if (item == null) {
				for (TreeItem2 entry : ResourceHub.getDefaultCatalog().getAllNodes()) {
					entry.applyTab(tab, TreeTablePanel.peekProfile(owner), null);
					if (b) {
						return;
					}
					if (b) {
						break;
					}
				}
				if (b) {
					item.applyTab(tab, TreeTablePanel.peekProfile(owner), null);
				}
			} else {
				item.applyTab(tab, TreeTablePanel.peekProfile(owner), null);
			}
			TreeTablePanel.peekTableModel(owner).fireTableDataChanged();
		});
		JMenuItem menuItem10 = new JMenuItem(TextUtil.message(strings[6]));
		popupMenu.add(menuItem10);
		menuItem10.addActionListener(e -> {

			boolean b = EditorBase.isDebugMode();
			Tab tab = TreeTablePanel.peekTableModel(owner).tabAt(column);
			if (item == null) {
				for (TreeItem2 entry : ResourceHub.getDefaultCatalog().getAllNodes()) {
					entry.applyTab(tab, TreeTablePanel.peekProfile(owner));
					if (!b) {
						return;
					}
					if (!b) {
						break;
					}
				}
				if (!b) {
					item.applyTab(tab, TreeTablePanel.peekProfile(owner));
				}
			} else {
				item.applyTab(tab, TreeTablePanel.peekProfile(owner));
			}
			TreeTablePanel.peekTableModel(owner).fireTableDataChanged();
		});

		popupMenu.show(TreeTablePanel.peekTable(owner), lastEvent.getX(), lastEvent.getY());
	}

	private void showComment() {

		if (item == null) {
			return;
		}
		TreeTablePanel.peekContext(owner).getZones().openCommentDialog(TreeTablePanel.peekContext(owner), item, CommentType.DEFAULT, TreeTablePanel.peekProfile(owner), null, !TreeTablePanel.peekEditable(owner), (val) -> {
			if (val) {
				TreeTablePanel.peekTableModel(owner).refreshComments();
			}
		}, owner.getGraphicsConfiguration());
	}

	private void showDetails(MouseEvent event) {

		try {
			if (item == null) {
				return;
			}
			Rating rating = TreeTablePanel.peekFilter(owner).ratingOf((TreeNode2)item);
			if (rating == null) {
				return;
			}
			String text = rating.summarize(item, TreeTablePanel.peekContext(owner));
			new RequestSender(item.getText(), text, TextUtil.eventText(event)).send();
		} catch (Exception e) {
			DebugLog.unwrap(e);
		}
	}

	private void showCellMenu() {

		boolean b = EditorBase.isDebugMode();
		if (TreeTablePanel.peekEditable(owner)) {
			return;
		}
		if (lastEvent.getButton() != MouseEvent.BUTTON3) {
			return;
		}
		if (valueMenu == null) {
			valueMenu = new JPopupMenu();
			valueMenu.add(new ClearItem(this, ""));
			valueMenu.add(new JSeparator());
			valueMenu.add(new LevelItem(this, CellValue.L0));
			valueMenu.add(new LevelItem(this, CellValue.L1));
			valueMenu.add(new LevelItem(this, CellValue.L2));
			valueMenu.add(new LevelItem(this, CellValue.L3));
			valueMenu.add(new LevelItem(this, CellValue.L4));
			valueMenu.add(new LevelItem(this, CellValue.L5));
			valueMenu.add(new LevelItem(this, CellValue.NA));
			if (TreeTablePanel.peekContext(owner).getSearch().getMode() == 1) {
				valueMenu.add(subMenuItem = new ToggleMenuItem(this));
			}
			valueMenu.add(TreeTablePanel.peekSettings(owner).copyItem);
			valueMenu.add(TreeTablePanel.peekSettings(owner).pasteItem);
			if (!Display.isTrial()) {
				valueMenu.add(new TrialItem(this));
				valueMenu.add(new FormatItem(this));
			}
		}
		if (TreeTablePanel.peekTableModel(owner).columnInfoAt(column).isEditable()) {
			JPopupMenu popupMenu = new JPopupMenu();
			popupMenu.add(TreeTablePanel.peekSettings(owner).copyItem);
			if (!Display.isTrial()) {
				popupMenu.add(new TrialItem(this));
			}
			popupMenu.show(TreeTablePanel.peekTable(owner), lastEvent.getX(), lastEvent.getY());
			if (b) {
				return;
			}
		}
		if (subMenuItem != null) {
			subMenuItem.setEnabled(false);
			if (TreeNode2.hasOptionsFor(item, TreeTablePanel.peekFilter(owner).getGroup())) {
				subMenuItem.setEnabled(true);
			}
		}
		valueMenu.show(TreeTablePanel.peekTable(owner), lastEvent.getX(), lastEvent.getY());
	}

	static TreeItem2 getItem(TableMouseListener listener) {
		return listener.item;
	}

	static int getColumn(TableMouseListener listener) {
		return listener.column;
	}

	static int getRow(TableMouseListener listener) {
		return listener.row;
	}

	static MouseEvent getEvent(TableMouseListener listener) {
		return listener.lastEvent;
	}

	private static final String[] strings;
	// Decodes the string table from two length-prefixed sources.
	static {
		String[] decoded = new String[12];
		Arrays.fill(decoded, "");
		int count = 0;
		String source = "";
		int sourceLength = source.length();
		char chunkLength = '\u0003';
		int position = -1;
		int key = 38;
		boolean lastSource = false;
		while (sourceLength > 0) {
			position++;
			char[] chars = source.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 37;
					break;
				case 1:
					mask = 79;
					break;
				case 2:
					mask = 44;
					break;
				case 3:
					mask = 92;
					break;
				case 4:
					mask = 48;
					break;
				case 5:
					mask = 77;
					break;
				default:
					mask = 73;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < sourceLength) {
				chunkLength = source.charAt(position);
				continue;
			}
			if (lastSource) {
				break;
			}
			source = "";
			sourceLength = source.length();
			chunkLength = '\t';
			position = -1;
			key = 74;
			lastSource = true;
		}
		strings = decoded;
	}
}
