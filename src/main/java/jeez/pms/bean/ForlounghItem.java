/*
 * Holds an integer ID and a name as private fields with no accessors.
 */
package jeez.pms.bean;

public class ForlounghItem {
    private int ID;
    private String Name;
}
