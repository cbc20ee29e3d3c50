package app.tree;

import java.awt.GraphicsConfiguration;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * ResourceHub — statischer Zugriffspunkt für Namen, Einstellungen und
 * Katalog-Listen; Laden und Export werden an einen [ImageExporter] delegiert.
 */
public class ResourceHub {
    private static ImageExporter provider;
    private static ImageExporter overrideProvider;
    private static String primaryName;
    private static String currentName;
    private static String secondaryName;
    private static String displayLabel;
    private static final List<Catalog> recentItems;
    private static final List<Catalog> filteredItems;
    private static boolean enabled;
    private static final AppConfig settings;
    private static List<TreeItem2> cachedItems;
    private static String defaultTag;
    private static final String[] strings;

    static {
        // Zeichenketten-Tabelle entschlüsseln (zwei Datenblöcke)
        String[] decoded = new String[13];
        Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0004';
        int pos = -1;
        int key = 97;
        boolean secondPart = false;
        setDefaultTag(null);
        while (dataLength > 0) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 24;
                        break;
                    case 1:
                        mask = 81;
                        break;
                    case 2:
                        mask = 33;
                        break;
                    case 3:
                        mask = 83;
                        break;
                    case 4:
                        mask = 76;
                        break;
                    case 5:
                        mask = 69;
                        break;
                    default:
                        mask = 108;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\u0003';
            pos = -1;
            key = 74;
            secondPart = true;
        }
        strings = decoded;
        primaryName = strings[5];
        currentName = strings[4];
        secondaryName = strings[1];
        displayLabel = String.format(strings[10], primaryName, secondaryName);
        recentItems = new ArrayList<>();
        filteredItems = new ArrayList<>();
        settings = new AppConfig();
    }

    private static ImageExporter resolveProvider() {
        if (overrideProvider != null) {
            return overrideProvider;
        }
        if (provider == null) {
            provider = new ArchiveLoader();
        }
        return provider;
    }

    public static void loadFile(File file, GraphicsConfiguration configuration) throws IOException, BaseKey {
        resolveProvider().export(file, configuration);
    }

    public static void storeFile(File file, GraphicsConfiguration gc) {
        resolveProvider().exportAll(file, gc);
    }

    public static void exportFile(File file, String first, String second, FileSourcePanel createGameFileZipDialog, GraphicsConfiguration gc) {
        resolveProvider().exportWithOptions(file, first, second, createGameFileZipDialog, gc);
    }

    static void verifyEntry(final Node2 element) throws DefaultNameKey {
        final String putAttr = element.putAttr(strings[7], (String) null);
        try {
            if (putAttr != null && !putAttr.isEmpty()) {
                if (ConfigReader.isKnown(putAttr)) {
                    return;
                }
                throw new DefaultNameKey();
            }
        } catch (DefaultNameKey error) {
            throw rethrow(error);
        }
    }

    private static String stripLocaleSuffix(File file) {
        String defaultTag = getDefaultTag();
        String name = file.getName();
        int n = name.length() - 3;
        final String[] strings = ResourceHub.strings;
        if (name.endsWith(strings[0])) {
            n -= 4;
        }
        if (name.endsWith(strings[6])) {
            n -= 4;
        }
        final char char1 = name.charAt(n);
        final char char2 = name.charAt(n + 1);
        final char char3 = name.charAt(n + 2);
        if (char1 == '_' && Character.isLetter(char2) && Character.isLetter(char3)) {
            return name.substring(0, n) + name.substring(n + 3);
        }
        int position = 0;
        while (position < name.length() - 3) {
            final char char4 = name.charAt(position);
            final char char5 = name.charAt(position + 1);
            if (defaultTag != null) {
                return name;
            }
            final char char6 = name.charAt(position + 2);
            if (char4 == '_' && Character.isLetter(char5) && Character.isLetter(char6)) {
                return name.substring(0, position) + name.substring(position + 3);
            }
            ++position;
            if (defaultTag != null) {
                break;
            }
        }
        return name;
    }

    public static String getCurrentName() {
        return currentName;
    }

    public static String getPrimaryName() {
        return primaryName;
    }

    public static String getSecondaryName() {
        return secondaryName;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static AppConfig getSettings() {
        return settings;
    }

    public static TreeNode5 resolveForKind(final Category kind) {
        switch (KindIndex.indexByKind[kind.ordinal()]) {
            case 1: {
                if (TextUtil.matchesFlag(strings[9], true)) {
                    return getMainService().getCompositeType();
                }
                return null;
            }
            case 2: {
                if (TextUtil.matchesFlag(strings[11], true)) {
                    return getMainService().getSpecialType();
                }
                return null;
            }
            case 3: {
                if (TextUtil.matchesFlag(strings[3], true)) {
                    return getMainService().getReservedType();
                }
                return null;
            }
            default:
                return getMainService().getCompositeType();
        }
    }

    public static void setPrimaryName(final String primaryName) {
        ResourceHub.primaryName = primaryName;
        displayLabel = String.format(strings[8], primaryName, secondaryName);
    }

    public static void setSecondaryName(final String secondaryName) {
        ResourceHub.secondaryName = secondaryName;
        displayLabel = String.format(strings[10], primaryName, secondaryName);
    }

    public static void setEnabled(final boolean enabled) {
        ResourceHub.enabled = enabled;
    }

    public static List<TreeItem2> getCachedItems() {
        String defaultTag = getDefaultTag();
        if (cachedItems == null) {
            cachedItems = new ArrayList<TreeItem2>(getDefaultCatalog().getAllNodes());
            for (final Category category : Element.KINDS) {
                if (defaultTag != null) {
                    return cachedItems;
                }
                ResourceHub.cachedItems.addAll(getCatalogFor(category).getAllNodes());
            }
        }
        return cachedItems;
    }

    public static String getDisplayLabel() {
        return displayLabel;
    }

    public static DefinitionRegistry getMainService() {
        return resolveProvider().getHeaderStyle();
    }

    public static DefinitionRegistry getSecondaryService() {
        return resolveProvider().getFooterStyle();
    }

    public static FileSet getTertiaryService() {
        return resolveProvider().getPageLayout();
    }

    public static void addRecent(final Catalog catalog) {
        if (catalog == null) {
            return;
        }
        recentItems.remove(catalog);
        recentItems.add(catalog);
        filteredItems.clear();
    }

    public static List<Catalog> getFilteredItems() {
        final String defaultTag = getDefaultTag();
        if (filteredItems.isEmpty()) {
            Iterator<?> iterator = ResourceHub.recentItems.iterator();
            boolean interrupted = false;
            while (iterator.hasNext()) {
                addIfAccepted((Catalog) iterator.next());
                if (defaultTag != null) {
                    interrupted = true;
                    break;
                }
            }
            if (!interrupted) {
                iterator = TextUtil.getDefaultNames().iterator();
            }
            while (iterator.hasNext()) {
                final Catalog byAlias = Catalog.findByAlias((String) iterator.next());
                if (byAlias != null) {
                    ResourceHub.filteredItems.remove(byAlias);
                }
                if (defaultTag != null) {
                    break;
                }
            }
        }
        return filteredItems;
    }

    private static void addIfAccepted(Catalog filteredItem) {
        if (filteredItem == null) {
            return;
        }
        if (filteredItems.contains(filteredItem)) {
            return;
        }
        if (Display.isAllowed(filteredItem)) {
            filteredItems.add(filteredItem);
        }
    }

    public static NodeTree getDefaultCatalog() {
        return resolveProvider().getTitleFormat();
    }

    public static NodeTree getCatalogFor(final Category kind) {
        if (kind == Category.LOG) {
            return getLogCatalog();
        }
        if (kind == Category.PHYS) {
            return getPhysCatalog();
        }
        if (kind == Category.TEMPEST) {
            DebugLog.info(strings[12]);
        }
        return resolveProvider().getTitleFormat();
    }

    public static NodeTree getLogCatalog() {
        return resolveProvider().getBodyFormat();
    }

    public static NodeTree getPhysCatalog() {
        return resolveProvider().getCaptionFormat();
    }

    public static boolean hasMatchingItem() {
        final String defaultTag = getDefaultTag();
        for (final Catalog filteredItem : getFilteredItems()) {
            final boolean matches = filteredItem.getName().toLowerCase().startsWith(strings[2]);
            if (defaultTag != null) {
                return matches;
            }
            if (matches) {
                return true;
            }
        }
        return false;
    }

    public static void setCurrentFile(File file) {
        currentName = stripLocaleSuffix(file);
    }

    public static TreeItem2 findItem(final String s) {
        final String defaultTag = getDefaultTag();
        if (s != null && !s.isEmpty()) {
            final String trim = s.trim();
            if (trim.isEmpty()) {
                return null;
            }
            final TreeItem2 node = getDefaultCatalog().findNode(trim);
            if (node != null) {
                return node;
            }
            for (final Category category : Category.values()) {
                final NodeTree catalog = getCatalogFor(category);
                final TreeItem2 found = catalog == null ? null : catalog.findNode(trim);
                if (found != null) {
                    return found;
                }
                if (defaultTag != null) {
                    break;
                }
            }
            return null;
        }
        return null;
    }

    public static void setDefaultTag(final String defaultTag2) {
        defaultTag = defaultTag2;
    }

    public static String getDefaultTag() {
        return defaultTag;
    }

    private static DefaultNameKey rethrow(final DefaultNameKey error) {
        return error;
    }
}
