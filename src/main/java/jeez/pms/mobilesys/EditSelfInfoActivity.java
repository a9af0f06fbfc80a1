/*
 * Shows the signed-in user's profile for editing, loading the stored values from the local
 * SelfInfoDb and showing the avatar from an image cached on external storage, which a GetNewHead
 * call then refreshes. Tapping the avatar row opens a bottom dialog that starts the gallery or the
 * camera, and onActivityResult loads the chosen file into myBitmap through sethead. Tapping the
 * edit button builds an XML request with CommonHelper.EditSelfInfoXml, adding the Base64 PNG
 * avatar when flag is set. EditSelfInfoAsync sends that XML to UpdatePersonalInfo and, on success,
 * updates the local database, rewrites the cached avatar, broadcasts "change_head_complete" and
 * finishes. The fields type, theLarge, flag and myBitmap carry picker state between these
 * callbacks and across recreation.
 */
package jeez.pms.mobilesys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jeez.pms.adapter.SpinnerAdapter;
import jeez.pms.bean.ContentValue;
import jeez.pms.bean.CultrueDegreee;
import jeez.pms.bean.Head;
import jeez.pms.bean.PersonalData;
import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.SortModel;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.chat.utils.ToastUtil;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.SelfInfoDb;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;
import jeez.pms.view.CommonDialog;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Every callback and every onPostExecute below runs on the main thread and shares these fields;
 * only the doInBackground methods read cxt and EmployeeID from a worker thread.
 */
public class EditSelfInfoActivity extends BaseActivity {
    private Context cxt;
    /**
     * IMAGE and CAMERA are both the request codes passed to startActivityForResult and the values
     * stored in type; onRestoreInstanceState compares against the literals 1 and 2, so these must
     * keep those values.
     */
    public static final int IMAGE = 1;
    public static final int CAMERA = 2;
    private RelativeLayout rl_head;
    private ImageView im_head;
    private RelativeLayout rl_emailbox;
    private RelativeLayout rl_phone;
    private RelativeLayout rl_mobilephone;
    private RelativeLayout rl_birthday;

