package app.tree;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Node of a document tree.
 */
abstract public class Node2 {
	private Node2 parent = null;
	protected Node2 nextSibling = null;
	protected Node2 firstChild = null;
	
	/**
	 * Sets the parent.
	 * 
	 * @param parent
	 *            parent node
	 */
	void setParent(Node2 parent) {
		this.parent = parent;
	}

	/**
	 * Sets the next sibling, which gets the parent of this node.
	 * 
	 * @param nextSibling
	 *            next sibling or {@code null}
	 */
	void setNextSibling(Node2 nextSibling) {
		this.nextSibling = nextSibling;
		if (this.nextSibling == null)
			return;

		this.nextSibling.setParent(parent);
	}

	/**
	 * Sets the first child and makes this node the parent of it and its siblings.
	 * 
	 * @param firstChild
	 * 			first child node or {@code null}
	 */
	public void setFirstChild(Node2 firstChild) {
		this.firstChild = firstChild;

		Node2 child = firstChild;
		
		while (child != null) {
			child.setParent(this);
			child = child.getNextSibling();
		}
	}

	/**
	 * Appends a node; as the first child if currently no children, else as last
	 * sibling of the first child.
	 * 
	 * @param firstSibling
	 * 			node to append, together with its following siblings
	 */
	public void appendChild(Node2 firstSibling) {
		
		Node2 sibling = firstSibling;
		
		while (sibling != null)
		{	
			sibling.setParent(this);
			sibling = sibling.getNextSibling();
		}

		if (this.firstChild == null)
			this.firstChild = firstSibling;
		else {
			Node2 lastChild = this.firstChild;
			while (lastChild.nextSibling != null)
				lastChild = lastChild.nextSibling;
			lastChild.setNextSibling(firstSibling);
		}
	}

	/**
	 * Whether this {@code Node} is an element.
	 * 
	 * @return 
	 *            whether this node is an {@link Attributes}
	 */
	public boolean isElement() {
		return false;
	}
	
	/**
	 * Whether this {@code Node} is simple text.
	 * 
	 * @return 
	 * 		true if this is a text node
	 */
	public boolean isTextNode() {
		return false;
	}

	/**
	 * Returns the parent node.
	 * 
	 * @return 
	 *            parent node
	 */
	public Node2 getParent() {
		return this.parent;
	}

	/**
	 * Returns the sibling node.
	 * 
	 * @return 
	 *            sibling node or {@code null} if none
	 */
	public Node2 getNextSibling() {
		return this.nextSibling;
	}

	/**
	 * Returns first child node.
	 * 
	 * @return 
	 *            first child node or {@code null} if none.
	 */
	public Node2 getFirstChild() {
		return this.firstChild;
	}

	/**
	 * Returns the first child {@link Attributes} with the given name.
	 * 
	 * @param attributeName
	 *            name of the child.
	 * @return 
	 *            named child or {@code null}
	 */
	public Attributes findFirstByTag(String attributeName) {
		Node2 child = getFirstChild();

		while (child != null) {
			if (child.isElement()
				&& child.getTagName().equals(attributeName))
					return (Attributes) child;

			child = child.getNextSibling();
		}

		return null;
	}

	/**
	 * Returns the first child {@link Attributes} with the given name.
	 * 
	 * @param attributeName
	 *            name of the child.
	 * @param caseInsensitive
	 *            names are compared case-insensitively if {@code true}
	 * @return 
	 *            named child or {@code null}
	 */
	public Attributes findChild(String attributeName, boolean caseInsensitive) {
		if (!caseInsensitive)
			return findFirstByTag(attributeName);

		Node2 child = getFirstChild();

		while (child != null) {
			if (child.isElement()
				&& child.getTagName().equalsIgnoreCase(attributeName))
					return (Attributes) child;

			child = child.getNextSibling();
		}

		return null;
	}

