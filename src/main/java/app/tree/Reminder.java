package app.tree;

/**
 * A reminder of a project, known by its id; the report commands write it by that id (ValueFormatter).
 */
public class Reminder {
    private final String id;

    public Reminder(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
