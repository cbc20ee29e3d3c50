/*
 * Scores a RuleSelector against a list of items. Each keyed item is scored by chanceOfItem, items
 * scoring below zero are removed from the list, the best score is kept, and the items' fees are
 * merged with Fee.combine. A range spec applied to the merged fee's percentage then lowers the
 * best score, with a small positive floor. chanceOfItem runs a chain of selector filters and
 * derives its base weight from the item's own fee.
 */
package app.tree;

class WeightCalculator {

	/**
	 * Tag used when logging a class-name mismatch.
	 */
	private static final String TAG;

	// decodes the obfuscated string constant
	static {
		char[] chars = "".toCharArray();
		int index = 0;
		if (chars.length > 0) do {
			int key;
			switch (index % 7) {
				case 0:
					key = 58;
					break;
				case 1:
					key = 38;
					break;
				case 2:
					key = 105;
					break;
				case 3:
					key = 117;
					break;
				case 4:
					key = 71;
					break;
				case 5:
					key = 126;
					break;
				default:
					key = 38;
					break;
			}
			chars[index] = (char) (chars[index] ^ (2 ^ key));
			index++;
		} while (index < chars.length);
		TAG = new String(chars).intern();
	}

	static double computeChance(RuleSelector range, NodeGroup settings,
			ItemList entries) {
		int token = Ranker.defaultCode();
		// The result stays -1 when no keyed item passes.
		double result = -1;
		CashFlow spec = Fee.ZERO;
		scan: {
			for (Item entry: entries) {
				if (token == 0) break scan;
				// Items without a key are skipped but left in the list.
				if (entry.getKey() == null) {
					continue;
				}
				double weight = chanceOfEntry(range, settings, entry);
				if (weight < 0) {
					// Rejected items are removed from the caller's list itself.
					entries.remove(entry);
					continue;
				}
				CashFlow rec = entry.getBrush();
				spec = Fee.combine(spec, rec);
				result = Math.max(result, weight);
			}
			if (result < 0) return -1;
		}
		Match rangeSpec = range.getRangeSpec();
		if (rangeSpec != null) {
			double fraction = spec.getPercent() / 100;
			double value = rangeSpec.apply(fraction);
			if (value < 0) {
				// Both signs lower the score: value -0.8 adds -0.05 and value 0.4 subtracts 0.05,
				// so a best score of 0.6 becomes 0.55.
				result += value / 16;
			}
			if (value > 0) {
				result -= value / 8;
			}
			// A result pushed below zero is raised to about 0.05, so a list that passes never
			// returns a negative score here.
			if (result < 0) {
				result = 0.05000000074505806;
			}
		}
		return result;
	}

	private static double chanceOfEntry(RuleSelector range, NodeGroup settings,
			Item entry) {
		// Only the item's cell, axis and brush feed the score.
		ModuleNode qualifiedPath = entry.getModule();
		ThreatEntry target = entry.getKey();
		int count = entry.getCount();

		CatalogKey key = entry.getAxis();
		CashFlow spec = entry.getBrush();

		FlagSnapshot ctrls = entry.getCell();

		return chanceOfItem(range, ctrls, key, spec);
	}

	private static double chanceOfItem(RuleSelector range, FlagSnapshot path,
			CatalogKey mask, CashFlow fee) {
		int token = Ranker.getFlag();

		// An item without a fee cannot be scored and is rejected.
		if (fee == null) {
			return -1;
		}

		// A class-name mismatch is logged with the cell before the next check rejects the item.
		if (!range.matchesClassNames(path)) {
			DebugLog.logPair(TAG, path);
		}
		if (!range.matchesClassNames(path)) {
			return -1;
		}

		ModuleNode module = path.getOwner();
		ThreatEntry lead = path.getKey();

		if (!range.matchesExcludedClassNames(module.getProfile())) {
			return -1;
		}
		if (!range.matchesAncestorNames(module))
			return -1;
		if (!range.matchesScope(mask)) {
			return -1;
		}

		if (!range.matchesFlags(module.getProfile())) {
			return -1;
		}
		if (!range.matchesSources(module)) {
			return -1;
		}
		if (!range.matchesExcludedScopes(module)) {
			return -1;
		}

		double weight;

		weight = fee.getPercent() / 100.0;
		// Example: percent 20 with a divisor of 2 gives (1 + 0.2) / 2 = 0.6.
		weight = (1 + weight) / Fee.getDivisor();

		RuleSet range_keys = range.getRange();
		if (range_keys != null && !range_keys.isEmpty()) {
			if (lead.appliesTo(range_keys)) {
				// Halves the distance to 1, so 0.6 becomes 0.8. That value is returned only when
				// the Ranker flag is 0; otherwise a non-empty range yields -1.
				weight = 1 - (1 - weight) / 2;
				if (token == 0) {
					return weight;
				}
			}
			return -1;
		}

		return weight;
	}
}
