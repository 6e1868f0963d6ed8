package bradaza.core.integration;

/**
 * Named in the adapter and privilege provider signatures; the app fills it.
 */
public class Menu {
}
