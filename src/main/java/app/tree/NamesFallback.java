package app.tree;

import java.util.ArrayList;
import java.util.List;

/** The tag names of the fallback set: every name of the named sets, once each, in their order. */
final class NamesFallback {

    private NamesFallback() {
    }

    static List<String> tagNames() {
        List<String> names = new ArrayList<>();
        // Order sets the result: Names first, then Wide, Narrow and Plain. The first occurrence of
        // a name keeps its place.
        List<List<String>> sets = List.of(Names.tagNames(), NamesWide.tagNames(), NamesNarrow.tagNames(), NamesPlain.tagNames());
        for (List<String> set : sets) {
            for (String name : set) {
                // Drops names already taken from an earlier set.
                if (!names.contains(name)) {
                    names.add(name);
                }
            }
        }
        return names;
    }
}
