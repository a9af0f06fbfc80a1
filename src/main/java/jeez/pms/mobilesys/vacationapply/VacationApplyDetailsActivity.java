/*
 * Shows the detail rows and attachments of one leave application, reading local databases first
 * and asking the web service only when both are empty. initview takes the ids from the intent's
 * serialized VacationApply, then getlocaldata fills the list and the attachment icons. If nothing
 * is stored locally, getserverdata starts GetVacationItemsAsync, whose listeners turn results into
 * handler messages. On success the handler parses the XML, replaces the stored rows and
 * attachments for this application and calls getlocaldata again, where serverRequested prevents a
 * second fetch. Tapping an icon opens a cached copy of that file or downloads it with
 * DownloadAsync.
 */
package jeez.pms.mobilesys.vacationapply;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jeez.pms.asynctask.GetVacationItemsAsync;
import jeez.pms.bean.Accessory;
import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.VacationApply;
import jeez.pms.bean.VacationItem;
import jeez.pms.bean.VacationItems;
import jeez.pms.common.AccessoriesDb;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.VacationItemDb;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.R;

import org.ksoap2.serialization.SoapObject;

/**
 * @name VacationApplyDetailsActivity
 * @class name：jeez.pms.mobilesys.vacationapply
 * @class 休假单的详情
 * @alldescribe 休假单的详情获取本地数据库的数据的时候，
 *              如果本地没有该业务员的数据就去服务端获取，从网络中获取数据时要带上ID和AccessoryID，在onCreate中通过intent获得这些参数值
 */
public class VacationApplyDetailsActivity extends BaseActivity {
	// 标题文本
	private TextView title;
	// 返回键
	private ImageButton bt_back;
	// Context变量
	private Context cxt;
	// 每一项的数据都从intent里面取得
	private int ID, VacationApplyId, AccessoryID;

	private ListView lv_item;

