/*
 * Shows the inmates linked to one person, project and room, and opens the add screen to create or
 * edit them. The launch intent supplies the three ids and a user type. init builds the list, reads
 * them, then starts a refresh that shows the spinner and, 500 ms later, asks the presenter for
 * data. The presenter answers through showInmateList or requestInmateListError, and both stop the
 * spinner. A successful return from the add screen triggers the same refresh, so the list reloads
 * after each save.
 */
package com.norbelia.zx_info.inmate.list;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.norbelia.rx_base.mvp.IMVPActivity;
import com.norbelia.rx_base.recyclerview.CommonAdapter;
import com.norbelia.rx_base.recyclerview.EmptyAbleSwipeRecyclerView;
import com.norbelia.rx_base.widget.TitleBarLayout;
import com.norbelia.zx_info.R;
import com.norbelia.zx_info.entry.bean.InmateBean;
import com.norbelia.zx_info.inmate.add.AddInmateActivity;

import java.util.List;

public class InmateActivity extends IMVPActivity<InmateContract.IView, InmatePresenter>
    implements InmateContract.IView, SwipeRefreshLayout.OnRefreshListener {
  private TextView tvSubtitle;
  private SwipeRefreshLayout refreshLayout;
  private EmptyAbleSwipeRecyclerView rvInmate;
  private InmateListAdapter mAdapter;
  private View emptyLayout;
  private TitleBarLayout mTitleBar;
  private String personId;
  private String projectId;
  private String roomId;
  private int userType;
  /**
   * Request code for every launch of the add screen; onActivityResult reloads only for this code
   * together with RESULT_OK.
   */
  private static final int ADD_INMATE_REQUEST_CODE = 0x123;

  @Override
  public void createView() {
    setContentView(R.layout.zx_activity_inmate);
    emptyLayout = $(com.norbelia.rx_base.R.id.empty_layout);
    tvSubtitle = $(R.id.sub_title);
    mTitleBar = $(R.id.title_bar);
    refreshLayout = $(R.id.refresh_layout);
    rvInmate = $(R.id.inmate_rv);
  }

  @Override
  public void init() {
    super.init();
    // initList must run first because it creates mAdapter, and autoRefresh must run last because
    // its delayed onRefresh sends the ids that initIntent reads.
    initList();
    initIntent();
    autoRefresh();
  }

  private void initIntent() {
    personId = getIntent().getStringExtra("intent_person_id");
    projectId = getIntent().getStringExtra("project_id");
    roomId = getIntent().getStringExtra("intent_room_id");
    // A missing user type reads as 0; missing ids read as null and are passed to the request
    // unchanged.
    userType = getIntent().getIntExtra("intent_user_type", 0);
  }

  @Override
  public void initEvent() {
    mTitleBar.setOnRightTextClickListener(new TitleBarLayout.OnRightTextClickListener() {
      @Override
      public void onRightTextClick() {
        // The title bar's right text starts an add, using a fresh bean that carries only the
        // context ids and the user type.
        InmateBean inmateBean = new InmateBean();
        inmateBean.setProjectId(projectId);
        inmateBean.setRelatedPersonId(personId);
        inmateBean.setRoomId(roomId);
        inmateBean.setUserType(userType);
        AddInmateActivity.startActivityForResult(InmateActivity.this, inmateBean,
            ADD_INMATE_REQUEST_CODE);
      }


    });
    // mAdapter is created in initList, so this relies on initList having run. Tapping a row opens
    // that row's own bean for editing, stamped with this screen's user type.
    mAdapter.setItemClickListener(new CommonAdapter.OnItemClickListener<InmateBean>() {
      @Override
      public void onItemClick(int position, InmateBean item) {
        item.setUserType(userType);
        AddInmateActivity.startActivityForResult(InmateActivity.this, item, ADD_INMATE_REQUEST_CODE);
      }
    });
    refreshLayout.setOnRefreshListener(this);
  }

  private void initList() {
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
    rvInmate.setLayoutManager(linearLayoutManager);
    mAdapter = new InmateListAdapter(this);
    rvInmate.setAdapter(mAdapter);
    rvInmate.setEmptyView(emptyLayout, 0);
    rvInmate.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                 @NonNull RecyclerView parent,
                                 @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every row except the first gets a 1dp top gap, which draws thin separators: three rows
        // get offsets of 0, 1dp and 1dp.
        if (parent.getChildAdapterPosition(view) == 0)
          return;
        outRect.top = SizeUtils.dp2px(1);

      }
    });

  }

  @Override
  public void showInmateList(List<InmateBean> inmateBeanList) {
    // Both the success path and the error path stop the spinner and call setStartCheck(true).
    closeRefresh();
    rvInmate.setStartCheck(true);
    // A null list leaves the subtitle and rows unchanged; an empty list formats the subtitle with
    // 0.
    if (inmateBeanList != null) {
      String subTitle = String.format(getResources().getString(R.string.zx_inmate_sub_title),
          inmateBeanList.size());
      tvSubtitle.setText(subTitle);
      mAdapter.setDataList(inmateBeanList);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_OK && requestCode == ADD_INMATE_REQUEST_CODE) {
      autoRefresh();
    }
  }

  @Override
  public void requestInmateListError(String message) {
    ToastUtils.showShort(message);
    rvInmate.setStartCheck(true);
    closeRefresh();
  }

  public static void startActivity(Context context, String personId, String projectId,
                                   String roomId, int userType) {
    Intent intent = new Intent();
    intent.setClass(context, InmateActivity.class);
    intent.putExtra("intent_person_id", personId);
    intent.putExtra("project_id", projectId);
    intent.putExtra("intent_room_id", roomId);
    intent.putExtra("intent_user_type", userType);
    context.startActivity(intent);
  }

  public void autoRefresh() {
    // Guards against calls made before createView has bound the views.
    if (refreshLayout == null)
      return;
    rvInmate.scrollToPosition(0);
    refreshLayout.post(new Runnable() {
      @Override
      public void run() {
        refreshLayout.setRefreshing(true);
        // Handler() binds to the current thread's looper, which is the main thread here because
        // this runs inside a view post, so onRefresh runs there too.
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            onRefresh();
          }
        }, 500L);

      }
    });
  }

  public void closeRefresh() {
    if (refreshLayout == null)
      return;
    refreshLayout.post(new Runnable() {
      @Override
      public void run() {
        refreshLayout.setRefreshing(false);
      }
    });
  }

  @Override
  public void onRefresh() {
    // Called by both the swipe gesture and autoRefresh; the result arrives later through
    // showInmateList or requestInmateListError.
    mPresenter.requestInmateList(personId, projectId, roomId);
  }
}
