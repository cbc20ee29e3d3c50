package app.tree;

import java.util.List;

/** A standard whose tags and results are those of {@link Names}, with tag names of its own. */
public class NamesPlain extends Names {

    public NamesPlain(ScoreEvaluator2 host) {
        // Through getClass in Names, an instance owns NamesPlain's names.
        super(host);
    }

    public static List<String> tagNames() {
        // Reads the setting named after NamesPlain, not the one of Names.
        return namesOf(NamesPlain.class);
    }
}
