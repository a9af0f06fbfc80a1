/*
 * Shows the details of one inspection scan record. onCreate reads a ScanRecordBill from the
 * intent, fills the header fields from it, and then requests the full record by its bill ID
 * through GetInspectionInfoAsync. The success listener parses the returned XML into an
 * InspectionInfobean, and fillData writes it into the text fields, the item list, the attachment
 * view and the service-bill list. Failures are posted to the shared handler as what 1, and the
 * same handler is given to the attachment view. Two header rows expand or collapse the attachments
 * and the service bills, and a boolean flag for each tracks its state and arrow icon.
 */
package jeez.pms.mobilesys.deviceinfo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.adapter.InspectionInfoAdapter;
import jeez.pms.adapter.InspectionInfobillAdapter;
import jeez.pms.asynctask.GetInspectionInfoAsync;
import jeez.pms.bean.Accessories;
import jeez.pms.bean.Accessory;
import jeez.pms.bean.InspectionInfoItemServiceBill;
import jeez.pms.bean.InspectionInfoItems;
import jeez.pms.bean.InspectionInfoItemsServiceBills;
import jeez.pms.bean.InspectionInfobean;
import jeez.pms.bean.ScanRecordBill;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.view.AccessoriesView;
import jeez.pms.view.MyListView;
import jeez.pms.view.TextBox;

