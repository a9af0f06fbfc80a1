/*
 * Read-only pair of strings: an update time and picture data, each exposed only by a getter.
 */
package jeez.pms.bean;

public class Head {
    private String Updatetime;
    private String Picdata;

    public String getUpdatetime() {
        return Updatetime;
    }

    public String getPicdata() {
        return Picdata;
    }
}
