/*
 * Turns a severity estimate into a score, a whole-number level from 1 to 10 and derived views of
 * that level: a text label, a colour band and a CellValue category. Scores come from either
 * fromEntry (weakness and probability) or of (a node's ratio times probability), then shrink by a
 * factor per step of the signed modifier. resolveCategory refines the level's category using an
 * entry's tags and a compliance scope. applyDecay can later raise score and level together. A
 * static initializer fills the text fragments and the five band colours that toString, getColor
 * and the tag checks read.
 */
package app.tree;

import java.awt.Color;
import java.util.Arrays;

public class Rating {
    /**
     * Signed step count fixed at construction; each positive step divides the score by 1.4, each
     * negative step by 1.6, and its sign picks the label suffix.
     */
    private final int modifier;
    /**
     * Raw unclamped score; level is always recomputed from it by the same divide-by-1.1, round and
     * clamp rule.
     */
    private double score;
    private int level;
    /**
     * Built lazily by toString and then reused; the copy constructor leaves it null so a copy
     * builds its own.
     */
    private String label;

    private static final Color lowColor;
    private static final Color midLowColor;
    private static final Color midColor;
    private static final Color midHighColor;
    private static final Color highColor;

    public double getScore() {
        return score;
    }

    public int getLevel() {
        return level;
    }

    @Override
    public String toString() {
        // At most one suffix is added because the modifier cannot be both positive and negative;
        // for example, level 5 with modifier 1 gives "5" followed by strings[0].
        if (label == null) {
            label = String.valueOf(level);

            if (hasPositiveModifier()) {
                label = label + strings[0];
            }

            if (hasNegativeModifier()) {
                label = label + strings[1];
            }
        }

        return label;
    }

    public Color getColor() {
        // Bands by level: 0–1 low, 2–3, 4–5, 6–7, then 8 and above high.
        if (level < 2) {
            return lowColor;
        } else if (level < 4) {
            return midLowColor;
        } else if (level < 6) {
            return midColor;
        } else if (level < 8) {
            return midHighColor;
        } else {
            return highColor;
        }
    }

    /**
     * Used only for the shared placeholder from of; modifier zero means its label gets no suffix
     * and its level of 0 maps to category ANY.
     */
    private Rating(int score, int level) {
        this.modifier = 0;
        this.score = score;
        this.level = level;
    }

    public static Rating fromEntry(Severity severity, int weakness, double probability, int stackLevel) {
        return new Rating(severity, weakness, probability, stackLevel);
    }

    private Rating(Severity severity, int weakness, double probability, int stackLevel) {
        this.modifier = stackLevel;

        // Worked example: weakness 0 and probability 0.5 give 10/2 + 2.5 = 7.5.
        double baseScore = 10f / (2 - weakness);
        double probabilityWeight = 5f * probability;
        score = baseScore + probabilityWeight;

        // Only one of the two loops runs, chosen by the modifier's sign, and both lower the score.
        for (int i = 0; i < -modifier; i++) {
            score /= 1.6;
        }

        for (int i = 0; i < modifier; i++) {
            score /= 1.4;
        }

        // Continuing the example with modifier 1: 7.5/1.4 ≈ 5.36, divided by 1.1 ≈ 4.87, rounds to
        // 5, which lies inside the 1 to 10 clamp.
        double clampedScore = Math.min(Math.round(score / 1.1f), 10);
        clampedScore = Math.max(1, clampedScore);
        this.level = (int) clampedScore;

        // Reached only when the clamp caps the level; the raw score is logged so its size beyond
        // the cap is visible.
        if (level >= 10) {
            DebugLog.logPair(strings[3], score);
        }
    }

    public static Rating of(Node vulnerability, double probability, int multiplier) {
        if (probability < 1) {
            // Every call with probability below 1 returns the same level-0 instance, so such
            // results are identical objects.
            return cached == null ? (cached = new Rating(0, 0)) : cached;
        }

        return new Rating(vulnerability, probability, multiplier);
    }

    private static Rating cached;

    private Rating(Node vulnerability, double probability, int multiplier) {
        boolean debug = Evaluator.isDebugMode();

        this.modifier = multiplier;

        // Example: ratio 600 and probability 2 give 4; with modifier 0, 4/1.1 ≈ 3.64 rounds to
        // level 4.
        score = vulnerability.getRatio() * probability / 300;

        for (int i = 0; i < -modifier; i++) {
            score /= 1.6;
        }

        for (int i = 0; i < modifier; i++) {
            score /= 1.4;
        }

        double clampedScore = Math.min(Math.round(score / 1.1f), 10);
        clampedScore = Math.max(1, clampedScore);
        this.level = (int) clampedScore;

        if (level >= 10) {
            DebugLog.logPair(strings[9], score);
        }
    }

    /**
     * Always returns a fresh copy, never an argument itself; equal scores pick candidateB because
     * the comparison is strict.
     */
    public static Rating max(Rating candidateA, Rating candidateB) {
        if (candidateA == null && candidateB == null) {
            return null;
        }

        if (candidateA == null) {
            return new Rating(candidateB);
        }

        if (candidateB == null) {
            return new Rating(candidateA);
        }

        boolean useA = candidateA.score > candidateB.score;
        return useA ? new Rating(candidateA) : new Rating(candidateB);
    }

