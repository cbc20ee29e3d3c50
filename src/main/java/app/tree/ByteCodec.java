/*
 * Declares paired encode and decode operations for single bytes and byte-array ranges.
 */
package app.tree;

public interface ByteCodec {
    byte encodeByte(byte value);

    byte decodeByte(byte value);

    void encodeBytes(byte[] buffer, int offset, int length);

    void decodeBytes(byte[] buffer, int offset, int length);
}
