/*
 * Holds genericKey's output: vn, the derived key, and as and ez, the 3DES-encrypted seeds it was
 * derived from.
 */
package bradaza.core;

public class JsEncryptKey {
    private String vn;
    private String as;
    private String ez;

    public String getVn() {
        return vn;
    }

    public void setVn(String vn) {
        this.vn = vn;
    }

    public String getAs() {
        return as;
    }

    public void setAs(String as) {
        this.as = as;
    }

    public String getEz() {
        return ez;
    }

    public void setEz(String ez) {
        this.ez = ez;
    }
}
