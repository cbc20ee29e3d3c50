package app.tree;

/** Writes the texts that a module holds for the threat entries picked in the context (AccessManager.getText). */
class TextCommand {
    private final ActionContext context;

    TextCommand(ActionContext context) {
        this.context = context;
    }

    void execute(ModuleNode module) {
        AccessManager zones = context.getWorkspace().getZones();
        for (ThreatEntry threat : context.getTargets()) {
            String text = zones.getText(module, threat);
            // Entries for which the module holds no text set nothing; the others call setValue in
            // the order of the targets.
            if (text != null) {
                context.setValue(text);
            }
        }
    }
}
