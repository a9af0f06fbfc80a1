/*
 * Shows a collapsible list of attachments in a screen, lets the user open, add, rename and delete
 * them, and reports changes back to the host screen through a Handler. The host first calls
 * bindActivityAndHandler, then bind, so the view has the Activity that launches pickers, camera
 * and signature screens and receives their results. New entries come from updateAccessoryView
 * (called by the host with a file path) or from a finished recording, and they are stored in the
 * same List the adapter reads. Existing entries open from their path, from a local cache file, or
 * after a download that drives a spinner through the private handler. Add and long-press menus are
 * bottom-sheet Dialogs whose buttons are shown or hidden by the type of the host Activity and a
 * stored config flag.
 */
package jeez.pms.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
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
import jeez.pms.mobilesys.decorateinspect.DecorateInspectActivity;
import jeez.pms.mobilesys.expressdelivery.ExpressDeliverySignActivity;
import jeez.pms.mobilesys.filetrans.FileTransActivity;
import jeez.pms.mobilesys.inspection.InspectionPictureActivity;
import jeez.pms.mobilesys.inspection.InspectionPointItemActivity;
import jeez.pms.mobilesys.undertakecheck.PictureActivity;
import jeez.pms.mobilesys.undertakecheck.PictureActivity2;
import jeez.pms.mobilesys.undertakecheck.RecheckPictureActivity;
import jeez.pms.mobilesys.undertakecheck.UndertakeCheckActivity;

/**
 * Compound widget built from R.layout.accessory_view; it needs an Activity, set through
 * bindActivityAndHandler, before any add menu, rename dialog or picker can work.
 */
public class AccessoryView extends LinearLayout {
    private ListView mListView;
    // 附件数据
    private List<Accessory> listAcc = new ArrayList<Accessory>();
    /**
     * Created lazily by updateListview or bind(List, Handler); its mList must point at the same
     * List as listAcc, so additions and removals show after notifyDataSetChanged.
     */
    private AccessoriesViewAdapter _AccessoriesViewAdapter;
    private TextView tv_add_acc;
    private LinearLayout ll_acc_title;
    private LinearLayout ll_title;
    private ImageView iv_acc;
    /**
     * True while the list is visible; flipped by the title click and forced by updateListview.
     */
    private boolean isExpanded = false;
    private TextView tv_acc_title;
    private Activity activity;
    /**
     * Single slot reused by every menu and the rename dialog; itemClick ignores taps while the
     * dialog held here is showing.
     */
    private Dialog dialog;
    /**
     * Host Handler that receives the rename results and, through showdialogAddAcc, the photo path
     * and timestamp messages; it may be null, and the rename callbacks check for that.
     */
    private Handler fHandler;
    private Context mContext;

