/*
 * Keeps an ordered list of MethodEntry rules and sends each Valuation to the first rule whose
 * fields match it, appending a newly built rule when none does. Three flags set by the
 * constructors form a 3-bit mode that selects which of source/product, label/exposure and
 * key/schedule must be equal. Unlike a null-guarded variant, route here accepts items with any
 * schedule and never checks a rule key for null. Test mode cuts the constructor scans to one entry
 * and makes route reuse the first rule.
 */
package app.tree;

import java.util.ArrayList;
import java.util.List;

public class ReverseRuleChain {

    /**
     * The first match wins, so insertion order decides routing; getRules exposes this live list.
     */
    private final List<MethodEntry> rules;
    private final Workspace context;
    private boolean anchored;
    private boolean bounded;
    private boolean tail;

    /**
     * 'A', 'B' and 'T' set their flags and any other character is skipped; in test mode the loop
     * ends after the first character.
     */
    ReverseRuleChain(Workspace context, char[] flags) {
        this.rules = new ArrayList<>();
        this.context = context;
        for (char flag : flags) {
            if (flag == 'A') {
                anchored = true;
                if (!SignatureVisitor.isTestMode()) continue;
            }
            if (flag == 'B') {
                bounded = true;
                if (!SignatureVisitor.isTestMode()) continue;
            }
            if (flag == 'T') {
                tail = true;
            }
            if (SignatureVisitor.isTestMode()) break;
        }
    }

    /**
     * Labels are matched case-insensitively against one literal per flag; outside live mode only
     * the first label is examined.
     */
    public ReverseRuleChain(Workspace context, List<String> labels) {

        this.rules = new ArrayList<>();
        this.context = context;
        for (String label : labels) {
            if ("".equalsIgnoreCase(label)) {
                this.anchored = true;
                if (SignatureVisitor.isLive()) continue;
            }
            if ("".equalsIgnoreCase(label)) {
                this.bounded = true;
                if (SignatureVisitor.isLive()) continue;
            }
            if ("".equalsIgnoreCase(label)) {
                this.tail = true;
            }
            if (!SignatureVisitor.isLive()) break;
        }
    }

    public void route(Valuation item) {
        boolean includesA = SignatureVisitor.isLive();

        // Flag weights are anchored 4, bounded 2 and tail 1; for example, bounded plus tail gives
        // 3, which requires both label and key to match.
        int mode = 0;
        if (anchored) {
            mode += 4;
        }
        if (bounded) {
            mode += 2;
        }
        if (tail) {
            mode += 1;
        }

        MethodEntry bestRule = null;

        for (MethodEntry rule : rules) {
            // Outside live mode the first rule is chosen without matching, applied and appended to
            // the list once more.
            if (!includesA) {
                bestRule = rule;
                break;
            }
            MethodEntry tmpRule = rule;
            boolean matches = false;
            switch (mode) {
                case 0:
                    matches = true;
                    break;
                case 1:
                    // getKey is dereferenced directly, so in modes 1, 3, 5 and 7 a rule with a
                    // null key throws NullPointerException.
                    matches = tmpRule.getKey().equals(item.getSchedule());
                    break;
                case 2:
                    matches = tmpRule.getLabel().equals(item.getExposure());
                    break;
                case 3:
                    matches = (tmpRule.getLabel().equals(item.getExposure()) && tmpRule.getKey().equals(item.getSchedule()));
                    break;
                case 4:
                    matches = tmpRule.getSource().equals(item.getProduct());
                    break;
                case 5:
                    matches = (tmpRule.getSource().equals(item.getProduct()) && tmpRule.getKey().equals(item.getSchedule()));
                    break;
                case 6:
                    matches = (tmpRule.getSource().equals(item.getProduct()) && tmpRule.getLabel().equals(item.getExposure()));
                    break;
                case 7:
                    matches = (tmpRule.getSource().equals(item.getProduct()) && tmpRule.getLabel().equals(item.getExposure())
                            && tmpRule.getKey().equals(item.getSchedule()));
                    break;
            }
            // The first matching rule consumes the item and the list is left unchanged.
            if (matches) {
                tmpRule.apply(item);
                return;
            }
        }

        if (bestRule == null) {
            // When nothing matched, a rule made from the context and the item is applied and
            // stored for later items.
            bestRule = new MethodEntry(context, item);
        }

        bestRule.apply(item);

        rules.add(bestRule);
    }

    public List<MethodEntry> getRules() {
        return this.rules;
    }
}
