/*
 * Wraps the SysUser list and returns the stored list itself.
 */
package jeez.pms.bean;

import java.util.List;

public class SysUsers {
    private List<SysUser> SysUserList;

    public List<SysUser> getSysUserList() {
        return SysUserList;
    }
}
