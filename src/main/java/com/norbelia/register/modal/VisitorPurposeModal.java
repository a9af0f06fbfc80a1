/*
 * Bottom sheet that lists visit purposes: the list travels in the fragment arguments, init binds
 * it to a RecyclerView through a private adapter that shows each name, and a tap closes the sheet
 * before it hands the chosen PurposeBean to the listener. The cancel button only closes the sheet.
 */
package com.norbelia.register.modal;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbelia.register.R;
import com.norbelia.register.entry.bean.PurposeBean;
import com.norbelia.rx_base.modal.base.BaseBottomModal;
import com.norbelia.rx_base.recyclerview.CommonAdapter;

import java.util.ArrayList;

/**
 * Bottom sheet listing the visit purposes; a tapped purpose closes the sheet and goes to the
 * listener.
 */
public class VisitorPurposeModal extends BaseBottomModal {
    /**
     * Argument key under which newInstance stores the list and init reads it back.
     */
    private static final String INTENT_PURPOSE_LIST = "intent_purpose_list";
    private RecyclerView mList;
    private View btnCancel;
    private OnItemClickListener onItemClickListener;

    /**
     * Build the sheet only through this method: init casts the argument to the list, so a sheet
     * built without arguments would fail there. Because both ArrayList and PurposeBean are
     * Serializable, the list survives when the fragment is recreated.
     */
    public static VisitorPurposeModal newInstance(ArrayList<PurposeBean> purposeList) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(INTENT_PURPOSE_LIST, purposeList);
        VisitorPurposeModal modal = new VisitorPurposeModal();
        modal.setArguments(bundle);
        return modal;
    }

    @Override
    protected int createView() {
        return R.layout.zx_modal_visitor_purpose;
    }

    @Override
    protected void initView(View view) {
        mList = view.findViewById(R.id.list_view);
        btnCancel = view.findViewById(R.id.btn_cancel);
    }

    @Override
    protected void init() {
        // Cancel closes the sheet without calling the listener.
        btnCancel.setOnClickListener(v -> dismiss());
        PurposeAdapter adapter = new PurposeAdapter(mActivity);
        mList.setLayoutManager(new LinearLayoutManager(mActivity));
        mList.setAdapter(adapter);
        // Because the sheet is dismissed first and the listener called after, a listener that
        // opens another dialog does so with this sheet already on its way out.
        adapter.setItemClickListener(new CommonAdapter.OnItemClickListener<PurposeBean>() {
            @Override
            public void onItemClick(int position, PurposeBean data) {
                dismiss();
                // The listener is held only in a field and not in the arguments, so on a recreated
                // sheet it is null and a tap just closes the sheet.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(data);
                }
            }
        });
        // The data is set after the adapter is attached and the click listener is registered, so
        // the rows show on the first layout pass.
        adapter.setDataList((ArrayList<PurposeBean>) getArguments().getSerializable(INTENT_PURPOSE_LIST));
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * A fixed tag, "purpose", so the sheet can be looked up later through the FragmentManager.
     */
    public void show(FragmentManager fragmentManager) {
        show(fragmentManager, "purpose");
    }

    public interface OnItemClickListener {
        void onItemClick(PurposeBean bean);
    }

    private static class PurposeAdapter extends CommonAdapter<PurposeBean> {

        PurposeAdapter(Context context) {
            super(context);
        }

        /**
         * Shows only the name; the int value reaches the caller through the PurposeBean passed to
         * the listener.
         */
        @Override
        public void onBindView(CommonViewHolder holder, PurposeBean data, int position) {
            holder.setText(R.id.item_text, data.getName());
        }

        @Override
        public int bindItemView(int viewType) {
            return R.layout.zx_item_purpose;
        }
    }
}
