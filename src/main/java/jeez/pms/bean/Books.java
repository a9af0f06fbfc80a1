/*
 * Wraps a list of Book entries. The getter returns the list itself.
 */
package jeez.pms.bean;

import java.util.List;

public class Books {
    private List<Book> List;

    public List<Book> getList() {
        return List;
    }
}
