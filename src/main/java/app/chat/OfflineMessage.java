package app.chat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The offline push sent with a message, for a receiver that is not connected: title and text,
 * and the vendor channel settings.
 */
public class OfflineMessage {

    private String title;
    private String desc;
    private String androidOPPOChannelID;
    private String androidXiaoMiChannelID;
    private int androidVIVOClassification;
    private boolean ignoreIOSBadge;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setAndroidOPPOChannelID(String androidOPPOChannelID) {
        this.androidOPPOChannelID = androidOPPOChannelID;
    }

    public void setAndroidXiaoMiChannelID(String androidXiaoMiChannelID) {
        this.androidXiaoMiChannelID = androidXiaoMiChannelID;
    }

    public void setAndroidVIVOClassification(int androidVIVOClassification) {
        this.androidVIVOClassification = androidVIVOClassification;
    }

    public void setIgnoreIOSBadge(boolean ignoreIOSBadge) {
        this.ignoreIOSBadge = ignoreIOSBadge;
    }

    /**
     * The JSON form sent in the frame's "offlineMessage" field; unset strings are left out.
     */
    public JSONObject toMessage() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("title", title);
        json.put("desc", desc);
        json.put("androidOPPOChannelID", androidOPPOChannelID);
        json.put("androidXiaoMiChannelID", androidXiaoMiChannelID);
        json.put("androidVIVOClassification", androidVIVOClassification);
        json.put("ignoreIOSBadge", ignoreIOSBadge);
        return json;
    }
}
