/*
 * Parses a resource configuration from an attribute node and applies it to a Requirement. read
 * fills each optional field only when hasAttr finds its attribute, reporting any failure through
 * DialogReporter and returning null. write passes the target address's settings first and then
 * this object's own non-null fields. The keys table of attribute names is built once by the static
 * initializer when the class loads.
 */
package app.tree;

import java.util.Arrays;

class ResourceConfig implements RequirementWriter {

    String label;
    /**
     * Can be set from either of two attributes; when both are present the second assignment in
     * read replaces the first.
     */
    HostAddress target;
    RetryPolicy retry;
    RateLimit rateLimit;
    CacheRule cacheRule;
    PathPattern pathPattern;
    PathPattern includePattern;
    PathPattern excludePattern;
    Schedule schedule;
    HeaderSet headerSet;
    AuthRule authRule;


    /**
     * Private so that instances come only from read.
     */
    private ResourceConfig() {
    }


    /**
     * Any exception, including the ArchiveException for a missing label, is reported and turns
     * into a null result.
     */
    static ResourceConfig read(Node2 node) {
        try {
            ResourceConfig r = new ResourceConfig();

            try {
                // Checked first, so a missing label aborts before other attributes are parsed.
                r.label = node.getAttr(keys[10]);
                if (r.label == null) {
                    throw new ArchiveException(keys[14]);
                }
            } catch (Exception x) {
                // wrap returns the same exception, so this simply rethrows to the outer catch.
                throw wrap(x);
            }

            try {
                if (node.hasAttr(keys[11]))
                    r.target = HostAddress.create("", node.getAttr(keys[3]));
            } catch (Exception x) {
                throw wrap(x);
            }

            try {
                // Runs after the block above, so this attribute wins when both are present.
                if (node.hasAttr(keys[2]))
                    r.target = HostAddress.create("", node.getAttr(keys[5]));
            } catch (Exception x) {
                throw wrap(x);
            }

            try {
                // The field stays null unless the attribute exists; a parse error aborts the whole
                // read.
                if (node.hasAttr(keys[20]))
                    r.retry = RetryPolicy.parse(node.getAttr(keys[6]));
            } catch (Exception x) {
                throw wrap(x);
            }

            try {
                if (node.hasAttr(keys[1]))
                    r.rateLimit = RateLimit.parse(node.getAttr(keys[9]));
            } catch (Exception x) {
                throw wrap(x);
            }

            try {
                if (node.hasAttr(keys[23]))
                    r.cacheRule = CacheRule.parse(node.getAttr(keys[13]));
            } catch (Exception x) {
                throw wrap(x);
            }

            try {
                if (node.hasAttr(keys[21]))
                    r.pathPattern = PathPattern.parse(node.getAttr(keys[7]));
            } catch (Exception x) {
                throw wrap(x);
            }

            try {
                if (node.hasAttr(keys[0]))
                    r.includePattern = PathPattern.parse(node.getAttr(keys[15]));
            } catch (Exception x) {
                throw wrap(x);
            }

            try {
                if (node.hasAttr(keys[18]))
                    r.excludePattern = PathPattern.parse(node.getAttr(keys[16]));
            } catch (Exception x) {
                throw wrap(x);
            }

            try {
                if (node.hasAttr(keys[22]))
                    r.schedule = Schedule.parse(node.getAttr(keys[4]));
            } catch (Exception x) {
                throw wrap(x);
            }

            try {
                if (node.hasAttr(keys[17]))
                    r.headerSet = HeaderSet.parse(node.getAttr(keys[12]));
            } catch (Exception x) {
                throw wrap(x);
            }

            try {
                if (node.hasAttr(keys[8]))
                    r.authRule = AuthRule.parse(node.getAttr(keys[19]));
            } catch (Exception x) {
                throw wrap(x);
            }

            return r;

        } catch (Exception x) {
            // Callers receive null after this report and must check for it.
            DialogReporter.reportFault(x.getMessage(), node.toString());
        }
        return null;
    }


    @Override
    public String toString() {
        return label;
    }


    @Override
    public void write(Requirement r) {

        // Target settings go first; later non-null fields reach the same setters afterwards, while
        // pattern calls add, so both sets of patterns are passed.
        if (target != null) {
            r.setRetry(target.getRetryPolicy());
            r.setRate(target.getRateLimit());
            r.setCacheRule(target.getCacheRule());
            r.addPattern(target.getPathPattern());
            r.addSecondaryPattern(target.getIncludePattern());
            r.addTertiaryPattern(target.getExcludePattern());
            r.setSchedule(target.getSchedule());
            r.setHeaders(target.getHeaderSet());
            r.setAuthRule(target.getAuthRule());
        }

        // A null field leaves the value supplied by target, if any.
        if (retry != null)
            r.setRetry(retry);

        if (rateLimit != null)
            r.setRate(rateLimit);

        if (cacheRule != null)
            r.setCacheRule(cacheRule);

        if (pathPattern != null)
            r.addPattern(pathPattern);

        if (includePattern != null)
            r.addSecondaryPattern(includePattern);

        if (excludePattern != null)
            r.addTertiaryPattern(excludePattern);

        if (schedule != null)
            r.setSchedule(schedule);

        if (headerSet != null)
            r.setHeaders(headerSet);

        if (authRule != null)
            r.setAuthRule(authRule);
    }

    // -------------------------------------------------
    // Encoded string table
    // -------------------------------------------------

    private static final String[] keys;
    static {

        // 24 slots, pre-filled with empty strings so unreached indexes are never null.
        String[] decoded = new String[24];
        Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int length = data.length();
        int segmentLength = 6;
        int pos = -1;
        int seed = 16;
        boolean lastBlock = false;

        while (length > 0) {

            pos++;
            // Trace: the first segment covers chars 0 to 5; the char after it gives the next
            // length and is skipped by pos++.
            char[] array = data.substring(pos, pos + segmentLength).toCharArray();
            int i = 0;

            // each segment is decoded at least once, also when it has a single character
            do {

                int k;

                // At i = 3, k = 78, and with seed 16 the char is XORed with 16 ^ 78 = 94.
                switch (i % 7) {

                    case 0:
                        k = 98;
                        break;

                    case 1:
                        k = 20;
                        break;

                    case 2:
                        k = 30;
                        break;

                    case 3:
                        k = 78;
                        break;

                    case 4:
                        k = 14;
                        break;

                    case 5:
                        k = 44;
                        break;

                    default:
                        k = 76;
                }

                array[i] = (char) (array[i] ^ (seed ^ k));
                i++;
            } while (i < array.length);

            decoded[count++] = new String(array).intern();

            pos += segmentLength;
            if (pos < length) {
                // the length of the next segment is stored inline
                segmentLength = data.charAt(pos);
                continue;
            }

            // The second block is decoded once; its end stops the loop.
            if (lastBlock) {
                break;
            }

            // continue with the second encoded block
            data = "";
            length = data.length();
            // Keeps segment length 6 but switches the seed to 91.
            segmentLength = 6;
            pos = -1;
            seed = 91;
            lastBlock = true;
        }

        keys = decoded;
    }

    /**
     * Returns its argument unchanged.
     */
    private static Exception wrap(Exception x) {
        return x;
    }
}
