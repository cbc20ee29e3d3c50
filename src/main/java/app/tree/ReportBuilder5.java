/*
 * Builds two text reports by concatenating fixed fragments around a node's string form and lists
 * of its inherited properties. buildSummary walks a TreeItem2's parent chain through its settings,
 * and buildDetail walks a Node's chain through its renderer. Each collects tags, flags and rules
 * from the nearest ancestor that supplies them. Each list becomes a headed section whose items
 * follow a global registry order rather than set order. buildDetail also turns off the evaluator's
 * debug mode once its text is built. The fragments come from a static table filled at class load.
 */
package app.tree;

import java.util.Arrays;
import java.util.Set;

public class ReportBuilder5 {
    public static String buildSummary(TreeItem2 threat, Workspace model) {
        StringBuilder report = new StringBuilder();

        // Fixed opening fragments, then the threat's own text framed by strings[19] and
        // strings[17].
        report.append(strings[41]);
        report.append(strings[16]);
        report.append(strings[25]);
        report.append(strings[13]);
        report.append(strings[2]);
        report.append(strings[38]);
        report.append(strings[19]).append(threat).append(strings[17]);
        report.append(strings[3]);

        Set<TreeNode5> tags = null;
        Set<CatalogKey> axes = null;
        RuleSet rules = null;

        // Take each value from the nearest node up the chain that has settings
        TreeItem2 node = threat;
        // The three values are resolved independently: a null from one ancestor lets the search
        // climb further, while an empty set stops it and later suppresses that section.
        while (node != null) {
            SettingsNode settings = node.getSettings();

            if (settings != null) {
                if (tags == null) {
                    tags = settings.getKeys();
                }

                if (axes == null) {
                    axes = settings.getFlags();
                }

                if (rules == null) {
                    // Wrapped in a new RuleSet built from the settings' range; buildDetail uses
                    // its renderer's rules as given.
                    rules = new RuleSet(settings.getRange());
                }
            }

            node = node.getParentNode();
        }

        // Each section is an opening wrapper, a heading passed through TextUtil.format, a list
        // wrapper, one item per entry and a closing fragment.
        if ((tags != null) && !tags.isEmpty()) {
            report.append(strings[28])
                    .append(TextUtil.format(strings[22]))
                    .append(strings[31]);

            report.append(strings[27])
                    .append(strings[23]);

            // Walking the service's ordered list keeps items in a stable order; set members absent
            // from that list are never printed.
            for (TreeNode5 tag : ResourceHub.getMainService().getOrderedNodes()) {
                if (tags.contains(tag)) {
                    report.append(strings[14])
                            .append(tag);
                }
            }

            report.append(strings[11]);
        }

        // The threat's own info replaces the inherited set and is printed under the same heading
        // fragment, so both sections can appear.
        tags = threat.getInfo();

        if ((tags != null) && !tags.isEmpty()) {
            report.append(strings[28])
                    .append(TextUtil.format(strings[22]))
                    .append(strings[31]);

            report.append(strings[27])
                    .append(strings[23]);

            for (TreeNode5 tag : ResourceHub.getMainService().getOrderedNodes()) {
                if (tags.contains(tag)) {
                    report.append(strings[14])
                            .append(tag);
                }
            }

            report.append(strings[11]);
        }

        if ((axes != null) && !axes.isEmpty()) {
            report.append(strings[28])
                    .append(TextUtil.format(strings[32]))
                    .append(strings[31]);

            report.append(strings[27])
                    .append(strings[23]);

            // Flags are printed in NameRegistry order, filtered by the inherited set.
            for (CatalogKey flag : NameRegistry.getEntries()) {
                if (axes.contains(flag)) {
                    report.append(strings[14])
                            .append(flag);
                }
            }

            report.append(strings[11]);
        }

        // Rules are listed only when the set reports itself incomplete, in the order its entries
        // are returned.
        if ((rules != null) && !rules.isComplete()) {
            report.append(strings[28])
                    .append(TextUtil.format(strings[39]))
                    .append(strings[31]);

            report.append(strings[27])
                    .append(strings[23]);

            for (ThreatEntry item : rules.getEntries()) {
                report.append(strings[14])
                        .append(item);
            }

            report.append(strings[11]);
        }

        // Closing fragments mirror the opening ones.
        report.append(strings[40]);
        report.append(strings[24]);
        report.append(strings[7]);

        return report.toString();
    }

