package app.tree;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The running program's process: its id, and how its clock agrees with a time server (ServerTimeSync): the delay
 * of the last check, a credit of checks that succeeded (0 to 5, one more for each success and one less for each
 * failure), and the status of the last check (0 when it succeeded, -1 when it failed or none was made).
 */
final class ProcessInfo {
    /**
     * These fields are static, shared by every instance; only pid belongs to one process object.
     */
    private static final AtomicInteger state = new AtomicInteger();
    private static int count;
    private static int status = -1;

    private final long pid;

    private ProcessInfo(long pid) {
        this.pid = pid;
    }

    static ProcessInfo current() {
        // Each call makes a new object.
        return new ProcessInfo(ProcessHandle.current().pid());
    }

    long getPid() {
        return pid;
    }

    static AtomicInteger getState() {
        return state;
    }

    static synchronized int getCount() {
        return count;
    }

    /**
     * The value is stored as given; the setter does not keep it within 0 to 5.
     */
    static synchronized void setCount(int value) {
        count = value;
    }

    static synchronized void setStatus(int value) {
        status = value;
    }

    /**
     * -1 stands for a check that failed or none that was made.
     */
    static synchronized void clearStatus() {
        status = -1;
    }
}
