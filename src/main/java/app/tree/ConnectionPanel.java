/*
 * Builds and runs a modal connection form that edits a ConnectionBuilder: showDialog creates the
 * panel, and the panel's constructor fills each field from the builder or, where the builder's
 * value is empty, from PreferenceStore. The panel is then shown in a ConnectionDialog. When the
 * dialog is not cancelled, applySettings writes the form values back to the preferences, the
 * in-memory password map and the builder. A preset menu, present only when the builder has no
 * host, lets actionPerformed fill host and port from the preset table. Static helpers classify a
 * JDBC URL by prefix into a type name, a set of SQL type names or a label map, and
 * SqlWriter.currentMode() value 0 changes several of these paths.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * The panel is both the form, built through the inherited addRow, and the listener for every
 * preset menu item, so one instance serves both roles.
 */
public class ConnectionPanel extends LayoutSpecs implements ActionListener {
    /**
     * Each preset row holds a menu label at index 0, a host at 1 and a port at 2; some rows carry
     * a fourth entry that this class never reads. The rows are built once in the static block from
     * the string table.
     */
    private static final List<String[]> presets;
    private final ConnectionBuilder info;
    /**
     * Passwords keyed by passwordKey(), shared by all panels and held only in memory;
     * applySettings adds or replaces an entry and the constructor reads it back.
     */
    private static final Map<String, char[]> savedPasswords;
    private final JTextField databaseField;
    private final JTextField portField;
    private final JTextField userField;
    private final JTextField schemaField;
    private final JTextField hostField;
    private final JTextField driverField;
    private final JPasswordField passwordField;
    private final JTextField urlField;
    /**
     * String table filled by the static block; every label, preference key, URL prefix and message
     * in the class is looked up here by index, so the indices must stay in step with the order of
     * that table.
     */
    private static final String[] strings;
    
    /**
     * Returns the same builder it was given, updated by applySettings, or null when host, database
     * or port is left empty; cancelling the dialog throws instead, so callers must handle both
     * outcomes.
     */
    static ConnectionBuilder showDialog(ConnectionBuilder info, String title, GraphicsConfiguration gc) throws ConnectionException {
        ConnectionPanel panel = new ConnectionPanel(info);
        ConnectionDialog dialog = new ConnectionDialog(TextUtil.ownerFrame(gc), title);
        // The preset menu is offered only for a new connection, that is, when the builder has no
        // host yet.
        if (info.getHost().isEmpty()) dialog.setJMenuBar(createMenuBar(panel));
        dialog.setContentPane(panel);
        dialog.pack();
        Flags.placeWindow(dialog);
        dialog.setVisible(true);
        // Cancellation is checked before applySettings, so a cancelled dialog writes nothing to
        // preferences or to the password map.
        if (dialog.isCancelled()) throw new ConnectionException();
        return panel.applySettings();
    }

    /**
     * Preset items go into the first menu and the two panel actions into a second one. In mode 0
     * with at least one preset, the loop stops before adding any preset item. With no presets the
     * loop does nothing, and a second menu is created whatever the mode.
     */
    private static JMenuBar createMenuBar(ConnectionPanel panel) {
        int mode = SqlWriter.currentMode();
        JMenuBar menuBar = new JMenuBar();
        JMenu menu = new JMenu(TextUtil.translate(ConnectionPanel.strings[6]));
        menuBar.add(menu);
        // in mode 0 the preset menu itself receives the action items
        boolean reuseMenu = false;
        for (String[] details : presets) {
            if (mode == 0) {
                reuseMenu = true;
                break;
            }
            // A JMenuItem's action command defaults to its text, so the preset label is what
            // actionPerformed later matches against details[0].
            menu.add(createPresetItem(details[0], panel));
        }
        if (!reuseMenu) {
            menu = new JMenu(TextUtil.translate(ConnectionPanel.strings[2]));
        }
        menuBar.add(menu);
        menu.add(new JMenuItem(new PanelMenuAction(panel)));
        menu.add(new JMenuItem(new PanelSecondaryAction(panel)));
        return menuBar;
    }

