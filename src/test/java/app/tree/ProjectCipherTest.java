/*
 * Checks Xtea two ways: one block enciphered in place under a fixed key must give a known hex
 * result, and xorStream run twice with the same key and iv must restore the text.
 */
package app.tree;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ProjectCipherTest {
	// Xtea enciphers the published XTEA reference block, and its stream mode (Keystream) is its own inverse.
	@Test
	void xteaMatchesTheReferenceAndItsStreamUndoesItself() {
		byte[] block = { 0x41, 0x42, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48 };
		Xtea.encryptBlockOf(new Xtea(new int[] { 0x00010203, 0x04050607, 0x08090a0b, 0x0c0d0e0f }), block);
		assertEquals("497df3d072612cb5", HexUtil.toHex(block));

		Xtea cipher = new Xtea(Xtea.toIntKey("passphrase"));
		byte[] iv = Xtea.toKeyBytes("salt");
		byte[] plain = "<project name='x'/>".getBytes(StandardCharsets.UTF_8);
		// xorStream rewrites its array in place, so plain stays as the reference copy.
		byte[] data = plain.clone();
		cipher.xorStream(iv, data);
		// Without this check, a pass that changed nothing would also pass the round trip.
		assertFalse(Arrays.equals(plain, data));
		cipher.xorStream(iv, data);
		assertArrayEquals(plain, data);
	}
}
