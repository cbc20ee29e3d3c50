package app.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The tags of a catalogue that follows a standard: an item carries the tags of the standard that its catalogue file
 * gives it, and its level in a group complies with the standard where it reaches the group's class.
 * The tag names of each standard are data, read from the setting named after its handler class (see
 * {@link TextUtil#readValue}); a name may carry its key in brackets.
 */
public class Names extends TagHandler {
    private final ScoreEvaluator2 host;
    /**
     * The keys the standard owns. A tag counts only when it equals one of them.
     */
    private final List<String> keys = new ArrayList<>();

    public Names(ScoreEvaluator2 host) {
        this.host = host;
        // getClass makes each subclass read the names of its own setting, not those of Names.
        for (String name : namesOf(getClass())) {
            // A name with brackets is matched by its bracket content only.
            keys.add(TextUtil.hasBrackets(name) ? TextUtil.bracketContent(name) : name);
        }
    }

    static List<String> namesOf(Class<? extends Names> set) {
        // The setting is keyed by the full class name, so each class reads its own setting.
        String raw = TextUtil.readValue(set.getName());
        // A missing or empty setting gives no names, so the standard owns no tag.
        return raw == null || raw.isEmpty() ? Collections.<String>emptyList() : Splitter.split(raw);
    }

    public static List<String> tagNames() {
        return namesOf(Names.class);
    }

    /** The item's tags that belong to the standard, joined by commas; none gives an empty text. */
    @Override
    public String renderTag(Node item) {
        // A ConfigNode is its own body. Other nodes use theirs, which may be null.
        ConfigNode body = item instanceof ConfigNode ? (ConfigNode) item : item.getBody();
        if (body == null) {
            return "";
        }
        StringBuilder tags = new StringBuilder();
        for (String key : body.getSourceKeys()) {
            // Empty keys and keys the standard doesn't own are left out.
            if (key.isEmpty() || !keys.contains(key)) {
                continue;
            }
            if (tags.length() > 0) {
                tags.append(", ");
            }
            tags.append(key);
        }
        return tags.toString();
    }

    @Override
    public String renderLabel(Record record) {
        return record == null ? "" : record.getTitle();
    }

    /** NO_RULE where either the level or the group's class sets nothing, YES from the class up, NO at L0. */
    @Override
    public RuleResult createView(CellValue level, NodeGroup group) {
        CellValue target = group == null ? null : group.getEffectiveClass();
        // Negative values count as unset on either side.
        if (CellValue.isUnset(level) || level.getValue() < 0 || CellValue.isUnset(target) || target.getValue() < 0) {
            return RuleResult.NO_RULE;
        }
        // Levels are compared by rank. Reaching the class exactly counts as YES.
        if (level.rank() >= target.rank()) {
            return RuleResult.YES;
        }
        // Below the class, L0 gives NO and every other level gives PARTIAL.
        return level == CellValue.L0 ? RuleResult.NO : RuleResult.PARTIAL;
    }

    /** The result of the item in the record, for the host's group. */
    @Override
    public String renderBlock(ConfigNode body, Record record) {
        Outcome outcome = body.findMatch(host, record);
        // No match gives a null level and so NO_RULE.
        return createView(outcome == null ? null : outcome.getMode(), host.getScope()).name();
    }
}
