/*
 * Shows the photo attachments of one check item, shows the add-photo row and the "完成" text for
 * types 1 and 3, and hands the photo list back to the caller. Photos come from the "ItemPhotos"
 * extra; when that is empty, accessoriesid is nonzero and local is 1, GetAccessoriesAsync fetches
 * them from the GetCJCheckItemAccessories web service and binds them to the AccessoryView. For
 * adding photos, message 8000 stores a path, results for requests 30 and 31 open ImageTuyaActivity
 * with request 6789, and its returned "url" is passed to the view. The back button, the "完成" text
 * and system back all return result code 1 with groupPosition, childPosition and newAccList.
 */
package jeez.pms.mobilesys.undertakecheck;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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

public class PictureActivity extends BaseActivity {
    private ImageButton bt_back;
    private TextView textView;
    private TextView tv_edit;

    private Context cxt;

    /**
     * Never reassigned, only cleared and refilled, so it is always an ArrayList and the casts made
     * when returning the result hold.
     */
    private List<Accessory> newAccList = new ArrayList<Accessory>();
    public static String portraitPath = "";
    private Button iv_photo;

    private String theLarge;// 图片存放的路径
    private LinearLayout ll_layoutll;
    private AccessoryView av_undertakecheck;
    private int accessoriesid;
    private int phototype;
    private int outId;
    private int UserID;
    private int detailID;//itemid
    /**
     * Defaults to 1; the remote fetch in getdata runs only while it is 1.
     */
    private int local = 1;

