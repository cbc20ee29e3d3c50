package app.tree;

import java.awt.GraphicsConfiguration;
import java.awt.GridLayout;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class OptionsDialog {

    private int mode;
    private Workspace settings;
    public final boolean autoSave = true;
    boolean showTitles = true;
    boolean showBorders = true;
    boolean showNumbers = true;
    Map<Category, Boolean> optionStates;
    boolean showFooter = true;
    boolean showHeader = true;
    boolean showPageNumbers = true;
    boolean showDates = true;
    boolean showLinks = true;
    boolean showNotes = true;
    boolean showSummary = true;
    boolean showExtra = true;

	private final Set<ModuleNode> pending = new HashSet<>();
      private static final String[] strings;

  OptionsDialog(int mode, Workspace settings) {
    int flag = Workspace.getDepth();
    this.optionStates = new HashMap<>();
    for (Category category : Category.values()) {
      optionStates.put(category, true);
      if (flag != 0) {
        return;
      }
    }
    this.mode = mode;
    this.settings = settings;
  }

  boolean showDialog(GraphicsConfiguration config) {
        int flag = Workspace.getDepth();
        try {
            JPanel panel = new JPanel(new GridLayout(0, 1));
            if (mode == 1) {
                panel.add(new JLabel(TextUtil.format(strings[0], this.settings.toString())));
                if (flag != 0) {
                    panel.add(new JLabel(TextUtil.format(strings[6], this.settings.toString())));
                }
            } else {
                panel.add(new JLabel(TextUtil.format(strings[6], this.settings.toString())));
            }
            JCheckBox titleCb = new JCheckBox(TextUtil.label(strings[14], TextCase.Sentence));
            titleCb.setSelected(showTitles);
            panel.add(titleCb);

            JCheckBox borderCb = new JCheckBox(TextUtil.label(strings[1], TextCase.Sentence));
            borderCb.setSelected(showBorders);
            panel.add(borderCb);

            JCheckBox numCb = new JCheckBox(TextUtil.label(strings[3], TextCase.Sentence));
            numCb.setSelected(showNumbers);
            panel.add(numCb);

			final Map<Category, JCheckBox> map = new HashMap<>();
            JCheckBox headerNumCb = null;
            for (Category category : Category.values()) {
                JCheckBox categoryCb = null;
                categoryCb = new JCheckBox(Bundle.categoryLabel(category));
                map.put(category, categoryCb);
                if (flag != 0) {
                    headerNumCb = categoryCb;
                    break;
                }
                categoryCb.setSelected(optionStates.get(category));
                panel.add(categoryCb);
            }

            if (headerNumCb == null) {
                headerNumCb = new JCheckBox(TextUtil.label(strings[9], TextCase.Sentence));
            }
            headerNumCb.setSelected(this.showFooter);
            if (mode == 0) {
                panel.add(headerNumCb);
            }

            JCheckBox footerCb = new JCheckBox(TextUtil.label(strings[4], TextCase.Sentence));
            footerCb.setSelected(this.showHeader);
            panel.add(footerCb);

            JCheckBox pageNumCb = new JCheckBox(TextUtil.label(strings[13], TextCase.Sentence));
            pageNumCb.setSelected(showPageNumbers);
            panel.add(pageNumCb);

            JCheckBox dateCb = new JCheckBox(TextUtil.label(strings[12], TextCase.Sentence));
            dateCb.setSelected(showDates);
            panel.add(dateCb);

            JCheckBox linkCb = new JCheckBox(TextUtil.label(strings[2], TextCase.Sentence));
            linkCb.setSelected(showLinks);
            panel.add(linkCb);

            JCheckBox noteCb = new JCheckBox(TextUtil.label(strings[7], TextCase.Sentence));
            noteCb.setSelected(showNotes);
            panel.add(noteCb);

            JCheckBox summaryCb = new JCheckBox(TextUtil.label(strings[8], TextCase.Sentence));
            summaryCb.setSelected(showSummary);
            panel.add(summaryCb);

            JCheckBox extraCb = null;
            if (Display.isPro()) {
                extraCb = new JCheckBox(TextUtil.label(strings[10], TextCase.Sentence));
                extraCb.setSelected(showExtra);
                panel.add(extraCb);
            }

            int ret = JOptionPane.showConfirmDialog(TextUtil.parentOf(config), panel, TextUtil.localize(strings[5]), JOptionPane.OK_CANCEL_OPTION, -1);
            if (ret != JOptionPane.OK_OPTION) {
                return false;
            }
            this.showTitles = titleCb.isSelected();
            this.showBorders = borderCb.isSelected();
            this.showNumbers = numCb.isSelected();

            boolean categoriesRead = true;
            for (Category category : Category.values()) {
                JCheckBox categoryCb = (JCheckBox)map.get(category);
                optionStates.put(category, categoryCb.isSelected());
                if (flag != 0) {
                    categoriesRead = false;
                    break;
                }
            }
            if (categoriesRead) {
                this.showFooter = headerNumCb.isSelected();
                this.showHeader = footerCb.isSelected();
                this.showPageNumbers = pageNumCb.isSelected();
                this.showDates = dateCb.isSelected();
                this.showLinks = linkCb.isSelected();
                this.showNotes = noteCb.isSelected();
                this.showSummary = summaryCb.isSelected();
            }
            if (extraCb != null) {
                this.showExtra = extraCb.isSelected();
            }
        } catch (Exception ex) {
            DialogReporter.reportError(strings[11], ex);
            return false;
        }
        return true;
    }

  public void addPending(ModuleNode pagePropertyName) {
		String name = pagePropertyName.getName();
		if (name != null && !name.isEmpty()) {
			pending.add(pagePropertyName);
		}
	}

  public void logPending() {
		int flag = Workspace.getFlag();
		for (ModuleNode pagePropertyName : this.pending) {
			LogConsole.verifyProperty(pagePropertyName.toString());
			if (flag == 0) {
				break;
			}
		}
	}


    static {
        // decode the string table: two parts of length-prefixed chunks, each with its own key
        String[] decoded = new String[15];
        Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\n';
        int position = -1;
        int key = 31;
        boolean lastPart = false;
        while (dataLength > 0) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 67;
                        break;
                    case 1:
                        mask = 105;
                        break;
                    case 2:
                        mask = 28;
                        break;
                    case 3:
                        mask = 48;
                        break;
                    case 4:
                        mask = 93;
                        break;
                    case 5:
                        mask = 45;
                        break;
                    default:
                        mask = 26;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = '\u0007';
            position = -1;
            key = 77;
            lastPart = true;
        }
        strings = decoded;
    }

}
