package jeez.pms.bean;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.common.InspectionDb;

/** Gives the local inspection items of one point of a bill, for an equipment point or an area point. */
public class InspectionFactory {
    public InspectionFactory(Context context) {
    }

    public PointItems GetItems(InspectionTypeEnum type) {
        return new PointItems(type);
    }

    /**
     * The items of one point of the bill: those with the point's show number, of that equipment for an
     * equipment point. A stop task reads every point as equipment and takes all of its items.
     */
    public static class PointItems {
        private final InspectionTypeEnum mType;

        PointItems(InspectionTypeEnum type) {
            mType = type;
        }

        public List<PointItemViewModel> GetItems(int billID, int equipID, int showNo, boolean isStop) {
            List<PointItemViewModel> items = new ArrayList<PointItemViewModel>();
            List<PointItemViewModel> all = new InspectionDb().getPointItems(billID);
            if (all == null) return items;
            boolean equip = isStop || mType == InspectionTypeEnum.EQUIP;
            for (PointItemViewModel vm : all) {
                if (!isStop && vm.getPointShowNo() != showNo) continue;
                if (equip ? vm.getPointTY() == 0 && vm.getEQID() == equipID : vm.getPointTY() != 0) {
                    items.add(vm);
                }
            }
            return items;
        }
    }
}
