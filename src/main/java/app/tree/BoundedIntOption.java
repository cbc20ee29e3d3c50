package app.tree;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A settings row for a bounded integer preference.
 */
class BoundedIntOption implements Setting {

    private JLabel valueLabel;
    private JTextField textField;
    private JLabel statusLabel;

    /** The owner of this row. */
    final SettingsOwner owner;

    /** The preference key. */
    private String key;

    /**
     * Create a row for a bounded integer preference.
     *
     * @param owner the owner of this row
     */
    BoundedIntOption(SettingsOwner owner) {
        this.owner = owner;
        key = SETTING_KEY;
        int row = PreferenceStore.getStoredIntSetting();
        createComponents(row);
    }

    /**
     * Create the row components.
     */
    private void createComponents(int index) {
        valueLabel = new JLabel(TextUtil.translate(key));
        textField = new JTextField(String.valueOf(index));
        statusLabel = new JLabel("");
    }

    /** {@inheritDoc} */
    @Override
    public JComponent getLabel() {
        return valueLabel;
    }

    /** {@inheritDoc} */
    @Override
    public JComponent getTextField() {
        return textField;
    }

    /** {@inheritDoc} */
    @Override
    public JComponent getStatusLabel() {
        return statusLabel;
    }

    /** {@inheritDoc} */
    @Override
    public void save() {
        try {
            int row = Integer.parseInt(textField.getText());
            if (row < 8) row = 8;
            if (row > 36) row = 36;
            PreferenceStore.putString(key, String.valueOf(row));
        } catch (NumberFormatException ignored) {}
    }

    private static final String SETTING_KEY;

    // Decodes the preference key.
    static {
        char[] raw = "".toCharArray();
        int m = 91;
        for (int n = 0; n < raw.length; n++) {
            int mask;
            switch (n % 7) {
                case 0 -> mask = 84;
                case 1 -> mask = 53;
                case 2 -> mask = 115;
                case 3 -> mask = 70;
                case 4 -> mask = 6;
                case 5 -> mask = 93;
                default -> mask = 106;
            }
            raw[n] = (char) (raw[n] ^ (m ^ mask));
        }
        SETTING_KEY = new String(raw).intern();
    }

}
