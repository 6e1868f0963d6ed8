/*
 * Immutable name, display text and logo of a module; AdapterFactory logs the name.
 */
package bradaza.core.integration;

public class ModuleInfo {

    private String text;
    private String name;
    private String logo;


    /**
     * Arguments come in the order name, text, logo, which differs from the field order.
     */
    public ModuleInfo(String name, String text, String logo) {
        this.name = name;
        this.text=text;
        this.logo = logo;
    }

    public String getName() {
        return this.name;
    }
    public String getText() {
        return this.text;
    }
    public String getLogo() {return this.logo;}




}
