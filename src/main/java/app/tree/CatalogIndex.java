package app.tree;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The index of the loaded catalogues: the aliases under which each is known, resolved to its name, and the
 * handle that each is attached under.
 */
final class CatalogIndex {
    /**
     * Both maps are static and shared by the whole program.
     */
    private static final Map<String, String> namesByAlias = new HashMap<>();
    private static final Map<Catalog, CatalogHandle> handles = new HashMap<>();

    private CatalogIndex() {
    }

    static Collection<String> getAliases() {
        // The live key set, which later registrations change.
        return namesByAlias.keySet();
    }

    /** The name of the catalogue known under the alias, or null. */
    static String resolve(final String alias) {
        return namesByAlias.get(alias);
    }

    /** Makes every alias of the catalogue resolve to its name. */
    static void register(final Catalog catalog) {
        for (final String alias : catalog.getAliases()) {
            // A later catalogue with the same alias takes the alias over. Nothing in this class
            // ever removes an alias.
            namesByAlias.put(alias, catalog.getName());
        }
    }

    static void attach(final Catalog catalog, final CatalogHandle handle) {
        handles.put(catalog, handle);
    }
}
