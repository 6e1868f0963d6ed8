/*
 * Checks that AdapterFactory hands back the adapter bean of the running test app, with a run mode
 * taken from its runMode string, by copying the factory's application context into fresh factories
 * set to other mode strings.
 */
package bradaza.core.integration;

import bradazatest.web.TestApp;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

/**
 * Job 25: the app's adapter bean with the run mode from sunbox.env.
 */
class AdapterFactoryTest {

    @Test
    void answersTheAppsAdapterWithTheRunModeOfSunboxEnv() throws Exception {
        AdapterFactory factory = TestApp.start().getBean(AdapterFactory.class);
        BaseAdapter adapter = factory.getAdapter();
        // getAdapter answers the very bean registered under the adapter's name, not a separate
        // instance.
        assertSame(TestApp.start().getBean("sunboxsoft/adapter"), adapter);
        assertEquals(RunMode.Dev, adapter.getContext().getRunMode());

        // Mode strings map regardless of case, and "uat" maps to Test.
        String[][] modes = {{"PRO", "Pro"}, {"uat", "Test"}};
        for (String[] mode : modes) {
            // Fresh factories share the app's context but take a run-mode string set on their
            // package-visible field.
            AdapterFactory other = new AdapterFactory();
            other.applicationContext = factory.applicationContext;
            other.runMode = mode[0];
            assertEquals(RunMode.valueOf(mode[1]), other.getAdapter().getContext().getRunMode());
        }
    }
}
