/*
 * Holds a list of Email objects; getList returns null until filled.
 */
package jeez.pms.bean;

import java.util.List;

public class Emails {
    private List<Email> List;

    public List<Email> getList() {
        return List;
    }
}