    private static JMenuItem createPresetItem(String label, ConnectionPanel panel) {
        JMenuItem item = new JMenuItem(label);
        item.addActionListener(panel);
        return item;
    }

    /**
     * Host, database, port, user and schema follow one rule: a non-empty builder value wins, and
     * an empty one is replaced by the stored preference or the given default, except in mode 0,
     * where the empty builder value is put back.
     */
    private ConnectionPanel(ConnectionBuilder info) {
        int mode = SqlWriter.currentMode();
        this.databaseField = new JTextField(50);
        this.portField = new JTextField(50);
        this.userField = new JTextField();
        this.schemaField = new JTextField();
        this.hostField = new JTextField(50);
        this.driverField = new JTextField();
        this.passwordField = new JPasswordField();
        this.urlField = new JTextField();
        this.info = info;
        // Captured before any field changes; true means a new connection, so host, database and
        // port become editable rows instead of being shown only through the builder's label.
        boolean useHostConnectionMode = info.getHost().isEmpty();
        if (info.getHost().isEmpty()) {
            this.hostField.setText(PreferenceStore.getString(ConnectionPanel.strings[76], ConnectionPanel.strings[97]));
            if (mode == 0) {
                this.hostField.setText(info.getHost());
            }
        } else {
            this.hostField.setText(info.getHost());
        }
        if (info.getDatabase().isEmpty()) {
            this.databaseField.setText(PreferenceStore.getString(ConnectionPanel.strings[90], ""));
            if (mode == 0) {
                this.databaseField.setText(info.getDatabase());
            }
        } else {
            this.databaseField.setText(info.getDatabase());
        }
        if (info.getPort().isEmpty()) {
            this.portField.setText(PreferenceStore.getString(ConnectionPanel.strings[121], ConnectionPanel.strings[60]));
            if (mode == 0) {
                this.portField.setText(info.getPort());
            }
        } else {
            this.portField.setText(info.getPort());
        }
        if (info.getUser().isEmpty()) {
            this.userField.setText(PreferenceStore.getString(ConnectionPanel.strings[44], ConnectionPanel.strings[20]));
            if (mode == 0) {
                this.userField.setText(info.getUser());
            }
        } else {
            this.userField.setText(info.getUser());
        }
        if (info.getSchema().isEmpty()) {
            this.schemaField.setText(PreferenceStore.getString(ConnectionPanel.strings[91], SystemDefaults.schemaName()));
            if (mode == 0) {
                this.schemaField.setText(info.getSchema());
            }
        } else {
            this.schemaField.setText(info.getSchema());
        }
        // The driver is copied as is with no preference fallback, and it must be set before the
        // password lookup below because passwordKey reads the driver field.
        this.driverField.setText(info.getDriver());
        // The builder's password is used first. A saved one, found by host, port, user and driver,
        // replaces it when the builder has none, or always in mode 0.
        char[] infoPassword = info.getPassword();
        if (infoPassword != null) {
            this.passwordField.setText(String.valueOf(infoPassword));
        }
        if (infoPassword == null || mode == 0) {
            char[] savedPassword = savedPasswords.get(passwordKey());
            // An empty saved array is ignored, so a blank password stored earlier never overwrites
            // a password taken from the builder.
            if (savedPassword != null && savedPassword.length > 0) {
                this.passwordField.setText(String.valueOf(savedPassword));
            }
        }
        this.urlField.setText(info.getUrl());
        this.databaseField.addMouseListener(new DatabaseFieldMouseListener(this, null));
        if (useHostConnectionMode) {
            addRow(TextUtil.translate(ConnectionPanel.strings[41]), this.hostField);
            addRow(ConnectionPanel.strings[116], this.databaseField);
            addRow(ConnectionPanel.strings[47], this.portField);
        }
        // In mode 0 both the editable host rows and the read-only builder label are shown.
        if (!useHostConnectionMode || mode == 0) {
            JLabel databaseLabel = new JLabel();
            databaseLabel.setText(info.toString());
            addRow(ConnectionPanel.strings[77], databaseLabel);
        }
        addRow(ConnectionPanel.strings[45], this.userField);
        addRow(ConnectionPanel.strings[51], this.schemaField);
        addRow(TextUtil.translate(ConnectionPanel.strings[59]), this.driverField);
        addRow(TextUtil.translate(ConnectionPanel.strings[54]), this.passwordField);
        addRow(TextUtil.translate(ConnectionPanel.strings[109]), this.urlField);
        this.passwordField.requestFocus();
    }

