/*
 * Getter-only details: Type, Model, InstallDate, Employee and LastCheckDate as strings, plus a
 * Fittings value. Dates stay unparsed text.
 */
package jeez.pms.bean;

public class DeviceInfoDetail {
    private String Type;
    private String Model;
    private String InstallDate;
    private String Employee;
    private String LastCheckDate;
    private Fittings Fittings;

    public String getType() {
        return Type;
    }

    public String getModel() {
        return Model;
    }

    public String getInstallDate() {
        return InstallDate;
    }

    public String getEmployee() {
        return Employee;
    }

    public String getLastCheckDate() {
        return LastCheckDate;
    }

    public Fittings getFittings() {
        return Fittings;
    }
}
