/*
 * Shows a profile screen either for the signed-in user (intent extra "param" equal to 1) or for a
 * colleague passed in as a SortModel. Details come from the local database, and blank values are
 * shown as the placeholder "未填写"; that placeholder text later decides which email, call and SMS
 * icons are hidden or do nothing. A cached avatar is shown first, then GetNewHead is called over
 * SOAP in an AsyncTask; a returned picture is written to disk and its update time is stored. A gag
 * toggle on tv_edit runs SetForbidTalkAsyn, whose replies reach the shared Handler, which flips
 * the label. initview must run before filldata and setlistener, because both dereference the view
 * fields.
 */
package jeez.pms.mobilesys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import jeez.pms.bean.Employee;
import jeez.pms.bean.Head;
import jeez.pms.bean.PersonalData;
import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.SelfInfo;
import jeez.pms.bean.SortModel;
import jeez.pms.chat.activity.ChatActivity;
import jeez.pms.chat.service.SetForbidTalkAsyn;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.chat.utils.ToastUtil;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.EmployeeDb;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.SelfInfoDb;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.emails.SendEmailActivity;
import jeez.pms.view.PhoneView;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Keeps employeeid, updatetime and userid as shared state. filldata or fillselfdata sets them, and
 * the avatar download and file naming read them.
 */
public class WorkerInfoActivity extends BaseActivity {
	private TextView tv_name, tv_post,tv_email,tv_phone,tv_mobilephone,tv_hiredate,tv_postname,tv_levelname,tv_dutyname,tv_edit,titlestring;
	private ImageView im_head,im_yx,im_dh,im_dh1,im_dx,im_dx1;
	
	private PhoneView pv_dh,pv_dh1;
	
	private RelativeLayout rl_emailbox,rl_mobilephone,rl_phone;
	private ImageButton bt_back;
	private ImageView ivSuperTalk;
	/**
	 * The value comes from the intent extra and defaults to 0 when the extra is absent.
	 * onPostExecute also uses it to choose where a changed update time is saved.
	 */
	private int param;//如果为1则是自己的信息，否则是别人的信息。
	/**
	 * Only the colleague branch of filldata assigns this field. It stays null for the user's own
	 * profile, so the gag methods that dereference it are only meaningful for colleagues.
	 */
	private SortModel sortModel;
	
	private Employee employee;
	/**
	 * updatetime is sent as UpdateTime to GetNewHead. When no time is known it falls back to
	 * "1799/1/2 00:00:00".
	 */
	private String employeeid,updatetime,userid;
	/**
	 * Becomes true only when GetNewHead returns a non-empty picture. Both back paths then report
	 * result code 1 to the caller.
	 */
	private boolean havenewhead=false;
	
