/*
 * Asks the web service for the stored insert, update and delete times of the tables behind one
 * entity ID, and decides whether local data needs a refresh. doInBackground sends the configured
 * database name, the user ID and the entity ID. onPostExecute parses the returned JSON array into
 * Sync objects, loads the user's stored Sync rows for the same entity, and compares the three
 * times entity by entity. The ok listener receives the full server list when a row differs or no
 * local rows exist. The failed listener receives null when nothing changed or the call returned
 * nothing, or the exception message when parsing or loading fails.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.Sync;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.SyncDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class GetTableRefreshTimeFuncByIDAsync extends AsyncTask<Integer,Void,SoapObject>{

	private static final String tag =  "GetTableRefreshTimeFuncByIDAsync";
	private Context mContext;
	private String mEntityID;
	/**
	 * Public so callers can register listeners before execute; ok events carry the List<Sync>
	 * built from the server reply.
	 */
	public ListenerSource OkListenerSource = new ListenerSource();
	public ListenerSource FailedListenerSource = new ListenerSource();
	
	public GetTableRefreshTimeFuncByIDAsync(Context context,String entityID){
		mContext = context;
		mEntityID = entityID;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected SoapObject doInBackground(Integer... params) {
		// Stays null if the call throws, because the exception is swallowed; onPostExecute then
		// sends null to the failed listener.
		SoapObject soapObject = null;
		try{
			HashMap<String,Object> paramsMap = new HashMap<String,Object>();
	    	paramsMap.put("DbName", CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
	    	paramsMap.put("UserID", CommonHelper.getConfigSingleIntKey(mContext, "UserID"));
	    	paramsMap.put("Value", mEntityID);
	    	
			soapObject = ServiceHelper.Invoke(Config.GETTABLEREFRESHTIMEFUNCBYID, paramsMap, mContext);
		}catch(Exception ex){
			
		}
		return soapObject;
	}

	@Override
	protected void onPostExecute(SoapObject result){
		if(result!=null){
			// The first property holds the JSON text, an array of objects with EntityID,
			// InsertTime, UpdateTime and DeleteTime.
			String soapstr = result.getProperty(0).toString();
			
			// Only entity ID "996" gets its raw response and stored times logged.
			if("996".equals(mEntityID)){
				Log.i(tag,"同步信息："+soapstr);
			}
			
			//soapstr解析出各实体的插入、更新、删除时间
			if(!TextUtils.isEmpty(soapstr)){
				try{
					JSONArray jsonArray = new JSONArray(soapstr);
					List<Sync> netSyncs = JSONArraytoSyncList(jsonArray);
					// The local sync rows are keyed by the current user ID, so each user keeps
					// separate times.
					String userID = CommonHelper.getConfigSingleIntKey(
							mContext, "UserID").toString();
					List<Sync> dbSyncList = new SyncDb(userID).getSync(mEntityID);
					// The database is closed right after the read and before the comparison, so
					// the loop below does no database work.
					DatabaseManager.getInstance().closeDatabase();
					if(dbSyncList!=null && dbSyncList.size()>0){
						for(Sync dbSync :dbSyncList){
							int insertTime_db = dbSync.getInsertTime();
							int updateTime_db = dbSync.getUpdateTime();
							int deleteTime_db = dbSync.getDeleteTime();
							
							// Null when the server list has no entry for this entity, which counts
							// as a change.
							Sync netSync = getSyncByEntityID(netSyncs,dbSync.getEntityID());
							if("996".equals(mEntityID)){
								Log.i(tag,"insert==》"+insertTime_db);
								Log.i(tag,"update==》"+updateTime_db);
								Log.i(tag,"delete==》"+deleteTime_db);
							}
							// All three times must match; e.g. stored 10/12/0 against server
							// 10/13/0 differs in update time and takes the ok branch.
							if(netSync!=null && netSync.getInsertTime()==insertTime_db &&
									netSync.getUpdateTime() == updateTime_db &&
										netSync.getDeleteTime()==deleteTime_db){
								Log.i(tag,"不更新");
								// This fires once per unchanged row, so several null failed events
								// can arrive before one ok event, or instead of it.
								if(FailedListenerSource!=null){
									FailedListenerSource.notifyEvent(null);
								}
							}else{
								if(OkListenerSource!=null){
									Log.i(tag,"需要更新");
									OkListenerSource.notifyEvent(netSyncs);
									// Stops at the first differing row, so the ok listener fires
									// at most once per run.
									break;
								}
							}
						}
					}else{
						//说明本地第一次进入
						OkListenerSource.notifyEvent(netSyncs);
					}
				}catch(Exception ex){
					// Covers malformed JSON in the outer array and errors from reading the sync
					// table.
					ex.printStackTrace();
					Log.e(tag,ex.toString());
					if(FailedListenerSource!=null){
						FailedListenerSource.notifyEvent(ex.getMessage());
					}
					//关闭数据库连接
					DatabaseManager.getInstance().closeDatabase();
				}
			}
			
		}else{
			if(FailedListenerSource!=null){
				FailedListenerSource.notifyEvent(null);
			}
		}
	}
	
	/**
	 * Converts each array element to a Sync; an element with a missing or non-integer field is
	 * skipped with a stack trace rather than ending the whole list.
	 */
	private List<Sync> JSONArraytoSyncList(JSONArray jsonArray) {
		
		List<Sync> list = new ArrayList<Sync>();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				Sync sync = new Sync();
				sync.setEntityID(jsonObj.getInt("EntityID"));
				sync.setInsertTime(jsonObj.getInt("InsertTime"));
				sync.setUpdateTime(jsonObj.getInt("UpdateTime"));
				sync.setDeleteTime(jsonObj.getInt("DeleteTime"));
				list.add(sync);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * Linear search that returns the first Sync whose EntityID matches, or null if none does.
	 */
	private Sync getSyncByEntityID(List<Sync> netSyncs,int entityID){

		for(Sync sync :netSyncs){
			if(sync.getEntityID() == entityID){
				return sync;
			}
		}
		return null;
	}
	
}
