/*
 * Supplies bytes one at a time, with lookahead, from either a fixed array or a buffered stream.
 * Bytes that peek takes from the stream are kept in a list. read empties that list before it
 * touches the stream, so peeked bytes come back in their original order.
 */
package app.tree;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Peekable source of bytes.
 */
class ByteSource {
  private InputStream input;
  private final List<Byte> buffer;

  ByteSource(byte[] bytes) {
    buffer = new ArrayList<Byte>();
    for (byte b : bytes) {
      buffer.add(b);
    }
    this.input = null;
  }

  ByteSource(InputStream stream) {
    buffer = new ArrayList<Byte>();
    this.input = new BufferedInputStream(stream);
  }

  byte read() throws IOException {
    if (buffer.size() > 0) return buffer.remove(0);
    if (input == null) throw new EOFException();
    int read = input.read();
    if (read < 0) {
      throw new EOFException();
    }
    return (byte) read;
  }

  byte peek(int look) throws IOException {
    int read;
    // Pulls bytes from the stream until index look exists. For example, peek(2) on an empty buffer
    // reads three bytes. An array-backed source has no stream, so a look past its end throws
    // EOFException.
    while (buffer.size() < look + 1) {
      if (input == null) {
        throw new EOFException();
      }
      read = input.read();
      if (read < 0) {
        throw new EOFException();
      }
      buffer.add((byte) read);
    }
    read = buffer.get(look);
    return (byte) read;
  }

  void close() {
    try {
      if (input != null)
        input.close();
    } catch (Exception e) {
      DebugLog.logThrowable(e);
    }
  }

}
