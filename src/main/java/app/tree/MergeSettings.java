package app.tree;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/** The choices of a merge of models: what is copied from the merged model into the open one. */
public class MergeSettings {
    /**
     * All five choices start ticked. The boxes outlive each dialog, so a later check shows the
     * answers given last time.
     */
    private final JCheckBox propagate = new JCheckBox(TextUtil.translate("Propagate values to related items"), true);
    private final JCheckBox deactivate = new JCheckBox(TextUtil.translate("Deactivate what is inactive there"), true);
    private final JCheckBox activate = new JCheckBox(TextUtil.translate("Apply what is not allowed there"), true);
    private final JCheckBox copyTags = new JCheckBox(TextUtil.translate("Copy tags"), true);
    private final JCheckBox propagateFlags = new JCheckBox(TextUtil.translate("Merge values"), true);
    private JPanel panel;

    /** Asks for the choices; true when they were accepted. */
    public boolean check(Component owner, boolean modal) {
        // A new panel is built on each call. Adding a box to it takes the box out of the previous
        // panel.
        panel = new JPanel(new GridLayout(0, 1));
        panel.add(propagate);
        panel.add(deactivate);
        panel.add(activate);
        panel.add(copyTags);
        panel.add(propagateFlags);
        DialogReporter.setupDialogDefaults();
        // Cancel and closing the dialog both give false. The boxes may still have been changed
        // before that.
        return JOptionPane.showConfirmDialog(owner, panel, Display.getTitle(), JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION;
    }

    /** Whether merged values are propagated to related tree items. */
    public boolean isEnabled() {
        return propagate.isSelected();
    }

    public boolean shouldDeactivate() {
        return deactivate.isSelected();
    }

    public boolean shouldActivate() {
        return activate.isSelected();
    }

    public boolean shouldCopyTags() {
        return copyTags.isSelected();
    }

    public boolean shouldPropagateFlags() {
        return propagateFlags.isSelected();
    }

    /** Lets go of the panel of choices. */
    public void release() {
        // The boxes keep their ticks after this, so the should and isEnabled methods still answer.
        panel = null;
    }
}
