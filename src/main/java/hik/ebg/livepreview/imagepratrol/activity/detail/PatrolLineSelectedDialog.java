package hik.ebg.livepreview.imagepratrol.activity.detail;

import android.widget.ListView;

import com.norbelia.rx_base.R;
import com.norbelia.rx_base.recyclerview.ViewHolder;
import com.norbelia.rx_base.widget.dialog.ListDialog;

import hik.ebg.livepreview.imagepratrol.data.PatrolLineResponse;

import java.util.List;

/**
 * Route picker: a list dialog from the shared base that shows each route by its path name, using
 * the base library's single-text item layout.
 */
public class PatrolLineSelectedDialog extends ListDialog<PatrolLineResponse> {

    public static PatrolLineSelectedDialog build(List<PatrolLineResponse> lineResponses) {
        PatrolLineSelectedDialog dialog = new PatrolLineSelectedDialog();
        // The activity later reads the tapped position against this same list, so item positions
        // match mPatrolLineList.
        dialog.setData(lineResponses);
        return dialog;
    }

    @Override
    protected int provideItemLayoutRes() {
        return R.layout.bbg_pubic_dialog_item_string;
    }

    @Override
    protected void bindItemView(ViewHolder holder, int position, PatrolLineResponse dataBean) {
        holder.setText(R.id.tv_name, dataBean.getPathName());
    }

    @Override
    protected void extraSettingForListView(ListView listView) {

    }
}
