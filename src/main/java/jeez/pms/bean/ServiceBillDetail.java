/*
 * Groups one service bill's detail into three parts: base info, other info and accessories. Each
 * getter returns the stored object, or null if that part was never filled.
 */
package jeez.pms.bean;

public class ServiceBillDetail {
    private ServiceBaseInfo ServiceBaseInfo;
    private ServiceOtherInfo ServiceOtherInfo;
    private Accessories Accessories;

    public ServiceBaseInfo getServiceBaseInfo() {
        return ServiceBaseInfo;
    }

    public ServiceOtherInfo getServiceOtherInfo() {
        return ServiceOtherInfo;
    }

    public Accessories getAccessories() {
        return Accessories;
    }
}
