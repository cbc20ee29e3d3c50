package app.tree;

import java.util.HashSet;
import java.util.Set;

/**
 * What a module sets for one record: the position on the project's scale, the match range and the weight
 * (negative when unset).
 */
public class Descriptor {
    private final ModuleNode owner;
    final Record record;
    private final Adjustment position;
    private final Match match;
    private final double weight;
    private String note;
    private final Set<Choice> choices = new HashSet<>();

    public Descriptor(ModuleNode owner, Record record, Adjustment position, Match match, double weight) {
        this.owner = owner;
        this.record = record;
        this.position = position;
        this.match = match;
        this.weight = weight;
    }

    public Descriptor(Descriptor other) {
        this(other.owner, other.record, other.position, other.match, other.weight);
    }

    public Adjustment getPosition() {
        return position;
    }

    public Match getMatch() {
        return match;
    }

    public double getWeight() {
        return weight;
    }

    /** The note on the value, null when none is set. */
    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /** The sources that the value names (see {@link ItemSource2}). */
    public Set<Choice> getChoices() {
        return choices;
    }

    /** Writes the parts that are set, for the record. */
    void write(CompactXmlWriter writer, boolean compatibilityMode) {
        writer.name("value");
        writer.stringProperty("record", record.getKey());
        if (position != null) {
            writer.intProperty("position", position.getValue());
        }
        if (match != null && match != Match.ANY) {
            writer.stringProperty("match", match.toString());
        }
        if (weight >= 0.0) {
            writer.doubleProperty("weight", weight);
        }
        writer.beginObject();
    }
}
