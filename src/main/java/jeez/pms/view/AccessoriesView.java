/*
 * Shows a list of attachment rows inside this layout, filled through one of the bind overloads,
 * which also set the owner's Handler and the count of rows that count as saved. A tap on a saved
 * row opens remote file data directly, or opens a local copy, downloading it first through
 * DownloadAccessoriesAsync, whose listeners post to the internal handler to close the spinner.
 * Rows at or past that count open through a VIEW intent. A long press or the row's delete text
 * offers rename or delete, reported to the owner's Handler as messages 9000 and 275. That Handler
 * must be set through setHandler or a bind overload before either is chosen.
 */
package jeez.pms.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import jeez.pms.asynctask.DownloadAccessoriesAsync;
import jeez.pms.bean.Accessory;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.MyEventListener;
import jeez.pms.mobilesys.R;

@Deprecated
public class AccessoriesView extends LinearLayout {

	private Context mContext;
	private ListView mListView;
	/**
	 * Bottom action sheet from showdialogComu; while it is showing, row taps are ignored.
	 */
	Dialog dialog;
	/**
	 * Set only by the four-argument bind; in detail mode a nonzero value is required for the
	 * long-press sheet.
	 */
	private int type;
	/**
	 * A new spinner is created by loading() for each download; the internal handler dismisses
	 * whichever instance is current.
	 */
	private ProgressDialog loadingBar;
	/**
	 * Reused by the one-argument bind, replaced by the other two overloads.
	 */
	AccessoriesViewAdapter _AccessoriesViewAdapter;
	private Dialog mAlertDialog;
	/**
	 * Owner's handler that receives rename (9000) and delete (275) requests; null until setHandler
	 * or a two- or four-argument bind.
	 */
	private Handler fHander;
	private TextView tv_tital;

	private int LoadNum = 0;// listView中已有的行数，有此区分哪些是已保存的
	/**
	 * When true, long press and the sheet's buttons use the detail-mode rules instead of the
	 * LoadNum cut-off.
	 */
	private boolean isUndertakeDetail = false;

