package app.tree;

import java.awt.Component;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Date;

import javax.swing.JFrame;

public class SettingsTransfer {
    public static SettingsTransferAction newImportAction(JFrame owner) {
        return new SettingsTransferAction(owner, 1);
    }

    public static SettingsTransferAction newExportAction(JFrame owner) {
        return new SettingsTransferAction(owner, 2);
    }

    private static void runImport(Window parent, Workspace workspace) throws IOException, ConnectionException {
        File target = chooseFile(parent, workspace, 1);
        if (target != null) {
            readFile(workspace, target);
        }
    }

    private static void runExport(Window parent, Workspace workspace) throws IOException, ConnectionException {
        File source = chooseFile(parent, workspace, 2);
        if (source != null) {
            writeToFile(workspace, source);
        }
    }

    private static void writeToFile(Workspace workspace, File file) throws IOException {
        PrintWriter writer = new CharsetPrintWriter(file, HeaderWriter.encodingOf(strings[7]));

        if (TextUtil.hasEnding(file.getName().toLowerCase(), strings[28]))
            writeXml(workspace, new CsvWriter(writer, workspace));
        else
            writeText(workspace, writer);

        writer.close();
    }

    private static void writeText(Workspace workspace, PrintWriter writer) {
        writer.println(strings[11]);
        Date now = new Date();
        writer.println(strings[8] + now);
        writer.println();
        writer.printf(strings[16], workspace.getName2(), workspace.getLabel());
        writer.println();
        for (Tag tag : workspace.getReader().getItems()) {
            writer.printf(strings[14], tag.getName(), tag.getValue());
        }
        writer.println();

        for (NodeGroup scope : workspace.getDocumentList()) {
            writer.printf(strings[44], scope.getName(), scope.getDescription());
        }
        writer.println();

        for (Bookmark bookmark : workspace.getPages().getGroups()) {
            writer.printf(strings[25], bookmark.getTitle(), bookmark.getSubtitle());
        }
        writer.println();

        for (ModuleNode module : workspace.getPages().getAllItems()) {
            writer.printf(strings[15], module.getName(), module.getCategory());
        }
        writer.println();

        for (Record item : workspace.getBuffers().getItems()) {
            writer.printf(strings[43], item.getTitle(), item.getSubtitle());
        }
        writer.println();

        for (Tab tab : workspace.getTabs().getTabs()) {
            writer.printf(strings[29], tab.getName(), tab.getValue());
        }
        writer.println();

        for (Category category : Category.values()) {
            String prefix = strings[40] + category.name().toLowerCase();
            for (Element element : workspace.getChannel(category).getElements()) {
                writer.printf(strings[18], prefix, element.getName(), element.getLabel());
            }
            writer.println();
        }
    }

    private static void writeXml(Workspace workspace, CsvWriter out) {
        Date now = new Date();
        out.appendField(strings[23]).appendField(now.toString());
        out.endRecord();
        out.appendField(strings[37])
                .appendField(workspace.getName2())
                .appendField(workspace.getLabel())
                .endRecord();
        out.endRecord();

        for (Tag tag : workspace.getReader().getItems()) {
            out.appendField(strings[30])
                    .appendField(tag.getName())
                    .appendField(tag.getValue())
                    .endRecord();
        }

        out.endRecord();

        for (NodeGroup scope : workspace.getDocumentList()) {
            out.appendField(strings[21])
                    .appendField(scope.getName())
                    .appendField(scope.getDescription())
                    .endRecord();
        }

        out.endRecord();

        for (Bookmark bookmark : workspace.getPages().getGroups()) {
            out.appendField(strings[2])
                    .appendField(bookmark.getTitle())
                    .appendField(bookmark.getSubtitle())
                    .endRecord();
        }

        out.endRecord();

        for (ModuleNode module : workspace.getPages().getAllItems()) {
            out.appendField(strings[10])
                    .appendField(module.getName())
                    .appendField(module.getCategory())
                    .endRecord();
        }

        out.endRecord();

        for (Record item : workspace.getBuffers().getItems()) {
            out.appendField(strings[31])
                    .appendField(item.getTitle())
                    .appendField(item.getSubtitle())
                    .endRecord();
        }

        out.endRecord();

        for (Tab tab : workspace.getTabs().getTabs()) {
            out.appendField(strings[5])
                    .appendField(tab.getName())
                    .appendField(tab.getValue())
                    .endRecord();
        }

        out.endRecord();

        for (Category category : Category.values()) {
            String prefix = strings[1] + category.name().toLowerCase();
            for (Element element : workspace.getChannel(category).getElements()) {
                out.appendField(prefix)
                        .appendField(element.getName())
                        .appendField(element.getLabel())
                        .endRecord();
            }

            out.endRecord();
        }
    }

