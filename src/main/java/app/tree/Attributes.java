package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Attributes extends Node2
{
	private final Map<String, String> attributes = new HashMap<String, String>();
	private String tagName; 

	Attributes()
	{
		this.tagName = null;
	}

	public Attributes(String tagName)
	{
		this.tagName = tagName;
	}

	public void parseFloat(String tagName){
		this.tagName = tagName;
	}
	
	void mergeAttributes(Map<String, String> extra)
	{
		if (extra != null)
			attributes.putAll(extra);
	}

	public void putAttribute(String attrName, String attrValue)
	{
		if (attributes.containsKey(attrName))
			DebugLog.logf(strings4[3], attrName, attributes.get(attrName), attrValue);

		attributes.put(attrName, attrValue);
	}

	@Override
	public boolean isElement()
	{
		return true;
	}

	@Override
	public String getTagName()
	{
		return tagName;
	}

	@Override
	public String getText()
	{
		StringBuilder sb = new StringBuilder();

		for (Node2 child = firstChild; child != null; child = child.getNextSibling())
		{
			if (child.isTextNode())
				sb.append(child.getText());
		}
		return sb.toString().trim();
	}

	@Override
	public Map<String, String> getAttributes()
	{
		return attributes;
	}

	@Override
	public boolean hasAttr(String key)
	{
		return attributes.containsKey(key);
	}

	@Override
	public String getAttr(String key)
	{
		return attributes.get(key);
	}

	@Override
	public String putAttr(String key, String defaultValue)
	{
		String value = attributes.get(key);
		return (value != null) ? value : defaultValue;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();

		sb.append("").append(tagName);
		for (Map.Entry<String, String> entry : attributes.entrySet())
		{
			String name = entry.getKey();
			String value = entry.getValue();

			sb.append(" ").append(name).append(strings4[4]).append(value).append("");
		}
		
		if (firstChild == null)
		{
			sb.append(strings4[1]);
		} else
		{
			sb.append('>');

			for (Node2 child = getFirstChild(); child != null; child = child.getNextSibling())
			{
				sb.append(child);
			}
			sb.append(strings4[0]).append(tagName).append("");
		}
		return sb.toString();
	}

	@Override
	public void addClass(String... validClasses)
	{
		for (String attribute : attributes.keySet())
		{
			if (!matchesAny(attribute, validClasses))
			{
				DialogReporter.reportError(strings4[2], attribute);
			}
		}
	}

	@Override
	public Node2 withAttributes(Map<String, String> newAttrs)
	{
		Attributes element = new Attributes(tagName);

		element.mergeAttributes(attributes);
		element.mergeAttributes(newAttrs);

		Node2 lastChild = null;

		Node2 child = getFirstChild();

		while (child != null)
		{
			Node2 copy = child.withAttributes(null);

			if (lastChild == null)
				element.setFirstChild(copy);
			else
				lastChild.setNextSibling(copy);

			lastChild = copy;
			child = child.getNextSibling();
		}
		return element;
	}

	@Override
	public boolean attrMatches(String key, String testValue)
	{
		String attrValue = putAttr(key, null);

		if (attrValue == null)
			return testValue == null;

		return attrValue.equalsIgnoreCase(testValue);
	}

	public List<Node2> getChildNodes()
	{
		if (firstChild == null)
			return Collections.emptyList();

		List<Node2> children = new ArrayList<Node2>();
		Node2 child = firstChild;
		while (child != null)
		{
			children.add(child);
			child = child.nextSibling;
		}
		return children;
	}



	private static final String[] strings4;
	// Decodes the encoded string constants: two packed sources, each split into length-prefixed parts.
	static
	{
		String[] strings = new String[5];
		Arrays.fill(strings, "");
		int index = 0;
		String string = "";
		int length = "".length();
		char ch = '\u0002';
		int offset = -1;
		int key = 42;
		boolean secondSource = false;
		while (length > 0)
		{
			offset++;
			String str = string.substring(offset, offset + ch);
			char[] chars = str.toCharArray();
			int i = 0;
			do
			{
				chars[i] = (char) (key ^ chars[i]
						^ (i % 7 == 0 ? 102 : (i % 7 == 1 ? 63 : (i % 7 == 2 ? 121 : (i % 7 == 3 ? 52 : (i % 7 == 4 ? 21 : (i % 7 == 5 ? 105 : 121)))))) );
				i++;
			} while (i < chars.length);
			strings[index++] = new String(chars).intern();
			offset += ch;
			if (offset < length)
			{
				ch = string.charAt(offset);
				continue;
			}
			if (secondSource)
				break;
			string = "";
			length = "".length();
			ch = '\u000e';
			offset = -1;
			key = 38;
			secondSource = true;
		}
		strings4 = strings;
	}
}
