package jeez.pms.mobilesys.undertakecheck;

import android.graphics.Bitmap;

import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import jeez.pms.bean.CarLicenses;
import jeez.pms.bean.MeetRoomRequests;
import jeez.pms.bean.RecheckIssue;
import jeez.pms.bean.UndertakeCheck;
import jeez.pms.bean.UndertakeCheckItem;
import jeez.pms.bean.VehicleRequests;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.XmlHelper;

/** Bill XML of the undertake checks, a few reply parsers and saving an edited picture. */
public class UndertakeCheckUtil {

    /** the check bill with its flattened check items */
    public static String createUndertakeCheckListXml(UndertakeCheck check, List<UndertakeCheckItem> items) {
        return "<UndertakeCheckBill>" + CommonHelper.toXml(check) + CommonHelper.toXml(items)
                + "</UndertakeCheckBill>";
    }

    /** the same bill for one that was filled in offline */
    public static String createLocalUndertakeCheckListXml(UndertakeCheck check, List<UndertakeCheckItem> items) {
        return createUndertakeCheckListXml(check, items);
    }

    public static String createRecheckIssueXml(RecheckIssue issue) {
        return CommonHelper.toXml(issue);
    }

    public static CarLicenses deCarLicensesSerialize(String xml) throws XmlPullParserException {
        return XmlHelper.read(xml, CarLicenses.class);
    }

    public static MeetRoomRequests deMeetRoomRequestsSerialize(String xml) throws XmlPullParserException {
        return XmlHelper.read(xml, MeetRoomRequests.class);
    }

    public static VehicleRequests deVehicleRequestsSerialize(String xml) throws XmlPullParserException {
        return XmlHelper.read(xml, VehicleRequests.class);
    }

    /** Saves the bitmap as a JPEG in the app's cache folder; the file's path, or "" when it fails. */
    public static String save(Bitmap bitmap) {
        File dir = new File(CommonHelper.JEEZ_CACHE);
        if (!dir.exists()) dir.mkdirs();
        File file = new File(dir, "tuya_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            return "";
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
