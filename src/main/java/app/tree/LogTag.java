package app.tree;

/** The kinds of the events that the log records for an installed reporter (LogConsole.recordEvent). */
final class LogTag {
    /**
     * The values run from 1 to 15, with none repeated.
     */
    static final int PROPERTY = 1;
    static final int EVENT = 2;
    static final int TYPE = 3;
    static final int ONCE = 4;
    static final int UNIQUE = 5;
    static final int CASE = 6;
    static final int IDENTIFIER = 7;
    static final int MAPPING = 8;
    static final int TAG = 9;
    static final int LABEL = 10;
    static final int TARGET = 11;
    static final int STATUS = 12;
    static final int ORIGIN = 13;
    /** A configuration that a batch run reports. */
    static final int o = 14;
    /** A setting that a batch run's configuration leaves empty. */
    static final int H = 15;

    /**
     * Not instantiated; the class only holds constants.
     */
    private LogTag() {
    }
}
