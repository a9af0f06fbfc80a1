/*
 * Holds an announcement's reader text, content and attached Accessories. All three are readable
 * through getters only.
 */
package jeez.pms.bean;

public class AnnounceDetails {
    private String Readers;
    private String Content;
    private Accessories Files;

    public String getReaders() {
        return Readers;
    }

    public String getContent() {
        return Content;
    }

    public Accessories getFiles() {
        return Files;
    }
}