	private Context cxt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws when
		// the feature is requested.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.workerinfo);
		CommonHelper.initSystemBar(this);
		cxt=this;
		// Must come before filldata and setlistener, which both use the views looked up here.
		initview();
		filldata();
		// 事件初始化
		setlistener();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// A static flag checked whenever the activity returns to the foreground; when it is set,
		// this screen closes itself.
		if(CommonUtils.IsBack2MessageQueue){
			finish();
		}
	}

	/**
	 * Runs on the main thread, so the UI updates in the cases below are done where Android
	 * requires. Codes 2, 3 and 4 come from the two listeners below, and 103 carries gag-status
	 * JSON. 104 and 105 are handled as the failure text and the success of a gag request.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 2:
				// 回调接口方法
				Object obj = msg.obj;
				hideLoadingBar();
				break;
			case 3:
				// 回调接口异常
				String Msg = (String) msg.obj;
				alert(Msg);
				break;
			case 4:
				// 回调接口异常
				String Msg3 = (String) msg.obj;
				alert(Msg3);
				break;
			case 103:
				String result = msg.obj.toString();
				parseForbidInfo(result);
				break;
			case 104:
				hideLoadingBar();
				String errorMsg = msg.obj.toString();
				ToastUtil.toastShort(WorkerInfoActivity.this, errorMsg);
				break;

			case 105:
				hideLoadingBar();
				// The current label decides the direction. Example: the label reads "禁言", so the
				// success toast is shown and the label becomes "解除禁言", ready for the opposite
				// request next time.
				if("禁言".equals(tv_edit.getText().toString())) {
					ToastUtil.toastShort(WorkerInfoActivity.this, "禁言成功");
					tv_edit.setText("解除禁言");
					tv_edit.setVisibility(View.GONE);
					ivSuperTalk.setVisibility(View.GONE);
				} else {
					ToastUtil.toastShort(WorkerInfoActivity.this, "解除禁言成功");
					tv_edit.setText("禁言");
					tv_edit.setVisibility(View.GONE);
					ivSuperTalk.setVisibility(View.GONE);
				}
				break;
			}
			// Runs after every case, including unknown codes, so any message dismisses the loading
			// bar.
			hideLoadingBar();
			
			
		}
	};
	/**
	 * Turns a ResponseResult into a Handler message. A null event is ignored, and a success with
	 * an empty tag sends nothing.
	 */
	private MyEventListener callbacklistener = new MyEventListener() {
		
		@Override
		public void doEvent(Object sender, Object e) {
			if (e != null) {
				ResponseResult result = (ResponseResult) e;
				Message msg = handler.obtainMessage();
				if (result.isSuccess()) {
					msg.what = 2;
					if (!result.getTag().equals("")) {
						msg.obj = result.getTag();
						handler.sendMessage(msg);
					}

				} else {
					msg.what = 3;
					msg.obj = result.getErrorMessage();
					handler.sendMessage(msg);
				}

			}
		}
	};
	/**
	 * 
	 * @Title: failedlisener
	 * @Description: 预留的错误同步事件
	 */
	private MyEventListener failedlisener = new MyEventListener() {
		
		// The event's toString text becomes the message 4 body that the handler shows in an alert.
		@Override
		public void doEvent(Object sender, Object e) {
			if (e != null) {
				Message msg = handler.obtainMessage();
				msg.what = 4;
				msg.obj = e.toString();
				handler.sendMessage(msg);
			}
		}
	};

	//解析禁言信息
	protected void parseForbidInfo(String result) {
		// Acts only when IsHaveRight is true and IsAllGag is false. optBoolean returns false for a
		// missing key, so an empty object changes nothing. IsMemberGag sets the label text, and
		// forbidOrAllowSuperTalk later reads that label to pick the direction.
		try {
			JSONObject jObject = new JSONObject(result);
			if(jObject.optBoolean("IsHaveRight")&&(!jObject.optBoolean("IsAllGag"))){	//拥有权限，且没有全员禁言
				if(jObject.optBoolean("IsMemberGag")) {		//已禁言
					tv_edit.setText("解除禁言");
					tv_edit.setVisibility(View.GONE);
				} else {		//未禁言
					tv_edit.setText("禁言");
					tv_edit.setVisibility(View.GONE);
				}
				tv_edit.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//组装获取禁言/解除禁言信息的请求参数
	private void getIsForbidTalkStatus() {
		// Without a network connection, only a toast is shown and no thread is started.
		if (!CommonHelper.IsConnectNet(cxt)) {
			ToastUtil.toastShort(cxt, "没有连接到网络,请检查网络设置");
			return;
		}
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				JSONObject jObject = new JSONObject();
				try {
					jObject.put("DbName", CommonHelper.getConfigSingleStringKey(cxt, "DbNumber"));
					jObject.put("UserID", CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
					jObject.put("CurEmployeeID", CommonHelper.getConfigSingleIntKey(cxt, Config.EMPLOYEEID));
					// The Config.EMPLOYEEID key holds the colleague's id, while CurEmployeeID
					// holds the signed-in user's id from configuration.
					jObject.put(Config.EMPLOYEEID, sortModel.getEmployeeid());
					jObject.put("GroupID", sortModel.getId());
					jObject.put("GroupType", CommonUtils.Current_GroupType);
										
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
		
	//禁言或解除禁言
	private void forbidOrAllowSuperTalk() {
		// Checks the network before showing the loading bar, so an offline tap never leaves a
		// spinner showing.
		if (!CommonHelper.IsConnectNet(cxt)) {
			ToastUtil.toastShort(cxt, "没有连接到网络,请检查网络设置");
			return;
		}
		loading(WorkerInfoActivity.this,"正在提交...");		
		// Only the exact text "禁言" means gag (true); any other label text means lift the gag.
		boolean IsForbid = "禁言".equals(tv_edit.getText().toString());
		SetForbidTalkAsyn asyn = new SetForbidTalkAsyn(cxt, "SetMemberGag", handler, IsForbid);				
		// The order is group id, then employee id, both from the SortModel passed in by the
		// caller.
		Integer[] params = new Integer[] {sortModel.getId(), sortModel.getEmployeeid()};
		asyn.execute(params);
	}

	/**
	 * Decodes Head XML, shows the base64 picture and writes the raw bytes to savePath + employeeid
	 * + "(" + userid + ").jpg". For example, id "12" and user "5" give "12(5).jpg". It then stores
	 * the update time in EmployeeDb. Any exception is printed and the rest of the steps are
	 * skipped.
	 */
	protected void parsexmltolist(Object obj) {
		Log.i("newhead", obj.toString());
		Head head;
		try {
			head = XmlHelper.deHeadSerialize(obj.toString());
			updatetime = head.getUpdatetime();
			String headpic = head.getPicdata();
			Log.i("newhead", headpic);
			
			//pic转成Bitmap并且保存
			byte[] b = Base64.decode(headpic, Base64.DEFAULT);
			Bitmap bitmap=BitmapFactory.decodeByteArray(b,0,b.length);
	        im_head.setImageBitmap(bitmap);
	        String path=CommonUtils.savePath+employeeid+"("+userid+")"+".jpg";
			File file=new File(path);
			if (file.exists()) {
				file.delete();
			}
	        String destfile=employeeid+"("+userid+")"+".jpg";
	    	FileOutputStream  fos=new FileOutputStream(CommonUtils.savePath+destfile);
			fos.write(b);
			fos.close(); 
			
			
			EmployeeDb employeeDb=new EmployeeDb();
			employeeDb.updateUpdateTime(employeeid, updatetime);
			DatabaseManager.getInstance().closeDatabase();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private void getnewhead() {
		// employeeid stays empty or null when no employee record was found, so no request is made.
		if (TextUtils.isEmpty(employeeid)) {
			return;
		}
		new getnewheadAsync().execute();

	}

	/**
	 * doInBackground runs the SOAP call on a worker thread. onPostExecute decodes and saves the
	 * result on the main thread, where im_head may be touched.
	 */
	private class getnewheadAsync extends AsyncTask<Void, Void, SoapObject> {
		/**
		 * Holds the message of a general exception, so it can be reported once the call has
		 * failed.
		 */
		private String msg;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected SoapObject doInBackground(Void... params) {
			String methodName = "GetNewHead";
			HashMap<String, Object> DicParams = new HashMap<String, Object>();
			DicParams.put("DbName", CommonHelper.getConfigSingleStringKey(cxt, "DbNumber"));
			DicParams.put("UserID", CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
			DicParams.put("UpdateTime", updatetime);
			DicParams.put("EmployeeID", employeeid);

			SoapObject soapObject = null;
			try {
				soapObject = ServiceHelper.Invoke(methodName, DicParams, cxt);
			} catch (XmlPullParserException e) {
				sendErrorMsg("无法登陆服务器，服务器异常");

			} catch (Exception e) {
				msg = e.getMessage();
			}
			// Reached after either catch, or when the service itself returns null. msg is set only
			// by the general catch, so it stays null after a parser failure.
			if (soapObject == null) {
				hideLoadingBar();

				sendErrorMsg(msg);

			}

			return soapObject;
		}

		@Override
		protected void onPostExecute(SoapObject result) {
			if (result != null) {
				// Property 0 carries the head XML. An empty value leaves the cached avatar and
				// havenewhead unchanged.
				String headxml = result.getProperty(0).toString();
				if(!TextUtils.isEmpty(headxml)) {
					Log.i("newhead", headxml);
					Head head;
					try {
						head = XmlHelper.deHeadSerialize(headxml);
						String updatetime1 = head.getUpdatetime();
						String headpic = head.getPicdata();
						// An empty picture leaves havenewhead false, so leaving the screen reports
						// no change.
						if (!TextUtils.isEmpty(headpic)) {
							havenewhead = true;
							byte[] b = Base64.decode(headpic, Base64.DEFAULT);
							// pic转成Bitmap并且保存
							String dbname = CommonHelper.getConfigSingleStringKey(cxt, "DbNumber");
							// This is the same name filldata reads at startup. For example,
							// DbNumber "A01" and id "12" give savePath + "A0112.jpg", so the next
							// visit shows this picture straight away.
							String path = CommonUtils.savePath + dbname + employeeid + ".jpg";
							String destfile = dbname + employeeid + ".jpg";
							File file = new File(path);
							// Both branches write the same bytes; an existing file is deleted
							// first, so the file always holds only the newest picture.
							if (!file.exists()) {
								FileOutputStream fos = new FileOutputStream(CommonUtils.savePath + destfile);
								fos.write(b);
								fos.close();

							} else {
								file.delete();
								FileOutputStream fos = new FileOutputStream(CommonUtils.savePath + destfile);
								fos.write(b);
								fos.close();
							}
							// The saved file is read back as a 60 by 60 thumbnail and given corner
							// radius 100, the same treatment filldata uses for the cached image.
							Bitmap roundedCornerBitmap = CommonHelper.getRoundedCornerBitmap(CommonHelper.getImageThumbnail(path, 60, 60), 100);
							im_head.setImageBitmap(roundedCornerBitmap);
							// The new time is saved only when it differs. The user's own time goes
							// to the static SelfInfo.updateTime, and a colleague's goes to the
							// EmployeeDb row, after which the database is closed.
							if (!updatetime1.equals(updatetime)) {
								// 更新本地记录的updatetime
								if (param == 1) {
									SelfInfo.updateTime = updatetime1;
								} else {
									EmployeeDb employeeDb = new EmployeeDb();
									employeeDb.updateUpdateTime(employeeid, updatetime1);
									DatabaseManager.getInstance().closeDatabase();
								}

							}

						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			}
		}
	}

	private void setlistener(){
		// Every icon first checks for the "未填写" placeholder, so a blank field never launches an
		// intent.
		im_yx.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!tv_email.getText().toString().equals("未填写")){
					Intent intent=new Intent(WorkerInfoActivity.this, SendEmailActivity.class);
					intent.putExtra("external", tv_email.getText().toString());
					startActivity(intent);
					
				}
				
			}
		});
		// im_dh and im_dx act on tv_phone, while im_dh1 and im_dx1 act on tv_mobilephone.
		// ACTION_CALL dials directly and needs the CALL_PHONE permission.
		im_dh.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!tv_phone.getText().toString().equals("未填写")){
					   Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+ tv_phone.getText().toString()));
					   startActivity(intent);
				}
				
			}
		});
		im_dx.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!tv_phone.getText().toString().equals("未填写")){
					Intent intent = new Intent(Intent.ACTION_SENDTO);
		            // A smsto URI with an empty sms_body opens the messaging app addressed to the
		            // number, with no text.
		            Uri data = Uri.parse("smsto:"+tv_phone.getText().toString());
		            intent.setData(data);
		            intent.putExtra("sms_body", "");
		            startActivity(intent);
				}
				
			
			}
		});
		im_dh1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!tv_mobilephone.getText().toString().equals("未填写")){
					   Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+ tv_mobilephone.getText().toString()));
					   startActivity(intent);
				}
				
			}
		});
		im_dx1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if(!tv_mobilephone.getText().toString().equals("未填写")){
					Intent intent = new Intent(Intent.ACTION_SENDTO);
		            Uri data = Uri.parse("smsto:"+tv_mobilephone.getText().toString());
		            intent.setData(data);
		            intent.putExtra("sms_body", "");
		            startActivity(intent);
				}
				
			}
		});
		bt_back.setOnClickListener(new OnClickListener() {
			

			@Override
			public void onClick(View arg0) {
				// Result code 1 with an empty intent tells the caller the avatar changed.
				// Otherwise the activity finishes without setting a result.
				if(havenewhead){
					Intent intent=new Intent();
					setResult(1, intent);
					finish();
				}else {
					
					finish();
				}
				
			}
		});
		// Tapping the label sends the request that its current text describes.
		tv_edit.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View view) {
				forbidOrAllowSuperTalk();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Mirrors the back button, so the system back key reports a new avatar the same way.
		if(havenewhead){
			Intent intent=new Intent();
			setResult(1, intent);
			finish();
		}else {
			
			finish();
		}
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 1 answered with result 1 reloads the user's own details and the local
		// avatar.
		if(requestCode==1&&resultCode==1){
			//更新UI内容
			fillselfdata();
			getlocalhead();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void getlocalhead() {
		// Looks for savePath + employeeid + ".jpg", with no DbNumber prefix, and uses radius 5. A
		// missing file leaves the current image in place.
		String path=CommonUtils.savePath+employeeid+".jpg";
		File f=new File(path);
		if (f.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			Bitmap roundedCornerBitmap = CommonHelper.getRoundedCornerBitmap(bitmap, 5.0F);//自定义圆角值
			im_head.setImageBitmap(roundedCornerBitmap);
		}
		
	}

	private void fillselfdata() {
		// On the user's own profile every action icon and the gag label are hidden, whatever
		// values are filled in.
		im_yx.setVisibility(View.GONE);
		im_dh.setVisibility(View.GONE);
		im_dx.setVisibility(View.GONE);
		im_dh1.setVisibility(View.GONE);
		im_dx1.setVisibility(View.GONE);
		tv_edit.setVisibility(View.GONE);
		SelfInfoDb selfInfoDb=new SelfInfoDb();
		PersonalData pData=selfInfoDb.getPersonalData();
		DatabaseManager.getInstance().closeDatabase();
		String sname=pData.getName();
		String sdeptname=pData.getDeptName();
		String sgangweiname=pData.getGangWei();
		String semail=pData.getEmail();
		String surl=pData.getPhone();
		String sphone=pData.getMobile();
		String sculturedegree=pData.getCulturedegree();
		String sbirthday=pData.getBirthday();
		String sbirthplace=pData.getBirthaddress();
		String saddress=pData.getAddress();
		String sid=String.valueOf(pData.getEmployeeID());
		String suserid=String.valueOf(pData.getUserID());
		tv_name.setText(TextUtils.isEmpty(sname)?"":sname);
		// The department and post join with " - ". Example: "Sales" and "Lead" give "Sales -
		// Lead", "Sales" with an empty post gives "Sales", and an empty department with "Lead"
		// gives " - Lead".
		String job=(TextUtils.isEmpty(sdeptname)?"":sdeptname)+(TextUtils.isEmpty(sgangweiname)?"":" - "+sgangweiname);
		tv_post.setText(job);
		tv_email.setText(TextUtils.isEmpty(semail)?"未填写":semail);
		tv_phone.setText(TextUtils.isEmpty(surl)?"未填写":surl);
		tv_mobilephone.setText(TextUtils.isEmpty(sphone)?"未填写":sphone);
		
		employeeid=String.valueOf(sid);
		// The fixed old time is always sent for the user's own profile, whatever time was stored
		// before.
		updatetime="1799/1/2 00:00:00";
		userid=String.valueOf(suserid);
		Log.i("employeeid", employeeid);
		Log.i("updatetime", updatetime);
	 
	}

	/**
	 * Builds a full-width dialog at the bottom of the screen for a contact. Types 0 and 1 get the
	 * same call and SMS buttons, type 2 gets a single email button, and any other type wires only
	 * Cancel.
	 */
	protected void showdialog(final String contact,int type) {
		View view = LayoutInflater.from(this).inflate(R.layout.photo_choose_dialog, null); 
		final Dialog dialog = new Dialog(this,R.style.transparentFrameWindowStyle); 
		dialog.setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)); 
		Window window = dialog.getWindow(); 
		// 设置显示动画 
		window.setWindowAnimations(R.style.main_menu_animstyle); 
		WindowManager.LayoutParams wl = window.getAttributes(); 
		wl.x = 0; 
		// Setting y to the display height pushes the window to the bottom edge.
		wl.y = window.getWindowManager().getDefaultDisplay().getHeight(); 
		// 以下这两句是为了保证按钮可以水平满屏 
		wl.width = LayoutParams.MATCH_PARENT; 
		wl.height = LayoutParams.WRAP_CONTENT; 
		// 设置显示位置 
		dialog.onWindowAttributesChanged(wl); 
		// 设置点击外围解散 
		dialog.setCanceledOnTouchOutside(true); 
		dialog.show(); 
		
		Button btnPhone = (Button) view.findViewById(R.id.btn_phone);  
		TextView text1 = (TextView) view.findViewById(R.id.text1);  
		
		Button btnMobilephone = (Button) view.findViewById(R.id.btn_mobilephone);  
		TextView text2 = (TextView) view.findViewById(R.id.text2);  
		
		Button btnMessage = (Button) view.findViewById(R.id.btn_message);  
		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel); 
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Hides the first button and its label, then shows the second button and the message
		// button, each labelled with the contact.
		if(type==0){
			btnMobilephone.setVisibility(View.VISIBLE);
			btnMessage.setVisibility(View.VISIBLE);
			text2.setVisibility(View.VISIBLE);
			btnMobilephone.setText("拨打电话："+contact);	
			btnMessage.setText("发送短信："+contact);
			
			btnPhone.setVisibility(View.GONE);
			text1.setVisibility(View.GONE);
		
			btnMobilephone.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					 Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+ contact));
					 
					
				     startActivity(intent);
				}
			});
			btnMessage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					
					Intent intent = new Intent(Intent.ACTION_SENDTO);
		            Uri data = Uri.parse("smsto:"+contact);
		            intent.setData(data);
		            intent.putExtra("sms_body", "");
		            startActivity(intent);
					
				}
			});
			
		}else if (type==1) {
			btnMobilephone.setVisibility(View.VISIBLE);
			btnMessage.setVisibility(View.VISIBLE);
			text2.setVisibility(View.VISIBLE);
			btnMobilephone.setText("拨打电话："+contact);	
			btnMessage.setText("发送短信："+contact);
			
			btnPhone.setVisibility(View.GONE);
			text1.setVisibility(View.GONE);
		
			btnMobilephone.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					 Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+ contact));
					 
					
				     startActivity(intent);
				}
			});
			btnMessage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					
					Intent intent = new Intent(Intent.ACTION_SENDTO);
		            Uri data = Uri.parse("smsto:"+contact);
		            intent.setData(data);
		            intent.putExtra("sms_body", "");
		            startActivity(intent);
					
				}
			});
			
		}else if(type==2){
			
			// Only btnPhone stays visible; it is restyled as an email button that passes the
			// contact as the "external" extra.
			btnMobilephone.setVisibility(View.GONE);
			btnMessage.setVisibility(View.GONE);
			text2.setVisibility(View.GONE);
			text1.setVisibility(View.GONE);
			
			btnPhone.setVisibility(View.VISIBLE);;
			btnPhone.setBackgroundResource(R.drawable.photo_cancel_selector);
			btnPhone.setText("发送邮件");	
		
			btnPhone.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					Intent intent=new Intent(WorkerInfoActivity.this, SendEmailActivity.class);
					intent.putExtra("external", contact);
					Log.i("external", contact);
					startActivity(intent);
					
				}
			});
			
		}
		
	
		
	}
	

	/**
	 * Chooses between the user's own profile and a colleague's, fills the text fields, loads the
	 * cached avatar, starts the download and hides icons for blank fields. This order matters: the
	 * icons are hidden by the placeholder text the earlier steps set.
	 */
	private void filldata() {
		
		Intent intent=getIntent();
		if (intent!=null) {
			// A missing extra gives 0, which takes the colleague branch, and that branch requires
			// a "sortmodel" extra.
			param=intent.getIntExtra("param", 0);
			if (param==1) {
				//自己的信息
				fillselfdata();
				
			}else{
				//他人信息
				sortModel = (SortModel) intent.getSerializableExtra("sortmodel");
				boolean IsAllForbidTalk = intent.getBooleanExtra("isAllForbidTalk",false);
				EmployeeDb employeeDb = new EmployeeDb();
				// If no record matches, employee stays null. The fields then keep their layout
				// text, and employeeid stays unset, so getnewhead returns early.
				employee = employeeDb.getWorkmateInfoByEmployeeId(""+sortModel.getEmployeeid());
				DatabaseManager.getInstance().closeDatabase();

				if (employee!=null) {
					// Gag and super-talk controls apply only when the viewed colleague is not the
					// signed-in user.
					if(sortModel.getEmployeeid() != CommonHelper.getConfigSingleIntKey(cxt, Config.EMPLOYEEID).intValue()) {
						//请求服务端获取禁言或解除禁言数据
						if(CommonUtils.Current_GroupType != 4 && CommonUtils.Current_GroupType != 1) {
							if(IsAllForbidTalk == false) {		//说明不是全员禁言，可以获取是否禁言详情
								if (CommonUtils.IsSuperTalkEnabled == 1) {
									getIsForbidTalkStatus();
								}							
							}
						}
						//“超级对讲”按钮
						if (CommonUtils.IsSuperTalkEnabled == 1) {
							ivSuperTalk.setVisibility(View.GONE);
							ivSuperTalk.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									// Current_GroupType is static, so it is set before
									// ChatActivity starts. CLEAR_TOP reuses an existing chat
									// instance, and finish removes this screen from the back
									// stack.
									CommonUtils.Current_GroupType = 4;
									Intent i = new Intent(WorkerInfoActivity.this, ChatActivity.class);
									i.putExtra("GroupID", sortModel.getEmployeeid());
									i.putExtra("GroupName", employee.getName());
									i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(i);
									finish();
								}
							});					
						}
					}
					
					
					// Gives "Dept|Post", or the department alone when the post is empty.
					if(TextUtils.isEmpty(employee.getGangwei())) {
						tv_post.setText(employee.getDeptName());
					} else {
						tv_post.setText(employee.getDeptName()+"|"+employee.getGangwei());
					}
					
					tv_name.setText(employee.getName());
					
					tv_email.setText(TextUtils.isEmpty(employee.getEmail())?"未填写":employee.getEmail());
					tv_phone.setText(TextUtils.isEmpty(employee.getPhone())?"未填写":employee.getPhone());
					tv_mobilephone.setText(TextUtils.isEmpty(employee.getMobile())?"未填写":employee.getMobile());
					
					tv_hiredate.setText(TextUtils.isEmpty(employee.getHireDate())?"未填写":employee.getHireDate());
					tv_postname.setText(TextUtils.isEmpty(employee.getPostName())?"未填写":employee.getPostName());
					tv_levelname.setText(TextUtils.isEmpty(employee.getLevelName())?"未填写":employee.getLevelName());
					tv_dutyname.setText(TextUtils.isEmpty(employee.getDutyName())?"未填写":employee.getDutyName());
					
					// pv_dh is bound to the mobile number and pv_dh1 to the landline, the reverse
					// of the im_dh and im_dh1 pairing.
					pv_dh.bind(employee.getMobile());
					pv_dh1.bind(employee.getPhone());
					employeeid=String.valueOf(employee.getEmployeeID());
					// A null stored time falls back to the same old time used for the user's own
					// profile.
					updatetime=employee.getUpdateTime()==null?"1799/1/2 00:00:00":employee.getUpdateTime();
					userid=String.valueOf(employee.getUserid());
					Log.i("employeeid", employeeid);
					Log.i("updatetime", updatetime);
					titlestring.setText("同事信息");
					
				}
			}
			
			//加载头像
			String dbname=CommonHelper.getConfigSingleStringKey(cxt, "DbNumber");
			// Same name that getnewheadAsync writes, so a previously downloaded picture appears
			// before the network call returns.
			String path=CommonUtils.savePath+dbname+employeeid+".jpg";
			File f=new File(path);
			if (f.exists()) {
				Bitmap roundedCornerBitmap = CommonHelper.getRoundedCornerBitmap(CommonHelper.getImageThumbnail(path, 60, 60), 100.0F);//自定义圆角值
				im_head.setImageBitmap(roundedCornerBitmap);
			}else {
				if (employee!=null) {
					// Sex 2 gets the female placeholder and any other value the male one. With no
					// employee, as on the user's own profile, the layout's image stays.
					if(employee.getSex()==2){
						// 女
						im_head.setImageResource(R.drawable.head_female);
					}else {
						//男
						im_head.setImageResource(R.drawable.head_male);
					}
				}
				
			}
			// Started after the cached image is shown, so a newer picture from the server replaces
			// it later.
			getnewhead();
			// Runs after both branches, so the placeholder text alone decides which icons hide,
			// including on the user's own profile.
			if (tv_email.getText().toString().equals("未填写")) {
				im_yx.setVisibility(View.GONE);
			}
			if (tv_phone.getText().toString().equals("未填写")) {
				im_dh.setVisibility(View.GONE);
				im_dx.setVisibility(View.GONE);
			}
			if (tv_mobilephone.getText().toString().equals("未填写")) {
				im_dh1.setVisibility(View.GONE);
				im_dx1.setVisibility(View.GONE);
			}
			
			
		}
		
		
	}


	private void initview() {
		// Every view field is looked up here; the other methods assume this has run first.
		im_head=(ImageView) findViewById(R.id.im_head);
		
		rl_emailbox=(RelativeLayout) findViewById(R.id.rl_emailbox);
		rl_phone=(RelativeLayout) findViewById(R.id.rl_phone);
		rl_mobilephone=(RelativeLayout) findViewById(R.id.rl_mobilephone);
		
		tv_name=(TextView) findViewById(R.id.tv_name);
		tv_post=(TextView) findViewById(R.id.tv_post);
		tv_email=(TextView) findViewById(R.id.tv_email);
		tv_phone=(TextView) findViewById(R.id.tv_phone);
		tv_mobilephone=(TextView) findViewById(R.id.tv_mobilephone);
		
		tv_hiredate=(TextView) findViewById(R.id.tv_hiredate);
		tv_postname=(TextView) findViewById(R.id.tv_postname);
		tv_levelname=(TextView) findViewById(R.id.tv_levelname);
		tv_dutyname=(TextView) findViewById(R.id.tv_dutyname);
		
		bt_back=(ImageButton) findViewById(R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		tv_edit=(TextView) findViewById(R.id.tv_edit);
		titlestring=(TextView) findViewById(R.id.titlestring);
		im_yx=(ImageView) findViewById(R.id.im_yx);
		im_dh=(ImageView) findViewById(R.id.im_dh);
		im_dx=(ImageView) findViewById(R.id.im_dx);
		im_dh1=(ImageView) findViewById(R.id.im_dh1);
		im_dx1=(ImageView) findViewById(R.id.im_dx1);
		
		pv_dh=(PhoneView) findViewById(R.id.pv_dh);
		pv_dh1=(PhoneView) findViewById(R.id.pv_dh1);
		ivSuperTalk = (ImageView) findViewById(R.id.ivSuperTalk);
		
	}
	
}
