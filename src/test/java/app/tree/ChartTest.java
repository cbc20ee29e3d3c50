/*
 * Checks that each chart kind draws a shared spec. spec builds a fresh one for every test, and
 * shows renders a chart to an image and looks for one exact colour. The bar, line and legend
 * checks look for a series' own colour, while the stacked and cumulative checks look for fixed
 * colours.
 */
package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class ChartTest {
	// Two categories on a scale of 0 to 10, and two series that the list colours as they are added.
	private static ChartSpec spec() {
		Categories categories = new Categories("");
		categories.add("T1", "Theft");
		categories.add("T2", "Fire");
		OptionMap scale = new OptionMap("score");
		// This adds the points 0, 5 and 10; the loop stops because 15 exceeds 10.
		for (int i = 0; i <= 10; i += 5) {
			scale.add(String.valueOf(i), i);
		}
		SeriesList series = new SeriesList();
		for (String name : new String[] { "before", "after" }) {
			ScoreRow row = new ScoreRow(name, categories.getAll());
			// The first value is the name's length, so before gets 6 and after gets 5; both get
			// 8.0 in the second category.
			row.add(name.length());
			row.add(8.0);
			series.add(row);
		}
		return new ChartSpec("risks", categories, scale, series);
	}

	private static boolean shows(Canvas chart, Color color) {
		// Only an exact RGB match counts, so blended edge pixels do not; the scan returns at the
		// first hit, or false after every pixel.
		BufferedImage image = chart.toImage(600, 400.0);
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				if (image.getRGB(x, y) == color.getRGB()) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	void aBarChartDrawsTheBarsOfEachSeriesInItsColour() {
		ChartSpec spec = spec();
		BarChart chart = new BarChart(spec);
		assertTrue(shows(chart, spec.getSeriesList().get(0).getColor()));
		assertTrue(shows(chart, spec.getSeriesList().get(1).getColor()));
	}

	@Test
	void lineStackedCumulativeChartsAndTheLegendDrawASpec() {
		ChartSpec spec = spec();
		Color first = spec.getSeriesList().get(0).getColor();
		assertTrue(shows(new LineChart(spec), first));
		// The stacked chart is checked against the first colour of a new ColorCycle, not against a
		// series' colour.
		assertTrue(shows(new StackedBarChart(spec), new ColorCycle().next()));
		assertTrue(shows(new CumulativeChart(spec), Color.BLUE));
		assertTrue(shows(LegendRenderer.createSeriesLegend(spec), first));
	}

	// ScoreTable colours a row only when it has no colour; the legend keeps one swatch a colour.
	@Test
	void aRowKeepsItsOwnColourAndASwatchIsMadeOnce() {
		SeriesList list = new SeriesList();
		ScoreRow row = new ScoreRow("own", 0);
		row.setColor(Color.PINK);
		list.add(row);
		assertEquals(Color.PINK, list.get(0).getColor());
		assertSame(LegendRenderer.legendSwatch(Color.PINK), LegendRenderer.legendSwatch(Color.PINK));
	}
}