	/**
	 * Returns the text of the first child element with the given name, compared
	 * case-insensitively, or the given value if there is no such child.
	 */
	public String findFirstByTagOptCase(String attributeName, String atDefault) {
		Attributes child = findChild(attributeName, true);
		return child == null ? atDefault : child.getText();
	}

	/**
	 * Return the first child {@link Attributes} with one of the given names.
	 * 
	 * @param oneOfAttributeNames
	 *            names of the children
	 * @return 
	 *            first matching child or {@code null}
	 */
	public Attributes findFirstByAnyTag(String... oneOfAttributeNames) {
		Set<String> attributeSet = new HashSet<>(Arrays.asList(oneOfAttributeNames));
		Node2 child = getFirstChild();

		while (child != null) {
			if (child.isElement()
				&& attributeSet.contains(child.getTagName()))
					return (Attributes) child;

			child = child.getNextSibling();
		}

		return null;
	}

	/**
	 * Returns an {@link Iterator} for children of the given tag.
	 * 
	 * @param tag
	 *            children with matching name are accepted
	 * @return 
	 *            matching children
	 */
	public Iterator<Node2> iteratorByTag(String tag) {
		if (firstChild == null)
			return EMPTY.iterator();
		return new ElementIterator(tag, this);
	}

	/**
	 * Returns the child elements in document order.
	 *
	 * @return 
	 *            a list of all child elements
	 */
	public List<Node2> getElements() {
		ArrayList<Node2> attributeList = new ArrayList<>();
		collectChildElements(attributeList);
		return attributeList;
	}

	/**
	 * Adds all child elements to the list.
	 * 
	 * @param attributeList
	 * 			list of child elements
	 */
	public void collectChildElements(List<Node2> attributeList) {
		Node2 child = getFirstChild();
		while (child != null) {
			if (child.isElement())
				attributeList.add(child);
			child = child.getNextSibling();
		}
	}

	/**
	 * Returns a {@link List} of the child elements with the given tag. If there is
	 * no such child an empty list is returned.
	 * 
	 * @param tag
	 * 			tag
	 * @return 
	 *            list of matching children
	 */
	public List<Node2> getElementsByTag(String tag) {
		List<Node2> result = null;

		Node2 sibling = getFirstChild();
		while (sibling != null) {
			if (sibling.isElement()
				&& sibling.getTagName().equals(tag)) {
				if (result == null)
					result = new ArrayList<>();
				result.add(sibling);
			}
			sibling = sibling.getNextSibling();
		}
		
		if (result == null)
			return Collections.emptyList();
		return result;
	}

	/**
	 * Returns a list of the child elements bearing one of the given tags.
	 * 
	 * @param oneOfTags
	 *            tags
	 * @return 
	 *            list of matching children
	 */
	public List<Node2> getElementsByAnyTag(String... oneOfTags) {
		Set<String> tagSet = new HashSet<>(Arrays.asList(oneOfTags));
		ArrayList<Node2> result = new ArrayList<>();
		collectChildrenOfAny(result, tagSet);
		return result;
	}

	/**
	 * Adds all child elements bearing one of the given tags to the given {@link List}.
	 * 
	 * @param result
	 *            list
	 * @param tagSet
	 *            listed tags
	 */
	public void collectChildrenOfAny(List<Node2> result, Set<String> tagSet) {
		Node2 sibling = getFirstChild();
		while (sibling != null) {
			if (sibling.isElement()
				&& tagSet.contains(sibling.getTagName()))
					result.add(sibling);
			sibling = sibling.getNextSibling();
		}
	}

	/**
	 * Returns a {@link List} of all elements in the node
	 * tree below this node bearing the given tag.
	 * 
	 * @param tag
	 *            element name
	 * @return 
	 *            list of (in)direct children bearing the given tag.
	 */
	public List<Node2> getDescendants(String tag) {
		ArrayList<Node2> result = new ArrayList<>();
		collectDescendants(result, tag);
		return result;
	}

