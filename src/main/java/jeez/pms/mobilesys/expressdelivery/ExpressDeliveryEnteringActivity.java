/*
 * Builds and submits a new express delivery record: a tracking number from the launching intent, a
 * building and room chosen in picker screens, receiver, phone, address, remark and attachments.
 * onCreate reads the intent, builds the views, wires the clicks and fills the number, in that
 * order, because initData needs both the intent value and the views. The pickers answer through
 * onActivityResult with result code 2. Picking a room fills the receiver from the room's first
 * customer, and getParams_2 keeps that customer's ID only while the receiver text still matches.
 * File results pass through ImageTuyaActivity into the accessories list that AccessoryView shows
 * and getParams_2 sends.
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
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.asynctask.SubmitExpressInfoAsync;
import jeez.pms.bean.Accessories;
import jeez.pms.bean.Accessory;
import jeez.pms.bean.Building;
import jeez.pms.bean.Community;
import jeez.pms.bean.ExpressInfo;
import jeez.pms.bean.Room;
import jeez.pms.bean.RoomCustomer;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.MyEventListener;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.jztuya.ImageTuyaActivity;
import jeez.pms.view.AccessoryView;
import jeez.pms.view.AutoCompleteTextBox;
import jeez.pms.view.TextBox;

/**
 * 类描述： 快递录入
 */
