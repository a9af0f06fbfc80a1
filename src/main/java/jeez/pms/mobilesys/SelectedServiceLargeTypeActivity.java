/*
 * Browses a folder tree one level per activity. Each level downloads its children asynchronously
 * and shows them in a list, and a tapped row triggers a download of that row's own children.
 * Results come back through a handler: a non-empty reply opens a new instance of this activity for
 * the child, while an empty reply for the current folder returns its id and name as the selection.
 * Two shared structures in JeezApplication tie the levels together. pathActivities records each
 * level's activity and title so that levels can be closed from the top down. PathView holds the
 * titles drawn as a clickable breadcrumb, and each destroyed level pops one entry from it.
 */
package jeez.pms.mobilesys;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Stack;

import jeez.pms.adapter.TreesAdapter;
import jeez.pms.asynctask.DownloadServiceLargeTypeAsync;
import jeez.pms.bean.FilePath;
import jeez.pms.bean.Tree;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.UpFile;

public class SelectedServiceLargeTypeActivity extends BaseActivity {
	private ListView mListView;
	private TreesAdapter mTreesAdapter;
	private TextView mLoading;
	private Button bt_add;
	/**
	 * Result code used when a folder without children is returned as the selection.
	 */
	public static final int REQUEST_SELECTED = 2;
	private int mCurrentFolderID;
	private Tree mTree;
	private Context mContext;
	private final int REQUEST_EX = 1;
	private String pathTitle;
	private int margin;
	/**
	 * Breadcrumb tap: finishes the open levels from the newest back, stopping at the first one
	 * whose title equals the tapped text. If no title matches, every level is finished.
	 */
	private View.OnClickListener pathClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			final TextView tv = (TextView) arg0;
			String title = tv.getText().toString();
			for (int i = JeezApplication.pathActivities.size() - 1; i >= 0; i--) {
				FilePath filePath = JeezApplication.pathActivities.get(i);
				if (title.equals(filePath.getTitle())) {
					break;
				} else {
					filePath.getActivity().finish();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_knowledg);
		// Must run after super.onCreate, whereas the no-title feature is requested before it.
		isUnderLine=CommonHelper.getConfigSingleboolKey(this, "isUnderLine");
		mContext = this;
		// Gap of 5dp between breadcrumb entries, converted to pixels. On a screen with density 2.0
		// that is 10px.
		margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				5, this.getResources().getDisplayMetrics());