	/**
	 * Adds all elements in node tree with name matching {@code tag} to the given {@link List}.
	 * 
	 * @param result
	 *            list of matching elements
	 * @param tag
	 *            element name
	 */
	void collectDescendants(List<Node2> result, String tag) {
		Node2 sibling = getFirstChild();
		while (sibling != null) {
			if (sibling.isElement()) {
				if (sibling.getTagName().equals(tag))
					result.add(sibling);
				sibling.collectDescendants(result, tag);
			}
			sibling = sibling.getNextSibling();
		}
	}

	/**
	 * Returns the name of the node.
	 * 
	 * @return 
	 *            name or {@code null}
	 */
	public String getTagName() {
		return null;
	}
	
	/**
	 * Returns a text associated with the node.
	 * 
	 * @return 
	 *            text content
	 */
	public abstract String getText(); 

	/**
	 * Returns a number value associated with the node.
	 * 
	 * @return 
	 *            a double primitive value of the node text
	 */
	public double getTextAsDouble() {
		String textContent = getText();
		if (textContent.endsWith("")) //$NON-NLS-1$
			return Double.parseDouble(textContent.substring(0, textContent.length() - 1)) / 100.;
		else
			return Double.parseDouble(textContent);
	}

	/**
	 * 
	 * @return 
	 *         map of attribute names and values, {@code null} here
	 */
	
	public Map<String, String> getAttributes() {
		return null;
	}

	/**
	 * 
	 * @param attributeName 
	 * 			name of attribute
	 * @return 
	 * 		true if attribute exists
	 */
	
	public abstract boolean hasAttr(String attributeName);

	/**
	 * Returns the value associated with the given attribute name.
	 * 
	 * @param attributeName 
	 * 			name of attribute
	 * @return 
	 * 		value for attribute name
	 */
	public abstract String getAttr(String attributeName);

	/**
	 * Returns the value for {@code attributeName}, 
	 * or the given value {@code atDefault}.
	 * 
	 * @param attributeName 
	 * 			name of attribute
	 * @param atDefault 
	 * 			fail-safe value
	 * @return value for attribute name or {@code atDefault}
	 */
	public abstract String putAttr(String attributeName, String atDefault);

	/**
	 * Returns a boolean value constructed for the value of the given attribute
	 * name, or {@code false} if the attribute does not exist or is not recognized.
	 * 
	 * @param attributeName 
	 * 			name of attribute
	 * @return 
	 * 		boolean value for name
	 */
	public boolean getBooleanAttr(String attributeName) {
		return getBooleanAttr(attributeName, false);
	}

	/**
	 * Returns a boolean value for the given attribute of {@link #getAttribute}, or the
	 * given value {@code atDefault} when the attribute does not exist, its value
	 * is not recognized or reading it fails.
	 * 
	 * @param attributeName 
	 * 			name of attribute
	 * @param atDefault 
	 * 			fail-safe boolean value
	 * @return value for attribute or {@code atDefault}
	 */
	public boolean getBooleanAttr(String attributeName, boolean atDefault) {
		try {
			String value = getAttr(attributeName);
			if (value == null)
				return atDefault;
			else if (value.equalsIgnoreCase(strings[1]))
				return true;
			else if (value.equalsIgnoreCase(strings[3]))
				return false;
			else if (value.equalsIgnoreCase("")) //$NON-NLS-1$
				return true;
			else if (value.equalsIgnoreCase("")) //$NON-NLS-1$
				return false;
			else if (value.equalsIgnoreCase(strings[9]))
				return true;
			else if (value.equalsIgnoreCase(strings[10]))
				return false;
			else if (value.equalsIgnoreCase("")) //$NON-NLS-1$
				return true;
			else if (value.equalsIgnoreCase("")) //$NON-NLS-1$
				return false;
			else if (value.equalsIgnoreCase(strings[6]))
				return true;
			else if (value.equalsIgnoreCase("")) //$NON-NLS-1$
				return true;
			else if (value.equals("")) //$NON-NLS-1$
				return true;
			else if (value.equals("")) //$NON-NLS-1$
				return false;
			else if (value.equalsIgnoreCase(strings[7]))
				return true;
			else if (value.equalsIgnoreCase(strings[4]))
				return false;
			else
				return atDefault;
		} catch (Exception e) {
			return atDefault;
		}
	}

