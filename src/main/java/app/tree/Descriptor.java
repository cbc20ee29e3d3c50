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
    /**
     * A HashSet holds each choice at most once, in no particular order.
     */
    private final Set<Choice> choices = new HashSet<>();
    /** The level that the value sets; ANY where it gives a match range instead. */
    private CellValue value = CellValue.ANY;

    public Descriptor(ModuleNode owner, Record record, Adjustment position, Match match, double weight) {
        this.owner = owner;
        this.record = record;
        this.position = position;
        this.match = match;
        this.weight = weight;
    }

    /** A value that sets a level (as a merge of modules gives it) rather than a match range. */
    public Descriptor(ModuleNode owner, Record record, Adjustment position, CellValue value, double weight) {
        // A value that sets a level has no match range of its own, so its match is ANY.
        this(owner, record, position, Match.ANY, weight);
        this.value = value;
    }

    /**
     * The copy gets its own set of choices, but the choices themselves are shared.
     */
    public Descriptor(Descriptor other) {
        this(other.owner, other.record, other.position, other.match, other.weight);
        this.value = other.value;
        this.note = other.note;
        this.choices.addAll(other.choices);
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

    /** The note on the value, by the name that the report generator gives it. */
    public String getText() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /** The sources that the value names (see {@link ItemSource2}). */
    public Set<Choice> getChoices() {
        // This is the live set, so a caller's changes change this value.
        return choices;
    }

    /** The level that the value sets. */
    public CellValue getValue() {
        return value;
    }

    /** The position on the project's scale, as the value editor shows it. */
    public Adjustment getAdjustment() {
        return position;
    }

    /** The position on the project's scale, by the name that the report generator gives it. */
    public Adjustment getKey() {
        return position;
    }

    /** The weight, as the value editor shows it (negative when unset). */
    public double getAmount() {
        return weight;
    }

    /** Whether the module that sets the value may be changed: ValueEditorPanel reads the value as read-only when not. */
    public boolean isReadOnly() {
        return owner.canEdit();
    }

    /** Writes the parts that are set, for the record. */
    void write(CompactXmlWriter writer, boolean compatibilityMode) {
        writer.name("value");
        writer.stringProperty("record", record.getKey());
        // Only the parts that are set are written. A null position is left out.
        if (position != null) {
            writer.intProperty("position", position.getValue());
        }
        // A null match or ANY is left out, so both read back as no match range.
        if (match != null && match != Match.ANY) {
            writer.stringProperty("match", match.toString());
        }
        // A negative weight means unset and is not written. 0 is written.
        if (weight >= 0.0) {
            writer.doubleProperty("weight", weight);
        }
        writer.beginObject();
    }
}
