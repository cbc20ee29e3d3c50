package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Superklasse für Selektoren
 */
public abstract class Selector extends Ranker {

    private final static String[]typeNames;

	static {
		String[] names = new String[16];
		Arrays.fill(names, "");
		int count = 0;
		// zwei gepackte Abschnitte; jedem Teilstring geht seine Länge als Zeichen voraus
		String[] packed = {"", ""};
		char[] firstLengths = {'\u0004', '\u0007'};
		int[] keys = {58, 94};
		int[] mask = {45, 48, 110, 76, 125, 13, 6};
		for (int seg = 0; seg < packed.length; seg++) {
			String s = packed[seg];
			int len = firstLengths[seg];
			int pos = 0;
			while (s.length() > 0) {
				char[] d = s.substring(pos, pos + len).toCharArray();
				for (int j = 0; j < d.length; j++) {
					d[j] = (char) (d[j] ^ (keys[seg] ^ mask[j % 7]));
				}
				names[count++] = new String(d).intern();
				pos += len;
				if (pos >= s.length()) break;
				len = s.charAt(pos);
				pos++;
			}
		}
		typeNames = names;
	}

	/**
     * Erzeugt aus dem Knoten n einen der konkrete Selektorknoten
     * @param n ein XML Knoten
     * @return Selektor, null falls kein Kindknoten von n einem Selektor entspricht
     */
    public static Selector parse(Node2 n) {
        for (Node2 i : n.getElements()) {
            Selector inst = create(i);
            if (inst != null) return inst;
        }
        return null;
    }

    /**
     * Erzeugt einen Selektor vom angegebenen Typ
     * @param c ein XML Knoten mit dem Namen eines Selektortyps
     * @return Selektor eines Konkreten Typs, null falls c keinem Selektor entspricht
     */
    static Selector create(Node2 c) {
        String type = c.getTagName();
        if (type.equalsIgnoreCase(typeNames[10])) {
			return new AndSelector(c);
		}
        if (type.equalsIgnoreCase(typeNames[11])) {
			return new OrSelector(c);
		}
        if (type.equalsIgnoreCase(typeNames[2])) {
			return new TagSelector(c);
		}
        if (type.equalsIgnoreCase(typeNames[3])) {
			return new NotSelector(c);
		}
        if (type.equalsIgnoreCase(typeNames[15])) {
			return new RangeSelector(c);
		}
        if (type.equalsIgnoreCase(typeNames[5])) {
			return new PrefixSelector(c);
		}
        if (type.equalsIgnoreCase(typeNames[8])) {
			return new TextSelector(c);
		}
        if (type.equalsIgnoreCase(typeNames[14])) {
			return new IdSelector(c);
		}
        if (type.equalsIgnoreCase(typeNames[6])) {
			return new ElementSelector(c);
		}
        if (type.equalsIgnoreCase(typeNames[7])) {
			return new AttributeSelector(c);
		}
        if (type.equalsIgnoreCase(typeNames[9])) {
			return new PseudoSelector(c);
		}
        if (type.equalsIgnoreCase(typeNames[1])) {
			return new ClassSelector(c);
		}
        if (type.equalsIgnoreCase(typeNames[13])) {
			return new CombinatorSelector(c);
		}
        if (type.equalsIgnoreCase(typeNames[0])) {
			return UniversalSelector.instance();
		}
        if (type.equalsIgnoreCase(typeNames[4])) {
			return EmptySelector.instance();
		}
        return null;
    }

    /**
     * Prüft ob der Selektor auf den angegebenen Node passt
     * @param c Knoten fur der Überprüfung
     * @return true falls der Selektor diesen Knoten akzeptiert, sonst false
     */
    public abstract boolean matches(RuleContext c);

    @Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		render(0, builder);
		return builder.toString();
	}

	/**
	* Erzeugt eine Darstellung für den Aufruf von {@code toString}.
     * @param indent Einrückungstiefe
     * @param builder Stringbuffer der mit der Darstellung beschriftet wird
	 */
	public abstract void render(int indent, StringBuilder builder);

	/**
	* Hängt {@code n} Einrückungsschritte an.
	 * @param n Einrückungstiefe
	 * @param c Stringbuffer der mit der Darstellung beschriftet wird
	 */
	void indent(int n, StringBuilder c) {
		for (int i = 0; i < n; i++) {
			c.append(typeNames[12]);
		}
	}
	
    @Override
	public int rank(ChartErrors errors) {
		return 0;
	}

	/**
	 * ermittelt den Anwendungsbereich des Selektors
	 * @return Teilbereich der Ausführungen in welchem der Selektor passen kann
	 */
	public RuleSet extent() {
		return new RuleSet();
	}


	/** The names that the text of a selector node lists, split at commas and white space. */
	static List<String> namesIn(Node2 node) {
		List<String> names = new ArrayList<>();
		String text = node.getText();
		if (text != null) {
			for (String name : text.trim().split("[,\\s]+")) {
				if (!name.isEmpty()) names.add(name);
			}
		}
		return names;
	}

	/** The tags that the text of a selector node names; unknown names are left out. */
	static Set<TreeNode5> tagsIn(Node2 node) {
		Set<TreeNode5> tags = new LinkedHashSet<>();
		for (String name : namesIn(node)) {
			TreeNode5 tag = ResourceHub.getMainService().find(name);
			if (tag != null) tags.add(tag);
		}
		return tags;
	}

	/** The axes that the text of a selector node names; unknown names are left out. */
	static Set<CatalogKey> axesIn(Node2 node) {
		Set<CatalogKey> axes = new LinkedHashSet<>();
		for (String name : namesIn(node)) {
			CatalogKey axis = NameRegistry.find(name);
			if (axis != null) axes.add(axis);
		}
		return axes;
	}

	/** Whether the context holds values on any of the axes. */
	static boolean anyPresent(RuleContext c, Set<CatalogKey> axes) {
		int[] maxValues = c.getMaxValues();
		for (CatalogKey axis : axes) {
			if (maxValues[axis.getIndex()] > 0) return true;
		}
		return false;
	}

	/** Renders one line: the keyword and what the selector asks for. */
	void renderLine(int indent, StringBuilder builder, String keyword, Object what) {
		indent(indent, builder);
		builder.append(keyword).append(' ').append(what).append('\n');
	}
}
