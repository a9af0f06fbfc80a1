// Stand-in for the Cellcom/Deling door SDK's KeyInfo (vendor device SDK, not served): one door key.
package cellcom.com.cn.deling.bean;

public class KeyInfo {
    private String pid;
    private String lock_id;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getLock_id() {
        return lock_id;
    }

    public void setLock_id(String lock_id) {
        this.lock_id = lock_id;
    }
}
