/*
 * Run modes that AdapterFactory chooses from the sunbox.env setting.
 */
package bradaza.core.integration;

public enum RunMode{
Pro,Test,Dev
}
