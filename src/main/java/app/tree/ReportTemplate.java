/*
 * Reads a named properties resource beside this class into two insertion-ordered maps: each key is
 * split at its first dot into a category and a property, giving per category its properties in
 * line order, plus each property's label. load feeds add through a Properties whose put is
 * overridden, so order follows the file. has can be checked first, since load throws LoadException
 * on a missing or unreadable resource.
 */
package app.tree;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Which properties of an entry a report lists, and under which labels (see TreeReportBuilder.writeProperties): a
 * resource "NAME.properties" beside this class whose keys are CATEGORY.PROPERTY and whose values are the labels,
 * read in the order the lines give them.
 */
class ReportTemplate {
    private final Map<String, List<String>> categories = new LinkedHashMap<>();
    private final Map<String, String> labels = new LinkedHashMap<>();

    static boolean has(String name) {
        return name != null && ReportTemplate.class.getResource(name + ".properties") != null;
    }

    static ReportTemplate load(String name) throws LoadException {
        InputStream in = name == null ? null : ReportTemplate.class.getResourceAsStream(name + ".properties");
        if (in == null) {
            throw new LoadException(name);
        }
        ReportTemplate template = new ReportTemplate();
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            // Properties.load calls put once per parsed line, in file order, so this hook sees the
            // entries in order even though Properties itself is hashed.
            Properties properties = new Properties() {
                @Override
                public synchronized Object put(Object key, Object value) {
                    template.add((String) key, (String) value);
                    return super.put(key, value);
                }
            };
            properties.load(reader);
        } catch (IOException e) {
            throw new LoadException(name);
        }
        return template;
    }

    private void add(String key, String label) {
        int dot = key.indexOf('.');
        // A key without a dot (dot = -1) goes under category "" with the whole key as property;
        // "cost.total" gives category "cost", property "total".
        String category = dot < 0 ? "" : key.substring(0, dot);
        String property = key.substring(dot + 1);
        categories.computeIfAbsent(category, c -> new ArrayList<>()).add(property);
        // Labels are keyed by property alone, so one property name under two categories keeps the
        // later label; a repeated key is listed twice.
        labels.put(property, label);
    }

    Iterable<String> keys() {
        return categories.keySet();
    }

    /**
     * Null for a category that no key named.
     */
    List<String> valuesOf(String category) {
        return categories.get(category);
    }

    String labelOf(String property) {
        return labels.get(property);
    }
}