    /**
     * Compares against the result of canonicalDbType, so this check shares that method's prefix
     * order and its error logging for unknown URLs.
     */
    static boolean isMysql(String jdbcUrl) {
        return ConnectionPanel.strings[0].equals(canonicalDbType(jdbcUrl));
    }

    static boolean isPostgres(String jdbcUrl) {
        return ConnectionPanel.strings[17].equals(canonicalDbType(jdbcUrl));
    }

    /**
     * The key joins the host text with the port, user and driver text formatted through a table
     * pattern, so the same host with a different port, user or driver gets its own saved password.
     * The key reads the live field text and so reflects edits made in the form.
     */
    private String passwordKey() {
        return this.hostField.getText() + String.format(ConnectionPanel.strings[118], this.portField.getText(), this.userField.getText(), this.driverField.getText());
    }

    /**
     * Lowercases the URL, then tests the table prefixes in a fixed order and returns the name
     * paired with the first prefix that matches; when one prefix begins another, the earlier one
     * wins. A null or empty URL gives an empty string without logging, and a non-empty URL that
     * matches nothing is logged as an error and also gives an empty string.
     */
    static String canonicalDbType(String jdbcUrl) {
        if (jdbcUrl == null || jdbcUrl.isEmpty()) {
            return "";
        }
        // Lowercasing here is what makes startsWithIgnoreCase work, because that helper lowercases
        // only the prefix.
        String url = jdbcUrl.toLowerCase();
        String typeName = "";
        if (startsWithIgnoreCase(url, ConnectionPanel.strings[29])) {
            typeName = ConnectionPanel.strings[43];
        } else if (startsWithIgnoreCase(url, ConnectionPanel.strings[28])) {
            typeName = ConnectionPanel.strings[111];
        } else if (startsWithIgnoreCase(url, ConnectionPanel.strings[108])) {
            typeName = ConnectionPanel.strings[35];
        } else if (startsWithIgnoreCase(url, ConnectionPanel.strings[50])) {
            typeName = ConnectionPanel.strings[55];
        } else if (startsWithIgnoreCase(url, ConnectionPanel.strings[94])) {
            typeName = ConnectionPanel.strings[22];
        } else if (startsWithIgnoreCase(url, ConnectionPanel.strings[18])) {
            typeName = ConnectionPanel.strings[84];
        } else if (startsWithIgnoreCase(url, ConnectionPanel.strings[32])) {
            typeName = ConnectionPanel.strings[11];
        } else if (startsWithIgnoreCase(url, ConnectionPanel.strings[95])) {
            typeName = ConnectionPanel.strings[128];
        } else if (startsWithIgnoreCase(url, ConnectionPanel.strings[3])) {
            typeName = ConnectionPanel.strings[117];
        } else if (startsWithIgnoreCase(url, ConnectionPanel.strings[103])) {
            typeName = ConnectionPanel.strings[101];
        } else if (startsWithIgnoreCase(url, ConnectionPanel.strings[34])) {
            typeName = ConnectionPanel.strings[19];
        } else if (startsWithIgnoreCase(url, ConnectionPanel.strings[72])) {
            typeName = ConnectionPanel.strings[64];
        } else if (startsWithIgnoreCase(url, ConnectionPanel.strings[63])) {
            typeName = ConnectionPanel.strings[114];
        } else if (startsWithIgnoreCase(url, ConnectionPanel.strings[5])) {
            typeName = ConnectionPanel.strings[8];
        } else if (startsWithIgnoreCase(url, ConnectionPanel.strings[85])) {
            typeName = ConnectionPanel.strings[52];
        } else if (startsWithIgnoreCase(url, ConnectionPanel.strings[23])) {
            typeName = ConnectionPanel.strings[33];
        } else {
            LogConsole.refreshMenuAndLog(LogLevel.ERROR, ConnectionPanel.strings[15] + url);
        }

        return typeName;
    }

