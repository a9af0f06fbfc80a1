/*
 * Drives one dispatch form inside the shared workflow bill screen: initForm wires the views and
 * pickers, fillBill loads an opened bill into the shared bill object and the form, and billXml
 * validates the form and copies it back before the XML is built. The room, customer and material
 * pickers return through onActivityResult, which writes IDs straight into bill. The materials list
 * is shared by the adapter, the total and the save, and ComputationalCost reruns whenever labour
 * or materials change. DispatchAsyncService saves a new bill from bill's fields.
 */
package jeez.pms.mobilesys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.adapter.ServiceMaterialDataAdapter;
import jeez.pms.asynctask.DispatchAsyncService;
import jeez.pms.bean.CustomerInfo;
import jeez.pms.bean.DispatchEntity;
import jeez.pms.bean.Material;
import jeez.pms.bean.Room;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.XmlHelper;
import jeez.pms.view.MyListView;

/**
 * Service dispatch (派工, module 506): room, customer, contact, the work to do, appointment,
 * handling notes, materials and labour with their total. A new one is sent with AddDispatch;
 * an open one (to-do, my applications, mail link; extras as the other bills plus Suspended,
 * YanShou, CanAlterContact) goes through the workflow.
 */
public class DispatchInfoActivity extends WorkflowBillActivity {
    /** what the room/customer pickers return: 0 a room, 1 a customer */
    public static int RoomOrCustomer = 0;
    private static final int ENTITY = 506;
    /**
     * Distinct request codes let onActivityResult tell the three picker results apart and pass any
     * other code to the parent.
     */
    private static final int PICK_ROOM = 21, PICK_CUSTOMER = 22, ADD_MATERIAL = 23;
    private EditText et_room, et_customer, et_contact, et_phone, et_content, et_appointment, et_explain, et_labourcost;
    private TextView tv_total;
    private MyListView lv_material;
    /**
     * Kept as one list for the whole screen: the adapter, the total and the saved entity all read
     * it, so it is cleared and refilled, never replaced.
     */
    private final List<Material> materials = new ArrayList<Material>();
    /**
     * Holds the IDs that the pickers set and the server sent; readForm only overwrites the text
     * fields, so those IDs carry over into the saved bill.
     */
    private DispatchBill bill = new DispatchBill();

    /** the dispatch bill as it is read and sent back for approval */
    static class DispatchBill {
        private int MsgID;
        private int BillID;
        private int OrgID;
        private int CommID;
        private int BuildingID;
        private int HouseID;
        private String HouseNumber;
        private int _CustomerID;
        private String _CustomerName;
        private String Contact;
        private String ContactPhone;
        private String _DealCase;
        private String Appointmenttime;
        private String _Explain;
        private String _Date;
        private String Labourcost;
        private List<Material> Materials;
    }