    public Rating(Rating other) {
        this.modifier = other.modifier;
        this.score = other.score;
        this.level = other.level;
    }

    public boolean hasPositiveModifier() {
        return this.modifier > 0;
    }

    public boolean hasNegativeModifier() {
        return this.modifier < 0;
    }

    /**
     * Maps 8–10 to L5, 6–7 to L4, 3–5 to L3, 1–2 to L2 and anything lower to ANY.
     */
    public CellValue getLevelCategory() {
        if (level > 7)
            return CellValue.L5;
        if (level > 5)
            return CellValue.L4;
        if (level > 2)
            return CellValue.L3;
        if (level > 0)
            return CellValue.L2;
        return CellValue.ANY;
    }

    /**
     * Starts from the same mapping as getLevelCategory, then the first matching tag in the order
     * below decides how the result is bounded.
     */
    public CellValue resolveCategory(ComplianceStandard scope, Record entry, CellValue fallback) {
        // Determine base category from numeric level
        CellValue result = null;
        if (level > 7)
            result = CellValue.L5;
        else if (level > 5)
            result = CellValue.L4;
        else if (level > 2)
            result = CellValue.L3;
        else if (level > 0)
            result = CellValue.L2;
        else
            return CellValue.ANY;

        // Adjust category based on the entry's tags
        if (!entry.hasTags()) {
             return result;
        }
        // This tag only forces the fallback under NIST; for other scopes the later tag checks
        // still apply.
        if (entry.hasTag(strings[10])) {
            if (scope == ComplianceStandard.NIST) {
                return fallback;
            }
        }
        if (entry.hasTag(strings[4])) {
            return result;
        }
        if (entry.hasTag(strings[6])) {
            // The lower bound ANY leaves small values alone, so this only caps the result at
            // fallback.
            return clampCategory(result, CellValue.ANY, fallback);
        }
        if (entry.hasTag(strings[8])) {
            return clampCategory(result, CellValue.L2, CellValue.L4);
        }
        if (entry.hasTag(strings[7])) {
            return clampCategory(result, CellValue.L2, CellValue.L4);
        }
        if (entry.hasTag(strings[2])) {
            return clampCategory(result, CellValue.L2, CellValue.L4);
        }
        if (entry.hasTag(strings[5])) {
            return clampCategory(result, CellValue.L3, CellValue.L4);
        }

        // All other entries keep the category computed from the numeric level
        return result;
    }

    /**
     * Bounds by CellValue's compareTo ordering: below min gives min, above max gives max.
     */
    private CellValue clampCategory(CellValue value, CellValue min, CellValue max) {
        if (value.compareTo(min) < 0)
            return min;
        else if (value.compareTo(max) > 0)
            return max;
        else
            return value;
    }

    public String summarize(TreeItem2 threat, Workspace model) {
        return ReportBuilder5.buildSummary(threat, model);
    }

    public String detail(ConfigNode request, Workspace model) {
        return ReportBuilder5.buildDetail(request, model);
    }

    public void applyDecay(Double factor) {
        if (factor == null) return;

        // Example: factor 0.9 subtracts log10(0.1) = -1, raising the score by 1 before the level
        // is recomputed; factor 1 makes the score infinite and the level 10.
        double adjusted = score - Math.log10(1 - factor);
        double clamped = Math.min(Math.round(adjusted / 1.1f), 10);
        clamped = Math.max(1, clamped);
        level = (int) clamped;
        score = adjusted;
    }

    /**
     * Fragments read by index as label suffixes, log labels and tag names.
     */
    private static final String[] strings;

    static {
        // Every slot is prefilled so none is null; each chunk is XORed with the seed and a
        // constant chosen by position modulo 7, then interned.
        String[] strs = new String[11];
        Arrays.fill(strs, "");
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = 4;
        int pos = -1;
        int seed = 51;
        boolean secondPart = false;
        while (dataLength > 0) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                switch (j % 7) {
                    case 0:
                        chars[j] ^= seed ^ 16;
                        break;
                    case 1:
                        chars[j] ^= seed ^ 75;
                        break;
                    case 2:
                        chars[j] ^= seed ^ 47;
                        break;
                    case 3:
                        chars[j] ^= seed ^ 10;
                        break;
                    case 4:
                        chars[j] ^= seed ^ 38;
                        break;
                    case 5:
                        chars[j] ^= seed ^ 38;
                        break;
                    default:
                        chars[j] ^= seed ^ 106;
                        break;
                }
            }
            strs[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < dataLength) {
                // The character right after a chunk gives the next chunk's length.
                chunkLength = data.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            // After the first data run ends, the loop switches once to a second run with its own
            // seed and starting chunk length, then stops.
            secondPart = true;
            data = "";
            dataLength = "".length();
            chunkLength = 20;
            pos = -1;
            seed = 85;
        }
        strings = strs;
        // Colours for getColor's five bands, taken from Fee by index.
        lowColor = Fee.color(0);
        midLowColor = Fee.color(2);
        midColor = Fee.color(3);
        midHighColor = Fee.color(4);
        highColor = Fee.color(5);
    }
}
