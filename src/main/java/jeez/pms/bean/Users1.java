/*
 * Holds a list of User entries plus an IsDownloaded int flag, both read-only from outside.
 */
package jeez.pms.bean;

import java.util.List;

public class Users1 {
    private int IsDownloaded;
    private List<User> Users;

    public int getIsDownloaded() {
        return IsDownloaded;
    }

    public List<User> getUsers() {
        return Users;
    }
}
