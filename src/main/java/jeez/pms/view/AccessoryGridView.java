/*
 * Displays a grid of attachment tiles inside a linear layout and lets the user open, add, rename
 * and delete them. bind fills the shared list listAcc and keeps an "addmore" tile at its end only
 * when editing is allowed; updateListview then pushes that list into AccessoryGridViewAdapter,
 * which sizes each tile and picks an icon or thumbnail by file type. bindActivityAndHandler must
 * run before the add or rename dialogs, since they use the host activity for dialogs and activity
 * results and post numbered messages to the host's handler. New photos, recordings and
 * host-supplied paths are inserted just before the last entry, and server attachments open from a
 * cache file or are downloaded first.
 */
package jeez.pms.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Selection;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jeez.pms.asynctask.DownloadAccessoriesAsync;
import jeez.pms.bean.Accessory;
import jeez.pms.bean.Voice;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.MyEventListener;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.DispatchInfoActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.TuyaActivity1;
import jeez.pms.mobilesys.dispatch.DispatchMatterActivity;
import jeez.pms.mobilesys.inspection.InspectionPointItemActivity;
import jeez.pms.mobilesys.undertakecheck.PictureActivity;
import jeez.pms.mobilesys.undertakecheck.PictureActivity2;
import jeez.pms.mobilesys.undertakecheck.RecheckPictureActivity;
import jeez.pms.mobilesys.undertakecheck.UndertakeCheckActivity;

/**
 * 附件gridview
 */
public class AccessoryGridView extends LinearLayout {
	private Context mContext;
	/**
	 * Holds the very list passed to bind, not a copy, so inserts, renames and removals here change
	 * the caller's list too; when editable, its last entry is the "addmore" tile, and inserts go
	 * at size()-1 to stay in front of it.
	 */
	private List<Accessory> listAcc = new ArrayList<Accessory>();

	/**
	 * Created lazily by updateListview; it stays null until the first bind or insert.
	 */
	private AccessoryGridViewAdapter adapter;
	private LinearLayout ll_title;
	private NoScrollGridView gv_accessory;
	/**
	 * Holds whichever dialog was opened last; the item click listener ignores taps while it is
	 * showing, and each button listener dismisses it.
	 */
	private Dialog dialog;
	/**
	 * Host activity and its handler, set by bindActivityAndHandler; the add menus, the rename
	 * dialog and a tap on the add tile read them without null checks, so that call must come
	 * first.
	 */
	private Activity activity;
	private Handler fHandler;

	/**
	 * Set by bind; when false, long presses are not consumed and no add tile is kept.
	 */
	private boolean isCanEdit;
	/**
	 * Message code that the internal handler below routes to recordFinish.
	 */
	private static final int MSG_RECORD_FINISH = 274;

	/**
	 * Spinner created by loading() when a download starts; the handler's cases 1 and 2 dismiss it,
	 * so those messages must only arrive after loading() has run.
	 */
	private ProgressDialog loadingBar;
	/**
	 * Built with the no-argument constructor, so it binds to the looper of the thread that
	 * constructs this view, and listener callbacks posted here do their dialog and toast work on
	 * that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RECORD_FINISH:
				recordFinish(msg.obj);
				break;
			case 1:
				// 下载完成
				loadingBar.dismiss();
				break;
			case 2:
				// 下载失败
				loadingBar.dismiss();
				// A failure carries its text in obj; a missing or empty text only dismisses the
				// spinner.
				if (msg.obj != null) {
					String strMsg = (String) msg.obj;
					if (!TextUtils.isEmpty(strMsg)) {
						Toast.makeText(mContext, strMsg, Toast.LENGTH_LONG)
								.show();
					}
				}

				break;
			default:
				break;
			}
		};
	};
	/**
	 * Download success listener: it posts code 1 instead of touching the dialog directly, so the
	 * dismissal runs on the handler's thread.
	 */
	private MyEventListener okListener = new MyEventListener() {
		@Override
		public void doEvent(Object arg0, Object arg1) {

			handler.sendEmptyMessage(1);

		}
	};

