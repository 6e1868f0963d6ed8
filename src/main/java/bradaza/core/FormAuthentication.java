/*
 * init has to run first on each request. It keeps the request and response, decrypts the user id
 * from the SUNBOX_AUTH cookie, and holds the SUNBOX_AUTH_DATA value still encrypted. getData later
 * decrypts and parses that value into the caller's type. setUser and signOut add replacement
 * cookies to the stored response, and the session helpers use the stored request, so all of them
 * depend on init having been called.
 */
package bradaza.core;

import java.util.ArrayList;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import bradaza.core.util.EncryptUtils;
import bradaza.core.util.JsonUtils;

/**
 * 通过加密的cookie保存已登录用户的userId及其附加数据,并提供会话值的读写.
 * setUser()将进行cookie设置, signOut()将清除cookie.
 */
public class FormAuthentication {
    private HttpServletResponse response;
    private HttpServletRequest request;
    Cookie cookieAuth;
    Cookie cookieAuthData;
    private boolean isNewCookieAuth = false;
    private boolean isNewCookieAuthData = false;
    private boolean isSignout = false;
    private CookieData cookieData;

    private String userId;
    ArrayList<Cookie> cookies;

    private boolean isAuthenticated = false;

    public boolean hasAuthenticated() {
        return isAuthenticated;
    }


    /**
     * Still-encrypted data cookie value; null when the request had no such cookie or when init
     * failed.
     */
    String cookieDataEncryptValue = null;

    /**
     * cookie的加密密钥，取自系统属性bradaza.auth.key(如-Dbradaza.auth.key=...)，未设置时为内置的默认值。
     */
    private static String getKey() {
        return System.getProperty("bradaza.auth.key", "CHANGE_ME_3DES_KEY");
    }

    public void init(HttpServletRequest request, HttpServletResponse response) {
        Cookie[] cookies = request.getCookies();
        this.response = response;
        this.request = request;
        this.cookies = new ArrayList<>();
        try {
            // getCookies returns null when the request carries no cookies; the loop then throws,
            // and the catch leaves the state unauthenticated.
            for (int i = 0; i < cookies.length; i++) {
                System.out.println(cookies[i].getName() + "," + cookies[i].getMaxAge());
                if (cookies[i].getName().equals("SUNBOX_AUTH_DATA")) {
                    cookieDataEncryptValue = cookies[i].getValue();
                } else if (cookies[i].getName().equals("SUNBOX_AUTH")) {
                    // If a cookie appears twice, the last one read wins. A value that fails to
                    // decrypt throws, and the catch clears everything read so far.
                    userId = EncryptUtils.decrypt3Des(cookies[i].getValue(), getKey());
                }
            }
            if (userId != null) {
                isAuthenticated = true;
            } else {
                isAuthenticated = false;
            }
        } catch (Exception e) {
            // All three are reset so a partly read request never counts as authenticated.
            cookieDataEncryptValue = null;
            userId = null;
            isAuthenticated = false;
        }
    }

    /**
     * Decrypts on every call; a missing cookie, a decryption error or a JSON mismatch all return
     * null instead of throwing.
     */
    public <T extends BaseAuthData> T getData(Class<T> tClass) {
        if (cookieDataEncryptValue == null) {
            return null;
        } else {
            try {
                String jsonData = EncryptUtils.decrypt3Des(cookieDataEncryptValue, getKey());
                return JsonUtils.fromJson(jsonData, tClass);
            } catch (Exception ex) {
                return null;
            }
        }
    }

    public String getUserId() {
        return userId;
    }


    /**
     * age goes to setMaxAge on both cookies: a positive value is a lifetime in seconds, zero
     * deletes the cookie, and a negative value keeps it only for the browser session. With null
     * data no data cookie is written, so a data cookie the browser already holds is left as it is.
     */
    public <T extends BaseAuthData> boolean setUser(String userId, T data, int age) {
        System.out.println("AuthManager.setUser");
        try {
            String userIdEncryptValue = EncryptUtils.encrypt3Des(userId, getKey());
            cookieAuth = new Cookie("SUNBOX_AUTH", userIdEncryptValue);
            cookieAuth.setPath("/");
            cookieAuth.setMaxAge(age);
            response.addCookie(cookieAuth);

            if (data != null) {
                String dataJson = JsonUtils.toJson(data);
                String cookieAuthDataEncryptValue = EncryptUtils.encrypt3Des(dataJson, getKey());
                cookieAuthData = new Cookie("SUNBOX_AUTH_DATA", cookieAuthDataEncryptValue);
                cookieAuthData.setPath("/");
                cookieAuthData.setMaxAge(age);
                response.addCookie(cookieAuthData);
            }

            System.out.println("cookieAuth.setMaxAge age:" + age);
            isNewCookieAuth = true;
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            // 扔掉以上所有cookie
            cookieAuth = new Cookie("SUNBOX_AUTH", "");
            // The path must match the "/" used when setting, or the browser keeps the original
            // cookie instead of replacing it.
            cookieAuth.setPath("/");
            cookieAuth.setMaxAge(0);
            response.addCookie(cookieAuth);

            cookieAuthData = new Cookie("SUNBOX_AUTH_DATA", "");
            cookieAuthData.setPath("/");
            cookieAuthData.setMaxAge(0);
            response.addCookie(cookieAuthData);

            return false;
        }
    }


    /**
     * Expires every cookie the request sent, not only the auth pair. It then adds expiring
     * SUNBOX_AUTH and SUNBOX_AUTH_DATA cookies so both are cleared even when the request did not
     * carry them.
     */
    public void signOut() {
        System.out.println("AuthManager.signOut");
        Cookie[] cookies = request.getCookies();
        // The empty catch covers a request with no cookies, where getCookies returns null.
        try{
            for (int i = 0; i < cookies.length; i++) {
                cookies[i].setValue(null);
                cookies[i].setPath("/");
                cookies[i].setMaxAge(0);
                response.addCookie(cookies[i]);
            }
        }catch(Exception ex){}

        cookieAuth = new Cookie("SUNBOX_AUTH", null);
        cookieAuth.setPath("/");
        cookieAuth.setMaxAge(0);
        response.addCookie(cookieAuth);

        cookieAuthData = new Cookie("SUNBOX_AUTH_DATA", null);
        cookieAuthData.setPath("/");
        cookieAuthData.setMaxAge(0);
        response.addCookie(cookieAuthData);
        isSignout = true;
    }

    public void setSessionValue(String name, Object data) {
        // getSession() with no argument creates a session when none exists.
        request.getSession().setAttribute(name, data);
    }

    public void removeSessionValue(String name) {
        request.getSession().removeAttribute(name);
    }

    public Object getSessionValue(String name) {
        return request.getSession().getAttribute(name);
    }

    void flush() {
    }
}
