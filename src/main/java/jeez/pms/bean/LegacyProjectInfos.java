/*
 * Wraps the list of project detail lines; the getter and setter pass the same list reference, so
 * callers share it.
 */
package jeez.pms.bean;

import java.util.List;

public class LegacyProjectInfos {
    private List<LegacyProjectInfo> Infos;

    public List<LegacyProjectInfo> getInfos() {
        return Infos;
    }

    public void setInfos(List<LegacyProjectInfo> Infos) {
        this.Infos = Infos;
    }
}
