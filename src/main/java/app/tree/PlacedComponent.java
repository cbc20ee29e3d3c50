/*
 * Pairs an AWT component with its bounds, copying the six values of a SizeBounds into three
 * two-element arrays, one per axis, with the lower value first. The arrays are public, so callers
 * can change bounds after construction. toString rebuilds a SizeBounds from the arrays' current
 * contents each time it runs.
 */
package app.tree;

import java.awt.Component;

public class PlacedComponent implements Cloneable {

	/**
	 * The placed component
	 */
	public Component component;
	/**
	 * Bounds of the component, two values per axis
	 */
	public int[] xBounds;
	public int[] yBounds;
	public int[] zBounds;
	//Constructors
	public PlacedComponent(Component component, SizeBounds sizeBounds) {
		xBounds = new int[] { sizeBounds.x1, sizeBounds.x2 };
		yBounds = new int[] { sizeBounds.y1, sizeBounds.y2 };
		zBounds = new int[] { sizeBounds.z1, sizeBounds.z2 };
		this.component = component;
	}

	@Override
	public String toString() {
		SizeBounds bounds = new SizeBounds(xBounds[0], xBounds[1], yBounds[0], yBounds[1], zBounds[0], zBounds[1]);
		return "(" + bounds + separator + component;
	}
	/**
	 * Decoded once at class load and shared by every toString call.
	 */
	private static final String separator = decode("");

	// Decodes an obfuscated string constant
	private static String decode(String text) {
		char[] chars = text.toCharArray();
		int i = 0;
		if (chars.length > 0) do {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 22;
					break;
				case 1:
					mask = 80;
					break;
				case 2:
					mask = 4;
					break;
				case 3:
					mask = 17;
					break;
				case 4:
					mask = 94;
					break;
				case 5:
					mask = 105;
					break;
				default:
					mask = 14;
					break;
			}
			// Each char is XORed with the fixed seed 58 XOR a mask that repeats every 7 positions.
			chars[i] = (char) (chars[i] ^ (58 ^ mask));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

}