    @SuppressLint("HandlerLeak")
    private final Handler materialHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only messages 514 and 9001 recompute the total; this handler is given only to the
            // editable material adapter.
            if (msg.what == 514 || msg.what == 9001) ComputationalCost();
        }
    };

    @Override
    protected int entityID() {
        return ENTITY;
    }

    @Override
    protected String billTitle() {
        return "服务派工";
    }

    @Override
    protected int formLayout() {
        return R.layout.activity_dispatch_info;
    }

    @Override
    protected void initForm(View form) {
        et_room = (EditText) form.findViewById(R.id.et_room);
        et_customer = (EditText) form.findViewById(R.id.et_customer);
        et_contact = (EditText) form.findViewById(R.id.et_contact);
        et_phone = (EditText) form.findViewById(R.id.et_phone);
        et_content = (EditText) form.findViewById(R.id.et_content);
        et_appointment = (EditText) form.findViewById(R.id.et_appointment);
        et_explain = (EditText) form.findViewById(R.id.et_explain);
        et_labourcost = (EditText) form.findViewById(R.id.et_labourcost);
        tv_total = (TextView) form.findViewById(R.id.tv_total);
        lv_material = (MyListView) form.findViewById(R.id.lv_material);
        // These fields are not focusable, so a tap runs the click listener and opens a picker
        // instead of the keyboard.
        for (EditText picker : new EditText[]{et_room, et_customer, et_appointment}) picker.setFocusable(false);
        et_room.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!editable()) return;
                // The static flag is set before the start so the shared room/customer picker knows
                // which kind to return.
                RoomOrCustomer = 0;
                startActivityForResult(new Intent(cxt, RoomCustmerOrgActivity.class), PICK_ROOM);
            }
        });
        et_customer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!editable()) return;
                RoomOrCustomer = 1;
                startActivityForResult(new Intent(cxt, RoomCustmerOrgActivity.class), PICK_CUSTOMER);
            }
        });
        et_appointment.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (editable()) showdatedialog(et_appointment, cxt);
            }
        });
        form.findViewById(R.id.tv_addmaterial).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (editable()) startActivityForResult(new Intent(cxt, MaterialActivity.class), ADD_MATERIAL);
            }
        });
        // Typing a labour cost updates the total on every change; unparsable text counts as 0.
        et_labourcost.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                ComputationalCost();
            }
        });
        // Shows the initial material list and its total before fillBill runs.
        showMaterials();
        Intent i = getIntent();
        TextView status = (TextView) form.findViewById(R.id.tv_status);
        // Suspended takes precedence: a bill with both Suspended and YanShou set to 1 shows only
        // 单据已挂起.
        if (i.getIntExtra("Suspended", 0) == 1) {
            status.setText("单据已挂起");
            status.setVisibility(View.VISIBLE);
        } else if (i.getIntExtra("YanShou", 0) == 1) {
            status.setText("待验收");
            status.setVisibility(View.VISIBLE);
        }
    }

    private boolean editable() {
        // && binds tighter than ||, so the form is editable when it is not read-only and it is
        // either a new bill (no bill ID and no message ID) or type 1. For example, ReadOnly 0,
        // mBillID 5 and type 2 give false.
        return ReadOnly != 1 && (mBillID == 0 && mMsgID == 0 || type == 1);
    }

    private void showMaterials() {
        // The editable adapter (mode 1) gets the handler that recomputes the total; the read-only
        // adapter (mode 3) gets none.
        lv_material.setAdapter(editable() ? new ServiceMaterialDataAdapter(cxt, materials, 1, materialHandler)
                : new ServiceMaterialDataAdapter(cxt, materials, 3));
        ComputationalCost();
    }

    /** Shows the total: labour plus the amount of every material. */
    public void ComputationalCost() {
        // For example, labour "50" with materials of 12.5 and 7.5 gives 70.0, shown as 合计：70.0元.
        float total = parse(et_labourcost.getText().toString());
        for (Material m : materials) total += m.getAmount();
        tv_total.setText("合计：" + total + "元");
    }

    private static float parse(String s) {
        try {
            // Empty text, and anything Float.parseFloat rejects (such as "abc" or text that is
            // blank after trim), counts as 0.
            return TextUtils.isEmpty(s) ? 0 : Float.parseFloat(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private boolean validate() {
        // Either a room or a customer is enough; when both IDs are 0 the save is blocked.
        if (bill.HouseID == 0 && bill._CustomerID == 0) {
            alert("请选择房间或客户");
            return false;
        }
        if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
            alert("请填写服务内容");
            et_content.requestFocus();
            return false;
        }
        return true;
    }

    private void readForm() {
        bill.MsgID = mMsgID;
        bill.BillID = mBillID;
        bill.Contact = et_contact.getText().toString().trim();
        bill.ContactPhone = et_phone.getText().toString().trim();
        bill._DealCase = et_content.getText().toString().trim();
        bill.Appointmenttime = et_appointment.getText().toString();
        bill._Explain = et_explain.getText().toString().trim();
        bill.Labourcost = et_labourcost.getText().toString().trim();
        bill.Materials = materials;
        // The date is set once: a loaded bill keeps its own date, and a new one gets the current
        // date and time on its first save.
        if (TextUtils.isEmpty(bill._Date)) bill._Date = getNowDate() + " " + getNowTime();
    }

    @Override
    protected String billXml() {
        // Returns null after a toast when validation fails; otherwise the form is copied into bill
        // first, so the XML carries the current input.
        if (!validate()) return null;
        readForm();
        return CommonHelper.toXml(bill);
    }

    @Override
    protected void fillBill(String xml) throws Exception {
        // Replaces bill with the server's copy, so the location and customer IDs come from the
        // loaded bill until a picker changes them.
        bill = XmlHelper.read(xml, DispatchBill.class);
        et_room.setText(bill.HouseNumber);
        et_customer.setText(bill._CustomerName);
        et_contact.setText(bill.Contact);
        et_phone.setText(bill.ContactPhone);
        et_content.setText(bill._DealCase);
        et_appointment.setText(bill.Appointmenttime);
        et_explain.setText(bill._Explain);
        et_labourcost.setText(bill.Labourcost);
        // Cleared and refilled rather than replaced, which keeps the list that the adapter and the
        // total use.
        materials.clear();
        if (bill.Materials != null) materials.addAll(bill.Materials);
        showMaterials();
        boolean contactEditable = getIntent().getIntExtra("CanAlterContact", 0) == 1 && type == 1 && ReadOnly != 1;
        et_contact.setEnabled(contactEditable || editable());
        et_phone.setEnabled(contactEditable || editable());
    }

    @Override
    protected void saveToServer(String xml) {
        // Built from bill's fields and the live materials list; the xml argument is not read here.
        DispatchEntity entity = new DispatchEntity();
        entity.setOrgID(bill.OrgID);
        entity.setCommID(bill.CommID);
        entity.setBuildingID(bill.BuildingID);
        entity.setHouseID(bill.HouseID);
        entity.setHouseNumber(bill.HouseNumber);
        entity.set_CustomerID(bill._CustomerID);
        entity.set_CustomerName(bill._CustomerName);
        entity.setContact(bill.Contact);
        entity.setContactPhone(bill.ContactPhone);
        entity.set_DealCase(bill._DealCase);
        entity.setAppointmenttime(bill.Appointmenttime);
        entity.set_Explain(bill._Explain);
        entity.set_Date(bill._Date);
        entity.set_DispatchDate(bill._Date);
        entity.setLabourcost(bill.Labourcost);
        entity.setMaterials(materials);
        entity.set_Image(accessories);
        entity.setUserList(mUserList);
        DispatchAsyncService task = new DispatchAsyncService(cxt, entity);
        task.OkListenerSource.addListener(new MyEventListener() {
            public void doEvent(Object sender, Object e) {
                // Success goes to the parent's onSubmitted, and failure to its shared failed
                // listener.
                onSubmitted(e);
            }
        });
        task.FailedListenerSource.addListener(failed);
        task.execute();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_ROOM) {
            Room room = data == null ? null : (Room) data.getSerializableExtra("room");
            // Only result code 1 with a room counts, and cancelling leaves the bill unchanged. The
            // whole location (organisation, community, building and house) is taken from the room.
            if (resultCode == 1 && room != null) {
                bill.HouseID = room.getID();
                bill.HouseNumber = room.getNumber();
                bill.BuildingID = room.getBuildID();
                bill.CommID = room.getCommunityID();
                bill.OrgID = room.getOrgID();
                et_room.setText(room.getNumber());
            }
            return;
        }
        if (requestCode == PICK_CUSTOMER) {
            CustomerInfo customer = data == null ? null : (CustomerInfo) data.getSerializableExtra("customer");
            if (resultCode == 1 && customer != null) {
                bill._CustomerID = customer.getID();
                bill._CustomerName = customer.getName();
                et_customer.setText(customer.getName());
                // Contact and phone are filled only when empty, so typed values are kept; the
                // mobile number is preferred over the desk phone.
                if (TextUtils.isEmpty(et_contact.getText())) et_contact.setText(customer.getName());
                String phone = TextUtils.isEmpty(customer.getMobilephone()) ? customer.getPhone() : customer.getMobilephone();
                if (TextUtils.isEmpty(et_phone.getText()) && phone != null) et_phone.setText(phone);
                // A room's organisation wins; the customer's organisation is used only when none
                // is set yet.
                if (bill.OrgID == 0) bill.OrgID = customer.getOrgID();
            }
            return;
        }
        if (requestCode == ADD_MATERIAL) {
            // Picked materials are appended to those already listed, whatever the result code.
            List<Material> picked = data == null ? null : (List<Material>) data.getSerializableExtra("material");
            if (picked != null && !picked.isEmpty()) {
                materials.addAll(picked);
                showMaterials();
            }
            return;
        }
        // Any other request code goes to the parent class.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
