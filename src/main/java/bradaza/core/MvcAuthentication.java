/*
 * Holds login and logout paths plus paths reachable without login; the constructor adds both paths
 * to that list, so isAnonymous is true for them. Matching is exact and case-insensitive, with no
 * prefixes or patterns; duplicates may be added, and anonymous returns this for chaining.
 */
package bradaza.core;

import java.util.ArrayList;
import java.util.List;

public class MvcAuthentication {

    private String loginPath;
    private String logoutPath;
    private List<String> anonymousPaths;

    public MvcAuthentication(String loginPath, String logoutPath){
        this.anonymousPaths = new ArrayList<>();
        this.loginPath = loginPath;
        this.logoutPath = logoutPath;
        this.anonymous(this.loginPath);
        this.anonymous(this.logoutPath);
    }

    public boolean isAnonymous(String path){
        for(String anonymousPath : this.anonymousPaths){
            if(anonymousPath.equalsIgnoreCase(path)){
                return true;
            }
        }
        return false;
    }

    public boolean isLogin(String path){
        if(this.loginPath.equalsIgnoreCase(path)){
            return true;
        }
        return false;
    }

    public MvcAuthentication anonymous(String path){
        this.anonymousPaths.add(path);

        return this;
    }

    public String getLoginPath(){
        return this.loginPath;
    }

    public String getLogoutPath(){
        return this.logoutPath;
    }
}
