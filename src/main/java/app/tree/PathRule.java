package app.tree;

/** What a rule does with the paths it matches. */
public enum PathRule {
    ALLOW, DENY, REWRITE
}
