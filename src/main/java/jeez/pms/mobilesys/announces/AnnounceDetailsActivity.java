/*
 * Shows one announcement passed in through the intent extra "announce". Header fields are filled
 * from that object straight away, while the body text, readers and attachments are fetched by
 * GetAnnounceContentAsync and applied on the main thread through a Handler. The success and
 * failure listeners post messages with what 1 or 3. The handler either parses the returned XML or
 * shows an alert, then hides the loading bar that getcontent started. Leaving through the back key
 * or the title-bar button starts UpdateReadStateOfAnnounces, sets result code 1 and finishes.
 */
package jeez.pms.mobilesys.announces;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jeez.pms.asynctask.GetAnnounceContentAsync;
import jeez.pms.asynctask.UpdateReadStateOfAnnounces;
import jeez.pms.bean.Accessory;
import jeez.pms.bean.Announce;
import jeez.pms.bean.AnnounceDetails;
import jeez.pms.bean.ResponseResult;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.view.AccessoryView;

import org.ksoap2.serialization.SoapObject;

/**
 * The "announce" extra is required: onCreate and initview dereference it with no null check, so
 * starting the activity without it throws.
 */
public class AnnounceDetailsActivity extends BaseActivity {
    private TextView  title,tv_announceemployee,tv_announcetime,tv_oaImportance,tv_OaAnnounceType,tv_announcecontent,tv_readers,tv_oaannouncetype,tv_show;
    private ImageButton bt_back;
    private AccessoryView av_checkwork;
    private Context cxt;
    private int AnnounceID;
    private int AccessoryID;
    private int accessoryId;
    private String fileName;
    private String fileType;
    private Announce announce;
    private LinearLayout ll_readers;
    /**
     * Attachment list shared by initview, parsexmltolist and bindValue; it is refilled in place
     * rather than replaced, so the instance first bound to the AccessoryView stays the one being
     * edited.
     */
    private List<Accessory> accessories = new ArrayList<Accessory>();
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, or Android throws; this call
        // sits ahead of it for that reason.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_announcedetails);
        CommonHelper.initSystemBar(this);

        title = (TextView) findViewById(R.id.titlestring);
        // Placeholder only; initview overwrites the title with the announcement's name.
        title.setText("通告信息");

