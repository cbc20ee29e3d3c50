/*
 * Maps each Position2 constant, by ordinal, to a case number: HERE gives 1, BELOW gives 2, and any
 * other constant gives 0.
 */
package app.tree;

class PositionSwitchMap {

	static final int[] positionOrdinals = new int[Position2.values().length];

	static {
		// If a constant is missing, its NoSuchFieldError is ignored and its slot stays 0.
		try {
			PositionSwitchMap.positionOrdinals[Position2.HERE.ordinal()] = 1;
		} catch (NoSuchFieldError noSuchFieldError) {
		}
		try {
			PositionSwitchMap.positionOrdinals[Position2.BELOW.ordinal()] = 2;
		} catch (NoSuchFieldError noSuchFieldError) {
		}
	}

}