    private TextView tv_edit;
    private ImageButton bt_back;
    private TextView tv_name;
    private TextView tv_post;
    private EditText et_email;
    private EditText et_phone;
    private EditText et_mobilephone;
    private Spinner sp_culturedegree;
    private EditText et_birthday;
    private EditText et_birthaddress;
    private EditText et_address;
    private String email;
    private String phone;
    private String mobilephone;
    private SortModel sortModel;
    private int itemid;
    private String itemname;
    private String EmployeeID;
    private String UserID;
    /**
     * Absolute path of the file the camera is told to write, set before the camera starts and
     * saved under "url" so it survives the activity being destroyed while the camera is open.
     */
    private String theLarge;
    private Uri origUri;
    /**
     * Zero until a picker button is pressed, then IMAGE or CAMERA; it is saved under "type" and
     * decides the restore path.
     */
    private int type;
    /**
     * True only when sethead has loaded an existing file into myBitmap, which tells the submit
     * handler to send the avatar.
     */
    private boolean flag = false;
    /**
     * Thumbnail last loaded by sethead; encoded as PNG on submit, written to the cache after a
     * successful update, and recycled in onDestroy.
     */
    private Bitmap myBitmap;
    /**
     * Avatar thumbnail size in pixels, used for both sides; for example, 60 dp at density 3.0
     * gives 180.0, cast to 180.
     */
    private int  width;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.editselfinfo);
        CommonHelper.initSystemBar(this);
        cxt = this;
        // When this config flag is true, tapping the edit button builds no XML and sends no
        // request.
        isUnderLine = CommonHelper.getConfigSingleboolKey(this, "isUnderLine");
        width = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 60, cxt.getResources().getDisplayMetrics());

        // initview must run before setlistener and filldata, because both dereference the view
        // fields it assigns.
        initview();
        setlistener();
        // On recreation after a picker was used the restore path runs filldata itself; otherwise
        // (fresh start, or saved type 0) filldata and getnewhead run here. The framework also
        // calls onRestoreInstanceState again after onStart, so that logic runs twice and must
        // stay repeatable.
        if (savedInstanceState != null && savedInstanceState.getInt("type") != 0) {
            onRestoreInstanceState(savedInstanceState);      // 恢复保存的状态
        } else {
            filldata();
            getnewhead();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // theLarge is null unless the camera was used, and getString returns that null on restore,
        // which sends the restore to the cached-file fallback.
        outState.putString("url", theLarge);
        outState.putInt("type", type);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Both picker cases refill the text first; only the camera case reloads the photo from the
        // saved path, because a gallery pick does not save its file path.
        String url = "";
        if (savedInstanceState != null) {
            url = savedInstanceState.getString("url");
            int savedType = savedInstanceState.getInt("type");
            if (savedType == 1) {
                filldata();
            } else if (savedType == 2) {
                filldata();
                sethead(url);
            }
        }
        // With no saved path, the avatar falls back to a cache file named only by EmployeeID,
        // which therefore must already be set by an earlier filldata.
        if (TextUtils.isEmpty(url)) {
            String s = "/sdcard/Jeez-cache/" + EmployeeID + ".jpg";
            sethead(s);
        }
        // The superclass call restores the view state saved by the framework after filldata has
        // written the stored values, so edits made before recreation win over database values.
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void setlistener() {
        bt_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showBackDialog();
            }
        });

        tv_edit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A value of 1 blocks editing with a toast; any other value lets the submit go
                // ahead.
                if (1 == CommonUtils.IsEditPersonalInfo) {
                    ToastUtil.toastLong(getApplicationContext(), "抱歉，您没有编辑个人资料的权限");
                }else{
                        // A field still showing the placeholder "未填写" is sent as an empty string,
                        // so "未填写" becomes "" while any typed text is sent as is.
                        email = et_email.getText().toString().equals("未填写") ? "" : et_email.getText().toString();
                        phone = et_phone.getText().toString().equals("未填写") ? "" : et_phone.getText().toString();
                        mobilephone = et_mobilephone.getText().toString().equals("未填写") ? "" : et_mobilephone.getText().toString();
                        String birthday = "";
                        String birthaddress = "";
                        String address = "";
                        birthday = et_birthday.getText().toString().equals("未填写") ? "" : et_birthday.getText().toString();
                        birthaddress = et_birthaddress.getText().toString().equals("未填写") ? "" : et_birthaddress.getText().toString();
                        address = et_address.getText().toString().equals("未填写") ? "" : et_address.getText().toString();
                        String xml = "";
                        String headBase64 = "";
                        if (!isUnderLine) {
                            // 上传头像
                            if (flag) {
                                byte[] bitmapByte = Bitmap2Bytes(myBitmap);
                                headBase64 = Base64.encodeToString(bitmapByte, Base64.DEFAULT);
                                xml = CommonHelper.EditSelfInfoXml(email, phone, mobilephone, birthday, birthaddress, address, 1, headBase64);
                                Log.i("xml", xml);
                                // Clearing flag means a second submit with no new pick does not
                                // resend the same avatar.
                                flag = false;
                            }
                            // 不上传头像
                            else {
                                xml = CommonHelper.EditSelfInfoXml(email, phone, mobilephone, birthday, birthaddress, address, 0, "");
                                Log.i("xml", xml);
                                flag = false;
                            }

                            // The SOAP call runs off the main thread; its result is handled in
                            // EditSelfInfoAsync.onPostExecute.
                            new EditSelfInfoAsync().execute(xml);
                        }
                }
            }
        });
        rl_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showdialog();
            }
        });
        et_birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDateDialog(et_birthday, cxt);
            }
        });
        rl_birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDateDialog(et_birthday, cxt);
            }
        });
    }

    /**
     * The left button "放弃" drops the edits and closes the screen; the right button only dismisses
     * the dialog so editing can continue.
     */
    protected void showBackDialog() {
        CommonDialog dialog = new CommonDialog(cxt, "是否放弃对个人资料的修改", "放弃",
                "继续编辑") {

            @Override
            public void onBtnRightClick() {
                dismiss();

            }

            @Override
            public void onBtnLeftClick() {
                dismiss();
                finish();
            }
        };
        dialog.show();

    }

    /**
     * Empty values always pass; non-empty ones are checked with the mobile number first, and the
     * first failure shows an alert and returns false.
     */
    private boolean validate() {
        if (!TextUtils.isEmpty(mobilephone)) {
            if (!isMPhoneNumberValid(mobilephone)) {
                alert("输入的手机号码格式不正确");
                return false;
            }
        }
        if (!TextUtils.isEmpty(email)) {
            if (!checkEmail(email)) {
                alert("输入的邮箱地址不正确");
                return false;
            }
        }
        return true;
    }

    private boolean checkEmail(String email) {
        String check = "^[0-9a-z_]+@(([0-9a-z]+)[.]){1,2}[a-z]{2,3}$";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(email);
        return matcher.matches();
    }

    // 手机号验证
    private boolean isMPhoneNumberValid(String phoneNumber) {
        boolean isValid = false;
        // matches() needs the whole input, so each branch means exactly 11 digits starting with
        // 13, 15 or 18: "13812345678" passes and "14712345678" fails.
        String expression = "^13[0-9]{1}[0-9]{8}$|15[0-9]{1}[0-9]{8}$|18[0-9]{1}[0-9]{8}$";
        CharSequence inputStr = phoneNumber;
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    // 固话验证
    private boolean isPhoneNumberValid(String phoneNumber) {
        boolean isValid = false;
        // A leading 0, 2 to 3 more digits and then 7 to 8 digits gives 10 to 12 digits in all; for
        // example, "01012345678" has 11 and passes.
        String expression = "0\\d{2,3}\\d{7,8}";
        CharSequence inputStr = phoneNumber;
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * PNG is lossless, so the quality value 100 has no effect, and the output may be larger than
     * the JPEG the bitmap came from.
     */
    public byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Each axis is scaled on its own, so the aspect ratio is not kept; 200x100 scaled to 60x60
     * uses factors 0.3 and 0.6.
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) width / w);
        float scaleHeight = ((float) height / h);
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newBmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        return newBmp;
    }

    /**
     * The drawable must report a positive intrinsic width and height, because Bitmap.createBitmap
     * rejects sizes of zero or less.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth(); // 取drawable的长宽
        int height = drawable.getIntrinsicHeight();
        // Drawables that are not opaque need ARGB_8888 to keep alpha; opaque ones use RGB_565 at
        // two bytes per pixel.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565; // 取drawable的颜色格式
        Bitmap bitmap = Bitmap.createBitmap(width, height, config); // 建立对应bitmap
        Canvas canvas = new Canvas(bitmap); // 建立对应bitmap的画布
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas); // 把drawable内容画到画布中
        return bitmap;
    }

    /**
     * Setting wl.y to the display height and the width to fill the parent anchors the dialog to
     * the bottom edge as a full-width sheet.
     */
    protected void showdialog() {
        View contextView = LayoutInflater.from(cxt).inflate(R.layout.photo_choose_dialog, null);
        final Dialog dlg = new Dialog(cxt, R.style.transparentFrameWindowStyle);
        dlg.setContentView(contextView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        Display d = window.getWindowManager().getDefaultDisplay();
        wl.y = d.getHeight();
        wl.width = ViewGroup.LayoutParams.FILL_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dlg.onWindowAttributesChanged(wl);
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();

        Button btn_phone = (Button) contextView.findViewById(R.id.btn_phone);
        // The shared layout is reused with its first button hidden and the other two relabelled as
        // the gallery and camera choices.
        btn_phone.setVisibility(View.GONE);
        TextView text1 = (TextView) contextView.findViewById(R.id.text1);
        Button btn_phonephone = (Button) contextView.findViewById(R.id.btn_mobilephone);
        btn_phonephone.setText("手机相册上传图片");
        btn_phonephone.setVisibility(View.VISIBLE);
        TextView text2 = (TextView) contextView.findViewById(R.id.text2);
        text2.setVisibility(View.VISIBLE);
        Button btn_message = (Button) contextView.findViewById(R.id.btn_message);
        btn_message.setText("拍照上传图片");
        btn_message.setVisibility(View.VISIBLE);
        Button btn_cancel = (Button) contextView.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        btn_phonephone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // type is set before the picker starts so that onSaveInstanceState records it if
                // the activity is destroyed while the picker is open.
                type = IMAGE;
                dlg.dismiss();
                // Below API 19 ACTION_GET_CONTENT is used, and from API 19 ACTION_PICK on external
                // MediaStore images; both return a content URI that onActivityResult passes to
                // getUploadTempFile.
                if (Build.VERSION.SDK_INT < 19) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, "选择图片"), IMAGE);
                } else {
                    Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    pickIntent.setType("image/*");
                    startActivityForResult(Intent.createChooser(pickIntent, "选择图片"), IMAGE);
                }
            }
        });

        btn_message.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                type = CAMERA;
                dlg.dismiss();
                String externalDirPath = "";
                // If storage is not mounted, externalDirPath stays empty, so the alert below fires
                // and the camera is not started.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    externalDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Jeez-cache/";
                    File externalDir = new File(externalDirPath);
                    if (!externalDir.exists()) {
                        externalDir.mkdirs();
                    }
                }
                if (CommonHelper.isEmpty(externalDirPath)) {
                    alert("无法保存照片，请检查SD卡是否挂载");
                    return;
                }
                // The file name is 14 timestamp digits in yyyyMMddHHmmss form plus ".jpg", so
                // photos taken in different seconds never share a name.
                String dateStr = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
                Uri mOrigUri = Uri.fromFile(new File(externalDirPath, dateStr));
                origUri = mOrigUri;
                // With EXTRA_OUTPUT set the camera writes to this file, and onActivityResult loads
                // the photo from theLarge rather than from the returned intent.
                theLarge = externalDirPath + dateStr;
                Intent intentTakePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intentTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT, mOrigUri);
                startActivityForResult(intentTakePhoto, CAMERA);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves the current avatar, myBitmap and flag as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case IMAGE:
                    sethead(getUploadTempFile(data.getData()));
                    break;
                case CAMERA:
                    sethead(theLarge);
                    break;
            }
        } else {
            return;
        }
    }

    /**
     * A missing file clears flag, so no avatar is uploaded, but it leaves myBitmap and the shown
     * image unchanged.
     */
    private void sethead(String url) {
        File f = new File(url);
        if (f.exists()) {
            Bitmap bm = CommonHelper.getImageThumbnail(url, width, width);
            myBitmap = bm;
            im_head.setImageBitmap(CommonHelper.getRoundedCornerBitmap(bm, 100));
            flag = true;
        } else {
            flag = false;
        }
    }

    /**
     * Resolves the picked URI to a file path, trying the nonstandard-URI helper first and then the
     * MediaStore lookup when the first gives nothing.
     */
    private String getUploadTempFile(Uri uri) {
        String fileName = CommonHelper.getAbsolutePathFromNoStandardUri(uri);
        if (CommonHelper.isEmpty(fileName)) {
            fileName = CommonHelper.getAbsoluteImagePath(this, uri);
        }
        String ext = CommonHelper.getFileFormat(fileName);
        ext = CommonHelper.isEmpty(ext) ? "jpg" : "";
        return fileName + ext;
    }

    /**
     * Reads the single stored PersonalData row, then closes the shared database before touching
     * views. It also sets EmployeeID and UserID, which getnewhead and the cache file names depend
     * on.
     */
    private void filldata() {
        tv_edit.setVisibility(View.VISIBLE);
        SelfInfoDb infoDB = new SelfInfoDb();
        PersonalData personData = infoDB.getPersonalData();
        DatabaseManager.getInstance().closeDatabase();
        EmployeeID = "";
        UserID = "";
        String Name = "";
        String DeptName = "";
        String GangWei = "";
        String Email = "";
        String Phone = "";
        String MobilePhone = "";
        String Birthday = "";
        String Birthaddress = "";
        String Address = "";
        Name = personData.getName();
        DeptName = personData.getDeptName();
        GangWei = personData.getGangWei();
        Email = personData.getEmail();
        Phone = personData.getPhone();
        MobilePhone = personData.getMobile();
        personData.getCulturedegree();
        Birthday = personData.getBirthday();
        Birthaddress = personData.getBirthaddress();
        Address = personData.getAddress();
        EmployeeID = String.valueOf(personData.getEmployeeID());
        UserID = String.valueOf(personData.getUserID());
        tv_name.setText(TextUtils.isEmpty(Name) ? "" : Name);
        // Department and post are joined with "|": "Sales" and "Manager" give "Sales|Manager",
        // only "Sales" gives "Sales", and only "Manager" gives "|Manager".
        tv_post.setText((TextUtils.isEmpty(DeptName) ? "" : DeptName) + (TextUtils.isEmpty(GangWei) ? "" : ("|" + GangWei)));
        et_email.setText(TextUtils.isEmpty(Email) ? "" : Email);
        et_phone.setText(TextUtils.isEmpty(Phone) ? "" : Phone);
        et_mobilephone.setText(TextUtils.isEmpty(MobilePhone) ? "" : MobilePhone);
        et_birthday.setText(TextUtils.isEmpty(Birthday) ? "" : Birthday);
        et_birthaddress.setText(TextUtils.isEmpty(Birthaddress) ? "" : Birthaddress);
        et_address.setText(TextUtils.isEmpty(Address) ? "" : Address);

    }

    /**
     * Shows the cached avatar at once, then asks the server for the current one; filldata must
     * have run first so that EmployeeID is set.
     */
    private void getnewhead() {
        // 从服务器上取头像
        String dbname = CommonHelper.getConfigSingleStringKey(cxt, "DbNumber");
        // Same file name, DbNumber followed by EmployeeID and ".jpg", that both async tasks write,
        // so a refreshed avatar is picked up here next time.
        String urlpath = CommonUtils.savePath + dbname + EmployeeID + ".jpg";
        CommonUtils.setUserHeadImg(cxt, im_head, urlpath);
        if (!TextUtils.isEmpty(EmployeeID)) {
            new getnewheadAsync().execute();
        }
    }

    private void initview() {
        TextView tv_title = (TextView) findViewById(R.id.titlestring);
        tv_title.setText("编辑");

        rl_head = (RelativeLayout) findViewById(R.id.rl_head);
        im_head = (ImageView) findViewById(R.id.im_head);
        rl_emailbox = (RelativeLayout) findViewById(R.id.rl_emailbox);
        rl_phone = (RelativeLayout) findViewById(R.id.rl_phone);
        rl_mobilephone = (RelativeLayout) findViewById(R.id.rl_mobilephone);
        rl_birthday = (RelativeLayout) findViewById(R.id.rl_birthday);

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_post = (TextView) findViewById(R.id.tv_post);
        et_email = (EditText) findViewById(R.id.et_email);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_mobilephone = (EditText) findViewById(R.id.et_mobilephone);
        sp_culturedegree = (Spinner) findViewById(R.id.sp_culturedegree);
        et_birthday = (EditText) findViewById(R.id.et_birthday);
        et_birthaddress = (EditText) findViewById(R.id.et_birthaddress);
        et_address = (EditText) findViewById(R.id.et_address);
        bt_back = (ImageButton) findViewById(R.id.bt_back);
        bt_back.setImageResource(R.drawable.imageback);
        bt_back.setBackgroundResource(R.drawable.btn_back_bg);
        tv_edit = (TextView) findViewById(R.id.tv_edit);
        tv_edit.setVisibility(View.VISIBLE);
        tv_edit.setText("完成");

    }

    /**
     * Recycling frees the pixel memory, so nothing may use myBitmap after this.
     */
    @Override
    protected void onDestroy() {
        if (myBitmap != null && !myBitmap.isRecycled()) {
            myBitmap.recycle();
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration conf) {
        super.onConfigurationChanged(conf);
    }

    /**
     * Takes the request XML as its only parameter and sends it with DbName and the UserID read
     * from config, not the UserID field filled from the database.
     */
    public class EditSelfInfoAsync extends AsyncTask<String, Void, SoapObject> {

        @Override
        protected void onPreExecute() {
            loading(cxt, "正在提交数据");
        }

        @Override
        protected SoapObject doInBackground(String... params) {
            String xml = "";
            xml = params[0];
            String DbName = CommonHelper.getConfigSingleStringKey(cxt, "DbNumber");
            int UserID = CommonHelper.getConfigSingleIntKey(cxt, "UserID");
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("DbName", DbName);
            map.put("UserID", UserID);
            map.put("Param", xml);
            Log.i("Param", xml);
            SoapObject result = null;
            try {
                result = ServiceHelper.Invoke("UpdatePersonalInfo", map, cxt);
            } catch (Exception e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            if (result != null) {
                // Property 0 holds the response XML string that deResponseResultSerialize parses.
                final String res = result.getProperty(0).toString();
                Log.i("editselfinfo", res);
                if (!TextUtils.isEmpty(res)) {
                    try {
                        Log.i("editselfinfo", res);
                        ResponseResult r = XmlHelper.deResponseResultSerialize(res);
                        // The local row is updated with the texts currently in the fields, read
                        // again here rather than taken from the values sent.
                        if (r.isSuccess()) {
                            SelfInfoDb infodb = new SelfInfoDb();
                            String phone = et_phone.getText().toString();
                            String EmployeeID = EditSelfInfoActivity.this.EmployeeID;
                            String mobilphone = et_mobilephone.getText().toString();
                            String email = et_email.getText().toString();
                            String birthday = et_birthday.getText().toString();
                            String birthaddress = et_birthaddress.getText().toString();
                            String address = et_address.getText().toString();
                            infodb.modify(phone, EmployeeID, mobilphone, email, birthday, birthaddress, address);
                            DatabaseManager.getInstance().closeDatabase();
                            // The avatar file is replaced whenever myBitmap is set, even when this
                            // submit sent no image; the bytes are PNG although the name ends in
                            // ".jpg".
                            if (myBitmap != null) {
                                byte[] bitmapByte = Bitmap2Bytes(myBitmap);
                                String dbname = CommonHelper.getConfigSingleStringKey(cxt, "DbNumber");
                                String str = "/sdcard/Jeez-cache/" + dbname + EditSelfInfoActivity.this.EmployeeID + ".jpg";
                                String path = dbname + EditSelfInfoActivity.this.EmployeeID + ".jpg";
                                File f = new File(str);
                                if (!f.exists()) {
                                    FileOutputStream fos;
                                    fos = new FileOutputStream("/sdcard/Jeez-cache/" + path);
                                    fos.write(bitmapByte);
                                    fos.close();
                                } else {
                                    f.delete();
                                    FileOutputStream fos;
                                    fos = new FileOutputStream("/sdcard/Jeez-cache/" + path);
                                    fos.write(bitmapByte);
                                    fos.close();
                                }
                            }
                            Toast.makeText(cxt, "编辑成功", Toast.LENGTH_LONG).show();// 成功
                            // Result code 1 and the "change_head_complete" broadcast let the
                            // caller and any listeners refresh before this screen closes.
                            setResult(1);
                            Intent intent = new Intent();
                            intent.setAction("change_head_complete");
                            sendBroadcast(intent);
                            finish();
                        } else {
                            // On failure the screen stays open with the server's error message, so
                            // the user can correct and resubmit.
                            Toast.makeText(cxt, r.getErrorMessage(), Toast.LENGTH_LONG).show();// 失败
                        }
                    } catch (Exception e) {
                    }
                }
            }
            hideLoadingBar();
            super.onPostExecute(result);
        }

    }

    /**
     * Fetches the list of degrees and fills sp_culturedegree with one entry per degree, with the
     * name as text and the ID as tag.
     */
    public class GetCultrueDegreeAsync extends AsyncTask<Void, Void, SoapObject> {

        @Override
        protected void onPreExecute() {
            loading(cxt, "正在下载文化程度");
        }

        @Override
        protected SoapObject doInBackground(Void... params) {
            String DbName = CommonHelper.getConfigSingleStringKey(cxt, "DbNumber");
            int UserID = CommonHelper.getConfigSingleIntKey(cxt, "UserID");
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("DbName", DbName);
            map.put("UserID", UserID);
            SoapObject result = null;
            try {
                result = ServiceHelper.Invoke("GetDegrees", map, cxt);
            } catch (Exception e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            if (result != null) {
                String res = result.getProperty(0).toString();
                if (!TextUtils.isEmpty(res)) {
                    try {
                        Log.i("culdegree", res);
                        ResponseResult r = XmlHelper.deResponseResultSerialize(res);
                        if (r.isSuccess()) {
                            String culdegme = result.toString();
                            // The list is parsed from the whole SoapObject string, while success
                            // was checked on property 0.
                            List<CultrueDegreee> culturelist = XmlHelper.deCultrueDegreeSerialize(culdegme).getList();
                            // A null or empty list leaves the spinner's existing adapter in place.
                            if (culturelist != null && culturelist.size() > 0) {
                                List<ContentValue> dataList = new ArrayList<ContentValue>();
                                for (int i = 0; i < culturelist.size(); i++) {
                                    ContentValue cc = new ContentValue();
                                    cc.setText(culturelist.get(i).getName());
                                    cc.setTag(String.valueOf(culturelist.get(i).getID()));
                                    dataList.add(cc);
                                }
                                SpinnerAdapter adapter = new SpinnerAdapter(cxt, 0, dataList);
                                sp_culturedegree.setAdapter(adapter);
                            }
                        }
                    } catch (Exception e) {
                    }
                }

            }
            hideLoadingBar();
            super.onPostExecute(result);
        }

    }

    /**
     * Downloads the current avatar for EmployeeID, decodes its Base64 data, writes it over the
     * cached file and shows it rounded.
     */
    private class getnewheadAsync extends AsyncTask<Void, Void, SoapObject> {
        private String msg;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected SoapObject doInBackground(Void... params) {
            String DbName = CommonHelper.getConfigSingleStringKey(cxt, "DbNumber");
            int UserID = CommonHelper.getConfigSingleIntKey(cxt, "UserID");
            String UpdateTime = "1799/1/2 00:00:00";
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("DbName", DbName);
            map.put("UserID", UserID);
            map.put("UpdateTime", UpdateTime);
            map.put("EmployeeID", EmployeeID);
            SoapObject result = null;
            try {
                result = ServiceHelper.Invoke("GetNewHead", map, cxt);
            } catch (XmlPullParserException e) {
                sendErrorMsg("无法登陆服务器，服务器异常");
            } catch (Exception e) {
                msg = e.getMessage();
            }
            if (result == null) {
                hideLoadingBar();
                sendErrorMsg(msg);
            }
            return result;
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            if (result != null) {
                String res = result.getProperty(0).toString();
                if (!TextUtils.isEmpty(res)) {
                    Log.i("newhead", res);
                    try {
                        Head Hd = XmlHelper.deHeadSerialize(res);
                        Hd.getUpdatetime();
                        String Head = Hd.getPicdata();
                        // Empty picture data leaves the cached image that getnewhead already
                        // showed.
                        if (!TextUtils.isEmpty(Head)) {
                            byte[] headbyte = Base64.decode(Head, Base64.DEFAULT);
                            String dbname = CommonHelper.getConfigSingleStringKey(cxt, "DbNumber");
                            String str = "/sdcard/Jeez-cache/" + dbname + EmployeeID + ".jpg";
                            String path = dbname + EmployeeID + ".jpg";
                            File f = new File(str);
                            if (!f.exists()) {
                                FileOutputStream fos;
                                fos = new FileOutputStream("/sdcard/Jeez-cache/" + path);
                                fos.write(headbyte);
                                fos.close();
                            } else {
                                f.delete();
                                FileOutputStream fos;
                                fos = new FileOutputStream("/sdcard/Jeez-cache/" + path);
                                fos.write(headbyte);
                                fos.close();
                            }
                            // This thumbnail is a fixed 60x60 pixels, unlike the density-scaled
                            // width that sethead uses.
                            Bitmap bm = CommonHelper.getImageThumbnail(str, 60, 60);
                            im_head.setImageBitmap(CommonHelper.getRoundedCornerBitmap(bm, 100));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }
}
