package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

class RuleChainTest {
	/**
	 * The proxy answers getExposure with the given item and null for every other method, so these
	 * valuations name no threat.
	 */
	private static Valuation valuation(CatalogItemBase exposure) {
		return (Valuation) Proxy.newProxyInstance(Valuation.class.getClassLoader(), new Class<?>[] { Valuation.class },
				(proxy, method, args) -> method.getName().equals("getExposure") ? exposure : null);
	}

	// ReportSectionWriter puts the valuations of a table into rows by the parts its flags name ('B': the exposure),
	// in the order the rows are first met.
	@Test
	void valuationsOfOneExposureShareARow() {
		CatalogItemBase fire = new Extras("fire");
		Valuation first = valuation(fire);
		Valuation second = valuation(new Extras("flood"));
		// The flag 'B' makes the exposure the key of a row.
		ReverseRuleChain chain = new ReverseRuleChain(null, new char[] { 'B' });
		chain.route(first);
		chain.route(second);
		// This valuation names the same fire exposure as the first one, so it joins that row: two
		// rows in all, in the order first met.
		chain.route(valuation(fire));
		assertEquals(2, chain.getRules().size());
		assertSame(first, chain.getRules().get(0).getValuation());
		assertSame(second, chain.getRules().get(1).getValuation());
	}

	// UsageSectionWriter's chain leaves out a valuation that names no threat.
	@Test
	void aValuationWithoutThreatGetsNoRow() {
		// Same flags as the reverse chain, yet the valuation below names no threat and so gets no
		// row.
		ForwardRuleChain chain = new ForwardRuleChain(null, new char[] { 'B' });
		chain.route(valuation(new Extras("fire")));
		assertTrue(chain.getRules().isEmpty());
	}
}