        cxt = this;
        announce = (Announce) getIntent().getSerializableExtra("announce");
        AnnounceID = announce.getAnnounceID();// 通知公告ID
        AccessoryID = announce.getAccessoriesID();
        // initview has to run before getcontent, because the response path writes into the views
        // that initview looks up.
        initview();
        getcontent();
    }


    /**
     * The reader row becomes visible only when readers is non-empty, otherwise it keeps its layout
     * visibility. Attachments are rebound only when the list has at least one item, so an empty
     * result leaves the earlier binding in place.
     */
    private void bindValue(String content, String readers) {
        Log.i("AnnounceDetailsActivity",content);

        tv_announcecontent.setText(content);
        if (!TextUtils.isEmpty(readers)) {
            ll_readers.setVisibility(View.VISIBLE);
            tv_readers.setText(readers);
        }

        if(accessories!=null&&accessories.size()>0){
            try {
                av_checkwork.bind(accessories);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Reached only from handler case 1, so it runs on the main thread; the ResponseResult's
     * toString() is taken as the XML. Empty text returns without touching any view, and a parse
     * failure is logged and leaves the screen showing only the header fields.
     */
    protected void parsexmltolist(Object result) {
        String xml =result.toString();
        if (TextUtils.isEmpty(xml)) {
            return;
        }

        Log.i("AnnounceDetailsActivity",xml);
        try {
            AnnounceDetails details = XmlHelper.deAnnounceDetailsSerialize(xml);

            if (details != null) {
                String readers = details.getReaders();
                String announcecontent = details.getContent();

                TextUtils.isEmpty(readers);

                // "-1" from the service means there is no content
                String content = "";
                // A null body and the "-1" marker both end up as an empty string, so the body
                // TextView is cleared rather than showing "-1".
                if (announcecontent!= null && !"-1".equals(announcecontent)) {
                    content = announcecontent;
                }

                // When the files element is null the list is left as it was; when it is present
                // but empty, the list is cleared.
                if(details.getFiles()!=null){
                    List<Accessory> a = details.getFiles().getAccessories();
                    accessories.clear();
                    if(a!=null&&a.size()>0){
                        accessories.addAll(a);
                    }
                }
                bindValue(content,readers);

            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("AnnounceDetailsActivity",e.toString());
        }
    }

    /**
     * The loading bar shown here is hidden only by the handler, which is reached through the two
     * listeners registered below.
     */
    private void getcontent() {
        loading(cxt,"正在加载数据...");
        GetAnnounceContentAsync getannouncecontent = new GetAnnounceContentAsync(cxt);
        getannouncecontent.listenerSource.addListener(callbacklistener);
        getannouncecontent.failListenerSource.addListener(failedlisener);
        getannouncecontent.execute(AnnounceID);

    }


    /**
     * The listeners never touch views themselves. They post here so that parsing and view updates
     * run on the thread this Handler is bound to, which is the main thread because the activity is
     * constructed there.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Object result = msg.obj;
                    parsexmltolist(result);
                    break;
                case 2:
                    String alertstr = (String)msg.obj;
                    alert(alertstr);
                    break;
                case 3:
                    String strmsg = (String) msg.obj;
                    alert(strmsg);
                    break;
            }
            // Runs for every message, including unknown what values, so each message, whether
            // success or failure, closes the loading bar.
            hideLoadingBar();
        }

    };

    private MyEventListener callbacklistener = new MyEventListener() {

        @Override
        public void doEvent(Object source, Object object) {
            // A null response posts nothing, so the handler is never reached and the loading bar
            // stays up.
            if (object != null) {
                ResponseResult returnobj = (ResponseResult) object;
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.obj = returnobj;
                handler.sendMessage(msg);
            }
        }
    };


    private MyEventListener failedlisener = new MyEventListener() {

        @Override
        public void doEvent(Object source, Object object) {
            if (object != null) {
                Message msg = handler.obtainMessage();
                msg.what = 3;
                // The failure object's toString() becomes the alert text shown by handler case 3.
                msg.obj = object.toString();
                handler.sendMessage(msg);
            }
        }
    };

    private void initview() {

        // The list is still empty at this point; binding it now ties the view to the list that
        // parsexmltolist later fills and rebinds.
        av_checkwork = $(AccessoryView.class,R.id.av_announce);
        av_checkwork.setAddBtnVisible(false);
        // Hands the AccessoryView this activity's Handler, so messages from it go through the same
        // switch and also hide the loading bar.
        av_checkwork.bindActivityAndHandler(this, handler);
        try {
            av_checkwork.bind(accessories);
        } catch (Exception e) {
            e.printStackTrace();
        }

        tv_show=(TextView)findViewById(R.id.tv_show);
        tv_show.setVisibility(View.GONE);

        tv_announceemployee = (TextView)findViewById(R.id.tv_announceemployee);
        tv_announcetime = (TextView)findViewById(R.id.tv_announcetime);
        tv_oaImportance = (TextView)findViewById(R.id.tv_oaImportance);
        tv_OaAnnounceType = (TextView)findViewById(R.id.tv_OaAnnounceType);
        tv_announcecontent = (TextView)findViewById(R.id.tv_announcecontent);
        tv_readers=(TextView)findViewById(R.id.tv_readers);
        tv_oaannouncetype=(TextView) findViewById(R.id.tv_oaannouncetype);
        imageView = (ImageView)findViewById(R.id.imageview);
        ll_readers = (LinearLayout)findViewById(R.id.ll_readers);

        // A null importance would throw here. Only "高" and "低" change the icon; any other value
        // keeps the layout's default image.
        if(announce.getOaImportance().equals("高")){
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.himportance));
        }else if(announce.getOaImportance().equals("低")){
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.limportance));

        }

        tv_announceemployee.setText(announce.getEmployee());



        // Long names are shortened: a 50-character name becomes its first 40 characters plus
        // "...", 43 in all, while names of 40 characters or fewer are shown whole.
        String str = announce.getName();
        String tempstring="";

        if (str.length() > 40) {
            tempstring = str.substring(0, 40) + "...";
        }else {
            tempstring=str;
        }

        ((TextView) findViewById(R.id.tvEmailEmployee)).setText("发布人");

        title.setText(tempstring);
        title.setTextSize(15);
        // Only the first ten characters of the time are shown; a time string shorter than ten
        // characters throws StringIndexOutOfBoundsException.
        tv_announcetime.setText(announce.getTime().substring(0, 10));
        tv_oaImportance.setText(announce.getOaImportance());

        if(announce.getOaAnnounceType()!=null){
            tv_OaAnnounceType.setText(announce.getOaAnnounceType());
        }else{
            tv_oaannouncetype.setVisibility(View.GONE);
        }

        bt_back = (ImageButton) findViewById(R.id.bt_back);
        bt_back.setImageResource(R.drawable.imageback);
        bt_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setRead();
            }

        });


    }

    @Override
    public void onBackPressed() {
        setRead();
    }

    /**
     * The read-state update is started and not awaited, so finish() runs at once whether or not it
     * succeeds. The empty intent with result code 1 is what the calling activity receives.
     */
    private void setRead() {
        UpdateReadStateOfAnnounces async = new UpdateReadStateOfAnnounces(cxt,AnnounceID);
        async.execute();
        Intent intent = new Intent();
        setResult(1, intent);
        AnnounceDetailsActivity.this.finish();
    }



    private class DownloadAsync extends AsyncTask<Void, Void, SoapObject> {
        String msg = "";
        @Override
        protected SoapObject doInBackground(Void... arg0) {
            SoapObject info = null;
            try {
                HashMap<String,Object> params = new HashMap<String, Object>();
                params.put("DbName", CommonHelper.getConfigSingleStringKey(cxt, "DbNumber"));
                params.put("UserID",CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
                params.put("AccessoryID", accessoryId);
                info = ServiceHelper.Invoke("DownLoadByEntryID", params, cxt);
            } catch (Exception ex) {
                msg = ex.getMessage();
            }
            if (info == null) {
                sendErrorMsg(msg);
            }
            return info;
        }

        @Override
        protected void onPreExecute() {
            loading(cxt, "正在下载...");
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            hideLoadingBar();
            if (result != null) {
                String strBase64 = result.getProperty(0).toString();
                if(!TextUtils.isEmpty(strBase64)){

                    try {
                        CommonHelper.downLoadByBase64(strBase64, fileName, fileType, cxt);
                    } catch (ActivityNotFoundException e) {
                        alert("对不起，你的手机不支持该文件格式或没有安装相应的阅读器");
                    }catch (Exception e) {
                        alert("下载错误："+e.getMessage());
                    }

                }
            }

        }
    }

    private View.OnClickListener downloadClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Accessory accessory = (Accessory) v.getTag();
            fileType = accessory.getFileType().toLowerCase();
            accessoryId = accessory.getAccessoriesID();
            fileName = accessory.getFileName();
            if(fileName.lastIndexOf("\\")>-1){
                fileName = fileName.substring(fileName.lastIndexOf("\\")+1) ;
            }
            if (fileName.indexOf(".") == -1){
                fileName = fileName + fileType;
            }
            final String fileArr = "/sdcard/Jeez-cache/" + fileName;
            File file = new File(fileArr);
            if (file.exists()) {
                CommonHelper.openDownload("/sdcard/Jeez-cache/" + fileName, cxt, fileType);
            } else {
                new DownloadAsync().execute();
            }

        }

    };

}
