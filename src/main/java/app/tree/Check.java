package app.tree;

import java.util.Map;

/**
 * Consistency checks of the model. A check that fails writes its message to the debug log; none of them throws.
 */
final class Check {

    private Check() {
    }

    /** Logs the message unless the condition holds; returns the condition. */
    static boolean check(final String message, final boolean ok) {
        // Only logs, so callers that must stop have to test the result.
        if (!ok) {
            DebugLog.info(message);
        }
        return ok;
    }

    /** Logs the message when the value is missing; returns whether it is there. */
    static boolean check(final String message, final Object value) {
        return check(message, value != null);
    }

    static void checkValue(final String message, final Object[] values) {
        // The array goes to the Object overload, so only a null array is logged, never its null
        // elements.
        check(message, values);
    }

    static void expect(final String message, final boolean ok) {
        check(message, ok);
    }

    static void require(final String message, final boolean ok) {
        check(message, ok);
    }

    /** Logs the message when the anomaly that the condition describes is found. */
    static void verify(final String message, final boolean anomaly) {
        // The reverse sense of check: true means something is wrong.
        if (anomaly) {
            DebugLog.info(message);
        }
    }

    /** Traces the value under the message. */
    static void verify(final String message, final Object value) {
        // Always logs, whatever the value.
        DebugLog.logPair(message, value);
    }

    static void fail(final String message) {
        DebugLog.info(message);
    }

    static boolean isEmpty(final String message, final Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /** Whether the node may become a child of the parent: not the parent itself, nor one of its ancestors. */
    static boolean canAdd(final String message, final Node child, final ConfigNode parent) {
        // The walk starts at the parent itself, so a node cannot be added under itself.
        for (Node node = parent; node != null; node = node.getParentNode()) {
            if (node == child) {
                // The refused child is logged under the message.
                DebugLog.logPair(message, child);
                return false;
            }
        }
        return true;
    }
}
