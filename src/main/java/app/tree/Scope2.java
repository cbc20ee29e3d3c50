/*
 * Represents a scope either as a day-count kind or as a numeric extent. Shared instances cover the
 * blank and unset kinds, and a cache holds one instance for each other kind. parse treats
 * bracketed text as an expression for the workspace controller and any other text as a kind.
 * mostSpecific chooses among several scopes, preferring the highest kind value and falling back to
 * the largest extent.
 */
package app.tree;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Scope2 {

    public static final Scope2 BLANK;
    public static final Scope2 UNSET;

    private DayCount kind;
    private Quantity extent;

    public static Scope2 of(DayCount s) {
        // A null kind is logged and yields UNSET. The BLANK and UNSET kinds map to the shared
        // constants, so they never enter the cache.
        if (s == null) DebugLog.info(MAKE_NULL_SCOPE);
        if (s == null) return UNSET;
        if (s == DayCount.BLANK) return BLANK;
        if (s == DayCount.UNSET) return UNSET;
        // one shared instance per kind
        Scope2 r = cache.get(s);
        if (r == null) {
            r = new Scope2(s);
            cache.put(s, r);
        }
        return r;
    }

    public static Scope2 ofIndex(int i) {
        DayCount result = DayCount.of(i);
        return of(result);
    }

    public static Scope2 parse(Workspace archive, String value) {
        // Null or empty text gives BLANK. Only text that both starts with '[' and ends with ']'
        // goes to the controller: "[3]" is an expression, while "[3" and "3" go to DayCount.parse.
        // Expression scopes are new instances each time and are not cached.
        if (value == null || value.isEmpty()) return BLANK;
        if (value.charAt(0) != '[') {
            return of(DayCount.parse(value));
        }

        if (value.charAt(value.length() - 1) != ']') {
            return of(DayCount.parse(value));
        }

        Quantity r = archive.getController().parseValue(value);
        return new Scope2(r);
    }

    private Scope2(DayCount scope) {
        this.kind = scope;
    }

    public Scope2(Quantity expr) {
        // A null expression is logged but still stored, giving a scope with neither kind nor
        // extent.
        if (expr == null) DebugLog.info(BAD_SCOPE_DATA);
        this.extent = expr;
    }

    public DayCount getKind() {
        return kind;
    }

    public Quantity getExtent() {
        return extent;
    }

    /**
     * Tracks two candidates in one pass: the scope with the highest kind value and the one with
     * the largest extent value. Only a strictly greater value replaces a candidate, so ties keep
     * the earlier scope, and null entries are skipped. Any kind wins over any extent: scopes with
     * kind values 2 and 5 plus one with extent 9.0 give the kind-5 scope. The result is null only
     * when no scope has either.
     */
    public static Scope2 mostSpecific(Scope2... scopes) {
        if (scopes == null) DebugLog.info(NO_SCOPES);

        Scope2 vh = null;
        Scope2 se = null;
        for (Scope2 s : scopes) {
            if (s == null) continue;
            {
                DayCount h = s.getKind();
                if (h != null && (vh == null || vh.getKind().getValue() < h.getValue())) {
                    vh = s;
                }
            }
            {
                Quantity v = s.getExtent();
                if (v != null && (se == null || se.getExtent().getDoubleValue() < v.getDoubleValue())) {
                    se = s;
                }
            }
        }

        if (vh != null) return vh;
        if (se != null) return se;
        return null;
    }

    @Override
    public String toString() {
        // The kind takes precedence over the extent in the text; a scope with neither prints the
        // empty-scope constant.
        if (kind != null) return kind.toString();
        if (extent != null) return extent.toString();
        return EMPTY_SCOPE;
    }

    Scope2(DayCount kind, ScopeAccess tag) {
        this(kind);
    }

    /**
     * Filled lazily by of, one entry per kind other than BLANK and UNSET.
     */
    private static final Map<DayCount, Scope2> cache;

    private static final String[] STRINGS;

    // Decodes the packed string table, then creates the shared scopes.
    static {
        String[] decoded = new String[4];
        Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 17;
        int pos = -1;
        int key = 115;
        boolean secondPart = false;
        // Two-pass decode: after the first packed string is used up, the loop switches to a second
        // one with a new key. Each character is XORed with that key combined with a mask cycling
        // every 7 positions.
        while (packedLength > 0) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 28;
                        break;
                    case 1:
                        mask = 25;
                        break;
                    case 2:
                        mask = 31;
                        break;
                    case 3:
                        mask = 40;
                        break;
                    case 4:
                        mask = 106;
                        break;
                    case 5:
                        mask = 113;
                        break;
                    default:
                        mask = 91;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = 17;
            pos = -1;
            key = 46;
            secondPart = true;
        }
        STRINGS = decoded;
        // The shared scopes are built here through subclasses, and the cache is assigned last in
        // the block.
        BLANK = new DefaultScope();
        UNSET = new UnsetScope();
        cache = new HashMap<>();
    }

    /**
     * These read STRINGS and so must stay after the static block.
     */
    private static final String MAKE_NULL_SCOPE = STRINGS[0];
    private static final String BAD_SCOPE_DATA = STRINGS[2];
    private static final String NO_SCOPES = STRINGS[3];

    private static final String EMPTY_SCOPE = STRINGS[1];

}
