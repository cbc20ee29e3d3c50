package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CharsetDetectingInputStreamTest {
	// A text file written by CharsetPrintWriter begins with the mark of its encoding, which the reader finds and skips.
	@Test
	void readsBackAUtf16FileThatCharsetPrintWriterWrote(@TempDir Path dir) throws Exception {
		File file = dir.resolve("table.txt").toFile();
		try (CharsetPrintWriter writer = new CharsetPrintWriter(file, "UTF-16LE")) {
			// Non-ASCII letters, so reading with the wrong encoding would change the text.
			writer.print("Grüße");
		}
		try (CharsetDetectingInputStream in = new CharsetDetectingInputStream(new FileInputStream(file))) {
			assertEquals("UTF-16LE", in.getCharsetName());
			// The mark is skipped: the text read back starts with the first letter.
			assertEquals("Grüße", read(new InputStreamReader(in, in.getCharsetName())));
		}
	}

	// Without a mark, the XML declaration names the encoding and the stream still gives every byte.
	@Test
	void takesTheEncodingOfAnXmlDeclaration() throws Exception {
		// Single quotes and a lower-case name; the stream reports the upper-case name.
		String xml = "<?xml version=\"1.0\" encoding='iso-8859-1'?><a/>";
		InputStream in = new CharsetDetectingInputStream(new ByteArrayInputStream(xml.getBytes(StandardCharsets.ISO_8859_1)));
		assertEquals("ISO-8859-1", ((CharsetDetectingInputStream) in).getCharsetName());
		// The declaration is read to find the encoding yet still handed on with every other byte.
		assertEquals(xml, read(new InputStreamReader(in, StandardCharsets.ISO_8859_1)));
	}

	private static String read(Reader reader) throws Exception {
		StringBuilder text = new StringBuilder();
		for (int c = reader.read(); c >= 0; c = reader.read()) {
			text.append((char) c);
		}
		return text.toString();
	}
}
