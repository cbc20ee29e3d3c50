package app.tree;

import java.util.Map;
import java.util.TreeMap;

/**
 * The base of the program's reports (ProjectPanel, PhasePanel, DetailedReportWriter ...), with the parts that their
 * section writers share.
 */
public abstract class ReportBase {

    /**
     * Writes a group of a node's attributes as a table of two columns, name and value, in the order of the names;
     * entries without a value are left out, and a group without any is not written.
     */
    static void writeMap(SignatureVisitor out, String group, Map<String, Object> entries) {
        if (entries == null || entries.isEmpty()) {
            return;
        }
        out.visitWildcard(3, TextUtil.styled(group, TextCase.Sentence));
        out.visitCount(2);
        for (Map.Entry<String, Object> entry : new TreeMap<>(entries).entrySet()) {
            Object value = entry.getValue();
            if (value == null || value.toString().length() == 0) {
                continue;
            }
            out.endBlock();
            out.visitNamed(entry.getKey());
            out.visitOwner(value.toString());
            out.flush();
        }
        out.beginBlock();
    }
}
