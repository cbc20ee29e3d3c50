/*
 * Represents a titled group of pages with a subtitle, a note, a tag set and an owned child
 * container, `pageList`. The formatted display label is cached in `label`, and changing the title
 * or subtitle resets that cache. Mutators that start with an `isEditable()` check return silently
 * unless the owning workspace is active. `read` builds an instance from a `Node2`, and `write`
 * emits one through `CompactXmlWriter`, either in full or as a short index-based label.
 */
package app.tree;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class Bookmark
{
	void detachPages()
	{
		pageList.refresh();
	}

	void refreshPages()
	{
		pageList.reset();
	}

	public Bookmark(Context2 shelf, String title, String subtitle)
	{
		this.shelf = shelf;

		this.title = title;
		this.subtitle = subtitle;
		// The tag set and the page container are both bound to the workspace that owns the shelf.
		tags = new ItemSet(shelf.owner);
		label = null;

		pageList = ModuleNode.create(shelf.owner);
		// The page container records this bookmark as its owner.
		pageList.setOwner(this);
	}

	public String getTitle()
	{
		return title;
	}

	public String indexedTitle(boolean asLabel)
	{
		String rv;
		if(asLabel)
		{
			// The label form is a fixed prefix followed by this bookmark's position in the shelf's
			// groups, so position 2 yields the prefix plus "2".
			int index = shelf.getGroups().indexOf(this);
			rv = strings[2] + index;
		}
		else rv = title;
		return rv;
	}

	public void setTitle(String title)
	{
		this.title = title;
		// Clearing the cache makes the next `formatLabel` call rebuild the label from the new
		// title.
		label = null;
	}

	public String getSubtitle()
	{
		return subtitle;
	}

	public void setSubtitle(String subtitle)
	{
		this.subtitle = subtitle;
		label = null;
	}

	public String formatLabel()
	{
		// The label is built lazily from `strings[0]` as the format pattern and is reused until a
		// setter clears it.
		if(label == null) label = String.format(strings[0], title, subtitle);
		return label;
	}

	@Override
	public String toString()
	{
		return formatLabel();
	}

	public void addPage(ModuleNode page)
	{
		if(isEditable() == false) return;

		// Unlike `addPageAt`, this method also makes the page's owner this bookmark.
		page.setOwner(this);
		pageList.addChild(page);
	}

	public void addPageAt(int index, ModuleNode page)
	{
		if(isEditable() == false) return;

		pageList.insertChild(index, page);
	}

	static Bookmark read(Context2 layer, Node2 data)
	{
		String attr = data.putAttr("", null);
		String content = data.getText();
		// Returns null only when both the attribute and the text are absent; if only one is
		// present, the other is passed on as null.
		if(attr == null && content == null) return null;

		Bookmark rv = new Bookmark(layer, attr, content);
		rv.tags.read(data);
		String[] names = strings;
		// The note is read only when the marker tag is present; otherwise it keeps its default.
		if(data.findFirstByTag(names[3]) != null) rv.note = data.findFirstByTag(names[4]).getText();
		return rv;
	}

	public List<ModuleNode> getPages()
	{
		return pageList.getChildren();
	}

	void collectPages(List<ModuleNode> dest)
	{
		for(ModuleNode page : getPages()) page.collectIndex(dest);
	}

	public void write(CompactXmlWriter writer, boolean asLabel)
	{
		String[] names = strings;
		writer.name(names[1]);
		// In label form only the index-based title and the tags are written; the subtitle and the
		// note are omitted.
		writer.stringProperty("", indexedTitle(asLabel));
		if(asLabel == false)
		{
			writer.nullProperty(subtitle);
			writer.element(names[4], note);
		}

		tags.write(writer, asLabel);
		writer.beginObject();
	}

	public String getNote()
	{
		return note;
	}

	public void setNote(String note)
	{
		if(isEditable() == false) return;
		this.note = note;
	}

	public Workspace getShelf()
	{
		return shelf.owner;
	}

	public void expand()
	{
		if(isEditable() == false) return;
		pageList.sortByName();
	}

	public void collapse()
	{
		if(isEditable() == false) return;
		pageList.sortByKind();
	}

	public void select()
	{
		if(isEditable() == false) return;
		pageList.restoreOrder();
	}

	public ItemSet getTags()
	{
		return tags;
	}

	public void setTags(Set<Tag> tags)
	{
		if(tags == null) return;
		// A null or equal tag set returns before the editability check, so those cases never touch
		// the set.
		if(this.tags.equals(tags)) return;

		if(isEditable() == false) return;
		this.tags.clear();
		this.tags.addAll(tags);
	}

	public boolean isEditable()
	{
		// Editability depends only on whether the workspace that owns the shelf is active.
		return Workspace.isActive(getShelf());
	}

	// data fields
	private final Context2 shelf;
	private String title, subtitle;
	private String note = "";
	private final ItemSet tags;

	// transient data
	private String label = null;

	private ModuleNode pageList;

	/**
	 * Holds five lookup strings, built once below: the label format pattern, the element name, the
	 * label prefix and two tag names.
	 */
	private static final String[] strings;
	static
	{
		// the table is stored as two XOR-encoded runs of length-prefixed tokens
		String[] work = new String[5];
		Arrays.fill(work, "");
		int p = 0;
		String s = "";
		int n = s.length(), d = 7, i = -1, key = 29;
		for (; n > 0;)
		{
			i++;
			char[] a = s.substring(i, i+d).toCharArray();
			int j = 0;
			do
			{
				int c;
				switch(j % 7)
				{
				case 0: c = 40; break;
				case 1: c = 76; break;
				case 2: c = 45; break;
				case 3: c = 104; break;
				case 4: c = 108; break;
				case 5: c = 76; break;
				default: c = 36; break;
				}
				a[j] = (char)(a[j] ^ (key ^ c));
				j++;
			}
			while(j < a.length);
			work[p++] = new String(a).intern();

			i += d;
			if(i < n)
			{
				d = s.charAt(i);
				continue;
			}
			// The loop ends once the second run has been consumed.
			if(key == 68) break;

			// switch to the second run
			s = "";
			n = s.length();
			d = 4;
			i = -1;
			key = 68;
		}

		strings = work;
	}
}