	/**
	 * Created with the no-argument constructor, so it runs on the thread that built the view;
	 * download callbacks post here to close the spinner and show an error toast. What 1 means
	 * success, 2 failure with the error text in obj.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				loadingBar.dismiss();
				break;
			case 2:
				loadingBar.dismiss();
				if (msg.obj != null) {
					String errorMsg = msg.obj.toString();
					if (!TextUtils.isEmpty(errorMsg)) {
						Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG)
								.show();
					}
				}
				break;
			}
		}
	};
	
	private AdapterView.OnItemClickListener downloadClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The accessory comes from the tag that getView sets on the row view, so it matches
			// the row as last drawn.
			Accessory acc = (Accessory) view.getTag();
			if(dialog!=null&& dialog.isShowing()){
				
			}else{
				if(position<LoadNum)//原来的(服务器上)
				{
					String fileData = acc.getFileData();
					
					
					// Non-empty file data is passed to openDownload as is, with the text from the
					// first dot to the end as its type, or .jpg when there is no dot; for example
					// "a/b.v2.pdf" gives ".v2.pdf".
					if(!TextUtils.isEmpty(fileData)){
						String type = ".jpg";
								
						if(fileData.indexOf(".")>-1) {
							String s = fileData.substring(fileData.indexOf("."), fileData.length());
							type = s;
						}
						CommonHelper.openDownload(fileData, mContext, type);
					} else {
					
						String tempFileName = CommonHelper.getConfigSingleStringKey(mContext, "DbNumber") + "d" + String.valueOf(acc.getAccessoriesID());
						String fileType = acc.getFileType();
						String localPath = acc.getFileName();
						
						// Without file data, the file name is treated as a local path: an existing
						// file is opened at once, otherwise it is downloaded by accessory ID.
						if(new File(localPath).exists()){
							
							CommonHelper.openDownload(localPath,mContext,acc.getFileType());
						}else{
							// The loading bar must exist before the download starts, because
							// handler messages 1 and 2 call dismiss() on it.
							loading(mContext);
							int accessoryId = acc.getAccessoriesID();
							String fileName = acc.getFileName();
							String fileTYpe = acc.getFileType();
							Log.d("zhangjie", "accessoryId = "+accessoryId);
							Log.d("zhangjie", "fileName = "+fileName);
							DownloadAccessoriesAsync downloadAccessoriesAsync = new DownloadAccessoriesAsync(mContext, accessoryId, fileName,fileTYpe);
							// Success always posts message 1; failure posts message 2 only when
							// the error object is non-null, otherwise no message is sent.
							downloadAccessoriesAsync.OkListenerSource.addListener(okListener);
							downloadAccessoriesAsync.FailedListenerSource.addListener(failedListener);
							downloadAccessoriesAsync.execute();
						}
						}
				}
				else
				{
					// Rows at or after LoadNum are opened as local files through getFileIntent;
					// any exception from building or starting the intent, such as no app for the
					// type, is caught and dropped.
					try{
						Intent intent = getFileIntent(acc.getFileName(), acc.getFileType());
						mContext.startActivity(intent);
					}catch(Exception e){
						
					}
					
				}	
			}
			
		}
	};
	private MyEventListener okListener = new MyEventListener() {
		@Override
		public void doEvent(Object sender, Object e) {
			handler.sendEmptyMessage(1);
		}
	};
	private MyEventListener failedListener = new MyEventListener() {
		@Override
		public void doEvent(Object sender, Object e) {
			if (e != null) {
				Message msg = handler.obtainMessage();
				msg.what = 2;
				msg.obj = e.toString();
				handler.sendMessage(msg);
			}
		}
	};
	List<Accessory> listAcc = new ArrayList<Accessory>();

	/**
	 * The list view is created here, so any bind overload can be called right after inflation.
	 */
	public AccessoriesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		initView();
	}
	/**
	 * requestFeature runs before show() because window features must be requested before content
	 * is added; setContentView runs after show(), once the dialog has built its default content,
	 * so the custom layout replaces it and its title view can be looked up.
	 */
	private void loading(Context context){
		loadingBar = new ProgressDialog(context);
		loadingBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingBar.setCanceledOnTouchOutside(false);
		Window mWindow = loadingBar.getWindow();
		WindowManager.LayoutParams mLayoutParams = mWindow.getAttributes();
		mWindow.requestFeature(Window.FEATURE_PROGRESS);
		mLayoutParams.dimAmount = 0.8f;
		mLayoutParams.alpha = 0.8f;
		mWindow.setAttributes(mLayoutParams);
		loadingBar.show();
		loadingBar.setContentView(R.layout.dialog_content);
		
		((TextView)loadingBar.findViewById(R.id.dialog_title)).setText("正在打开...");
	}
	/**
	 * The list is built in code and added to this layout; its height is set later by
	 * CommonHelper.setListViewHeight in each bind.
	 */
	private void initView() {
		mListView = new ListView(mContext);
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		mListView.setOnItemClickListener(downloadClick);
		mListView.setBackgroundColor(Color.WHITE);
		mListView.setVerticalScrollBarEnabled(false);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mListView.setLayoutParams(lp);
		mListView.setPadding(0, 0, 0, 0);
		this.addView(mListView);
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// In detail mode the sheet opens only when type is nonzero and the row's accessory
				// ID is 0; otherwise only rows at or after LoadNum get it. With LoadNum 3, a long
				// press on row 2 does nothing and row 3 opens the sheet.
				if (isUndertakeDetail == true) {
					// 显示附件去除移除的界面
					if ((type != 0)// 不是新增
							&& (listAcc.get(position).getAccessoryID() == 0)// 出现隐藏的移除
					) {
						showdialogComu(position);
					}
				} else {
					if (position >= LoadNum) {
						showdialogComu(position);
					}

				}
				// Returns false, so the long press is reported as not consumed.
				return false;
			}
		});
	}

	// 带确定和取消按钮的提示
	protected void showdialogComu(final int position) {

	
		// 自定义布局填充view
		Button builder_camera, builder_message,btn_phone;
		View convertView = LayoutInflater.from(mContext).inflate(
				R.layout.photo_choose_dialog, null);
		dialog = new Dialog(mContext, R.style.transparentFrameWindowStyle);
		dialog.setContentView(convertView, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		// 设置显示动画
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// y is set to the display height to place the sheet at the bottom of the screen.
		wl.y = window.getWindowManager().getDefaultDisplay().getHeight();
		// 设置窗口宽度为充满全屏
		wl.width = LinearLayout.LayoutParams.FILL_PARENT;
		// 设置窗口高度为包裹内容
		wl.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		// 将属性设置给窗体
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		btn_phone = (Button) convertView
				.findViewById(R.id.btn_phone);
		btn_phone.setVisibility(View.GONE);
		TextView text1 = (TextView)convertView.findViewById(R.id.text1);
		
		builder_camera = (Button) convertView
				.findViewById(R.id.btn_mobilephone);
		builder_camera.setText("重命名");
		builder_camera.setVisibility(View.VISIBLE);
		TextView text2 = (TextView)convertView.findViewById(R.id.text2);
		
		builder_message = (Button) convertView.findViewById(R.id.btn_message);
		builder_message.setText("删除");
		builder_message.setVisibility(View.VISIBLE);
		text2.setVisibility(View.VISIBLE);
		builder_camera.setVisibility(View.VISIBLE);
	
		Button btn_cancel = (Button) convertView.findViewById(R.id.btn_cancel);

		// 为控件添加事件侦听

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		builder_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 处理任务
				// 获取被长按的项
				dialog.dismiss();
				// Rename is posted as message 9000 with the Integer position in obj; outside
				// detail mode only rows at or after LoadNum qualify, and earlier rows get a toast
				// instead.
				if (isUndertakeDetail == true) {
					// 显示附件去除移除的界面
					// 这是新增的附件
					Message message = fHander.obtainMessage();
					message.what = 9000;
					message.obj = position;
					fHander.sendMessage(message);
				} else {
					if (position >= LoadNum) {

						Message message = fHander.obtainMessage();
						message.what = 9000;
						message.obj = position;
						fHander.sendMessage(message);
					}
					else {
						Toast.makeText(mContext, "只能对新增图片附件进行该操作", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		builder_message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Delete first asks for confirmation through tureRemodialog, under the same
				// LoadNum rule as rename.
				if (isUndertakeDetail == true) {
					// 显示附件去除移除的界面
					tureRemodialog(position);
				} else {
					if (position >= LoadNum) {
						tureRemodialog(position);
					}else {
						Toast.makeText(mContext, "只能对新增图片附件进行该操作", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	
	}

	/**
	 * On confirm, message 275 carries the Integer position in detail mode but the Accessory itself
	 * otherwise, so the receiver must tell the two obj types apart by mode.
	 */
	protected void tureRemodialog(final int position) {
		// 删除工作任务

		// 创建Diallog提示信息
		CommonDialog confirmDialog = new CommonDialog(mContext, "您确定要删除吗？", "取消",
				"确定") {
			@Override
			public void onBtnRightClick() {
				// 处理任务
				// 获取被长按的项
				if (isUndertakeDetail == true) {
					//是点开责任画面的该点后运行

					Message message = fHander.obtainMessage();
					message.what = 275;
					message.obj = position;
					fHander.sendMessage(message);
				} else {
					Accessory accessory = listAcc.get(position);
					Message message = fHander.obtainMessage();
					message.what = 275;
					message.obj = accessory;
					fHander.sendMessage(message);
				}
				
				dismiss();// 关闭此次提示
			}

			@Override
			public void onBtnLeftClick() {
				// 结束删除
				dismiss();
			}
		};
		confirmDialog.show();// 显示此次提示信息
	
	}
	/**
	 * Picks the MIME type by a case-sensitive ending match, checked in order; "docx" reaches its
	 * own branch because it does not end in "doc". With an unmatched type no data is set, so the
	 * intent carries neither URI nor type. NEW_TASK lets it start from a context that is not an
	 * Activity.
	 */
	public Intent getFileIntent(String fileName,String fileType) {
	    Intent intent = new Intent("android.intent.action.VIEW");
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    Uri uri = Uri.fromFile(new File(fileName));
	   
	    if(fileType.endsWith("doc"))
	    	intent.setDataAndType(uri, "application/msword");
	    else if(fileType.endsWith("docx"))
	    	intent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
	    else if(fileType.endsWith("pdf")) 
	    	intent.setDataAndType(uri, "application/pdf");
	    else if(fileType.endsWith("jpg")) 
	    	intent.setDataAndType(uri, "image/jpeg");
	    else if(fileType.endsWith("jpeg")) 
	    	intent.setDataAndType(uri, "image/jpeg");
	    else if(fileType.endsWith("png")) 
	    	intent.setDataAndType(uri, "image/png");
	    else if(fileType.endsWith("bmp")) 
	    	intent.setDataAndType(uri, "image/bmp");
	    else if(fileType.endsWith("xls")) 
	    	intent.setDataAndType(uri, "application/vnd.ms-excel");
	    else if(fileType.endsWith("xlsx")) 
	    	intent.setDataAndType(uri, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
	    else if(fileType.endsWith("txt")) 
	    	intent.setDataAndType(uri, "text/plain");
	    else if(fileType.endsWith("xml")) 
	    	intent.setDataAndType(uri, "text/xml");
	    else if(fileType.endsWith("html")) 
	    	intent.setDataAndType(uri, "text/html");
	    else if(fileType.endsWith("aac")) 
	    	intent.setDataAndType(uri, "audio/aac");
	     
	    return intent;
	}

	/**
	 * Replaces only the list: LoadNum, fHander, type and mode keep their earlier values, so saved
	 * and new rows are still told apart by the last setLoadNum or bind. The list height is
	 * recomputed because rows may have been added or removed.
	 */
	public void bind(List<Accessory> list) throws Exception {

		listAcc = list;
		if (list == null || list.size() == 0) {// 没有绑定对象
			if (_AccessoriesViewAdapter != null) {
				_AccessoriesViewAdapter.notifyDataSetChanged();
			}
		}
		// An existing adapter is given the current list and notified.
		if (null != _AccessoriesViewAdapter) {
			_AccessoriesViewAdapter.mList = listAcc;
			_AccessoriesViewAdapter.notifyDataSetChanged();
		} else {
			_AccessoriesViewAdapter = new AccessoriesViewAdapter(listAcc);
			mListView.setAdapter(_AccessoriesViewAdapter);
		}

		CommonHelper.setListViewHeight(mListView);
	}

	public void setHandler(Handler handler) throws Exception {
		fHander = handler;
	}

	/**
	 * Rows below this index count as saved: they open by download and, outside detail mode, cannot
	 * be renamed or deleted through the sheet.
	 */
	public void setLoadNum(int num) throws Exception {
		LoadNum = num;
	}

	public int GetLoadNum() throws Exception {
		return LoadNum;
	}

	/**
	 * Treats every given row as saved by setting LoadNum to the list size, and always attaches a
	 * new adapter. The list must be non-null, since its size is read before the empty check. With
	 * 4 items LoadNum becomes 4, so rows later added through the one-argument bind count as new.
	 */
	public void bind(List<Accessory> list, Handler ihandler) throws Exception {
		fHander = ihandler;
		listAcc = list;
		LoadNum = list.size();
		if (listAcc == null || listAcc.size() == 0) {// 没有绑定对象
			if (_AccessoriesViewAdapter != null) {
				_AccessoriesViewAdapter.notifyDataSetChanged();
			}
		}
		_AccessoriesViewAdapter = new AccessoriesViewAdapter(listAcc);
		mListView.setAdapter(_AccessoriesViewAdapter);

		CommonHelper.setListViewHeight(mListView);
	}

	/**
	 * Same as the two-argument bind, but also sets detail mode and type, which change the
	 * long-press and sheet rules.
	 */
	public void bind(List<Accessory> list, Handler ihandler, boolean isUndertakeDetail,
			int type) throws Exception {
		this.isUndertakeDetail = isUndertakeDetail;
		this.type = type;
		fHander = ihandler;
		listAcc = list;
		LoadNum = list.size();
		if (listAcc == null || listAcc.size() == 0) {// 没有绑定对象
			if (_AccessoriesViewAdapter != null) {
				_AccessoriesViewAdapter.notifyDataSetChanged();
			}
		}
		_AccessoriesViewAdapter = new AccessoriesViewAdapter(listAcc);
		mListView.setAdapter(_AccessoriesViewAdapter);

		CommonHelper.setListViewHeight(mListView);
	}

	/**
	 * Reads rows from mList, which the one-argument bind can swap in place before notifying; every
	 * item ID is 0.
	 */
	private class AccessoriesViewAdapter extends BaseAdapter {

		private List<Accessory> mList;

		public AccessoriesViewAdapter(List<Accessory> list) {
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Accessory getItem(int position) {

			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}
		/**
		 * Size comes from available() on an open stream, which for a regular local file gives its
		 * byte length as an int; a missing path is created as an empty file and reported as 0.
		 */
		private long getFileSize(File f)throws Exception{
	    	long size = 0;
	    	if(f.exists()){
		         FileInputStream fis = new FileInputStream(f);
		         try {
		        	 size = fis.available();
		         } finally {
		        	 fis.close();
		         }
	     } else{
	         f.createNewFile();
	         Log.e("获取文件大小","文件不存在!");
	     }
		 return size;
	    }

	   /**
	    * Adds up the size of each file under the directory, descending into subdirectories.
	    */
	   private long getFileSizes(File f)throws Exception{
		 long size = 0;
		 File flist[] = f.listFiles();
		 for (int i = 0; i < flist.length; i++){
			 if (flist[i].isDirectory()) {
				 size = size + getFileSizes(flist[i]);
			 } else{
				 size = size + getFileSize(flist[i]);
			 }
		 }
		 return size;
	 }

	   /**
	    * Chooses the unit by powers of 1024 and prints two decimals: 512 gives "512.00B", 1536
	    * gives "1.50K". Zero returns early as "0B" because the pattern has no digit before the
	    * point and would print ".00".
	    */
	   private String FormetFileSize(long fileS) {
	     DecimalFormat df = new DecimalFormat("#.00");
	     String fileSizeString = "";
	     if(fileS == 0){
	    	 return "0B";
	     }
	     if (fileS < 1024) {
	    	 fileSizeString = df.format((double) fileS) + "B";
	     } else if (fileS < 1048576) {
	    	 fileSizeString = df.format((double) fileS / 1024) + "K";
	     } else if (fileS < 1073741824) {	             
	         fileSizeString = df.format((double) fileS / 1048576) + "M";	             
	     } else {
	    	 fileSizeString = df.format((double) fileS / 1073741824) + "G";
	     }
	     return fileSizeString;
	 }


		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.accessories_view, null);
			}
			Accessory acc = getItem(position);
			
			boolean newImage = acc.getIsNew();
			
			LinearLayout llProbType = (LinearLayout)convertView.findViewById(R.id.ll_prob_type);
			ImageView ivFiles = (ImageView)convertView.findViewById(R.id.iv_file);
			TextView tvFileName = (TextView)convertView.findViewById(R.id.tv_fileName);
			TextView tvFileSize = (TextView)convertView.findViewById(R.id.tv_fileSize);
			TextView tvDelete = (TextView)convertView.findViewById(R.id.tv_delete);
			
			// Shows the part after the last slash of the rename, or of the file name when no
			// rename is set.
			if(acc.getReName() != null &&  !acc.getReName().equals("")){
				tvFileName.setText(acc.getReName().substring((acc.getReName().lastIndexOf("/") + 1), acc.getReName().length()));
			} else {
				tvFileName.setText(acc.getFileName().substring((acc.getFileName().lastIndexOf("/") + 1), acc.getFileName().length()));
			}
			
			tvFileName.setTextColor(Color.parseColor("#282828"));
			// A stored size is shown as kilobytes; a size of 0 is instead measured from the local
			// path and shown with its own unit.
			tvFileSize.setText(acc.getFileSize()+"K");
			tvFileSize.setTextColor(Color.parseColor("#787878"));
			if(acc.getFileSize() == 0){
				File f = new File(acc.getFileName());
				try {
					if (f.isDirectory()) {
						tvFileSize.setText(FormetFileSize(getFileSizes(f)));
					} else if (f.exists()) {
						tvFileSize.setText(FormetFileSize(getFileSize(f)));
					} else {
						tvFileSize.setText(FormetFileSize(0));
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("获取文件大小","获取失败!");
				}
			} else {
				tvFileSize.setVisibility(View.VISIBLE);
			}
			
			// Rows not marked new hide the delete text; new rows show it, and tapping it opens
			// showDeleteDialog.
			if (!newImage)// 服务器上
			{
				tvDelete.setVisibility(View.GONE);
				tvFileSize.setVisibility(View.VISIBLE);	
			} else {
				tvDelete.setVisibility(View.VISIBLE);
			}
			
			// The icon is chosen by the lowercased type ending; images, unknown and empty types
			// get the picture icon.
			if (!TextUtils.isEmpty(acc.getFileType())) {
				String fileType = acc.getFileType().toLowerCase();
				if (fileType.endsWith("doc") || fileType.endsWith("docx")) {
					ivFiles.setImageResource(R.drawable.word);
				} else if(fileType.endsWith("ppt") || fileType.endsWith("pptx")){
					ivFiles.setImageResource(R.drawable.ppt);
				}else if(fileType.endsWith("xls") || fileType.endsWith("xlsx")){
					ivFiles.setImageResource(R.drawable.xls);
				} else if (fileType.endsWith("txt")) {
					ivFiles.setImageResource(R.drawable.txt);
				} else if (fileType.endsWith("pdf")) {
					ivFiles.setImageResource(R.drawable.pdf);
				} else if (fileType.endsWith("aac")) {
					ivFiles.setImageResource(R.drawable.luyin);
				} else {
					ivFiles.setImageResource(R.drawable.pic);
				}
			} else {
				ivFiles.setImageResource(R.drawable.pic);
			}
			tvDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDeleteDialog(position);
				}
			});
			// The tag is what downloadClick reads to find the tapped accessory.
			convertView.setTag(acc);
			return convertView;
		}

		/**
		 * Unlike tureRemodialog, this always posts the Accessory from the adapter's list as
		 * message 275, whatever the mode.
		 */
		protected void showDeleteDialog(final int position) {
			//提示框
			new AlertDialog.Builder(mContext)
					.setTitle("您确定要删除吗？")
					// 设置对话框的图标
					.setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Accessory accessory = mList.get(position);
									Message message = fHander.obtainMessage();
									message.what = 275;
									message.obj = accessory;
									fHander.sendMessage(message);

								}

							}).setNegativeButton("取消", null).show();

		}

	}

}
