/*
 * Base for evaluators whose value axis is a list of numbered labels instead of the default option
 * map. The static block builds the label format once, and buildResult uses it to label integer
 * steps from zero up to the highest score.
 */
package app.tree;

public abstract class IndexedLabelScorer extends ScoreEvaluator {
    private static final String labelFormat;

    // decodes the obfuscated text
    static {
        char[] chars = "".toCharArray();
        int pos = 0;
        // Each character is XORed with a key chosen by its position modulo 7 combined with a fixed
        // constant, and the result is interned.
        if (chars.length > 0) do {
            int key;
            switch (pos % 7) {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 127;
                    break;
                case 4:
                    key = 9;
                    break;
                case 5:
                    key = 54;
                    break;
                default:
                    key = 20;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ (115 ^ key));
            pos++;
        } while (pos < chars.length);
        labelFormat = new String(chars).intern();
    }

    IndexedLabelScorer(Workspace ctx) {
        super(ctx);
    }

    /**
     * Ignores the minimum; with a nonzero guard flag it adds entries 0, 1, 2 and so on up to the
     * smallest integer not below num, each labelled by formatting its index, so num 2.5 gives
     * entries 0 to 3 and num 0 gives only entry 0.
     */
    @Override
    protected OptionMap buildResult(double tag, double num) {
        int i = BaseScorer.guardFlag();
        OptionMap optionMap = new OptionMap(this.title, false);
        int i2 = 0;
        while (true) {
            optionMap.addEntry(String.format(labelFormat, Integer.valueOf(i2)), i2);
            i2++;
            if (((double) (i2 - 1)) >= num && i != 0) {
                return optionMap;
            }
        }
    }
}
