package app.tree;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * A list to pick the level of a cell from: the maturity levels, with the markers (not applicable, not supplied,
 * unknown) where markers are offered, and "nothing set" (ANY) where that is offered. Each entry reads as the
 * project describes it.
 */
public class TypeChooser extends JComboBox<CellValue> {
    private final Workspace project;

    public TypeChooser(Workspace project, boolean withMarkers, boolean withUnset) {
        this.project = project;
        for (CellValue value : CellValue.values()) {
            // The ?: binds looser than ||. So ANY depends on withUnset alone, and any other value
            // needs withMarkers or must not be constrained.
            if (value == CellValue.ANY ? withUnset : withMarkers || !value.isConstrained()) {
                addItem(value);
            }
        }
        setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                    boolean selected, boolean focused) {
                // Only the shown text changes. The items stay CellValue constants, so
                // getSelectedItem keeps returning them. A null value, with nothing picked, passes
                // through as it is.
                Object text = value instanceof CellValue ? ((CellValue) value).describe(TypeChooser.this.project) : value;
                return super.getListCellRendererComponent(list, text, index, selected, focused);
            }
        });
    }

    /** Picks the level; one that the list doesn't offer leaves nothing picked. */
    public void setValue(CellValue value) {
        setSelectedItem(value);
        // A non-editable combo ignores an item that it lacks and keeps the old pick, so that case
        // is cleared here by hand.
        if (getSelectedItem() != value) {
            setSelectedIndex(-1);
        }
    }

    /** The level picked, ANY when none is. */
    public CellValue getValue() {
        CellValue value = (CellValue) getSelectedItem();
        // Index -1 or an empty list gives null, which reads as ANY.
        return value == null ? CellValue.ANY : value;
    }
}