public class InspectionInfo extends BaseActivity implements View.OnClickListener {
    private Context cxt;
    private TextView title;
    private ImageButton bt_back;
    /**
     * Copied from scanRecord in onCreate; it is the only value passed to the server request.
     */
    private int billID;
    private ScanRecordBill scanRecord;
    private TextBox ShowNum, ShowName, ShowPosition, Maintain, Name, Remark, ScanTime;
    private MyListView lv_material, lv_ServiceBill;
    private InspectionInfoAdapter mInspectionInfoAdapter;
    private InspectionInfobillAdapter mInspectionInfobillAdapter;
    private LinearLayout ly_downloadZ, ly_detailZ;
    private ImageView iv_downloadZ, iv_detailZ;
    private TextView tv_downloadZ, tv_detailZ, tv_downloadAdd;
    /**
     * Replaced wholesale by fillData with the bean's list, which can be null if the bean carries
     * none.
     */
    private List<InspectionInfoItemServiceBill> billlist = new ArrayList<>();
    private List<Accessory> accessories = new ArrayList<>();
    private AccessoriesView av_dispatch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection_info);
        CommonHelper.initSystemBar(this);
        cxt = InspectionInfo.this;
        // The loading bar stays up until hideLoadingBar runs. That happens at the end of fillData,
        // on a parse error, on a null or empty result, or when the failure message reaches the handler.
        loading(this, "请稍候...");
        // The intent must carry a ScanRecordBill under "scanRecord". initView and getServerData
        // both read from it, so this assignment has to come before them.
        scanRecord = (ScanRecordBill) getIntent().getSerializableExtra("scanRecord");
        billID = scanRecord.getBillID();
        initView();
        getServerData();
    }

    /**
     * True means the section is expanded; onClick flips each flag. fillData sets isdownloadZ back
     * to false, so attachments always start collapsed after loading, but it leaves isdetailZ
     * untouched.
     */
    private boolean isdownloadZ = false; // 下载
    private boolean isdetailZ = false; // 详情

    private void initView() {
        ly_downloadZ = $(LinearLayout.class, R.id.ly_downloadZ);
        ly_downloadZ.setOnClickListener(this);
        iv_downloadZ = $(ImageView.class, R.id.iv_downloadZ);
        tv_downloadZ = $(TextView.class, R.id.tv_downloadZ);
        av_dispatch = $(AccessoriesView.class, R.id.av_dispatch);
        try {
            // The attachment view gets the activity's own handler. handleMessage acts only on what
            // 1, so any other message the view posts is ignored.
            av_dispatch.setHandler(handler);
            av_dispatch.setLoadNum(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ly_detailZ = $(LinearLayout.class, R.id.ly_detailZ);
        ly_detailZ.setOnClickListener(this);
        iv_detailZ = $(ImageView.class, R.id.iv_detailZ);
        tv_detailZ = $(TextView.class, R.id.tv_detailZ);
        title = $(TextView.class, R.id.titlestring);
        title.setText("巡检");
        bt_back = (ImageButton) findViewById(R.id.bt_back);
        bt_back.setVisibility(View.VISIBLE);
        bt_back.setImageResource(R.drawable.imageback);
        bt_back.setBackgroundResource(R.drawable.btn_back_bg);
        bt_back.setOnClickListener(this);
        ShowNum = $(TextBox.class, R.id.ShowNum);
        ShowName = $(TextBox.class, R.id.ShowName);
        ShowName.setText(scanRecord.getPointName());
        ShowPosition = $(TextBox.class, R.id.ShowPosition);
        ShowPosition.setText(scanRecord.getAddress());
        Maintain = $(TextBox.class, R.id.Maintain);
        Maintain.setText(scanRecord.getBillNo());
        Name = $(TextBox.class, R.id.Name);
        // Name and ShowName both show the point name from the scan record.
        Name.setText(scanRecord.getPointName());
        Remark = $(TextBox.class, R.id.Remark);
        ScanTime = $(TextBox.class, R.id.ScanTime);
        lv_material = $(MyListView.class, R.id.lv_material);
        lv_ServiceBill = $(MyListView.class, R.id.lv_ServiceBill);
        av_dispatch = $(AccessoriesView.class, R.id.av_dispatch);
    }

    /**
     * A null bean only hides the loading bar. Each section is filled only when its list is
     * non-empty; otherwise its list keeps no adapter and its label keeps the layout text. An
     * exception stops the remaining sections and shows an alert, but hideLoadingBar still runs
     * because the catch sits inside the method.
     */
    private void fillData(InspectionInfobean bean) {
        if (bean != null) {
            try {
                ShowNum.setText(bean.getShowNum());
                ScanTime.setText(bean.getScanTime());
                Remark.setText(bean.getDesc());
                InspectionInfoItems beans = bean.getInspectionInfoItems();
                if (beans != null) {
                    if (beans.getInspectionInfoItemlist() != null
                            && beans.getInspectionInfoItemlist().size() != 0) {
                        mInspectionInfoAdapter = new InspectionInfoAdapter(cxt,
                                beans.getInspectionInfoItemlist(), 3);
                        lv_material.setAdapter(mInspectionInfoAdapter);
                        CommonHelper.setListViewHeight(lv_material);
                    }
                }
                Accessories beansa = bean.getAccessories();
                if (beansa != null) {
                    accessories = beansa.getAccessoryList();
                    // This separate try means an attachment failure is alerted while the
                    // service-bill section below still gets filled.
                    try {
                        if (accessories != null && accessories.size() > 0) {
                            // The bound view is left hidden even when it has attachments; the user
                            // opens it through ly_downloadZ.
                            av_dispatch.setVisibility(View.GONE);
                            av_dispatch.bind(accessories, handler);
                            // For example, a list of two attachments puts 2 inside the parentheses
                            // of the label.
                            tv_downloadZ.setText("附件（" + accessories.size() + "）");
                            isdownloadZ = false;
                            iv_downloadZ
                                    .setImageResource(R.drawable.ic_shixin_jiantou_you);
                        } else {
                            isdownloadZ = false;
                            av_dispatch.setVisibility(View.GONE);
                            iv_downloadZ
                                    .setImageResource(R.drawable.ic_shixin_jiantou_you);
                        }
                    } catch (Exception i) {
                        i.printStackTrace();
                        alert(i.toString());
                    }
                }
                InspectionInfoItemsServiceBills beansb = bean.getInspectionInfoItemsServiceBills();
                if (beansb != null) {
                    billlist = beansb.getInspectionInfoItemServiceBilllist();
                    if (billlist != null && billlist.size() != 0) {
                        mInspectionInfobillAdapter = new InspectionInfobillAdapter(cxt, billlist, 3);
                        lv_ServiceBill.setAdapter(mInspectionInfobillAdapter);
                        CommonHelper.setListViewHeight(lv_ServiceBill);
                        // The label count follows the list size; three bills put 3 inside the
                        // parentheses.
                        tv_detailZ.setText("报修单（" + billlist.size() + "）");
                    }
                }
            } catch (Exception i) {
                i.printStackTrace();
                alert(i.toString());
            }
        }
         // Reached for a null bean and after any caught exception, so the bar never stays up on
         // this path.
         hideLoadingBar();
    }

    /**
     * Both listeners are registered before execute so that neither outcome arrives with no
     * listener attached.
     */
    private void getServerData() {
        GetInspectionInfoAsync async = new GetInspectionInfoAsync(cxt, billID);
        async.OkListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object Obj) {
                // Each exit, whether null, empty text, a parse error or success through fillData,
                // ends with the loading bar hidden.
                if (Obj != null) {
                    String xml = Obj.toString();
                    Log.i("MaintainRecordDetailInfo", xml);
                    if (!TextUtils.isEmpty(xml)) {
                        try {
                            InspectionInfobean bean = XmlHelper
                                    .deGetInspectionInfoSerialize(xml);
                            fillData(bean);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // On a parse failure fillData never runs, so the bar is hidden here
                            // before the alert.
                            hideLoadingBar();
                            alert(e.toString());
                        }
                    } else {
                        hideLoadingBar();
                    }
                } else {
                    hideLoadingBar();
                }
            }
        });
        async.FailedListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object Obj) {
                // The failure payload is forwarded unchanged as the message obj; handleMessage
                // casts it to String.
                Message m = handler.obtainMessage();
                m.what = 1;
                m.obj = Obj;
                handler.sendMessage(m);
            }
        });
        async.execute();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_back) {
            finish();
        } else if (id == R.id.ly_detailZ) {
            // For example, a first tap with isdetailZ false shows the service-bill list with the
            // down arrow, and a second tap hides it again with the right arrow.
            if (isdetailZ) {
                isdetailZ = false;
                lv_ServiceBill.setVisibility(View.GONE);
                iv_detailZ.setImageResource(R.drawable.ic_shixin_jiantou_you);
            } else {
                isdetailZ = true;
                lv_ServiceBill.setVisibility(View.VISIBLE);
                iv_detailZ.setImageResource(R.drawable.ic_shixin_jiantou_xia);
            }
        } else if (id == R.id.ly_downloadZ) {//下载
            // isdownloadZ is false after loading, so the first tap here always reveals the
            // attachment view.
            if (isdownloadZ) {
                isdownloadZ = false;
                av_dispatch.setVisibility(View.GONE);
                iv_downloadZ.setImageResource(R.drawable.ic_shixin_jiantou_you);
            } else {
                isdownloadZ = true;
                av_dispatch.setVisibility(View.VISIBLE);
                iv_downloadZ.setImageResource(R.drawable.ic_shixin_jiantou_xia);
            }
        }
    }

    /**
     * Only what 1 is handled: it hides the loading bar and shows the error text if there is one.
     * Other message codes fall through with no effect.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                hideLoadingBar();
                // A payload that is not a String fails here; a null payload skips the alert but
                // still clears the loading bar.
                String error = (String) msg.obj;
                if (error != null) {
                    // 异步方法中出现的异常在提示框中显示
                    alert(error);
                }
            }
        }
    };
}
