package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class RatingTest {
	private static Outcome outcome(CreditRating high, CreditRating low) {
		return new Outcome(high, low);
	}

	// ConfigNode.evaluateFirst/evaluateAll gather the outcomes of an entry's children in a RatingTracker:
	// each end of the range runs from the weakest to the strongest level, scored by the mean of the levels.
	@Test
	void childOutcomesCombineIntoARange() {
		Catalog catalog = Catalog.getOrCreate("rating-test-range");
		RatingTracker tracker = new RatingTracker(null);
		tracker.record(catalog.getOrAddItem("a"), outcome(CreditRating.of(CellValue.L4, true, 0), CreditRating.of(CellValue.L2, true, 0)));
		tracker.record(catalog.getOrAddItem("b"), outcome(CreditRating.ofPair(CellValue.L3, CellValue.L5, false, 1), CreditRating.of(CellValue.L1, true, 0)));
		tracker.record(catalog.getOrAddItem("c"), outcome(CreditRating.NOT_APPLICABLE, CreditRating.NOT_APPLICABLE));
		tracker.record(catalog.getOrAddItem("d"), null);
		CreditRating high = tracker.currentRange().getRating();
		CreditRating low = tracker.currentRange().getAlternateRating();
		assertEquals(List.of(CellValue.L3, CellValue.L5), List.of(high.primary(), high.secondary()));
		assertEquals(0.95, high.getScore(), 1e-6); // (0.95 + (0.9 + 1) / 2) / 2: "not applicable" stays out
		assertEquals(false, high.isFlagged());
		assertEquals(3, high.getMaturity());
		assertEquals(List.of(CellValue.L1, CellValue.L2), List.of(low.primary(), low.secondary()));
		assertEquals(0.3, low.getScore(), 1e-6);

		RatingTracker absent = new RatingTracker(null);
		absent.record(catalog.getItem("a"), outcome(CreditRating.NOT_APPLICABLE, CreditRating.NOT_SUPPLIED));
		absent.record(catalog.getItem("b"), outcome(CreditRating.NOT_APPLICABLE, CreditRating.NOT_SUPPLIED));
		assertSame(CreditRating.NOT_APPLICABLE, absent.currentRange().getRating());
		assertSame(CreditRating.NOT_SUPPLIED, absent.currentRange().getAlternateRating());
		assertNull(new RatingTracker(null).currentRange().getRating());
	}

	// RouteUtil rates each leaf of a tree (Rating.fromEntry: 10 / (2 - weakness) + 5 * probability, divided by
	// 1.6 per step below and 1.4 per step above the stack level, / 1.1, rounded into 1..10) and gives a branch
	// a copy of its best child's rating (Rating.max), then applies the branch's decay to that copy.
	@Test
	void levelsFollowWeaknessProbabilityAndStackAndBranchesTakeTheBest() {
		assertEquals(List.of(7, 5, 4, 10, 1), List.of(Rating.fromEntry(null, 0, 0.5, 0).getLevel(),
				Rating.fromEntry(null, 0, 0.5, 1).getLevel(), Rating.fromEntry(null, 0, 0.5, -1).getLevel(),
				Rating.fromEntry(null, 1, 0.5, 0).getLevel(), Rating.fromEntry(null, -1, 0, -2).getLevel()));
		assertEquals(List.of(CellValue.L4, CellValue.L3, CellValue.L5, CellValue.L2, CellValue.ANY),
				List.of(Rating.fromEntry(null, 0, 0.5, 0).getLevelCategory(), Rating.fromEntry(null, 0, 0.5, 1).getLevelCategory(),
						Rating.fromEntry(null, 1, 0.5, 0).getLevelCategory(), Rating.fromEntry(null, -1, 0, -2).getLevelCategory(),
						Rating.of(null, 0.5, 0).getLevelCategory()));

		Rating weak = Rating.fromEntry(null, 0, 0, 0);
		Rating strong = Rating.fromEntry(null, 0, 1, 0);
		assertEquals(10.0, Rating.max(weak, strong).getScore());
		Rating branch = Rating.max(null, weak);
		branch.applyDecay(0.99);
		assertEquals(6, branch.getLevel()); // 5 - log10(0.01) = 7
		assertEquals(5, weak.getLevel());
		branch.applyDecay(null);
		assertEquals(6, branch.getLevel());
		assertNull(Rating.max(null, null));
	}

	// Prices and tree items take their measures from Measure.of: a value within 1% of a preset is that preset,
	// one at or below 0.0001 is ZERO, and its level is the nearest of 0.01, 0.1, 1, 10, 100 on a log scale.
	@Test
	void measuresSnapToPresetsAndLevelOnALogScale() {
		assertSame(Measure.of(1.0), Measure.of(1.005));
		assertSame(Measure.ZERO, Measure.of(0.00005));
		assertEquals(7.0, Measure.of(7).value());
		assertEquals(List.of(0, 2, 3, 4), List.of(Measure.of(0.02).level(), Measure.of(0.5).level(),
				Measure.of(7).level(), Measure.of(500).level()));
		assertEquals(3.0, Measure.max(Measure.of(2), Measure.of(3)).value());
		assertSame(Measure.ZERO, Measure.max(null, Measure.ZERO));
	}

	// The report's values (CandidateSolver, NodeGroup) are Quantity.fromDouble of their sums: each keeps its own
	// number, also where an earlier one rounds to the same three digits.
	@Test
	void quantitiesKeepTheirOwnNumber() {
		Workspace project = new Workspace();
		Quantity sum = Quantity.sum(project, Quantity.fromDouble(project, 1000), Quantity.fromDouble(project, 234));
		assertEquals(1234.0, sum.getDoubleValue());
		assertEquals(1231.0, Quantity.fromDouble(project, 1231).getDoubleValue());
	}

	private static List<List<Integer>> cycles(int[][] links) {
		Map<Integer, List<Integer>> graph = new HashMap<>();
		for (int i = 0; i < links.length; i++) {
			List<Integer> targets = new ArrayList<>();
			for (int target : links[i]) {
				targets.add(target);
			}
			graph.put(i, targets);
		}
		return new CycleFinder(links.length, graph).findCycles();
	}

	// BookmarkTreeBuilder groups the modules that link to each other in a circle: each circuit comes once,
	// from its lowest module; a module linking to itself or links without a circle give none.
	@Test
	void theLinkGraphsCircuitsAreFoundOnce() {
		assertEquals(List.of(List.of(0, 1), List.of(0, 1, 2)), cycles(new int[][] { { 1 }, { 0, 2 }, { 0 } }));
		assertEquals(List.of(List.of(0, 1), List.of(2, 3)), cycles(new int[][] { { 1 }, { 0 }, { 3 }, { 2 } }));
		assertEquals(List.of(List.of(1, 2)), cycles(new int[][] { { 1 }, { 2 }, { 1 } }));
		assertEquals(List.of(), cycles(new int[][] { { 0, 1 }, { 2 }, {} }));
	}
}
