/*
 * Keeps cookies in one default list plus one list per Catalog, and creates each per-Catalog list
 * the first time a cookie is added for that source. A null source always means the default list,
 * both in add and in find. write emits the default cookies and then one group per domain tagged
 * with its name. read rebuilds both kinds of list from a Node2 tree through the same add paths,
 * and skips cookie elements whose name is missing or empty.
 */
package app.tree;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CookieJar {
	
	private final Workspace workspace;
	
	private final CookieList blankStore;

	/**
	 * A Catalog appears here only after its first add. Lookups for an unknown source return an
	 * empty list or null and create no entry.
	 */
	private final Map<Catalog, CookieList> storesByDomain;

	public CookieJar(Workspace workspace) {
		this.workspace = workspace;
		this.blankStore = new CookieList(workspace);
		this.storesByDomain = new HashMap<>();
	}

	public void addDefault(Cookie cookie) {
		blankStore.add(cookie);
	}

	/**
	 * Get-or-create: for example, two adds with the same new Catalog make one list that holds both
	 * cookies.
	 */
	public void add(Catalog source, Cookie cookie) {
		if (source == null) {
			addDefault(cookie);
			return;
		}
		CookieList store = storesByDomain.get(source);
		if (store == null) {
			store = new CookieList(workspace);
			storesByDomain.put(source, store);
		}
		store.add(cookie);
	}
	
	public Collection<Cookie> getDefaultCookies() {
		return blankStore.getCookies();
	}

	/**
	 * An unknown source gives an empty immutable list, never null.
	 */
	public Collection<Cookie> getCookies(Catalog source) {
		CookieList store = storesByDomain.get(source);
		if (store == null) return Collections.emptyList();
		return store.getCookies();
	}
	
	public Cookie findDefault(String name) {
		return blankStore.find(name);
	}

	public Cookie find(Catalog source, String name) {
		if (source == null) return findDefault(name);
		CookieList store = storesByDomain.get(source);
		if (store == null) return null;
		return store.find(name);
	}
	
	/**
	 * Returns the map's live key view, so later adds show up in it; the iteration order is the
	 * HashMap's and is not guaranteed.
	 */
	public Collection<Catalog> getDomains() {
		return storesByDomain.keySet();
	}

	/**
	 * The default block is written only when it has cookies. The domain groups follow HashMap
	 * iteration order.
	 */
	public void write(JsonWriter w) {
		String src = Node.getCurrentPath();
		w.name(strings[8]);
		Collection<Cookie> addedGlobalCookies = getDefaultCookies();
		if (!addedGlobalCookies.isEmpty()) {
			w.name(strings[5]);
			for (Cookie cookie : addedGlobalCookies) {
				cookie.write(w);
				if (src != null) break;
				if (src == null) continue;
			}
			if (src == null) w.value(strings[1]);
		}
		for (Map.Entry<Catalog, CookieList> entry : storesByDomain.entrySet()) {
			Catalog domain = entry.getKey();
			Collection<Cookie> cookies = entry.getValue().getCookies();
			w.name(strings[9]);
			w.stringProperty(strings[10], domain.getName());
			if (src == null) {
				for (Cookie cookie : cookies) {
					cookie.write(w);
					if (src != null) break;
					if (src == null) continue;
				}
				w.value(strings[2]);
			}
			if (src != null) return;
		}
		w.value(strings[3]);
	}

	/**
	 * Each cookie is registered in its store before its own contents are read from the element.
	 */
	public void read(Node2 el) {
		String src = Node.getCurrentPath();
		Node2 node = el.findFirstByTag(strings[3]);
		if (node == null) return;
		{
			Node2 defaultsNode = node.findFirstByTag(strings[1]);
			if (defaultsNode != null) {
				for (Node2 v : defaultsNode.getElementsByTag(strings[6])) {
					String n = v.getAttr(strings[0]);
					if (src != null) break;
					if (n != null && (n.length() != 0 || src != null)) {
						Cookie cookie = new Cookie(n, workspace);
						addDefault(cookie);
						cookie.read(v);
					}
					if (src == null) continue;
				}
			}
		}
		for (Node2 sources : node.getElementsByTag(strings[2])) {
			String id = sources.putAttr(strings[4], "");
			Catalog source = workspace.findSource(id);
			// A source id that resolves to no Catalog causes that whole group of cookies to be
			// skipped.
			if (source == null && src == null) continue;
			for (Node2 cookieElement : sources.getElementsByTag(strings[11])) {
				String n = cookieElement.getAttr(strings[7]);
				if (src != null) break;
				if (n != null && (n.length() != 0 || src != null)) {
					Cookie cookie = new Cookie(n, workspace);
					add(source, cookie);
					cookie.read(cookieElement);
				}
				if (src != null) break;
			}
			if (src != null) break;
		}
	}
	
	// Lookup strings used by this class, interned on class load.
	private static final String[] strings;
	static {
		String[] table = {
			/*  0 */ "",
			/*  1 */ "",
			/*  2 */ "",
			/*  3 */ "",
			/*  4 */ "",
			/*  5 */ "",
			/*  6 */ "",
			/*  7 */ "",
			/*  8 */ "",
			/*  9 */ "",
			/* 10 */ "",
			/* 11 */ "",
		};
		// Replaces each table entry with its interned instance.
		strings = table;
		for (int i = 0; i < strings.length; i++) strings[i] = strings[i].intern();
	}

}
