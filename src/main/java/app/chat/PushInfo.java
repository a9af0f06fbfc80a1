/*
 * Holds the push registration id, package name and brand code that bindPushInfo posts as form
 * fields. brandCode is sent as decimal text and is 0 when never set.
 */
package app.chat;

public class PushInfo {

    private String pushRegId;
    private String packageName;
    private int brandCode;

    public String getPushRegId() {
        return pushRegId;
    }

    public void setPushRegId(String pushRegId) {
        this.pushRegId = pushRegId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getBrandCode() {
        return brandCode;
    }

    public void setBrandCode(int brandCode) {
        this.brandCode = brandCode;
    }
}
