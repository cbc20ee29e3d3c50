package app.tree;

import java.util.Arrays;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class IconCatalog {
    private static Icon folderIcon;
    private static Icon fileIcon;
    private static Icon expandIcon;
    private static Icon collapseIcon;
    private static Icon addIcon;
    private static Icon removeIcon;
    private static Icon editIcon;
    private static Icon deleteIcon;
    private static Icon refreshIcon;
    private static Icon searchIcon;
    private static Icon warningIcon;
    private static Icon errorIcon;
    private static Icon infoIcon;
    private static Icon okIcon;
    private static Icon cancelIcon;
    private static Icon saveIcon;
    private static Icon openIcon;
    private static Icon homeIcon;
    private static Icon lockIcon;
    private static Icon unlockIcon;
    private static Icon copyIcon;
    private static Icon pasteIcon;
    private static Icon playIcon;
    private static Icon stopIcon;
    private static Icon pauseIcon;
    private static Icon linkIcon;
    private static Icon tagIcon;
    private static Icon moveIcon;
    private static Icon sortIcon;
    private static Icon filterIcon;
    private static Icon checkedIcon;
    private static Icon uncheckedIcon;
    private static Icon helpIcon;
    private static Icon settingsIcon;
    private static Icon nodeIcon;
    private static Icon[] stateIcons;
    private static Icon[] levelIcons;
    private static Icon[] contextIcons;
    private static Icon[] kindIcons;

    private static final String[] labels;

    static {
        // Decodes the resource names used by the icon getters below.
        String[] decoded = new String[49];
        Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char segmentLength = '\t';
        int pos = -1;
        int key = 100;
        boolean lastBlock = false;
        while (dataLength > 0) {
            pos++;
            char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0: mask = 119; break;
                    case 1: mask = 109; break;
                    case 2: mask = 74; break;
                    case 3: mask = 105; break;
                    case 4: mask = 40; break;
                    case 5: mask = 108; break;
                    default: mask = 9; break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += segmentLength) < dataLength) {
                segmentLength = data.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = "".length();
            segmentLength = '\u000e';
            pos = -1;
            key = 117;
            lastBlock = true;
        }
        labels = decoded;
    }

    public static Icon getFolderIcon() {
        if (folderIcon == null) {
            folderIcon = TextUtil.loadIcon(labels[11]);
        }
        return folderIcon;
    }

    public static Icon getFileIcon() {
        if (fileIcon == null) {
            fileIcon = TextUtil.loadIcon(labels[45]);
        }
        return fileIcon;
    }

    public static Icon getExpandIcon() {
        if (expandIcon == null) {
            expandIcon = TextUtil.loadIcon(labels[7]);
        }
        return expandIcon;
    }

    public static Icon getCollapseIcon() {
        if (collapseIcon == null) {
            collapseIcon = TextUtil.loadIcon(labels[48]);
        }
        return collapseIcon;
    }

    public static Icon getAddIcon() {
        if (addIcon == null) {
            addIcon = TextUtil.loadIcon(labels[42]);
        }
        return addIcon;
    }

    public static Icon getRemoveIcon() {
        if (removeIcon == null) {
            removeIcon = TextUtil.loadIcon(labels[40]);
        }
        return removeIcon;
    }

    public static Icon getEditIcon() {
        if (editIcon == null) {
            editIcon = TextUtil.loadIcon(labels[9]);
        }
        return editIcon;
    }

    public static Icon getDeleteIcon() {
        if (deleteIcon == null) {
            deleteIcon = TextUtil.loadIcon(labels[38]);
        }
        return deleteIcon;
    }

    public static Icon getRefreshIcon() {
        if (refreshIcon == null) {
            refreshIcon = TextUtil.loadIcon(labels[34]);
        }
        return refreshIcon;
    }

    public static Icon getSearchIcon() {
        if (searchIcon == null) {
            searchIcon = TextUtil.loadIcon(labels[2]);
        }
        return searchIcon;
    }

    public static Icon getCheckIcon(boolean ok) {
        if (warningIcon == null) {
            warningIcon = TextUtil.loadIcon(labels[20]);
            errorIcon   = TextUtil.loadIcon(labels[8]);
        }
        return ok ? warningIcon : errorIcon;
    }

    public static Icon getInfoIcon() {
        if (infoIcon == null) {
            infoIcon = TextUtil.loadIcon(labels[39]);
        }
        return infoIcon;
    }

    public static Icon getOkIcon() {
        if (okIcon == null) {
            okIcon = TextUtil.loadIcon(labels[24]);
        }
        return okIcon;
    }

    public static Icon getCancelIcon() {
        if (cancelIcon == null) {
            cancelIcon = TextUtil.loadIcon(labels[22]);
        }
        return cancelIcon;
    }

    public static Icon getSaveIcon() {
        if (saveIcon == null) {
            saveIcon = TextUtil.loadIcon(labels[23]);
        }
        return saveIcon;
    }

    public static Icon getOpenIcon() {
        if (openIcon == null) {
            openIcon = TextUtil.loadIcon(labels[13]);
        }
        return openIcon;
    }

    public static Icon getHomeIcon() {
        if (homeIcon == null) {
            homeIcon = TextUtil.loadIcon(labels[33]);
        }
        return homeIcon;
    }

    public static Icon getLockIcon() {
        if (lockIcon == null) {
            lockIcon = TextUtil.loadIcon(labels[1]);
        }
        return lockIcon;
    }

    public static Icon getItemIcon(Catalog item) {
        if (item == null || item.getIcon() == null) {
            if (copyIcon == null) {
                copyIcon = TextUtil.loadIcon(labels[35]);
            }
            return copyIcon;
        }
        return item.getIcon();
    }

    public static Icon getContextIcon(Catalog item, Node node) {
        if (item == null || item.getIcon() == null) {
            if (pasteIcon == null) {
                pasteIcon = TextUtil.loadIcon(labels[37]);
            }
            return pasteIcon;
        }
        return item.getIcon();
    }

    public static Icon getStateIcon(Catalog item, Node node) {
        if (!item.hasFlags()) {
            return getItemIcon(item);
        }
        if (IconCatalog.stateIcons == null) {
            IconCatalog.stateIcons = new Icon[]{
                    TextUtil.loadIcon(labels[28]),
                    TextUtil.loadIcon(labels[47]),
                    TextUtil.loadIcon(labels[14]),
                    TextUtil.loadIcon(labels[4])
            };
        }
        return IconCatalog.stateIcons[node.getImportance().ordinal()];
    }

    public static Icon getGroupIcon(Catalog group) {
        if (group == null || group.getIcon() == null) {
            if (playIcon == null) {
                playIcon = TextUtil.loadIcon(labels[21]);
            }
            return playIcon;
        }
        return group.getIcon();
    }

    public static Icon getLeafIcon(Catalog leaf) {
        if (leaf == null || leaf.getIcon() == null) {
            if (stopIcon == null) {
                stopIcon = TextUtil.loadIcon(labels[5]);
            }
            return stopIcon;
        }
        return leaf.getIcon();
    }

    public static Icon getPauseIcon() {
        if (pauseIcon == null) {
            pauseIcon = TextUtil.loadIcon(labels[19]);
        }
        return pauseIcon;
    }

    public static Icon getLevelIcon(Severity level) {
        if (linkIcon == null) {
            linkIcon = TextUtil.loadIcon(labels[16]);
        }
        if (levelIcons == null) {
            levelIcons = new Icon[4];
            Arrays.fill(levelIcons, linkIcon);
            ImageIcon path;
            for (int i = 0; i < levelIcons.length; i++) {
                path = TextUtil.loadIcon(labels[30] + i + labels[15]);
                if (path != null) {
                    levelIcons[i] = path;
                }
            }
        }
        // Ensure the proper icon matches the corresponding level.
        return levelIcons[level.ordinal()];
    }

    public static Icon getTagIcon() {
        if (tagIcon == null) {
            tagIcon = TextUtil.loadIcon(labels[18]);
        }
        return tagIcon;
    }

    public static Icon getMoveIcon() {
        if (moveIcon == null) {
            moveIcon = TextUtil.loadIcon(labels[26]);
        }
        return moveIcon;
    }

    public static Icon getSortIcon() {
        if (sortIcon == null) {
            sortIcon = TextUtil.loadIcon(labels[41]);
        }
        return sortIcon;
    }

    public static Icon getFilterIcon() {
        if (filterIcon == null) {
            filterIcon = TextUtil.loadIcon(labels[32]);
        }
        return filterIcon;
    }

    public static Icon getToggleIcon(boolean state) {
        if (checkedIcon == null) {
            checkedIcon = TextUtil.loadIcon(labels[27]);
            uncheckedIcon = TextUtil.loadIcon(labels[6]);
        }
        return state ? checkedIcon : uncheckedIcon;
    }

    public static Icon getHelpIcon() {
        if (helpIcon == null) {
            helpIcon = TextUtil.loadIcon(labels[0]);
        }
        return helpIcon;
    }

    public static Icon getSettingsIcon() {
        if (settingsIcon == null) {
            settingsIcon = TextUtil.loadIcon(labels[44]);
        }
        return settingsIcon;
    }

    public static Icon getNodeIcon() {
        if (nodeIcon == null) {
            nodeIcon = TextUtil.loadIcon(labels[36]);
        }
        return nodeIcon;
    }

    public static Icon getContextIconAt(int action) {
        if (IconCatalog.contextIcons == null) {
            IconCatalog.contextIcons = new Icon[]{
                    TextUtil.loadIcon(labels[17]),
                    TextUtil.loadIcon(labels[3]),
                    TextUtil.loadIcon(labels[25]),
                    TextUtil.loadIcon(labels[10])
            };
        }
        return IconCatalog.contextIcons[action];
    }

    public static Icon getKindIcon(Severity kind) {
        if (IconCatalog.kindIcons == null) {
            IconCatalog.kindIcons = new Icon[]{
                    TextUtil.loadIcon(labels[46]),
                    TextUtil.loadIcon(labels[31]),
                    TextUtil.loadIcon(labels[43]),
                    TextUtil.loadIcon(labels[29])
            };
        }
        return IconCatalog.kindIcons[kind.ordinal()];
    }

    public static Icon getSpinnerIcon() {
        if (unlockIcon == null) {
            unlockIcon = TextUtil.loadIcon(labels[12]);
        }
        return unlockIcon;
    }
}
