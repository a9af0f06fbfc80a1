/*
 * Wraps a list of BookBorrow entries. The getter returns the list itself.
 */
package jeez.pms.bean;

import java.util.List;

public class BookBorrows {
    private List<BookBorrow> List;

    public List<BookBorrow> getList() {
        return List;
    }
}
