/*
 * Pairs a folder name with an integer Id, and both are read-only from outside.
 */
package jeez.pms.bean;

public class Tree {
    private int Id;
    private String FolderName;

    public int getId() {
        return Id;
    }

    public String getFolderName() {
        return FolderName;
    }
}
