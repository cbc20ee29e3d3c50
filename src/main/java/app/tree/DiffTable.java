package app.tree;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

public class DiffTable {
	private Map<NodeGroup, CachingRule> valueMap;
	private Map<NodeGroup, Map<Node, EditState>> stateMap;
	private Record overrideValue;

	protected String[] columnNames() {
		return new String[]{ TextUtil.normalize(strings[1]),
			TextUtil.normalize(strings[4]),
			TextUtil.normalize(strings[3]),
			TextUtil.normalize(strings[2])
		};
	}

	public void setOverride(TreeNode2 node, NodeGroup group, CellValue value) {
		String currentPath = Node.getCurrentPath();
		try {
			ConfigNode cg = node.getBody();
			if(cg == null) return;
			Map<Node, EditState> map = stateMap.get(group);
			EditState es = map.get(cg);
			if(es == null) {
				DebugLog.logPair(strings[0], cg);
				if(currentPath == null) return;
			}
			es.override = value.toString();
		} catch(Exception ex) { DebugLog.unwrap(ex); }
	}

	public JTable buildTable(NodeGroup group) {
		String currentPath = Node.getCurrentPath();
		CachingRule opp = valueMap.get(group);
		Map<Node, EditState> statusmap = stateMap.get(group);
		List<Node> list = opp.getSourceSet().collectItems(true, true, true);
		List<String[]> values = new ArrayList<>();
		List<Color[]> colors = new ArrayList<>();

		for(Node tr : list) {
			ConfigNode cg = tr.getBody();

			if(cg != null || currentPath != null) {
				Outcome nv = cg.findMatch(opp, overrideValue);
				String compute = Position.M_M.format(cg, nv);
				EditState state = statusmap.get(tr);

				// Only entries that differ from the computed value or carry an override get a row
				if(!state.current.equals(compute) || state.override != null) {
	                String[] row = new String[4];
					values.add(row);

	                Color[] rowColors = new Color[4];
					colors.add(rowColors);
					row[0] = tr.getText();
					row[1] = state.current;

					String fixed = state.override == null ? "" : state.override;

					if(!state.current.equals(fixed)) {
	                    rowColors[2] = Color.YELLOW;
					}

					row[2] = fixed;

					if(state.override != null && !compute.equals(fixed)) {
	                    rowColors[3] = Color.ORANGE;
					}

					row[3] = compute;
				}
			}

			if(currentPath != null) break;
		}

		JTable table = new JTable(values.toArray(new Object[values.size()][]), columnNames());
		TableColumnModel tcm = table.getColumnModel();
		tcm.getColumn(1).setCellRenderer(new ShadedCellRenderer(this, colors, 1));
		tcm.getColumn(2).setCellRenderer(new ShadedCellRenderer(this, colors, 2));
		tcm.getColumn(3).setCellRenderer(new ShadedCellRenderer(this, colors, 3));
		return table;
	}

	private static final String[] strings;
	static {
		// Decodes the string table, stored as blocks of length-prefixed parts
		String[] decoded = new String[5];
		Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char partLength = '\u0015';
		int key = 85;
		boolean lastBlock = false;
		int pos = -1;

		while (dataLength > 0) {
			pos++;
			char[] chars = data.substring(pos, pos + partLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch(j % 7) {
					case 0: mask = 51; break;
					case 1: mask = 109; break;
					case 2: mask = 120; break;
					case 3: mask = 45; break;
					case 4: mask = 72; break;
					case 5: mask = 14; break;
					default: mask = 103; break;
				}
				chars[j] = (char)(chars[j] ^ (key ^ mask));
				j++;
			} while(j < chars.length);

			decoded[count++] = new String(chars).intern();
			pos += partLength;
			if(pos < dataLength) {
				partLength = data.charAt(pos);
				continue;
			}

			if(lastBlock) break;
			data = "";
			dataLength = data.length();
			partLength = '\u0003';
			key = 73;
			lastBlock = true;
			pos = -1;
		}

		strings = decoded;
	}
}
