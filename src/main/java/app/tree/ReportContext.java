package app.tree;

/**
 * The settings that one run of a report is written with (see {@link ReportBase}): the texts of its headings, and
 * the names that its key-value lists start from (see {@link KeyValueList}).
 */
public class ReportContext {

    /**
     * The same empty array is returned to every caller.
     */
    private static final String[] DEFAULT_NAMES = {};

    private final Workspace workspace;
    private final ParameterPanel answers;
    private final SettingsBlock properties;
    private Catalog scenario;

    /** The settings of a report on the project, written with the answers of its panel and the project's options. */
    ReportContext(Workspace workspace, ParameterPanel answers, SettingsBlock properties) {
        this.workspace = workspace;
        this.answers = answers;
        this.properties = properties;
    }

    /** The scenario that the report is written on (null: the one its panel names). */
    void setCatalog(Catalog scenario) {
        this.scenario = scenario;
    }

    /** Settles, before a row's cells are written, the scenario they are valued on: the one set, else the panel's. */
    void prepare() {
        // Settled once: a scenario that was set, or one taken earlier, is never replaced. With
        // neither a scenario nor a panel it stays null.
        if (scenario == null && answers != null) {
            scenario = answers.getScenario();
        }
    }

    /** The names that key-value lists start from: none. */
    static String[] getDefaultNames() {
        return DEFAULT_NAMES;
    }

    /** The heading for a text key: the text in the language of the program, in sentence case. */
    String format(String key) {
        // The key's text is passed through TextUtil.styled in sentence case.
        return TextUtil.styled(key, TextCase.Sentence);
    }

    /** The heading for a text key, by the name that the report generator gives it. */
    String message(String key) {
        return format(key);
    }
}
