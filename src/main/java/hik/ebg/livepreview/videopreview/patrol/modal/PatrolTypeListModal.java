/*
 * Shows the work-order types as a titled list dialog, binds each ModalBean's name into a text row,
 * and turns a row tap into a ModalBean callback for the caller.
 */
package hik.ebg.livepreview.videopreview.patrol.modal;

import android.widget.ListView;

import androidx.fragment.app.FragmentManager;

import com.norbelia.rx_base.R;
import com.norbelia.rx_base.recyclerview.ViewHolder;
import com.norbelia.rx_base.widget.dialog.ListDialog;

import hik.ebg.livepreview.bean.ModalBean;

import java.util.List;

/**
 * Bottom list of work-order types; a tap reports the type and closes the list.
 */
public class PatrolTypeListModal extends ListDialog<ModalBean> {
    private OnItemClickListener listener;

    public static PatrolTypeListModal newInstance(List<ModalBean> list) {
        PatrolTypeListModal modal = new PatrolTypeListModal();
        modal.setData(list);
        modal.setTitle("请选择工单类型");
        // A tap closes the dialog first, then looks up the ModalBean at the tapped position in the
        // data set above; with no listener set, the tap only closes the dialog.
        modal.setOnItemClickListener((parent, view, position, id) -> {
            modal.dismiss();
            if (modal.listener != null) {
                modal.listener.onItemClick(modal.data.get(position));
            }
        });
        return modal;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void show(FragmentManager manager) {
        // Uses the class's simple name as the fragment tag.
        show(manager, PatrolTypeListModal.class.getSimpleName());
    }

    @Override
    protected int provideItemLayoutRes() {
        return R.layout.bbg_pubic_dialog_item_string;
    }

    @Override
    protected void bindItemView(ViewHolder holder, int position, ModalBean dataBean) {
        // Only the name is shown; the type code travels with the bean to the listener.
        holder.setText(R.id.tv_name, dataBean.getName());
    }

    @Override
    protected void extraSettingForListView(ListView listView) {
    }

    public interface OnItemClickListener {
        void onItemClick(ModalBean modelBean);
    }
}
