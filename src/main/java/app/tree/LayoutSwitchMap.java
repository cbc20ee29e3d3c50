package app.tree;

/** Marker type of the PopupMouseListener constructor that ToolDialog calls. */
final class LayoutSwitchMap {
    /**
     * Never instantiated here; only the type picks the constructor it is passed to.
     */
    private LayoutSwitchMap() {
    }
}