    private int groupPosition;
    private int childPosition;
    private boolean isIssue;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.undertakecheckpicture);
        Log.i("PictureActivity", "onCreate调用");
        CommonHelper.initSystemBar(this);
        cxt = this;
        AppManager.getAppManager().addActivity(this);
        UserID = CommonHelper.getConfigSingleIntKey(cxt,
                "UserID");

        DisplayMetrics dm = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Intent intent = getIntent();
        if (intent != null) {
            detailID = intent.getIntExtra("DetailID", 0);
            groupPosition = intent.getIntExtra("groupPosition", 0);
            childPosition = intent.getIntExtra("childPosition", 0);
            type = intent.getIntExtra("type", 0);
            local = intent.getIntExtra("local", 1);
            // This local list shadows the field; its items are copied into the field's list so the
            // field keeps its own instance, and a missing extra leaves it empty.
            List<Accessory> newAccList = (List<Accessory>) intent.getSerializableExtra("ItemPhotos");
            this.newAccList.clear();
            if (newAccList != null) {
                this.newAccList.addAll(newAccList);
            }
            accessoriesid = intent.getIntExtra("accessoriesid", 0);
            phototype = intent.getIntExtra("phototype", 0);
            outId = intent.getIntExtra("outId", 0);
            isIssue = intent.getBooleanExtra("isIssue", false);
        }
        initview();
        setlistener();
        // filldata only posts message 1, so getdata runs from the message queue after onCreate has
        // returned and after initview has already bound the view.
        filldata();
    }

    protected void getdata() {
        if (newAccList != null && newAccList.size() > 0) {
            try {
                // Rebinds the view with the photos passed in; bind errors are only printed.
                av_undertakecheck.bind(newAccList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Example: with no passed photos, accessoriesid 25 and local 1 start a fetch, while
            // accessoriesid 0 or local 0 leave the view empty.
            if (accessoriesid != 0 && local == 1) {
                new GetAccessoriesAsync().execute();
            }
        }
    }

    private void filldata() {
        handler.sendEmptyMessage(1);
    }

    private void initview() {
        tv_edit = (TextView) findViewById(R.id.tv_edit);
        tv_edit.setText("完成");
        // The "完成" text and the add-photo row show only for types 1 and 3; the row is hidden for
        // every other type.
        if (type == 1 || type == 3) {
            tv_edit.setVisibility(View.VISIBLE);
        }
        bt_back = (ImageButton) findViewById(R.id.bt_back);
        bt_back.setImageResource(R.drawable.imageback);
        bt_back.setBackgroundResource(R.drawable.btn_back_bg);
        textView = (TextView) findViewById(R.id.titlestring);
        textView.setText("图片");
        iv_photo = (Button) this.findViewById(R.id.iv_photo);
        ll_layoutll = (LinearLayout) findViewById(R.id.layoutll);
        if (type == 1 || type == 3) {
            ll_layoutll.setVisibility(View.VISIBLE);
        } else {
            ll_layoutll.setVisibility(View.GONE);
        }

        av_undertakecheck = (AccessoryView) findViewById(R.id.av_undertakecheck);
        // Binding happens here before getdata runs, so passed photos appear at once and are bound
        // a second time by getdata.
        av_undertakecheck.bindActivityAndHandler(this, handler);
        try {
            av_undertakecheck.bind(newAccList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setlistener() {
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.putExtra("groupPosition", groupPosition);
                intent.putExtra("childPosition", childPosition);
                intent.putExtra("ItemPhotos", (ArrayList<Accessory>) newAccList);
                // Result code 1 carries back the positions received in the starting Intent plus
                // the current photo list; all three exit paths return the same three extras.
                setResult(1, intent);
                finish();
            }
        });
        tv_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.putExtra("groupPosition", groupPosition);
                intent.putExtra("childPosition", childPosition);
                intent.putExtra("ItemPhotos", (ArrayList<Accessory>) newAccList);
                setResult(1, intent);
                finish();
            }
        });
        iv_photo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                av_undertakecheck.showdialogAddAcc(handler);
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("groupPosition", groupPosition);
        intent.putExtra("childPosition", childPosition);
        intent.putExtra("ItemPhotos", (ArrayList<Accessory>) newAccList);
        setResult(1, intent);
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The 6789 result is handled before the result-code check, so a non-empty "url" is applied
        // whatever code ImageTuyaActivity returns; a null Intent ends the method here.
        if (requestCode == 6789) {
            if (data == null) {
                return;
            }
            String path = data.getStringExtra("url");
            if (path != null && !path.equals("")) {
                av_undertakecheck.updateAccessoryView(path);
            }
        }
        // Requests 30 and 31 need RESULT_OK; 6789 with RESULT_OK reaches the default branch and
        // does nothing more.
        if (resultCode != RESULT_OK) {
            return;
        }
        Intent intent = null;
        switch (requestCode) {
            case 30:
                intent = new Intent(cxt, ImageTuyaActivity.class);
                // Request 30 sends the path stored in theLarge by message 8000, so that message
                // must arrive before this result.
                intent.putExtra("path", theLarge);
                intent.putExtra("position", 0);
                startActivityForResult(intent, 6789);
                break;
            case 31:
                intent = new Intent(cxt, ImageTuyaActivity.class);
                // Request 31 takes the path from the returned Intent through getUriString.
                intent.putExtra("path", getUriString(this, data));
                intent.putExtra("position", 0);
                startActivityForResult(intent, 6789);
                break;
            default:
                break;
        }
    }

    /**
     * Field initialisers run on the main thread while the activity is constructed, so this handler
     * processes messages there; codes other than 1 and 8000 are ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    getdata();
                    break;
                case 8000:
                    theLarge = (String) msg.obj;
                    break;
            }
        }
    };

    private class GetAccessoriesAsync extends
            AsyncTask<Void, Void, SoapObject> {
        /**
         * Set on the worker thread only when the call throws; onPostExecute toasts it when the
         * result is null and the message is not empty.
         */
        private String msg;

        @Override
        protected SoapObject doInBackground(Void... params) {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            // The request sends the configured database number as DbName, the user ID read again
            // from config, and this item's accessory and detail IDs.
            String dbName = CommonHelper.getConfigSingleStringKey(cxt, "DbNumber");
            int userID = CommonHelper.getConfigSingleIntKey(cxt, "UserID");
            hashMap.put("DbName", dbName);
            hashMap.put("UserID", userID);
            hashMap.put("AccID", accessoriesid);
            hashMap.put("DetailId", detailID);
            try {
                // Any exception ends with a null result, and onPostExecute shows its message while
                // the view keeps whatever it was bound to.
                SoapObject object = ServiceHelper.Invoke(
                        "GetCJCheckItemAccessories", hashMap, cxt);
                return object;
            } catch (XmlPullParserException e) {
                msg = e.getMessage();
            } catch (Exception e) {
                msg = e.getMessage();
            }

            return null;
        }

        protected void onPostExecute(SoapObject result) {
            if (result == null && !TextUtils.isEmpty(msg)) {
                Toast.makeText(cxt, msg, Toast.LENGTH_LONG).show();
            }
            if (result != null) {
                // The first property holds a serialized response; a successful one is parsed a
                // second time, from its toString, into an Accessories list, and a failed one shows
                // its error message.
                String temp = result.getProperty(0).toString();
                if (!TextUtils.isEmpty(temp)) {
                    try {
                        ResponseResult responseResult = XmlHelper
                                .deResponseResultSerialize(temp);
                        if (responseResult.isSuccess()) {
                            Log.i("accessories", responseResult.toString());
                            Accessories accessories = XmlHelper
                                    .deAccessoriesSerialize(responseResult
                                            .toString());
                            if (accessories != null) {
                                List<Accessory> accList = accessories.getAccessoryList();
                                // The field list is cleared and refilled in place rather than
                                // replaced; an empty fetch leaves it empty and the view is not
                                // rebound, so it keeps what it showed before.
                                newAccList.clear();
                                if (accList != null) {
                                    newAccList.addAll(accList);
                                }
                                if (newAccList != null && newAccList.size() > 0) {
                                    av_undertakecheck.bind(newAccList);
                                }
                            }
                        } else {
                            Toast.makeText(cxt, responseResult.getErrorMessage(),
                                    Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception ex) {
                        // Parse failures are only printed, with no toast.
                        ex.printStackTrace();
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
        }
    }

}
