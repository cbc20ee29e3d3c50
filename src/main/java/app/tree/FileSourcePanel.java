package app.tree;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GraphicsConfiguration;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class FileSourcePanel {
	private JPanel panel;
	private final FileIndex groups;
	private final Set<File> seenFiles = new HashSet<>();
	private final Map<AbstractButton, FileRecord2> selectors;
	private Collection<File> selected;

	public FileSourcePanel(File file, GraphicsConfiguration gc) {
		String currentPath = Node.getCurrentPath();
		groups = new FileIndex();
		selectors = new HashMap<>();

		loadFiles(file, gc);
		if(groups.size() == 0) return;
		panel = new JPanel(new GridLayoutHelper(4, 2));
		panel.setBackground(Color.WHITE);

		for(String header : groups.getNames()) {
            List<FileRecord2> group = groups.getGroup(header);

			if(group.size() == 1) {
				addCheckBox(panel, group.get(0));
				if(currentPath == null) continue;
			}

			addRadioGroup(panel, header, group);
			if(currentPath == null) continue;
			break;
		}
	}

	private void loadFiles(File file, GraphicsConfiguration gc) {
		String str = Node.getCurrentPath();

		for(String[] array : TextUtil.getSpecs()) {
            String key = array[0];
            String path = array[1];

			if(!key.equalsIgnoreCase(strings[4]) || str != null) {
				if(key.startsWith(strings[7])) {
					loadFile(resolve(file, path), gc);
				}

				if(key.equals(strings[10])) {
					if(path.toLowerCase().endsWith(strings[5])) {
						loadFile(resolve(file, path), gc);
					}
				}

				if(str != null) {
					break;
				}
			}
		}
	}

	// Relative paths are taken against the given base directory
	private File resolve(File file, String path) {
		File resolved = new File(path);
		return file != null && !resolved.isAbsolute() ? new File(file, path) : resolved;
	}

	public boolean isSelected(File file) {
		return getSelectedFiles().contains(file);
	}

	public Collection<File> getSelectedFiles() {
		String str = Node.getCurrentPath();
		if(selected == null) {
			selected = new ArrayList<>();

			for(Map.Entry<AbstractButton, FileRecord2> entry : selectors.entrySet()) {
				AbstractButton button = entry.getKey();
                FileRecord2 fileRecord = entry.getValue();

				if(button.isSelected()) {
					selected.add(fileRecord.file);
				}

				if(str != null) break;
			}
		}

		return selected;
	}

	private void addCheckBox(JPanel panel_, FileRecord2 fileRecord) {
		JCheckBox box = new JCheckBox(fileRecord.description);
		box.setBackground(Color.WHITE);
		box.setSelected(true);
		panel_.add(box);
		selectors.put(box, fileRecord);
	}

	private void addRadioGroup(JPanel panel_, String delim, List<FileRecord2> group) {
		panel_.add(new JLabel(String.format(strings[6], delim)));
		String str = Node.getCurrentPath();
		ButtonGroup bg = new ButtonGroup();
		JRadioButton jr0 = new JRadioButton(TextUtil.normalize(strings[3]));
		jr0.setBackground(Color.WHITE);
		bg.add(jr0);
		addIndented(panel_, jr0);

        for(FileRecord2 fileRecord2 : group) {
            JRadioButton jr1 = new JRadioButton(fileRecord2.description);
            jr1.setBackground(Color.WHITE);
            bg.add(jr1);
            jr1.setSelected(true);
            addIndented(panel_, jr1);
            selectors.put(jr1, fileRecord2);
            if(str == null) continue;
            break;
        }
	}

	private void addIndented(JPanel panel_, JRadioButton jr0) {
		JPanel fl = new JPanel(new FlowLayout(0));
		fl.setBackground(Color.WHITE);
		fl.add(Box.createHorizontalStrut(10));
		fl.add(jr0);
		panel_.add(fl);
	}

	private void loadFile(File file, GraphicsConfiguration gc) {
		if(!seenFiles.contains(file)) {
			seenFiles.add(file);
			String name = file.getName();
			if(!file.exists()) {
				DialogReporter.reportFileError(strings[1], file);
				return;
			}

			Map map = new HashMap();
			map.put(strings[8], (NodeMatcher) n -> {
				String tag = n.putAttr(strings[2], (String)null);
				if(tag == null) {
					tag = n.putAttr("", strings[0]);
				}

				if(tag == null) {
					DialogReporter.reportFault(gc, TextUtil.normalize(strings[11]), name);
					return false;
				} else {
					String text = n.getText();
					groups.add(tag, new FileRecord2(tag, text, file));
					return false;
				}
			});

			map.put(strings[9], (NodeMatcher) n -> false);

			try {
				DocumentLoader.loadStreamWith(name, new KeyFile(file).openInput(gc), map);
			} catch(Exception ex) {
				DialogReporter.reportError(gc, name, new ArchiveException());
			}
		}
	}

	private static final String[] strings;
	static {
		// Decodes the string table, stored as blocks of length-prefixed parts
		String[] decoded = new String[12];
		Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char partLength = '\b';
		int key = 38;
		boolean lastBlock = false;
		int pos = -1;

		while (dataLength > 0) {
			pos++;
			char[] chars = data.substring(pos, pos + partLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch(j % 7) {
					case 0: mask = 31; break;
					case 1: mask = 36; break;
					case 2: mask = 66; break;
					case 3: mask = 63; break;
					case 4: mask = 26; break;
					case 5: mask = 50; break;
					default: mask = 112; break;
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
			key = 117;
			lastBlock = true;
			pos = -1;
		}

		strings = decoded;
	}
}
