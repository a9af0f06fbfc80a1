package jeez.pms.asynctask;

import android.content.Context;

/**
 * Downloads one attachment of a calendar entry and opens it; the same work as
 * {@link DownloadAccessoriesAsync}, under the name the calendar screen uses.
 */
public class DownloadAccessoryAsync extends DownloadAccessoriesAsync {

    public DownloadAccessoryAsync(Context context, int accessoryID, String fileName, String fileType) {
        super(context, accessoryID, fileName, fileType);
    }
}
