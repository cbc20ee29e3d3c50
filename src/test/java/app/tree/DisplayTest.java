package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DisplayTest {
	// ProfileLoader grants the licence with Display.setLicensed(true); ConfigReader vouches for no configuration,
	// so the licence stays refused, and no edition is set (nothing calls Display.setMode).
	@Test
	void theLicenceStaysRefusedAndNoEditionIsSet() {
		Display.setLicensed(true);
		// The call does not take, because no configuration vouches for the licence.
		assertFalse(Display.isLicensed());
		assertTrue(Display.isUnlicensed());
		// No edition check holds, not even Standard.
		assertFalse(Display.isFull() || Display.isPro() || Display.isEnterprise() || Display.isTrial() || Display.isStandard());
		assertEquals("", Display.getTitle());
	}
}
