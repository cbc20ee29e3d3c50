package app.tree;

/**
 * The two standards whose levels a configuration keeps apart.
 */
public enum ComplianceStandard {
    /**
     * PILAR is declared first, so it has ordinal 0.
     */
    PILAR, NIST;
}
