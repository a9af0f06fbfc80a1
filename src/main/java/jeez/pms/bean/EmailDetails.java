/*
 * Read-only view of a message's content, reader, CanLink number and attached Files; with no
 * setters, its fields keep null or 0 unless written directly.
 */
package jeez.pms.bean;

public class EmailDetails {
    private String Content;
    private String Reader;
    private int CanLink;
    private Accessories Files;

    public String getContent() {
        return Content;
    }

    public String getReader() {
        return Reader;
    }

    public int getCanLink() {
        return CanLink;
    }

    public Accessories getFiles() {
        return Files;
    }
}
