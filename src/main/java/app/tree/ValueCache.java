package app.tree;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Caches calculated values.
 *
 */
public class ValueCache {
    private final Workspace context;
    private Map<ModuleNode, Map<ThreatEntry, Map<Record, Measure>>> values
            = new HashMap<>();

    /**
     * Prepares a new instance.
     *
     * @param context host
     */
    public ValueCache(Workspace context) {
        this.context = context;
    }

    /**
     * Saves a new value.
     *
     * @param key key
     * @param category category
     * @param date date
     * @param value value
     */
    public void put(ModuleNode key, ThreatEntry category, Record date, Measure value) {
        date = date == null ? Record.SENTINEL : date;
        Map<ThreatEntry, Map<Record, Measure>> categories = values.get(key);
        if (categories == null) {
            categories = new HashMap<>();
            values.put(key, categories);
        }
        Map<Record, Measure> dates = categories.get(category);
        if (dates == null) {
            dates = new HashMap<>();
            categories.put(category, dates);
        }
        dates.put(date, value);
    }

    /**
     * Finds a previous value.
     *
     * @param key key
     * @param category category
     * @param date date
     * @return previous value or {@code null}
     */
    public Measure get(ModuleNode key, ThreatEntry category, Record date) {
        Measure existing = find(key, category, date);
        if (existing != null) {
            return existing;
        }
        if (date.getDate() == null) {
            return null; // No date, no previous value.
        }
        DateSchedule cluster = context.getSorter().findSchedule(key, category);
        if (cluster == null) {
            return null; // No schedule, no previous value.
        }
        List<LocalDate> days = cluster.getDates();
        if (days.isEmpty()) {
            return null; // No previous dates, no previous value.
        }
        int found = 0;
        long finish = date.getDate().toEpochDay();
        long start = finish - 365;
        for (LocalDate day : days) {
            long time = day.toEpochDay();
            int result = time >= start ? (time == start ? 0 : 1) : -1;
            if (result > 0 && time <= finish) {
                found++; // Within the last year.
            }
        }
        return Measure.of(found == 0 ? 1.0 : found); // Dates in the last year, at least one.
    }

    private Measure find(ModuleNode key, ThreatEntry category, Record date) {
        date = date == null ? Record.SENTINEL : date;
        Map<ThreatEntry, Map<Record, Measure>> categories = values.get(key);
        if (categories == null) {
            return null;
        }
        Map<Record, Measure> dates = categories.get(category);
        if (dates == null) {
            return null;
        }
        return dates.get(date);
    }

}
