/*
 * Plain holder for qq and tel strings, both empty until set.
 */
package unnamed;

public class KefuInfo {
    private String qq = "";
    private String tel = "";

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
