package app.tree;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The notices that checks of a project raise (requirements that its modules miss): each is logged once, until the
 * project's results are worked out anew or the window that showed them lets them go.
 */
public class Tracker {
    private final Set<String> notices = new LinkedHashSet<>();

    /** The notices of a project (a Workspace). */
    public Tracker(Workspace project) {
    }

    public synchronized void record(String notice) {
        // A null notice is kept as the empty text, so every null counts as one and the same
        // notice.
        String text = notice == null ? "" : notice;
        // Set.add is false for a text already held, so each notice is logged only once until
        // reset.
        if (this.notices.add(text)) {
            LogConsole.log(LogLevel.WARNING, text);
        }
    }

    /** Forgets the notices when the results are worked out anew. */
    public synchronized void reset() {
        this.notices.clear();
    }

    public void clear() {
        this.reset();
    }

    public void release() {
        this.reset();
    }
}
