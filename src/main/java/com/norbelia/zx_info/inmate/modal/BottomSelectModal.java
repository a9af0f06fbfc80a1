/*
 * Bottom sheet that lists labels under a title and reports a tapped label to a listener the caller
 * sets. newInstance stores the title and labels in the fragment arguments. When the sheet builds,
 * init sets up the list, wires cancel to dismiss, then fills the title and rows from those
 * arguments. The item listener must be set before the sheet builds, because initList hands the
 * field to the adapter only once.
 */
package com.norbelia.zx_info.inmate.modal;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SizeUtils;
import com.norbelia.rx_base.modal.base.BaseBottomModal;
import com.norbelia.rx_base.recyclerview.CommonAdapter;
import com.norbelia.zx_info.R;
import com.norbelia.zx_info.entry.bean.LabelBean;

import java.util.ArrayList;
import java.util.List;

public class BottomSelectModal extends BaseBottomModal {
  private RecyclerView mList;
  private LabelListAdapter mAdapter;
  private TextView tvTitle;
  private TextView btnCancel;
  private CommonAdapter.OnItemClickListener<LabelBean> onItemClickListener;
  private static final String INTENT_TITLE = "intent_title";
  private static final String INTENT_LABEL_LIST = "intent_label_list";

  public static BottomSelectModal newInstance(String title, List<LabelBean> labelBeanList) {
    Bundle bundle = new Bundle();
    bundle.putString(INTENT_TITLE, title);
    // The cast needs an ArrayList; passing any other List type fails here with a
    // ClassCastException.
    bundle.putParcelableArrayList(INTENT_LABEL_LIST, (ArrayList<? extends Parcelable>) labelBeanList);
    BottomSelectModal selectModal = new BottomSelectModal();
    selectModal.setArguments(bundle);
    return selectModal;
  }

  @Override
  protected int createView() {
    return R.layout.zx_modal_layout;
  }

  @Override
  protected void initView(View view) {
    mList = view.findViewById(R.id.list);
    tvTitle = view.findViewById(R.id.tv_title);
    btnCancel = view.findViewById(R.id.btn_cancel);
  }

  @Override
  protected void init() {
    initList();
    initEvent();
    // initIntent runs last because it fills mAdapter, which initList creates.
    initIntent();
  }

  private void initIntent() {
    // The arguments exist only when the sheet was made through newInstance.
    String title = getArguments().getString(INTENT_TITLE);
    tvTitle.setText(title);
    ArrayList<LabelBean> labelBeans = getArguments().getParcelableArrayList(INTENT_LABEL_LIST);
    mAdapter.setDataList(labelBeans);
  }

  private void initEvent() {
    btnCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
      }
    });
  }

  private void initList() {
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
    mList.setLayoutManager(linearLayoutManager);
    mAdapter = new LabelListAdapter(mActivity);
    mList.setAdapter(mAdapter);
    mList.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                 @NonNull RecyclerView parent,
                                 @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The same 1dp gap goes above every row after the first.
        if (parent.getChildAdapterPosition(view) == 0)
          return;
        outRect.top = SizeUtils.dp2px(1);

      }
    });
    // Copies the listener as it is at this moment; a later call to setOnItemClickListener does not
    // reach the adapter.
    mAdapter.setItemClickListener(onItemClickListener);
  }

  public void setOnItemClickListener(CommonAdapter.OnItemClickListener<LabelBean> onItemClickListener) {
    this.onItemClickListener = onItemClickListener;
  }

  public void show(FragmentManager fragmentManager) {
    // Shows the sheet under the fixed tag "modal".
    show(fragmentManager, "modal");
  }
}
