/*
 * Runs the screen for creating a chat group: a member grid that starts with the signed-in
 * employee, a group-name field, and a confirm action. The member list changes through three
 * app-internal broadcasts (a picked list, a name, a trimmed list) and through onNewIntent. In
 * every case `datas` keeps the host first and `deledatas` holds everyone after the host. On
 * confirm, the name and member count are checked, then a worker thread sends the ids from
 * `deledatas` through CreateGroupBiz and reads the JSON reply. The `handler` field then, on the
 * main thread, either opens the chat or shows an error.
 */
package jeez.pms.chat.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jeez.pms.bean.SortModel;
import jeez.pms.chat.adapter.ChatImageAdapter;
import jeez.pms.chat.service.CreateGroupBiz;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.chat.utils.SharedPrefsUtil;
import jeez.pms.chat.utils.ToastUtil;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.EmployeeDb;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.NeedDataSync;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.CharacterParser;
import jeez.pms.mobilesys.CrashHandler;
import jeez.pms.mobilesys.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 新建群组
 */
public class CreateGroupActivity1  extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag used when the raw reply from the create call is logged.
     */
    private final static String tag = "CreateGroupActivity1";
    private CharacterParser characterParser;

    private ImageButton btn_back;
    private EditText et_groupname;
    private TextView btn_confirm,tv_titile;
    private TextView tv_num;                                       //群组成员人数
    private Context cxt;
    /**
     * Set up in initData with the current user as entry 0; receivers and onNewIntent later replace
     * the list's contents rather than the list itself, so the adapter built over it stays current
     * after notifyDataSetChanged.
     */
    private List<SortModel> datas;                                 //群成员
    /**
     * Always mirrors `datas` without its first entry; the employee ids submitted on confirm come
     * from this list, not from `datas`.
     */
    private List<SortModel> deledatas=new ArrayList<SortModel>();                              //接收要删除的成员列表
    private GridView gridview;                                     //群成员展示
    private ChatImageAdapter adapter;
    private MyReceiveByList listreceive;                           //接收创建群组成员
    private MyReceiverByName receive;
    private MyReceiveDeleList delereceive;                         //接收要删除的群成员
    private RelativeLayout namelayout;                             //群组名布局
    private String groupname;
    /**
     * Written by the worker thread after a successful reply and read by the handler once message 0
     * arrives.
     */
    private int groupId,time;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, so this call has to stay above
        // it.
        super.requestWindowFeature(1);
        setContentView(R.layout.activity_creategroup1);

        CommonHelper.initSystemBar(this);

        cxt = this;

        AppManager.getAppManager().addActivity(this);
        CrashHandler.getInstance().init(cxt);
        // Each receiver is registered once here and unregistered in onDestroy; the action strings
        // must match the ones the sending screens use.
        listreceive=new MyReceiveByList();
        IntentFilter listFilter = new IntentFilter();
        listFilter.addAction("selectlist");
        registerAppReceiver(listreceive, listFilter);
        receive=new MyReceiverByName();
        IntentFilter nameFilter = new IntentFilter();
        nameFilter.addAction("namebygroup");
        registerAppReceiver(receive, nameFilter);
        delereceive=new MyReceiveDeleList();
        IntentFilter deleteFilter = new IntentFilter();
        deleteFilter.addAction("deleMember");
        registerAppReceiver(delereceive, deleteFilter);


    }

    /**
     * On API 33 and later the receiver is registered as not exported, so broadcasts from other
     * apps do not reach it; older versions lack that overload and use the plain call.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent!=null){
            // Relies on `datas`, `deledatas` and `adapter` having been built by an earlier
            // onResume; a null or empty list leaves the current members unchanged.
            List<SortModel> list= (List<SortModel>) intent.getSerializableExtra("value");
            if(list!=null&&list.size()>0){
                datas.clear();
                for(int i=0;i<list.size();i++){
                    datas.add(list.get(i));

                }
                tv_num.setText("成员("+datas.size()+"人)");
                deledatas.clear();
                // Starts at index 1 to skip the host, e.g. list [me, A, B] gives datas of 3 and
                // deledatas [A, B].
                for(int i=1;i<list.size();i++){
                    deledatas.add(list.get(i));

                }

                adapter.notifyDataSetChanged();

            }

            if (datas.size()== 1||TextUtils.isEmpty(et_groupname.getText().toString().trim())){
            }else {
            }
        }
    }

    @Override
    protected void onResume() {

        // Both run on every resume; initData keeps a non-empty `datas`, so members picked on other
        // screens survive the return while views and adapter are rebuilt.
        initView();
        initData();
        super.onResume();
    }

    private void initView() {

        btn_back = (ImageButton) findViewById(R.id.vtc_bt_back);

        tv_titile=(TextView)findViewById(R.id.vtc_tv);
        btn_confirm = (TextView) findViewById(R.id.vtc_confirm);
        btn_confirm.setTextColor(getResources().getColor(R.color.white));
        et_groupname = (EditText) findViewById(R.id.et_groupname);
        et_groupname.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                if (!TextUtils.isEmpty(editable.toString())&&datas!=null){
                    if (datas.size()>0){
                    }
                }
            }
        });

        tv_num = (TextView) findViewById(R.id.tv_ac1);
        gridview = (GridView) findViewById(R.id.gv_ac1); //群组成员
        namelayout=(RelativeLayout)findViewById(R.id.layout1_ac);

    }

    /**
     * Loads the signed-in employee from the local EmployeeDb by the configured id and wires the
     * grid and the click handlers.
     */
    private void initData() {

        characterParser = CharacterParser.getInstance();

        namelayout.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btn_back.setImageDrawable(getResources().getDrawable(R.drawable.imageback));
        tv_titile.setText("新建群组");

        EmployeeDb employeeDb=new EmployeeDb();


        // The id from config is turned into a string by concatenation because the lookup takes a
        // string.
        SortModel usermodel=  employeeDb.getEmployeeInfoByEmployeeId(""+CommonHelper.getConfigSingleIntKey(cxt,Config.EMPLOYEEID));
        DatabaseManager.getInstance().closeDatabase();
        // An empty name means the local contact data is missing; a successful sync posts message
        // 1, which reruns initView and initData.
        if (TextUtils.isEmpty(usermodel.getName())) {//没有联系人数据

            sync(CreateGroupActivity1.this);
        }

        // Seeds the list only when it is empty, which keeps the current user at index 0.
        if (datas == null || datas.size() == 0) {
            datas = new ArrayList<SortModel>();
            datas.add(usermodel);
        }
        adapter = new ChatImageAdapter(this, datas);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                // Grid positions map as follows: 0 opens the member picker; with more than one
                // member, 1 opens the delete screen and position p shows datas.get(p - 2); with
                // only the host, position p shows datas.get(p - 1).
                if (position == 0) //添加成员
                {
                    Bundle bundle = new Bundle();
                    bundle.putInt("fromPage", 0);
                    if (!TextUtils.isEmpty(groupname)){
                        bundle.putString("name", groupname);
                    }

                    // Passes the ids of every current member, host included, so the picker knows
                    // who is already in; e.g. members with ids 5 and 9 give [5, 9].
                    int[] againadd = new int[datas.size()];
                    for (int j = 0; j < datas.size(); j++) {
                        againadd[j] = datas.get(j).getEmployeeid();
                    }

                    bundle.putIntArray("againadd", againadd);
                    nextActivity(CreateGroupActivity2.class, bundle);
                }else if (datas.size()>1){
                    if (position==1){
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // Hands over the non-host members, which are the only ones the delete
                        // screen can remove.
                        bundle.putSerializable("isSelecteddeleMember", (Serializable) deledatas);
                        bundle.putInt("fromPage", 0);
                        nextActivity(DeleteMemberActivity.class, bundle);

                    }else if (position >1)
                    {
                        // Example: three members, tapping position 3 opens datas.get(1).
                        CommonUtils.turnToGroupMemberDetail(CreateGroupActivity1.this, datas.get(position - 2), false);

                    }

                }else if (datas.size()==1){
                    // With only the host, position 1 is datas.get(0).
                    CommonUtils.turnToGroupMemberDetail(CreateGroupActivity1.this, datas.get(position - 1), false);
                }

            }
        });
        btn_confirm.setOnClickListener(this);
        tv_num.setText("成员(" + datas.size() + "人)");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vtc_bt_back://返回
                finish();
                break;

            case R.id.vtc_confirm://保存
                // This local copy shadows the `groupname` field, so the typed, trimmed text is
                // what gets submitted.
                final String groupname = et_groupname.getText().toString().trim();
                if (groupname == null || groupname.equals("")) {
                    Toast.makeText(this, "请输入群组名称", Toast.LENGTH_SHORT).show();
                } else {
                    // When the helper reports disallowed characters the click ends here with no
                    // further action in this method.
                    if (CommonUtils.containSpecialCharByBaiduPush(cxt,groupname)){
                        return;
                    }

                    // A size of 1 means only the host is present.
                    if (datas == null || datas.size() == 1) {
                        Toast.makeText(this, "群组至少2个人", Toast.LENGTH_SHORT).show();
                    } else {
                        final CreateGroupBiz creategroup = new CreateGroupBiz();
                        final List<Integer> memberids = new ArrayList<Integer>();
                        for (int i = 0; i < deledatas.size(); i++) {
                            memberids.add(deledatas.get(i).getEmployeeid());

                        }

                        // The loading indicator is hidden by the handler in cases 0 and 104.
                        loading(cxt, "正在努力提交中...");
                        new Thread() {

                            public void run() {
                                String valcity;
                                try {
                                    // The first property of the returned object is taken as a JSON
                                    // string with the keys IsSuccess, GroupID, CreatedTime and
                                    // ErrorMessage, read by the helpers below.
                                    valcity = creategroup.createGroup(getApplicationContext(), groupname, memberids).getProperty(0).toString();
                                    Log.e(tag, "valcity=" + valcity);
                                    if (!TextUtils.isEmpty(valcity)) {
                                        boolean result = getResult(valcity);//结果
                                        if (result) {
                                            groupId = getGroupId(valcity);
                                            time = getCreateTime(valcity);
                                            // Saved before the handler opens the chat, so the id
                                            // and time are stored by the time the chat screen
                                            // starts.
                                            SharedPrefsUtil.putValue(cxt, "GroupID", groupId);
                                            SharedPrefsUtil.putValue(cxt, "CreatedTime", time);
                                            Message msg = handler.obtainMessage();

                                            if (result) {
                                                msg.what = 0;
                                                msg.obj = true;
                                                handler.sendMessage(msg);

                                            } else {
                                                msg.what = 0;
                                                msg.obj = false;
                                                handler.sendMessage(msg);
                                            }

                                        } else {//失败原因
                                            String reason = getReason(valcity);
                                            // Message 104 carries the server's error text to the
                                            // main thread for a toast.
                                            handler.obtainMessage(104, reason).sendToTarget();

                                        }
                                    } else {
                                        // An empty reply and any thrown exception both end in
                                        // message 0 with false, which shows the generic failure
                                        // toast.
                                        handler.obtainMessage(0, false).sendToTarget();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    handler.obtainMessage(0, false).sendToTarget();
                                }
                            }
                        }.start();
                    }
                }
                break;

        }

    }

    /**
     * 异常原因
     */
    private String getReason(String madeValues) {
        // Returns an empty string when the reply does not parse or lacks ErrorMessage, so the
        // toast may then be blank.
        String reson = "";
        try {
            JSONObject jsonobj = new JSONObject(madeValues);
            reson = jsonobj.getString("ErrorMessage");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reson;
    }


    /**
     * 提交结果
     */
    private boolean getResult(String madeValues) {
        // A reply that does not parse, or lacks IsSuccess, counts as failure, which sends control
        // to the error-message path.
        boolean b = false;
        try {


            JSONObject jsonObject = new JSONObject(madeValues);
            b = jsonObject.getBoolean("IsSuccess");
        } catch (JSONException e) {

            e.printStackTrace();
        }

        return b;
    }


    /**
     * GroupId
     */
    private int getGroupId(String madeValues) {
        // Falls back to 0 when GroupID is missing or the reply does not parse.
        int id = 0;
        try {

            JSONObject jsonObject = new JSONObject(madeValues);
            id = jsonObject.getInt("GroupID");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return id;
    }


    /**
     * 返回创建的时间
     */
    private int getCreateTime(String madeValues) {

        // Falls back to 0 under the same conditions as getGroupId.
        int i = 0;
        try {
            JSONObject jsonObject = new JSONObject(madeValues);

            i = jsonObject.getInt("CreatedTime");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return i;
    }

    private void sync(Activity atv) {
        // Locks on the activity, so only one thread at a time can set up and start a sync through
        // this method.
        synchronized (cxt) {
            NeedDataSync ns = new NeedDataSync(cxt);
            // The listener is attached before Sync is called; it reacts only when the event
            // argument's text parses to true, case-insensitively.
            ns.OkListenerSource.addListener(new MyEventListener() {

                @Override
                public void doEvent(Object srcObject, Object arg) {
                    if (arg != null && Boolean.parseBoolean(arg.toString())) {
                        handler.sendEmptyMessage(1);
                    }
                }
            });
            ns.Sync(atv);
        }
    }

    /**
     * Created during construction on the main thread, so every message here runs on the UI thread:
     * 0 is the create result, 1 a finished sync, 104 a server error.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0://创建群组
                    hideLoadingBar();
                    // msg.obj is a Boolean set by the worker thread and unboxed here.
                    boolean b = (Boolean) msg.obj;

                    if (b) {
                        // Sets the shared group-type flag before the chat screen opens.
                        CommonUtils.Current_GroupType = 1;

                        if (datas != null || datas.size() > 0) {
                            Bundle bundle = new Bundle();

                            bundle.putString("GroupName", et_groupname.getText().toString());
                            bundle.putInt("GroupID", groupId);
                            bundle.putInt("Time", time);
                            // Sends the same group name, id and time as a broadcast and to
                            // ChatActivity, then finishes, so back does not return to this form.
                            Intent intent = new Intent("receiver_create_group_success");
                            intent.putExtras(bundle);
                            sendBroadcast(intent);
                            nextActivity(ChatActivity.class, bundle);

                            finish();
                        } else {
                            return;
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "新建群组失败", Toast.LENGTH_SHORT).show();

                    }
                    break;

                case 1:
                    // Rebuilds the screen after a sync, now that the local employee data exists.
                    initView();
                    initData();
                    break;

                case 104:
                    hideLoadingBar();
                    ToastUtil.toastShort(cxt, msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Replaces all members with the picked list, whose first entry takes the host slot, and
     * refreshes the count label and the grid.
     */
    public class MyReceiveByList extends BroadcastReceiver {// Receiver

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                List<SortModel> list= (List<SortModel>) intent.getSerializableExtra("value");
                datas.clear();
                for(int i=0;i<list.size();i++){
                    datas.add(list.get(i));

                }
                tv_num.setText("成员("+datas.size()+"人)");
                deledatas.clear();
                // Same host-skipping copy as in onNewIntent, keeping `deledatas` equal to every
                // entry after the first.
                for(int i=1;i<list.size();i++){
                    deledatas.add(list.get(i));

                }
                adapter.notifyDataSetChanged();
            }

        }

    }

    public class MyReceiverByName extends BroadcastReceiver {// Receiver

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Keeps the name in the field too, so the next trip to the picker passes it back
                // as the "name" extra.
                groupname = intent.getStringExtra("name");
                et_groupname.setText(groupname);

            }

        }

    }

    /**
     * Receives the members that remain after deletion, without the host.
     */
    public class MyReceiveDeleList extends BroadcastReceiver {// Receiver

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                List<SortModel> list= (List<SortModel>) intent.getSerializableExtra("value");
                // The host is taken from index 0 before the clear, so it stays first after the
                // rebuild.
                SortModel host=datas.get(0);//群主

                datas.clear();
                deledatas.clear();
                datas.add(host);
                // Example: members [me, A, B, C] and a list [A, C] give datas [me, A, C] and
                // deledatas [A, C].
                for(int i=0;i<list.size();i++){
                    datas.add(list.get(i));
                    deledatas.add(list.get(i));

                }
                adapter.notifyDataSetChanged();
            }

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters all three receivers registered in onCreate, so none can run against a
        // destroyed activity.
        unregisterReceiver(delereceive);
        unregisterReceiver(listreceive);
        unregisterReceiver(receive);
    }


}
