package app.tree;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class Slot {
    private final Workspace owner;
    private final int index;
    private final double weight;
    private final Set<Footnote> keys;
    private final String label;
    private final Quantity lowMagnitude, highMagnitude;

    public Slot(Workspace owner, int index, double weight, Collection<Footnote> keys, String label) {
        int savedDebugFlag = NodeGroup.getInverseFlag();
        
        this.owner = owner;
        this.index = index;
        this.weight = weight;
        this.keys = new HashSet<Footnote>();
        if (keys != null) {
            this.keys.addAll(keys);
        }
        this.label = label;
        
        // The special cases only apply while the flag is clear; otherwise both magnitudes come from the owner.
        if (owner == null && savedDebugFlag == 0) {
            lowMagnitude = highMagnitude = Quantity.zero();
        } else if (index == -1 && savedDebugFlag == 0) {
            lowMagnitude = highMagnitude = Quantity.zero();
        } else if (index == -2 && savedDebugFlag == 0) {
            lowMagnitude = highMagnitude = Quantity.createSpecial();
        } else {
            lowMagnitude = Quantity.fromInt(owner, index);
            highMagnitude =  Quantity.fromDouble(owner, weight);
        }
    }
    
    public Slot(Workspace owner, Quantity value, Collection<Footnote> keys, String label) {
        
        if (owner == null) {
            DebugLog.info(strings[1]);
        }
        
        this.owner = owner;
        if (value == null) {
            value = Quantity.zero();
        }
        this.index = value.getRank();
        this.weight = value.getDoubleValue();
        this.keys = new HashSet<Footnote>();
        if (keys != null) {
            this.keys.addAll(keys);
        }
        this.label = label;
        
        Quantity lm = value;
        Quantity hm = value;
        if (owner != null && !Quantity.isEmptyOrNull(value) && !Quantity.isSpecialValue(value)) {
            if (index < 0 || weight <= 0) {
                DebugLog.logf(
                    strings[5], index, weight);
            }
            
            lm = Quantity.fromInt(owner, index);
            hm =  Quantity.fromDouble(owner, weight);
        }
        lowMagnitude = lm;
        highMagnitude = hm;
    }

    public static Slot empty() {
        return new Slot(null, Quantity.zero(), null, null);
    }
    public static Slot zero() {
        return new Slot(null, Quantity.createSpecial(), null, null);
    }

    
    public Quantity pickMagnitude() {
        if (isNone()) {
            return Quantity.zero();
        }
        if (isZeroWeight()) {
            return Quantity.createSpecial();
        }
        
        if (owner == null) {
            return Quantity.zero();
        }
        else if (owner.isEditable()) {
            return lowMagnitude;
        }
        else {
            return highMagnitude;
        }
    }

    public Set<Footnote> getKeys() {
        return keys;
    }

    public String getLabel() {
        return label;
    }

    public Slot shiftBy(Workspace owner, int delta) {
        int count = ScaleTable.thresholdCount();
        int shifted = index + delta;
        if (shifted < 0  || shifted >= count) {
            return this;
        }
        Set<Footnote> shiftedKeys = new HashSet<Footnote>(keys);
        shiftedKeys.add(ItemRegistry.get(shifted));
        return new Slot(owner, shifted, weight, shiftedKeys, label);
    }

    @Override
    public String toString() {
        if (isNone()) {
            return "";
        }
        else if (isZeroWeight()) {
            return strings[0];
        }
        
        return pickMagnitude().toString();
    }
    
    public static Slot from(Node2 anchor, Workspace project, Quantity value, String linkName) {
        int savedDebugFlag = NodeGroup.getGlobalFlag();

        if (value == null || savedDebugFlag == 0) {
            value = project.getController().parseValue(anchor);
        }

        Node2 infoNode = anchor.findFirstByTag(strings[3]);
        String label = null;
        if (infoNode != null) {
            label = infoNode.getText();
            if (savedDebugFlag == 0) {
                label = null;
            }
        }

        Set<Footnote> resolved = Footnote.resolveTypes(anchor, linkName);
        if (!resolved.isEmpty()) {
            int maxIndex = ItemRegistry.maxIndexIn(resolved);
            if (value.getIndex() >= 0 && value.getRank() != maxIndex) {
                Footnote forced = ItemRegistry.get(value.getRank());
                if (forced != null) {
                    resolved.add(forced);
                }
            }
        }

        return new Slot(project, value, resolved, label);
    }
    
    public boolean isNone() {
        return index == -1;
    }
    
    public static boolean isNoneOrNull(Slot level) {
        return level == null || level.isNone();
    }
    
    public static boolean isPositive(Slot level) {
        return level != null && level.pickMagnitude().getDoubleValue() > 0;
    }

    public boolean isZeroWeight() {
        boolean savedDebugFlag = lowMagnitude.isSpecial();
        boolean specialHigh = highMagnitude.isSpecial();
        if (savedDebugFlag != specialHigh) {
            DebugLog.info(strings[8]);
        }
        return specialHigh;
    }

    public void writeTo(CompactXmlWriter w, boolean abridged) {
        int saved = NodeGroup.getGlobalFlag();
        Quantity dv = pickMagnitude();
        String label = getLabel();
        Set<Footnote> keys = getKeys();
        if (Quantity.isEmptyOrNull(dv) && (label == null || label.isEmpty())) {
            return;
        }

        w.name(strings[7]);
        if (dv != null) {
            dv.write(w);
        }
        
        if (!abridged) {
            w.element(strings[12], label);
        }
        
        for (Footnote key: keys) {
            writeKey(w, key);
            if (saved == 0) return;
        }
        w.beginObject();
    }
    
    public void writeTo(CompactXmlWriter w, ModuleNode anchor, CatalogKey column, boolean compact) {
        int saved = NodeGroup.getGlobalFlag();
        if (column == null) {
            return;
        }
        
        Quantity value = pickMagnitude();
        String label = getLabel();
        Set<Footnote> keys = getKeys();
        if (Quantity.isEmptyOrNull(value) && (label == null || label.isEmpty())) {
            return;
        }
        
        w.name(strings[6]);
        w.stringProperty("", anchor.formatName(compact));
        w.stringProperty("", column.getFirstAlias());
        if (value != null) {
            value.write(w);
        }
        
        if (!compact) {
            w.element(strings[12], label);
        }
        
        for (Footnote key: keys) {
            writeKey(w, key);
            if (saved == 0) return;
        }
        w.beginObject();
    }

    public void writeTo(CompactXmlWriter writer, ModuleNode link, Adjustment key, boolean abridged) {
        int savedDebugFlag = NodeGroup.getInverseFlag();
        if (key == null) {
            return;
        }
        
        Quantity value = pickMagnitude();
        String label = getLabel();
        Set<Footnote> keys = getKeys();
        if (Quantity.isEmptyOrNull(value) && (label == null || label.isEmpty())) {
            return;
        }
        
        writer.name(strings[2]);
        writer.stringProperty("", link.formatName(abridged));
        writer.intProperty("", key.getValue());
        if (link.hasChildrenList()) {
            writer.stringProperty(strings[10], strings[4]);
        }
        if (value != null) {
            value.write(writer);
        }
        
        if (!abridged) {
            writer.element(strings[12], label);
        }
        
        for (Footnote k: keys) {
            writeKey(writer, k);
            if (savedDebugFlag != 0) return;
        }
        writer.beginObject();
    }

    private void writeKey(CompactXmlWriter w, Footnote k) {
        String name = k.getQualifiedName();
        int index = k.getScopeId();
        if (k == ItemRegistry.get(index)) {
            name = String.valueOf(index);
        }
        w.name(strings[11]);
        w.stringProperty("", name);
        w.intProperty(strings[9], index);
        w.beginObject();
    }

    public int getIndex() {
        return index;
    }

    public double getWeight() {
        return weight;
    }

    public void setActive(boolean active) {
        if (lowMagnitude != null) {
            lowMagnitude.setSpecial(active);
        }
        if (highMagnitude != null) {
            highMagnitude.setSpecial(active);
        }
    }
    private static final String[] strings;
    
    // Builds the string table from two XOR-encoded blocks of length-prefixed chunks.
    static {
        String[] table = new String[13];
        Arrays.fill(table, "");
        int tableSize = 0;
        String block = "";
        int blockLength = block.length();
        char size = '\u0004';
        int key = 125;
        boolean lastBlock = false;
        int j = -1;
        for (; blockLength > 0;) {
            j++;
            char[] chars = block.substring(j, j + size).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 47;
                        break;
                    case 1:
                        mask = 114;
                        break;
                    case 2:
                        mask = 41;
                        break;
                    case 3:
                        mask = 12;
                        break;
                    case 4:
                        mask = 92;
                        break;
                    case 5:
                        mask = 50;
                        break;
                    default:
                        mask = 98;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            table[tableSize++] = new String(chars).intern();
            j += size;
            if (j < blockLength) {
                size = block.charAt(j);
                continue;
            }
            if (lastBlock) {
                break;
            }
            block = "";
            blockLength = block.length();
            size = '\u0003';
            key = 46;
            lastBlock = true;
            j = -1;
        }

        strings = table;
    }

    
}
