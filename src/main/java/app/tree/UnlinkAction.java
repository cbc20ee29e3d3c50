package app.tree;

/**
 * Removes the links from every module selected in the left tree of a MainFrame to every module selected in its
 * right tree, as one step of its undo manager.
 */
class UnlinkAction extends LinkAction {
    UnlinkAction(MainFrame owner) {
        super(owner);
    }

    @Override
    void link(ModuleNode source, ModuleNode target) {
        // LinkAction calls this for each picked pair. Here relinkAll serves as the pairing step,
        // so the selection handling and undo step are shared.
        owner.relinkAll(source, target);
    }
}
