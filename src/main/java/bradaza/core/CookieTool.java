/*
 * Exposes a package-private CookieData field through a getter only.
 */
package bradaza.core;

public class CookieTool {
	CookieData cookieData;

	public CookieData getCookieData() {
		return cookieData;
	}
}
