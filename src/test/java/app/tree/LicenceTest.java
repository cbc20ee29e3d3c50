package app.tree;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class LicenceTest {
    // ProfileLoader multiplies its feature bits by the licence check and calls Display.setLicensed(true) after it:
    // no licence is vouched for, so the check refuses and the display stays unlicensed.
    @Test
    void theStartUpLicenceCheckRefuses() {
        String version = Versions.getVersion();
        // None of the four feature checks may pass for the running version.
        assertFalse(ConfigReader.hasFeatureA(version) || ConfigReader.hasFeatureB(version)
                || ConfigReader.hasFeatureC(version) || ConfigReader.hasFeatureD(version));
        assertFalse(ConfigReader.isActive() && ConfigReader.hasOverride());
        // Asking for the licensed state is not enough: the display still reports unlicensed
        // afterwards.
        Display.setLicensed(true);
        assertFalse(Display.isLicensed());
    }
}
