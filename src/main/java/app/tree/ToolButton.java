package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** A button of a tool dialog that lays its layered graph out in one layout. */
class ToolButton extends AbstractAction {
    private final ToolDialog owner;
    private final ToolKind kind;

    ToolButton(ToolDialog owner, ToolKind kind) {
        // The button's text is the layout's constant name, such as "CIRCLE".
        super(kind.name());
        this.owner = owner;
        this.kind = kind;
    }

    /**
     * The dialog's panel must be a LayeredPanel; any other panel throws ClassCastException here.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        ((LayeredPanel) owner.panel).setLayoutKind(kind);
    }
}
