/*
 * Shows a search box at the top of the parent; a non-empty code closes the popup and starts a
 * lookup. search picks a local or a server lookup from the FreeInspect setting. The server call
 * runs on a new thread, and every outcome reaches the caller's handler through send. Message 1
 * carries an error text when the call throws.
 */
package jeez.pms.mobilesys.inspection;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import org.ksoap2.serialization.SoapObject;

import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.InspectionPointFree;
import jeez.pms.bean.InspectionPointsFree;
import jeez.pms.bean.ResponseResult;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.FreeInspectionDb;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.R;

/**
 * Search popup of free inspection: looks a point up by the code typed in. Online
 * (GetInspectionPointByScanCode) the matches go to the handler as message 3; offline (SP
 * "FreeInspect") the local point as message 4; nothing found is message 2.
 */
public class FreeInspection_PopuWindow extends PopupWindow {

	private final Handler handler;
	private final Context context;
	private final EditText etKeyword;

	public FreeInspection_PopuWindow(Handler handler, Context context, View parent) {
		super(LayoutInflater.from(context).inflate(R.layout.popup_free_inspection_search, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		this.handler = handler;
		this.context = context;
		View view = getContentView();
		etKeyword = (EditText) view.findViewById(R.id.et_free_search_keyword);
		view.findViewById(R.id.bt_free_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String keyword = etKeyword.getText().toString().trim();
				// Blank input leaves the popup open and does nothing.
				if (!TextUtils.isEmpty(keyword)) {
					dismiss();
					search(keyword);
				}
			}
		});
		setBackgroundDrawable(new ColorDrawable(0xffffffff));
		setOutsideTouchable(true);
		showAtLocation(parent, Gravity.TOP, 0, 0);
	}

	private void search(final String keyword) {
		SharedPreferences sp = context.getSharedPreferences("Config", Context.MODE_PRIVATE);
		// Offline mode reads the local database on the calling thread and returns at once.
		if (sp.getBoolean("FreeInspect", false)) {
			FreeInspectionDb db = new FreeInspectionDb();
			InspectionPointFree point = db.getPointInfo(keyword);
			DatabaseManager.getInstance().closeDatabase();
			// Message 4 carries the one InspectionPointFree found; message 2 carries null.
			send(point == null ? 2 : 4, point);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("DbName", CommonHelper.getConfigSingleStringKey(context, "DbNumber"));
				map.put("UserID", CommonHelper.getConfigSingleIntKey(context, "UserID"));
				map.put("ScanCode", keyword);
				// Marks the code as typed rather than scanned, with TempID 0.
				map.put("isScan", false);
				map.put("TempID", 0);
				try {
					SoapObject soapObject = ServiceHelper.Invoke("GetInspectionPointByScanCode", map, context);
					String result = soapObject == null ? null : soapObject.getProperty(0).toString();
					// "anyType{}" is how ksoap2 renders an empty SOAP element, so it counts as no
					// result.
					if (TextUtils.isEmpty(result) || "anyType{}".equals(result)) {
						send(2, null);
						return;
					}
					ResponseResult responseResult = XmlHelper.deResponseResultSerialize(result);
					// A server-side failure is reported as not found, not as an error.
					if (!responseResult.isSuccess()) {
						send(2, null);
						return;
					}
					InspectionPointsFree points = XmlHelper.deInspectionPointsFreeSerialize(responseResult.toString());
					List<InspectionPointFree> list = points == null ? null : points.getInspectionPointFrees();
					// Message 3 carries the whole list, which may hold several matching points.
					send(list == null || list.isEmpty() ? 2 : 3, list);
				} catch (Exception e) {
					// Only a thrown exception gives message 1, with a text to show.
					send(1, "查询失败");
				}
			}
		}).start();
	}

	private void send(int what, Object obj) {
		// sendMessage queues the message to the handler's own thread, so the handler runs there
		// even when send is called from the worker thread.
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		handler.sendMessage(msg);
	}
}
