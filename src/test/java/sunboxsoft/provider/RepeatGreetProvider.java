/*
 * Builds a greeting repeated a configured number of times; init must run before greet.
 */
package sunboxsoft.provider;

import bradazatest.core.demo.provider.GreetProvider;

public class RepeatGreetProvider implements GreetProvider {
    private GreetSettings settings;

    @Override
    public void init(GreetSettings settings) {
        this.settings = settings;
    }

    @Override
    public String greet(String name) {
        // Prefix "Hi", times 2 and name "Ann" give "Hi Ann Hi Ann".
        return (settings.getPrefix() + " " + name + " ").repeat(settings.getTimes()).trim();
    }
}
