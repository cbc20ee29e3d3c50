package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Shows the diagram of the module groups of the project of a MainFrame (DiagramWindow); the diagram is redrawn as
 * links change, and closes with the window.
 */
class ShowDiagramAction extends AbstractAction {
    final MainFrame owner;

    ShowDiagramAction(MainFrame owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        DiagramWindow diagram = MainFrame.getStatusListener(owner);
        // The dialog is made once; the setter returns it so it can be shown right away.
        if (diagram == null) {
            diagram = MainFrame.setStatusListener(owner, new DiagramWindow(MainFrame.getSession(owner),
                    MainFrame.getTitleOf(owner), MainFrame.getFrame(owner)));
        }
        // The diagram is shown on every call, new or not.
        diagram.setShown(true);
    }
}
