/*
 * Wraps a ServiceBill list inside a nested ServiceBills holder, next to an int IsDownloaded.
 * Reading the list chains getServiceBills().getList(), which throws NullPointerException when
 * ServiceBills is null.
 */
package jeez.pms.bean;

import java.util.List;

public class CustomerServiceBill {
    private int IsDownloaded;
    private ServiceBills ServiceBills;

    public int getIsDownloaded() {
        return IsDownloaded;
    }

    public ServiceBills getServiceBills() {
        return ServiceBills;
    }

    public static class ServiceBills {
        private List<ServiceBill> List;

        public List<ServiceBill> getList() {
            return List;
        }
    }
}