	/**
	 * Download failure listener: it forwards arg1's string as code 2; when arg1 is null, nothing
	 * is posted and the spinner stays up.
	 */
	private MyEventListener failedListener = new MyEventListener() {
		@Override
		public void doEvent(Object arg0, Object arg1) {

			if (arg1 != null) {
				Message msg = handler.obtainMessage();
				msg.what = 2;
				msg.obj = arg1.toString();
				handler.sendMessage(msg);
			}
		}
	};

	/**
	 * Layout-inflation constructor; the inflated layout is attached to this view itself, which is
	 * why initView can find the title and the grid by id right after.
	 */
	public AccessoryGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;

		LayoutInflater
		.from(context).inflate(
				R.layout.accessory_gridview, this);
		initView();

	}

	/**
	 * 加载中提示框
	 * 
	 */
	private void loading(Context context) {
		// Builds and shows a dimmed spinner that a touch outside cannot dismiss; the content view
		// is replaced after show(), and the title text is set on that replacement layout.
		this.loadingBar = new ProgressDialog(context);
		loadingBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingBar.setCanceledOnTouchOutside(false);
		Window window = loadingBar.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.requestFeature(Window.FEATURE_PROGRESS);
		lp.dimAmount = 0.8f;
		lp.alpha = 0.8f;
		window.setAttributes(lp);
		loadingBar.show();

		loadingBar.setContentView(R.layout.dialog_content);
		TextView tv_tiptile = (TextView) loadingBar
				.findViewById(R.id.dialog_title);

		tv_tiptile.setText("正在打开...");
	}

	/**
	 * Wires tap and long press on the grid. A long press returns false, letting it fall through,
	 * when editing is off or the last "addmore" tile is pressed; otherwise it is consumed. The
	 * rename/delete sheet opens only for entries marked new, so attachments loaded with isNew
	 * false cannot be renamed or deleted here.
	 */
	private void initView() {
		ll_title = (LinearLayout) findViewById(R.id.ll_title);
		gv_accessory = (NoScrollGridView) findViewById(R.id.gv_accessory);
		gv_accessory.setOnItemClickListener(this.itemClick);
		gv_accessory.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!isCanEdit) {
					return false;
				}
				if (position == listAcc.size() - 1
						&& listAcc.get(position).getFileType()
								.equals("addmore")) {
					return false;
				}
				if (listAcc.get(position).getIsNew()) {
					showLongClickDialog(position);
				}
				return true;
			}
		});
	}

	/**
	 * 长按附件
	 * 
	 * @param position
	 */
	protected void showLongClickDialog(final int position) {
		// 底部弹出重命名、删除选项
		View inflate = LayoutInflater.from(mContext).inflate(
				R.layout.photo_choose_dialog, null);
		// Reuses the photo chooser layout as a bottom sheet: its album button is hidden, and two
		// other buttons are relabelled as rename and delete.
		dialog = new Dialog(mContext, R.style.transparentFrameWindowStyle);
		dialog.setContentView(inflate, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle); // 添加动画
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = window.getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		Button btn_phone = (Button) inflate.findViewById(R.id.btn_phone);
		TextView text1 = (TextView) inflate.findViewById(R.id.text1);
		// 重命名
		final Button btn_mobilephone = (Button) inflate
				.findViewById(R.id.btn_mobilephone);
		btn_mobilephone.setText("重命名");
		btn_mobilephone.setVisibility(View.VISIBLE);

		// 删除

		TextView text2 = (TextView) inflate.findViewById(R.id.text2);

		Button btn_message = (Button) inflate.findViewById(R.id.btn_message);
		btn_message.setText("删除");
		btn_message.setVisibility(View.VISIBLE);
		text2.setVisibility(View.VISIBLE);
		// 隐藏上传图片 手机相册选取.
		btn_phone.setVisibility(View.GONE);

		btn_mobilephone.setVisibility(View.VISIBLE);

		Button btn_cancel = (Button) inflate.findViewById(R.id.btn_cancel);
		// 取消
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// 重命名
		btn_mobilephone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissed first because showReNameDialog stores its own dialog in the same
				// field.
				dialog.dismiss();
				showReNameDialog(position);
			}
		});
		// 删除
		btn_message.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				deleteDialog(position);

			}
		});

	}

	/**
	 * 重命名
	 * 
	 * @param position
	 */
	private void showReNameDialog(final int position) {
		// Edits only the base name: the field is prefilled with the name up to its last dot and
		// fully selected, and the type is appended back on confirm. For "photo.jpg" the field
		// shows "photo".
		final Accessory accessory = listAcc.get(position);
		dialog = new Dialog(mContext, R.style.myDialogTheme);
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.edit_dialog, null);
		TextView tv_tital = (TextView) contentView.findViewById(R.id.tv_tital);
		tv_tital.setText("请填写文件名称");

		final EditText et_worklog = (EditText) contentView
				.findViewById(R.id.et_worklog);
		et_worklog.setText(accessory.getFileName().substring(0,
				accessory.getFileName().lastIndexOf(".")));
		Selection.selectAll(et_worklog.getText());
		// 弹出输入法
		CommonUtils.openInputSoft(et_worklog);
		et_worklog.requestFocus();
		Button btn_ok = (Button) contentView.findViewById(R.id.btn_outwork_ok);
		btn_ok.setText("确定");
		Button btn_cancel = (Button) contentView
				.findViewById(R.id.btn_outwork_cancel);
		btn_cancel.setText("取消");

		dialog.setContentView(contentView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		Window dialogWindow = dialog.getWindow();

		// Width is 90% of the host activity's display, e.g. 1080px gives 972px, so
		// bindActivityAndHandler must already have run.
		Display d = activity.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.dimAmount = 0.8f;
		lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		lp.width = (int) (d.getWidth() * 0.9);
		dialogWindow.setAttributes(lp);

		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// 隐藏输入法
				CommonUtils.hideInputSoft(AccessoryGridView.this);
				// The extension comes from getFileType, with a dot added unless it already starts
				// with one: typing "site" gives "site.jpg" for type "jpg" and "site.aac" for type
				// ".aac".
				try {
					String accessoryName;

					String postfix = accessory.getFileType();
					if (postfix.startsWith(".")) {
						accessoryName = et_worklog.getText() + postfix;
					} else {
						accessoryName = et_worklog.getText() + "."
								+ postfix;
					}
					// 重命名重新加上签名字样
					if (accessory.getFileName().substring(0, 4)
							.contains("(签名)")
							&& !accessoryName.substring(0, 4).contains("(签名)")) {
						// The signature marker is four characters long, so comparing the first
						// four characters of the old and new names shows whether it was present
						// and then dropped; if so, it is put back in front. An old or new name
						// shorter than four characters throws here, and the catch leaves the entry
						// unchanged and posts nothing.
						accessoryName = "(签名)" + accessoryName;
					}

					accessory.setFileName(accessoryName);
					adapter.notifyDataSetChanged();
					// Posted to the host handler only after the rename has been applied and the
					// grid refreshed; cancel posts 277 instead.
					fHandler.sendEmptyMessage(276);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				CommonUtils.hideInputSoft(AccessoryGridView.this);
				fHandler.sendEmptyMessage(277);
			}
		});
		// Back and outside touches cannot close it, so it ends only through its two buttons, and
		// each of those hides the keyboard.
		dialog.setCancelable(false);
		dialog.show();

	}

	/**
	 * Asks for confirmation, then removes the entry at the position captured on the long press and
	 * refreshes the grid; the right-hand button confirms.
	 */
	private void deleteDialog(final int position) {
		new CommonDialog(mContext, "您确定要删除吗？", "取消", "确定") {
			@Override
			public void onBtnRightClick() {
				dismiss();
				listAcc.remove(position);
				updateListview();
			}

			@Override
			public void onBtnLeftClick() {
				dismiss();
			}
		}.show();
	}

	// 添加附件
	public void showdialogAddAcc(final Handler handler) {
		// 底部选择拍照还是选择图片
		View inflate = LayoutInflater.from(activity).inflate(
				R.layout.photo_choose_dialog, null);
		// Bottom sheet for adding an attachment, built from the same layout as the long-press
		// sheet with its buttons relabelled as camera, album, signature and record. Results return
		// to the host activity's onActivityResult with request code 30 for the camera, 31 for the
		// album and 32 for the signature screen, while a recording comes back through this view's
		// own handler.
		dialog = new Dialog(activity, R.style.transparentFrameWindowStyle);
		dialog.setContentView(inflate, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle); // 添加动画
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = window.getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		// 拍照上传
		final Button btn_camera = (Button) inflate
				.findViewById(R.id.btn_mobilephone);
		final TextView text2 = (TextView) inflate.findViewById(R.id.text2);
		// 相册
		Button btn_album = (Button) inflate.findViewById(R.id.btn_phone);
		TextView text1 = (TextView) inflate.findViewById(R.id.text1);
		// 签名
		Button btn_qianming = (Button) inflate.findViewById(R.id.btn_message);
		TextView line = (TextView) inflate.findViewById(R.id.tv_line);
		// 录音
		Button btn_record = (Button) inflate.findViewById(R.id.btn_record);

		Button btn_cancel = (Button) inflate.findViewById(R.id.btn_cancel);
		// 取消
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		text2.setVisibility(View.VISIBLE);
		btn_album.setText("手机相册上传图片");
		// The album button is hidden only on the inspection point screen when the
		// "ImageUploadLimit" value in the "Config" preferences is 1; a missing value reads as 0
		// and keeps the button visible.
		if (activity instanceof InspectionPointItemActivity) {
			SharedPreferences msharedPreferences = activity
					.getSharedPreferences("Config", Context.MODE_PRIVATE);
			int ImageUploadLimit = msharedPreferences.getInt("ImageUploadLimit",
					0);
			if (ImageUploadLimit == 1) {
				btn_album.setVisibility(View.GONE);
				
			} else {
				btn_album.setVisibility(View.VISIBLE);
			}
		} else {
			btn_album.setVisibility(View.VISIBLE);
		}

		btn_camera.setText("拍照上传图片");
		
		
		btn_camera.setVisibility(View.VISIBLE);
		
		// 仅部分页面显示签名
		btn_qianming.setText("签名");
		// Signature and its divider appear only for the three activity types listed; recording and
		// its divider are hidden on the three picture screens.
		if (activity instanceof UndertakeCheckActivity
				|| activity instanceof DispatchInfoActivity
				|| activity instanceof DispatchMatterActivity) {
			btn_qianming.setVisibility(View.VISIBLE);
			text1.setVisibility(View.VISIBLE);
		} else {
			btn_qianming.setVisibility(View.GONE);
			text1.setVisibility(View.GONE);
		}
		if (activity instanceof PictureActivity2
				|| activity instanceof RecheckPictureActivity
				|| activity instanceof PictureActivity) {
			btn_record.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		} else {
			btn_record.setText("录音");
			btn_record.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
		}
		// 拍照上传
		btn_camera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				PaiZhao(activity, handler);
			}

		});
		// 相册
		btn_album.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				XiangCe(activity, handler);
			}
		});

		// 签名
		btn_qianming.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent tuyaintent = new Intent(activity,
						TuyaActivity1.class);
				activity.startActivityForResult(tuyaintent,
						32);
			}
		});
		btn_record.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// 先检查SD卡是否挂载
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// Recording needs mounted external storage; otherwise a toast is shown and no
					// dialog opens.
					showVoiceDialog();
				} else {
					Toast.makeText(mContext, "SD卡没有挂载,无法进行录音", Toast.LENGTH_SHORT)
							.show();
					return;
				}
			}
		});
	}

	/** 右上角弹出的添加附件菜单 */
	public void showTabMoreDialog(final Handler handler) {
		// Top-right popup offering the same actions as showdialogAddAcc. With TOP|RIGHT gravity, x
		// is measured from the right edge, so the popup sits 10dp from the right and 45dp from the
		// top, converted to pixels.
		View detailsContent = LayoutInflater.from(activity).inflate(
				R.layout.tab_more_dialog1, null);
		dialog = new Dialog(activity, R.style.recordFrameWindowStyle);
		dialog.setContentView(detailsContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		Window dialogWindow = dialog.getWindow();

		dialogWindow.setGravity(Gravity.TOP | Gravity.RIGHT);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		int x = CommonUtils.dip2px(activity, 10);
		int y = CommonUtils.dip2px(activity, 45);
		lp.x = x;
		lp.y = y;// y坐标单位是像素
		lp.width = LayoutParams.WRAP_CONTENT;
		lp.height = LayoutParams.WRAP_CONTENT;

		dialog.onWindowAttributesChanged(lp);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		// 定义按钮
		TextView tv_paizhao = (TextView) detailsContent
				.findViewById(R.id.tv_item1);
		TextView tv_xiangce = (TextView) detailsContent
				.findViewById(R.id.tv_item2);
		TextView tv_qianming = (TextView) detailsContent
				.findViewById(R.id.tv_item3);
		tv_qianming.setVisibility(View.GONE);
		TextView tv_luyin = (TextView) detailsContent
				.findViewById(R.id.tv_item4);
		TextView text2 = (TextView) detailsContent.findViewById(R.id.text2);
		text2.setVisibility(View.GONE);

		tv_paizhao.setText("拍照");
		// Compound drawables need explicit bounds; each icon gets its minimum size so it draws to
		// the left of its text.
		Drawable drawable = getResources().getDrawable(R.drawable.ic_paizhao);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		tv_paizhao.setCompoundDrawables(drawable, null, null, null);
		tv_xiangce.setText("相册");
		Drawable drawable1 = getResources().getDrawable(R.drawable.ic_xiangce);
		drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
				drawable1.getMinimumHeight());
		tv_xiangce.setCompoundDrawables(drawable1, null, null, null);

		tv_luyin.setVisibility(View.VISIBLE);
		tv_luyin.setText("录音");
		Drawable drawable2 = getResources().getDrawable(R.drawable.ic_luyin);
		drawable2.setBounds(0, 0, drawable2.getMinimumWidth(),
				drawable2.getMinimumHeight());
		tv_luyin.setCompoundDrawables(drawable2, null, null, null);

		// The signature item follows the same activity rule as the bottom sheet, but here the
		// album and record items are always shown.
		if (activity instanceof UndertakeCheckActivity
				|| activity instanceof DispatchInfoActivity
				|| activity instanceof DispatchMatterActivity) {
			tv_qianming.setVisibility(View.VISIBLE);
		} else {
			tv_qianming.setVisibility(View.GONE);
		}
		tv_qianming.setText("签名");
		Drawable drawable3 = getResources().getDrawable(R.drawable.ic_qianming);
		drawable3.setBounds(0, 0, drawable3.getMinimumWidth(),
				drawable3.getMinimumHeight());
		tv_qianming.setCompoundDrawables(drawable3, null, null, null);

		// 菜单项点击事件
		tv_paizhao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				PaiZhao(activity, handler);
			}
		});
		tv_xiangce.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				XiangCe(activity, handler);
			}
		});
		tv_qianming.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent tuyaintent = new Intent(activity,
						TuyaActivity1.class);
				activity.startActivityForResult(tuyaintent,
						32);
			}
		});
		tv_luyin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// 先检查SD卡是否挂载
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					showVoiceDialog();
				} else {
					Toast.makeText(mContext, "SD卡没有挂载,无法进行录音", Toast.LENGTH_SHORT)
							.show();
					return;
				}
			}
		});
	}

	protected void showVoiceDialog() {
		// RecordDialog receives the internal handler, whose MSG_RECORD_FINISH case passes the
		// message object to recordFinish.
		new RecordDialog(mContext, handler).show();
	}

	/**
	 * On the inspection point screen, this first posts code 8001 to the host handler, carrying
	 * BaseActivity.getNowDate joined with getNowTimeWithSecond. Before KitKat the picker is an
	 * ACTION_GET_CONTENT chooser for any image; from KitKat on it is ACTION_PICK over external
	 * MediaStore images. Both reply with request code 31.
	 */
	private void XiangCe(Activity activity, Handler handler) {
		if (activity instanceof InspectionPointItemActivity) {
			String fileTime = BaseActivity.getNowDate()
					+ BaseActivity.getNowTimeWithSecond();
			Message message = handler.obtainMessage();
			message.obj = fileTime;
			message.what = 8001;
			handler.sendMessage(message);
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			activity.startActivityForResult(Intent.createChooser(intent, "选择图片"),
					31);
		} else {
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			activity.startActivityForResult(Intent.createChooser(intent, "选择图片"),
					31);
		}
	}

	/**
	 * Chooses the output file before launching the camera: the directory is Jeez-cache under
	 * external storage, created if missing, and the name is the current time as yyyyMMddHHmmss
	 * plus ".jpg", so two shots within the same second get the same name.
	 */
	private void PaiZhao(Activity activity, Handler handler) {
		String photoName = null;
		String fileName = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) { // SD卡根目录
			File sd = Environment.getExternalStorageDirectory();
			fileName = sd.getAbsolutePath() + "/Jeez-cache/";//目录
			File file = new File(fileName);
			if (!file.exists()) {
				file.mkdirs();
			}

		} else {
			fileName = "";
		}
		// An empty directory string marks unmounted storage; the toast ends the action before any
		// message is posted.
		if (CommonHelper.isEmpty(fileName)) {

			Toast.makeText(mContext, "无法保存照片，请检查SD卡是否挂载",
					Toast.LENGTH_SHORT).show();
			return;
		}
		Date time = new Date();
		SimpleDateFormat sim = new SimpleDateFormat("yyyyMMddHHmmss");
		String format = sim.format(time);
		photoName = format + ".jpg";
		Uri photoUri = Uri.fromFile(new File(fileName, photoName));
		String picPath = fileName + photoName;
		// Code 8000 gives the host the full path before the camera starts, because the camera
		// writes to EXTRA_OUTPUT and the host needs that path when request code 30 returns.
		Message message = handler.obtainMessage();
		message.obj = picPath;
		message.what = 8000;
		handler.sendMessage(message);
		// Inspection point screens also get the 8001 timestamp, as in XiangCe.
		if (activity instanceof InspectionPointItemActivity) {
			String fileTime = BaseActivity.getNowDate()
					+ BaseActivity.getNowTimeWithSecond();
			Message message1 = handler.obtainMessage();
			message1.obj = fileTime;
			message1.what = 8001;
			handler.sendMessage(message1);
		}

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		activity.startActivityForResult(intent,
				30);
	}

	/**
	 * Turns a finished Voice into a new ".aac" entry with its name, path and data, inserted at
	 * size()-1 so it lands before the last entry; a null voice only refreshes the grid.
	 */
	private void recordFinish(Object object) {
		Voice voice = (Voice) object;
		if (voice != null) {
			String fileName = voice.getName();
			String path = voice.getFilePath();
			String data = voice.getData();
			Accessory accessory = new Accessory();
			accessory.setFileName(fileName);
			accessory.setFileType(".aac");
			accessory.setFilePath(path);
			accessory.setFileData(data);
			accessory.setIsNew(true);
			listAcc.add(listAcc.size() - 1, accessory);
		}
		updateListview();
	}

	/**
	 * Stores the host and its handler for later dialogs and messages; on the three picture
	 * screens, the grid's title row is hidden.
	 */
	public void bindActivityAndHandler(Activity activity, Handler handler) {
		this.activity = activity;
		this.fHandler = handler;
		if (activity instanceof PictureActivity2
				|| activity instanceof PictureActivity
				|| activity instanceof RecheckPictureActivity) {
			ll_title.setVisibility(View.GONE);
		}
	}

	/**
	 * Adopts the given list and makes its tail match the edit flag: if editable with no trailing
	 * "addmore" entry, one is appended with isNew false; if read-only with one, it is removed. The
	 * list must be non-null when isCanEdit is true. For example, three photos with editing on
	 * become four entries with the tile last.
	 */
	public void bind(List<Accessory> listAcc, boolean isCanEdit)
			throws Exception {
		this.isCanEdit = isCanEdit;
		this.listAcc = listAcc;
		boolean flag = false;
		if (listAcc != null
				&& listAcc.size() > 0
				&& this.listAcc.get(this.listAcc.size() - 1).getFileType()
						.equals("addmore")) {
			flag = true;
		}
		// 当后台数据项可编辑，而页面上的数据列表不含"更多"项时，手动添加一个附件更多项
		if (isCanEdit && !flag) {
			Accessory accessoryItem = new Accessory();
			accessoryItem.setFileType("addmore");
			accessoryItem.setIsNew(false);
			this.listAcc.add(accessoryItem);
		}
		// 移除数据项“更多”
		if (!isCanEdit && flag) {
			this.listAcc.remove(this.listAcc.size() - 1);

		}
		updateListview();
	}

	/**
	 * Shares the listAcc list object after each updateListview; every tile is a square whose side
	 * is computed once from the real screen width.
	 */
	private class AccessoryGridViewAdapter extends BaseAdapter {
		private List<Accessory> mList;
		private int itemWidth;

		public AccessoryGridViewAdapter(List<Accessory> accessory) {
			this.mList = accessory;
			WindowManager  wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			Display  display = wm.getDefaultDisplay();
			Point point = new Point();
			display.getRealSize(point);
			int w = point.x;
			// Five columns share the width left after 60dp of spacing: on a 1080px screen where
			// 60dp is 180px, each tile is (1080 - 180) / 5 = 180px.
			itemWidth = (w - CommonUtils.dip2px(mContext, 60)) / 5;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_accessory_gridview, null);
			}

			Accessory accessory = mList.get(position);
			LinearLayout ll_item = (LinearLayout) convertView
					.findViewById(R.id.ll_item);
			ImageView ll_point_picture = (ImageView) convertView
					.findViewById(R.id.iv_item);
			TextView tv_item = (TextView) convertView.findViewById(R.id.tv_item);
			tv_item.setVisibility(View.GONE);
			// Layout params are set on every bind, so a recycled view is still sized as a square
			// tile.
			ll_item.setLayoutParams(new AbsListView.LayoutParams(itemWidth,
					itemWidth));
			ll_item.setGravity(Gravity.CENTER);

			// 圆角弧度
			int pixel = CommonUtils.dip2px(mContext, 5);
			// Icons are chosen by the suffix of the lowercased type, so "DOCX" and ".docx" both
			// show the word icon; recordings and the add tile also get a button background, and
			// only the add tile shows its caption.
			if (!TextUtils.isEmpty(accessory.getFileType())) {
				String extension = accessory.getFileType().toLowerCase();
				if (extension.endsWith("doc") || extension.endsWith("docx")) {
					ll_point_picture.setImageResource(R.drawable.word);
				} else if (extension.endsWith("ppt")
						|| extension.endsWith("pptx")) {
					ll_point_picture.setImageResource(R.drawable.ppt);
				} else if (extension.endsWith("xls")
						|| extension.endsWith("xlsx")) {
					ll_point_picture.setImageResource(R.drawable.xls);
				} else if (extension.endsWith("txt")) {
					ll_point_picture.setImageResource(R.drawable.txt);
				} else if (extension.endsWith("pdf")) {
					ll_point_picture.setImageResource(R.drawable.pdf);
				} else if (extension.endsWith("aac")
						|| extension.endsWith("mp3")) {
					ll_point_picture.setImageResource(R.drawable.item_record);
					ll_item.setBackgroundResource(R.drawable.loginbutton_style);
				} else if (extension.endsWith("addmore")) {
					ll_point_picture.setImageResource(R.drawable.item_more);
					tv_item.setVisibility(View.VISIBLE);
					ll_item.setBackgroundResource(R.drawable.prebutton_style);
				} else {
					// Any other type is treated as an image: an existing file that decodes to a
					// tile-sized thumbnail gets 5dp rounded corners and one-pixel padding, while a
					// missing or undecodable file shows the placeholder.
					File file = new File(accessory.getFilePath());
					if (file.exists()) {
						Bitmap img = CommonUtils.getImageThumbnail(
								accessory.getFilePath(), itemWidth, itemWidth);
						// 当加载的图片无法实例化时，则显示默认的item_pic
						if (img != null) {
							ll_item.setPadding(1, 1, 1, 1);
							ll_point_picture.setImageBitmap(CommonUtils
									.getRoundedCornerBitmap(img, pixel));
						} else {
							ll_point_picture.setImageResource(R.drawable.item_pic);
							ll_item.setBackgroundResource(R.drawable.loginbutton_style);
						}
					} else {
						ll_point_picture.setImageResource(R.drawable.item_pic);
						ll_item.setBackgroundResource(R.drawable.loginbutton_style);
					}
				}
			} else {
				// An empty type takes the same image path as an unrecognised one.
				File file = new File(accessory.getFilePath());
				if (file.exists()) {
					Bitmap img = CommonUtils.getImageThumbnail(
							accessory.getFilePath(), itemWidth, itemWidth);
					if (img != null) {
						ll_item.setPadding(1, 1, 1, 1);
						ll_point_picture.setImageBitmap(CommonUtils
								.getRoundedCornerBitmap(img, pixel));
					} else {
						ll_point_picture.setImageResource(R.drawable.item_pic);
						ll_item.setBackgroundResource(R.drawable.loginbutton_style);
					}
				} else {
					ll_point_picture.setImageResource(R.drawable.item_pic);
					ll_item.setBackgroundResource(R.drawable.loginbutton_style);
				}
			}
			// The click listener reads this tag back, so the tapped tile's entry comes from the
			// view rather than from the position.
			convertView.setTag(accessory);
			return convertView;
		}
	}

	/**
	 * Ignores taps while the shared dialog is showing. The last "addmore" tile opens the add sheet
	 * with the host handler; entries marked new open their local file by type; server entries open
	 * from their path, or else from a cache file, which is downloaded first when missing.
	 */
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Accessory accessory = (Accessory) view.getTag();
			boolean dialogIsShowing = (dialog != null && dialog.isShowing());
			if (!dialogIsShowing) {
				if (position == listAcc.size() - 1
						&& accessory.getFileType()
								.equals("addmore")) {
					showdialogAddAcc(fHandler);
				} else {
					if (!accessory.getIsNew()) {
						String path = accessory.getFilePath();
						if (!TextUtils.isEmpty(path)) {
							// The suffix runs from the last dot to the end, falling back to ".jpg"
							// when the path has no dot: "/x/report.pdf" yields ".pdf".
							String postfix = ".jpg";
							int start = path.indexOf(".");
							if (start > -1) {
								postfix = path.substring(path.lastIndexOf("."),
										path.length());
							}
							CommonHelper.openDownload(path, mContext, postfix);
						} else {
							String number = CommonHelper
									.getConfigSingleStringKey(
											mContext,
											"DbNumber");
							// The cache name joins the configured DbNumber, a "d" and the
							// attachment id: with DbNumber "01", id 57 and type "pdf", the file
							// sought is "/sdcard/Jeez-cache/01d57.pdf".
							String unique = number
									+ "d"
									+ String.valueOf(accessory
											.getAccessoriesID());
							String cache = "/sdcard/Jeez-cache/";
							String fullPath = cache + unique + "."
									+ accessory.getFileType();
							if (new File(fullPath).exists()) {
								CommonHelper.openDownload(fullPath, mContext,
										accessory.getFileType());
							} else {
								// The spinner is shown before the task starts; okListener and
								// failedListener dismiss it through the internal handler.
								loading(mContext);
								int accessoryId = accessory.getAccessoriesID();
								String fileName = accessory.getFileName();
								String fileType = accessory.getFileType();
								Log.d("devuser", "accessoryId = " + accessoryId);
								Log.d("devuser", "fileName = " + fileName);
								DownloadAccessoriesAsync task = new DownloadAccessoriesAsync(
										mContext, accessoryId, fileName, fileType);
								task.OkListenerSource.addListener(okListener);
								task.FailedListenerSource
										.addListener(failedListener);
								// 开始下载
								task.execute();
							}
						}
					} else {
						// New entries open straight from their local path; any exception is
						// swallowed and nothing is shown.
						try {
							String filePath = accessory.getFilePath();
							CommonHelper.openDownload(filePath, mContext,
									accessory.getFileType());
						} catch (Exception e) {
						}
					}
				}
			}
		}
	};

	/**
	 * The adapter is created on the first call, with the list held at that time. Later calls hand
	 * it the list held now and refresh it.
	 */
	public void updateListview() {
		if (adapter != null) {
			adapter.mList = listAcc;
			adapter.notifyDataSetChanged();
		} else {
			adapter = new AccessoryGridViewAdapter(listAcc);
			gv_accessory.setAdapter(adapter);
		}
	}

	/**
	 * Adds a new image entry for a local path, named after the text following its last slash and
	 * typed "jpg": "/a/b/20.jpg" becomes "20.jpg". It goes in at size()-1, in front of the add
	 * tile when the list is editable.
	 */
	public void updateAccessoryView(String path) {
		String fileName = path.substring(path.lastIndexOf("/") + 1,
				path.length());
		Accessory accessory = new Accessory();
		accessory.setFileName(fileName);
		accessory.setFileType("jpg");
		accessory.setFilePath(path);
		accessory.setIsNew(true);
		listAcc.add(listAcc.size() - 1, accessory);
		updateListview();
	}
}
