/*
 * Bottom sheet with a delete button and a cancel button: cancel dismisses it, and delete runs the
 * click listener the caller set beforehand.
 */
package com.norbelia.zx_info.inmate.modal;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.norbelia.rx_base.modal.base.BaseBottomModal;
import com.norbelia.zx_info.R;

public class DeleteModal extends BaseBottomModal {
  private TextView btnDelete;
  private TextView btnCancel;
  private View.OnClickListener onClickListener;

  public static DeleteModal newInstance() {
    return new DeleteModal();
  }

  @Override
  protected int createView() {
    return R.layout.zx_modal_delete;
  }

  @Override
  protected void initView(View view) {
    btnDelete = view.findViewById(R.id.btn_delete);
    btnCancel = view.findViewById(R.id.btn_cancel);
  }

  public void setOnClickListener(View.OnClickListener onClickListener) {
    this.onClickListener = onClickListener;
  }

  @Override
  protected void init() {
    btnCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
      }
    });
    // The listener is read only once, here, so it must be set before the sheet builds. Nothing in
    // this class dismisses the sheet on delete.
    btnDelete.setOnClickListener(onClickListener);
  }

  public void show(FragmentManager fragmentManager) {
    // Shows the sheet under the fixed tag "delete".
    show(fragmentManager, "delete");
  }
}
