/*
 * Wraps a MaintainPlansData under the field MaintianPlansData; getter only.
 */
package jeez.pms.bean;

public class MaintainPlanData {
    private MaintainPlansData MaintianPlansData;

    public MaintainPlansData getMaintianPlansData() {
        return MaintianPlansData;
    }
}
