/*
 * Wraps Message items; getList returns null until the field is set.
 */
package jeez.pms.bean;

import java.util.List;

public class Messages {
    private List<Message> List;

    public List<Message> getList() {
        return List;
    }
}
