/*
 * Lets the user pick a service category for a new dispatch order and collects the order's data in
 * the static DispatchHelper.dispatchEntity, which the next screen receives. getdata fills the list
 * with a "无" placeholder plus large types from LargeTypeDb. The adapter reports a chosen Type to
 * the handler with what=1. The handler then copies the type, room, customer, inspection and item
 * data into the shared entity and opens DispatchMatterActivity. When a house comes from the
 * inspection or the intent, customer details are fetched asynchronously, and failures reach the
 * handler as what=2 alerts. A "DispatchSubmitComplete" broadcast closes the screen.
 */
package jeez.pms.mobilesys.dispatch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.adapter.DispatchLargeTypeAdapter;
import jeez.pms.asynctask.GetCustomerByHouseIDAsync;
import jeez.pms.bean.Accessory;
import jeez.pms.bean.CustomersByRoom;
import jeez.pms.bean.CustomersByRooms;
import jeez.pms.bean.DispatchEntity;
import jeez.pms.bean.InspectionDispatch;
import jeez.pms.bean.LargeType;
import jeez.pms.bean.Room;
import jeez.pms.bean.RoomCustomer;
import jeez.pms.bean.RoomCustomers;
import jeez.pms.bean.Type;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.LargeTypeDb;
import jeez.pms.common.MyEventListener;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.work.MyApplicationActivity;

public class DispatchTypeActivity extends BaseActivity {
    private TextView titlestring;
    private ImageButton bt_back;
    private Button bt_pre;
    private Button btn_dishistory;
    private ListView lv_dispatch_type;
    private LinearLayout ll_bottom_button;
    private Context cxt;

    /**
     * Set from the "Room" extra; when present, its house, building, community, organisation and
     * customer are copied into the entity on each selection.
     */
    private Room room;
    /**
     * When present with a non-zero house, this hides the bottom buttons, starts a customer lookup
     * and blocks navigation until a customer ID is known.
     */
    private InspectionDispatch inspection;

