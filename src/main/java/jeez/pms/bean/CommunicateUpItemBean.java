/*
 * Setter-only record of MsgId, MyApplicationId, QualifiedId and UserId. The ids are boxed Integer,
 * so each stays null when never set, where an int field would default to 0.
 */
package jeez.pms.bean;

public class CommunicateUpItemBean {
    private Integer MsgId;
    private Integer MyApplicationId;
    private String QualifiedId;
    private Integer UserId;

    public void setMsgId(Integer MsgId) {
        this.MsgId = MsgId;
    }

    public void setMyApplicationId(Integer MyApplicationId) {
        this.MyApplicationId = MyApplicationId;
    }

    public void setQualifiedId(String QualifiedId) {
        this.QualifiedId = QualifiedId;
    }

    public void setUserId(Integer UserId) {
        this.UserId = UserId;
    }
}
