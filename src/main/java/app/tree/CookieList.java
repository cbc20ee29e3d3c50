package app.tree;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** The cookies of the workspace, of one catalogue or of a tree, by name. */
public class CookieList {

    private final Workspace workspace;
    /**
     * A LinkedHashMap keeps the order in which names were first added, so getCookies lists cookies
     * in that order. A replaced cookie keeps the place of the one it replaces.
     */
    private final Map<String, Cookie> byName = new LinkedHashMap<>();

    /** A list for the given workspace, or for a tree's own cookies (no workspace). */
    public CookieList(Workspace workspace) {
        this.workspace = workspace;
    }

    /** Adds a cookie; it replaces one of the same name. */
    public void add(Cookie cookie) {
        // The key is the cookie's getValue(), and find and load look cookies up by that key.
        byName.put(cookie.getValue(), cookie);
    }

    public Cookie find(String name) {
        return byName.get(name);
    }

    public Collection<Cookie> getCookies() {
        return Collections.unmodifiableCollection(byName.values());
    }

    /** Reads the cookies that the given node holds, adding to those of the same name. */
    public void load(Node2 node) {
        for (Node2 element : node.getElementsByTag(Cookie.ELEMENT)) {
            String name = element.getAttr(Cookie.NAME);
            // An element with no name, or an empty one, adds no cookie.
            if (name == null || name.isEmpty()) {
                continue;
            }
            // A cookie already known by this name reads the element on top of what it holds; it is
            // not replaced.
            Cookie cookie = find(name);
            if (cookie == null) {
                cookie = new Cookie(name, workspace);
                add(cookie);
            }
            cookie.read(element);
        }
    }
}