    /**
     * Uses the same prefixes in the same order as canonicalDbType, but returns a collection of SQL
     * type names from SqlTypeSets, and several prefixes share one collection. An unknown URL is
     * logged and gets an empty set; a null or empty URL also gets one, without a log entry.
     */
    static Collection<String> getSupportedTypes(String jdbcUrl) {
        if (jdbcUrl == null || jdbcUrl.isEmpty()) {
            return Collections.emptySet();
        }
        String url = jdbcUrl.toLowerCase();
        if (startsWithIgnoreCase(url, ConnectionPanel.strings[29])) {
            return SqlTypeSets.defaultTypeNames();
        }
        if (startsWithIgnoreCase(url, ConnectionPanel.strings[28])) {
            return SqlTypeSets.defaultTypeNames();
        }
        if (startsWithIgnoreCase(url, ConnectionPanel.strings[108])) {
            return SqlTypeSets.compactTypeNames();
        }
        if (startsWithIgnoreCase(url, ConnectionPanel.strings[50])) {
            return SqlTypeSets.serverTypeNames();
        }
        if (startsWithIgnoreCase(url, ConnectionPanel.strings[94])) {
            return SqlTypeSets.serverTypeNames();
        }
        if (startsWithIgnoreCase(url, ConnectionPanel.strings[18])) {
            return SqlTypeSets.extendedTypeNames();
        }
        if (startsWithIgnoreCase(url, ConnectionPanel.strings[32])) {
            return SqlTypeSets.fullTypeNames();
        }
        if (startsWithIgnoreCase(url, ConnectionPanel.strings[95])) {
            return SqlTypeSets.legacyTypeNames();
        }
        if (startsWithIgnoreCase(url, ConnectionPanel.strings[3])) {
            return SqlTypeSets.standardTypeNames();
        }
        if (startsWithIgnoreCase(url, ConnectionPanel.strings[103])) {
            return SqlTypeSets.sharedTypeNames();
        }
        if (startsWithIgnoreCase(url, ConnectionPanel.strings[34])) {
            return SqlTypeSets.sharedTypeNames();
        }
        if (startsWithIgnoreCase(url, ConnectionPanel.strings[72])) {
            return SqlTypeSets.basicTypeNames();
        }
        if (startsWithIgnoreCase(url, ConnectionPanel.strings[63])) {
            return SqlTypeSets.commonTypeNames();
        }
        if (startsWithIgnoreCase(url, ConnectionPanel.strings[5])) {
            return SqlTypeSets.commonTypeNames();
        }
        if (startsWithIgnoreCase(url, ConnectionPanel.strings[85])) {
            return SqlTypeSets.genericTypeNames();
        }
        if (startsWithIgnoreCase(url, ConnectionPanel.strings[23])) {
            return SqlTypeSets.genericTypeNames();
        }
        LogConsole.refreshMenuAndLog(LogLevel.ERROR, ConnectionPanel.strings[15] + url);
        return Collections.emptySet();
    }

