/*
 * Builds each dialect's type names by layering extra names over a smaller set, mostly the SQL-92
 * one. Each call builds a fresh, unmodifiable set, so no caller can change the names another
 * caller sees.
 */
package app.tree;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** The column types that each kind of database takes, by the names of its SQL dialect. */
final class SqlTypeSets {
    private SqlTypeSets() {
    }

    /**
     * The base's names keep their order ahead of the added ones, and a name given twice is kept
     * once, at its first place.
     */
    private static Collection<String> of(Collection<String> base, String... more) {
        Set<String> names = new LinkedHashSet<>(base);
        names.addAll(Arrays.asList(more));
        return Collections.unmodifiableSet(names);
    }

    /** The types of SQL-92 that every database takes. */
    static Collection<String> genericTypeNames() {
        return of(Collections.<String>emptySet(), "CHAR", "VARCHAR", "INTEGER", "SMALLINT", "NUMERIC", "DECIMAL",
                "FLOAT", "REAL", "DOUBLE PRECISION", "DATE", "TIME", "TIMESTAMP");
    }

    static Collection<String> basicTypeNames() {
        return of(genericTypeNames(), "BIGINT");
    }

    static Collection<String> commonTypeNames() {
        return of(basicTypeNames(), "BOOLEAN");
    }

    /**
     * For example, this yields the twelve generic names followed by BIGINT, BOOLEAN, CLOB and
     * BLOB, sixteen names in that order.
     */
    static Collection<String> standardTypeNames() {
        return of(commonTypeNames(), "CLOB", "BLOB");
    }

    static Collection<String> sharedTypeNames() {
        return of(standardTypeNames(), "NCHAR", "NVARCHAR");
    }

    static Collection<String> defaultTypeNames() {
        return of(basicTypeNames(), "TINYINT", "TEXT", "BLOB", "DATETIME");
    }

    static Collection<String> compactTypeNames() {
        // This set starts from an empty set rather than the generic one, so of the SQL-92 names it
        // holds only INTEGER, REAL and NUMERIC.
        return of(Collections.<String>emptySet(), "INTEGER", "REAL", "TEXT", "BLOB", "NUMERIC");
    }

    static Collection<String> serverTypeNames() {
        return of(basicTypeNames(), "BIT", "TINYINT", "NVARCHAR", "DATETIME", "TEXT", "IMAGE");
    }

    static Collection<String> extendedTypeNames() {
        return of(commonTypeNames(), "TEXT", "BYTEA", "SERIAL", "BIGSERIAL");
    }

    static Collection<String> fullTypeNames() {
        return of(genericTypeNames(), "NUMBER", "VARCHAR2", "NVARCHAR2", "CLOB", "BLOB", "RAW");
    }

    static Collection<String> legacyTypeNames() {
        return of(genericTypeNames(), "LONG VARCHAR", "GRAPHIC", "VARGRAPHIC");
    }
}