    /**
     * Same structure as buildSummary, but properties come from renderers and the opening and tag
     * wrappers use different fragment indices.
     */
    public static String buildDetail(ConfigNode request, Workspace model) {
        StringBuilder report = new StringBuilder();

        report.append(strings[21]);
        report.append(strings[6]);
        report.append(strings[1]);
        report.append(strings[12]);
        report.append(strings[8]);
        report.append(strings[0]);
        // The request's own text framed by strings[29] and strings[35].
        report.append(strings[29]).append(request).append(strings[35]);
        report.append(strings[18]);

        Set<TreeNode5> tags = null;
        Set<CatalogKey> axes = null;
        RuleSet rules = null;

        // Take each value from the nearest node up the chain that has a renderer
        Node node = request;
        // As in the summary, a null value lets the search continue up the chain while an empty set
        // ends it.
        while (node != null) {
            Debug renderer = node.getRenderer();

            if (renderer != null) {
                if (tags == null) {
                    tags = renderer.getTags();
                }

                if (axes == null) {
                    axes = renderer.getAxes();
                }

                if (rules == null) {
                    rules = renderer.getRules();
                }
            }

            node = node.getParentNode();
        }

        // Tag section uses its own wrapper fragments (10, 15, 9, 26, 20, 5) instead of the
        // summary's.
        if ((tags != null) && !tags.isEmpty()) {
            report.append(strings[10])
                    .append(TextUtil.format(strings[37]))
                    .append(strings[15]);

            report.append(strings[9])
                    .append(strings[26]);

            for (TreeNode5 tag : ResourceHub.getMainService().getOrderedNodes()) {
                if (tags.contains(tag)) {
                    report.append(strings[20])
                            .append(tag);
                }
            }

            report.append(strings[5]);
        }

        if ((axes != null) && !axes.isEmpty()) {
            // Flag and rule sections reuse the summary's wrapper fragments and differ only in
            // their headings.
            report.append(strings[28])
                    .append(TextUtil.format(strings[30]))
                    .append(strings[31]);

            report.append(strings[27])
                    .append(strings[23]);

            for (CatalogKey flag : NameRegistry.getEntries()) {
                if (axes.contains(flag)) {
                    report.append(strings[14])
                            .append(flag);
                }
            }

            report.append(strings[11]);
        }

        if ((rules != null) && !rules.isComplete()) {
            report.append(strings[28])
                    .append(TextUtil.format(strings[33]))
                    .append(strings[31]);

            report.append(strings[27])
                    .append(strings[23]);

            for (ThreatEntry constraint : rules.getEntries()) {
                report.append(strings[14])
                        .append(constraint);
            }

            report.append(strings[11]);
        }

        report.append(strings[36]);
        report.append(strings[34]);
        report.append(strings[4]);

        String result = report.toString();

        // Runs after the text is complete, so the report is unaffected; it changes global state
        // that Rating.of reads.
        if (TextUtil.getCurrent() != null) {
            Evaluator.setDebugMode(false);
        }

        return result;
    }

    /**
     * Forty-two fragments read by fixed index in both builders.
     */
    private static final String[] strings;

    static {
        // Same decoding loop as Rating's, with its own per-position constants, seeds and chunk
        // lengths.
        String[] strs = new String[42];
        Arrays.fill(strs, "");
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = 22;
        int pos = -1;
        int seed = 33;
        boolean secondPart = false;
        while (dataLength > 0) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                switch (j % 7) {
                    case 0:
                        chars[j] ^= seed ^ 6;
                        break;
                    case 1:
                        chars[j] ^= seed ^ 72;
                        break;
                    case 2:
                        chars[j] ^= seed ^ 59;
                        break;
                    case 3:
                        chars[j] ^= seed ^ 17;
                        break;
                    case 4:
                        chars[j] ^= seed ^ 76;
                        break;
                    case 5:
                        chars[j] ^= seed ^ 106;
                        break;
                    default:
                        chars[j] ^= seed ^ 88;
                        break;
                }
            }
            strs[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            secondPart = true;
            data = "";
            dataLength = "".length();
            chunkLength = 5;
            pos = -1;
            seed = 108;
        }
        strings = strs;
    }
}
