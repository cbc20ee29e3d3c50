/*
 * Checks a round trip: bytes written through EntryZipOutputStream into an in-memory buffer come
 * back unchanged when read through DecryptingInputStream.
 */
package app.tree;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.jupiter.api.Test;

class DecryptingInputStreamTest {
	// KeyFile saves a project through EntryZipOutputStream and opens it again through DecryptingInputStream.
	@Test
	void readsBackWhatTheSavePathWrote() throws Exception {
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		// The stream is closed by the try block before the buffer is read below, so the read sees
		// everything the stream writes, including on close.
		try (EntryZipOutputStream out = new EntryZipOutputStream(saved)) {
			out.write("<project/>".getBytes("UTF-8"));
		}
		try (InputStream in = new DecryptingInputStream(new ByteArrayInputStream(saved.toByteArray()))) {
			assertArrayEquals("<project/>".getBytes("UTF-8"), in.readAllBytes());
		}
	}
}