	// 下载附件
	private LinearLayout ll_download;
	// 下载文件的类型,名称
	private String fileType, fileName;
	// 附件的下载，也就是AccessoryID
	private int accessoryId;
	// 是否已经向服务器请求过数据
	private boolean serverRequested;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_journaldetails);
		cxt = this;

		isUnderLine = CommonHelper.getConfigSingleboolKey(this, "isUnderLine");

		// initview must run first: it sets VacationApplyId, AccessoryID, ID and the views that
		// getlocaldata reads and fills.
		initview();
		getlocaldata();
	}

	// 获得子视图的填充的数据
	private Handler handler = new Handler() {
		public void handleMessage(Message message) {

			// Code 1 carries the server XML on success, 2 the server's error message, 3 the
			// failure text from failedlisener; each case hides the loading bar.
			switch (message.what) {
			case 1:
				parsexmltolist(message.obj);
				hideLoadingBar();
				break;

			case 2:
				String msg = (String) message.obj;
				alert(msg);
				hideLoadingBar();
				break;
			case 3:
				String error = (String) message.obj;
				alert(error);
				hideLoadingBar();
				break;

			case 4:
				hideLoadingBar();
				break;
			}
		}
	};

	private MyEventListener callbacklistener = new MyEventListener() {
		public void doEvent(Object source, Object eventobject) {
			// Results arrive from the async task, so they are forwarded as messages and the UI
			// work runs in the handler instead of the listener.
			if (eventobject == null)
				return;
			ResponseResult result = (ResponseResult) eventobject;

			Message msg = handler.obtainMessage();
			if (result.isSuccess()) {
				msg.what = 1;
				msg.obj = result.getTag();
				handler.sendMessage(msg);
			} else {
				msg.what = 2;
				msg.obj = result.getErrorMessage();
				handler.sendMessage(msg);
			}
		}
	};

	private MyEventListener failedlisener = new MyEventListener() {
		public void doEvent(Object source, Object eventobject) {
			if (eventobject == null)
				return;

			Message msg = handler.obtainMessage();
			msg.what = 3;
			msg.obj = eventobject.toString();
			handler.sendMessage(msg);
		}
	};

	/**
	 * @name parsexmltolist 获得子视图的集合
	 * @param xml
	 */
	protected void parsexmltolist(Object xml) {
		String xmltxt = xml.toString();
		Log.i("xml", xmltxt);
		// An empty reply changes nothing and does not reload the screen.
		if (!TextUtils.isEmpty(xmltxt)) {
			try {
				VacationItems vacationitems = XmlHelper
						.deVacationDetailsSerialize(xmltxt);
				if (vacationitems != null) {

					List<VacationItem> listvacationitems = vacationitems
							.getVacationItems();

					if (vacationitems.getFiles() != null) {
						List<Accessory> files = vacationitems.getFiles()
								.getAccessories();
						AccessoriesDb filesdb = new AccessoriesDb(cxt);
						{
							Log.i("AccessoryID", String.valueOf(AccessoryID));

							// Deleting by AccessoryID before adding replaces the stored attachment
							// set, so repeated fetches do not pile up duplicates.
							filesdb.deletebyid(AccessoryID);
							filesdb.add(files, AccessoryID);
							filesdb.close();

						}
					}

					// Rows are replaced only when the reply has at least one, so an empty list
					// leaves existing local rows untouched.
					boolean boo = (null != listvacationitems);
					boo = boo && (listvacationitems.size() > 0);

					if (boo) {
						VacationItemDb vacationDetailsdb = new VacationItemDb();
						vacationDetailsdb.delete(VacationApplyId);

						vacationDetailsdb.add(VacationApplyId,
								listvacationitems);

						// 释放
						DatabaseManager.getInstance().closeDatabase();

					}

				} else {
					// Deserialization gave null, so only the loading bar is cleared; the reload
					// below still runs.
					hideLoadingBar();
				}
			} catch (Exception e) {

				e.printStackTrace();
			}

			// Reload from the databases just written. serverRequested is already true, so an empty
			// result here shows nothing rather than fetching again.
			getlocaldata();
		}
	}

	/**
	 * @name getserverdata 从 服务器获得数据
	 */
	private void getserverdata() {
		loading(cxt, "正在下载");
		GetVacationItemsAsync getQuotationProductAsync = new GetVacationItemsAsync(
				cxt);
		getQuotationProductAsync.listenerSource.addListener(callbacklistener);
		getQuotationProductAsync.failListenerSource.addListener(failedlisener);
		// ID is the application's server id, while VacationApplyId keys the local rows and
		// AccessoryID keys the attachments.
		getQuotationProductAsync.execute(ID, AccessoryID);
	}

	/**
	 * @name adapter 适配器
	 */
	public class VacationItemAdapter extends BaseAdapter {
		private List<VacationItem> list = null;
		private Context context = null;

		public VacationItemAdapter(List<VacationItem> list, Context cx) {
			this.list = list;
			this.context = cx;

		}

		@Override
		public int getCount() {
			// getlocaldata only builds this adapter with a non-empty list, so list is not null
			// here.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(final int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are reused, and every text field is overwritten below, so nothing from a
			// previous row remains when the item is non-null.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.activity_addvacationitem_list, null);

			}
			TextView tv_leaveitem = (TextView) convertView
					.findViewById(R.id.tv_leaveitem);

			TextView tv_leavelastyear = (TextView) convertView
					.findViewById(R.id.tv_leavelastyear);

			TextView tv_canleavedays = (TextView) convertView
					.findViewById(R.id.tv_canleavedays);

			TextView tv_haveleavedays = (TextView) convertView
					.findViewById(R.id.tv_haveleavedays);

			TextView tv_starttime = (TextView) convertView
					.findViewById(R.id.tv_starttime);

			TextView tv_endtime = (TextView) convertView
					.findViewById(R.id.tv_endtime);

			TextView tv_leavedays = (TextView) convertView
					.findViewById(R.id.tv_leavedays);

			TextView tv_leavereason = (TextView) convertView
					.findViewById(R.id.tv_leavereason);
			// 获得当前项的数据
			VacationItem vacationitem = list.get(position);
			if (vacationitem != null) {
				// 获得请假类别的ID
				int leaveitemid = vacationitem.getLeaveitemid();

				// 根据ID获得请假类别名称
				VacationItemDb basevacationitems = new VacationItemDb();
				// The category name is looked up on every getView call, which opens and then
				// closes the shared database once per row drawn.
				String leaveitemName = basevacationitems
						.getNameById(leaveitemid);

				// 关闭
				DatabaseManager.getInstance().closeDatabase();

				tv_leaveitem.setText(leaveitemName);
				tv_leavelastyear.setText(vacationitem.getLeavelastyear());
				tv_canleavedays.setText(vacationitem.getCanleavedays());
				tv_haveleavedays.setText(vacationitem.getHaveleavedays());
				tv_starttime.setText(vacationitem.getStarttime());
				tv_endtime.setText(vacationitem.getEndtime());
				tv_leavedays.setText(vacationitem.getLeavedays());
				tv_leavereason.setText(vacationitem.getLeavereason());

				// 为每个item设置tag
				convertView.setTag(vacationitem);
			}

			return convertView;

		}
	}

	/**
	 * @name getlocaldata 获得本地数据
	 */
	private void getlocaldata() {
		// 附件
		AccessoriesDb accessoriesdb = new AccessoriesDb(cxt);
		List<Accessory> listaccessories = accessoriesdb
				.querybyid(AccessoryID);

		accessoriesdb.close();

		VacationItemDb vacationitemdb = new VacationItemDb();
		// 代表的是VacationApplyId
		List<VacationItem> vacationitem = vacationitemdb
				.query(VacationApplyId);

		// 释放
		DatabaseManager.getInstance().closeDatabase();

		if (listaccessories != null && listaccessories.size() > 0) {
			ll_download.setVisibility(View.VISIBLE);
			Iterator<Accessory> iter = listaccessories.iterator();
			while (iter.hasNext()) {
				Accessory entity = iter.next();
				ImageView img = new ImageView(cxt);
				String fileType = entity.getFileType();
				fileType = fileType.toLowerCase();
				// These fields are overwritten on each pass, so after the loop they hold the last
				// attachment's values; downloadClick reloads them from the tapped icon's tag.
				this.fileType = fileType;
				accessoryId = entity.getAccessoriesID();
				fileName = entity.getFileName();
				// The icon is chosen by the end of the lowercased type. For example, "DOCX"
				// becomes "docx" and gets the word icon, while "jpg" matches no branch and falls
				// back to pic.
				if (fileType.endsWith("doc") || fileType.endsWith("docx"))
					img.setImageResource(R.drawable.word);
				else if (fileType.endsWith("ppt") || fileType.endsWith("pptx"))
					img.setImageResource(R.drawable.ppt);
				else if (fileType.endsWith("xls") || fileType.endsWith("xlsx"))
					img.setImageResource(R.drawable.xls);
				else if (fileType.endsWith("txt"))
					img.setImageResource(R.drawable.txt);
				else if (fileType.endsWith("pdf"))
					img.setImageResource(R.drawable.pdf);
				else
					img.setImageResource(R.drawable.pic);
				ll_download.addView(img);
				img.setTag(entity);
				img.setOnClickListener(downloadClick);
			}

		}
		// There are three cases. If rows exist, they are listed. If there are no rows but there
		// are attachments, only icons appear and nothing is fetched. If both are empty and no
		// request has been made yet, the server is asked once.
		if (vacationitem != null && vacationitem.size() > 0) {
			VacationItemAdapter adapter = new VacationItemAdapter(vacationitem,
					cxt);
			lv_item.setAdapter(adapter);

		} else if ((listaccessories == null || listaccessories.size() == 0)
				&& !serverRequested) {
			// 本地没有数据，去服务器获取
			serverRequested = true;
			getserverdata();

		}
	}

	/**
	 * @name initview 初始化界面
	 */
	private void initview() {
		// 给标题栏上标题
		title = (TextView) findViewById(R.id.titlestring);
		title.setText("休假详情");
		title.setTextColor(Color.WHITE);
		// 附件下载的布局
		ll_download = (LinearLayout) this.findViewById(R.id.layoutll);

		lv_item = (ListView) this.findViewById(R.id.lv_item);
		// The whole VacationApply is passed as a serializable extra. If it is absent, all three
		// ids stay 0.
		Intent vacationdetailsintent = getIntent();
		if (vacationdetailsintent != null) {
			VacationApply quotationdetail = (VacationApply) vacationdetailsintent
					.getSerializableExtra("vacationapply");

			if (quotationdetail != null) {
				VacationApplyId = quotationdetail.get_id();
				AccessoryID = quotationdetail.getAccessoriesID();

				ID = quotationdetail.getID();
			}

		}
		// 设置回退键的图片和背景
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		// 设置按键的监听事件
		bt_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				VacationApplyDetailsActivity.this.finish();

			}
		});
	}

	/**
	 * @name downloadClick 附件下载的监听事件
	 */
	private OnClickListener downloadClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Accessory entity = (Accessory) v.getTag();
			fileType = entity.getFileType().toLowerCase();
			accessoryId = entity.getAccessoriesID();
			fileName = entity.getFileName();
			// Only the name after the last backslash or slash is kept. For example,
			// "docs\\plan.pdf" gives index 4 and becomes "plan.pdf".
			int separatorIndex = Math.max(fileName.lastIndexOf("\\"),
					fileName.lastIndexOf("/"));
			if (separatorIndex > -1) {
				fileName = fileName.substring(separatorIndex + 1);
			}
			// A name without a dot gets the type appended as stored, with no separator added by
			// this code.
			if (fileName.indexOf(".") == -1)
				fileName += fileType;

			File file = new File("/sdcard/Jeez-cache/" + fileName);
			// A file already in the cache folder is opened directly, with no network call.
			if (file.exists()) {
				CommonHelper.openDownload("/sdcard/Jeez-cache/" + fileName,
						cxt, fileType);
			} else {
				new DownloadAsync().execute();
			}
		}
	};

	/**
	 * 下载文件
	 */
	private class DownloadAsync extends AsyncTask<Void, Void, SoapObject> {
		/**
		 * Holds the exception text so that a failed call can report why it failed.
		 */
		String msg = "";

		@Override
		protected SoapObject doInBackground(Void... arg0) {
			SoapObject ret = null;
			try {
				HashMap<String, Object> paramsMap = new HashMap<String, Object>();

				paramsMap.put("DbName", CommonHelper.getConfigSingleStringKey(
						cxt, "DbNumber"));
				paramsMap.put("UserID", CommonHelper.getConfigSingleIntKey(cxt,
						"UserID"));
				// accessoryId is the value set by the last tapped icon, which is read when the
				// background work runs.
				paramsMap.put("AccessoryID", accessoryId);

				// The service is called with the configured database number and user id, and
				// returns the file content in a SOAP object.
				ret = ServiceHelper.Invoke("DownLoadByEntryID", paramsMap, cxt);
			} catch (Exception e) {
				msg = e.getMessage();
			}

			// A null result covers both an exception and an empty reply, and the error is reported
			// from the background thread through sendErrorMsg.
			if (ret == null) {
				sendErrorMsg(msg);
			}
			return ret;
		}

		@Override
		protected void onPreExecute() {
			loading(cxt, "正在下载...");
		}

		@Override
		protected void onPostExecute(SoapObject soapObject) {
			hideLoadingBar();

			if (soapObject != null) {
				// The first property holds the file content as Base64 text, which downLoadByBase64
				// saves under fileName and fileType.
				String xml = soapObject.getProperty(0).toString();
				if (!TextUtils.isEmpty(xml)) {
					try {
						CommonHelper.downLoadByBase64(xml, fileName, fileType,
								cxt);

					} catch (ActivityNotFoundException e1) {
						// Thrown when no installed app can open this file type.
						alert("对不起，你的手机不支持该文件格式或没有安装相应的阅读器");
					} catch (Exception e2) {
						alert("下载错误：" + e2.getMessage());
					}
				}
			}
		}
	}
}