	/**
	 * Returns an integer value for the attribute value, or {@code atDefault}
	 * if the attribute does not exist or parsing fails.
	 * 
	 * @param attributeName 
	 * 			name of attribute
	 * @param atDefault 
	 * 			fail-safe integer value
	 * @return attribute value
	 */
	public int getIntAttr(String attributeName, int atDefault) {
		try {
			String value = getAttr(attributeName);
			if (value == null)
				return atDefault;
			return Integer.parseInt(value);
		} catch (Exception e) {
			return atDefault;
		}
	}

	/**
	 * Returns a float value of an attribute value.
	 * 
	 * @param attributeName 
	 * 			name of attribute
	 * @param atDefault 
	 * 			fail-safe float value
	 * @return attribute value
	 */
	public float getFloatAttr(String attributeName, float atDefault) {
		try {
			String value = getAttr(attributeName);
			if (value == null)
				return atDefault;
			if (value.endsWith("")) //$NON-NLS-1$
				return parseFloat(value.substring(0, value.length() - 1)) / 100f;
			else
				return parseFloat(value);
		} catch (Exception e) {
			return atDefault;
		}
	}

	/**
	 * Returns a double value of an attribute value.
	 * 
	 * @param attributeName 
	 * 			name of attribute
	 * @param atDefault 
	 * 			fail-safe double value
	 * @return attribute value
	 */
	public double getDoubleAttr(String attributeName, double atDefault) {
		try {
			String value = getAttr(attributeName);
			if (value == null)
				return atDefault;
			if (value.endsWith("")) //$NON-NLS-1$
				return parseDouble(value.substring(0, value.length() - 1)) / 100.;
			else
				return parseDouble(value);
		} catch (Exception e) {
			return atDefault;
		}
	}

	/**
	 * 
	 * @param s
	 *            text
	 * @return
	 *            float
	 * @throws ParseException
	 * 			the text could not be parsed with the locale's number format either
	 */
	private float parseFloat(String s) throws ParseException {
		try {
			return Float.parseFloat(s);
		} catch (NumberFormatException e) {
			return NumberFormat.getInstance(Localizer.getLocale()).parse(s).floatValue();
		}
	}

