/*
 * Wraps one RoomCustomers value in Customers, exposed through getCustomers.
 */
package jeez.pms.bean;

public class CustomersByRoom {
    private RoomCustomers Customers;

    public RoomCustomers getCustomers() {
        return Customers;
    }
}
