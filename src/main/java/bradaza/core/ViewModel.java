/*
 * A plain bean of eight strings: the page title, base URL, logo and logout URL, and the current
 * user's account, name and organisation. Each field has a getter and setter. It holds no logic, so
 * whatever code fills it decides every value.
 */
package bradaza.core;

/**
 * MVC页面的视图数据，以请求属性vm提供给模板。
 * */
public class ViewModel {
    private String title;
    /**
     * Spelled baseurl, so the getter exposes a bean property named baseurl.
     */
    private String baseurl;
    private String logo;
    private String logoutUrl;
    private String userAccount;
    private String userName;
    private String orgCode;
    private String orgName;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getBaseurl() { return baseurl; }
    public void setBaseurl(String baseurl) { this.baseurl = baseurl; }

    public String getLogo() { return logo; }
    public void setLogo(String logo) { this.logo = logo; }

    public String getLogoutUrl() { return logoutUrl; }
    public void setLogoutUrl(String logoutUrl) { this.logoutUrl = logoutUrl; }

    public String getUserAccount() { return userAccount; }
    public void setUserAccount(String userAccount) { this.userAccount = userAccount; }

    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }

    public String getOrgCode() { return orgCode; }
    public void setOrgCode(String orgCode) { this.orgCode = orgCode; }

    public String getOrgName() { return orgName; }
    public void setOrgName(String orgName) { this.orgName = orgName; }
}
