/*
 * Three private fields with no methods, so nothing outside can read or set them except through
 * reflection.
 */
package jeez.pms.bean;

public class License {
    private int ID;
    private String Name;
    private String Type;
}
