package jeez.pms.mobilesys.dispatch;

import jeez.pms.bean.DispatchEntity;

/** The dispatch bill being put together across the dispatch pickers (type, org, building, room). */
public class DispatchHelper {
    public static DispatchEntity dispatchEntity;
}
