/*
 * Leaf node holding trimmed text; it has no attributes, so attribute lookups report absence or
 * return the given default.
 */
package app.tree;

import java.util.Map;

public class TextNode extends Node2
{
	private String text;

	public TextNode(String text)
	{
		// A null text throws NullPointerException here.
		this.text = text.trim();
	}

	@Override
	public boolean isTextNode()
	{
		return true;
	}

	@Override
	public String getText()
	{
		return text;
	}

	@Override
	public boolean hasAttr(String key)
	{
		return false;
	}

	@Override
	public String getAttr(String key)
	{
		return null;
	}

	@Override
	public String putAttr(String key, String defVal)
	{
		return defVal;
	}

	@Override
	public String toString()
	{
		return text;
	}

	@Override
	public void addClass(String... validClasses)
	{
	}

	@Override
	public Node2 withAttributes(Map<String, String> newAttrs)
	{
		// The copy ignores newAttrs, since a text node keeps no attributes.
		return new TextNode(text);
	}

	@Override
	public boolean attrMatches(String key, String value)
	{
		return false;
	}
}
