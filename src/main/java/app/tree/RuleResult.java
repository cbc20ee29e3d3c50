package app.tree;

/**
 * The result of a rule for an item: NO_RULE where no rule speaks of it, else NO, PARTIAL or YES. And gives the lower
 * of two results, or the higher; a NO_RULE side leaves the other result as it is.
 */
public enum RuleResult {
    /**
     * Declaration order is the ranking that and and or compare by: NO_RULE below NO below PARTIAL
     * below YES.
     */
    NO_RULE, NO, PARTIAL, YES;

    public static RuleResult and(RuleResult first, RuleResult second) {
        if (first == NO_RULE || second == NO_RULE) {
            return first == NO_RULE ? second : first;
        }
        return first.compareTo(second) <= 0 ? first : second;
    }

    /**
     * NO_RULE ranks lowest, so it never wins here: or(NO_RULE, NO) gives NO.
     */
    public static RuleResult or(RuleResult first, RuleResult second) {
        return first.compareTo(second) >= 0 ? first : second;
    }
}
