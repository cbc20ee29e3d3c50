/*
 * Folds a series of credit ratings into one combined rating. Each rating goes through addSample or
 * addRecord. Both sort it into one of four groups (unknown, not applicable, not supplied, or
 * scored) and add scores to a running sum. They also widen the lower bound, narrow the upper
 * bound, and track whether every rating was flagged. build then turns the totals into a rating, or
 * into a not-supplied or not-applicable marker when every sample fell into that group.
 */
package app.tree;

import java.util.Arrays;

public class SampleAccumulator {

    private final Workspace context;
    private int total;
    /**
     * Counts unknown or any-valued samples; any count above zero forces the built lower bound to
     * ANY.
     */
    private int firstKindCount;
    private int secondKindCount;
    private int thirdKindCount;
    /**
     * Unknown samples the tree or compliance checks mark as exempt; build removes them from the
     * divisor.
     */
    private int exemptCount;
    private double sum;
    private CellValue lowest;
    private CellValue highest;
    /**
     * Starts true and is ANDed with each rating's flag, so one unflagged rating clears it for
     * good.
     */
    private boolean allPresent = true;
    private static final String[] messages;

    static {
        // Messages are stored encoded as runs of length-prefixed chunks
        String[] decoded = new String[6];
        Arrays.fill(decoded, "");
        int count = 0;
        String[] blobs = {"", ""};
        int[] keys = {2, 125};
        for(int part = 0; part < blobs.length; part++) {
            String blob = blobs[part];
            int offset = 0;
            // Every chunk in both blobs starts at 29 chars; each later length is read from the
            // char code that follows the previous chunk.
            int chunkLength = 29;
            while (blob.length() > 0) {
                decoded[count++] = decode(blob.substring(offset, offset + chunkLength), keys[part]);
                offset += chunkLength;
                if(offset >= blob.length()) break;
                chunkLength = blob.charAt(offset);
                offset++;
            }
        }
        messages = decoded;
    }

