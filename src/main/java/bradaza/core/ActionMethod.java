/*
 * Names the HTTP methods an action accepts and checks a request's method against them. Upload maps
 * to POST and Download to GET, so validate treats them exactly like Post and Get; toString gives
 * the method name, such as "POST".
 */
package bradaza.core;

import org.springframework.http.HttpMethod;

public class ActionMethod
{
    public static ActionMethod Get = new ActionMethod(HttpMethod.GET);
    public static ActionMethod Post = new ActionMethod(HttpMethod.POST);
    public static ActionMethod Upload = new ActionMethod(HttpMethod.POST);
    public static ActionMethod Download = new ActionMethod(HttpMethod.GET);

    private HttpMethod httpMethod;
    private ActionMethod(HttpMethod httpMethod)
    {
        this.httpMethod = httpMethod;
    }

    public boolean validate(HttpMethod httpMethod)
    {
        if (this.httpMethod != httpMethod)
        {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        return httpMethod.toString();
    }
}
