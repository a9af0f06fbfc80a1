/*
 * Shows the current user's locally stored meter readings in a list and lets them be edited,
 * deleted or uploaded. Rows come from MeterDb into a MeterAdapter, which also keeps per-row
 * checkbox state for an edit mode that swaps the normal button group for a delete/select-all
 * group. Editing and single deletion act on the _me field, which is set by a tap, by a long press
 * or by reloading the list. Submitting sends the adapter's list to the AddBatchMeterData service
 * in batches of 50 on a worker thread. Each accepted batch marks the matching MeterList records
 * and deletes its local rows, and progress and errors return to the UI through a Handler. A
 * connectivity receiver, registered in onCreate and unregistered in onDestroy, calls
 * CommonHelper.AutoLogin when the Config flag IsNonetLogin is set and a network is active.
 */
package jeez.pms.mobilesys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.MeterEntity;
import jeez.pms.bean.MeterList;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.chat.utils.ToastUtil;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.MeterDb;
import jeez.pms.common.MeterListDb;
import jeez.pms.common.ServiceHelper;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class MeterListActivity extends BaseActivity {
	private Context cxt;
	private ListView lv_meterlist = null;
	private Button btn_meterdeal = null; // 修改
	private Button btn_meterremove = null; // 删除
	private Button btn_metersubmit = null; //提交
	private Button btn_meterexit = null;// 退出
	/**
	 * Shared by the worker thread in asyncExecute, which dismisses it after a successful last
	 * batch, and by the Handler, which updates it and dismisses it on error. showSyncProcessDialog
	 * creates a new one for every upload.
	 */
	private static ProgressDialog mUpLoadDialog;
	private Button bt_list = null;
	private ImageButton btn_back = null;
	/**
	 * The row that modify and remove act on. It is set by a tap, by a long press, and to the first
	 * row whenever getLocalData loads a non-empty list. remove sets it back to null.
	 */
	private MeterEntity _me = null;
	/**
	 * True when the Config flag FreeMeter is set. Submitting is then refused with an alert, and
	 * the submit button text is greyed.
	 */
	private boolean isUnderLine = false;
	private int UserID = 0;
	public static SharedPreferences sp=null;
	/**
	 * Request code for the edit screen. onActivityResult reloads the list after it returns, but
	 * only under the conditions checked there.
	 */
	private final int REQUEST_MODIFY = 0;
	/**
	 * Request code for the unfinished-readings screen. onActivityResult starts the upload when it
	 * returns.
	 */
	private final int REQUEST_NOFINISH = 2;

	/**
	 * Passed unchanged to CommonHelper.AutoLogin and CommonHelper.getNoFinishMeters.
	 */
	private final int DAYS = 0;
	/**
	 * Number of rows per upload batch, and the divisor that calTotalPage uses.
	 */
	private final int STEP = 50;
	private int mUpTotalCount = 0;
	private int mTotalPage = 0;
	
	private final int INIT_COUNT = 0;
    /**
     * Count of batches the server has accepted in the current upload. It, and not the loop index,
     * sets the offset of the next batch, so a rejected batch is sent again on the following pass.
     */
    private int mPageIndex = 0;
    
    /*编辑状态下的按钮，分组显示，编辑状态下显示这一组，平常显示另一组*/
    private View layEdit, layDeal;
    private TextView tvEdit;
    private Button btnDelete, btnSelectAll;
    private MeterAdapter adapter;
    
    private final BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) 
            {            	
                // Reads Config again on every broadcast, through a local variable that shadows the
                // static sp field.
                SharedPreferences sp = cxt.getSharedPreferences(
    					"Config", Context.MODE_PRIVATE);
            	boolean isNonetLogin=sp.getBoolean("IsNonetLogin", false);
            	if(isNonetLogin){
                	if(CommonHelper.getActiveNetwork(context)!=null){
                		CommonHelper.AutoLogin(context,DAYS,false);
                	}
            	}
            }
        }
    };
	private TextView title;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置窗口显示内容为布局文件
		setContentView(R.layout.activity_meter_list);
		CommonHelper.initSystemBar(this);
		
		title =(TextView) findViewById(R.id.titlestring);
		cxt = MeterListActivity.this;
		sp=getSharedPreferences("Config", Context.MODE_PRIVATE);
		isUnderLine = sp.getBoolean("FreeMeter", false);
		UserID = CommonHelper.getConfigSingleIntKey(cxt, "UserID");
		
		initView();
		setWinTitle();
		
		// 从本地数据库获取抄表数据,并显示到列表上
		getLocalData(true);
		//注册自动登陆通知
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(myReceiver, filter);
	}

	private void setWinTitle() {
		// Both branches set the same title. Only the offline branch greys the submit button, which
		// stays clickable and answers with an alert.
		if (isUnderLine) {
			title.setText("抄表数据");
			btn_metersubmit.setTextColor(Color.GRAY);
		} else {
			title.setText("抄表数据");
		}

	}

	/**
	 * 初始化视图及视图的事件处理器
	 */
	private void initView() {
		tvEdit = (TextView) findViewById(R.id.tv_cehui);
		tvEdit.setText("编辑");
		tvEdit.setVisibility(View.VISIBLE);
		tvEdit.setOnClickListener(clickListener);
		layEdit = findViewById(R.id.layEdit);
		layDeal = findViewById(R.id.layDeal);
		btnDelete = (Button) findViewById(R.id.btnDelete);
		btnDelete.setOnClickListener(clickListener);
		btnSelectAll = (Button) findViewById(R.id.btnSelectAll);
		btnSelectAll.setOnClickListener(clickListener);
		btn_meterdeal = (Button) findViewById(R.id.btn_meterdeal);
		btn_meterremove = (Button) findViewById(R.id.btn_meterremove);
		btn_metersubmit = (Button) findViewById(R.id.btn_metersubmit);
		btn_meterexit = (Button) findViewById(R.id.btn_meterexit);
		btn_meterdeal.setOnClickListener(clickListener);
		btn_meterremove.setOnClickListener(clickListener);
		btn_metersubmit.setOnClickListener(clickListener);
		btn_meterexit.setOnClickListener(clickListener);
		
		
		lv_meterlist = (ListView) findViewById(R.id.lvmeter);
		btn_back = $(ImageButton.class,R.id.bt_back);
		btn_back.setImageResource(R.drawable.imageback);
		btn_back.setBackgroundResource(R.drawable.btn_back_bg);
		btn_back.setOnClickListener(clickListener);
		lv_meterlist.setOnItemClickListener(itemClickistener);
		lv_meterlist.setOnCreateContextMenuListener(cxtMenuListener);

		bt_list = (Button) findViewById(R.id.bt_tlist);
		bt_list.setVisibility(View.GONE);
	} 
	/**
	 * 上下文菜单项的处理
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// menu_cancel and any unknown id leave this false, so the event is not reported as
		// handled.
		boolean success = false;
		int itemId = item.getItemId();
		if (itemId == R.id.menu_deal) {
			modify();
			success = true;
		} else if (itemId == R.id.menu_del) {
			okDialog();
			success = true;
		} else if (itemId == R.id.menu_cancel) {
		}
		return success;
	}

	/**
	 * 全选或全不选列表项
	 */
	private void selectAllOrNoItem() {
		// The button's own label holds the toggle state. "全选" checks every row and relabels the
		// button "全不选"; the other label clears every row. The loop writes keys 0 to size-1, which
		// match list positions because the adapter's constructor fills them densely.
		if ("全选".equals(btnSelectAll.getText().toString())) {
			btnSelectAll.setText("全不选");
			for (int i = 0; i < adapter.statusArray.size(); i++) {
				adapter.statusArray.put(i, true);
			}
			adapter.notifyDataSetChanged();
		} else if ("全不选".equals(btnSelectAll.getText().toString())) {
			btnSelectAll.setText("全选");
			for (int i = 0; i < adapter.statusArray.size(); i++) {
				adapter.statusArray.put(i, false);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 上下文菜单
	 */
	private View.OnCreateContextMenuListener cxtMenuListener = new View.OnCreateContextMenuListener() {
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			MenuInflater menuFlater = getMenuInflater();
			menu.setHeaderTitle("操作");
			menuFlater.inflate(R.menu.list_view_menu, menu);

			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// getView stores each row's entity under this tag, so the long-pressed row becomes _me
			// before onContextItemSelected runs modify or okDialog.
			Object obj = info.targetView.getTag(R.id.meter_entity);
			if (obj != null) {
				_me = (MeterEntity)obj;
				
			}
		}
	};

	/**
	 * 各个按钮的监听处理器
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final int id = v.getId();
			if (id == R.id.btnDelete) {
				// With an adapter and no checked row, only a toast is shown. Otherwise a
				// confirmation notice is shown. When adapter is null the check is skipped.
				if (adapter != null
						&& adapter.statusArray.indexOfValue(true) < 0) {
					ToastUtil.toastShort(getApplicationContext(),
							"您还未选中要删除的抄表数据");
				} else {
					CommonUtils.showDialogInfoNotice(MeterListActivity.this,
							"删除", "您确定要删除选中的抄表数据吗？");
				}
			} else if(id == R.id.btnSelectAll) {
				selectAllOrNoItem();
			}
			else if(id==R.id.tv_cehui){
				switchEditStatus();
			}
			else if (id == R.id.btn_meterdeal) {
				modify();
			} else if (id == R.id.btn_meterremove) {
				okDialog();
			} else if (id == R.id.btn_metersubmit) {
				if (!isUnderLine) {
					// Disabled before the upload starts so a second tap cannot start another
					// upload. The early returns in asyncExecute and the Handler's success and
					// error cases enable it again.
					btn_metersubmit.setEnabled(false);
					submit();
				}
				else{
					alert("离线时不能提交抄表数据");
				}
					
			} else if (id == R.id.btn_meterexit) {
				finish();
			} else if (id == R.id.bt_back) {
					finish();
			}
		}
	};
	/**
	 * 列表项的事件监听器
	 */
	private AdapterView.OnItemClickListener itemClickistener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			View vw = lv_meterlist.getChildAt(position);
			if (vw != null) {
				vw.setSelected(true);
			}
			// getView stores the entity on this tag. A tap therefore makes that row the target of
			// modify and remove.
			Object obj = view.getTag(R.id.meter_entity);
			if (obj != null) {
				_me = (MeterEntity)obj;
				
			}
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * 根据_me,传值到修改界面
	 */
	private void modify() {
		if (_me == null) {

			this.alert("请选择要处理的记录");
			return;
		}

		// The whole entity travels in the RowObject extra, so MeterEntity must be a type that
		// Intent extras accept.
		Intent intent = new Intent(cxt, MeterActivity.class);

		// 抄表数据
		intent.putExtra("RowObject", _me);
		startActivityForResult(intent, REQUEST_MODIFY);
	}

	// 修改成功后，重读数据库并更新列表
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Reloads only when MeterActivity returns result code 1 together with a true "flag" extra.
		if (requestCode == REQUEST_MODIFY) {
			if (resultCode == 1) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					boolean flag = bundle.getBoolean("flag");
					if (flag) {
						getLocalData(true);
					}
				}
			}
		}

		// Starts the upload whatever result code the unfinished-readings screen returns.
		if (requestCode == REQUEST_NOFINISH) {
			asyncExecute();
		}
	}

	/**
	 * 删除数据库中_me对应的记录，成功则重读数据库并更新列表，最后将_me置为空
	 */
	private void remove() {
		if (_me == null) {
			alert("请选择要修改的记录");
			return;
		}
		// Deletes by the local row id kId. The shared database handle is closed before the list is
		// reloaded.
		int rowId = _me.getkId();
		MeterDb db = new MeterDb();
		boolean deleteSuccessed = db.deleteById(rowId);
		DatabaseManager.getInstance().closeDatabase();
		if (deleteSuccessed) {
			getLocalData(true);
		}
		// This runs after getLocalData has picked row 0, so after a delete no row is selected.
		_me = null;
	}

	/**
	 * 提交抄表数据
	 */
	private void submit() {
		asyncMeterService();
	}

	private List<MeterEntity> list;

	private void getLocalData(boolean isinit) {
		MeterDb db = new MeterDb();
		// Only readings for the configured UserID are loaded.
		List<MeterEntity> list = db.query(UserID);
		DatabaseManager.getInstance().closeDatabase();
		if (null == list || list.size() == 0) {
			alert("没有任何数据");
		}

		// Each reload builds a new adapter, so canEdit starts false and every checkbox starts
		// cleared.
		adapter = new MeterAdapter(this.cxt, 0, list);
		lv_meterlist.setAdapter(adapter);
		if (lv_meterlist.getCount() > 0) {
			_me = (MeterEntity)lv_meterlist.getItemAtPosition(0);
			
		}
	}

	private void asyncMeterService() {
		// Runs before the batch upload. asyncExecute then works from the adapter's list.
		CommonHelper.getNoFinishMeters(cxt, DAYS, -1);
		asyncExecute();
	}

	private void asyncExecute() {
		// 本地异步提交上传到服务器，
		// 如果更新成功了，可清除数据表中的对应行
		list = adapter.list;
		if (list == null) {
			btn_metersubmit.setEnabled(true);
			return;
		}
		if (list.size() == 0) {
			btn_metersubmit.setEnabled(true);
			return;
		}
		calTotalPage();
		if (mTotalPage == 0) {
			btn_metersubmit.setEnabled(true);
			return;
		}
		// 每次提交都从第一页开始
		mPageIndex = 0;

		showSyncProcessDialog();
		// 数据较多，强制放入子线程中，以免造成堵塞UI线程
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Gives the worker thread its own Looper, tying a message queue to this thread.
				Looper.prepare();
				SoapObject _req = null;
				for (int i = 0; i < mTotalPage; i++) {
					_req = null;
					// 每次取50行数据，更新一次，并反过来删除这50行数据，
					List<MeterEntity> tmp = CommonHelper.take(CommonHelper
							.skip(list, mPageIndex * STEP), STEP);
					String meterXmlString = CommonHelper.MeterToXmlOfBatch(tmp);
					Log.i("MeterListActivity", meterXmlString);
					HashMap<String, Object> parameterMap = new HashMap<String, Object>();
					// The service receives the configured database number, the user id and the
					// batch XML.
					parameterMap.put("DbName", CommonHelper.getConfigSingleStringKey(cxt, "DbNumber"));
					parameterMap.put("UserID", CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
					parameterMap.put("Value", meterXmlString);
					try {
						_req = ServiceHelper.Invoke("AddBatchMeterData", parameterMap, cxt);
						Log.i("MeterListActivity","调用提交方法");
					} catch (XmlPullParserException ex) {
						// Both kinds of failure post what=3 with the message text. The loop then
						// continues with the next pass.
						Message msgx = showUpProgressHanlder.obtainMessage();
						msgx.what = 3;
						msgx.obj = ex.toString();
						showUpProgressHanlder.sendMessage(msgx);
					} catch (Exception ex) {
						Log.e("jeez", ex.getMessage());
						Message msgc = showUpProgressHanlder.obtainMessage();
						msgc.what = 3;
						msgc.obj = ex.getMessage();
						showUpProgressHanlder.sendMessage(msgc);
					}

					// A non-null reply counts as accepted. The offset advances, progress is
					// posted, and the batch's local rows are updated and deleted.
					if (_req != null) {
						// 此种情况说明后台成功接受，并处理返回信息
						Log.i("MeterListActivity", "mPageIndex++");
						mPageIndex++;
						// 更新UI
						Message msg = showUpProgressHanlder.obtainMessage();
						// obtainMessage leaves what at 0, which is the Handler's progress case.
						// arg1 carries the pass index.
						msg.arg1 = i;
						showUpProgressHanlder.sendMessage(msg);
						upLoadCallback(tmp);
					}
				}

				// Only the last pass's reply decides the final report. A failure on the last pass
				// suppresses the success message even if earlier batches went through.
				if (_req != null) {
					Log.i("MeterListActivity", "提交完成");
					mUpLoadDialog.dismiss();
					Message msg = showUpProgressHanlder.obtainMessage();
					msg.what = 1;
					showUpProgressHanlder.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * 上传到后台成功后的回调，此时更新本地数据库
	 * 
	 * @param tmp
	 */
	private void upLoadCallback(List<MeterEntity> tmp) {
		// 批量删除数据
		int deleteCount = 0;
		if (null != tmp && tmp.size() > INIT_COUNT) {
			StringBuilder rowIds = new StringBuilder();
			MeterListDb listDb = new MeterListDb();
			for (MeterEntity e : tmp) {
				// An uploaded reading marks its meter read, as the server's answer to an online reading does.
				MeterList l = listDb.getMeterListByNameAndNo(e.getMeterName(), e.getMeterNo());
				// A MeterList record matched by name and number receives the reading's current
				// count, which must parse as a double, and its read date. Its own MP, PP, MV, WR,
				// name and pub values are passed back along with true.
				if (l != null) listDb.updateSingle(Double.parseDouble(e.getCurCount()), l.getMP(), l.getPP(), l.getMV(), l.getWR(), l.getName(), e.getReadDate(), l.isPub(), true);
				// Joins row ids with commas. kIds 4, 9 and 12 give "4,9,12".
				if (deleteCount > INIT_COUNT) {
					rowIds.append(",");
				}
				rowIds.append(String.valueOf(e.getkId()));
				deleteCount++;
			}
			// Closes the handle used by MeterListDb before MeterDb runs the batch delete.
			DatabaseManager.getInstance().closeDatabase();
			MeterDb meterDb = new MeterDb();
			meterDb.deleteMore(rowIds.toString());
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	/**
	 * 计算该批次数据应该分成几页上传计数
	 */
	private void calTotalPage() {
		this.list = this.adapter.list;
		mUpTotalCount = list.size();
		// For example, 120 rows give 2.4, which rounds up to 3 batches; 50 rows give exactly 1; 51
		// rows give 2.
		double doubleCount = (double) mUpTotalCount / (double) STEP;
		mTotalPage = (int) Math.ceil(doubleCount);

	}

	/**
	 * 显示进度显示框
	 */
	private void showSyncProcessDialog() {
		mUpLoadDialog = new ProgressDialog(cxt);

		mUpLoadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mUpLoadDialog.setTitle("数据上传中...");
		mUpLoadDialog.setIndeterminate(false);
		mUpLoadDialog.setCanceledOnTouchOutside(false);
		mUpLoadDialog.setProgress(INIT_COUNT);
		// The bar's maximum is the batch count, matching the pass index sent as progress.
		mUpLoadDialog.setMax(mTotalPage);
		mUpLoadDialog.show();
	}

	/**
	 * Built during field initialisation on the UI thread, so handleMessage runs where the views
	 * can be changed.
	 */
	private Handler showUpProgressHanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 0 sets progress from arg1, 1 reports completion, and 3 shows the error text
			// held in obj.
			if (msg.what == 0) {
				mUpLoadDialog.setProgress(msg.arg1);
			} else if (msg.what == 1) {
				btn_metersubmit.setEnabled(true);
				alert("上传数据成功");
				// 数据已经上传,重读数据库更新视图
				getLocalData(false);
			} else if (msg.what == 3) {
				// A null obj leaves the dialog open and the submit button disabled.
				if (null != msg.obj) {
					String msgStr = (String) msg.obj;
					alert(msgStr);
					btn_metersubmit.setEnabled(true);
					if (null != mUpLoadDialog) {
						mUpLoadDialog.dismiss();
					}
				}
			}
		}
	};

	/**
	 * 自定义Adapter,用于数据绑定控制及处理
	 */
	private class MeterAdapter extends ArrayAdapter<MeterEntity> {

		/**
		 * This is the same list object the ArrayAdapter displays, so removing from it in
		 * deleteSelectedItems changes the visible rows.
		 */
		List<MeterEntity> list = null;
		Context cxt = null;

		private boolean canEdit = false;
		/**
		 * Checked state keyed by row position. The constructor fills it with false for every
		 * position.
		 */
		private SparseBooleanArray statusArray;
		private EditListener editListener;

		public MeterAdapter(Context context, int resource, List<MeterEntity> list) {
			super(context, resource, list);
			this.list = list;
			this.cxt = context;
			statusArray = new SparseBooleanArray(this.list.size());
			for (int i = 0; i < this.list.size(); i++) {
				statusArray.put(i, false);
			}
			editListener = new EditListener();
		}

		/**
		 * @param canEdit
		 */
		public void updateListStatus(boolean canEdit) {
			this.canEdit = canEdit;
			this.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			View view = convertView;
			// Inflates a row only when there is no recycled view. The holder is stored under
			// meter_entity_vh so recycled rows skip the findViewById lookups.
			if (null == view) {
				view = LayoutInflater.from(this.cxt).inflate(
						R.layout.meter_list_item, null);
				vh = new ViewHolder();
				vh.tv_meternum = (TextView) view.findViewById(R.id.tv_meternum);
				vh.tv_meterreaddate = (TextView) view
						.findViewById(R.id.tv_metrreaddate);
				vh.tv_meternowread = (TextView) view
						.findViewById(R.id.tv_meternowread);
				vh.tv_metername = (TextView) view
						.findViewById(R.id.tv_metername);
				vh.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
				vh.laySelect = view.findViewById(R.id.laySelect);

				view.setTag(R.id.meter_entity_vh, vh);
			} else {
				vh = (ViewHolder) view.getTag(R.id.meter_entity_vh);
			}
			MeterEntity me = this.list.get(position);
			if (me != null) {
				vh.tv_meternum.setText(me.getMeterNo());
				vh.tv_metername.setText(me.getMeterName());
				vh.tv_meterreaddate.setText(me.getReadDate());
				vh.tv_meternowread.setText(me.getCurCount());

				view.setTag(R.id.meter_entity, me);
				if (canEdit) {
					vh.laySelect.setVisibility(View.VISIBLE);
					// The position on the tag tells EditListener which statusArray entry to flip.
					vh.laySelect.setTag(position);
					vh.laySelect.setOnClickListener(editListener);

					// Set from statusArray each time, because a recycled view may still show
					// another row's check.
					vh.checkBox.setChecked(statusArray.get(position));
				} else {
					vh.laySelect.setVisibility(View.GONE);
				}
			}
			return view;

		}

	}

	/**
	 * 自定义ViewHolder，用于数据显示，提升性能
	 */
	private class ViewHolder {
		private TextView tv_meternum, tv_meterreaddate, tv_meternowread,
				tv_metername;
		private CheckBox checkBox;
		private View laySelect;
	}

	/**
	 * 弹出对话框，显示删除信息
	 */
	protected void okDialog() {
		AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(cxt);
		deleteBuilder.setTitle("删除");
		deleteBuilder.setMessage("确定要删除吗？");
		// The labels are swapped relative to the button roles: the positive button reads "取消" and
		// the negative button reads "确定".
		deleteBuilder.setPositiveButton("取消", okListener);
		deleteBuilder.setNegativeButton("确定", okListener);
		deleteBuilder.create().show();
	}

	/**
	 * 删除方法监听器
	 */
	private DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// -2 is DialogInterface.BUTTON_NEGATIVE, the button labelled "确定", so only that button
			// deletes.
			if (which == -2)
				remove();
		}
	};

	/**
	 * 存在未提交的抄表记录时的提示框监听器,确定则进入抄表界面,否则直接提交
	 */

	private DialogInterface.OnClickListener noFinishlistener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The positive button opens MeterActivity with noFinish set; asyncExecute runs when it
			// returns. Any other button uploads immediately.
			if (which == DialogInterface.BUTTON_POSITIVE) {
				Intent intent = new Intent(cxt, MeterActivity.class);
				intent.putExtra("noFinish", true);
				startActivityForResult(intent, REQUEST_NOFINISH);
			} else {
				dialog.dismiss();
				asyncExecute();

			}
		}
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// In edit mode, back leaves edit mode instead of closing the screen.
		if ("编辑完成".equals(tvEdit.getText().toString())) {
			backToInitEditStatus();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 恢复到非编辑状态
	 */
	private void backToInitEditStatus() {
		tvEdit.setText("编辑");
		layDeal.setVisibility(View.VISIBLE);
		layEdit.setVisibility(View.GONE);
		if (adapter != null && adapter.list.size() > 0) {
			adapter.updateListStatus(false);
		}
	}

	/**
	 * 切换编辑状态
	 */
	private void switchEditStatus() {
		if ("编辑".equals(tvEdit.getText().toString())) {
			// An empty list refuses edit mode. A null adapter passes this check, but the later
			// update is then skipped.
			if (adapter != null && adapter.list.size() == 0) {
				ToastUtil.toastShort(getApplicationContext(), "没有可编辑的数据");
				return;
			}
			tvEdit.setText("编辑完成");
			layDeal.setVisibility(View.GONE);
			layEdit.setVisibility(View.VISIBLE);
			if (adapter != null && adapter.list.size() > 0) {
				adapter.updateListStatus(true);
			}
		} else if ("编辑完成".equals(tvEdit.getText().toString())) {
			backToInitEditStatus();
		}
	}

	private class EditListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Flips the checked state of the row whose position getView stored on the tapped view.
			int position = (Integer) v.getTag();
			adapter.statusArray.put(position, !adapter.statusArray.get(position));
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * 删除选中的列表项及数据库中对应的记录
	 */
	public void deleteSelectedItems() {
		StringBuilder delItems = new StringBuilder();
		boolean isFirst = true;
		MeterDb db = new MeterDb();
		// Walks from the end so removals do not shift positions still to be visited. Ids are
		// joined in descending position order: checked rows 0 and 2 with kIds 5 and 8 give "8,5".
		for (int i = (adapter.list.size() - 1); i >= 0; i--) {
			if (adapter.statusArray.get(i)) {
				if (!isFirst) {
					delItems.append(",");
				}
				isFirst = false;
				delItems.append(adapter.list.get(i).getkId());
				adapter.statusArray.delete(i);
				adapter.list.remove(i);
			}
		}
		adapter.notifyDataSetChanged();
		// With no checked rows, an empty string is passed to deleteMore.
		db.deleteMore(delItems.toString());
		DatabaseManager.getInstance().closeDatabase();
		// When the last row has been removed, the screen leaves edit mode.
		if (adapter != null && adapter.list.size() == 0) {
			backToInitEditStatus();
		}
	}
}
