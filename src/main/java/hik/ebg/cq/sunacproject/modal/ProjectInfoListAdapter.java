package hik.ebg.cq.sunacproject.modal;

import android.content.Context;

import com.norbelia.rx_base.recyclerview.CommonAdapter;
import com.norbelia.rx_base.utils.StringUtils;

import hik.ebg.cq.sunacproject.R;
import hik.ebg.cq.sunacproject.bean.ProjectBean;

/**
 * Rows of the project popup; the row whose name equals the text key (the shown project) is marked selected.
 */
class ProjectInfoListAdapter extends CommonAdapter<ProjectBean> {
    private String textKey;

    public ProjectInfoListAdapter(Context context) {
        super(context);
    }

    public void setTextKey(String textKey) {
        this.textKey = textKey;
    }

    @Override
    public void onBindView(CommonViewHolder holder, ProjectBean data, int position) {
        holder.setText(R.id.item_project_name, data.getName());
        holder.itemView.findViewById(R.id.item_project_name).setSelected(StringUtils.equals(textKey, data.getName()));
    }

    @Override
    public int bindItemView(int viewType) {
        return R.layout.rx_item_modal_project_info;
    }
}
