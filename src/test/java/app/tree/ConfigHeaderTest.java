package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class ConfigHeaderTest {
    // ConfigLoader builds its tree from lines that ConfigHeader reads: indent, <tag>, {key=value} and text.
    @Test
    void configHeaderReadsIndentTagAttributeAndText() {
        ConfigHeader header = ConfigHeader.parse("\t  <server>{port='5432'} main");
        // A tab and two spaces give level 10, so a tab does not count as a single column.
        assertEquals(10, header.level);
        assertEquals("server", header.name);
        assertEquals("5432", header.attributes.get("port"));
        assertEquals("main", header.text);
        // A line holding only a comment yields null, not an empty header.
        assertNull(ConfigHeader.parse("   // only a comment"));
    }
}
