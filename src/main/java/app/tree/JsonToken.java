package app.tree;

/**
 * One token of a JSON text as JsonReader reads it: a bracket, a separator, a member name or a value.
 */
class JsonToken {
    /**
     * The type of every token is one of these constants.
     */
    static final int BEGIN_OBJECT = 0;
    static final int END_OBJECT = 1;
    /** The comma between two values or members. */
    static final int COMMA = 2;
    /** The colon between a member name and its value. */
    static final int COLON = 3;
    static final int BEGIN_ARRAY = 4;
    static final int END_ARRAY = 5;
    static final int NAME = 6;
    static final int VALUE = 7;

    final int type;

    /* The text of a name, or the value: a String, Integer, Double, Boolean or null. */
    private final Object value;

    JsonToken(int type, Object value) {
        this.type = type;
        this.value = value;
    }

    boolean isBeginObject() {
        return type == BEGIN_OBJECT;
    }

    boolean isEndObject() {
        return type == END_OBJECT;
    }

    boolean isBeginArray() {
        return type == BEGIN_ARRAY;
    }

    boolean isEndArray() {
        return type == END_ARRAY;
    }

    boolean isName() {
        return type == NAME;
    }

    /**
     * True for every VALUE token, including one whose value is null.
     */
    boolean isPrimitive() {
        return type == VALUE;
    }

    Object getValue() {
        return value;
    }

    /** The text of a name or value. */
    @Override
    public String toString() {
        // A null value shows as the text "null".
        return String.valueOf(value);
    }
}
