/*
 * Looks up score slots by record, mapping a null record to Record.SENTINEL first.
 */
package app.tree;

import java.util.HashMap;
import java.util.Map;

public class EvaluatorRegistry {
    private Map<Record, ScoreSlot> entries = new HashMap();

    public ScoreSlot find(Record obj) {
        if (obj == null) {
            obj = Record.SENTINEL;
        }
        return this.entries.get(obj);
    }
}
