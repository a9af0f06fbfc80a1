/*
 * Shows a full-width popup listing ProjectBean rows in a RecyclerView, dropped below an anchor
 * view. The constructor inflates the layout and wires the adapter and click handling once. Callers
 * then pass rows with setDataList and open the popup with showModal. Picking a row closes the
 * popup and hands the row to the optional OnItemClickListener, while a tap on the popup's own
 * background or outside it just closes it.
 */
package hik.ebg.cq.sunacproject.modal;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbelia.rx_base.recyclerview.CommonAdapter;

import hik.ebg.cq.sunacproject.R;
import hik.ebg.cq.sunacproject.bean.ProjectBean;

import java.util.List;

public class ProjectInfoModal extends PopupWindow {
    private Activity mContext;
    private View contentView;
    private RecyclerView mListView;
    private ProjectInfoListAdapter mAdapter;
    private OnItemClickListener onItemClickListener;

    public ProjectInfoModal(Activity context) {
        this.mContext = context;
        initView();
    }

    private void initView(){
        // Inflated with a null parent, so the root's XML layout params are not applied; the popup
        // size is set further down instead.
        contentView = LayoutInflater.from(mContext).inflate(R.layout.rx_modal_project_info, null);
        mListView =  contentView.findViewById(R.id.list_view);
        initList();
        initEvent();
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        // Alpha 0 makes the background fully transparent; PopupWindow needs a background drawable
        // set for outside touches to dismiss it on older platform versions.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);
    }

    private void initList(){
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        mListView.setLayoutManager(linearLayoutManager);
        mAdapter = new ProjectInfoListAdapter(mContext);
        mListView.setAdapter(mAdapter);
    }

    private void initEvent(){
        mAdapter.setItemClickListener(new CommonAdapter.OnItemClickListener<ProjectBean>() {
            @Override
            public void onItemClick(int position, ProjectBean data) {
                // Dismisses before notifying, so the popup is already closed when the listener
                // runs; with no listener set, a pick only closes it.
                dismiss();
                if (onItemClickListener != null){
                    onItemClickListener.onItemClickListener(data);
                }
            }
        });

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setDataList(List<ProjectBean> dataList, String currSelectId){
        // The current selection id goes to the adapter before the rows, so it is in place when the
        // new list arrives.
        mAdapter.setTextKey(currSelectId);
        mAdapter.setDataList(dataList);
    }

    public void showModal(View parent){
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Fallback height: display height minus the anchor's own height, which ignores where the
        // anchor sits on screen.
        setHeight(mContext.getWindowManager().getDefaultDisplay().getHeight() - parent.getHeight());
        if(Build.VERSION.SDK_INT >= 24) {
            Rect rect = new Rect();
            // 获取界面可视部分的位置
            mContext.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            Rect anchorFrame = new Rect();
            parent.getGlobalVisibleRect(anchorFrame);
            // Fills the screen below the anchor: with heightPixels 2000 and the anchor's bottom at
            // 300, the popup is 1700 pixels tall.
            setHeight(parent.getContext().getResources().getDisplayMetrics().heightPixels - anchorFrame.bottom);
            showAsDropDown(parent, 0, 0);
        }else{
            showAsDropDown(parent);
        }
    }

    public interface OnItemClickListener{
        public void onItemClickListener(ProjectBean itemData);
    }
}
