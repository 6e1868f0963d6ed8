/*
 * Two ways a client can obtain a cloud access token; each constant's code string equals its own
 * name.
 */
package bradaza.core.cloud;

public enum CloudAccessTokenMode {
    AppIdAndSecret("AppIdAndSecret"), PrivateCert("PrivateCert");

    private String code;

    CloudAccessTokenMode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
