/*
 * Holds one file entry: its File, a display title, a source alias and a selection flag. Its key is
 * a fixed prefix followed by the constructor's index. open resolves the alias through
 * Catalog.findByAlias, and toString shows only the file's name, for example as a list label.
 */
package app.tree;

import java.io.File;

public class FileRecord
{
    public final String key;
    public final File file;
    public final String title;
    private final String source;
    private boolean selected;

    public FileRecord(int index, File file, String title, String source)
    {
        // The index is appended in decimal, so index 3 gives the prefix followed by "3".
        this.key = prefix + index;
        this.file = file;
        this.title = title;
        this.source = source;
    }

    /**
     * Any exception from the lookup is swallowed and turned into null, so callers must treat null
     * as failure.
     */
    public Catalog open()
    {
        try
        {
            return Catalog.findByAlias(source);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    @Override
    public String toString()
    {
        return file.getName();
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public boolean isSelected()
    {
        return selected;
    }

    private static final String prefix;

    // Decodes the key prefix by XOR with a key and a 7-value mask
    static
    {
        char[] chars = "".toCharArray();
        int i = 0;

        if (chars.length > 0) do
        {
            chars[i] = (char) (chars[i] ^ (35 ^ (i % 7 == 0 ? 107 : i % 7 == 1 ? 124 : i % 7 == 2 ? 109 : i % 7 == 3 ? 94 : i % 7 == 4 ? 86 : i % 7 == 5 ? 107 : 102)));
            i++;
        }
        while (i < chars.length);

        prefix = new String(chars).intern();
    }
}
