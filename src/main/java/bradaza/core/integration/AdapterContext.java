/*
 * Holds an adapter's run mode; only same-package code can set it.
 */
package bradaza.core.integration;

public class AdapterContext {
    RunMode runMode;

    void setRunMode(RunMode runMode) {
        this.runMode = runMode;
    }

    public RunMode getRunMode() {
        return this.runMode;
    }
}