    public static void readFile(Workspace workspace, File file) throws IOException {
        CharsetDetectingInputStream inputStream = new CharsetDetectingInputStream(new FileInputStream(file));
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, inputStream.getCharsetName()));
        if (TextUtil.hasEnding(file.getName().toLowerCase(), strings[22]))
            readTokens(workspace, new CsvReader(reader, workspace.getPreferencesEditor().getOptions()));
        else
            readLines(workspace, reader);

        reader.close();
    }

    private static void readLines(Workspace workspace, BufferedReader reader) throws IOException {
        while (true) {
            String line = reader.readLine();
            if (line == null)
                return;
            // Everything after '#' is a comment
            int hashIndex = line.indexOf('#');
            if (hashIndex >= 0)
                line = line.substring(0, hashIndex);
            String trimmed = line.trim();
            if (trimmed.length() == 0)
                continue;

            parseLine(workspace, trimmed);
        }
    }

    private static void readTokens(Workspace workspace, CsvReader reader) {
        while (reader.nextRecord()) {
            String kind = reader.getValue(0);
            String key = reader.getValue(1);
            String primary = reader.getValue(3);
            String extra = reader.getValue(4);
            if (kind.equals(strings[17])) {
                if (hasText(primary))
                    workspace.setName(primary);
                if (hasText(extra))
                    workspace.setLabel(extra);
            } else if (kind.equals(strings[24])) {
                Tag tag = workspace.getReader().findByKey(key);
                if (tag != null) {
                    if (hasText(primary))
                        tag.setValue(primary);
                    if (hasText(extra))
                        tag.setExtra(extra);
                }
            } else if (kind.equals(strings[6]) || kind.equals(strings[42])) {
                NodeGroup scope = workspace.findDocument(key);
                if (scope != null) {
                    if (hasText(primary))
                        scope.setName(primary);
                    if (hasText(extra))
                        scope.setDescription(extra);
                }
            } else if (kind.equals(strings[0])) {
                Bookmark bookmark = workspace.getPages().findGroup(key);
                if (bookmark != null) {
                    if (hasText(primary))
                        bookmark.setTitle(primary);
                    if (hasText(extra))
                        bookmark.setSubtitle(extra);
                }
            } else if (kind.equals(strings[39])) {
                ModuleNode module = workspace.getPages().findItem(key);
                if (module != null) {
                    if (hasText(primary))
                        module.rename(primary);
                    if (hasText(extra))
                        module.setCategory(extra);
                }
            } else if (kind.equals(strings[13])) {
                Record item = workspace.getBuffers().findItem(key);
                if (item != null) {
                    if (hasText(primary))
                        item.setTitle(primary);
                    if (hasText(extra))
                        item.setSubtitle(extra);
                }
            } else if (kind.equals(strings[27])) {
                Tab tab = workspace.getTabs().findByName(key);
                if (tab != null) {
                    if (hasText(primary))
                        tab.setName(primary);
                    if (hasText(extra))
                        tab.setValue(extra);
                }
            } else if (kind.equals(strings[33])) {
                applyItemSetting(Category.LOG, workspace, key, primary, extra);
            } else if (kind.equals(strings[12])) {
                applyItemSetting(Category.PHYS, workspace, key, primary, extra);
            } else if (kind.equals(strings[36])) {
                applyItemSetting(Category.TEMPEST, workspace, key, primary, extra);
            }
        }
    }

    private static void applyItemSetting(Category category, Workspace workspace, String targetId, String newName, String newDetail) {
        Element element = workspace.getChannel(category).find(targetId);
        if (element != null) {
            if (hasText(newName))
                element.setName(newName);
            if (hasText(newDetail))
                element.setLabel(newDetail);
        }
    }

    private static boolean hasText(String value) {
        return value != null && !value.isEmpty();
    }

    private static void parseLine(Workspace workspace, String line) {
        try {
            int separatorIndex = line.indexOf("");
            String commandToken = line.substring(0, separatorIndex).trim();
            int splitIndex = line.indexOf(strings[19], separatorIndex);
            String leftPart = line.substring(separatorIndex + 1, splitIndex);
            String rightPart = line.substring(splitIndex + 2);

            if (commandToken.equalsIgnoreCase(strings[17]))
                applyDocumentInfo(workspace, leftPart, rightPart);

            if (commandToken.equalsIgnoreCase(strings[24]))
                applySection(workspace, leftPart, rightPart);

            if (commandToken.equalsIgnoreCase(strings[6]))
                applyParam(workspace, leftPart, rightPart);

            if (commandToken.equalsIgnoreCase(strings[34]))
                applyParam(workspace, leftPart, rightPart);

            if (commandToken.equalsIgnoreCase(strings[0]))
                applyRule(workspace, leftPart, rightPart);

            if (commandToken.equalsIgnoreCase(strings[39]))
                applyGroup(workspace, leftPart, rightPart);

            if (commandToken.equalsIgnoreCase(strings[3]))
                applyCategoryItem(workspace, Category.LOG, leftPart, rightPart);

            if (commandToken.equalsIgnoreCase(strings[4]))
                applyCategoryItem(workspace, Category.PHYS, leftPart, rightPart);

            if (commandToken.equalsIgnoreCase(strings[9]))
                applyCategoryItem(workspace, Category.TEMPEST, leftPart, rightPart);

            if (commandToken.equalsIgnoreCase(strings[13]))
                applyTable(workspace, leftPart, rightPart);

            if (commandToken.equalsIgnoreCase(strings[27]))
                applyLimit(workspace, leftPart, rightPart);
        } catch (Exception outOfBounds) {
            LogConsole.logInvalidArgument(line);
        }
    }

    private static void applyDocumentInfo(Workspace workspace, String leftPart, String rightPart) {
        BracketedLabel oldLabel = new BracketedLabel(leftPart);
        BracketedLabel newLabel = new BracketedLabel(rightPart);
        String resolvedName = BracketedLabel.getKey(newLabel).isEmpty() ? BracketedLabel.getKey(oldLabel) : BracketedLabel.getKey(newLabel);
        String resolvedLabel = BracketedLabel.getValue(newLabel).isEmpty() ? BracketedLabel.getValue(oldLabel) : BracketedLabel.getValue(newLabel);
        workspace.setName(resolvedName);
        workspace.setLabel(resolvedLabel);
    }

    private static void applySection(Workspace workspace, String leftPart, String rightPart) {
        BracketedLabel oldLabel = new BracketedLabel(leftPart);
        BracketedLabel newLabel = new BracketedLabel(rightPart);
        Tag tag = workspace.getReader().findByKey(BracketedLabel.getKey(oldLabel));
        if (tag == null)
            return;

        if (BracketedLabel.getKey(newLabel).isEmpty()) {
            String resolvedName = BracketedLabel.getKey(oldLabel);
            String resolvedValue = BracketedLabel.getValue(newLabel).isEmpty() ? BracketedLabel.getValue(oldLabel) : BracketedLabel.getValue(newLabel);
            tag.set(resolvedName, resolvedValue);
            return;
        }

        if (workspace.getReader().findByKey(BracketedLabel.getKey(newLabel)) != null) {
            LogConsole.refreshMenuAndLog(LogLevel.ERROR, strings[26] + BracketedLabel.getKey(newLabel));
            return;
        }

        String updatedName = BracketedLabel.getKey(newLabel);
        String updatedValue = BracketedLabel.getValue(newLabel).isEmpty() ? BracketedLabel.getValue(oldLabel) : BracketedLabel.getValue(newLabel);
        tag.set(updatedName, updatedValue);
    }

    private static void applyParam(Workspace workspace, String leftPart, String rightPart) {
        BracketedLabel oldLabel = new BracketedLabel(leftPart);
        BracketedLabel newLabel = new BracketedLabel(rightPart);
        NodeGroup scope = workspace.findDocument(BracketedLabel.getKey(oldLabel));
        if (scope == null)
            return;

        if (BracketedLabel.getKey(newLabel).isEmpty()) {
            String resolvedName = BracketedLabel.getKey(oldLabel);
            String resolvedDescription = BracketedLabel.getValue(newLabel).isEmpty() ? BracketedLabel.getValue(oldLabel) : BracketedLabel.getValue(newLabel);
            scope.setName(resolvedName);
            scope.setDescription(resolvedDescription);
            return;
        }

        if (workspace.getDocuments().findByName(BracketedLabel.getKey(newLabel)) != null) {
            LogConsole.refreshMenuAndLog(LogLevel.ERROR, strings[46] + BracketedLabel.getKey(newLabel));
            return;
        }

        String updatedName = BracketedLabel.getKey(newLabel);
        String updatedDescription = BracketedLabel.getValue(newLabel).isEmpty() ? BracketedLabel.getValue(oldLabel) : BracketedLabel.getValue(newLabel);
        scope.setName(updatedName);
        scope.setDescription(updatedDescription);
    }

    private static void applyRule(Workspace workspace, String leftPart, String rightPart) {
        BracketedLabel oldLabel = new BracketedLabel(leftPart);
        BracketedLabel newLabel = new BracketedLabel(rightPart);
        Bookmark bookmark = workspace.getPages().findGroup(BracketedLabel.getKey(oldLabel));
        if (bookmark == null)
            return;

        if (BracketedLabel.getKey(newLabel).isEmpty()) {
            String resolvedTitle = BracketedLabel.getKey(oldLabel);
            String resolvedSubtitle = BracketedLabel.getValue(newLabel).isEmpty() ? BracketedLabel.getValue(oldLabel) : BracketedLabel.getValue(newLabel);
            bookmark.setTitle(resolvedTitle);
            bookmark.setSubtitle(resolvedSubtitle);
            return;
        }

        if (workspace.getPages().findGroup(BracketedLabel.getKey(newLabel)) != null) {
            LogConsole.refreshMenuAndLog(LogLevel.ERROR, strings[46] + BracketedLabel.getKey(newLabel));
            return;
        }

        String updatedTitle = BracketedLabel.getKey(newLabel);
        String updatedSubtitle = BracketedLabel.getValue(newLabel).isEmpty() ? BracketedLabel.getValue(oldLabel) : BracketedLabel.getValue(newLabel);
        bookmark.setTitle(updatedTitle);
        bookmark.setSubtitle(updatedSubtitle);
    }

    private static void applyGroup(Workspace workspace, String leftPart, String rightPart) {
        BracketedLabel oldLabel = new BracketedLabel(leftPart);
        BracketedLabel newLabel = new BracketedLabel(rightPart);
        ModuleNode module = workspace.getPages().findItem(BracketedLabel.getKey(oldLabel));
        if (module == null)
            return;

        if (BracketedLabel.getKey(newLabel).isEmpty()) {
            String resolvedName = BracketedLabel.getKey(oldLabel);
            String resolvedCategory = BracketedLabel.getValue(newLabel).isEmpty() ? BracketedLabel.getValue(oldLabel) : BracketedLabel.getValue(newLabel);
            module.rename(resolvedName);
            module.setCategory(resolvedCategory);
            return;
        }

        if (workspace.getPages().findItem(BracketedLabel.getKey(newLabel)) != null) {
            LogConsole.refreshMenuAndLog(LogLevel.ERROR, strings[46] + BracketedLabel.getKey(newLabel));
            return;
        }

        String updatedName = BracketedLabel.getKey(newLabel);
        String updatedCategory = BracketedLabel.getValue(newLabel).isEmpty() ? BracketedLabel.getValue(oldLabel) : BracketedLabel.getValue(newLabel);
        module.rename(updatedName);
        module.setCategory(updatedCategory);
    }

    private static void applyCategoryItem(Workspace workspace, Category category, String leftPart, String rightPart) {
        Bundle bundle = workspace.getChannel(category);
        BracketedLabel oldLabel = new BracketedLabel(leftPart);
        BracketedLabel newLabel = new BracketedLabel(rightPart);
        Element element = bundle.find(BracketedLabel.getKey(oldLabel));
        if (element == null)
            return;

        if (BracketedLabel.getKey(newLabel).isEmpty()) {
            String resolvedName = BracketedLabel.getKey(oldLabel);
            String resolvedLabel = BracketedLabel.getValue(newLabel).isEmpty() ? BracketedLabel.getValue(oldLabel) : BracketedLabel.getValue(newLabel);
            element.setName(resolvedName);
            element.setLabel(resolvedLabel);
            return;
        }

        if (bundle.find(BracketedLabel.getKey(newLabel)) != null) {
            LogConsole.refreshMenuAndLog(LogLevel.ERROR, strings[46] + BracketedLabel.getKey(newLabel));
            return;
        }

        String updatedName = BracketedLabel.getKey(newLabel);
        String updatedLabel = BracketedLabel.getValue(newLabel).isEmpty() ? BracketedLabel.getValue(oldLabel) : BracketedLabel.getValue(newLabel);
        element.setName(updatedName);
        element.setLabel(updatedLabel);
    }

    private static void applyTable(Workspace workspace, String leftPart, String rightPart) {
        BracketedLabel oldLabel = new BracketedLabel(leftPart);
        BracketedLabel newLabel = new BracketedLabel(rightPart);
        Record item = workspace.getBuffers().findItem(BracketedLabel.getKey(oldLabel));
        if (item == null)
            return;

        if (item.hasTags())
            return;

        if (BracketedLabel.getKey(newLabel).isEmpty()) {
            String resolvedName = BracketedLabel.getKey(oldLabel);
            String resolvedValue = BracketedLabel.getValue(newLabel).isEmpty() ? BracketedLabel.getValue(oldLabel) : BracketedLabel.getValue(newLabel);
            item.update(resolvedName, resolvedValue);
            return;
        }

        if (workspace.getBuffers().findItem(BracketedLabel.getKey(newLabel)) != null) {
            LogConsole.refreshMenuAndLog(LogLevel.ERROR, strings[46] + BracketedLabel.getKey(newLabel));
            return;
        }

        String updatedName = BracketedLabel.getKey(newLabel);
        String updatedValue = BracketedLabel.getValue(newLabel).isEmpty() ? BracketedLabel.getValue(oldLabel) : BracketedLabel.getValue(newLabel);
        item.update(updatedName, updatedValue);
    }

    private static void applyLimit(Workspace workspace, String leftPart, String rightPart) {
        BracketedLabel oldLabel = new BracketedLabel(leftPart);
        BracketedLabel newLabel = new BracketedLabel(rightPart);
        Tab tab = workspace.getTabs().findByName(BracketedLabel.getKey(oldLabel));
        if (tab == null) return;

        if (BracketedLabel.getKey(newLabel).isEmpty()) {
            String resolvedName = BracketedLabel.getKey(oldLabel);
            String resolvedValue = BracketedLabel.getValue(newLabel).isEmpty() ? BracketedLabel.getValue(oldLabel) : BracketedLabel.getValue(newLabel);
            tab.set(resolvedName, resolvedValue);
            return;
        }

        if (workspace.getTabs().findByName(BracketedLabel.getKey(newLabel)) != null) {
            LogConsole.refreshMenuAndLog(LogLevel.ERROR, strings[46] + BracketedLabel.getKey(newLabel));
            return;
        }

        String updatedName = BracketedLabel.getKey(newLabel);
        String updatedValue = BracketedLabel.getValue(newLabel).isEmpty() ? BracketedLabel.getValue(oldLabel) : BracketedLabel.getValue(newLabel);
        tab.set(updatedName, updatedValue);
    }

    private static File chooseFile(Component parent, Workspace workspace, int mode) throws IOException, ConnectionException {
        FileChooser chooser = new FileChooser();
        FileChooserConfigurer.configure(chooser, strings[38], strings[35]);
        chooser.setDialogTitle(strings[45]);
        String lastPath = PreferenceStore.getString(strings[20], null);
        if (lastPath != null)
            chooser.setSelectedFile(new File(lastPath));
        else {
            try {
                FileDocument doc = (FileDocument) workspace.getCurrentSource();
                File parentDir = doc.getFile().getParentFile();
                String suggestedName = doc.getBaseName() + strings[41];
                chooser.setSelectedFile(new File(parentDir, suggestedName));
            } catch (Exception e) {
                /* ignore */
            }
        }

        int result = mode == 1 ? chooser.showOpenDialog(parent) : chooser.showSaveDialog(parent);
        if (result != 0) {
            throw new ConnectionException();
        }

        File selectedFile = chooser.getSelectedFile();
        if (selectedFile == null)
            return null;

        PreferenceStore.putString(strings[32], selectedFile.getCanonicalPath());
        return selectedFile;
    }

    static void loadSettings(Window parent, Workspace workspace) throws IOException, ConnectionException {
        runImport(parent, workspace);
    }

    static void saveSettings(Window window, Workspace workspace) throws IOException, ConnectionException {
        runExport(window, workspace);
    }

    private static final String[] strings;

    // Decodes the packed string table
    static {
        String[] strings_tmp = new String[47];
        Arrays.fill(strings_tmp, "");
        int strings_idx = 0;
        String strings_cur = "";
        int cur_len = strings_cur.length();
        int strings_x = 5;
        int strings_interm = -1;
        int strings_letter = 113;
        boolean strings_second = false;
        while (cur_len > 0) {
            strings_interm++;
            char[] strings_str_array = strings_cur.substring(strings_interm, strings_interm + strings_x).toCharArray();
            int strings_y = 0;
            do {
                int strings_mask;
                switch (strings_y % 7) {
                    case 0 -> strings_mask = 115;
                    case 1 -> strings_mask = 12;
                    case 2 -> strings_mask = 120;
                    case 3 -> strings_mask = 111;
                    case 4 -> strings_mask = 34;
                    case 5 -> strings_mask = 109;
                    default -> strings_mask = 83;
                }
                strings_str_array[strings_y] = (char) (strings_str_array[strings_y] ^ (strings_letter ^ strings_mask));
                strings_y++;
            } while (strings_y < strings_str_array.length);

            strings_tmp[strings_idx++] = new String(strings_str_array).intern();
            strings_interm += strings_x;
            if (strings_interm < cur_len) {
                strings_x = strings_cur.charAt(strings_interm);
                continue;
            }
            if (strings_second)
                break;

            strings_cur = "";
            cur_len = strings_cur.length();
            strings_x = 7;
            strings_interm = -1;
            strings_letter = 24;
            strings_second = true;
        }
        strings = strings_tmp;
    }
}
