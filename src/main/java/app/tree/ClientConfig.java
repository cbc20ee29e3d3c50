/*
 * Builds a client configuration from an attribute node and later copies its settings into a
 * Requirement. read checks each attribute with hasAttr and parses it into a typed field, turning
 * any failure into a report through DialogReporter and a null result. write first applies the
 * settings carried by addressSpec and then the fields set on this object. Attribute names come
 * from the keys table, which the static initializer fills once when the class loads, before read
 * can run.
 */
package app.tree;

import java.util.Arrays;

class ClientConfig implements RequirementWriter {

    /**
     * Required by read and returned by toString; read never returns an instance whose label is
     * null.
     */
    String label;
    HostAddress target;
    /**
     * Parsed address whose getters supply the base settings in write, before the individual fields
     * below are applied.
     */
    SecureAddress addressSpec;
    Filter filter;
    Compression compression;
    Redirect redirect;
    Timeout timeout;
    ErrorPage errorPage;
    PathPattern pathPattern;
    PathPattern includePattern;
    PathPattern excludePattern;
    Schedule schedule;
    HeaderSet headerSet;
    Limit limit;
    Measure rewrite;

    /**
     * Filled by read through getIntAttr with -1 passed as the fallback argument.
     */
    int maxConnections;
    int maxRetries;
    int bufferSize;
    int sessionLimit;
    int port;

    /**
     * Private so that instances come only from read.
     */
    private ClientConfig() {
    }