    /**
     * Walks its own prefix list in a fixed order, and the negated tests group two prefixes onto
     * one label map; for example, a URL starting with either entry 66 or entry 93 skips the inner
     * block and gets reverseLabels. A null or empty URL silently gets an empty map, while an
     * unmatched URL is logged with its own message and then gets an empty map.
     */
    static Map<String, String> getDriverProperties(String jdbcUrl) {
        if (jdbcUrl == null || jdbcUrl.isEmpty()) {
            return Collections.emptyMap();
        }
        String url = jdbcUrl.toLowerCase();
        if (startsWithIgnoreCase(url, ConnectionPanel.strings[126])) {
            return LabelMaps.getLabelMap();
        }
        if (startsWithIgnoreCase(url, ConnectionPanel.strings[75])) {
            return LabelMaps.buildLabelMap();
        }
        if (startsWithIgnoreCase(url, ConnectionPanel.strings[123])) {
            return LabelMaps.shortLabels();
        }
        if (!startsWithIgnoreCase(url, ConnectionPanel.strings[66]) && !startsWithIgnoreCase(url, ConnectionPanel.strings[93])) {
            if (startsWithIgnoreCase(url, ConnectionPanel.strings[71])) {
                return LabelMaps.legacyLabels();
            }
            if (startsWithIgnoreCase(url, ConnectionPanel.strings[39])) {
                return LabelMaps.copyLabelsWide();
            }
            if (startsWithIgnoreCase(url, ConnectionPanel.strings[107])) {
                return LabelMaps.altLabels();
            }
            if (startsWithIgnoreCase(url, ConnectionPanel.strings[86])) {
                return LabelMaps.cachedMap();
            }
            // Either of these two prefixes leads to copyLabels, and the checks inside run only
            // when neither matches.
            if (!startsWithIgnoreCase(url, ConnectionPanel.strings[62]) && !startsWithIgnoreCase(url, ConnectionPanel.strings[98])) {
                if (startsWithIgnoreCase(url, ConnectionPanel.strings[102])) {
                    return LabelMaps.copyLabelsAlt();
                }
                if (!startsWithIgnoreCase(url, ConnectionPanel.strings[67]) && !startsWithIgnoreCase(url, ConnectionPanel.strings[124])) {
                    // Last pair: either prefix gives copyLabelsFull, and anything else falls
                    // through to the error log.
                    if (!startsWithIgnoreCase(url, ConnectionPanel.strings[70]) && !startsWithIgnoreCase(url, ConnectionPanel.strings[9])) {
                        LogConsole.refreshMenuAndLog(LogLevel.ERROR, ConnectionPanel.strings[56] + url);
                        return Collections.emptyMap();
                    } else {
                        return LabelMaps.copyLabelsFull();
                    }
                } else {
                    return LabelMaps.copyLabelsNarrow();
                }
            } else {
                return LabelMaps.copyLabels();
            }
        } else {
            return LabelMaps.reverseLabels();
        }
    }

    /**
     * Lowercases only the needle, so the match ignores case only when the haystack is already
     * lowercase, which every caller here ensures by lowercasing the URL first.
     */
    private static boolean startsWithIgnoreCase(String haystack, String needle) {
        return haystack.startsWith(needle.toLowerCase());
    }

    /**
     * Validates before writing anything: an empty host, database or port returns null and leaves
     * preferences, the password map and the builder untouched.
     */
    public ConnectionBuilder applySettings() {
        String hostForm = this.hostField.getText();
        if (hostForm == null || hostForm.isEmpty()) {
            return null;
        }
        String databaseForm = this.databaseField.getText();
        if (databaseForm == null || databaseForm.isEmpty()) {
            return null;
        }
        String portForm = this.portField.getText();
        if (portForm == null || portForm.isEmpty()) {
            return null;
        }
        String userForm = this.userField.getText();
        String schemaForm = this.schemaField.getText();
        String driverForm = this.driverField.getText();
        String urlForm = this.urlField.getText();
        // All seven texts are stored so a later new connection can prefill from preferences; user,
        // schema, driver and URL may be empty and are stored as they are.
        PreferenceStore.putString(ConnectionPanel.strings[48], hostForm);
        PreferenceStore.putString(ConnectionPanel.strings[31], databaseForm);
        PreferenceStore.putString(ConnectionPanel.strings[12], portForm);
        PreferenceStore.putString(ConnectionPanel.strings[106], userForm);
        PreferenceStore.putString(ConnectionPanel.strings[40], schemaForm);
        PreferenceStore.putString(ConnectionPanel.strings[82], driverForm);
        PreferenceStore.putString(ConnectionPanel.strings[99], urlForm);
        // The same array goes into the shared map and into the builder, so a later change to its
        // contents is seen through both.
        char[] inputPassword = passwordField.getPassword();
        // Keyed from the current form text, so the constructor finds this entry again only when
        // host, port, user and driver all match.
        savedPasswords.put(passwordKey(), inputPassword);
        // Mutates the caller's builder in place rather than creating a new one.
        info.setHost(hostForm);
        info.setDatabase(databaseForm);
        info.setPort(portForm);
        info.setUser(userForm);
        info.setSchema(schemaForm);
        info.setDriver(driverForm);
        info.setPassword(inputPassword);
        info.setUrl(urlForm);
        return info;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        // Matches the item's action command against each preset label and copies that preset's
        // host and port into the form, leaving the other fields and the password alone. With
        // duplicate labels the last match wins. In mode 0 the loop stops after the first preset,
        // so only that preset can match.
        int mode = SqlWriter.currentMode();
        String actionCommand = ev.getActionCommand();
        for (String[] details : ConnectionPanel.presets) {
            if (details[0].equals(actionCommand)) {
                this.hostField.setText(details[1]);
                this.portField.setText(details[2]);
            }
            if (mode == 0) break;
        }
    }

