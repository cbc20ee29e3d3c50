package app.tree;

import java.util.List;

/** The scenarios that a command names (its scenarios attribute), as a chart's list. */
class EquationListBuilder extends ReferenceTag {

    EquationListBuilder(ActionContext context) {
        super(context);
    }

    int getKind() {
        return 15;
    }

    String describe() {
        return getTitle();
    }

    List getChildren() {
        // Only ScenarioModel values of the scenarios attribute are listed.
        return context.listNamed("scenarios", ScenarioModel.class);
    }

    String formatItem(Object value) {
        return ValueFormatter.format(context, value);
    }
}
