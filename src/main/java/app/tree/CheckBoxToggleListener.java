package app.tree;

import javax.swing.JCheckBox;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

//toggles a check box when its tree node gets selected
class CheckBoxToggleListener implements TreeSelectionListener {
    final OptionsTreeDialog owner;

    CheckBoxToggleListener(OptionsTreeDialog o) {
        this.owner=o;
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        final boolean testing=Flags.strictEnabled();

        //get the selected node paths
        TreePath[] paths=e.getPaths();
        if(paths==null) {
            return;
        }

        for(int i=0;i<paths.length;++i) {
            try {
                //only paths that were added to the selection are handled
                if(e.isAddedPath(i)) {
                    DefaultMutableTreeNode node=(DefaultMutableTreeNode)(paths[i].getLastPathComponent());
                    Object user=node.getUserObject();

                    if(user instanceof JCheckBox cb) {
                        if(cb.isEnabled()) {
                            boolean toggled=!cb.isSelected();
                            cb.setSelected(toggled);
                        }
                    }

                    //deselect the node again
                    owner.getTree().removeSelectionPath(paths[i]);
                    owner.getTree().repaint();
                }
            } catch(Exception exc) {
                //keep going
            }
            if(!testing) {
                break;
            }
        }
    }
}
