/*
 * Carries a message's Content text, a MsgId and a list of CommunicateUpItemBean entries. It has
 * setters and no getters.
 */
package jeez.pms.bean;

import java.util.List;

public class CommunicateUpBean {
    private String Content;
    private int MsgId;
    private List<CommunicateUpItemBean> Items;

    public void setContent(String Content) {
        this.Content = Content;
    }

    public void setMsgId(int MsgId) {
        this.MsgId = MsgId;
    }

    public void setItems(List<CommunicateUpItemBean> Items) {
        this.Items = Items;
    }
}
