/*
 * Shows and edits the picture attachments of one item in the undertake check screens. onCreate
 * reads the item's position, group position, mode type and attachment id from the launching
 * intent. It fills the shared acclist from a serialized list or, when none arrives and the id is
 * non-zero, from a background SOAP call, then binds it to an AccessoryView. Camera (30) and
 * gallery (31) results are sent to ImageTuyaActivity under request 6789, and the url it returns is
 * added to the view. The back button, the done label and the hardware back key all return acclist
 * with both positions under result code 1.
 */
package jeez.pms.mobilesys.undertakecheck;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jeez.pms.bean.Accessories;
import jeez.pms.bean.Accessory;
import jeez.pms.bean.ResponseResult;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.jztuya.ImageTuyaActivity;
import jeez.pms.view.AccessoryView;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class PictureActivity2 extends BaseActivity {
	
	private ImageButton bt_back;
	private TextView textView;
	private TextView tv_edit;
	private Button iv_photo;
	private LinearLayout ll_layoutll;//LinearLayout包裹拍照layout
	private Context cxt;
	private List<Accessory>acclist = new ArrayList<Accessory>();
	private AccessoryView av_picture;
	private String theLarge;//点击拍照大图地址
	 /** 
     * 接收拍照大图地址的Handler 
     */  
    private Handler handler = new Handler() {  
        public void handleMessage(Message msg) {  
        	// Only message 8000 is handled. Its obj is the photo path that the request 30 branch
        	// of onActivityResult later forwards, so if no such message came first, null is
        	// forwarded.
        	if (msg.what == 8000) {
        		theLarge = (String) msg.obj;
            }
        };  
    };  
   
    /**
     * position and groupPosition are only echoed back in the result so the caller can locate the
     * item. type 1 or 3 selects edit mode.
     */
    private int position;
    private int groupPosition;
    private int type;
    private int accessoriesid;
    private int phototype;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_picture);
		CommonHelper.initSystemBar(this);
		cxt=this;
		AppManager.getAppManager().addActivity(this);
		initview();
		setlistener();
		Intent intent = getIntent();
		if(intent != null){
			position = intent.getIntExtra("position", 0);
			groupPosition=intent.getIntExtra("groupPosition", 0);
			type=intent.getIntExtra("type",0);
			Log.i("position", String.valueOf(position));
			accessoriesid=intent.getIntExtra("accessoriesid", 0);
			if (type==1||type==3) {//编辑
				tv_edit.setVisibility(View.VISIBLE);
			}
			if (type==1||type==3) {//编辑
				ll_layoutll.setVisibility(View.VISIBLE);
			}else{
				ll_layoutll.setVisibility(View.GONE);
			}
			try {
				// A missing extra gives null and leaves acclist empty. An extra of another type
				// throws here, and the empty catch leaves the screen as initview set it.
				List<Accessory>acclist2=(List<Accessory>)intent.getSerializableExtra("accessories");
				acclist.clear();
				if (acclist2!=null) {
					acclist.addAll(acclist2);
				}
				if (acclist!=null&&acclist.size()>0) {
					 av_picture.bind(acclist);//绑定数据
				}else{
					// The server is asked only when no list arrived and an attachment id is known.
					if (accessoriesid!=0) {
						new GetAccessoriesAsync().execute();//获取附件列表
					}
				}
				
			} catch (Exception e) {
			}
		}
	}
	private void initview() {
		//头部
		tv_edit=(TextView) findViewById(R.id.tv_edit);
		tv_edit.setText("完成");
		if (type==1||type==3) {//编辑
			tv_edit.setVisibility(View.VISIBLE);
		}
		bt_back=(ImageButton)findViewById(R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		textView=(TextView)findViewById(R.id.titlestring);
		textView.setText("图片");
		//头部结束
		iv_photo=(Button) findViewById(R.id.iv_photo);
		ll_layoutll=(LinearLayout) findViewById(R.id.layoutll);
		if(type==1||type==3)
		{
			ll_layoutll.setVisibility(View.VISIBLE);
		}else
			{
			ll_layoutll.setVisibility(View.GONE);
			}
		
		av_picture = (AccessoryView)findViewById(R.id.av_picture);
		// The view receives this activity and the handler that stores paths sent as message 8000.
		av_picture.bindActivityAndHandler(this, handler);
	 		try {
				// acclist is still empty at this point; onCreate binds again once it has data.
				av_picture.bind(acclist);
			} catch (Exception e) {
				e.printStackTrace();
			}//绑定数据
	}
	private void setlistener() {
		bt_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (acclist!=null) {
					Intent intent = new Intent();
					// The cast holds because acclist is created as an ArrayList, which is
					// Serializable.
					intent.putExtra("AccList", (ArrayList<Accessory>) acclist);
					intent.putExtra("position", position);
					intent.putExtra("groupPosition", groupPosition);
					 // The caller gets result code 1, not RESULT_OK, together with the list and
					 // both positions.
					 setResult(1, intent);
					 PictureActivity2.this.finish();
				}else{
					PictureActivity2.this.finish();
				}
			}
		});
		tv_edit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (acclist!=null) {
					Intent intent = new Intent();
					intent.putExtra("AccList", (ArrayList<Accessory>) acclist);
					intent.putExtra("position", position);
					intent.putExtra("groupPosition", groupPosition);
					 setResult(1, intent);
					 PictureActivity2.this.finish();
				}else{
					PictureActivity2.this.finish();
				}
			}
		});
		iv_photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				av_picture.showdialogAddAcc(handler);//添加附件
			}
		});
	}
	@Override
	public void onBackPressed() {
		if (acclist!=null) {
			Intent intent = new Intent();
			intent.putExtra("AccList", (ArrayList<Accessory>) acclist);
			intent.putExtra("position", position);
			intent.putExtra("groupPosition", groupPosition);
			 setResult(1, intent);
			 PictureActivity2.this.finish();
		}else{
			PictureActivity2.this.finish();
		}
	}
  
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
		// The drawing result is handled before the resultCode check, so its url is applied
		// whatever the result code. Missing data or an empty url changes nothing.
		if (requestCode==6789) {
			if (data == null) {
				return;
			}
			String url = data.getStringExtra("url");
			if (url != null&&!url.equals("")) {
				av_picture.updateAccessoryView(url);
			}
			
		}
    	// Past this point, request 6789 matches no case in the switch and does nothing more.
    	if (resultCode != RESULT_OK) { //此处的 RESULT_OK 是系统自定义得一个常量  
            return;  
        }  
          
    	switch (requestCode) {  
			// The camera result carries no path here; the path comes from theLarge, set earlier
			// through the handler.
			case 30:  
				Intent intent = new Intent(cxt,ImageTuyaActivity.class);
				intent.putExtra("path", theLarge);
				intent.putExtra("position", 0);
				startActivityForResult(intent, 6789);
				break;
			case 31:  
				Intent intent2 = new Intent(cxt,ImageTuyaActivity.class);
				// For the gallery, the file path is derived from the returned data through
				// getUriString.
				intent2.putExtra("path", getUriString(PictureActivity2.this,data));
				intent2.putExtra("position", 0);
				startActivityForResult(intent2, 6789);
				break;
		}
    }
  	/**
  	 * Loads the attachment list for accessoriesid from the GetAccessoriesByID service, using the
  	 * stored DbNumber and UserID. It replaces acclist and rebinds the view on the UI thread.
  	 */
  	private class GetAccessoriesAsync extends AsyncTask<Void, Void, SoapObject> {
		private String msg;

		protected void onPreExecute() { //onPreExecute 方法用于在执行后台任务前做一些UI操作
		}
		
		protected SoapObject doInBackground(Void... params) {
			SoapObject result = null;
			String method = "GetAccessoriesByID";
			Map<String, Object> values = new HashMap<String, Object>();
			 String serverName = CommonHelper.getConfigSingleStringKey(cxt, "DbNumber");
			values.put("DbName", serverName);
			values.put("UserID", CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
			values.put("AccID", accessoriesid);
			// Exceptions keep their message, so any failure gives a null result and onPostExecute
			// shows the message.
			try {
				result = ServiceHelper.Invoke(method, values,cxt);
			} catch (XmlPullParserException e) {
				msg = e.getMessage();
			} catch (Exception e) {
				msg = e.getMessage();
			}
			return result;
		}
		protected void onPostExecute(SoapObject result) {
			// The toast appears only when the call failed with a non-empty message. A null result
			// without a message ends with no feedback.
			if (result == null && !TextUtils.isEmpty(msg)) {
				Toast.makeText(cxt, msg, Toast.LENGTH_LONG).show();
			}
			if (result != null){
				// The first property of the SOAP reply holds the response text that the XML
				// helpers parse.
				Object obj = result.getProperty(0);
				String response = obj.toString();
			if (!TextUtils.isEmpty(response)) {
				ResponseResult rr = null;
				try {
					rr = XmlHelper.deResponseResultSerialize(response);
					if (rr.isSuccess()) {
						
						Log.i("accessories", rr.toString());
							
						// rr.toString() is the text given to the accessories parser.
						Accessories accessories = XmlHelper.deAccessoriesSerialize(rr.toString());
							if(accessories != null) {
								List<Accessory> orders = accessories.getAccessoryList();
								// The list is replaced, not merged. A null list leaves acclist
								// empty, and since its size is then 0 the view is not rebound and
								// keeps its old items.
								acclist.clear();
								if(orders != null){
									acclist.addAll(orders);
								}
								if (acclist!=null&&acclist.size()>0) {
									av_picture.bind(acclist);
								}
							}
					} else {
						// On an unsuccessful response, the server's error message is shown and
						// acclist is left unchanged.
						Toast.makeText(cxt,
								rr.getErrorMessage(), Toast.LENGTH_LONG).show();
					}
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			} 
			}
		}
	}
	
}
