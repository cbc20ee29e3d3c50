/*
 * Averages outcome scores against a target level, in one of two modes chosen by the preferences
 * level read at construction. Scores are summed as percentage points capped at 100, and getAverage
 * turns them back into a fraction. Accumulators compare by that average. A static pool array is
 * shared across the class, and the export code may replace it.
 */
package app.tree;

/**
 * Accumulates an average score of outcomes evaluated against 
 * a target level.
 */
public class StatsAccumulator implements Comparable<StatsAccumulator> {
	
	private final int level;
	private double total;
	private int count;

	public StatsAccumulator(Workspace model) {
		this.level = model.getPreferencesEditor().getLevel();
	}

	/**
	 * Returns the average score as a fraction, or -1 if count == 0.
	 */
	public double getAverage() {
		// Returning -1 makes an empty accumulator sort before any with a non-negative average.
		if (count == 0) {
			return -1;
		}
		// For example, a total of 150 over 2 outcomes gives 150 / 200 = 0.75.
		return total/(100*count);
	}
	
	/**
	 * Adds the score of the rating in the given outcome, measured 
	 * against the given target level.
	 */
	public void accumulate(Outcome value, CellValue ec) {
		try {
			if (value.isEmpty()) {
				return;
			}
			CreditRating rating = value.getRating();
			// Falls back to the alternate rating, then to ANY when both are missing.
			if (CreditRating.isNullOrAny(rating)) {
				rating = value.getAlternateRating();
			}
			if (rating == null) {
				rating = CreditRating.ANY;
			}
			// Ratings that are null or not applicable add nothing and are not counted.
			if (CreditRating.isNullOrNotApplicable(rating)) {
				return;
			}
			if (level == 5) {
				// At level 5, each part scores 100 if it reaches ec and its own level score if
				// not, and the two are averaged.
				double p1 = (rating.requirePrimary().compareTo(ec) >= 0) ? 100 : scoreOf(rating.requirePrimary());
				double p2 = (rating.secondary().compareTo(ec) >= 0) ? 100 : scoreOf(rating.secondary());
				total += (p1 + p2)/2;
			}
			else {
				// For example, a score of 0.6 against an ec value of 0.8 gives 75; results above
				// 100 count as 100, and results of 0 or less add nothing but are still counted.
				double score = 100.0*rating.getScore()/ec.getValue();
				if (score > 100) {
					total += 100;
				}
				else if (score > 0) {
					total += score;
				}
			}
			// Reached only when scoring did not throw, so failed outcomes are not counted.
			count++;
		} catch (Exception e) {
			DialogReporter.reportError(logTag, e);
		}
	}

	private double scoreOf(CellValue level) {
		switch (level) {
		case L5:
		case L4:
		case L3:
		case L2:
		case L1:
		case L0:
			// L0 to L5 score 100 times their value; every other constant scores 0.
			return 100*level.getValue();
		default: 
			return 0;
		}
	}

	@Override
	public int compareTo(StatsAccumulator other) {
		return Double.compare(getAverage(), other.getAverage());
	}

	private static TextUtil[] pool;
	private static final String logTag;
	
	static {
		// Creates a 4-slot pool only when none has been set.
		if (getPool() == null) {
			setPool(new TextUtil[4]);
		}
		logTag = decode("");
	}

	public static void setPool(TextUtil[] pool) {
		StatsAccumulator.pool = pool;
	}

	public static TextUtil[] getPool() {
		return pool;
	}
	
	// Decodes an XOR-masked string.
	private static String decode(String packed) {
		// Each char j is XORed with 55 ^ mask(j).
		char[] chars = packed.toCharArray();
		for (int j = 0; j < chars.length; j++) {
			chars[j] = (char) (chars[j] ^ (55 ^ mask(j)));
		}
		return new String(chars).intern();
	}
	
	private static int mask(int index) {
		switch (index % 7) {
		case 0:
			return 59;
		case 1:
			return 102;
		case 2:
			return 52;
		case 3:
			return 25;
		case 4:
			return 60;
		case 5:
			return 31;
		default:
			return 16;
		}
	}
	
}