    /**
     * Returns null instead of throwing: every exception, including the ArchiveException for a
     * missing label, reaches the outer catch, is reported with the node text and ends the method.
     */
    static ClientConfig read(Node2 node) {
        try {
            ClientConfig c = new ClientConfig();

            try {
                // The label is checked first, so a missing label stops parsing before any other
                // attribute is looked at.
                c.label = node.getAttr(keys[28]);
                if (c.label == null) {
                    throw new ArchiveException(keys[22]);
                }
            } catch (Exception x) {
                // wrap returns its argument unchanged, so this rethrows the same exception to the
                // outer catch.
                throw wrap(x);
            }

            try {
                // Each optional attribute follows the same pattern: the field stays null unless
                // hasAttr finds the attribute, and a parse failure aborts the whole read.
                if (node.hasAttr(keys[31]))
                    c.target = HostAddress.create("", node.getAttr(keys[24]));
            } catch (Exception x) {
                throw wrap(x);
            }

            try {
                if (node.hasAttr(keys[0]))
                    c.addressSpec = SecureAddress.create("", node.getAttr(keys[33]));
            } catch (Exception x) {
                throw wrap(x);
            }

            try {
                if (node.hasAttr(keys[2]))
                    c.filter = Filter.parse(node.getAttr(keys[18]));
            } catch (Exception x) {
                throw wrap(x);
            }

            try {
                if (node.hasAttr(keys[12]))
                    c.compression = Compression.parse(node.getAttr(keys[19]));
            } catch (Exception x) {
                throw wrap(x);
            }

            try {
                if (node.hasAttr(keys[21]))
                    c.redirect = Redirect.parse(node.getAttr(keys[15]));
            } catch (Exception x) {
                throw wrap(x);
            }

            try {
                if (node.hasAttr(keys[23]))
                    c.timeout = Timeout.parse(node.getAttr(keys[4]));
            } catch (Exception x) {
                throw wrap(x);
            }

            try {
                if (node.hasAttr(keys[10]))
                    c.errorPage = ErrorPage.parse(node.getAttr(keys[34]));
            } catch (Exception x) {
                throw wrap(x);
            }

            try {
                if (node.hasAttr(keys[6]))
                    c.pathPattern = PathPattern.parse(node.getAttr(keys[16]));
            } catch (Exception x) {
                throw wrap(x);
            }

            try {
                if (node.hasAttr(keys[1]))
                    c.includePattern = PathPattern.parse(node.getAttr(keys[25]));
            } catch (Exception x) {
                throw wrap(x);
            }

            try {
                if (node.hasAttr(keys[32]))
                    c.excludePattern = PathPattern.parse(node.getAttr(keys[7]));
            } catch (Exception x) {
                throw wrap(x);
            }

            try {
                if (node.hasAttr(keys[3]))
                    c.schedule = Schedule.parse(node.getAttr(keys[8]));
            } catch (Exception x) {
                throw wrap(x);
            }

            try {
                if (node.hasAttr(keys[30]))
                    c.headerSet = HeaderSet.parse(node.getAttr(keys[14]));
            } catch (Exception x) {
                throw wrap(x);
            }

            try {
                if (node.hasAttr(keys[13]))
                    c.limit = Limit.parse(node.getAttr(keys[5]));
            } catch (Exception x) {
                throw wrap(x);
            }

            try {
                if (node.hasAttr(keys[17]))
                    c.rewrite = Measure.parse(node.getAttr(keys[26]));
            } catch (Exception x) {
                throw wrap(x);
            }

            // Integer attributes are read only after every object attribute has parsed; an
            // exception here also ends in the outer catch.
            c.maxConnections = node.getIntAttr(keys[29], -1);
            c.maxRetries = node.getIntAttr(keys[20], -1);
            c.bufferSize = node.getIntAttr(keys[11], -1);
            c.sessionLimit = node.getIntAttr(keys[27], -1);
            c.port = node.getIntAttr(keys[9], -1);

            return c;

        } catch (Exception x) {
            // The message and the node text go to DialogReporter; callers must handle the null
            // returned below.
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

        // Settings from addressSpec are applied first, so any non-null field below reaches the
        // same setter afterwards and is the last value it receives; pattern calls add rather than
        // set, so both the address's patterns and this object's are passed.
        if (addressSpec != null) {
            SecureAddress sa = addressSpec;
            r.setFilter(sa.getFilter());
            r.setCompression(sa.getCompression());
            r.setRedirect(sa.getRedirect());
            r.setTimeout(sa.getTimeout());
            r.setErrorPage(sa.getErrorPage());
            r.addPattern(sa.getPathPattern());
            r.addSecondaryPattern(sa.getIncludePattern());
            r.addTertiaryPattern(sa.getExcludePattern());
            r.setSchedule(sa.getSchedule());
            r.setHeaders(sa.getHeaderSet());
            r.setLimit(sa.getLimit());
        }

        // A null field leaves whatever addressSpec supplied for that setting.
        if (filter != null)
            r.setFilter(filter);

        if (compression != null)
            r.setCompression(compression);

        if (redirect != null)
            r.setRedirect(redirect);

        if (timeout != null)
            r.setTimeout(timeout);

        if (errorPage != null)
            r.setErrorPage(errorPage);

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

        if (limit != null)
            r.setLimit(limit);
    }

    // -------------------------------------------------
    // Encoded string table
    // -------------------------------------------------

    private static final String[] keys;
    static {

        // Fixed table of 35 slots, pre-filled with empty strings so an index the loop does not
        // reach is never null.
        String[] decoded = new String[35];
        Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int length = data.length();
        int segmentLength = 6;
        // pos starts at -1 so the first pos++ makes the first segment start at index 0.
        int pos = -1;
        int seed = 27;
        boolean lastBlock = false;

        while (length > 0) {

            pos++;
            // Trace: with segmentLength 6 the first segment is chars 0 to 5; pos becomes 6, the
            // char at 6 gives the next length, and the next pos++ starts that segment at 7,
            // skipping the length char.
            char[] array = data.substring(pos, pos + segmentLength).toCharArray();
            int i = 0;

            // each segment is decoded at least once, also when it has a single character
            do {

                int k;

                // The key cycles through seven values by position; at i = 9, 9 % 7 = 2 gives k =
                // 11, and with seed 27 the char is XORed with 27 ^ 11 = 16.
                switch (i % 7) {

                    case 0:
                        k = 16;
                        break;

                    case 1:
                        k = 67;
                        break;

                    case 2:
                        k = 11;
                        break;

                    case 3:
                        k = 64;
                        break;

                    case 4:
                        k = 28;
                        break;

                    case 5:
                        k = 126;
                        break;

                    default:
                        k = 6;
                }

                array[i] = (char) (array[i] ^ (seed ^ k));
                i++;
            } while (i < array.length);

            // Segments are stored in the order read, across both blocks, which fixes the index of
            // each name in keys.
            decoded[count++] = new String(array).intern();

            pos += segmentLength;
            if (pos < length) {
                // the length of the next segment is stored inline
                segmentLength = data.charAt(pos);
                continue;
            }

            // lastBlock makes the second block run only once; reaching its end stops the loop.
            if (lastBlock) {
                break;
            }

            // continue with the second encoded block
            data = "";
            length = data.length();
            // The second block starts with segments of 5 chars and keeps seed 27.
            segmentLength = 5;
            pos = -1;
            seed = 27;
            lastBlock = true;
        }

        // Assigned once, after decoding has finished.
        keys = decoded;
    }

    /**
     * Returns the exception itself, so throw wrap(x) rethrows x unchanged.
     */
    private static Exception wrap(Exception x) {
        return x;
    }
}
