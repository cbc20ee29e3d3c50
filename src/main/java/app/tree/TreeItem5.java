package app.tree;

import java.util.Arrays;
import javax.swing.Icon;

public class TreeItem5 {

    private FlagSnapshot cell;

    private PlanNode reference;

    private final String label;

    TreeItem5(FlagSnapshot cell) {
        this.cell = cell;
        label = cell.getKey().toString();
    }

    TreeItem5(PlanNode reference) {
        this.reference = reference;
        label = describe(reference);
    }

    private String describe(PlanNode reference) {
        if (reference.getBranch() == null) {
            return String.format(FORMATS[0], reference.getSource().getLabel(), reference.getStage().getIndex());
        } else {
            return String.format(FORMATS[1], describe(reference.getParent()), reference.getKey().getName(), reference.getStage().getIndex());
        }
    }

    public FlagSnapshot getCell() {
        return cell;
    }

    public PlanNode getReference() {
        return reference;
    }

    @Override
    public String toString() {
        return label;
    }

    public Icon getIcon() {
        return cell != null && cell.getEvaluator() == null ? IconCatalog.getOpenIcon() : IconCatalog.getSpinnerIcon();
    }

    private static final String[] FORMATS;

    static {
        // Strings are stored XOR-masked; after the first segment, each segment is preceded by its length
        String[] decoded = new String[2];
        Arrays.fill(decoded, "");
        int count = 0;
        String blob = "";
        int[] mask = {35, 72, 121, 117, 49, 61, 69};
        int segmentLength = '\u0007';
        int pos = 0;
        while (blob.length() > 0) {
            char[] chars = blob.substring(pos, pos + segmentLength).toCharArray();
            int j = 0;
            do {
                chars[j] = (char) (chars[j] ^ (83 ^ mask[j % 7]));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += segmentLength;
            if (pos >= blob.length()) {
                break;
            }
            segmentLength = blob.charAt(pos);
            pos++;
        }
        FORMATS = decoded;
    }
}
