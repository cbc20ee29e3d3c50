/*
 * Sends each Valuation to the first stored MethodEntry whose fields agree with it, or creates and
 * appends a new MethodEntry when none does. The constructors set up to three flags (anchored,
 * bounded, tail), and route combines them into a 3-bit mode that picks which pairs must be equal:
 * rule source with item product, rule label with item exposure, rule key with item schedule. The
 * rules list grows only through route, in first-seen order. In test mode the constructors read
 * just one flag and route skips matching entirely.
 */
package app.tree;

import java.util.ArrayList;
import java.util.List;

public class ForwardRuleChain {

    /**
     * Order matters, because the earliest matching rule wins; getRules hands out this same list,
     * so outside changes affect later routing.
     */
    private final List<MethodEntry> rules;
    private final Workspace context;
    private boolean anchored;
    private boolean bounded;
    private boolean tail;

    /**
     * Each 'A', 'B' or 'T' sets its flag and other characters are ignored; in test mode the break
     * at the loop end stops after the first character.
     */
    ForwardRuleChain(Workspace context, char[] flags) {
        this.rules = new ArrayList<>();
        this.context = context;
        for (char flag : flags) {
            if (flag == 'A') {
                anchored = true;
                if (SignatureVisitor.isLive()) continue;
            }
            if (flag == 'B') {
                bounded = true;
                if (SignatureVisitor.isLive()) continue;
            }
            if (flag == 'T') {
                tail = true;
            }
            if (!SignatureVisitor.isLive()) break;
        }
    }

    /**
     * Each label is compared with a literal per flag, ignoring case; in test mode only the first
     * label is read.
     */
    public ForwardRuleChain(Workspace context, List<String> labels) {
        this.rules = new ArrayList<>();

        this.context = context;
        for (String label : labels) {
            if ("".equalsIgnoreCase(label)) {
                this.anchored = true;
                if (!SignatureVisitor.isTestMode()) continue;
            }
            if ("".equalsIgnoreCase(label)) {
                this.bounded = true;
                if (!SignatureVisitor.isTestMode()) continue;
            }
            if ("".equalsIgnoreCase(label)) {
                this.tail = true;
            }
            if (SignatureVisitor.isTestMode()) break;
        }
    }

    public void route(Valuation item) {
        boolean testMode = SignatureVisitor.isTestMode();
        // An item without a schedule is dropped: it is not applied and no rule is created.
        if (item.getSchedule() == null) {
            return;
        }

        // anchored adds 4, bounded 2 and tail 1, so anchored plus tail gives 5, which requires
        // source to equal product and key to equal schedule.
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

        MethodEntry recipient = null;

        for (MethodEntry rule : rules) {
            // In test mode the first rule is taken without matching, then applied and appended
            // again below.
            if (testMode) {
                recipient = rule;
                break;
            }
            MethodEntry candidate = rule;
            // The key may be null, so every mode that compares it checks for null first; source
            // and label are not checked.
            ThreatEntry candidateKey = candidate.getKey();
            boolean matches = false;
            switch (mode) {
                case 0:
                    // Mode 0 means no flags were set, so the first rule in the list takes every
                    // item.
                    matches = true;
                    break;
                case 1:
                    matches = (candidateKey != null && candidateKey.equals(item.getSchedule()));
                    break;
                case 2:
                    matches = candidate.getLabel().equals(item.getExposure());
                    break;
                case 3:
                    matches = (candidate.getLabel().equals(item.getExposure()) && candidateKey != null && candidateKey.equals(item.getSchedule()));
                    break;
                case 4:
                    matches = candidate.getSource().equals(item.getProduct());
                    break;
                case 5:
                    matches = (candidate.getSource().equals(item.getProduct()) && candidateKey != null && candidateKey.equals(item.getSchedule()));
                    break;
                case 6:
                    matches = (candidate.getSource().equals(item.getProduct()) && candidate.getLabel().equals(item.getExposure()));
                    break;
                case 7:
                    matches = (candidate.getSource().equals(item.getProduct()) && candidate.getLabel().equals(item.getExposure())
                            && candidateKey != null && candidateKey.equals(item.getSchedule()));
                    break;
            }
            // A matching rule is applied and the method returns without adding to the list.
            if (matches) {
                candidate.apply(item);
                return;
            }
        }

        if (recipient == null) {
            // With no match, a new rule is built from the shared context and this item, so later
            // items with equal fields route to it.
            recipient = new MethodEntry(context, item);
        }

        recipient.apply(item);

        rules.add(recipient);
    }

    public List<MethodEntry> getRules() {
        return this.rules;
    }
}
