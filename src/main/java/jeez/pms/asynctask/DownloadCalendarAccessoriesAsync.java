package jeez.pms.asynctask;

import android.content.Context;
import android.text.TextUtils;

/**
 * Reads the attachment list of a calendar entry; the same work as {@link GetAccessoriesByIDAsync},
 * for the entry's AccessoriesID as stored (text). OK gets List&lt;Accessory&gt;.
 */
public class DownloadCalendarAccessoriesAsync extends GetAccessoriesByIDAsync {

    public DownloadCalendarAccessoriesAsync(Context context, String accessoriesID) {
        super(context, toID(accessoriesID));
    }

    private static int toID(String accessoriesID) {
        try {
            return TextUtils.isEmpty(accessoriesID) ? 0 : Integer.parseInt(accessoriesID.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
