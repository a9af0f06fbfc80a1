/*
 * Describes a vehicle entry by id, name, driver id and driver name, plus BeforeUse and Mileage
 * strings. All of these are read-only. It is Serializable without a serialVersionUID, so the class
 * shape fixes its stream id.
 */
package jeez.pms.bean;

import java.io.Serializable;

public class CarLicense implements Serializable {
    private int ID;
    private String Name;
    private int DriverID;
    private String Driver;
    private String BeforeUse;
    private String Mileage;

    public int getID() {
        return ID;
    }

    public String getName() {
        return Name;
    }

    public int getDriverID() {
        return DriverID;
    }

    public String getDriver() {
        return Driver;
    }

    public String getBeforeUse() {
        return BeforeUse;
    }

    public String getMileage() {
        return Mileage;
    }
}
