/*
 * Records one borrowing: goods name and id, borrower name and id, quantity, borrow and return
 * dates, bill id and user list. Names and ids are stored side by side with no link kept between
 * them. Setting GoodsId, for example, does not update Goodsname.
 */
package jeez.pms.bean;

public class BookBorrow {
    private String Goodsname;
    private int GoodsId;
    private String Borrower;
    private int BorrowerId;
    /**
     * Is an Integer rather than an int, so it can be null when no quantity was given. Unboxing
     * that null into an int throws NullPointerException.
     */
    private Integer Goodsnumber;
    /**
     * Both dates are plain strings. No check here makes Returndate fall on or after Date.
     */
    private String Date;
    private String Returndate;
    /**
     * Has a setter but no getter, so this class never reads it back. The same holds for UserList.
     */
    private int BillID;
    private String UserList;

    public String getGoodsname() {
        return Goodsname;
    }

    public void setGoodsname(String Goodsname) {
        this.Goodsname = Goodsname;
    }

    public int getGoodsId() {
        return GoodsId;
    }

    public void setGoodsId(int GoodsId) {
        this.GoodsId = GoodsId;
    }

    public String getBorrower() {
        return Borrower;
    }

    public void setBorrower(String Borrower) {
        this.Borrower = Borrower;
    }

    public int getBorrowerId() {
        return BorrowerId;
    }

    public void setBorrowerId(int BorrowerId) {
        this.BorrowerId = BorrowerId;
    }

    public Integer getGoodsnumber() {
        return Goodsnumber;
    }

    public void setGoodsnumber(Integer Goodsnumber) {
        this.Goodsnumber = Goodsnumber;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String Date) {
        this.Date = Date;
    }

    public String getReturndate() {
        return Returndate;
    }

    public void setReturndate(String Returndate) {
        this.Returndate = Returndate;
    }

    public void setBillID(int BillID) {
        this.BillID = BillID;
    }

    public void setUserList(String UserList) {
        this.UserList = UserList;
    }
}
