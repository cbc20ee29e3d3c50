package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

public class CatalogKey {
    private final List<String> aliases;
    private final String shortName;
    private final String detail;
    private final String prefix;
    private final String displayName;
    private int index;
    private final BitSet bits;
    private boolean selected;
    private static final String[] strings;
    
    static {
        // decode the string table
        String[] decoded = new String[2];
        Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0002';
        int pos = -1;
        while (dataLength > 0) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 89;
                        break;
                    case 1:
                        mask = 84;
                        break;
                    case 2:
                        mask = 104;
                        break;
                    case 3:
                        mask = 60;
                        break;
                    case 4:
                        mask = 42;
                        break;
                    case 5:
                        mask = 36;
                        break;
                    default:
                        mask = 119;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (118 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            break;
        }
        strings = decoded;
    }
    
    /**
     * @param aliasGroup the aliases; the first one is the default short name.
     * @param s          the text; if it contains the separator, the short name and detail are taken from it.
     * @param select     the index value of this {@link CatalogKey}.
     */
    public CatalogKey(String aliasGroup, final String s, final int select) {
        final String defaultTag = ResourceHub.getDefaultTag();
        this.aliases = new ArrayList<>();
        this.index = select;
        (this.bits = new BitSet()).set(select);
        this.aliases.addAll(Splitter.split(aliasGroup));
        aliasGroup = this.aliases.get(0);
        final int index = s.indexOf(CatalogKey.strings[0]);
        if (index < 0 && defaultTag == null) {
            this.shortName = aliasGroup;
            this.detail = s;
            this.displayName = String.format(CatalogKey.strings[1], aliasGroup, s);
            this.prefix = this.displayName.substring(0, aliasGroup.length() + 2);
        }
        else {
            this.shortName = s.substring(1, index);
            this.detail = s.substring(index + 1).trim();
            this.displayName = s;
            this.prefix = this.displayName.substring(0, index + 1);
        }
        if (TextUtil.getDefaultValue() != null) {
            ResourceHub.setDefaultTag("");
        }
    }
    
    public String getFirstAlias() {
        return this.aliases.get(0);
    }
    
    public String getShortName() {
        return this.shortName;
    }

    public String getKey() {
        return (Localizer.getLanguage() + "" + shortName).toLowerCase();
    }
    
    public String getDetail() {
        return this.detail;
    }
    
    public String getPrefix() {
        return this.prefix;
    }
    
    public String getDisplayName() {
        return this.displayName;
    }
    
    @Override
    public String toString() {
        return this.displayName;
    }
    
    public int getIndex() {
        return this.index;
    }
    
    public BitSet getBits() {
        return this.bits;
    }
    
    public boolean isSelected() {
        return this.selected;
    }
    
    public void setSelected(final boolean selected) {
        this.selected = selected;
    }
    
    public List<String> getAliases() {
        return this.aliases;
    }
    
    void setIndex(final int index) {
        this.index = index;
    }
    
    public boolean matchesAlias(final String s) {
        final String defaultTag = ResourceHub.getDefaultTag();
        for (final String anotherString : this.aliases) {
            if (anotherString.equalsIgnoreCase(s)) {
                return true;
            }
            if (defaultTag != null) {
                break;
            }
        }
        return false;
    }
}
