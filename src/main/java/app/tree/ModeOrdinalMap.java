/*
 * Fills a table, indexed by Category ordinal, that gives LOG, PHYS and TEMPEST the switch indices
 * 1, 2 and 3; all other slots stay 0.
 */
package app.tree;

/**
 * Maps Category ordinals to switch indices.
 */
class ModeOrdinalMap {
	static final int[] categoryOrdinals = new int[Category.values().length];

	static {
		// Each constant has its own try, so a NoSuchFieldError leaves only that slot at 0 while
		// the others are still filled.
		try {
			categoryOrdinals[Category.LOG.ordinal()] = 1;
		} catch (NoSuchFieldError e) {

		}
		try {
			categoryOrdinals[Category.PHYS.ordinal()] = 2;
		} catch (NoSuchFieldError e2) {

		}
		try {
			categoryOrdinals[Category.TEMPEST.ordinal()] = 3;
		} catch (NoSuchFieldError e3) {

		}
	}
}
