/*
 * Read-only holder for one scanned bill. It carries a date, point and item names, an employee, an
 * address, a bill number, an exception count and the TempID and BillID ints. No setters exist, so
 * the fields can be filled only by code that writes private fields directly, such as a
 * reflection-based deserializer.
 */
package jeez.pms.bean;

import java.io.Serializable;

public class ScanRecordBill implements Serializable {
    private String Date;
    private String PointItemName;
    private String Employee;
    private int ExceptionCount;
    private int TempID;
    private int BillID;
    private String PointName;
    private String Address;
    private String BillNo;

    public String getDate() {
        return Date;
    }

    public String getPointItemName() {
        return PointItemName;
    }

    public String getEmployee() {
        return Employee;
    }

    public int getExceptionCount() {
        return ExceptionCount;
    }

    public int getTempID() {
        return TempID;
    }

    public int getBillID() {
        return BillID;
    }

    public String getPointName() {
        return PointName;
    }

    public String getAddress() {
        return Address;
    }

    public String getBillNo() {
        return BillNo;
    }
}
