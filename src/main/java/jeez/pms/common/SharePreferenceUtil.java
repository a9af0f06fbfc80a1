package jeez.pms.common;

import android.content.Context;
import android.content.SharedPreferences;

/** A named SharedPreferences file (the push messages keep theirs in one). */
public class SharePreferenceUtil {

    private final SharedPreferences sp;

    public SharePreferenceUtil(Context context, String file) {
        sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }
}