    /**
     * House number text from the "HouseID" extra, stored in the entity by getCustomer(String,
     * int).
     */
    private String houseNumber;
    /**
     * Numeric house id parsed from the "HouseID_ID" string extra; it stays 0 when that extra is
     * missing or not a number.
     */
    private int houseID;
    private DispatchLargeTypeAdapter adapter;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dispatch_type_select);
        CommonHelper.initSystemBar(this);
        AppManager.getAppManager().addActivity(this);
        cxt = this;
        Intent intent = getIntent();
        if (intent != null) {

            room = (Room) intent.getSerializableExtra("Room");
            inspection = (InspectionDispatch) intent.getSerializableExtra("Inspection");

            houseNumber = intent.getStringExtra("HouseID");
            // A failed parse, such as a null or "abc" extra, is swallowed, so houseID stays 0 and
            // no house lookup starts.
            try {
                houseID = Integer.parseInt(intent.getStringExtra("HouseID_ID"));
            } catch (Exception e) {

            }

            // These four values reach the entity only when IsItem is true.
            IsItem = intent.getBooleanExtra("IsItem", false);
            ItemID = intent.getIntExtra("ItemID", 0);
            insDescription = intent.getStringExtra("Description");
            accList = (List<Accessory>) intent.getSerializableExtra("AccList");
        }
        initViews();
        super.Sync(cxt, DispatchTypeActivity.this, 2);
        setListener();
        // Loads the list at once from the local database; SyncOkListener reloads it each time
        // OkListenerSource fires.
        getdata();
        // Each branch starts its own lookup. When both apply, the entity keeps the customer from
        // whichever response arrives last.
        if (inspection != null && inspection.getHouse() != 0) {
            getCustomer();
        }
        if (houseNumber != null && houseID != 0) {
            getCustomer(houseNumber, houseID);
        }
        // The receiver registered here is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DispatchSubmitComplete");
        receiver = new MyBroadcastReceiver();
        this.registerReceiver(receiver, intentFilter);
    }

    private void initViews() {
        titlestring = $(TextView.class, R.id.titlestring);
        titlestring.setText("选择服务类别");
        ll_bottom_button = $(LinearLayout.class, R.id.ll_bottom_button);
        bt_back = $(ImageButton.class, R.id.bt_back);
        bt_back.setImageResource(R.drawable.imageedit);
        bt_back.setBackgroundResource(R.drawable.btn_back_bg);
        lv_dispatch_type = $(ListView.class, R.id.lv_dispatch_type);
        bt_pre = $(Button.class, R.id.bt_pre);
        btn_dishistory = $(Button.class, R.id.bt_tlist);
        btn_dishistory.setVisibility(View.VISIBLE);
        // && binds tighter than ||, so the bar hides when the inspection has a non-zero house, or
        // whenever houseID is non-zero. onDestroy uses the same test.
        if (inspection != null && inspection.getHouse() != 0 || houseID != 0) {
            ll_bottom_button.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the existing rows when returning from the next screen without rebuilding the
        // list.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    private void setListener() {
        btn_dishistory.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens MyApplicationActivity with a fixed entity id and title instead of a screen
                // of this package.
                Intent intentToDispatchList = new Intent(DispatchTypeActivity.this,
                        MyApplicationActivity.class);
                intentToDispatchList.putExtra("EntityID", 506);
                intentToDispatchList.putExtra("Title", "派工列表");
                startActivity(intentToDispatchList);
            }
        });
        bt_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The top back button asks through a dialog instead of finishing; bt_pre below
                // closes the screen directly.
                CommonUtils.showDialogToDispatchEdit(DispatchTypeActivity.this);
            }
        });
        bt_pre.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        OkListenerSource.addListener(SyncOkListener);
    }

    /**
     * Rebuilds the list from the database after a sync so newly synced types appear.
     */
    private MyEventListener SyncOkListener = new MyEventListener() {
        @Override
        public void doEvent(Object sender, Object args) {
            getdata();
        }
    };

    /**
     * The placeholder with ID 0 is always first, so ltList has at least one entry and a new
     * adapter is always set.
     */
    private void getdata() {
        LargeType lt = new LargeType();
        lt.setID(0);
        lt.setName("无");
        LargeTypeDb ltDb = new LargeTypeDb();
        List<LargeType> ltList = new ArrayList<LargeType>();
        ltList.add(lt);
        ltList.addAll(ltDb.queryLargeType());
        DatabaseManager.getInstance().closeDatabase();
        if (ltList != null && ltList.size() > 0) {
            adapter = new DispatchLargeTypeAdapter(cxt, ltList, handler);
            lv_dispatch_type.setAdapter(adapter);
        }
    }

    /**
     * what=1 carries the Type chosen in the adapter; what=2 carries a message to show.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        Type type = (Type) msg.obj;
                        // The entity exists already when a house lookup ran; otherwise it is
                        // created on the first selection.
                        if (DispatchHelper.dispatchEntity == null) {
                            DispatchHelper.dispatchEntity = new DispatchEntity();

                        }
                        DispatchHelper.dispatchEntity.set_TypeID(type.getID());
                        DispatchHelper.dispatchEntity.set_TypeName(type.getName());
                        DispatchHelper.dispatchEntity.set_LargeTypeID(type.getLargeTypeID());
                        DispatchHelper.dispatchEntity.set_LargeTypeName(type.getLargeTypeName());
                        if (room != null) {

                            DispatchHelper.dispatchEntity.setHouseNumber(room.getNumber());
                            DispatchHelper.dispatchEntity.setHouseID(room.getID());
                            DispatchHelper.dispatchEntity.setBuildingID(room.getBuildID());
                            DispatchHelper.dispatchEntity.setCommID(room.getCommunityID());
                            DispatchHelper.dispatchEntity.setOrgID(room.getOrgID());
                            RoomCustomers customers = room.getCustomers();
                            // A user type of 0 takes the last customer in the list. Otherwise each
                            // customer whose type equals it overwrites the fields, so the last
                            // match wins. For example, with [type 1, type 2] and check 2 the type
                            // 2 customer is used; with no match the earlier customer fields stay.
                            int check = room.getUserType();
                            if (customers != null) {
                                List<RoomCustomer> customerList = customers.getList();
                                if (customerList != null && customerList.size() > 0) {
                                    if (check == 0) {
                                        RoomCustomer roomCustomer = customerList
                                                .get(customerList.size() - 1);
                                        DispatchHelper.dispatchEntity.set_CustomerID(roomCustomer
                                                .getId());
                                        DispatchHelper.dispatchEntity.set_CustomerName(roomCustomer
                                                .getName());
                                        DispatchHelper.dispatchEntity.setContactPhone(roomCustomer
                                                .getPhone());
                                    } else {
                                        for (RoomCustomer roomCustomer : customerList) {
                                            if (roomCustomer.getType() == check) {
                                                DispatchHelper.dispatchEntity
                                                        .set_CustomerID(roomCustomer.getId());
                                                DispatchHelper.dispatchEntity
                                                        .set_CustomerName(roomCustomer.getName());
                                                DispatchHelper.dispatchEntity
                                                        .setContactPhone(roomCustomer.getPhone());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        if (inspection != null) {
                            DispatchHelper.dispatchEntity.setScanBillID(inspection.getScanBillID());
                            DispatchHelper.dispatchEntity.setScanPointItemID(inspection
                                    .getScanPointItemID());
                            DispatchHelper.dispatchEntity.setScanIdx(inspection.getScanIdx());
                            DispatchHelper.dispatchEntity.setEquipID(inspection.getEquipID());

                            // A customer ID of 0 means the lookup has not succeeded yet.
                            // Navigation stops with an alert, though the type fields above are
                            // already written.
                            if (inspection.getHouse() != 0
                                    && DispatchHelper.dispatchEntity.get_CustomerID() == 0) {
                                alert("没有客户信息");
                                return;
                            }

                        }

                        // Only item-based entries carry the inspection description, attachments
                        // and item ID.
                        if (IsItem) {
                            DispatchHelper.dispatchEntity.set_DealCase(insDescription);
                            DispatchHelper.dispatchEntity.set_Image(accList);
                            DispatchHelper.dispatchEntity.setItemID(ItemID);
                        }
                        // No extras are attached; the selection travels only in
                        // DispatchHelper.dispatchEntity.
                        Intent intent = new Intent(DispatchTypeActivity.this,
                                DispatchMatterActivity.class);
                        startActivity(intent);
                    }
                    break;
                // After the alert, control falls through to default, which does nothing more.
                case 2:
                    if (msg.obj != null) {
                        alert(msg.obj.toString());
                    }
                default:
                    break;
            }
        }
    };

    private boolean IsItem;
    private int ItemID;
    private String insDescription;
    private List<Accessory> accList;

    @Override
    protected void onDestroy() {
        // The shared entity is cleared only when a house came from the inspection or the intent.
        // Entries without a house leave it set after this screen closes.
        if ((inspection != null && inspection.getHouse() != 0 || houseID != 0)
                && DispatchHelper.dispatchEntity != null) {
            DispatchHelper.dispatchEntity = null;
        }
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private BroadcastReceiver receiver;

    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes this screen once a dispatch has been submitted elsewhere, so it does not stay
            // behind the finished order.
            if (intent != null && intent.getAction().equals("DispatchSubmitComplete")) {
                finish();
            }
        }

    }

    /**
     * Uses the inspection's house number text and numeric house; the locals shadow the fields of
     * the same names.
     */
    private void getCustomer() {
        String houseNumber = inspection.getHouseID();
        int houseID = inspection.getHouse();
        if (DispatchHelper.dispatchEntity == null) {
            DispatchHelper.dispatchEntity = new DispatchEntity();
        }
        DispatchHelper.dispatchEntity.setHouseNumber(houseNumber);
        // Callers already require a non-zero house, so this guard only repeats that check.
        if (houseID != 0) {
            getCustomerByHouseID(houseID);
        }
    }

    private void getCustomer(String houseNumber, int houseID) {
        if (DispatchHelper.dispatchEntity == null) {
            DispatchHelper.dispatchEntity = new DispatchEntity();
        }
        DispatchHelper.dispatchEntity.setHouseNumber(houseNumber);
        if (houseID != 0) {
            getCustomerByHouseID(houseID);
        }
    }

    private void getCustomerByHouseID(int id) {
        // The lookup runs asynchronously, so the customer may still be missing when the user picks
        // a type. The check at the inspection branch of the handler catches that case.
        GetCustomerByHouseIDAsync customerAsync = new GetCustomerByHouseIDAsync(cxt, id);
        customerAsync.OkListenerSource.addListener(new MyEventListener() {

            @Override
            public void doEvent(Object sender, Object args) {
                // Skips the result if onDestroy has already cleared the entity. From the first
                // room returned, the last customer is taken, for example the second of two.
                if (args != null && DispatchHelper.dispatchEntity != null) {
                    CustomersByRooms customersByRooms = (CustomersByRooms) args;
                    List<CustomersByRoom> customersByRoomList = customersByRooms.getList();
                    if (customersByRoomList != null && customersByRoomList.size() > 0) {
                        RoomCustomers customers = customersByRoomList.get(0).getCustomers();
                        if (customers != null) {
                            List<RoomCustomer> customerList = customers.getList();
                            if (customerList != null && customerList.size() > 0) {
                                RoomCustomer roomCustomer = customerList.get(customerList.size() - 1);
                                DispatchHelper.dispatchEntity
                                        .set_CustomerID(roomCustomer.getId());
                                DispatchHelper.dispatchEntity.set_CustomerName(roomCustomer
                                        .getName());
                                DispatchHelper.dispatchEntity.setContactPhone(roomCustomer
                                        .getPhone());
                            }
                        }
                    }

                }
            }
        });
        customerAsync.FailedListenerSource.addListener(new MyEventListener() {

            @Override
            public void doEvent(Object sender, Object args) {
                // A failure message is shown through handler case 2 with toString. Without one,
                // the fixed text "获取客户失败" is shown instead.
                if (args != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    msg.obj = args;
                    handler.sendMessage(msg);
                } else {
                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    msg.obj = "获取客户失败";
                    handler.sendMessage(msg);
                }
            }
        });
        customerAsync.execute();
    }
}