    static {
        // decodes the string table in two parts, each with its own chunk length and key
        String[] decoded = new String[129];
        // Slots that are never filled stay empty strings rather than null, so a lookup by index
        // never returns null.
        Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The first chunk length and key are fixed; after each chunk, the character that follows
        // it supplies the next chunk length.
        int chunkLength = 5;
        int position = -1;
        int key = 20;
        boolean secondPart = false;
        while (packedLength > 0) {
            // position starts at -1, so the pre-increment reads the first chunk as characters 0 to
            // 4. Adding 5 then leaves position at the length character at 5, and the next
            // pre-increment starts the following chunk at 6.
            String chunk = packed.substring(++position, position + chunkLength);
            char[] chars = chunk.toCharArray();
            int index = 0;
            do {
                int salt;
                // Each character is XORed with the key combined with a salt chosen by its index
                // modulo 7; with key 20, index 0 uses 20 ^ 29 = 9, and index 7 reuses the same
                // value.
                switch (index % 7) {
                    case 0:
                        salt = 29;
                        break;
                    case 1:
                        salt = 15;
                        break;
                    case 2:
                        salt = 45;
                        break;
                    case 3:
                        salt = 15;
                        break;
                    case 4:
                        salt = 105;
                        break;
                    case 5:
                        salt = 40;
                        break;
                    default:
                        salt = 10;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ salt));
                index++;
            } while (index < chars.length);
            // count fills slots in order of appearance, and intern() makes equal entries share one
            // instance.
            decoded[count++] = new String(chars).intern();
            // When the current packed text runs out, the loop switches once to the second part
            // with chunk length 18 and key 119, and it stops when that part ends.
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = 18;
            position = -1;
            key = 119;
            secondPart = true;
        }
        // strings is assigned before presets are built because the preset rows read it.
        strings = decoded;
        // Preset rows have three or four entries; actionPerformed reads only the first three, and
        // createMenuBar only the first.
        presets = new ArrayList<>();
        presets.add(new String[]{strings[43], strings[68], strings[24], strings[53]});
        presets.add(new String[]{strings[111], strings[26], strings[16], strings[81]});
        presets.add(new String[]{strings[7], strings[69], strings[112], strings[1]});
        presets.add(new String[]{strings[27], strings[21], strings[105]});
        presets.add(new String[]{strings[13], strings[73], strings[74]});
        presets.add(new String[]{strings[61], strings[57], strings[89]});
        presets.add(new String[]{strings[80], strings[83], strings[46]});
        presets.add(new String[]{strings[14], strings[119], strings[79]});
        presets.add(new String[]{strings[4], strings[58], strings[125]});
        presets.add(new String[]{strings[78], strings[92], strings[38]});
        presets.add(new String[]{strings[42], strings[110], strings[65]});
        presets.add(new String[]{strings[37], strings[25], strings[88], strings[49]});
        presets.add(new String[]{strings[10], strings[36], strings[96]});
        presets.add(new String[]{strings[113], strings[30], strings[100]});
        presets.add(new String[]{strings[115], strings[122], strings[120]});
        presets.add(new String[]{strings[127], strings[87], strings[104]});
        // The map starts empty each time the class is loaded.
        savedPasswords = new HashMap<>();
    }

}
