/*
 * A plain bean of four strings (user id, user name, organisation code and organisation name), each
 * with a getter and setter so JSON mapping can read and fill it.
 */
package bradaza.core;

/**
 * 登录用户的附加数据，由FormAuthentication以JSON加密保存在cookie中。
 * */
public class BaseAuthData {
    private String userId;
    private String userName;
    private String orgCode;
    private String orgName;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }

    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }

    public String getOrgCode() { return orgCode; }
    public void setOrgCode(String orgCode) { this.orgCode = orgCode; }

    public String getOrgName() { return orgName; }
    public void setOrgName(String orgName) { this.orgName = orgName; }
}
