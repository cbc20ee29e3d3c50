/*
 * Checks that EntryZipOutputStream wraps the written bytes as a zip archive holding exactly one
 * entry, whose contents are those bytes.
 */
package app.tree;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;

class EntryZipOutputStreamTest {
	// KeyFile writes a project through EntryZipOutputStream: one zip entry named by its (empty) string table.
	@Test
	void writesTheDataAsTheOneEntryOfAZip() throws Exception {
		ByteArrayOutputStream sink = new ByteArrayOutputStream();
		// Closing first finishes the archive, so the zip reader below finds a complete entry.
		try (EntryZipOutputStream out = new EntryZipOutputStream(sink)) {
			out.write(new byte[] { 1, 2, 3 });
		}
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(sink.toByteArray()))) {
			assertNotNull(in.getNextEntry());
			assertArrayEquals(new byte[] { 1, 2, 3 }, in.readAllBytes());
			// A second entry lookup returning null shows the archive has only the one entry.
			assertNull(in.getNextEntry());
		}
	}
}
