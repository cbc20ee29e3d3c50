package app.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The context that the commands of an export run in (see {@link CommandProcessor}): the session, the writer that
 * the output goes to (a LaTeX/RTF printer, a CSV writer or a table writer), the variables of the run, and the
 * command's own attributes. A command's context is made from the context it runs in, and sees what that one holds:
 * its writer, its variables, and the catalogues and groups that were picked in it.
 */
public class ActionContext {

    /* Opaque guards that the loops of the exporters test; they are never null. */
    private static final String[] NAMES = {};

    private final ActionContext parent;
    private final Workspace session;
    private final ReportPrinter printer;
    private final CsvWriter csvWriter;
    private final ReportWriter6 reportWriter;
    private final Map<String, String> variables;
    private final Attributes attributes;
    private final List<Object> picked = new ArrayList<>();

    private ActionContext(ActionContext parent, Workspace session, ReportPrinter printer, CsvWriter csvWriter,
            ReportWriter6 reportWriter, Map<String, String> variables, Attributes attributes) {
        this.parent = parent;
        this.session = session;
        this.printer = printer;
        this.csvWriter = csvWriter;
        this.reportWriter = reportWriter;
        this.variables = variables;
        this.attributes = attributes;
    }

    public ActionContext(Workspace session, ReportPrinter printer, Map<String, String> variables) {
        this(null, session, printer, null, null, variables, null);
    }

    public ActionContext(Workspace session, CsvWriter csvWriter, Map<String, String> variables) {
        this(null, session, null, csvWriter, null, variables, null);
    }

    public ActionContext(Workspace session, ReportWriter6 reportWriter, Map<String, String> variables) {
        this(null, session, null, null, reportWriter, variables, null);
    }

    /** The context of a command that runs in the given context. */
    public ActionContext(ActionContext parent, Attributes attributes) {
        this(parent, parent.session, parent.printer, parent.csvWriter, parent.reportWriter, parent.variables,
                attributes);
    }

    static String[] names() {
        return NAMES;
    }

    static String[] defaultNames() {
        return NAMES;
    }

    static Object stateMarker() {
        return NAMES;
    }

    public Workspace getWorkspace() {
        return session;
    }

    public ReportPrinter getPrinter() {
        return printer;
    }

    public CsvWriter getCsvWriter() {
        return csvWriter;
    }

    public ReportWriter6 getReportWriter() {
        return reportWriter;
    }

    /** The attributes of the command that runs in this context; none for the context of a whole run. */
    public Attributes getAttributes() {
        return attributes;
    }

    /** The value of a variable of the run, or null. */
    public String resolveSetting(String name) {
        return variables == null ? null : variables.get(name);
    }

    public void addCell(Catalog catalog) {
        picked.add(catalog);
    }

    public void addScope(NodeGroup scope) {
        picked.add(scope);
    }

    /** The catalogue picked last in this context or the ones it runs in, else the given one. */
    public Catalog findCatalog(Catalog fallback) {
        Catalog found = lastPicked(Catalog.class);
        return found == null ? fallback : found;
    }

    /** The group picked last in this context or the ones it runs in, else the given one. */
    public NodeGroup getScope(NodeGroup fallback) {
        NodeGroup found = lastPicked(NodeGroup.class);
        return found == null ? fallback : found;
    }

    /** The tags picked in this context or the ones it runs in. */
    public List<Tag> getTags() {
        List<Tag> tags = new ArrayList<>();
        for (ActionContext context = this; context != null; context = context.parent) {
            for (Object each : context.picked) {
                if (each instanceof Tag && !tags.contains(each)) {
                    tags.add((Tag) each);
                }
            }
        }
        return tags;
    }

    private <T> T lastPicked(Class<T> kind) {
        for (ActionContext context = this; context != null; context = context.parent) {
            for (int i = context.picked.size() - 1; i >= 0; i--) {
                if (kind.isInstance(context.picked.get(i))) {
                    return kind.cast(context.picked.get(i));
                }
            }
        }
        return null;
    }
}
