/*
 * Holds a CustomerInfo list in Customer, exposed through getCustomer.
 */
package jeez.pms.bean;

import java.util.List;

public class Customers {
    private List<CustomerInfo> Customer;

    public List<CustomerInfo> getCustomer() {
        return Customer;
    }
}