public class ExpressDeliveryEnteringActivity extends BaseActivity
        implements OnClickListener {
    /**
     * Request codes for the building and room pickers; onActivityResult acts on them only when the
     * picker returns result code 2.
     */
    private final static int SELECTED_BUILDING = 1;
    private final static int SELECTED_ROOM = 2;

    private Context mContext;
    private ImageButton bt_back;
    private TextView titlestring, tv_cehui;
    private Button bt_tlist;
    private TextBox delivery_num, address, receiver, phone, description;
    private AutoCompleteTextBox building, room;
    private ImageView imgbtn_building, imgbtn_room;
    private AccessoryView av_delivery;
    private Button btn_photo, btn_save;

    /**
     * Tracking number from the launching intent; getParams_2 sends this value as the express
     * number even if the delivery_num box is edited afterwards.
     */
    private String DeliveryNum;
    private String buildingName;
    /**
     * ID of the picked building, 0 until one is chosen; the room button will not open the room
     * picker while it is 0.
     */
    private int buildingID;
    private String roomNumber;
    private int roomID;
    /**
     * customerID and customerName come from the first customer of the picked room, and are reset
     * to 0 and null when the room has none.
     */
    private int customerID;
    private String customerName;

    /**
     * Bound into av_delivery, so attachments added through the view are the ones getParams_2
     * submits.
     */
    private List<Accessory> accessories = new ArrayList<Accessory>();
    /**
     * Path posted to secondhandler as message 8000, later passed to ImageTuyaActivity when request
     * 30 returns.
     */
    private String theLarge = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        CommonHelper.initSystemBar(this);
        setContentView(R.layout.activity_express_delivery_entering);
        mContext = this;
        // The intent must be read before initData copies the number into delivery_num, and
        // initView must run before setListener uses the views it finds.
        getIntentData();
        initView();
        setListener();
        initData();
    }

    private void getIntentData() {
        DeliveryNum = getIntent().getStringExtra("DeliveryNum");
    }

    private void initView() {
        bt_back = (ImageButton) findViewById(R.id.bt_back);
        bt_back.setImageResource(R.drawable.imageback);
        bt_back.setBackgroundResource(R.drawable.btn_back_bg);
        titlestring = (TextView) findViewById(R.id.titlestring);
        titlestring.setText("快递录入");
        tv_cehui = (TextView) findViewById(R.id.tv_cehui);
        tv_cehui.setVisibility(View.GONE);
        bt_tlist = (Button) findViewById(R.id.bt_tlist);
        bt_tlist.setVisibility(View.GONE);

        delivery_num = $(TextBox.class, R.id.delivery_num);

        building = $(AutoCompleteTextBox.class, R.id.building);
        imgbtn_building = $(ImageView.class, R.id.imgbtn_building);

        room = $(AutoCompleteTextBox.class, R.id.room);
        imgbtn_room = $(ImageView.class, R.id.imgbtn_room);

        receiver = $(TextBox.class, R.id.receiver);
        phone = $(TextBox.class, R.id.phone);
        address = $(TextBox.class, R.id.address);
        description = $(TextBox.class, R.id.description);

        av_delivery = $(AccessoryView.class, R.id.av_delivery);
        // The view gets secondhandler so it can post message 8000 with the path kept in theLarge.
        av_delivery.bindActivityAndHandler(this, secondhandler);
        // A failing bind is only logged; the screen still opens.
        try {
            av_delivery.bind(accessories);
        } catch (Exception e) {
            e.printStackTrace();
        }

        btn_photo = $(Button.class, R.id.btn_photo);
        btn_save = $(Button.class, R.id.btn_save);
    }

    private void setListener() {
        btn_save.setOnClickListener(this);
        bt_back.setOnClickListener(this);
        btn_photo.setOnClickListener(this);
        imgbtn_building.setOnClickListener(this);
        imgbtn_room.setOnClickListener(this);
    }

    private void initData() {
        delivery_num.setText(DeliveryNum);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                // Only the receiver is required; every other field may be submitted empty.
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
            case R.id.imgbtn_building:
                Intent intent = new Intent(mContext, SellectOrgActivity.class);
                startActivityForResult(intent, SELECTED_BUILDING);
                break;
            case R.id.imgbtn_room:
                // The room picker is given a building ID, so a building must be chosen first.
                if (buildingID == 0) {
                    alert("请先选择楼栋");
                } else {
                    Intent intent2 = new Intent(mContext,
                            SellectRoomActivity.class);
                    intent2.putExtra("BuildingID", buildingID);
                    startActivityForResult(intent2, SELECTED_ROOM);
                }
                break;
        }
    }

    /**
     * 类描述： 过账方法
     */
    private void saveToServer() {
        // The loading bar stays up until the success listener finishes the activity or failure
        // message 2 reaches secondhandler.
        loading(mContext, "请稍候...");
        String wsXml = CommonHelper.createExpressInfoXml(getParams_2());
        SubmitExpressInfoAsync submitDelivery = new SubmitExpressInfoAsync(
                mContext, wsXml);
        submitDelivery.OkListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object o, Object obj) {
                hideLoadingBar();
                // Result code 2 tells the caller that a record was saved.
                setResult(2);
                finish();
            }
        });
        submitDelivery.FailedListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object o, Object obj) {
                // The failure is sent to secondhandler as message 2, which hides the loading bar
                // and shows obj as the alert text unless it is null.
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
                // Message 8000 only stores the path; it does not refresh any view.
                case 8000:
                    theLarge = (String) msg.obj;
                    break;
                case 2:
                    hideLoadingBar();
                    String objmsg = (String) msg.obj;
                    if (objmsg != null) {
                        ExpressDeliveryEnteringActivity.this.alert(objmsg);
                    }
                    break;

            }
        }
    };

    private ExpressInfo getParams_2() {
        ExpressInfo order = new ExpressInfo();
        order.setExpressNo(DeliveryNum);
        // The room customer's ID is sent only while the receiver text equals that customer's name
        // exactly; if a room fills the receiver with name X and the user changes it to Y, the
        // record goes out with receiver Y and customer ID 0.
        if (customerName != null
                && receiver.getText().toString().equals(customerName)) {
            order.setCustomerID(customerID);
        } else {
            order.setCustomerID(0);
        }

        order.setReciever(receiver.getText().toString());
        order.setRecieverPhone(phone.getText().toString());

        order.setAddress(address.getText().toString());
        order.setRemark(description.getText().toString());

        Accessories ac = new Accessories();
        ac.setAccessoryList(accessories);
        order.setAccessories(ac);

        return order;
    }

    // 收件人不能为空
    private boolean check() {
        if (TextUtils.isEmpty(receiver.getText())) {
            alert("请录入收件人");
            return false;
        }

        return true;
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
        } else {
            // The pickers report a choice with result code 2; any other code leaves the form
            // unchanged.
            if (resultCode == 2) {
                if (data == null) {
                    return;
                }
                if (requestCode == SELECTED_BUILDING) {
                    Building ba = (Building) data
                            .getSerializableExtra("Building");
                    Community cm = (Community) data
                            .getSerializableExtra("Community");
                    if (ba != null) {
                        buildingID = ba.getID();
                        buildingName = ba.getName();

                        // A new building clears the room, receiver and phone, and the address
                        // restarts as community-building.
                        building.getAuto().setText(buildingName);
                        room.getAuto().setText("");
                        address.setText(cm.getName() + "-" + buildingName);
                        receiver.setText("");
                        phone.setText("");
                    }

                } else if (requestCode == SELECTED_ROOM) {

                    Room r = (Room) data.getSerializableExtra("Room");
                    if (r != null) {
                        roomID = r.getID();
                        roomNumber = r.getNumber();

                        room.getAuto().setText(roomNumber);
                        // The address is rebuilt as building-room: building "B1" and room "101"
                        // give "B1-101", replacing the community-building text.
                        address.setText(buildingName + "-" + roomNumber);

                        // Only the first customer in the room's list is used; a null or empty list
                        // clears the receiver fields.
                        if (r.getCustomers() != null
                                && r.getCustomers().getList() != null
                                && r.getCustomers().getList().size() > 0) {
                            RoomCustomer cc = (RoomCustomer) r.getCustomers()
                                    .getList().get(0);
                            customerID = cc.getId();
                            customerName = cc.getName();
                            receiver.setText(customerName);
                            phone.setText(cc.getPhone());
                        } else {
                            customerID = 0;
                            customerName = null;
                            receiver.setText("");
                            phone.setText("");
                        }
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
