/*
 * Serializable holder of a program name, a program code and an int ID, all read-only.
 */
package jeez.pms.bean;

import java.io.Serializable;

public class ProgramCode implements Serializable {
    private String Programname;
    private String Programcode;
    private int ID;

    public String getProgramname() {
        return Programname;
    }

    public String getProgramcode() {
        return Programcode;
    }

    public int getID() {
        return ID;
    }
}
