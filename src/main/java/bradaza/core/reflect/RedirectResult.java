/*
 * Carries a redirect URL, or an error code and message passed to ServiceResult; the error form
 * leaves url null.
 */
package bradaza.core.reflect;

import bradaza.core.ServiceResult;

public class RedirectResult extends ServiceResult {
    private String url;

    public RedirectResult(String url)
    {
        this.url = url;
    }

    public RedirectResult(int error,String message)
    {
        super(error,message);
    }

    public String getUrl()
    {
        return this.url;
    }
}