	/**
	 * 
	 * @param s
	 *            text
	 * @return 
	 * 			double
	 * @throws ParseException
	 * 			the text could not be parsed with the locale's number format either
	 */
	private double parseDouble(String s) throws ParseException {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return NumberFormat.getInstance(Localizer.getLocale()).parse(s).doubleValue();
		}
	}

	/**
	 * Logs the child elements with unknown names to the {@code logConsole}.
	 * 
	 * @param logConsole 
	 * 			console reference
	 * @param knownAttributes 
	 * 			array of known names
	 */
	public void logUnknownAttributes(String logConsole, String... knownAttributes) {
		for (Node2 attribute : getElements()) {
			if (!matchesAny(attribute.getTagName(), knownAttributes))
				LogConsole.logDetailed(logConsole, attribute);
		}
	}

	/**
	 * Returns {@code true} if the name is listed in {@code knownAttributes},
	 * {@code false} otherwise.
	 * 
	 * @param name 
	 * 			name of attribute
	 * @param knownAttributes 
	 *            list of known attribute names
	 * @return 
	 * 		true if the name is listed
	 */
	protected boolean matchesAny(String name, String[] knownAttributes) {
		for (String knowAttribute : knownAttributes)
			if (name.equals(knowAttribute))
				return true;
		return false;
	}

	/**
	 * Clears the attributes with the given names.
	 * 
	 * @param attributeNames 
	 * 			list of attribute names  
	 */
	public abstract void addClass(String... attributeNames);
	
	/**
	 * Quotes text for use with serialization.
	 * 
	 * @param raw 
	 *            text to be quoted
	 * @return 
	 *            quoted text
	 */
	public static String escape(String raw) {
		if (raw == null)
			return null;

		int firstPosition = raw.indexOf('<');
		int nextPosition = raw.indexOf('&');
		int doubleQuotePosition = raw.indexOf('"');
		if ((firstPosition < 0)
			&& (nextPosition < 0)
			&& (doubleQuotePosition < 0))
				return raw;

		/*
		 * at this point at least one of '<', '&' and '"' occurs,
		 * so the whole raw text is looped and quoted
		 */
		StringBuilder result = new StringBuilder(raw.length());
		for (int i = 0; i < raw.length(); i++) {
			char c = raw.charAt(i);
			switch (c) {
				case '<':
					result.append(strings[0]);
					break;
				
				case '&':
					result.append(strings[11]);
					break;

				case '"':
					result.append(strings[8]);
					break;

				case '\'':
					result.append(strings[5]);
					break;
				
				case '>':
					result.append(strings[2]);
					break;

				default:
					result.append(c);
					break;
			}
		}
		return result.toString();
	}


	/**
	 * Returns a node for the given attribute names and values.
	 * 
	 * @param attributes
	 * 		attribute names and values
	 * @return 
	 * 		node
	 */
	abstract public Node2 withAttributes(Map<String, String> attributes);

	/**
	 * Whether a node has the given value for the named attribute.
	 * 
	 * @param attribute 
	 * 			name of attribute
	 * @param value 
	 * 			expected value of attribute
	 * @return 
	 * 		true if the attribute has the value
	 */
	abstract public boolean attrMatches(String attribute, String value);
	
	private static final String[] strings;
	private static final List<Node2> EMPTY;

	// decodes the string table
	static {
		String[] decoded = new String[12];
		Arrays.fill(decoded, "");
		int count = 0;
		TextUtil[] initialGuards = new TextUtil[4];
		String encoded = "";
		int length = "".length();
		char partLength = '\u0004';
		setGuards(initialGuards);
		int position = -1;
decoding:	while (length > 0) {
			int key = 56;
			position++;
			String part = encoded.substring(position, position + partLength);
			int stage = -1;
			while (true) {
				char[] chars = part.toCharArray();
				int j = 0;
				do {
					int mask;
					switch (j % 7) {
						case 0:
							mask = 72;
							break;
						case 1:
							mask = 11;
							break;
						case 2:
							mask = 15;
							break;
						case 3:
							mask = 120;
							break;
						case 4:
							mask = 120;
							break;
						case 5:
							mask = 112;
							break;
						default:
							mask = 120;
							break;
					}
					chars[j] = (char) (chars[j] ^ (key ^ mask));
					j++;
				} while (j < chars.length);
				String value = new String(chars).intern();
				switch (stage) {
					case 0:
						decoded[count++] = value;
						if ((position += partLength) < length) {
							partLength = encoded.charAt(position);
							break;
						}
						break decoding;

					default:
						decoded[count++] = value;
						if ((position += partLength) < length) {
							partLength = encoded.charAt(position);
							continue decoding;
						}
						encoded = "";
						length = "".length();
						partLength = '\u0002';
						position = -1;
						break;
				}
				key = 93;
				position++;
				part = encoded.substring(position, position + partLength);
				stage = 0;
			}
		}
		strings = decoded;
		EMPTY = Collections.emptyList();
	}

	public static void setGuards(TextUtil[] guards) {
		Node2.guards = guards;
	}

	public static TextUtil[] getGuards() {
		return guards;
	}

	private static TextUtil[] guards;

}
