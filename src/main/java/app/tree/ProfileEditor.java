/*
 * Edits or deletes a configuration profile through dialogs. open picks the settings map and shows
 * a DocViewerDialog with this object as its callback; onResult then reads the edited name entry,
 * parses it as a bracketed name followed by a suffix, makes the name unique in the catalog, and
 * either renames the profile in place or builds a new node from the settings and adds it to the
 * profile. confirmDelete asks the user and merges the profile into its parent's body. All dialog
 * texts come from the labels table built once at class load.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ProfileEditor implements Callback {
    private final ScoreEvaluator2 owner;
    private ConfigNode profile;
    private Callback listener;
    private boolean autoSave;
    private Map<String, String> settings;
    private static final String[] labels;

    // decodes the obfuscated text table
    static {
        // The second unpack starts at the index the first one returned, so both batches fill one
        // running table that later code reads by index 0 to 7.
        String[] decoded = new String[8];
        Arrays.fill(decoded, "");
        int count = unpack("", 6, 11, decoded, 0);
        unpack("", 7, 86, decoded, count);
        labels = decoded;
    }

    /**
     * Splits packed into parts and decodes each into out starting at count. The first part has
     * length partLength; after each part the next character gives the following part's length and
     * is skipped by the offset++ at the loop top. Returns the next free index in out.
     */
    private static int unpack(String packed, int partLength, int seed, String[] out, int count) {
        int length = packed.length();
        int offset = -1;
        while (length > 0) {
            offset++;
            out[count++] = decode(packed.substring(offset, offset + partLength), seed);
            if ((offset += partLength) >= length) {
                return count;
            }
            partLength = packed.charAt(offset);
        }
        return count;
    }

    /**
     * XORs each character with seed combined with a key picked by its position modulo 7, then
     * interns the string.
     */
    private static String decode(String part, int seed) {
        char[] chars = part.toCharArray();
        int pos = 0;
        do {
            int key;
            switch (pos % 7) {
                case 0:
                    key = 113;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 31;
                    break;
                case 4:
                    key = 38;
                    break;
                case 5:
                    key = 20;
                    break;
                default:
                    key = 94;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ (seed ^ key));
            pos++;
        } while (pos < chars.length);
        return new String(chars).intern();
    }

    public ProfileEditor(ScoreEvaluator2 owner) {
        this.owner = owner;
    }

    /**
     * Stores profile and listener even when profile is null, in which case no dialog opens. A
     * visible profile uses its own properties map; otherwise a new empty map is used. A
     * LoadException while building the dialog is reported and the dialog is not shown.
     */
    public void open(ConfigNode profile, Callback listener, GraphicsConfiguration gc) throws LoadException {
        this.profile = profile;
        this.listener = listener;
        if (profile == null) {
            return;
        }
        String path = profile.toString();
        DocViewerDialog dialog;
        try {
            Map<String, String> map;
            this.autoSave = profile.isVisible2();
            if (this.autoSave) {
                map = (Map) profile.getProperties();
            } else {
                map = new HashMap();
            }
            this.settings = map;
            dialog = new DocViewerDialog(this.owner.getRoot(), path, labels[1], this.settings);
        } catch (LoadException ex) {
            DialogReporter.reportError(gc, labels[2], ex);
            return;
        }
        dialog.show(labels[3], this, gc);
    }

    /**
     * Returns true only after the user confirms and the merge and refresh succeed; a null or
     * non-visible profile, a cancelled dialog or any exception gives false.
     */
    public boolean confirmDelete(ConfigNode profile, GraphicsConfiguration gc) {
        try {
            if (profile == null) {
                return false;
            }
            if (!profile.isVisible2()) {
                return false;
            }
            // Fetched before the dialog, so a profile without a parent fails here and returns
            // false without asking.
            ConfigNode body = profile.getParentNode().getBody();
            JFrame frame = TextUtil.frameFor(gc);
            String message = labels[0];
            Object[] objArr = new Object[2];
            objArr[0] = TextUtil.translate(labels[5]);
            objArr[1] = profile;
            String strFormat = String.format(message, objArr);
            String strTranslate = TextUtil.translate(labels[7]);
            // 2 and 3 are JOptionPane.OK_CANCEL_OPTION and QUESTION_MESSAGE; only the result 0,
            // OK_OPTION, goes on to the merge.
            if (JOptionPane.showConfirmDialog(frame, strFormat, strTranslate, 2, 3, Display.getIcon()) != 0) {
                return false;
            }
            body.mergeFrom(profile);
            this.owner.refresh();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the trimmed text between the first '[' and the next ']', so "[Base] copy" gives
     * "Base"; null text or no closing ']' gives fallback.
     */
    private String extractName(String text, String fallback) {
        try {
            int off1 = text.indexOf('[');
            int off2 = text.indexOf(']', off1);
            return text.substring(off1 + 1, off2).trim();
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * Returns the trimmed text after the first ']' following '[', so "[Base] copy" gives "copy";
     * with no ']' the whole text is returned trimmed, and null text gives "".
     */
    private String extractSuffix(String text) {
        try {
            int off1 = text.indexOf('[');
            int off2 = text.indexOf(']', off1);
            return text.substring(off2 + 1).trim();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Result 1 ends here with no change. Otherwise the name entry is rewritten with the unique
     * name and suffix, and the listener is told only on the new-node path.
     */
    @Override // app.tree.Callback
    public void onResult(int result) {
        String userRec = Node.getCurrentPath();
        Catalog catalog = this.owner.getSourceSet();
        if (result == 1) {
            return;
        }
        String key = labels[4];
        String text = this.settings.get(key);
        String strExtractName = extractName(text, this.profile.getKey());
        // An edited visible profile keeps its key when the name is unchanged; a different name, or
        // any non-visible profile, goes through uniqueName to avoid a clash.
        if (this.autoSave) {
            if (!strExtractName.equals(this.profile.getKey())) {
                strExtractName = catalog.uniqueName(strExtractName);
                if (userRec != null) {
                    strExtractName = catalog.uniqueName(strExtractName);
                }
            }
        } else {
            strExtractName = catalog.uniqueName(strExtractName);
        }
        String strExtractSuffix = extractSuffix(text);
        this.settings.put(key, String.format(labels[6], strExtractName, strExtractSuffix));
        if (this.autoSave) {
            if (!strExtractName.equals(this.profile.getKey())) {
                this.profile.setName(strExtractName);
            }
            this.profile.setLabel(strExtractSuffix);
            // With a null current path an in-place rename stops here, skipping the copy, the
            // refresh and the listener.
            if (userRec == null) {
                return;
            }
        }
        // The new node copies the profile's dependencies and importance, takes the suffix as label
        // and the edited settings as properties before being added to the profile.
        Node prof = ConfigNode.lookup(catalog, strExtractName);
        prof.setDependencies(this.profile.getDependencies());
        prof.setImportance(this.profile.getImportance());
        prof.setLabel(strExtractSuffix);
        prof.applyProperties(this.settings);
        this.profile.addGroup2(prof);
        this.owner.refresh();
        if (this.listener != null) {
            this.listener.onResult(result);
        }
    }
}