    private static String decode(String chunk, int key) {
        int[] masks = {42, 66, 117, 120, 50, 58, 95};
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            chars[index] = (char)(chars[index] ^ (key ^ masks[index % 7]));
            index++;
        } while(index < chars.length);
        return new String(chars).intern();
    }

    public SampleAccumulator(Workspace context) {
        this.context = context;
    }

    public void addSample(CreditRating record) {
        int[] tmp = RenameMapper.getCache();
        if(record == null) return;
        // A null record is ignored before it is counted; every other record raises the total even
        // when it adds nothing to the sum.
        ++this.total;
        // The bounds below are updated however the sample was counted
        tally: {
            if(CreditRating.isNullOrAny(record) || CreditRating.isNullOrUnknown(record)) {
                ++this.firstKindCount;
                if(tmp != null) break tally;
            }
            if(CreditRating.isNullOrNotSupplied(record)) {
                ++this.thirdKindCount;
                if(tmp != null) break tally;
            }
            if(CreditRating.isNullOrNotApplicable(record)) {
                ++this.secondKindCount;
                if(tmp != null) break tally;
            }
            double amt = record.getScore();
            if(amt < 0.0) {
                DebugLog.logPair(messages[2], amt);
                if(tmp == null) this.sum += amt;
            } else {
                this.sum += amt;
            }
        }
        // Absent ratings leave the lower bound unchanged, and the upper bound is intersected with
        // each rating's secondary value.
        if(!record.isAbsent()) {
            this.lowest = CellValue.merge(this.lowest, record.requirePrimary());
        }
        if(this.lowest == CellValue.NA) {
            DebugLog.info(messages[4] + this.lowest);
        }
        this.highest = CellValue.intersect(this.highest, record.secondary());
        this.allPresent &= record.isFlagged();
    }

    /**
     * Both parts of the node are visited, and each adds its own count to the total, so a node with
     * a body and a branch counts the rating twice. The bounds are then updated once for the node.
     */
    public void addRecord(TreeNode2 parentNode, CreditRating data) {
        if(parentNode == null) return;
        if(data == null) return;
        ConfigNode body = parentNode.getBody();
        TreeItem2 branch = parentNode.getBranch();
        if(body != null) {
            this.addBodyRecord(body, data);
        }
        if(branch != null) {
            this.addBranchRecord(branch, data);
        }
        if(!data.isAbsent()) {
            this.lowest = CellValue.merge(this.lowest, data.requirePrimary());
        }
        if(this.lowest == CellValue.NA) {
            DebugLog.info(messages[0] + this.lowest);
        }
        this.highest = CellValue.intersect(this.highest, data.secondary());
        this.allPresent &= data.isFlagged();
    }

    private void addBodyRecord(ConfigNode node, CreditRating record) {
        int[] tmp = RenameMapper.getCache();
        ++this.total;
        if(CreditRating.isNullOrAny(record) || CreditRating.isNullOrUnknown(record)) {
            ++this.firstKindCount;
            Catalog store = node.getStore();
            // A body record counts as exempt when the tree holder ranks its store at -2.
            if(this.context.getTreeHolder().getRank(store) == -2) {
                ++this.exemptCount;
            }
            if(tmp != null) return;
        }
        if(CreditRating.isNullOrNotSupplied(record)) {
            ++this.thirdKindCount;
            if(tmp != null) return;
        }
        if(CreditRating.isNullOrNotApplicable(record)) {
            ++this.secondKindCount;
            if(tmp != null) return;
        }
        double amt = record.getScore();
        if(amt < 0.0) {
            DebugLog.logPair(messages[1], amt);
            if(tmp != null) return;
        }
        this.sum += amt;
    }

    /**
     * Same grouping as the body case, except that exemption depends on compliance locks: a federal
     * branch is exempt when NIST is locked and a PILAR branch when PILAR is locked.
     */
    private void addBranchRecord(TreeItem2 branch, CreditRating data) {
        int[] tmp = RenameMapper.getCache();
        if(data == null) return;
        ++this.total;
        if(CreditRating.isNullOrAny(data) || CreditRating.isNullOrUnknown(data)) {
            ++this.firstKindCount;
            ConfigStore tree = this.context.getTreeHolder();
            ConfigStore me = ConfigStore.getInstance();
            ConfigStore nistTree = this.context.getTreeHolder();
            
            // Check for exemptions based on compliance standards
            boolean isExempt = this.context == null && me.isLocked(ComplianceStandard.PILAR)
                || branch.isFederal() && nistTree.isLocked(ComplianceStandard.NIST)
                || branch.isPilar() && tree.isLocked(ComplianceStandard.PILAR);
            
            if(isExempt) {
                ++this.exemptCount;
            }
            if(tmp != null) return;
        }
        if(CreditRating.isNullOrNotSupplied(data)) {
            ++this.thirdKindCount;
            if(tmp != null) return;
        }
        if(CreditRating.isNullOrNotApplicable(data)) {
            ++this.secondKindCount;
            if(tmp != null) return;
        }
        double value = data.getScore();
        if(value < 0.0) {
            DebugLog.logPair(messages[2], value);
            if(tmp != null) return;
        }
        this.sum += value;
    }

    public CreditRating build() {
        // With no samples there is nothing to combine, so the result is null.
        if(this.total == 0) return null;
        if(this.firstKindCount > 0) {
            this.lowest = CellValue.ANY;
        }
        // These checks compare against the whole total, so one scored sample among many
        // not-supplied ones still builds a full rating.
        if(this.thirdKindCount == this.total) return CreditRating.NOT_SUPPLIED;
        if(this.secondKindCount == this.total) return CreditRating.NOT_APPLICABLE;
        // With no upper bound collected, the range collapses to the lower bound.
        if(this.highest == null) {
            this.highest = this.lowest;
        }
        CreditRating result = new CreditRating(this.lowest, this.highest, this.allPresent, 3);
        // The divisor leaves out not-applicable, exempt and not-supplied samples: 5 samples with
        // one of each give a count of 2 alongside the summed scores.
        result.setValue(this.total - this.secondKindCount - this.exemptCount - this.thirdKindCount, this.sum);
        return result;
    }

    @Override
    public String toString() {
        return this.describe(this.lowest, this.highest);
    }

    private String describe(CellValue low, CellValue high) {
        int[] tmp = RenameMapper.getCache();
        String result;
        if(low == null) {
            result = messages[3];
            if(tmp == null) result = low.text();
        } else {
            result = low.text();
        }
        // Equal bounds print once, and an upper bound that is null when the lower bound is not is
        // replaced by the text in messages[5].
        if(low == high) return result;
        if(high == null) {
            result = result + messages[5];
            if(tmp != null) return result;
        }
        result = result + "" + high.text();
        return result;
    }
}
