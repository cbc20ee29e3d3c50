package app.tree;

/**
 * The questions that a report asks before it is written (see {@link ModelQuery}): each report names the ones it
 * asks, and only those parts of the model are offered for choice.
 */
public enum ReportOption {
    /**
     * Only the options that a report names are asked; the parts of the model behind the others
     * stay out of the choice.
     */
    ASK_SOURCES, ASK_PLANES, ASK_CAS, ASK_ASSETS, ASK_BYPLANE, ASK_ZONES, ASK_DIMENSIONS, ASK_PHASE0, ASK_PHASE,
    ASK_PHASE_TARGET, ASK_PHASES, ASK_STEPS, ASK_EXTRA, ASK_UP_TO, ASK_EXPERTISE, ASK_EVL, ASK_METRIC, ASK_SHAPE,
    ASK_SELECTION, ASK_APP, ASK_M
}
