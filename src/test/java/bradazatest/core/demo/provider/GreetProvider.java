/*
 * Declares a provider that greets by name, configured through GreetSettings, whose prefix and
 * repeat count default to Hi and 1 unless the settings storage supplies others.
 */
package bradazatest.core.demo.provider;

import bradaza.core.InitWithSettings;
import bradaza.core.Provider;

@Provider
public interface GreetProvider extends InitWithSettings<GreetProvider.GreetSettings> {
    String greet(String name);

    class GreetSettings {
        private String prefix = "Hi";
        private int times = 1;

        public String getPrefix() { return prefix; }
        public int getTimes() { return times; }
    }
}
