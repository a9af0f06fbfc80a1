/*
 * Loads the work item that a mail link points to by calling the service with the message ID, then
 * turns the reply into a WorkItemInfo for the ok listener. onPostExecute unwraps the
 * ResponseResult, and parseXml turns its text into a MyWorkBean. bindListView takes the first
 * MyWorkItem of that bean's content, and bindUnDeal parses it into Undeal entries that fill the
 * workItemInfo field. That field is the state shared between the parsing steps and the
 * notification. It stays null if any step finds nothing, and the ok listener is still notified,
 * with null.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.MyWorkBean;
import jeez.pms.bean.MyWorkContent;
import jeez.pms.bean.MyWorkItem;
import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.UnDealed;
import jeez.pms.bean.Undeal;
import jeez.pms.bean.WorkItemInfo;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

public class GetWorkDataForMailLinkAsync extends AsyncTask<Void, Void, SoapObject> {

	private static final String tag = "GetWorkDataForMailLinkAsync";
	private Context _cxt;
	private int messageID;
	/**
	 * Written only by bindUnDeal and read in onPostExecute after parseXml returns.
	 */
	private WorkItemInfo<Undeal> workItemInfo;
	public ListenerSource OklistenerSource;
	public ListenerSource failListenerSource;
	public boolean mIsNoReaded;

	public GetWorkDataForMailLinkAsync(Context cxt, int messageID) {
		this._cxt = cxt;
		this.messageID = messageID;
		OklistenerSource = new ListenerSource();
		failListenerSource = new ListenerSource();
	}

	@Override
	protected SoapObject doInBackground(Void... params) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("DbName", CommonHelper.getConfigSingleStringKey(_cxt, "DbNumber"));
		map.put("UserID", CommonHelper.getConfigSingleIntKey(_cxt, "UserID"));
		map.put("MessageID", String.valueOf(messageID));
		SoapObject soapObject = null;
		try {
			soapObject = ServiceHelper.Invoke(Config.GETWORKDATAFORMAILLINK, map, _cxt);
		} catch (Exception e) {
			// This failure event is raised inside doInBackground, on the worker thread; the null
			// result that follows produces no further event.
			if(failListenerSource!=null){
				failListenerSource.notifyEvent(e.getMessage());
			}
		}
		return soapObject;
	}

	@Override
	protected void onPostExecute(SoapObject result) {
		if (result != null) {
			String xml = result.getProperty(0).toString();
			if (!TextUtils.isEmpty(xml)) {
				Log.i(tag, xml);
				try {
					ResponseResult responseResult = XmlHelper.deResponseResultSerialize(xml);
					if (responseResult.isSuccess()) {
						// Exceptions inside parseXml are caught there and never reach the catch
						// below; the ok listener then receives whatever workItemInfo holds,
						// possibly null.
						parseXml(responseResult.toString());
						OklistenerSource.notifyEvent(workItemInfo);
					} else {
						// 通知失败
						failListenerSource.notifyEvent(responseResult.getErrorMessage());
					}

				} catch (Exception ex) {
					ex.printStackTrace();
					failListenerSource.notifyEvent(ex.getMessage());
					
				}
			}
		}
		super.onPostExecute(result);
	}

	private void parseXml(String xml) {

		try {
			if (!TextUtils.isEmpty(xml)) {

				MyWorkBean bean = XmlHelper.deMyWorkBeanSerialize(xml);
				if (bean != null) {
					MyWorkContent content = bean.getContent();
					bindListView(content);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	private void bindListView(MyWorkContent content) {
		List<MyWorkItem> items = content.getItems();
		if (items != null && items.size() > 0) {
			// Only the first item is used; any further items are ignored.
			MyWorkItem item = items.get(0);
			// Checks getItemXml for content, but bindUnDeal then deserializes item.toString().
			if (!TextUtils.isEmpty(item.getItemXml())) {
				bindUnDeal(item);
			}
		}
	}

	/**
	 * 解析未处理工作到 workItemInfo
	 */
	private void bindUnDeal(MyWorkItem item) {
		UnDealed myWorkEntity = null;
		try {
			String xml = item.toString();
			if (TextUtils.isEmpty(xml)){
				return;
			}
			myWorkEntity = XmlHelper.deUnDealedSerialize(xml);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (myWorkEntity != null) {
			List<Undeal> unDealList = myWorkEntity.getUndeal();
			if (unDealList != null && unDealList.size() > 0) {
				for (Undeal undealEntity : unDealList) {
					// Each pass builds a new WorkItemInfo and replaces the field, so after the
					// loop it holds the last entry; with three entries, only the third remains.
					workItemInfo = new WorkItemInfo<Undeal>();
					workItemInfo.setSubject(undealEntity.getSubject());
					// The entity ID comes from the item's content type, and the communicate,
					// read-only and QD flags also come from the item; the other fields come from
					// each Undeal.
					workItemInfo.setEntityID(item.getContentType());
					workItemInfo.setKID(undealEntity.getKID());
					workItemInfo.setSourceID(undealEntity.getSourceID());
					workItemInfo.setMsgID(undealEntity.getMsgID());
					workItemInfo.setEntity(undealEntity);
					workItemInfo.setExtendData(undealEntity
							.getExtendData());
					workItemInfo.setIsCommunicate(item
							.getIsCommunicate());
					workItemInfo.setReadOnly(item
							.getReadOnly());
					workItemInfo.setIsQD(item.getIsQD());
					workItemInfo.setSuspended(undealEntity.getSuspended());
				}
			}
		}
	}

}
