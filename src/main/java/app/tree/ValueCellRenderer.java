package app.tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class ValueCellRenderer extends JLabel implements TableCellRenderer {
    private static final String[] messages;

	private static final Color neutralBackground = new Color(240, 240, 240);
	
	private boolean flagged = false;

	ValueCellRenderer(boolean flagged) {
		this.flagged = flagged;
		setOpaque(true);
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	public ValueCellRenderer() {
		setOpaque(true);
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table, Object obj, boolean isSelected, boolean hasFocus,
			int row, int column) {
		boolean debug = EditorBase.isDebugMode();
		setBackground(TextUtil.rowBackgrounds[row & 1]);
		if (isSelected) {
			setBackground(table.getSelectionBackground());
		}
		setText("");
		if (obj == null)
			return this;
		if (obj instanceof String) {
			setText((String) obj);
			return this;
		}

		NodeVisitor handler = null;
		Object root = null;
		Record key = null;
		int tableColumnIndex = table.convertColumnIndexToModel(column);
		if (table.getModel() instanceof TreeRowModel) {
			TreeRowModel model = (TreeRowModel) table.getModel();
			handler = model.handlerAt(tableColumnIndex);
			root = model.rowObjectAt(row);
		} else if (table.getModel() instanceof GridModel2) {
			GridModel2 model = (GridModel2) table.getModel();
			handler = model.getHandler();
			root = model.rowObjectAt(row);
			key = model.columnKeyAt(tableColumnIndex);
		} else if (table.getModel() instanceof EditableTreeTableModel) {
			EditableTreeTableModel model = (EditableTreeTableModel) table.getModel();
			handler = model.handlerAt(tableColumnIndex);
			root = model.rowObjectAt(row);
			key = model.getOptions();
		} else if (table.getModel() instanceof GridModel) {
			GridModel model = (GridModel) table.getModel();
			handler = model.handlerAt(row);
			root = model.rowObject();
			key = model.columnKeyAt(tableColumnIndex);
		}

		if (obj instanceof Decision) {
			Decision dec = (Decision) obj;
			if (dec == Decision.YES) {
				setText("");
				if (!debug) {
					setText(dec.text());
				}
			} else {
				setText(dec.text());
			}
			if (isSelected) {
				setBackground(table.getSelectionBackground());
			}
			return this;
		}

		if (obj instanceof CreditRating) {
			CreditRating result = (CreditRating) obj;
			styleCell(handler, key, root, true, result);
			if (isSelected) {
				setBackground(table.getSelectionBackground());
			}
			return this;
		}

		if (obj instanceof CellValue) {
			CellValue value = (CellValue) obj;
			setText(value.text());
			return this;
		}

		try {
			CreditRating result = null;
			boolean active = true;

			if (root instanceof TreeItem2) {
				result = handler.resultFor((TreeItem2) root, key);
				active = true;
			}
			if (result == null) {
				result = CreditRating.ANY;
			}

			styleCell(handler, key, root, active, result);
		} catch (ClassCastException cce) {
			String msg = String.format(messages[3], cce);
			LogConsole.refreshMenuAndLog(LogLevel.WARNING, msg);
		} catch (Exception e) {
			DialogReporter.reportError(messages[0], e);
		}

		if (isSelected) {
			setBackground(table.getSelectionBackground());
		}
		return this;
	}

	private void styleCell(Evaluator handler, Record key, Object root, boolean isLeaf, CreditRating result) {
	  boolean debug = EditorBase.isDebugMode();
		
		boolean released = false;
		if (root instanceof TreeItem2) {
			TreeItem2 item = (TreeItem2) root;
			NodeGroup ec = handler.getScope();
			int accLevel = ec.getCheckResult(item, key);
			if (accLevel != 0) {
				released = (accLevel != 1);
				if (!key.hasTags() && !released) {
					setForeground(Color.GRAY);
					setText(CellValue.NS.text());
					return;
				}
			}
		}
		switch (result.getMaturity()) {
		case 0:
			setForeground(Color.BLACK);
			if (!isLeaf) {
				setBackground(neutralBackground);
			}
			setLabelText(result.label(), released);
			if (debug) {
				return;
			}
		case 3:
			setForeground(Color.RED);
			if (!isLeaf) {
				setBackground(neutralBackground);
			}
			setLabelText(result.label(), released);
			if (debug) {
				return;
			}
		case 2:
			if (flagged) {
				setForeground(Color.BLACK);
				setBackground(Color.PINK);
				setLabelText(result.label(), released);
				if (debug) {
					return;
				}
			}
			setLabelText("", released);
			if (debug) {
				return;
			}
		case 1:
			setForeground(Color.BLACK);
			setBackground(Color.YELLOW);
			setLabelText(result.label(), released);
			return;
		default:
			break;

		}
	}

	private void setLabelText(String text, boolean released) {
	  boolean releaseMode = EditorBase.isReleaseMode();
		
		if (released) {
			setText(String.format(messages[2], text));
			if (!releaseMode) {
				return;
			}
		}
		setText(text);
	}

	@Override
	public void invalidate() {
	}

	@Override
	public void validate() {
	}

	@Override
	public void revalidate() {
	}

	@Override
	public void repaint(long tm, int x, int y, int width, int height) {
	}

	@Override
	public void repaint(Rectangle r) {
	}

	@Override
	public void repaint() {
	}
	@Override
	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		if (propertyName.equals(messages[1])) {
			super.firePropertyChange(propertyName, oldValue, newValue);
		}
	}

	@Override
	public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
	}

	static {
		// Decodes two blocks of length-prefixed chunks, the first with key 16, the second with key 14
		String[] out = new String[4];
		Arrays.fill(out, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0016';
		int key = 16;
		boolean secondBlock = false;
		int pos = -1;
		while (dataLength > 0) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 98;
					break;
				case 1:
					mask = 47;
					break;
				case 2:
					mask = 99;
					break;
				case 3:
					mask = 40;
					break;
				case 4:
					mask = 76;
					break;
				case 5:
					mask = 35;
					break;
				default:
					mask = 44;
					break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			out[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (secondBlock) {
				break;
			}
			data = "";
			dataLength = "".length();
			chunkLength = '\u0006';
			key = 14;
			secondBlock = true;
			pos = -1;
		}
		messages = out;
	}

}