		initView();
		// loadTree has to come first, because initPath and addPath both use the pathTitle that it
		// reads from the intent.
		loadTree();
		initPath();
		addPath();
	}

	private void addPath() {
		FilePath path = new FilePath();
		path.setActivity(this);
		path.setTitle(pathTitle);
		JeezApplication.pathActivities.add(path);
	}

	private void initPath() {
		// On the first level the stack is only created, so no breadcrumb is drawn there.
		if (JeezApplication.PathView == null) {
			JeezApplication.PathView = new Stack<String>();
		} else {
			if (pathTitle != null) {
				int index = JeezApplication.PathView.indexOf(pathTitle);
				// indexOf returns -1 when the title is absent and 0 when it is at the bottom, and
				// both cases push it. For example, with ["A"] and a title of "A", the stack
				// becomes ["A", "A"].
				if (index <= 0) {
					JeezApplication.PathView.push(pathTitle);
				}
			}
			LinearLayout view = $(LinearLayout.class, R.id.hs_view);
			for (String s : JeezApplication.PathView) {
				TextView tv = new TextView(this);
				tv.setCompoundDrawablesWithIntrinsicBounds(null, null, this
						.getResources().getDrawable(R.drawable.arrow_path),
						null);
				tv.setGravity(Gravity.CENTER_VERTICAL);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, margin, 0);
				tv.setLayoutParams(params);
				tv.setText(s); // 设置 内容
				tv.setTextSize(15);
				tv.setClickable(true);
				tv.setTextColor(getResources().getColorStateList(R.color.white));
				tv.setOnClickListener(pathClickListener);
				view.addView(tv);
			}
		}
	}

	private void loadTree() {
		Intent intent = this.getIntent();
		mCurrentFolderID = intent.getIntExtra("id", 0);
		pathTitle = intent.getStringExtra("title");
		initData(mCurrentFolderID, false);
	}

	private void initData(final int folderId, final boolean isHas) {
		// The tapped row is captured when the request is made, so the reply carries the row it
		// belongs to even if mTree changes before the download ends.
		final Tree tappedTree = mTree;
		DownloadServiceLargeTypeAsync dsla = new DownloadServiceLargeTypeAsync(
				mContext, folderId);
		dsla.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object sender, Object data) {
				// what 1 is a reply to a row tap and carries the row together with its children.
				// what 0 is the current folder's own listing.
				if (isHas) {
					android.os.Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.obj = new Object[] { tappedTree, data };
					handler.sendMessage(msg);
				} else {
					android.os.Message msg = handler.obtainMessage();
					msg.what = 0;
					msg.obj = data;
					handler.sendMessage(msg);
				}
			}
		});

		dsla.FailedListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object sender, Object data) {
				// A failure with null data posts nothing, so the loading text stays visible.
				if (data != null) {
					android.os.Message msg = handler.obtainMessage();
					msg.obj = data;
					msg.what = 2;
					handler.sendMessage(msg);
				}
			}
		});
		dsla.execute();
	}

	private void initView() {
		mListView = $(ListView.class, R.id.lv_files);
		mListView.setDivider(null);
		mLoading = $(TextView.class, R.id.tv_loading);
		bt_add = (Button) findViewById(R.id.bt_add);
		bt_add.setVisibility(View.GONE);
		$(TextView.class, R.id.tv_item);
		$(TextView.class, R.id.tv_root).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exit();
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
									long arg3) {
				mTree=(Tree)arg1.getTag();
				if(mTree != null)
				{
					// Only a tag that holds a Tree starts a download. The row's children decide,
					// in the handler, whether to open a new level or to rebuild the path.
					initData(mTree.getId(),true);
				}
			}
		});
	}

	private void exit() {
		// Finishes every recorded level, starting with the most recent one.
		for (int i = JeezApplication.pathActivities.size() - 1; i >= 0; i--) {
			FilePath path = JeezApplication.pathActivities.get(i);
			path.getActivity().finish();
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			// Every message hides the loading bar first. what 2, a failure, does nothing more.
			hideLoadingBar();
			if (msg.what == 0) {
				bindList(msg.obj);
			} else if (msg.what == 1) {
				Object[] reply = (Object[]) msg.obj;
				mTree = (Tree) reply[0];
				Object value = reply[1];
				// null means the tapped folder has no children. The whole chain closes and
				// PathView is reset to id, name and a blank entry. mTree is set to the row this
				// reply belongs to.
				if (value == null) {
					exit();
					JeezApplication.PathView.clear();
					JeezApplication.PathView.push(mTree.getId() + "");
					JeezApplication.PathView.push(mTree.getFolderName());
					JeezApplication.PathView.push(" ");
				} else {
					Intent intent = new Intent(mContext,
							SelectedServiceLargeTypeActivity.class);
					intent.putExtra("id", mTree.getId());
					intent.putExtra("title", mTree.getFolderName());
					startActivity(intent);
				}
			}
		}
	};

	private void bindList(Object obj) {

		// A null listing means the current folder has no children, so it is returned as the
		// selection. The tapped row is preferred, and the folder this level was opened with is
		// used otherwise.
		if (obj != null) {
			@SuppressWarnings("unchecked")
			List<Tree> list = (List<Tree>) obj;
			mLoading.setVisibility(View.GONE);
			if (mTreesAdapter == null) {
				mTreesAdapter = new TreesAdapter(mContext, list, false);
				mListView.setAdapter(mTreesAdapter);
			} else {
				// The old list object is emptied before it is replaced, so anything still holding
				// that list sees it empty.
				mTreesAdapter.list.clear();
				mTreesAdapter.list = list;
				mTreesAdapter.notifyDataSetChanged();
			}
		} else {
			Intent intent = new Intent();
			intent.putExtra("id", mTree != null ? mTree.getId() : mCurrentFolderID);
			intent.putExtra("name", mTree != null ? mTree.getFolderName() : pathTitle);
			setResult(REQUEST_SELECTED, intent);
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each level removes one breadcrumb entry when it is destroyed, whichever title that entry
		// holds.
		if (JeezApplication.PathView != null
				&& JeezApplication.PathView.size() > 0) {
			JeezApplication.PathView.pop();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result for REQUEST_EX uploads the returned file into the current
		// folder. After the upload, the current folder's listing is downloaded again.
		if (resultCode == RESULT_OK && requestCode == REQUEST_EX) {
			Uri uri = data.getData();
			UpFile upF = new UpFile(mContext, this, uri,
					mCurrentFolderID);
			upF.upLoad(new UpFile.HideCallback() {

				@Override
				public void hide() {
					reaload();
				}
			});
		}
	}

	/**
	 * Re-reads the intent and downloads the current folder again. The reply arrives as what 0,
	 * which replaces the adapter's list.
	 */
	protected void reaload() {
		loadTree();
	}

}
