package app.tree;

import java.awt.Component;
import java.awt.Window;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;

/**
 * The dialog that a double or right click on a value cell of a table window opens (see TableCellMouseListener and
 * ValueCellMouseListener): the level of an item's value at a step, chosen among the scale's levels, or none. Its
 * answer goes to the callback given (0 confirmed, 1 not); the value chosen is the old one moved to that level
 * (Slot.shiftBy, as the + and - keys move it), or null for none.
 */
class EditDialog2 {
    private final Window owner;
    private final ModuleNode item;
    private final Adjustment field;
    private final Slot old;
    private final JComboBox<Integer> levels = new JComboBox<>();

    EditDialog2(Window owner, ModuleNode item, Adjustment field, Slot old) {
        this.owner = owner;
        this.item = item;
        this.field = field;
        this.old = old;
        // -1 stands for no value. It shows blank, and getValue returns null for it.
        levels.addItem(-1);
        for (int level = 0; level < ScaleTable.thresholdCount(); level++) {
            levels.addItem(level);
        }
        // A missing or none value preselects the blank entry.
        levels.setSelectedItem(Slot.isNoneOrNull(old) ? -1 : old.getIndex());
        levels.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected,
                    boolean focused) {
                int level = (Integer) value;
                return super.getListCellRendererComponent(list, level < 0 ? "" : ScaleTable.levelName(level), index,
                        selected, focused);
            }
        });
        levels.setEnabled(item.canEdit());
    }

    void showDialog(Callback callback) {
        int answer = JOptionPane.showConfirmDialog(owner, levels, item.toString(),
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        // Gives 1 when the item cannot be edited, even after OK.
        callback.onResult(answer == JOptionPane.OK_OPTION && item.canEdit() ? 0 : 1);
    }

    /** The value chosen: null for none, else the old value (or an empty one) moved to the level chosen. */
    Slot getValue() {
        int level = (Integer) levels.getSelectedItem();
        if (level < 0) {
            return null;
        }
        // Without an old value, an empty slot is moved from its own index.
        Slot base = old == null ? Slot.empty() : old;
        // The shift is relative: with the old value at level 1 and level 3 chosen, it shifts by
        // +2.
        return base.shiftBy(item.project, level - base.getIndex());
    }
}
