/*
 * Shows warning notices whose texts are loaded by key from a document into a static map that all
 * instances share. Each instance keeps its own set of keys the user has dismissed and the time
 * each key was last shown, and a repeat within five minutes is skipped. reportProblems finds
 * enabled, invisible modules without a children list and either logs them or shows a notice
 * listing them. checkRequirements records a tracker entry when some document has a positive value
 * on an axis but no enabled module carries either of two tags. Notices appear only after
 * loadDefinitions has filled the map, because unknown keys are ignored.
 */
package app.tree;

import java.awt.BorderLayout;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class NoticeManager {
    private final Workspace host;
    /**
     * Holds the keys whose dialog checkbox the user ticked. It belongs to this instance and is
     * never cleared.
     */
    private Set<String> dismissed;
    /**
     * Maps each key to the time in milliseconds it was last shown, and is used for throttling.
     */
    private Map<String, Long> lastShownTimes;
    /**
     * Shared by all instances. The first text loaded for a key is kept.
     */
    private static Map<String, String> entries;

    private static final String[] strings;
    static {
        // Decode the string table
        String[] decoded = new String[17];
        // Uses the same layout as the other table: per-segment lengths, a first pass with seed 75
        // and a second with seed 73, and masks chosen by index mod 7. For example, at index 3 the
        // mask is 15, and 75 ^ 15 gives 68.
        Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunk = '\t';
        int offset = -1;
        outer: while (dataLength > 0) {
            int seed = 75;
            offset++;
            String piece = data.substring(offset, offset + chunk);
            int mode = -1;
            while (true) {
                int currentMode = mode;
                char[] chars = piece.toCharArray();
                int end = chars.length;
                int index = 0;
                int key = seed;
                int pending;
                if (end <= 1) {
                    pending = 0;
                } else {
                    pending = 1;
                }
                while (true) {
                    if (pending != 0) {
                        if (end <= index) {
                            String value = new String(chars).intern();
                            switch (currentMode) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((offset += chunk) < dataLength) {
                                        chunk = data.charAt(offset);
                                        break;
                                    }
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((offset += chunk) < dataLength) {
                                        chunk = data.charAt(offset);
                                        continue outer;
                                    }
                                    data = "";
                                    dataLength = "".length();
                                    chunk = '\b';
                                    offset = -1;
                                    break;
                            }
                            seed = 73;
                            offset++;
                            piece = data.substring(offset, offset + chunk);
                            mode = 0;
                            break;
                        }
                        pending = 0;
                        continue;
                    }
                    int mixKey = key;
                    int position = index;
                    while (true) {
                        char original = chars[position];
                        int mask;
                        switch (index % 7) {
                            case 0:
                                mask = 123;
                                break;
                            case 1:
                                mask = 96;
                                break;
                            case 2:
                                mask = 37;
                                break;
                            case 3:
                                mask = 15;
                                break;
                            case 4:
                                mask = 63;
                                break;
                            case 5:
                                mask = 65;
                                break;
                            default:
                                mask = 95;
                                break;
                        }
                        chars[position] = (char) (original ^ (mixKey ^ mask));
                        index++;
                        if (key != 0) {
                            pending = 1;
                            break;
                        }
                        mixKey = key;
                        position = key;
                    }
                }
            }
        }
        strings = decoded;
        // The map is created at class load, so loadDefinitions can use it before any instance
        // exists.
        entries = new HashMap<>();
    }


    /**
     * Finds the first child tagged strings[15] and reads each strings[4] item's key and text.
     * Missing nodes end the call quietly. Null keys and keys already present are skipped, so
     * earlier loads take priority. When not live, only the first item is read.
     */
    public static void loadDefinitions(Node2 noticeNode) {
        boolean live = SignatureVisitor.isLive();
        if (noticeNode == null) {
            return;
        } else {
            Node2 itemsNode = noticeNode.findFirstByTag(strings[15]);
            if (itemsNode == null) {
                return;
            } else {
                for (Node2 itemNode : itemsNode.getElementsByTag(strings[4])) {
                    // The key is the value returned by putAttr for this item. Items for which it
                    // returns null are dropped by the check below.
                    String key = itemNode.putAttr("", (String)null);
                    String message = itemNode.getText();
                    if (key != null && !entries.containsKey(key)) {
                        entries.put(key, message);
                    }

                    if (!live) {
                        break;
                    }
                }

            }
        }
    }

    /**
     * Dismissals and timestamps start empty for every instance, while the notice texts come from
     * the shared static map.
     */
    public NoticeManager(Workspace hostWorkspace) {
        super();
        this.dismissed = new HashSet();
        this.lastShownTimes = new HashMap();
        this.host = hostWorkspace;
    }

    /**
     * Counts the loaded definitions across the whole class, not just this instance.
     */
    public int size() {
        return entries.size();
    }

    /**
     * True only for a key that has loaded text and that the user has dismissed.
     */
    private boolean isSuppressed(String key) {
        if (entries.containsKey(key)) {
            // Suppress if the user has already dismissed this notice
            return this.dismissed.contains(key);
        }
        return false;
    }

    public void showNotice(String key) {
        this.showNoticeWithDetail(key, (String)null);
    }

    /**
     * The checks run in order: unknown key, dismissed key, then the five-minute throttle. The
     * detail text, when given, is appended directly with no separator.
     */
    public void showNoticeWithDetail(String key, String detail) {
        String message = entries.get(key);
        if (message == null) {
            return;
        }
        if (this.dismissed.contains(key)) {
            return;
        }
        // 300000 ms is five minutes. For example, if a key was shown at 1,000,000, a call at
        // 1,200,000 is skipped because 200,000 < 300,000, and a call at 1,300,000 shows it again.
        long one = 300000;
        long now = System.currentTimeMillis();
        Long last = this.lastShownTimes.get(key);
        if (last != null && now - last < one) {
            return;
        }
        // The time is stored before the console check, so a notice held back by a muted console or
        // an open file still starts a new five-minute window.
        this.lastShownTimes.put(key, now);
        if (detail != null) {
            // Append detail to the message
            message = message + detail;
        }
        // Show dialog only if the console is not muted and no file is open
        if (!LogConsole.isMuted() && !LogConsole.isFileOpen()) {
            this.showDialog(key, message);
        }
    }

    /**
     * The text pane renders the message with content type strings[1], wrapped by the strings[14]
     * format. The dialog is modal, so the checkbox is read only after the user closes it.
     */
    private void showDialog(String key, String message) {
        // Build dialog panel with the message and a checkbox that suppresses this notice from then on
        JPanel panel = new JPanel(new BorderLayout());
        JEditorPane textPane = new JEditorPane(strings[1],
                String.format(strings[14], message));
        textPane.setEditable(false);
        JScrollPane scrollPane = new JScrollPane(textPane);
        scrollPane.setPreferredSize(Flags.scaledSize(WindowStack.getActiveWindow(this.host), 33));
        panel.add(scrollPane, TextUtil.place(strings[11]));
        JCheckBox checkBox = new JCheckBox(Localizer.translate(strings[16]));
        panel.add(checkBox, TextUtil.place(strings[13]));
        Window parent = WindowStack.getActiveWindow(this.host);
        // Message type 2 is JOptionPane.WARNING_MESSAGE, and the title is the host's string form.
        JOptionPane.showMessageDialog(parent, panel,
                this.host.toString(), 2, null);
        if (checkBox.isSelected()) {
            this.dismissed.add(key);
        }
        // The repaint is queued on the event thread after the dialog closes, and a null parent is
        // skipped.
        SwingUtilities.invokeLater(() -> {
            if (parent != null) {
                parent.repaint();
            }

        });
    }

    /**
     * Refreshes the pages and then collects enabled modules that have no children list and are not
     * visible. If the map is empty, it logs a header line and each such module. It shows a notice
     * listing them only when Display is not shown and the fixed key has not been dismissed.
     */
    public void reportProblems() {
        boolean live = SignatureVisitor.isLive();
        if (this.isSuppressed("")) {
            return;
        }

        // The items are refreshed before they are read, so visibility reflects the current state.
        this.host.getPages().refreshItems();

        // Collect enabled modules without a children list that are not visible
        ArrayList<ModuleNode> hiddenNodes = new ArrayList();
        Iterator iterator = this.host.getPages().getAllItems().iterator();

        boolean empty;
        // When live, the loop skips disabled modules and those with a children list, collects the
        // invisible ones, and ends with empty set when the list has none. When not live, it stops
        // at the first module and empty takes that module's enabled state.
        while(true) {
            if (!iterator.hasNext()) {
                empty = hiddenNodes.isEmpty();
                break;
            }

            ModuleNode node = (ModuleNode)iterator.next();
            boolean enabled = node.isEnabled();
            if (!live) {
                empty = enabled;
                break;
            }

            if (!enabled && live || node.hasChildrenList() && live) {
                continue;
            }

            if (!node.isVisible()) {
                hiddenNodes.add(node);
            }

            if (live) {
                continue;
            }

            empty = hiddenNodes.isEmpty();
            break;
        }

        // Nothing to report, so neither logging nor a dialog happens.
        if (empty) {
            return;
        }

        logging: {
            // The console fallback is used only when no notice definitions are loaded. Without the
            // live flag, it logs at most one module and then skips the Display check.
            if (this.size() == 0) {
                LogConsole.logFormatted(LogLevel.WARNING, strings[7], TextUtil.translate(strings[9]), TextUtil.translate(strings[10]));
                Iterator pending = hiddenNodes.iterator();

                do {
                    if (!pending.hasNext()) {
                        break;
                    }

                    ModuleNode node = (ModuleNode)pending.next();
                    LogConsole.logFormatted(LogLevel.WARNING, strings[2], node);
                    if (!live) {
                        break logging;
                    }
                } while(live);
            }

            // While Display is shown, no dialog is raised. This applies whether or not the console
            // lines were written.
            if (Display.isShown()) {
                return;
            }
        }

        // The key is checked again here because the first check came before the page refresh and
        // logging.
        if (this.isSuppressed("")) {
            return;
        }

        // Builds the detail text: a colon and strings[6], then strings[8] before each module, then
        // a closing strings[5]. When not live, the method returns without showing anything.
        StringBuilder message = new StringBuilder();
        message.append(':').append(strings[6]);
        for (ModuleNode node : hiddenNodes) {
            message.append(strings[8]).append(node);
            if (!live) {
                return;
            }
        }
        message.append(strings[5]);
        this.showNoticeWithDetail("", message.toString());
    }

    public static void checkRequirements(Workspace host) {
        // Record only when some document has a positive value on the axis
        // and no enabled module carries either tag
        boolean live = SignatureVisitor.isLive();
        // Each requirement must be present: a missing axis, or both tags missing from the main
        // service, ends the check.
        CatalogKey axis = ErrorReporter.findAxis(strings[12]);
        if (axis == null) {
            return;
        }

        DefinitionRegistry registry = ResourceHub.getMainService();
        TreeNode5 firstTag = registry.find(strings[3]);
        TreeNode5 secondTag = ResourceHub.getMainService().find(strings[0]);
        if (firstTag == null && secondTag == null) {
            return;
        } else {
            boolean anyPresent = false;

            for(Iterator documents = host.getDocumentList().iterator(); documents.hasNext(); ) {
                NodeGroup group = (NodeGroup)documents.next();
                if (!live) {
                    break;
                }
                // The results are OR-ed, so a single document with a value above zero is enough,
                // and later documents cannot clear it.
                anyPresent |= group.getValue(axis) > 0.0D;
            }

            if (!anyPresent) {
                return;
            } else {
                for (ModuleNode module : host.getPages().getAllItems()) {
                    if (!live) {
                        return;
                    }

                    // Disabled modules are ignored. Any enabled module that holds either tag ends
                    // the check without recording.
                    if (!module.isEnabled() && live) {
                        continue;
                    }

                    Set moduleTags = module.getTagCopy();
                    if (moduleTags.contains(firstTag)) {
                        return;
                    }

                    if (moduleTags.contains(secondTag)) {
                        return;
                    }

                    if (!live) {
                        break;
                    }
                }

                // Reached only when some document has a positive value on the axis and the loop
                // finishes without finding a tagged enabled module.
                host.getTracker().record("");
            }
        }
    }

    public static void prepare(Workspace host) {
    }

    /**
     * Parse errors pass to the caller, and a null document is handled quietly by loadDefinitions.
     */
    public static void loadFromFile(File file) throws IOException, LocalizedException {
        Node2 doc = DocumentLoader.loadFile(file);
        NoticeManager.loadDefinitions(doc);
    }
}
