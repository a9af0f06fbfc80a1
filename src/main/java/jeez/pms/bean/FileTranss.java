/*
 * Holds a list of FileTrans objects; getList returns null until filled.
 */
package jeez.pms.bean;

import java.util.List;

public class FileTranss {
    private List<FileTrans> List;

    public List<FileTrans> getList() {
        return List;
    }
}
