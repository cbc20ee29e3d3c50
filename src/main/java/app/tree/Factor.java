package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Factor {
    private final String key;
    private final String description;
    private final Factor parent;
    private final List<Factor> children = new ArrayList<Factor>();
    private String flags = "";
    private int index = 0;
    private boolean enabled;
    private boolean flagged = false;
    private Set<ThreatEntry> requiredKeys;
    private EnumSet<EvalFlag> evalFlags;
    private EnumSet<TypeFlag> typeFlags;
    private Set<ThreatEntry> matchedKeys;
    private Set<ThreatEntry> rejectedKeys;
    private final BitSet aliasBits;
    private final String fullLabel;
    private String formattedLabel;
    private String cachedString;
    private int position;

    Factor(final Factor parent, final String key, final String description) {
        this.parent = parent;
        this.key = key;
        this.description = description;

        this.aliasBits = new BitSet();
        if (parent != null) {
            this.flags = parent.flags;
            this.index = parent.index;
            aliasBits.or(parent.aliasBits);
        }
        this.fullLabel = String.format(STRINGS[3], key);
    }

    public Factor getParent() {
        return parent;
    }

    public String getKey() {
        return key;
    }

    public String getDescription() {
        return description;
    }

    public List<Factor> getChildren() {
        return children;
    }

    void addChild(final Factor child) {
        children.add(child);
    }

    public boolean hasChildren() {
        return children.size() > 0;
    }

    public String getFormattedLabel() {
        if (formattedLabel == null) {
            final StringBuilder sb = new StringBuilder();
            sb.append(String.format(STRINGS[4], key));
            if (this.flagged) sb.append(STRINGS[1]);
            sb.append(' ').append(description);
            formattedLabel = sb.toString();
        }
        return formattedLabel;
    }

    @Override
    public String toString() {
        boolean guard= CatalogItemBase.getFlag();

        if (cachedString == null) {
            final StringBuilder sb = new StringBuilder();
            sb.append(String.format(STRINGS[4], key));
            if (this.flagged) sb.append(STRINGS[5]);
            if (index == 0) {
                sb.append(STRINGS[2]);
                if (guard) {
                }
                else {
                    sb.append(String.format(STRINGS[0], index));
                }
            }
            else {
                sb.append(String.format(STRINGS[0], index));
            }
            sb.append(' ').append(description);
            cachedString = sb.toString();
        }
        return cachedString;
    }

    void collectInto(final List<Factor> list) {
        boolean guard= CatalogItemBase.getFlag();
        position = list.size();
        list.add(this);
        for (final Factor child : children) {
            child.collectInto(list);
            if(!(guard)) return;
        }
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(final int index) {
        this.index = index;
    }

    public boolean hasFlagD() {
        if (flags.indexOf(68) >= 0) return true;
        final Factor parent = this.getParent();
        return parent != null && parent.hasFlagD();
    }

    public boolean hasFlagT() {
        if (flags.indexOf(84) >= 0) return true;
        final Factor parent = this.getParent();
        return parent != null && parent.hasFlagT();
    }

    public void setFlags(final String flags) {
        this.flags = flags;
    }

    boolean isApplicable(final ThreatEntry entry) {
        boolean guard= CatalogItemBase.getFlag();
        if (aliasBits.isEmpty() == false) return  false;
        if (matchedKeys != null && matchedKeys.contains(entry))
            return true;
        if (rejectedKeys != null && rejectedKeys.contains(entry)) {
            return false;
        }
        boolean applies;
        resolved: {
            if (requiredKeys == null && evalFlags == null && typeFlags == null) {
                // Without restrictions of its own, a factor follows its parent
                applies = parent == null || parent.isApplicable(entry);
                if (guard) break resolved;
            }
            applies = (requiredKeys == null || requiredKeys.contains(entry))
                    & (evalFlags == null || matchesEvalFlags(entry))
                    & (typeFlags == null || matchesTypeFlags(entry));
        }
        if (applies) {
            if (matchedKeys == null)
                matchedKeys = new HashSet<ThreatEntry>();
            matchedKeys.add(entry);
            if(guard) return applies;
        }

        if (rejectedKeys == null)	rejectedKeys = new HashSet<ThreatEntry>();
        rejectedKeys.add(entry);
        return applies;
    }

    private boolean matchesEvalFlags(final ThreatEntry entry) {
        boolean guard= CatalogItemBase.isUnflagged();
        final EnumSet<EvalFlag> allowed = entry.getEvalFlags();
        boolean hit;
        final Iterator<EvalFlag> iterator = evalFlags.iterator();
        while (iterator.hasNext()) {
            hit = allowed.contains(iterator.next());
            if (guard) return hit;
            if (hit) return true;
            if (guard) break;
        }
        return false;
    }

    private boolean matchesTypeFlags(final ThreatEntry entry) {
        boolean guard= CatalogItemBase.isUnflagged();
        final EnumSet<TypeFlag> allowed = entry.getTypeFlags();
        boolean hit;
        final Iterator<TypeFlag> iterator = typeFlags.iterator();
        while (iterator.hasNext()) {
            hit = allowed.contains(iterator.next());
            if (guard) return hit;
            if (hit) return true;
            if (guard) break;
        }
        return false;
    }

    void addRequiredKey(final ThreatEntry ref) {
        if (requiredKeys == null) requiredKeys = new HashSet<ThreatEntry>();
        requiredKeys.add(ref);
    }

    public void addEvalFlag(final EvalFlag flag) {
        if (evalFlags == null) evalFlags = EnumSet.noneOf(EvalFlag.class);
        evalFlags.add(flag);
    }

    public void addTypeFlag(final TypeFlag flag) {
        if (typeFlags == null) typeFlags = EnumSet.noneOf(TypeFlag.class);
        typeFlags.add(flag);
    }

    void markFlagged() {
        this.flagged = true;
    }

    public boolean isFlagged() {
        return flagged;
    }

    boolean hasAlias(final int index) {
        return aliasBits.get(index);
    }

    public void addAlias(final CatalogKey alias) {
        aliasBits.set(alias.getIndex());
    }

    public void setEnabled(final boolean enabled) {
        this.enabled= enabled;
    }
    private static final String[] STRINGS;

    // Decodes the class's string table
    static {
        final String[] strings = new String[6];
        Arrays.fill(strings, "");
        int stringsCount = 0;
        String constant = "";
        int constantLength = "".length();
        char chunkLength = '\u0007';
        int offset = -1;
        int key = 82;
        boolean secondPart = false;
        while (constantLength > 0) {
            final char[] charArray = constant.substring(++offset, offset + chunkLength).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 52;
                        break;
                    case 1:
                        mask = 111;
                        break;
                    case 2:
                        mask = 98;
                        break;
                    case 3:
                        mask = 99;
                        break;
                    case 4:
                        mask = 100;
                        break;
                    case 5:
                        mask = 30;
                        break;
                    default:
                        mask = 62;
                        break;
                }
                charArray[i] = (char) (charArray[i] ^ (key ^ mask));
                ++i;
            } while (i < charArray.length);

            final String intern = new String(charArray).intern();
            strings[stringsCount++] = intern;
            if ((offset += chunkLength) < constantLength) {
                chunkLength = constant.charAt(offset);
                continue;
            }
            if (secondPart) break;
            constant = "";
            constantLength = "".length();
            chunkLength = '\u0004';
            offset = -1;
            key = 87;
            secondPart = true;
        }
        STRINGS = strings;
    }
}
