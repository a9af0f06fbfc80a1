/*
 * Holds an ArrayList of Community entries in List, exposed through getList.
 */
package jeez.pms.bean;

import java.util.ArrayList;

public class Communities {
    private ArrayList<Community> List;

    public ArrayList<Community> getList() {
        return List;
    }
}
