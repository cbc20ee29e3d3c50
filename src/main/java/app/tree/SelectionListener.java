package app.tree;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Passes the selected index of a control to the current panel of the owner frame.
 */
class SelectionListener implements ChangeListener, ItemListener {
    final MainFrame2 owner;
    private final CollapsibleArea selector;

    /**
     * Creates an instance of {@code SelectionListener}.
     *
     * @param parent The owner frame.
     * @param elements The control whose selected index is tracked.
     */
    SelectionListener(MainFrame2 parent, CollapsibleArea elements) {
        owner = parent;
        selector = elements;
    }

    /**
     * Системное событие 'Смена состояния'.
     *
     * @param event Параметры события.
     */
    @Override
    public void stateChanged(ChangeEvent event) {
        applySelectedIndex();
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        applySelectedIndex();
    }

    private void applySelectedIndex() {
        int index = selector.getValue();
        EditorBase source = owner.getCurrentPanel();
        if (source != null) {
            source.setFrameRate(index);
        }
    }
}
