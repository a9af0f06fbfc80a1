/*
 * Shows an existing delivery record passed in the intent and, while the record has no sign time,
 * lets the user enter a signer, add attachments and a signature, and submit the sign-off as XML.
 * onCreate reads the ExpressInfo before building the views, because initView uses its sign time to
 * show or hide the editing area and the add-attachment button. Signatures come back on request
 * code 32, and their file names go into QMlist. check() matches those names against new attachment
 * paths before saveToServer may run. getParams_2 writes the signer and the shared accessories list
 * back into the same ExpressInfo object that is then submitted.
 */
package jeez.pms.mobilesys.expressdelivery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.asynctask.SubmitExpressSignInfoAsync;
import jeez.pms.bean.Accessories;
import jeez.pms.bean.Accessory;
import jeez.pms.bean.ExpressInfo;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.MyEventListener;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.jztuya.ImageTuyaActivity;
import jeez.pms.view.AccessoryView;
import jeez.pms.view.TextBox;

/**
 * 类描述： 快递签收
 */
public class ExpressDeliverySignActivity extends BaseActivity implements
        OnClickListener {

    private Context mContext;
    private ImageButton bt_back;
    private TextView titlestring, tv_cehui;
    private Button bt_tlist;
    private TextBox delivery_num, receiver, address, description, sign_person;
    private AccessoryView av_delivery;
    private LinearLayout layoutll;
    private Button btn_photo, btn_save;

    /**
     * The record from the caller; initData displays it, and getParams_2 changes and submits this
     * same object.
     */
    private ExpressInfo expressInfo;
    /**
     * Bound into av_delivery; initData appends the record's existing attachments, and new ones
     * added through the view end up here too.
     */
    private List<Accessory> accessories = new ArrayList<Accessory>();
    private String theLarge = "";
    /**
     * File names (the text after the last "/") of signatures returned on request code 32, checked
     * by check().
     */
    private List<String> QMlist = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        CommonHelper.initSystemBar(this);
        setContentView(R.layout.activity_express_delivery_sign);
        mContext = this;
        getIntentData();
        initView();
        setListener();
        initData();
    }

    private void getIntentData() {
        expressInfo = (ExpressInfo) getIntent().getSerializableExtra(
                "ExpressInfo");
    }

    private void initView() {
        bt_back = (ImageButton) findViewById(R.id.bt_back);
        bt_back.setImageResource(R.drawable.imageback);
        bt_back.setBackgroundResource(R.drawable.btn_back_bg);
        titlestring = (TextView) findViewById(R.id.titlestring);
        titlestring.setText("快递签收");
        tv_cehui = (TextView) findViewById(R.id.tv_cehui);
        tv_cehui.setVisibility(View.GONE);
        bt_tlist = (Button) findViewById(R.id.bt_tlist);
        bt_tlist.setVisibility(View.GONE);
        delivery_num = $(TextBox.class, R.id.delivery_num);
        receiver = $(TextBox.class, R.id.receiver);
        address = $(TextBox.class, R.id.address);
        description = $(TextBox.class, R.id.description);
        sign_person = $(TextBox.class, R.id.sign_person);

        av_delivery = $(AccessoryView.class, R.id.av_delivery);
        av_delivery.bindActivityAndHandler(this, secondhandler);
        try {
            av_delivery.bind(accessories);
        } catch (Exception e) {
            e.printStackTrace();
        }

        layoutll = $(LinearLayout.class, R.id.layoutll);
        btn_photo = $(Button.class, R.id.btn_photo);
        btn_save = $(Button.class, R.id.btn_save);

        // An empty sign time means the record is unsigned, so the editing controls show; a null
        // record hides them like a signed one.
        if (expressInfo != null
                && TextUtils.isEmpty(expressInfo.getSignTime())) {
            layoutll.setVisibility(View.VISIBLE);
            av_delivery.setAddBtnVisible(true);
        } else {
            layoutll.setVisibility(View.GONE);
            av_delivery.setAddBtnVisible(false);
        }
    }

    private void setListener() {
        btn_save.setOnClickListener(this);
        bt_back.setOnClickListener(this);
        btn_photo.setOnClickListener(this);
    }

    private void initData() {
        if (expressInfo == null) {
            return;
        }
        delivery_num.setText(expressInfo.getExpressNo()); // 物流单号
        receiver.setText(expressInfo.getReciever()); // 收件人
        address.setText(expressInfo.getAddress()); // 地址
        description.setText(expressInfo.getRemark()); // 备注

        // 签收人赋值，如果待签收界面对应的是表中的收件人，要赋值为该收件人
        if (!TextUtils.isEmpty(expressInfo.getReciever())) {
            sign_person.setText(expressInfo.getReciever());
        }

        Accessories accs = expressInfo.getAccessories();
        if (accs != null) {
            List<Accessory> list = accs.getAccessoryList();
            if (list != null && list.size() > 0) {
                // The record's attachments join the list bound in initView, and the view is bound
                // again so it shows them.
                this.accessories.addAll(list);
                try {
                    av_delivery.bind(accessories);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                if (check()) {
                    saveToServer();
                }
                break;
            case R.id.bt_back:
                finish();
                break;
            case R.id.btn_photo:
                av_delivery.showdialogAddAcc(secondhandler);
                break;
            default:
                break;
        }
    }

    /**
     * 类描述： 过账方法
     */
    private void saveToServer() {
        // The loading bar stays up until success finishes with result code 2 or failure reaches
        // secondhandler as message 2.
        loading(mContext, "请稍候...");
        String wsXml = CommonHelper.createExpressSignInfoXml(getParams_2());
        SubmitExpressSignInfoAsync submitDelivery = new SubmitExpressSignInfoAsync(
                mContext, wsXml);
        submitDelivery.OkListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object o, Object obj) {
                hideLoadingBar();
                setResult(2);
                ExpressDeliverySignActivity.this.finish();
            }
        });
        submitDelivery.FailedListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object o, Object obj) {
                Message msg = secondhandler.obtainMessage();
                msg.what = 2;
                msg.obj = obj;
                secondhandler.sendMessage(msg);
            }
        });
        submitDelivery.execute();
    }

    private Handler secondhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 8000:
                    theLarge = (String) msg.obj;
                    break;
                case 2:
                    hideLoadingBar();
                    String objmsg = (String) msg.obj;
                    if (objmsg != null) {
                        ExpressDeliverySignActivity.this.alert(objmsg);
                    }
                    break;
                // Messages 3 and 5 only dismiss the loading bar.
                case 3:
                    hideLoadingBar();
                    break;
                case 5:
                    hideLoadingBar();
                    break;
            }
        }
    };

    private ExpressInfo getParams_2() {
        // Changes the passed-in record itself, so the signer and the attachment list replace
        // whatever it held.
        expressInfo.setSignName(sign_person.getText().toString());

        Accessories ac = new Accessories();
        ac.setAccessoryList(accessories);
        expressInfo.setAccessories(ac);

        return expressInfo;
    }

    // 签收人和签收人签名不能为空
    private boolean check() {
        // 签收人check
        if (TextUtils.isEmpty(sign_person.getText())) {
            alert("请录入签收人");
            return false;
        }
        // Passes as soon as one new attachment's path contains a recorded signature name. For
        // example, a signature url ".../q/sig1.png" records "sig1.png", which a new accessory with
        // path ".../sig1.png" matches. With no match, or an empty QMlist, it alerts and returns
        // false.
        for (int i = 0; i < QMlist.size(); i++) {
            for (int j = 0; j < accessories.size(); j++) {
                if (accessories.get(j).getIsNew()
                        && !TextUtils.isEmpty(accessories.get(j).getFilePath())
                        && accessories.get(j).getFilePath()
                        .contains(QMlist.get(i))) {
                    return true;
                }
            }
        }
        alert("请签收人签名");
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 30 and 31 are handled only with RESULT_OK; both pass a path to
        // ImageTuyaActivity under request 6789, 30 using theLarge and 31 a path resolved from the
        // returned data.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 30:
                    Intent cameraIntent = new Intent(mContext, ImageTuyaActivity.class);
                    cameraIntent.putExtra("path", this.theLarge);
                    cameraIntent.putExtra("position", 0);
                    startActivityForResult(cameraIntent, 6789);
                    break;
                case 31:
                    Intent albumIntent = new Intent(mContext, ImageTuyaActivity.class);
                    albumIntent.putExtra("path", getUriString(this, data));
                    albumIntent.putExtra("position", 0);
                    startActivityForResult(albumIntent, 6789);
                    break;
            }
        } else if (requestCode == 6789) {
            if (data == null) {
                return;
            }
            String tuyaurl = data.getStringExtra("url");
            if (tuyaurl != null && !tuyaurl.equals("")) {
                this.av_delivery.updateAccessoryView(tuyaurl);
            }
        } else if (requestCode == 32) {
            // A signature counts only with result code 1 and a non-empty tuyaurl extra; it is
            // shown as an attachment, and its file name is recorded for check().
            if (resultCode == 1 && data != null) { //签名返回获取签名
                String signurl = data.getStringExtra("tuyaurl");
                if (!TextUtils.isEmpty(signurl)) {
                    this.av_delivery.updateAccessoryView(signurl);
                    // Keeps the text after the last "/": "a/b/sign.png" gives "sign.png", and a
                    // url with no "/" is kept whole, because lastIndexOf returns -1.
                    this.QMlist.add(signurl.substring(signurl.lastIndexOf("/") + 1, signurl.length()));
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
