package app.tree;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JOptionPane;

class SelectionMouseListener extends MouseAdapter {
    final MainWindow3 owner;
    private static final String[] strings;

    // Decodifica as constantes de texto da classe.
    static {
        String[] decoded = new String[2];
        Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int partLength = '\u0006';
        int pos = -1;
        while (packedLength > 0) {
            pos++;
            char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 126;
                        break;
                    case 1:
                        mask = 95;
                        break;
                    case 2:
                        mask = 77;
                        break;
                    case 3:
                        mask = 126;
                        break;
                    case 4:
                        mask = 3;
                        break;
                    case 5:
                        mask = 26;
                        break;
                    default:
                        mask = 119;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (3 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            if (pos >= packedLength) {
                break;
            }
            partLength = packed.charAt(pos);
        }
        strings = decoded;
    }

    private SelectionMouseListener(MainWindow3 mainWindow3) {
        this.owner = mainWindow3;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        String path = Node.getCurrentPath();
        SingleItemTreePanel treePanel = new SingleItemTreePanel(MainWindow3.getItems(owner), MainWindow3.getCurrentItem(owner));
        SizedScrollPane scrollPane = new SizedScrollPane(this, treePanel, treePanel);
        int choice = JOptionPane.showConfirmDialog(MainWindow3.getFrame(owner), scrollPane, TextUtil.localize(strings[1]), 2, -1);
        if (choice != 0) {
            return;
        }
        Record item = treePanel.getSelected();
        if (item == MainWindow3.getCurrentItem(owner)) {
            return;
        }
        MainWindow3.getTracker(owner).clear();
        MainWindow3.setCurrentItem(owner, item);
        MainWindow3.getPathField(owner).setText(MainWindow3.getCurrentItem(owner).toString());
        BrowserPanel panel = (BrowserPanel)MainWindow3.getPanels(owner).get(MainWindow3.getCurrentItem(owner));
        if (panel == null) {
            panel = new BrowserPanel(MainWindow3.getSession(owner), MainWindow3.getContext(owner), MainWindow3.getCurrentItem(owner), MainWindow3.getKnownKeys(owner), MainWindow3.getFrame(owner), null);
            ExportContext exportContext = MainWindow3.getSession(owner).getPreferencesEditor().getExportContext();
            if (exportContext == ExportContext.COMPLIANCE && !TagHandler.isCommentTagAlias(MainWindow3.getContext(owner))) {
                exportContext = ExportContext.MATURITY;
            }
            panel.setMode(exportContext);
            MainWindow3.getPanels(owner).put(MainWindow3.getCurrentItem(owner), panel);
        }
        panel.setKnownKeys(MainWindow3.getKnownKeys(owner));
        Container container = MainWindow3.getFrame(owner).getContentPane();
        for (Component component : container.getComponents()) {
            if (path != null) {
                return;
            }
            if (!(component instanceof BrowserPanel)) continue;
            container.remove(component);
        }
        container.add(panel, TextUtil.place(strings[0]));
        panel.refresh();
        container.validate();
    }

    SelectionMouseListener(MainWindow3 mainWindow3, ActivationCloseListener activationCloseListener) {
        this(mainWindow3);
    }
}
