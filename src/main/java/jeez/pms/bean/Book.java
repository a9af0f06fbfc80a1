/*
 * Holds a private integer ID and Name with no methods that reach them.
 */
package jeez.pms.bean;

public class Book {
    private int ID;
    private String Name;
}