    /**
     * Inflates the layout into this LinearLayout first, because initView looks up child ids that
     * exist only after inflation.
     */
    public AccessoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.accessory_view, this);
        initView();
    }

    private ProgressDialog loadingBar;
    /**
     * Creates a new spinner on each call and stores it in loadingBar, which the private handler
     * later dismisses on download success or failure.
     */
    private void loading(Context context) {
        loadingBar = new ProgressDialog(context);
        loadingBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingBar.setCanceledOnTouchOutside(false);
        /**
         * 设置布局背景透明度
         */
        Window window = loadingBar.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The progress feature is requested, and the dim and alpha are both set to 0.8, before
        // show.
        window.requestFeature(Window.FEATURE_PROGRESS);
        params.dimAmount = 0.8f;
        params.alpha = 0.8f;
        window.setAttributes(params);
        loadingBar.show();
        // The content is replaced only after show, with the dialog_content layout, so its title
        // view can be found and set to the opening message.
        loadingBar.setContentView(R.layout.dialog_content);
        TextView tv_title = (TextView) loadingBar.findViewById(R.id.dialog_title);
        tv_title.setText("正在打开...");
    }

    /**
     * Looks up the child views and wires the three listeners. Adding, expanding and opening items
     * all start here.
     */
    private void initView() {
        ll_acc_title = (LinearLayout) findViewById(R.id.ll_acc_title);
        ll_title = (LinearLayout) findViewById(R.id.ll_title);
        iv_acc = (ImageView) findViewById(R.id.iv_acc);
        tv_acc_title = (TextView) findViewById(R.id.tv_acc_title);
        tv_add_acc = (TextView) findViewById(R.id.tv_add_acc);
        mListView = (MyListView) findViewById(R.id.lv_accessory);
        // Toggles the list and swaps the arrow icon; only the visibility changes, and the data is
        // untouched.
        ll_acc_title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isExpanded) {
                    iv_acc.setImageResource(R.drawable.ic_shixin_jiantou_you);
                    mListView.setVisibility(View.GONE);
                    isExpanded = false;
                } else {
                    iv_acc.setImageResource(R.drawable.ic_shixin_jiantou_xia);
                    mListView.setVisibility(View.VISIBLE);
                    isExpanded = true;
                }
            }
        });
        // The file-transfer screen gets the system file chooser for any MIME type with request
        // code 3, and the result goes to that Activity; every other host gets the media menu.
        tv_add_acc.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity instanceof FileTransActivity) {// 文件互传
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    try {
                        activity.startActivityForResult(Intent.createChooser(intent, "请选择一个要上传的文件"), 3);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(mContext, "请安装文件管理器", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Passes the host Handler down, so photo path and timestamp messages reach the
                    // host, not this view.
                    showdialogAddAcc(fHandler);
                }
            }
        });

        mListView.setOnItemClickListener(itemClick);
        // Only entries flagged new can be renamed or deleted; returning true consumes the long
        // press for every entry, so no item click follows it.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Accessory accessory = listAcc.get(position);
                boolean isnew = accessory.getIsNew();
                if (isnew) {
                    showLongClickDialog(position);
                }
                return true;
            }
        });

    }

    // 重命名或删除新添加的附件
    protected void showLongClickDialog(final int position) {
        // Reuses the photo-choice layout: the btn_phone button is hidden, and the other two are
        // relabeled as rename and delete.
        View outerView = LayoutInflater.from(mContext).inflate(R.layout.photo_choose_dialog, null);

        dialog = new Dialog(mContext, R.style.transparentFrameWindowStyle);
        dialog.setContentView(outerView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // Setting y to the full display height pushes the full-width window to the bottom edge,
        // giving a bottom-sheet look.
        wl.y = window.getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Button btn_PaizhaoSangchun = (Button) outerView.findViewById(R.id.btn_phone);
        btn_PaizhaoSangchun.setVisibility(View.GONE);
        TextView tv_line2 = (TextView) outerView.findViewById(R.id.text1);

        Button btn_Xiangce = (Button) outerView.findViewById(R.id.btn_mobilephone);
        btn_Xiangce.setText("重命名");
        btn_Xiangce.setVisibility(View.VISIBLE);

        TextView tv_line3 = (TextView) outerView.findViewById(R.id.text2);

        Button btn_tuya = (Button) outerView.findViewById(R.id.btn_message);
        btn_tuya.setText("删除");
        btn_tuya.setVisibility(View.VISIBLE);
        tv_line3.setVisibility(View.VISIBLE);

        btn_Xiangce.setVisibility(View.VISIBLE);
        Button btn_cancel = (Button) outerView.findViewById(R.id.btn_cancel);

        btn_cancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btn_Xiangce.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                //重命名
                dialog.dismiss();
                showReNameDialog(position);
            }
        });
        btn_tuya.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                //删除
                dialog.dismiss();
                deleteDialog(position);
            }
        });
    }

    //重命名dialog
    private void showReNameDialog(final int position) {
        // The EditText is pre-filled with the name up to its last dot, for example "a.b.jpg"
        // becomes "a.b", and all of it is selected so typing replaces it.
        final Accessory accessory = listAcc.get(position);
        dialog = new Dialog(mContext, R.style.myDialogTheme);
        View view = LayoutInflater.from(mContext).inflate(R.layout.edit_dialog, null);
        TextView tv_tital = (TextView) view.findViewById(R.id.tv_tital);
        tv_tital.setText("请填写文件名称");
        final EditText et_worklog = (EditText) view.findViewById(R.id.et_worklog);
        et_worklog.setText(accessory.getFileName().substring(0, accessory.getFileName().lastIndexOf(".")));
        Selection.selectAll(et_worklog.getText());//用于选中输入框中的全部文字。
        CommonUtils.openInputSoft(et_worklog);
        et_worklog.requestFocus();
        Button btn_ok = (Button) view.findViewById(R.id.btn_outwork_ok);
        btn_ok.setText("确定");
        Button btn_cancel = (Button) view.findViewById(R.id.btn_outwork_cancel);
        btn_cancel.setText("取消");
        dialog.setContentView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        Display display = activity.getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
        WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
        p.dimAmount = 0.8f;
        p.height = LayoutParams.WRAP_CONTENT;
        // The dialog is 90 percent of the screen width, measured from the Activity's display, so
        // activity must already be bound.
        p.width = (int) (display.getWidth() * 0.9); // 宽度为屏幕宽度的90%
        window.setAttributes(p); // 设置生效
        btn_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                CommonUtils.hideInputSoft(AccessoryView.this);
                try {
                    String etName = "";
                    // The type may be stored with or without a leading dot (recordings use ".aac",
                    // and updateAccessoryView stores "jpg"), so the extension is rebuilt either
                    // way: "x" plus "jpg" and "x" plus ".aac" give "x.jpg" and "x.aac".
                    if (accessory.getFileType().startsWith(".")) {
                        etName = et_worklog.getText() + accessory.getFileType();
                    } else {
                        etName = et_worklog.getText() + "." + accessory.getFileType();
                    }

                    // 原文件名带签名前缀时，新文件名保留该前缀
                    String four = accessory.getFileName().substring(0, 4);
                    String pattern = "(签名)";
                    boolean isMatch = four.contains(pattern);
                    String four2 = etName.substring(0, 4);
                    boolean isMatc2 = four2.contains(pattern);
                    // The prefix is re-added only when the old name starts with it and the new one
                    // does not. For example, old "(签名)p.png" with typed "new" gives "new.png",
                    // whose first four characters "new." lack it, so the name becomes
                    // "(签名)new.png".
                    if (isMatch && !isMatc2) {
                        etName = pattern + etName;
                    }

                    accessory.setFileName(etName);

                    // The Accessory object is changed in place, so refreshing the adapter is
                    // enough to show the new name.
                    _AccessoriesViewAdapter.notifyDataSetChanged();

                    // Message 276 tells the host a rename was applied, and 277 below tells it the
                    // dialog was cancelled; any exception above skips the notification and is only
                    // printed.
                    if (fHandler != null) {
                        fHandler.sendEmptyMessage(276);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        btn_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                CommonUtils.hideInputSoft(AccessoryView.this);
                if (fHandler != null) {
                    fHandler.sendEmptyMessage(277);
                }
            }
        });
        // The dialog cannot be dismissed with back, so the only ways out are the two buttons, and
        // both hide the keyboard.
        dialog.setCancelable(false);
        dialog.show();
    }

    // 删除dialog
    private void deleteDialog(final int position) {
        // The right button confirms; the entry is removed by position from the shared list.
        new CommonDialog(mContext, "您确定要删除吗？", "取消", "确定") {
            @Override
            public void onBtnRightClick() {
                this.dismiss();
                listAcc.remove(position);
                // Passing 1 expands the list and recounts the title, which keeps the count in step
                // after removal.
                updateListview(1);
            }

            @Override
            public void onBtnLeftClick() {
                this.dismiss();
            }
        }.show();
    }

    /**
     * Builds the add menu from the same bottom-sheet layout. Camera and album are shown by
     * default; signature and recording depend on the host type. Needs activity to be bound.
     */
    public void showdialogAddAcc(final Handler handler) {
        View outerView = LayoutInflater.from(activity).inflate(R.layout.photo_choose_dialog, null);

        dialog = new Dialog(activity, R.style.transparentFrameWindowStyle);
        dialog.setContentView(outerView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = window.getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Button btn_Xiangce = (Button) outerView.findViewById(R.id.btn_mobilephone);
        TextView tv_line2 = (TextView) outerView.findViewById(R.id.text2);

        Button btn_PaizhaoSangchun = (Button) outerView.findViewById(R.id.btn_phone);
        TextView tv_line3 = (TextView) outerView.findViewById(R.id.text1);

        Button btnTuya = (Button) outerView.findViewById(R.id.btn_message);
        TextView tv_line4 = (TextView) outerView.findViewById(R.id.tv_line);

        Button btnRecord = (Button) outerView.findViewById(R.id.btn_record);

        Button btn_cancel = (Button) outerView.findViewById(R.id.btn_cancel);

        btn_cancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tv_line2.setVisibility(View.VISIBLE);

        btn_PaizhaoSangchun.setText("手机相册上传图片");
        // On the three inspection screens, a stored ImageUploadLimit of 1 hides the album option
        // so only camera photos can be added; a missing key reads as 0 and keeps it.
        if (activity instanceof InspectionPointItemActivity || activity instanceof DecorateInspectActivity || activity instanceof InspectionPictureActivity) {
            SharedPreferences spfUser = activity.getSharedPreferences("Config", 0);
            int v = spfUser.getInt("ImageUploadLimit", 0);
            if (v == 1) {// 当是只能上传拍照图片时，将相册按钮隐藏
                btn_PaizhaoSangchun.setVisibility(View.GONE);
            } else {
                btn_PaizhaoSangchun.setVisibility(View.VISIBLE);
            }
        } else {
            btn_PaizhaoSangchun.setVisibility(View.VISIBLE);
        }

        btn_Xiangce.setText("拍照上传图片");
        btn_Xiangce.setVisibility(View.VISIBLE);

        btnTuya.setText("签名");
        // The signature option appears only on these three hosts; the separator next to it follows
        // its visibility.
        if (activity instanceof UndertakeCheckActivity || activity instanceof DispatchInfoActivity || activity instanceof ExpressDeliverySignActivity) {
            btnTuya.setVisibility(View.VISIBLE);
            tv_line3.setVisibility(View.VISIBLE);
        } else {
            btnTuya.setVisibility(View.GONE);
            tv_line3.setVisibility(View.GONE);
        }

        // picture页面不能录音
        if (activity instanceof PictureActivity2 || activity instanceof RecheckPictureActivity || activity instanceof PictureActivity || activity instanceof InspectionPictureActivity) {
            btnRecord.setVisibility(View.GONE);
            tv_line4.setVisibility(View.GONE);
        } else {
            btnRecord.setText("录音");
            btnRecord.setVisibility(View.VISIBLE);
            tv_line4.setVisibility(View.VISIBLE);
        }

        // The button labeled for camera upload calls PaiZhao, and the one labeled for album upload
        // calls XiangCe; both close the menu first.
        btn_Xiangce.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                // 提供相机拍照功能
                PaiZhao(activity, handler);
            }
        });
        btn_PaizhaoSangchun.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                XiangCe(activity, handler);
            }
        });
        btnTuya.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // 涂鸦
                Intent intentTuya = new Intent(activity, TuyaActivity1.class);
                // The signature screen is started for result with request code 32, so its output
                // goes to the host Activity's onActivityResult.
                activity.startActivityForResult(intentTuya, 32);

            }
        });
        btnRecord.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // 录音
                // 判断是否有SD卡
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // Recording is offered only when external storage is mounted; otherwise a
                    // toast is shown and no dialog opens.
                    showVoiceDialog();
                } else {
                    Toast.makeText(mContext, "SD卡没有挂载,无法进行录音", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds a small popup anchored to the top-right corner instead of a bottom sheet, with the
     * same camera, album, signature and recording actions as showdialogAddAcc.
     */
    public void showTabMoreDialog(final Handler handler) {
        View outerView = LayoutInflater.from(activity).inflate(R.layout.tab_more_dialog1, null);

        dialog = new Dialog(activity, R.style.recordFrameWindowStyle);
        dialog.setContentView(outerView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.RIGHT | Gravity.TOP);
        WindowManager.LayoutParams wl = window.getAttributes();
        // The offsets of 10dp and 45dp are measured from the right and top edges because of the
        // gravity set above.
        wl.x = CommonUtils.dip2px(activity, 10);
        wl.y = CommonUtils.dip2px(activity, 45);
        wl.width = LayoutParams.WRAP_CONTENT;
        wl.height = LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        TextView tv_item1 = (TextView) outerView.findViewById(R.id.tv_item1);
        TextView tv_item2 = (TextView) outerView.findViewById(R.id.tv_item2);
        TextView tv_item_line = (TextView) outerView.findViewById(R.id.text2);
        tv_item_line.setVisibility(View.GONE);
        TextView tv_item3 = (TextView) outerView.findViewById(R.id.tv_item3);
        tv_item3.setVisibility(View.GONE);
        TextView tv_item4 = (TextView) outerView.findViewById(R.id.tv_item4);

        tv_item1.setText("拍照");
        Drawable drawable1 = getResources().getDrawable(R.drawable.ic_paizhao);
        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
        tv_item1.setCompoundDrawables(drawable1, null, null, null);

        tv_item2.setText("相册");
        Drawable drawable2 = getResources().getDrawable(R.drawable.ic_xiangce);
        drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
        tv_item2.setCompoundDrawables(drawable2, null, null, null);

        tv_item4.setVisibility(View.VISIBLE);
        tv_item4.setText("录音");
        Drawable drawable3 = getResources().getDrawable(R.drawable.ic_luyin);
        drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
        tv_item4.setCompoundDrawables(drawable3, null, null, null);

        // tv_item3 is hidden a few lines earlier and then shown again here only for these two
        // hosts; the final state comes from this branch.
        if (activity instanceof UndertakeCheckActivity || activity instanceof DispatchInfoActivity) {
            tv_item3.setVisibility(View.VISIBLE);
        } else {
            tv_item3.setVisibility(View.GONE);
        }
        
        // Unlike the bottom-sheet menu, only the decoration-inspection host applies the
        // ImageUploadLimit flag here.
        if (activity instanceof DecorateInspectActivity) {// 装饰巡检
            SharedPreferences spfUser = activity.getSharedPreferences("Config", 0);
            int v = spfUser.getInt("ImageUploadLimit", 0);
            if (v == 1) {// 当是只能上传拍照图片时，将相册按钮隐藏
                tv_item2.setVisibility(View.GONE);
            } else {
                tv_item2.setVisibility(View.VISIBLE);
            }
        } else {
            tv_item2.setVisibility(View.VISIBLE);
        }

        tv_item3.setText("签名");
        Drawable drawable4 = getResources().getDrawable(R.drawable.ic_qianming);
        drawable4.setBounds(0, 0, drawable4.getMinimumWidth(), drawable4.getMinimumHeight());
        tv_item3.setCompoundDrawables(drawable4, null, null, null);

        tv_item1.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                // 提供相机拍照功能
                PaiZhao(activity, handler);
            }
        });
        tv_item2.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                XiangCe(activity, handler);
            }
        });
        // Same signature launch as in the bottom-sheet menu: the result comes back to the host
        // with request code 32.
        tv_item3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // 涂鸦
                Intent intentTuya = new Intent(activity, TuyaActivity1.class);
                activity.startActivityForResult(intentTuya, 32);

            }
        });
        tv_item4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // 录音
                // 判断是否有SD卡
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    showVoiceDialog();
                } else {
                    Toast.makeText(mContext, "SD卡没有挂载,无法进行录音", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // 录音
    protected void showVoiceDialog() {
        // The recorder reports to this view's private handler, not to the host, so the recording
        // ends up in recordFinish.
        RecordDialog recordDialog = new RecordDialog(mContext, handler);
        recordDialog.show();
    }

    /**
     * Opens an image picker with request code 31; the chosen image is delivered to the host
     * Activity, which is expected to feed it back through updateAccessoryView.
     */
    private void XiangCe(Activity activity, Handler handler) {
        // The inspection-point host receives message 8001 with the current date plus time before
        // the picker opens, so it can stamp the picture.
        if (activity instanceof InspectionPointItemActivity) {
            String dateString = (BaseActivity.getNowDate()) + (BaseActivity.getNowTimeWithSecond());
            Message message = handler.obtainMessage();
            message.obj = dateString;
            message.what = 8001;
            handler.sendMessage(message);
        }
        // 调用系统相册
        if (Build.VERSION.SDK_INT < 19) {
            // Below API 19, GET_CONTENT with an image type is used; from API 19 on, PICK on the
            // external images collection is used.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            activity.startActivityForResult(Intent.createChooser(intent, "选择图片"), 31);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            activity.startActivityForResult(Intent.createChooser(intent, "选择图片"), 31);
        }
    }

    /**
     * Starts the camera with a target file in the Jeez-cache folder of external storage, and
     * before that tells the host where the file will be, since with EXTRA_OUTPUT the file is the
     * only place the photo lands.
     */
    private void PaiZhao(Activity activity, Handler handler) {
        String imgPath = "";
        String state = Environment.getExternalStorageState();
        // imgPath stays empty unless storage is mounted, and the empty check below then aborts
        // with a toast before any message is sent.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File fileDir = Environment.getExternalStorageDirectory();
            imgPath = fileDir.getAbsolutePath() + "/Jeez-cache/";

            File file = new File(imgPath);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        if (CommonHelper.isEmpty(imgPath)) {
            Toast.makeText(mContext, "无法保存照片，请检查SD卡是否挂载", Toast.LENGTH_SHORT).show();
            return;
        }
        // The name is fourteen timestamp digits plus ".jpg"; its resolution is one second, so two
        // captures in the same second map to the same file.
        String imgName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";

        final Uri mUri = Uri.fromFile(new File(imgPath, imgName));
        String path = imgPath + imgName;
        // 通知记录照片保存路径
        Message message0 = handler.obtainMessage();
        // Message 8000 carries the full path; the host has to store it before the camera result
        // arrives with request code 30.
        message0.obj = path;
        message0.what = 8000;
        handler.sendMessage(message0);

        // 巡检点需要记录创建日期和时间
        if (activity instanceof InspectionPointItemActivity) {
            // Only the inspection-point host also gets message 8001 with the date and time.
            String dateString = (BaseActivity.getNowDate()) + (BaseActivity.getNowTimeWithSecond());
            Message message = handler.obtainMessage();
            message.obj = dateString;
            message.what = 8001;
            handler.sendMessage(message);

        }
        // 指定存储路径，这样就可以保存原图了
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
        activity.startActivityForResult(intent, 30);
    }

    /**
     * Opens the tapped entry. It reads the Accessory from the row tag set in getView, not from
     * listAcc by position, and it does nothing while a dialog is showing.
     */
    private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Accessory acc = (Accessory) view.getTag();
            if (dialog != null && dialog.isShowing()) {

            } else {
                // 判断是否是新添加的附件
                boolean isnew = acc.getIsNew();
                // Entries from the server open from filePath when one is set; otherwise they open
                // from a cached copy or are downloaded first.
                if (!isnew) { // 不是新添加的附件
                    // filePath不为空，判断是否打开
                    String filePath = acc.getFilePath();
                    if (!TextUtils.isEmpty(filePath)) {
                        // The type is taken from the last dot onward, for example "/x/r.pdf" gives
                        // ".pdf"; a path with no dot falls back to ".jpg".
                        String type = filePath.indexOf(".") > -1 ? filePath.substring(filePath.lastIndexOf("."), filePath.length()) : ".jpg";
                        CommonHelper.openDownload(filePath, mContext, type);
                    } else {
                        String path = CommonHelper.getConfigSingleStringKey(
                                mContext, "DbNumber");
                        // The cache name joins the DbNumber config value, "d" and the attachment
                        // id. For DbNumber "K", id 12 and type "pdf", the path is
                        // "/sdcard/Jeez-cache/Kd12.pdf".
                        String clipName = path + "d" + String.valueOf(acc.getAccessoriesID());
                        String fileshortname = "/sdcard/Jeez-cache/" + clipName + "." + acc.getFileType();
                        File file = new File(fileshortname);
                        if (file.exists()) {
                            CommonHelper.openDownload(fileshortname, mContext, acc.getFileType());
                        } else {
                            // The spinner is shown before the async download starts; the private
                            // handler dismisses it when either listener fires.
                            loading(mContext);
                            // 本地没有缓存时下载附件
                            String fileName = acc.getFileName();
                            int accessoryId = acc.getAccessoriesID();
                            String type = acc.getFileType();
                            Log.d("zhangjie", "accessoryId = " + accessoryId);
                            Log.d("zhangjie", "fileName = " + fileName);
                            DownloadAccessoriesAsync _DownloadAccessoriesAsync = new DownloadAccessoriesAsync(mContext, accessoryId, fileName, type);
                            // Success and failure are reported through these two listeners, which
                            // only post messages, so the UI work happens in handleMessage.
                            _DownloadAccessoriesAsync.OkListenerSource.addListener(okListener);// 创建成功监听
                            _DownloadAccessoriesAsync.FailedListenerSource.addListener(failedListener);// 创建失败监听
                            _DownloadAccessoriesAsync.execute();
                        }
                    }
                } else {// 是新添加的附件，直接打开本地文件
                    // New entries are local files, so they open directly from their path; any
                    // exception becomes a toast.
                    try {
                        CommonHelper.openDownload(acc.getFilePath(), mContext, acc.getFileType());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, "无法打开该附件", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    /**
     * Receives download results and recording results. Cases 1 and 2 assume loading() already ran,
     * because they dismiss loadingBar.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    loadingBar.dismiss();

                    break;
                // On failure, the error text carried by the message is shown as a long toast when
                // it is a non-empty string.
                case 2:
                    loadingBar.dismiss();
                    if (msg.obj != null) {
                        String tips = (String) msg.obj;
                        if (!TextUtils.isEmpty(tips)) {
                            Toast.makeText(mContext, tips, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                // The recorder posts a Voice object, which recordFinish turns into a new
                // attachment.
                case RecordDialog.MSG_RECORD_FINISH:
                    recordFinish(msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Download success posts message 1, which only closes the spinner; opening the file is left to
     * the download task.
     */
    private MyEventListener okListener = new MyEventListener() {
        public void doEvent(Object s, Object obj) {
            handler.sendEmptyMessage(1);
        }
    };
    private MyEventListener failedListener = new MyEventListener() {
        @Override
        public void doEvent(Object s, Object obj) {
            // A failure is forwarded only when it carries an object; its toString becomes the
            // toast text.
            if (obj != null) {
                Message msg = handler.obtainMessage();
                msg.what = 2;
                msg.obj = obj.toString();
                handler.sendMessage(msg);
            }
        }
    };

    /**
     * 录音完成，
     * 将录音添加到附件中，并显示在附件列表中。
     */
    private void recordFinish(Object msg) {
        // A null payload adds nothing, but the list is still expanded and the title recounted.
        Voice voice = (Voice) msg;
        if (voice != null) {
            String name = voice.getName();
            String path = voice.getFilePath();
            String data = voice.getData();
            Accessory acc = new Accessory();
            acc.setFileName(name);
            // The type is stored with a leading dot, unlike updateAccessoryView, so the rename
            // code and the icon choice accept both forms.
            acc.setFileType(".aac");
            acc.setFilePath(path);
            acc.setFileData(data);
            acc.setIsNew(true);
            listAcc.add(acc);
        }
        updateListview(1);
    }

    /**
     * Replaces only the host Handler, leaving the bound Activity unchanged.
     */
    public void setHandler(Handler fHandler) {
        this.fHandler = fHandler;
    }

    /**
     * Must be called before any add menu or rename dialog is shown. On the picture screens the
     * title row is hidden, so the list cannot be collapsed from the UI.
     */
    public void bindActivityAndHandler(Activity activity, Handler fHandler) {
        this.activity = activity;
        this.fHandler = fHandler;
        if (activity instanceof PictureActivity2 || activity instanceof PictureActivity || activity instanceof RecheckPictureActivity || activity instanceof InspectionPictureActivity) {
            ll_title.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps in the host's list and keeps the adapter on the same reference. Picture screens get
     * the list expanded, and every other host gets it collapsed with the count in the title.
     */
    public void bind(List<Accessory> listData) throws Exception {
        this.listAcc = listData;
        if (_AccessoriesViewAdapter != null) {
            _AccessoriesViewAdapter.mList = listAcc;
        }
        if (activity instanceof PictureActivity2 || activity instanceof PictureActivity || activity instanceof RecheckPictureActivity || activity instanceof InspectionPictureActivity) {
            updateListview(1);
        } else {
            updateListview(0);
        }
    }

    /**
     * Replaces the list and the host Handler and makes sure an adapter exists, without changing
     * expansion or the title count.
     */
    public void bind(List<Accessory> listData, Handler fHandler) throws Exception {
        this.fHandler = fHandler;
        this.listAcc = listData;
        if (_AccessoriesViewAdapter != null) {
            _AccessoriesViewAdapter.mList = listAcc;
        }
        if (listAcc == null || listAcc.size() == 0) {
            if (_AccessoriesViewAdapter != null) {
                _AccessoriesViewAdapter.notifyDataSetChanged();
            }
        }
        // The first call creates and attaches the adapter, and later calls only refresh it.
        if (_AccessoriesViewAdapter != null) {
            _AccessoriesViewAdapter.notifyDataSetChanged();
        } else {
            AccessoriesViewAdapter adapter = new AccessoriesViewAdapter(listAcc);
            _AccessoriesViewAdapter = adapter;
            mListView.setAdapter(_AccessoriesViewAdapter);
        }
    }

    /**
     * @param size 为1时展开附件列表，否则收起
     */
    public void updateListview(int size) {
        // Both branches refresh the title count, for example "附件（3）" for three entries, and only
        // the visibility and the arrow differ.
        if (size == 1) {
            isExpanded = true;
            mListView.setVisibility(View.VISIBLE);
            iv_acc.setImageResource(R.drawable.ic_shixin_jiantou_xia);
            tv_acc_title.setText("附件（" + listAcc.size() + "）");
        } else {
            isExpanded = false;
            mListView.setVisibility(View.GONE);
            iv_acc.setImageResource(R.drawable.ic_shixin_jiantou_you);
            tv_acc_title.setText("附件（" + listAcc.size() + "）");
        }

        // The adapter is created here if bind(List, Handler) has not run yet, so the list view
        // always ends up with an adapter.
        if (_AccessoriesViewAdapter != null) {
            _AccessoriesViewAdapter.notifyDataSetChanged();
        } else {
            AccessoriesViewAdapter adapter = new AccessoriesViewAdapter(listAcc);
            _AccessoriesViewAdapter = adapter;
            mListView.setAdapter(_AccessoriesViewAdapter);
        }
        // The whole widget is made visible on every refresh, even if the host hid it before.
        this.setVisibility(View.VISIBLE);
    }

    /**
     * Adds a local file as a new attachment and expands the list. For "/x/Jeez-cache/img.png", the
     * name is "img.png" and the type is "png", stored without a dot.
     */
    public void updateAccessoryView(String path) {
        Accessory acc = new Accessory();
        String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
        acc.setFileName(fileName);
        String type = path.substring(path.lastIndexOf(".") + 1, path.length());
        // A path ending in a dot yields an empty type, which defaults to "jpg".
        if (TextUtils.isEmpty(type)) {
            type = "jpg";
            acc.setFileType(type);
        } else {
            acc.setFileType(type);
        }
        acc.setFilePath(path);
        acc.setIsNew(true);
        listAcc.add(acc);
        updateListview(1);
    }

    /**
     * 是否显示“添加附件按钮”
     */
    public void setAddBtnVisible(boolean boo) {
        // Controls whether the add button is shown at all; setAddBtnEnable leaves it visible but
        // stops it taking clicks.
        if (boo) {
            tv_add_acc.setVisibility(View.VISIBLE);
        } else {
            tv_add_acc.setVisibility(View.GONE);
        }
    }

    /**
     * 设置附件“添加 按钮”是否可用
     */
    public void setAddBtnEnable(boolean boo) {
        tv_add_acc.setEnabled(boo);
    }

    /**
     * Adapter over the shared attachment list. Each row shows the name, a size and an icon chosen
     * from the file type.
     */
    private class AccessoriesViewAdapter extends BaseAdapter {

        /**
         * Holds the same List object as listAcc; bind reassigns it when the host supplies a new
         * list.
         */
        private List<Accessory> mList;

        public AccessoriesViewAdapter(List<Accessory> listData) {
            mList = listData;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Accessory getItem(int position) {
            return mList.get(position);
        }

        /**
         * Every row reports id 0, and the click handlers identify entries by position or by the
         * row tag instead.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Takes the size as the count FileInputStream.available reports for the file, and returns
         * 0 with a log line when the file does not exist.
         */
        private long getFileSize(File f) throws Exception {
            long size = 0;
            if (f.exists()) {
                FileInputStream fis = null;
                fis = new FileInputStream(f);
                size = fis.available();
                fis.close();
            } else {
                Log.e("获取文件大小", "文件不存在!");
            }
            return size;
        }

        /**
         * Adds up the sizes of the files in a directory, descending into subdirectories
         * recursively.
         */
        private long getFileSizes(File f) throws Exception {// 取得文件夹大小
            long size = 0;
            File flist[] = f.listFiles();
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    size = size + getFileSizes(flist[i]);
                } else {
                    size = size + getFileSize(flist[i]);
                }
            }
            return size;
        }

        /**
         * Picks the largest unit below the value, using binary steps of 1024. For example, 1536
         * bytes gives 1536/1024 = 1.5, formatted "1.50K".
         */
        private String FormetFileSize(long fileS) {
            DecimalFormat df = new DecimalFormat("#.00");
            String fileSizeString = "";
            // Zero is handled apart, because the "#.00" pattern would print 0 as ".00".
            if (fileS == 0) {
                fileSizeString = "0B";
            } else if (fileS < 1024) {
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
            // Rows are recycled, so every field below is set on each call to overwrite what a
            // previous entry left in them.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.accessories_view, null);
            }
            Accessory acc = mList.get(position);
            LinearLayout ll_prob_type = (LinearLayout) convertView.findViewById(R.id.ll_prob_type);
            ImageView iv_file = (ImageView) convertView.findViewById(R.id.iv_file);
            TextView tv_fileName = (TextView) convertView.findViewById(R.id.tv_fileName);
            TextView tv_fileSize = (TextView) convertView.findViewById(R.id.tv_fileSize);
            TextView tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
            tv_fileName.setText(acc.getFileName());
            tv_fileName.setTextColor(Color.parseColor("#282828"));
            tv_fileSize.setTextColor(Color.parseColor("#787878"));
            // Entries with no stored size, such as new local files, are measured from their path;
            // a missing or unreadable path only logs, and the size text keeps its old value.
            if (acc.getFileSize() == 0) {// 没有大小时从本地文件计算
                try {
                    File file = new File(acc.getFilePath());
                    long size = 0L;
                    if (file.isDirectory()) {
                        size = getFileSizes(file);
                    } else {
                        size = getFileSize(file);
                    }
                    tv_fileSize.setText(FormetFileSize(size));
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("获取文件大小", "获取失败!");
                }
            } else {
                // A stored size is shown as the raw number with "K" appended, with no unit
                // conversion.
                tv_fileSize.setText(acc.getFileSize() + "K");
            }
            tv_delete.setVisibility(View.GONE);
            tv_fileSize.setVisibility(View.VISIBLE);
            // The type is lower-cased and matched by suffix, so ".DOCX" and "docx" both pick the
            // Word icon, and any type not listed shows the picture icon.
            if (!TextUtils.isEmpty(acc.getFileType())) {// .doc .ppt .pdf .xls .pic .txt
                String fileType = acc.getFileType().toLowerCase();
                if (fileType.endsWith("doc") || fileType.endsWith("docx")) {
                    iv_file.setImageResource(R.drawable.word);
                } else if (fileType.endsWith("ppt") || fileType.endsWith("pptx")) {
                    iv_file.setImageResource(R.drawable.ppt);
                } else if (fileType.endsWith("xls") || fileType.endsWith("xlsx")) {
                    iv_file.setImageResource(R.drawable.xls);
                } else if (fileType.endsWith("txt")) {
                    iv_file.setImageResource(R.drawable.txt);
                } else if (fileType.endsWith("pdf")) {
                    iv_file.setImageResource(R.drawable.pdf);
                } else if (fileType.endsWith("aac") || fileType.endsWith("mp3")) {
                    iv_file.setImageResource(R.drawable.luyin);
                } else {// 其余按图片显示
                    iv_file.setImageResource(R.drawable.pic);
                }
            } else {// 其余按图片显示
                iv_file.setImageResource(R.drawable.pic);
            }
            // itemClick reads the Accessory back from this tag, so the tag must be set on every
            // bind.
            convertView.setTag(acc);
            return convertView;
        }

    }
}
