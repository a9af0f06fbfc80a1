/*
 * Runs the chat screen for one group. It loads stored history from a local chat database into a
 * pull-to-load list. It sends text, voice and picture messages through SOAP web-service calls and
 * keeps the conversation live over a UDP socket. Outgoing messages are saved locally and shown
 * first; SendMessageToServer then posts them, parseXML reads the reply and announces a success
 * over the socket, and the socket echo finally marks the message as sent. Incoming socket notices,
 * async task results and several broadcasts all end up in the one main-thread handler, which
 * updates the shared localmsgs list, the database and the adapter together. Connectivity and
 * screen broadcasts re-fetch unread messages and restart the socket reader and the 15-second
 * heartbeat.
 */
package jeez.pms.chat.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import jeez.pms.bean.Employee;
import jeez.pms.bean.SortModel;
import jeez.pms.chat.adapter.ChatContentAdapter1;
import jeez.pms.chat.entity.ChatMsgEntity;
import jeez.pms.chat.manager.ChatDBManager;
import jeez.pms.chat.manager.ChatManager;
import jeez.pms.chat.manager.MediaManager;
import jeez.pms.chat.service.ChatBiz;
import jeez.pms.chat.service.DeleteUnReadMessagesAsync;
import jeez.pms.chat.service.GetThumbnailTextMessageAsync;
import jeez.pms.chat.service.UdpClient;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.chat.utils.DialogUtils;
import jeez.pms.chat.view.AlertDialog;
import jeez.pms.chat.view.AudioRecordButton;
import jeez.pms.chat.view.BuddleView;
import jeez.pms.chat.view.ScrollListView;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.EmployeeDb;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.CrashHandler;
import jeez.pms.mobilesys.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * Implements OnClickListener for its own buttons. It also implements ChatContentAdapter1.Callback
 * so the adapter can forward taps inside a message row to click(v, position); the callback is only
 * attached after an unread fetch completes or when the network is lost.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener,
        ChatContentAdapter1.Callback

{
    /**
     * The seven receivers are kept in fields because onDestroy must unregister exactly the
     * instances that onCreate registered.
     */
    private ReceiveSocketReceiver receive;
    private ChangeGroupNameReceiver receiver1;
    private ConnectionChangeReceiver receiver2;
    private ScreenBoardcastReceiver receiver3;
    private AddMessageReceiver receiver4;
    private AddUnReadNumReceiver receiver5;
    private IsShowForbidReceiver receiver6;
    private ImageButton camerabtn;  //拍照
    private LinearLayout imagebutton;// 返回按钮
    private RelativeLayout titleLayout; // 聊天标题
    private TextView tvgroupname; // 标题组名
    private TextView unreadnumtv;//未读消息数目
    private ScrollListView listview;
    private AudioRecordButton btn;
    private ImageView ivgroup;
    private EditText sendmsget;// 文本输入框
    private Button sendbtn;// 发送按钮
    private ImageButton keyboardbtn;// 键盘按钮
    private ImageButton voicebtn;// 声音按钮
    private Button gagbtn;//被禁言
    private BuddleView buddle;
    private RelativeLayout messagelayout;
    private ChatDBManager manager;
    private ProgressBar pb;
    private UdpClient client;
    private View viewanim;
    /**
     * Copied from CommonUtils.Current_GroupType in initData, not read from the intent. It is sent
     * with every web-service request and every socket message.
     */
    private int groupType; // 组类型
    private int groupID; // 组ID
    private String groupName;
    private Context cxt;
    private SimpleDateFormat df;
    private ChatContentAdapter1 adapter;
    /**
     * Data source shared with the adapter. It is kept oldest first, so the last index is the
     * newest message; that is why so many places scroll to getCount() - 1. Pull-to-load puts older
     * pages at the front.
     */
    private List<ChatMsgEntity> localmsgs; // 组历史消息
    /**
     * Holds the last batch parsed from GetUnReadMessageList. Entries already present in localmsgs
     * are removed from it before the rest is stored and appended.
     */
    private List<ChatMsgEntity> mDataArrays; // 服务器器所有用户消息
    private int employeeid; // 用户ID
    /**
     * Last status reported by the server for this sender: 0 can send, 1 group dissolved, 2
     * everyone muted, 3 this user muted. The value chooses how the input controls are shown.
     */
    private int SenderStatus;// 发送消息人员在群的状态
    /**
     * Heartbeat timer. SendOnlineQuest cancels and recreates it, and offline() cancels it, so at
     * most one timer created here keeps sending heartbeats.
     */
    private Timer timer;
    private int groupCteateTime; //组创建时间
    /**
     * Set just before the camera is launched. The capture result is read back from theLarge,
     * because the camera writes to the EXTRA_OUTPUT file instead of returning a path.
     */
    private Uri origUri; //原图uri
    private String theLarge; //存放原图路径
    private ChatMsgEntity preclickentity; //上一个点击的消息
    /**
     * Unread count for the other groups, shown in the title as "(n)" and capped at "(99+)".
     */
    private int notReadCount=0;//未读消息
    /**
     * Number of messages that arrived while the list was not scrolled to the bottom. The bubble
     * shows it, and it is reset to 0 when the bubble is tapped or showBuddle runs.
     */
    private int buddlenum=0; //气泡上的消息
    /**
     * Becomes true when the local database has no messages for this group. It is then sent as
     * IsHistory with every later unread fetch.
     */
    private boolean IsHistory=false;
    /**
     * Codes dispatched in the handler's switch, each a distinct value. The handler is also handed
     * to ChatContentAdapter1, GetThumbnailTextMessageAsync and DialogUtils.
     */
    private final int  Refresh=0;
    private final int  SendSuccess=1;
    private final int  SendFail=2;
    private final int  ReceiveSuccess=3;
    private final int  ReceiveFail=4;
    private final int  OtherReceiveSuccess=5;
    private final int SendOnlineQuest=6;
    private final int GetThumbnailImageSuccess=7;
    private final int GetThumbnailImageFail=8;
    private final int GetImageSuccess=9;
    private final int GetImageFail=10;
    private final int Exit=11;

    /**
     * Taken from the "has_unread_message" extra. When true, the back button in the title returns
     * RESULT_OK to the caller.
     */
    private boolean hasUnreadMessage = false;

    /**
     * Count of older pages loaded by pull-to-load. Each load queries the page with this index, and
     * the count is also used to keep the scroll position.
     */
    private int numrefresh = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // requestWindowFeature has to run before setContentView; calling it after the content is
        // set throws an AndroidRuntimeException.
        super.onCreate(savedInstanceState);
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_chat);
        CommonHelper.initSystemBar(this);
        // Installs the crash handler for this activity before any views or network work are set
        // up.
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);
        this.cxt = this; // 赋值上下文


        AppManager.getAppManager().addActivity(this);

        // The app-internal actions go through registerAppReceiver so they are not exported on
        // newer platforms. Connectivity and screen actions are system broadcasts and use the plain
        // overload.
        receiver1 = new ChangeGroupNameReceiver();
        IntentFilter filter1 = new IntentFilter("changename");
        registerAppReceiver(receiver1, filter1);

        this.receive = new ReceiveSocketReceiver();
        IntentFilter filter_socket = new IntentFilter("receivemsg");
        registerAppReceiver(receive, filter_socket);

        receiver2 = new ConnectionChangeReceiver();
        IntentFilter filter2 = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // CONNECTIVITY_ACTION is a sticky broadcast, so this receiver is normally called soon
        // after registration. Its onReceive starts the first unread fetch, which initData does not
        // do itself. It runs on the main thread after onCreate has finished, so the views and
        // fields exist by then.
        registerReceiver(receiver2, filter2);

        // SCREEN_ON and SCREEN_OFF are only delivered to receivers registered at runtime, which is
        // why they are registered here and not in the manifest.
        receiver3 = new ScreenBoardcastReceiver();
        IntentFilter filter3 = new IntentFilter();
        filter3.addAction("android.intent.action.SCREEN_ON");
        filter3.addAction("android.intent.action.SCREEN_OFF");
        registerReceiver(receiver3, filter3);

        receiver4 = new AddMessageReceiver();
        IntentFilter filter4 = new IntentFilter("ChatMsg");
        registerAppReceiver(receiver4, filter4);

        receiver5 = new AddUnReadNumReceiver();
        IntentFilter filter5 = new IntentFilter("myentity");
        registerAppReceiver(receiver5, filter5);

        receiver6 = new IsShowForbidReceiver();
        IntentFilter filter6 = new IntentFilter("isForbid");
        registerAppReceiver(receiver6, filter6);

        // initView must come first, because initData attaches listeners to the views it looks up
        // and reads their state.
        initView();
        initData();
    }

    /**
     * From API 33 the RECEIVER_NOT_EXPORTED flag keeps broadcasts from other apps out. Older
     * versions lack that overload and fall back to the two-argument call.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Publishes this group as the one on screen while the activity is resumed; onPause sets it
        // back to -1.
        CommonUtils.Current_GroupId = groupID;
    }

    // 初始化页面元素
    private void initView()
    {
        titleLayout = (RelativeLayout) findViewById(R.id.title_ac);
        imagebutton = (LinearLayout) findViewById(R.id.bt_back_ac);
        tvgroupname = (TextView) findViewById(R.id.tv_ac);
        ivgroup=(ImageView) findViewById(R.id.image_ac);
        unreadnumtv=(TextView) findViewById(R.id.tv_unreadnum_ac);
        // The audio record button is the voice-mode input. It is shown or hidden together with the
        // keyboard and voice toggles by the mode switches, the mute broadcast and parseXML.
        btn=(AudioRecordButton) findViewById(R.id.bg_audiobtn_acb);
        listview = (ScrollListView) findViewById(R.id.listview_ac);
        keyboardbtn = (ImageButton) findViewById(R.id.keyboard_acb);
        keyboardbtn.setOnClickListener(this);
        voicebtn = (ImageButton) findViewById(R.id.voice_acb);
        voicebtn.setOnClickListener(this);
        sendmsget = (EditText) findViewById(R.id.et_sendmsg_acb);
        camerabtn = (ImageButton) findViewById(R.id.camera_acb);
        camerabtn.setOnClickListener(this);
        sendbtn = (Button) findViewById(R.id.btn_sendMsg_acb);
        sendbtn.setOnClickListener(this);
        // Shows the mute state. It is made visible, with status text, when SenderStatus is 2 or 3
        // or when an "isForbid" broadcast arrives.
        gagbtn = (Button) findViewById(R.id.show_gag_acb);
        buddle = (BuddleView) findViewById(R.id.buddleview_ac);
        pb=(ProgressBar)findViewById(R.id.pb_ac);
        messagelayout=(RelativeLayout)findViewById(R.id.layout_ac);

    }

    // 初始化数据
    private void initData()
    {
        // 监听编辑框
        sendmsget.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Only one of the send and camera buttons is shown. An empty box shows the camera
                // button, and any typed character swaps it for the send button.
                if (s.length() == 0)
                {
                    sendbtn.setVisibility(View.GONE);
                    camerabtn.setVisibility(View.VISIBLE);
                }
                else
                {
                    sendbtn.setVisibility(View.VISIBLE);
                    camerabtn.setVisibility(View.GONE);
                }
            }
        });
        // Turns on the list's pull-to-load header. OnLoad below runs each time the user pulls at
        // the top.
        listview.setOpen(true);
        listview.setInterfacs(new ScrollListView.IReflashListener() {
            @Override
            public void OnLoad() {
                // Loads the next older page for this group and user. The query returns rows newest
                // first, so it is merged into the oldest-first list with a reverse, append,
                // reverse sequence.
                List<ChatMsgEntity> entities = new ArrayList<ChatMsgEntity>();
                numrefresh++;
                entities = manager.queryappoint(groupID, CommonHelper.getConfigSingleIntKey(cxt, "UserID"), numrefresh);

                // Example: localmsgs [3,4,5] and a page [2,1] become [5,4,3], then [5,4,3,2,1],
                // then [1,2,3,4,5]. The older page lands in front in the correct order.
                Collections.reverse(localmsgs);
                localmsgs.addAll(entities);
                Collections.reverse(localmsgs);


                if (adapter != null)
                    adapter.notifyDataSetChanged();
                // Tries to keep the previous top row in view instead of jumping to the top. For
                // example, 25 rows after two loads with a page size of 10 gives a selection of 25
                // - 20 + 1 = 6.
                listview.setSelection(localmsgs.size()-numrefresh*ChatDBManager.PAGE_SIZE+1);

                // Tells the list that loading is finished so its header can reset for the next
                // pull.
                listview.loadingComplete();
            }

            @Override
            public void showBuddle() {
                buddlenum=0;
                buddle.setVisibility(View.GONE);
                RequestEnd=false;
            }
        });
        buddle.setOnClickListener(this);
        // Only read by the back button in the title, which then returns RESULT_OK.
        hasUnreadMessage = getIntent().getBooleanExtra("has_unread_message", false);
        groupType = CommonUtils.Current_GroupType;

        Intent intent = getIntent();
        groupID = intent.getIntExtra("GroupID", 0);
        groupName = intent.getStringExtra("GroupName");

        // The total unread count across the message queue, minus this group's own count, leaves
        // the unread count of the other groups. Example: 12 in total with 5 here shows "(7)"; a
        // result above 99 shows "(99+)", and 0 hides the label.
        notReadCount=CommonUtils.getUnreadMessageCount(MessageQueueActivity.sortdatas);
        for(int j=0;j<MessageQueueActivity.sortdatas.size();j++)
        {
            if(groupID==MessageQueueActivity.sortdatas.get(j).getGroupID()) {
                notReadCount -= MessageQueueActivity.sortdatas.get(j).getNotReadCount();
                break;
            }
        }
        if(notReadCount==0)
        {
            unreadnumtv.setVisibility(View.GONE);
        }
        else{
            unreadnumtv.setVisibility(View.VISIBLE);
            if(notReadCount>99)
            {
                unreadnumtv.setText("(99+)");
            }
            else
            {
                unreadnumtv.setText("("+notReadCount+")");
            }
        }
        groupCteateTime = intent.getIntExtra("Time", 0);
        employeeid = CommonHelper.getConfigSingleIntKey(cxt, Config.EMPLOYEEID);
        imagebutton.setOnClickListener(this);
        if (!TextUtils.isEmpty(groupName))
            tvgroupname.setText(groupName); // 设置组名

        // The client must exist before ReadThread starts at the end of initData, and before any
        // send that announces over the socket.
        client = new UdpClient(this); // 创建Socket客户端

        manager = new ChatDBManager();
        // Page 0 holds the newest stored messages. With none stored, the list is hidden behind a
        // progress bar until GetUnReadMessageListAsnyc succeeds, and IsHistory asks the server for
        // history.
        localmsgs = manager.queryappoint(groupID, CommonHelper.getConfigSingleIntKey(cxt, "UserID"), 0);
        if(localmsgs==null||localmsgs.size()==0)
        {
            pb.setVisibility(View.VISIBLE);
            messagelayout.setVisibility(View.GONE);
            IsHistory=true;
        }
        // The query returns newest first; reversing puts the newest message last, where
        // setSelection(size - 1) shows it.
        Collections.reverse(localmsgs); // 反转历史数据
        if (localmsgs == null)
            localmsgs = new ArrayList<ChatMsgEntity>();
        // The adapter gets the shared list and the handler, so later changes to localmsgs only
        // need notifyDataSetChanged.
        if (adapter == null) // 创建适配器
        {
            adapter = new ChatContentAdapter1(cxt, localmsgs, handler);
            listview.setAdapter(adapter);
            listview.setSelection(localmsgs.size() - 1);
        }
        ivgroup.setOnClickListener(this);


        df = new SimpleDateFormat("yyyy年MM月dd日  HH:mm:ss");
        // Called when a recording ends. The file is read and Base64-encoded first, and an empty
        // encoding is treated as a recording-permission problem, so a prompt is shown and nothing
        // is sent. Any exception in the whole send path is caught and only printed.
        btn.setAudioFinishRecorderListener(new AudioRecordButton.AudioFinishRecorderListener() // 语音点下回调处理
        {
            @Override
            public void onFinished(float seconds, String filePath)   // seconds语音长度
            {
                try {
                    ChatManager manager=new ChatManager();
                    File f = manager.getVoiceFile(filePath); // filePath 语音文件路径
                    String base64 = manager.changeVoiceType(f);
                    if (TextUtils.isEmpty(base64)) {
                        final AlertDialog dialog = new AlertDialog(cxt);
                        dialog.setTitle("提示");
                        dialog.setMessage("请确认是否打开权限管理页面");
                        dialog.setPositionButton("确定");
                        dialog.setNegativeButton("取消");
                        dialog.show();
                    } else {
                        ChatMsgEntity entity = new ChatMsgEntity(); // 创建消息对象
                        // Seconds are rounded and capped at 50. A 12.6 s clip is stored as 13,
                        // while a 63 s clip shows the toast and is stored as 50.
                        if(seconds>50) {
                            Toast.makeText(cxt, "语音时间因控制在50秒之内", Toast.LENGTH_SHORT).show();
                            entity.setMsglength(50);
                        }
                        else
                            entity.setMsglength(Math.round(seconds));
                        Date time = new Date(System.currentTimeMillis()); // 发送时间
                        entity.setGroupid(groupID); // 组ID
                        entity.setUserid(CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
                        entity.setMessagetype(1); // 信息类型 1代表语音  2代表文字  3代表图片
                        entity.setEmployeedid(employeeid); // 人ID
                        Employee employee = new Employee();
                        EmployeeDb db = new EmployeeDb();
                        // The sender's sex comes from the local employee table, looked up by the
                        // logged-in employee id.
                        entity.setSex(db.getEmployeeInfoByEmployeeId(String.valueOf(employeeid)).getSex());
                        String empinfo = db.getNameById(employeeid);
                        // getNameById returns text with a code in parentheses, and the code is the
                        // part between the first "(" and the first ")". For "...(E01)" it is E01,
                        // and the displayed name becomes "dept - E01".
                        String employcode = empinfo.substring(empinfo.indexOf("(") + 1,
                                empinfo.indexOf(")"));
                        String deptname = db.getDeptName(employcode);
                        entity.setName(deptname + " - " + employcode); // 真实姓名
                        entity.setTime(time);
                        entity.setFilePathString(filePath);
                        // The sender's own voice counts as already played. Load shows a spinner,
                        // and warm is set up front so the message stays flagged until a
                        // SendSuccess echo clears it; a SendFail only stops the spinner.
                        entity.setReaded(true);  //是否已读
                        entity.setLoad(true);
                        entity.setWarm(true);
                        entity.setPlay(false);
                        entity.setReSend(false);
                        entity.setBase64(base64);
                        entity.setLocalMessageID(CommonUtils.getTimeStamp());
                        // Saved before the network call so the message survives a failed send.
                        // When the echo arrives, SendSuccess finds this row by its file path and
                        // writes the server id into it.
                        ChatActivity.this.manager.insertSingle(entity);  // 保存数据到数据库
                        localmsgs.add(entity); // 添加到数据源
                        if (adapter == null) {
                            adapter = new ChatContentAdapter1(cxt, localmsgs, handler);
                            listview.setAdapter(adapter);
                        } else
                            adapter.notifyDataSetChanged();
                        listview.setSelection(listview.getCount() - 1);
                        // Plain execute() runs on AsyncTask's serial executor, so sends go out one
                        // after another in click order.
                        new SendMessageToServer().execute(entity);
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        });

        // Runs socket receiving off the main thread. Received notices come back as "receivemsg"
        // broadcasts, which ReceiveSocketReceiver handles.
        new ReadThread().start();
    }


    public void onBackPressed()
    {
        // Sets the back-to-queue flag and opens the tab host before the default back handling
        // finishes this activity.
        backToMessageQueue();
        super.onBackPressed();
    }

    private void backToMessageQueue() {
        CommonUtils.IsBack2MessageQueue = true;
        CommonUtils.turnToTabHostActivity(this);
    }

    // 监听事件
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        // A bubble tap jumps to the newest row and clears the pending count.
        if (id == R.id.buddleview_ac)
        {
            listview.setSelection(listview.getCount()-1);
            buddlenum=0;
            buddle.setVisibility(View.GONE);
        }
        else if (id == R.id.bt_back_ac)
        {
            // RESULT_OK is returned only when the screen was opened with unread messages, which
            // lets the caller refresh.
            if (hasUnreadMessage) {
                setResult(RESULT_OK);
            }
            backToMessageQueue();
            finish();
        }
        else if (id == R.id.image_ac)
        {
            // Group type 4 opens member detail instead of group info, passing groupID as both the
            // id and the employee id.
            if(CommonUtils.Current_GroupType==4)
            {
                SortModel model=new SortModel();
                model.setId(groupID);
                model.setEmployeeid(groupID);
                CommonUtils.turnToGroupMemberDetail(ChatActivity.this,model,false);
            }else {
                Bundle bundle = new Bundle();
                bundle.putInt("GroupID", groupID);
                bundle.putString("GroupName", groupName);
                // isForbid is false while the record button or the text box is visible. Otherwise
                // it is true only if the mute button is visible. Example: all inputs hidden with
                // the mute button shown gives true.
                boolean isForbid = ((btn.getVisibility() == View.VISIBLE) || (sendmsget.getVisibility() == View.VISIBLE)) ? false : gagbtn.getVisibility() == View.VISIBLE ? true : false;
                bundle.putBoolean("isForbid", isForbid);
                Intent intent = new Intent(cxt, GroupinformationActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 4);
            }
        }
        else if (id == R.id.keyboard_acb)
        {
            // Switches to keyboard mode. The send button returns only if text is still pending,
            // and focus plus showSoftInput open the keyboard straight away.
            btn.setVisibility(View.GONE);
            keyboardbtn.setVisibility(View.GONE);
            voicebtn.setVisibility(View.VISIBLE);
            sendmsget.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(sendmsget.getText().toString()))
            {
                sendbtn.setVisibility(View.VISIBLE);
                camerabtn.setVisibility(View.GONE);
            }
            sendmsget.setFocusable(true);
            sendmsget.setFocusableInTouchMode(true);
            sendmsget.requestFocus();
            gagbtn.setVisibility(View.GONE);
            InputMethodManager inputManager = (InputMethodManager) sendmsget
                    .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(sendmsget, 0);
        }
        else if (id == R.id.voice_acb)
        {
            // Switches to voice mode. The text box is hidden but keeps its text, and the soft
            // keyboard is closed through the window token.
            gagbtn.setVisibility(View.GONE);
            keyboardbtn.setVisibility(View.VISIBLE);
            voicebtn.setVisibility(View.GONE);
            btn.setVisibility(View.VISIBLE);
            camerabtn.setVisibility(View.VISIBLE);
            sendbtn.setVisibility(View.GONE);
            sendmsget.setVisibility(View.GONE);
            sendmsget.clearFocus();
            InputMethodManager imm = (InputMethodManager)sendmsget.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(sendmsget.getWindowToken(), 0);
        }
        else if (id == R.id.camera_acb)
        {
            showPictureDialog();
        }
        else if (id == R.id.btn_sendMsg_acb) // 发送文字消息
        {
            // The message is trimmed first. Up to 299 characters are sent, 300 or more are
            // rejected with a toast, and input of only spaces trims to empty and shows the
            // empty-content toast.
            String str = sendmsget.getText().toString().trim();
            if(str.length()<300) {
                if (!TextUtils.isEmpty(str)) {
                    sendmsget.setText("");
                    ChatMsgEntity entity = new ChatMsgEntity(); // 创建消息对象
                    entity.setMessagetype(2);
                    entity.setGroupid(groupID);
                    entity.setUserid(CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
                    entity.setEmployeedid(employeeid); // 人ID
                    Date time = new Date(System.currentTimeMillis()); // 发送时间
                    entity.setTime(time);
                    Employee employee = new Employee();
                    EmployeeDb db = new EmployeeDb();
                    entity.setSex(db.getEmployeeInfoByEmployeeId(String.valueOf(employeeid)).getSex());
                    String empinfo = db.getNameById(employeeid);
                    String employcode = empinfo.substring(empinfo.indexOf("(") + 1,
                            empinfo.indexOf(")"));
                    String deptname = db.getDeptName(employcode);
                    entity.setName(deptname + " - " + employcode); // 真实姓名
                    // The text is stored Base64-encoded; SendMessageToServer sends getText()
                    // unchanged as MessageData.
                    entity.setText(new ChatManager().changeBase64(str));
                    entity.setLoad(true);
                    entity.setReSend(false);
                    // Text and picture messages all carry "123" as LocalMessageID. Their database
                    // rows are therefore matched later by send time, while voice rows are matched
                    // by file path.
                    entity.setLocalMessageID("123");
                    entity.setWarm(true);
                    manager.insertSingle(entity); // 保存数据到数据库
                    localmsgs.add(entity); // 添加到数据源
                    if (adapter == null) {
                        adapter = new ChatContentAdapter1(cxt, localmsgs, handler);
                        listview.setAdapter(adapter);
                    } else
                        adapter.notifyDataSetChanged();
                    listview.setSelection(listview.getCount() - 1);
                    new SendMessageToServer().execute(entity); // 发送一条信息
                } else if (str.equals(""))
                    Toast.makeText(cxt, "请输入有效内容,内容不能为空格", Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(cxt,"文字超过300字,请重新发送",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds a bottom sheet with album and camera choices. The phone button in the shared layout
     * is hidden, and the other two buttons are relabelled for pictures.
     */
    private void showPictureDialog() {
        View view=LayoutInflater.from(cxt).inflate(R.layout.photo_choose_dialog,null);   //加载dialog布局
        final Dialog dialog=new Dialog(cxt,R.style.transparentFrameWindowStyle);        //加载dialog样式
        dialog.setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x=0;
        // Setting y to the display height pushes the dialog to the bottom edge. The width fills
        // the screen and the height wraps the content.
        wl.y = window.getWindowManager().getDefaultDisplay().getHeight(); //根据实际情况获取手机的高度
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        Button cancel=(Button)view.findViewById(R.id.btn_phone);    //加载布局按钮
        cancel.setVisibility(View.GONE);
        TextView text1=(TextView)view.findViewById(R.id.text1);
        Button btn_mobilephone=(Button)view.findViewById(R.id.btn_mobilephone);
        btn_mobilephone.setText("手机相册上传图片");
        btn_mobilephone.setVisibility(View.VISIBLE);
        TextView text2=(TextView)view.findViewById(R.id.text2);
        text2.setVisibility(View.VISIBLE);
        Button btn_message=(Button)view.findViewById(R.id.btn_message);
        btn_message.setText("拍照上传图片");
        btn_message.setVisibility(View.VISIBLE);
        Button btn_cancel=(Button)view.findViewById(R.id.btn_cancel);   //加载取消按钮

        //dialog取消
        btn_cancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        // 跳转相册
        btn_mobilephone.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // From API 19 the picker uses ACTION_PICK on the media store, and older versions
                // use ACTION_GET_CONTENT. Both return through onActivityResult with request code
                // IMAGE.
                if(Build.VERSION.SDK_INT>=19){
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, "选择图片"), IMAGE);
                }else{
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, "选择图片"), IMAGE);
                }

            }
        });

        // 跳转照相
        btn_message.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String ext_dir = "";
                // The camera needs a writable external folder. If storage is not mounted, ext_dir
                // stays empty and the user is told instead of launching the camera.
                if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){    //判断SD卡是否挂载
                    ext_dir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Example-cache/";
                    File cfp = new File(ext_dir);
                    if(!cfp.exists()) cfp.mkdirs();
                }
                if(CommonHelper.isEmpty(ext_dir)){
                    alert("无法保存照片，请检查SD卡是否挂载");
                    return;
                }

                // The file name is a timestamp to the second, so separate captures get distinct
                // files unless two happen within the same second.
                SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyyMMddHHmmss");
                Date date=new Date();
                String name=simpleDateFormat.format(date)+".jpg";

                // origUri and theLarge must be set before launching, because the CAMERA branch of
                // onActivityResult reads the image from theLarge.
                Uri uri = Uri.fromFile(new File(ext_dir,name));
                origUri=uri;
                theLarge=ext_dir+name;
                Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                it.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(it, CAMERA);

            }
        });
    }

    /**
     * Turns epoch milliseconds from the socket notice or from the server JSON into a Date for the
     * message.
     */
    private Date changeTimeType(long value) {

        Date date = new Date(value);
        date.getTime();
        return date;
    }

    /**
     * Handles the "isForbid" broadcast. True hides every input and shows the mute button; false
     * restores voice mode with the record button, keyboard toggle and camera.
     */
    public class IsShowForbidReceiver extends  BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!=null)
            {
                 boolean isforbid=intent.getExtras().getBoolean("isForbid");
                 // The flag is read from the extras bundle under "isForbid".
                 if(isforbid)
                 {
                     gagbtn.setVisibility(View.VISIBLE);//显示禁言
                     keyboardbtn.setVisibility(View.GONE);//键盘隐藏
                     voicebtn.setVisibility(View.GONE);  //声音隐藏
                     sendmsget.setVisibility(View.GONE);//文字输入隐藏
                     btn.setVisibility(View.GONE);  //语音按钮隐藏
                     camerabtn.setVisibility(View.GONE); //照片隐藏
                     sendbtn.setVisibility(View.GONE); //发送按钮隐藏
                 }else{   //不禁言
                     // Unmuting always lands in voice mode, whatever mode was active before the
                     // mute.
                     keyboardbtn.setVisibility(View.VISIBLE);
                     btn.setVisibility(View.VISIBLE);
                     camerabtn.setVisibility(View.VISIBLE);
                     voicebtn.setVisibility(View.GONE);
                     sendmsget.setVisibility(View.GONE);
                     sendbtn.setVisibility(View.GONE);
                     gagbtn.setVisibility(View.GONE);
                 }
            }
        }
    }

    /**
     * str holds the socket notice fields: [3] message id, [4] type, [5] length in seconds and [6]
     * send time in milliseconds. The voice entry is added unread and unloaded; its audio is only
     * fetched when the user taps it.
     */
    public void showVoice(ChatMsgEntity entity ,String str[]) {
        entity.setMsglength(Integer.valueOf(str[5])); // 设置语音长度
        Date time = changeTimeType(Long.valueOf(str[6]));// 设置时间
        entity.setTime(time);
        entity.setUserid(CommonHelper.getConfigSingleIntKey(cxt,"UserID")); // 用户ID
        entity.setWarm(false);
        entity.setLoad(false);
        entity.setReaded(false); // 未读
        // The message id is read here but not applied; ce already received it from
        // OtherReceiveSuccess before this call.
        String messageid = str[3];
        entity.setMessagetype(Integer.valueOf(str[4])); // 设置消息类型
        localmsgs.add(entity); // 添加消息到数据源
        manager.insertSingle(entity); // 更新数据库
        adapter.notifyDataSetChanged();
        //设置显示最后一个
        if (RequestEnd )
        {
            listview.setSelection(listview.getCount()- 1);
        }
    }

    /**
     * The socket notice carries no message body, so the text is fetched with GetMessageFromServer.
     * The ReceiveSuccess text case then appends it to the list and the database.
     */
    public void showText(ChatMsgEntity entity ,String str[]) {
        Date time = changeTimeType(Long.valueOf(str[6])); // 设置时间
        entity.setTime(time);
        entity.setUserid(CommonHelper.getConfigSingleIntKey(cxt,"UserID")); // 用户ID
        entity.setWarm(false);
        entity.setLoad(false);
        entity.setReaded(false); // 未读
        new GetMessageFromServer().execute(entity);
    }


    /**
     * Pictures are not added here. GetThumbnailTextMessageAsync fetches the thumbnail and reports
     * back to the handler, where GetThumbnailImageSuccess adds or updates the entry.
     */
    public void showPicture(ChatMsgEntity entity ,String str[])
    {
        Date time = changeTimeType(Long.valueOf(str[6])); // 设置时间
        entity.setTime(time);
        entity.setUserid(CommonHelper.getConfigSingleIntKey(cxt,"UserID")); // 用户ID
        entity.setWarm(false);
        entity.setLoad(false);
        entity.setReaded(false); // 未读
        new GetThumbnailTextMessageAsync(ChatActivity.this,handler).execute(entity);
    }

    // 根据原始WebService获取所有信息
    private boolean RequestEnd = false;
    /**
     * Parses the JSON reply of GetUnReadMessageList into new entities. The result is an empty list
     * when IsSuccess is false or parsing fails, and is never null. As a side effect, SenderStatus
     * may open the dissolve dialog or switch the inputs to muted.
     */
    private List<ChatMsgEntity> parseXMLToData(String xml) {
        JSONObject jsonObject;
        List<ChatMsgEntity> mArrays = new ArrayList<ChatMsgEntity>(); // 获取消息数据
        try {
            jsonObject = new JSONObject(xml);
            Boolean issuseess = jsonObject.getBoolean("IsSuccess");
            if (issuseess) { // 请求成功
                SenderStatus = jsonObject.getInt("SenderStatus");
                // Status 0 leaves the controls as they are here; only parseXML restores them after
                // a successful send.
                switch (SenderStatus) {
                    case 0: // 可以发送
                        break;
                    case 1: // 该组已解散
                        DialogUtils.showExitGroupDialog(cxt, handler, groupID, null);
                        break;
                    case 2: // 全员禁言中
                        gagbtn.setVisibility(View.VISIBLE);// 显示禁言
                        sendbtn.setVisibility(View.GONE);
                        gagbtn.setText("全员禁言中");
                        voicebtn.setVisibility(View.GONE);
                        camerabtn.setVisibility(View.GONE);
                        keyboardbtn.setVisibility(View.GONE);
                        sendbtn.setVisibility(View.GONE);
                        btn.setVisibility(View.GONE);
                        break;
                    case 3: // 您已被禁言
                        gagbtn.setVisibility(View.VISIBLE);// 显示禁言
                        sendbtn.setVisibility(View.GONE);
                        gagbtn.setText("您已被禁言");
                        voicebtn.setVisibility(View.GONE);
                        camerabtn.setVisibility(View.GONE);
                        keyboardbtn.setVisibility(View.GONE);
                        sendbtn.setVisibility(View.GONE);
                        btn.setVisibility(View.GONE);
                        break;
                }
                JSONArray jsonarray = jsonObject.getJSONArray("UnReadMessageList");
                if (jsonarray.length() != 0 || jsonarray != null)
                    for (int i = 0; i < jsonarray.length(); i++) {
                        ChatMsgEntity entity = new ChatMsgEntity(); // 创建消息对象
                        entity.setGroupid(groupID);
                        entity.setUserid(CommonHelper.getConfigSingleIntKey(cxt,"UserID"));
                        entity.setMsglength(jsonarray.getJSONObject(i).getInt("SpeechLength")); // 设置语音长度
                        Date time = changeTimeType(jsonarray.getJSONObject(i).getLong("CreatedTime"));// 设置时间
                        entity.setTime(time);
                        entity.setEmployeedid(jsonarray.getJSONObject(i).getInt("SenderID")); // 设置用户ID
                        entity.setMessagetype(jsonarray.getJSONObject(i).getInt("MessageType")); // 设置消息类型
                        entity.setText(jsonarray.getJSONObject(i).getString("MessageData")); // 设置消息内容
                        String name = jsonarray.getJSONObject(i).getString("SenderName");
                        if (!TextUtils.isEmpty(name))
                            entity.setName(name);
                        else
                            entity.setName("未知"); // 设置用户姓名
                        // IsHistory is read from the top-level object, so one flag marks every
                        // item in the batch as read or unread.
                        if (jsonObject.getBoolean("IsHistory")) { // 判断是否是历史记录
                            entity.setReaded(true);
                        } else
                            entity.setReaded(false);
                        entity.setMessageID(jsonarray.getJSONObject(i).getInt("MessageID"));
                        // Sex is looked up locally by the sender's employee id rather than taken
                        // from the server data.
                        entity.setSex(new EmployeeDb().getEmployeeInfoByEmployeeId(String.valueOf(jsonarray.getJSONObject(i).getInt("SenderID"))).getSex());
                        entity.setPlay(false);
                        entity.setLoad(false);
                        entity.setWarm(false);
                        mArrays.add(entity);
                    }
            } else {
                Toast.makeText(getApplicationContext(), "请检查网络是否正常",
                        Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mArrays;
    }

    // 得到语音文件
    @SuppressWarnings("deprecation")
    private String parseXMLToVoice(String xml) {
        JSONObject jsonObject;
        String voiceData = "";
        try {
            jsonObject = new JSONObject(xml);
            Boolean issuseess = jsonObject.getBoolean("IsSuccess");
            if (issuseess) { // 请求成功
                voiceData = jsonObject.getString("MessageData");
            } else {
                Toast.makeText(getApplicationContext(),
                        jsonObject.getString("ErrorMessage"), Toast.LENGTH_SHORT)
                        .show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return voiceData;
    }

    // 解析发送消息的返回结果
    private void parseXML(String xml, ChatMsgEntity tempEntity) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(xml);
            boolean isSuccess = jsonObject.getBoolean("IsSuccess");
            if (isSuccess) {
                SenderStatus = jsonObject
                        .getInt("SenderStatus");
                switch (SenderStatus)
                {
                    // Restores the input mode that was showing. A visible mute button means voice
                    // mode; a visible text box means keyboard mode, with send or camera chosen by
                    // pending text; a visible record button means voice mode.
                    case 0: //可以发送
                        if(gagbtn.getVisibility()==View.VISIBLE)
                        {
                            voicebtn.setVisibility(View.GONE);
                            sendbtn.setVisibility(View.GONE);
                            keyboardbtn.setVisibility(View.VISIBLE);
                            gagbtn.setVisibility(View.GONE);
                            btn.setVisibility(View.VISIBLE);
                            camerabtn.setVisibility(View.VISIBLE);

                        }else if(sendmsget.getVisibility()==View.VISIBLE){

                            if(TextUtils.isEmpty(sendmsget.getText().toString()))
                            {
                                keyboardbtn.setVisibility(View.GONE);
                                voicebtn.setVisibility(View.VISIBLE);
                                camerabtn.setVisibility(View.VISIBLE);
                                sendbtn.setVisibility(View.GONE);
                                gagbtn.setVisibility(View.GONE);
                                btn.setVisibility(View.GONE);
                            }else {
                                sendbtn.setVisibility(View.VISIBLE);
                                camerabtn.setVisibility(View.GONE);
                                keyboardbtn.setVisibility(View.GONE);
                                voicebtn.setVisibility(View.VISIBLE);
                                gagbtn.setVisibility(View.GONE);
                                btn.setVisibility(View.GONE);
                            }
                        }else if(btn.getVisibility()==View.VISIBLE){
                            keyboardbtn.setVisibility(View.VISIBLE);
                            camerabtn.setVisibility(View.VISIBLE);
                            sendbtn.setVisibility(View.GONE);
                            voicebtn.setVisibility(View.GONE);
                            gagbtn.setVisibility(View.GONE);
                            sendmsget.setVisibility(View.GONE);
                        }

                        // The server-assigned MessageID is stored on the entity so the SendSuccess
                        // echo can find it by id in localmsgs.
                        int theMessageID = jsonObject.getInt("MessageID");
                        long theSendTime = jsonObject.getLong("SendTime");
                        tempEntity.setMessageID(theMessageID);

                        // The announcement is skipped when no client exists.
                        if(client!=null){
                            // Fields are joined with ";" after the "04|" prefix: database, user,
                            // employee, name, group, group type, message id, type, length, send
                            // time. Their order must match what the socket peer parses.
                            final String msg = "04|"+CommonHelper.getConfigSingleStringKey(cxt,"DbNumber")+";"+CommonHelper.getConfigSingleIntKey(cxt,"UserID")+";"+
                                    CommonHelper.getConfigSingleIntKey(cxt,Config.EMPLOYEEID)+";"+tempEntity.getName()+";"+
                                    groupID+";"+groupType+";"+theMessageID+";"+tempEntity.getMessagetype()+";"+
                                    tempEntity.getMsglength()+";"+theSendTime;
                            // Socket I/O runs on a new thread because network calls are not
                            // allowed on the main thread.
                            new Thread() {
                                public void run() {
                                    client.sendMsgBySocket(msg); // 发送socket
                                }
                            }.start();

                        }
                        break;
                    case 1: //该组已解散
                        DialogUtils.showExitGroupDialog(cxt, handler, groupID, tempEntity);
                        break;
                    // Muted states update the inputs and post SendFail, which stops the spinner
                    // and leaves the warning mark so the user can resend.
                    case 2: //全员禁言中
                        gagbtn.setVisibility(View.VISIBLE);//显示禁言
                        sendbtn.setVisibility(View.GONE);
                        gagbtn.setText("全员禁言中");
                        voicebtn.setVisibility(View.GONE);
                        camerabtn.setVisibility(View.GONE);
                        sendmsget.setVisibility(View.GONE);
                        keyboardbtn.setVisibility(View.GONE);
                        sendbtn.setVisibility(View.GONE);
                        btn.setVisibility(View.GONE);
                        Message message=new Message();
                        message.what=SendFail;
                        message.obj=tempEntity;
                        handler.sendMessage(message);
                        break;
                    case 3:       //您已被禁言
                        gagbtn.setVisibility(View.VISIBLE);//显示禁言
                        sendbtn.setVisibility(View.GONE);
                        gagbtn.setText("您已被禁言");
                        voicebtn.setVisibility(View.GONE);
                        camerabtn.setVisibility(View.GONE);
                        keyboardbtn.setVisibility(View.GONE);
                        sendbtn.setVisibility(View.GONE);
                        sendmsget.setVisibility(View.GONE);
                        btn.setVisibility(View.GONE);
                        Message m=new Message();
                        m.what=SendFail;
                        m.obj=tempEntity;
                        handler.sendMessage(m);
                        break;
                }
            }
            else{

                // A reply with IsSuccess false is treated like a failed send.
                Message m=new Message();
                m.what=SendFail;
                m.obj=tempEntity;
                handler.sendMessage(m);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the local entry whose MessageID matches the reply's. A later match overwrites an
     * earlier one, and a fresh empty entity is returned when nothing matches or parsing fails.
     */
    private ChatMsgEntity findEntityByMessageID(String xml) {
        ChatMsgEntity tempEntity = new ChatMsgEntity(); // 创建消息对象
        try {
            JSONObject jsonObject = new JSONObject(xml);
            boolean isSuccess = jsonObject.getBoolean("IsSuccess");
            if (isSuccess) {
                int messageID = jsonObject.getInt("MessageID");
                for (int j = 0; j < localmsgs.size(); j++) {
                    if (messageID == localmsgs.get(j).getMessageID()) {
                        tempEntity = localmsgs.get(j);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tempEntity;
    }

    /**
     * Set on each click to whether the tapped message was sent by the current employee, and copied
     * onto the entity.
     */
    boolean isMine=false;
    @Override
    public void click(View v, int position) {
        // position indexes localmsgs directly, so the adapter's rows must stay in the same order
        // as this list.
        ChatMsgEntity CurEntity = localmsgs.get(position);
        if(employeeid==CurEntity.getEmployeedid())
        {
            isMine=true;
        }else{
            isMine=false;
        }
        CurEntity.setMine(isMine);
        int id = v.getId();
        // Voice tap. Other playing voices are stopped first. A read message whose file still
        // exists toggles play; anything else shows the spinner and downloads the audio again
        // through GetMessageFromServer.
        if (id == R.id.iv_chatcontent) { // 语音点击

            CommonUtils.CloseOtherVoice(this.localmsgs,CurEntity);

            if(CurEntity.isReaded()&& CurEntity.getFilePathString()!=null) // 如果已经读完毕 并有文件路径 播放音乐
            {
                File f=new File(CurEntity.getFilePathString());
                if (f.exists()) // 如果存在文件路径 则播放
                {
                    CurEntity.setClick(true);
                    CurEntity.setReRead(true);
                    if (CurEntity.isPlay())
                        CurEntity.setPlay(false);
                    else
                    CurEntity.setPlay(true);
                }
                else{
                    // The file was recorded but has since gone from storage, so the audio is
                    // downloaded again.
                    CurEntity.setLoad(true);
                    CurEntity.setWarm(false);
                    new GetMessageFromServer().execute(CurEntity);
                }
            }
            else{
                CurEntity.setLoad(true);
                CurEntity.setWarm(false);
                new GetMessageFromServer().execute(CurEntity);
            }
            adapter.notifyDataSetChanged();

        } else if (id == R.id.warm_iv) { //消息重发
            // Resend: own messages are posted again as the same entity. ReSend keeps the list from
            // jumping to the bottom when the echo arrives; voice is re-encoded from its file
            // first.
            if (isMine) // 点击的消息为自己 判断点击的消息类型
            {
                int messagetype;
                messagetype = CurEntity.getMessagetype();
                switch (messagetype) {
                    case 1: // 语音类型消息
                        CurEntity.setLoad(true);
                        CurEntity.setReSend(true);
                        ChatManager chatManager = new ChatManager();
                        File f = chatManager.getVoiceFile(CurEntity.getFilePathString()); // filePath语音文件路径
                        String vbase64 = chatManager.changeVoiceType(f);
                        CurEntity.setBase64(vbase64);
                        break;
                    case 2: // 文字类型消息
                        CurEntity.setLoad(true);
                        CurEntity.setReSend(true);
                        break;
                    case 3: // 图片类型消息
                        CurEntity.setLoad(true);
                        CurEntity.setReSend(true);
                        break;
                }
                adapter.notifyDataSetChanged();
                new SendMessageToServer().execute(CurEntity); // 发送一条信息
            } // 点击的消息是别人
            else
            {
                // Someone else's message whose download failed is fetched again; the spinner shows
                // while it loads.
                if(adapter!=null)
                {
                    CurEntity.setLoad(true);
                    CurEntity.setWarm(false);
                    adapter.notifyDataSetChanged();
                }
                // 按ID查询消息文件路径
                new GetMessageFromServer().execute(CurEntity); // 获取一条信息
            }
        } else if (id == R.id.iv_userhead) {
            // The avatar view's tag holds its row position, which is used to read the sender from
            // the adapter.
            ChatMsgEntity entity = (ChatMsgEntity) adapter.getItem((int) v.getTag());
            SortModel model=new SortModel();
            model.setId(groupID);
            model.setEmployeeid(entity.getEmployeedid());
            CommonUtils.turnToGroupMemberDetail(this,model,false);
        } else if (id == R.id.imagecontent_chat) {
            int messageid;
            // Nothing happens unless the thumbnail file decodes. A decodable full image opens the
            // viewer locally; otherwise the viewer downloads it (isLoad true) and returns the
            // saved path under request code 3.
            Bitmap bitmap = BitmapFactory.decodeFile(CurEntity.getImageFilePath());   //取原始图片压缩后的文件
            Bitmap thumbnail=BitmapFactory.decodeFile(CurEntity.getImageThumbnailFilePath());
            if(thumbnail!=null)
            {
                if (bitmap != null) {
                    Intent intent = null;
                    intent = new Intent(ChatActivity.this, ShowPictureActivity.class);
                    intent.putExtra("ImageUri", CurEntity.getImageFilePath());
                    intent.putExtra("isLoad", false);
                    ChatActivity.this.startActivity(intent);
                } else {
                    String imagepath = CurEntity.getImageThumbnailFilePath();
                    messageid = CurEntity.getMessageID();
                    int messagetype=CurEntity.getMessagetype();
                    Intent intent = null;
                    intent = new Intent(ChatActivity.this, ShowPictureActivity.class);
                    intent.putExtra("messageid",messageid);
                    intent.putExtra("messagetype",messagetype);
                    intent.putExtra("ImageUri", imagepath);
                    intent.putExtra("isLoad", true);
                    ChatActivity.this.startActivityForResult(intent, 3);
                }
            }
        }
        // Remembers the last tapped message.
        preclickentity=CurEntity;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 50 dp converted to pixels; on a screen with density 2.0 this is 100 px for both sides of
        // the thumbnail.
        int thumbSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, cxt.getResources().getDisplayMetrics());
        String theFilePath = null;
        // A picked image is copied to a temporary file, then thumbnailed, compressed, rounded with
        // radius 7 and sent. A null data intent, for example a cancelled picker, sends nothing.
        if (requestCode == IMAGE) { // 选择图片后返回
            if (null != data) {
                theFilePath = CommonUtils.getUploadTempFile(data.getData(), this);
                Bitmap b = CommonHelper.getImageThumbnail(theFilePath, thumbSize, thumbSize);
                b = CommonUtils.compressImage(b);
                b = CommonHelper.getRoundedCornerBitmap(b, 7); // 圆角
                sendPicture(b, theFilePath);
            }
        } else if (requestCode == CAMERA) { // 选择拍照后返回
            // The camera result is read from theLarge, the file the camera was told to write; when
            // no thumbnail bitmap comes back, nothing is sent.
            String filePath = theLarge;
            Bitmap b = CommonHelper.getImageThumbnail(filePath,thumbSize,thumbSize);
            if (null != b) {
                b = CommonHelper.getRoundedCornerBitmap(b, 7); // 圆角
                Bitmap b1 = BitmapFactory.decodeFile(filePath);
                sendPicture(b, filePath);
            }
        }
        else if(requestCode==3)
        {
            // The viewer returns the id and the local path of the downloaded full image. Every
            // matching row is updated and persisted; an id of -1 or an empty path is ignored.
            int messageid=data.getExtras().getInt("messageid");
            String pathresult=data.getExtras().getString("pathresult");
            if(messageid!=-1&&!TextUtils.isEmpty(pathresult))
            {
                for (int j = 0; j < localmsgs.size(); j++) {
                    if (messageid == localmsgs.get(j).getMessageID()) {
                        localmsgs.get(j).setImageFilePath(pathresult);
                        manager.updateImageFilePath(localmsgs.get(j));
                    }
                }
            }
        }
    }


    /**
     * Builds an outgoing picture message. It holds the rounded thumbnail in memory and as a saved
     * file, plus the original path; compression of the full image for upload happens later in
     * SendMessageToServer's background step.
     */
    private void sendPicture(Bitmap b, String filePath) {
        ChatMsgEntity entity = new ChatMsgEntity(); // 创建消息对象
        entity.setMessagetype(3);
        entity.setGroupid(groupID);
        entity.setUserid(CommonHelper.getConfigSingleIntKey(cxt,"UserID"));
        entity.setEmployeedid(employeeid); // 人ID
        Date time = new Date(System.currentTimeMillis());
        Employee employee = new Employee();
        EmployeeDb db = new EmployeeDb();
        String empinfo = db.getNameById(employeeid);
        String employcode = empinfo.substring(empinfo.indexOf("(") + 1,
                empinfo.indexOf(")"));
        String deptname = db.getDeptName(employcode);
        entity.setSex(db.getEmployeeInfoByEmployeeId(String.valueOf(employeeid)).getSex());
        entity.setName(deptname+" - "+employcode); // 真实姓名
        entity.setTime(time);
        entity.setBitmap(b); // 设置消息图片
        entity.setImageFilePath(filePath);
        // The thumbnail is Base64-encoded and saved to its own file, whose path the adapter and
        // the tap handler read.
        entity.setImageThumbnailFilePath(CommonUtils.saveImageThumbNailFile(new ChatManager().changeBitmapToBase64(b)));
        entity.setLoad(true);
        entity.setReSend(false);
        entity.setLocalMessageID("123");
        entity.setWarm(true);
        manager.insertSingle(entity); // 保存数据到数据库
        localmsgs.add(entity); // 添加到数据源
        if (adapter == null) {
            adapter = new ChatContentAdapter1(cxt, localmsgs, handler);
            listview.setAdapter(adapter);
        } else
            adapter.notifyDataSetChanged();
        listview.setSelection(listview.getCount() - 1);
        new SendMessageToServer().execute(entity); // 发送一条信息
    }

    // 接受socket消息
    public class ReceiveSocketReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Notices look like "type|a;b;c". Type 1 is someone else's message and becomes
            // OtherReceiveSuccess; any other type is the echo of this user's send and becomes
            // SendSuccess. A missing or empty notice posts ReceiveSuccess with no object.
            String notice = intent.getStringExtra("noticebysocket");
            Message message = new Message();
            if(!TextUtils.isEmpty(notice)){
                String str[] = notice.split("\\|");
                if(Integer.valueOf(str[0])==1)
                {
                    String content[] = str[1].split(";");
                    i++;
                    Log.e("hello","i = "+i);
                    message.what=OtherReceiveSuccess;
                    message.obj = content;
                    handler.sendMessage(message);
                }else{
                    message.what = SendSuccess;
                    message.obj = str[1].split(";");
                    handler.sendMessage(message);
                }
            }else{
                message.what=ReceiveSuccess;
                handler.sendMessage(message);
            }
        }
    }
    // 修该组名
    public class ChangeGroupNameReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Shows the renamed group name from the "Name" extra.
            String str = intent.getStringExtra("Name");
            tvgroupname.setText(str);  // 改变名字
        }
    }
    // 添加消息
    public class AddMessageReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Adds a message passed as a serialized ChatMsgEntity. The name is rebuilt from the
            // local employee table, and the entry is stored unread, shown and scrolled to.
            ChatMsgEntity tempEntity;
            tempEntity =(ChatMsgEntity) intent.getSerializableExtra("ChatMsgEntity");
            if(tempEntity!=null)
            {
                // Duplicates are only detected against the last entry's MessageID, so a repeat of
                // an older message would be added again.
                if(localmsgs.isEmpty()||localmsgs.get(localmsgs.size()-1).getMessageID()!=tempEntity.getMessageID())
                {
                    EmployeeDb db=new EmployeeDb();
                    String empinfo=db.getNameById(tempEntity.getEmployeedid());
                    String employcode="";
                    if(!TextUtils.isEmpty(empinfo))
                     employcode=empinfo.substring(empinfo.indexOf("(")+1,empinfo.indexOf(")"));
                    String name=db.getDeptName(employcode)+" - " + employcode;
                    if(!TextUtils.isEmpty(name))
                        tempEntity.setName(name);
                    else
                        tempEntity.setName("未知");
                    tempEntity.setReaded(false);
                    tempEntity.setUserid(CommonHelper.getConfigSingleIntKey(cxt,"UserID"));
                    tempEntity.setPlay(false);
                    tempEntity.setLoad(false);
                    tempEntity.setWarm(false);
                    localmsgs.add(tempEntity);

                    adapter.notifyDataSetChanged();
                    listview.setSelection(localmsgs.size() - 1);
                    manager.insertSingle(tempEntity); // 更新数据库
                }
            }
        }
    }
    /**
     * Counts type-1 socket notices; it is only logged.
     */
    int i = 0;
    // 接受网络状态改变
    public class ConnectionChangeReceiver extends BroadcastReceiver
    {
        /**
         * Handles network changes. With neither mobile nor Wi-Fi connected, it shows a toast,
         * rebinds a new adapter so the stored list stays usable and attaches the click callback.
         * With either connected, it fetches unread messages.
         */
        @Override
        public void onReceive(Context context, Intent intent)
        {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // 设备可能没有移动网络或WiFi，此时对应的NetworkInfo为null
            if ((gprs == null || !gprs.isConnected()) && (wifi == null || !wifi.isConnected()))
            {
                Toast.makeText(cxt, "请检查网络是否正常", Toast.LENGTH_SHORT).show();
                if (localmsgs != null || localmsgs.size() != 0) {
                    adapter = new ChatContentAdapter1(cxt, localmsgs, handler);
                    listview.setAdapter(adapter);
                    listview.setSelection(localmsgs.size() - 1);
                }
                adapter.setCallback(ChatActivity.this);
            } else {
                GetUnReadMessageListAsnyc asnyc = new GetUnReadMessageListAsnyc();
                // From API 11, executeOnExecutor lets the fetch run in parallel instead of queuing
                // behind SendMessageToServer tasks on the serial executor.
                if (Build.VERSION.SDK_INT >= 11) {
                    asnyc.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                } else {
                    asnyc.execute("");
                }
            }
        }
    }
    // 服务器请求未读消息
    public class GetUnReadMessageListAsnyc extends
            AsyncTask<String, Void, SoapObject>
    {
        /**
         * Fetches unread messages for this group. doInBackground calls the web service, and
         * onPostExecute merges the result into the list and database, then starts the online
         * announcement and heartbeat.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected SoapObject doInBackground(String... params)
        {
            // IsHistory is sent as it is when the task runs, so a group with no stored messages
            // asks for history.
            HashMap<String, Object> properties = new HashMap<String, Object>();
            properties.put("DbName", CommonHelper.getConfigSingleStringKey(cxt,"DbNumber"));
            properties.put("UserID", CommonHelper.getConfigSingleIntKey(cxt,"UserID"));
            properties.put("GroupID", groupID);
            properties.put(Config.EMPLOYEEID, CommonHelper.getConfigSingleIntKey(cxt,Config.EMPLOYEEID));
            properties.put("GroupType", groupType);
            properties.put("IsHistory",IsHistory);
            SoapObject result = null;
            try {
                // Any exception leaves result null, and onPostExecute reports it as a network
                // problem.
                result = ChatBiz.Invoke("GetUnReadMessageList", properties, cxt);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
        @Override
        protected void onPostExecute(SoapObject result) {
            // A null result shows a toast but keeps the progress bar, so an empty first load stays
            // hidden until a later fetch succeeds.
            if (result == null) {
                Toast.makeText(getApplicationContext(), "请检查网络是否正常",
                        Toast.LENGTH_SHORT).show();
            } else {
                String xml = result.getProperty(0).toString();
                mDataArrays = parseXMLToData(xml);
                if(mDataArrays!=null&&mDataArrays.size()!=0) {
                    // The last item's CreatedTime is passed to DeleteUnReadMessagesAsync as the
                    // newest timestamp fetched.
                    long maxtimestamp = mDataArrays.get(mDataArrays.size() - 1).getTime().getTime();
                    DeleteUnReadMessagesAsync deleteTask = new DeleteUnReadMessagesAsync(cxt, groupID);
                    deleteTask.execute(maxtimestamp);

                }
                // Drops entries already shown, matched by MessageID. Example: server ids 7, 8, 9
                // with 8 already local leaves 7 and 9 to store and append.
                List<ChatMsgEntity> deleteList=new ArrayList<>();
                for(int i=0;i<mDataArrays.size();i++)
                {
                    for (int j = 0; j < localmsgs.size(); j++) {
                        if (mDataArrays.get(i).getMessageID()==localmsgs.get(j).getMessageID()) {
                             deleteList.add(mDataArrays.get(i));
                        }
                    }
                }
                mDataArrays.removeAll(deleteList);
                // Pictures start a thumbnail fetch now but are also appended below, so the later
                // GetThumbnailImageSuccess finds them and only updates their thumbnail path.
                for(int j=0;j<mDataArrays.size();j++)
                {
                    if(mDataArrays.get(j).getMessagetype()==3)
                    {
                        new GetThumbnailTextMessageAsync(ChatActivity.this,handler).execute(mDataArrays.get(j));
                    }
                }
                if (mDataArrays != null && mDataArrays.size() != 0) {
                    manager.insertMore(mDataArrays);
                }
                if (mDataArrays != null && mDataArrays.size() != 0) {
                    if (localmsgs == null && localmsgs.size() == 0) {
                        localmsgs = new ArrayList<ChatMsgEntity>();
                        for (int i = 0; i < mDataArrays.size(); i++)
                            localmsgs.add(mDataArrays.get(i));
                    } else {
                        for (int i = 0; i < mDataArrays.size(); i++)
                            localmsgs.add(mDataArrays.get(i)); // 添加到数据源
                    }
                }
                adapter.notifyDataSetChanged();
                listview.setSelection(localmsgs.size() - 1);
                if (adapter == null)
                    adapter = new ChatContentAdapter1(cxt, localmsgs, handler);
                // Attaches the click callback, so bubble taps reach click() after this fetch.
                adapter.setCallback(ChatActivity.this);
                // Triggers the "01" announcement and resets the heartbeat timer; because of the
                // timer reset, repeated fetches do not stack heartbeats.
                handler.sendEmptyMessage(SendOnlineQuest);
                pb.setVisibility(View.GONE);
                messagelayout.setVisibility(View.VISIBLE);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Each "myentity" broadcast adds one to the other groups' unread count; above 99 the label
     * reads "(99+)".
     */
    public class AddUnReadNumReceiver extends  BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent) {
            notReadCount+=1;
            unreadnumtv.setVisibility(View.VISIBLE);
            if(notReadCount>99)
            {
                unreadnumtv.setText("(99+)");
            }
            else
            {
                unreadnumtv.setText("("+notReadCount+")");
            }
        }
    }

    // 从服务器请求获取一条信息
    public class GetMessageFromServer extends
            AsyncTask<ChatMsgEntity, Void, SoapObject> {
        /**
         * Downloads the content of one message by MessageID and type. saveentity keeps the entity
         * for onPostExecute, which posts ReceiveFail on a null result and ReceiveSuccess
         * otherwise.
         */
        private ChatMsgEntity saveentity;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected SoapObject doInBackground(ChatMsgEntity... params) {
            saveentity = params[0];
            HashMap<String, Object> properties = new HashMap<String, Object>();
            properties.put("DbName", CommonHelper.getConfigSingleStringKey(cxt,"DbNumber"));
            properties.put("UserID",
                    CommonHelper.getConfigSingleIntKey(cxt,"UserID"));
            properties.put("MessageID", params[0].getMessageID());
            properties.put("MessageType", params[0].getMessagetype());
            SoapObject result = null;
            try {
                result = ChatBiz.Invoke("GetMessageFromServer", properties, cxt);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void onPostExecute(SoapObject result) {
            if (result == null) {
                Toast.makeText(getApplicationContext(), "请检查网络是否正常",
                        Toast.LENGTH_SHORT).show();
                Message message=new Message();
                message.what=ReceiveFail;
                message.obj=saveentity;
                handler.sendMessage(message);
            } else {
                // The reply JSON is unwrapped by parseXMLToVoice, and a failed reply yields an
                // empty string.
                String data = result.getProperty(0).toString();
                String vdata=parseXMLToVoice(data); // 得到语音文件
                String filePaths = String.valueOf(System.currentTimeMillis());
                try {
                    byte[] b = Base64.decode(vdata, Base64.DEFAULT);

                    FileOutputStream fos;
                    // Voice is decoded from Base64 into an .aac file named by the current
                    // milliseconds in the Audio cache folder. Text keeps the decoded string;
                    // pictures need nothing here.
                    switch (saveentity.getMessagetype()) {
                        case 1: // 语音类型消息
                            if (!new File(Environment.getExternalStorageDirectory() + "/Example-cache/Audio/").exists())
                                new File(Environment.getExternalStorageDirectory() + "/Example-cache/Audio/").mkdir();
                            fos = new FileOutputStream(Environment.getExternalStorageDirectory() + "/Example-cache/Audio/" + filePaths + ".aac");
                            filePaths = Environment.getExternalStorageDirectory() + "/Example-cache/Audio/" + filePaths + ".aac";
                            // The stream is closed even when the write fails; an IOException is
                            // only printed, and ReceiveSuccess is still posted.
                            try { fos.write(b); } finally { fos.close(); }
                            saveentity.setFilePathString(filePaths);
                            break;
                        case 2: // 文字类型消息
                            saveentity.setText(vdata);
                            break;
                        case 3: // 图片类型消息
                            break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Message message=new Message();
                message.what=ReceiveSuccess;
                message.obj=saveentity;
                handler.sendMessage(message);
            }
            super.onPostExecute(result);
        }
    }

    // 服务器端发送消息
    public class SendMessageToServer extends
            AsyncTask<ChatMsgEntity, Void, SoapObject> {
        /**
         * Posts one outgoing message. The entity is kept so the handler can update the same object
         * that sits in localmsgs on failure.
         */
        private ChatMsgEntity saveentity;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected SoapObject doInBackground(ChatMsgEntity... params) {
            saveentity = params[0];
            HashMap<String, Object> properties = new HashMap<String, Object>();
            properties.put("DbName", CommonHelper.getConfigSingleStringKey(cxt,"DbNumber"));
            properties.put("UserID",
                    CommonHelper.getConfigSingleIntKey(cxt,"UserID"));
            properties.put("SenderID", CommonHelper.getConfigSingleIntKey(cxt, Config.EMPLOYEEID));
            properties.put("GroupID", groupID);
            // MessageData is the Base64 text for type 2, a compressed copy of the full image for
            // type 3, and the Base64 audio for type 1.
            if (params[0].getMessagetype() == 2) {
                properties.put("MessageData", params[0].getText());
            }
            else if(params[0].getMessagetype() == 3){
                // The full image is compressed on this background thread and saved to a new file.
                // The entity's image path is then replaced with that file, so the database update
                // in SendSuccess stores the compressed copy.
                String thumbBitmap=CommonUtils.compressbigImage(BitmapFactory.decodeFile(saveentity.getImageFilePath()));
                String uploadFile=CommonUtils.saveImageFile(thumbBitmap);
                saveentity.setImageFilePath(uploadFile);
                saveentity.setBase64(thumbBitmap);
                properties.put("MessageData",thumbBitmap);
            }
            else {
                properties.put("MessageData", params[0].getBase64());
            }
            // Only voice sends its length; text and pictures send 0.
            if(params[0].getMessagetype()==1)
            {properties.put("SpeechLength", params[0].getMsglength());}
            else
            properties.put("SpeechLength", 0);
            properties.put("MessageType", params[0].getMessagetype());
            properties.put("GroupType", groupType);
            properties.put("LocalMessageID", params[0].getLocalMessageID());
            SoapObject result = null;
            try {
                // On exception, SendFail is posted from here and result stays null.
                result = ChatBiz.Invoke("SendMessageToServer", properties, cxt);
            } catch (Exception e) {
                Message message=new Message();
                message.what=SendFail;
                message.obj=saveentity;
                handler.sendMessage(message);
                e.printStackTrace();
            }

            return result;
        }

        protected void onPostExecute(SoapObject result) {
            // A null result shows a toast and posts SendFail; otherwise parseXML handles the reply
            // and decides between the socket announcement and SendFail.
            if (result == null) {
                Toast.makeText(getApplicationContext(), "请检查网络是否正常",
                        Toast.LENGTH_SHORT).show();
                Message message=new Message();
                message.what=SendFail;
                message.obj=saveentity;
                handler.sendMessage(message);
            } else {
                String data = result.getProperty(0).toString();
                parseXML(data, saveentity);
            }
            super.onPostExecute(result);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        // Pauses any playing voice and clears the current group, matching what onResume set.
        super.onPause();
        MediaManager.pause();
        CommonUtils.Current_GroupId=-1;
    }

    @Override
    protected void onDestroy() {
        // Releases media and the recorder, sends the offline notice and closes the database.
        super.onDestroy();
        MediaManager.release();
        btn.getAudioManager().release();
        offline();
        DatabaseManager.getInstance().closeDatabase();
        // Each receiver was registered once in onCreate. Unregistering one that is not registered
        // throws IllegalArgumentException, so this list must match the registrations there.
        unregisterReceiver(receive);
        unregisterReceiver(receiver1);
        unregisterReceiver(receiver2);
        unregisterReceiver(receiver3);
        unregisterReceiver(receiver4);
        unregisterReceiver(receiver5);
        unregisterReceiver(receiver6);
    }

    /**
     * Runs client.receiveBySocket on its own thread. It is started in initData and again on screen
     * on, with the client current at that moment.
     */
    class ReadThread extends Thread {
        public void run() {
            if (client != null)
                client.receiveBySocket();// 接受Socket消息
            super.run();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // A flag value of 1 makes this screen close with RESULT_OK on return; it is reset to -1
        // first so that it acts only once.
        if (CommonUtils.Flag_Eixt_Or_Dissolve_Group == 1) {
            CommonUtils.Flag_Eixt_Or_Dissolve_Group = -1;
            setResult(RESULT_OK);
            finish();
        }
    }

    // 接受发送请求消息
    private Handler handler = new Handler() {
        // Created on the main thread, so every case runs on the UI thread, which makes it safe to
        // change views and localmsgs here. Background threads and receivers post here instead of
        // touching the views.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case Refresh:
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case SendSuccess: //发送消息成功之后的回调
                    // s[0] is the server message id and s[1] the type. The entry is found by the
                    // MessageID that parseXML stored; if none matches, the updates go to a fresh
                    // entity that is not in the list.
                    String s[]=(String[])msg.obj;
                    int mid=Integer.parseInt(s[0]);
                    ChatMsgEntity sentEntity=new ChatMsgEntity();
                    for (int j = 0; j < localmsgs.size(); j++) {
                        if (mid == localmsgs.get(j).getMessageID()) {
                            sentEntity= localmsgs.get(j);
                        }
                    }
                    int receivemessagetype=Integer.parseInt(s[1]);
                    switch (receivemessagetype)
                    {
                        case 1:
                            String filepath =sentEntity.getFilePathString();
                            sentEntity.setLoad(false);
                            sentEntity.setWarm(false);
                            sentEntity.setMessageID(mid);
                            // Voice rows are matched by file path and user; text and picture rows
                            // by send time, since their LocalMessageID is the same for all.
                            manager.updateMessageId(filepath, mid,sentEntity.getUserid());
                            manager.updateIsWarm(sentEntity);
                            break;
                        case 2:
                            sentEntity.setLoad(false);
                            sentEntity.setWarm(false);
                            sentEntity.setMessageID(mid);
                            if(sentEntity.getTime()!=null)
                            manager.updateMessageIDByTime(sentEntity.getTime(), mid, sentEntity.getUserid());
                            manager.updateIsWarm(sentEntity);
                            break;
                        case 3:
                            sentEntity.setLoad(false);
                            sentEntity.setWarm(false);
                            sentEntity.setMessageID(mid);
                            if(sentEntity.getTime()!=null)
                            manager.updateMessageIDByTime(sentEntity.getTime(), mid, sentEntity.getUserid());
                            manager.updateIsWarm(sentEntity);
                            manager.updateImageFilePath(sentEntity);
                            break;
                    }
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                    // A resent message keeps the current scroll position; a first send jumps to
                    // the bottom.
                    if(!sentEntity.isReSend())
                     listview.setSelection(listview.getCount() - 1);//重发不自动滚动到底部
                    break;
                case SendFail: // 发送消息失败的回调
                    ChatMsgEntity entity=new ChatMsgEntity();
                    entity=(ChatMsgEntity) msg.obj;
                    // Only the spinner is stopped. warm stays as it was, so a message sent with
                    // warm true keeps its resend mark.
                    entity.setLoad(false);
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    listview.setSelection(listview.getCount() - 1);
                    break;
                // A failed download stops the spinner, sets the warning mark and stores that mark
                // so it shows after a restart.
                case ReceiveFail:
                    ChatMsgEntity failentity=(ChatMsgEntity)msg.obj;
                    if (failentity != null) {
                        failentity.setLoad(false);
                        failentity.setWarm(true);
                        adapter.notifyDataSetChanged();
                        manager.updateIsWarm(failentity);
                    }
                    break;
                // Handles a finished download. Voice is marked read and starts playing at once;
                // text is appended and saved; pictures need nothing here.
                case ReceiveSuccess:
                    ChatMsgEntity message=(ChatMsgEntity)msg.obj;
                    int tag=message.getMessagetype();
                    switch (tag)
                    {
                        case 1:
                            if (message != null) {
                                message.setReaded(true);
                                message.setReRead(false);
                                message.setLoad(false);
                                message.setWarm(false);
                                CommonUtils.CloseOtherVoice(localmsgs,message);
                                message.setClick(true);
                                message.setPlay(true);
                                // Saves the new file path, read state and warning flag so the
                                // audio is not downloaded again.
                                manager.updateFilePath(message);

                                manager.updateIsRead(message); // 是否已读
                                manager.updateIsWarm(message);

                                adapter.notifyDataSetChanged();
                                // Finds the row of the message and scrolls smoothly only when it
                                // sits at or below the last visible row. Example: row 30 with row
                                // 28 as the last visible one scrolls, while row 20 does not.
                                int theposition=0;
                                for (int j = 0; j < localmsgs.size(); j++) {
                                    if (message.getMessageID() == localmsgs.get(j).getMessageID())
                                        theposition=j;
                                }
                                if(theposition>(listview.getLastVisiblePosition()-1))
                                listview.smoothScrollToPosition(theposition);
                            }
                            break;
                        case 2:
                            if(message!=null)
                             {
                                 // Text arrives here as a new entry, so it is appended and
                                 // inserted only after its body has been downloaded.
                                 localmsgs.add(message);
                                 manager.insertSingle(message);
                                 adapter.notifyDataSetChanged();
                             }
                            if (RequestEnd)
                            {
                                listview.setSelection(listview.getCount()- 1);
                            }
                            break;
                        case 3:
                            break;
                    }

                    break;
                case OtherReceiveSuccess:  //消息接收成功
                    // Fields: [0] group, [1] sender employee id, [2] name, [3] message id, [4]
                    // type, [5] length, [6] time.
                    String result[]=(String[])msg.obj;
                    k++;
                    Log.e("hello","k = "+k);
                    // temporarydatas remembers every message id seen, from any group, so a
                    // repeated notice is ignored. Only notices for this group are acknowledged and
                    // shown.
                    if(!temporarydatas.contains(Integer.valueOf(result[3]))) {
                        temporarydatas.add(Integer.valueOf(result[3]));
                        j++;
                        Log.e("hello","j = "+j);
                        if (groupID == Integer.valueOf(result[0])) {
                            new Thread() {
                                public void run() {
                                    // The "05|" reply carries database, user, employee, message id
                                    // and type. It runs on a new thread because socket sends must
                                    // stay off the main thread.
                                    String msg = "05|" + CommonHelper.getConfigSingleStringKey(cxt, "DbNumber") + ";" + CommonHelper.getConfigSingleIntKey(cxt, "UserID") + ";" +
                                            CommonHelper.getConfigSingleIntKey(cxt, Config.EMPLOYEEID) + ";" +
                                            Integer.valueOf(result[3]) + ";" + Integer.valueOf(result[4]);
                                    client.sendMsgBySocket(msg); // 发送socket
                                }
                            }.start();
                            ChatMsgEntity ce = new ChatMsgEntity();
                            // When the user has scrolled up, the bubble counts the new message
                            // instead of scrolling. At the bottom, RequestEnd is set so the new
                            // row is scrolled into view.
                            if (listview.getCount() != 0 && listview.getLastVisiblePosition() != (listview.getCount() - 1)) {
                                buddlenum++;
                                buddle.setVisibility(View.VISIBLE);
                                buddle.showView(buddlenum);
                            }
                            else
                            {
                                RequestEnd = true;
                            }
                            ce.setGroupid(groupID);
                            int employeeid = Integer.valueOf(result[1]);
                            String name = result[2];
                            // 设置用户ID
                            ce.setName(name);// 真实姓名
                            ce.setEmployeedid(employeeid);
                            ce.setMessageID(Integer.valueOf(result[3]));
                            ce.setMessagetype(Integer.valueOf(result[4]));
                            EmployeeDb db= new EmployeeDb();
                            SortModel emp=db.getEmployeeInfoByEmployeeId(String.valueOf(employeeid));
                            ce.setSex(emp.getSex());
                            int messagetype = Integer.valueOf(result[4]);
                            // The message type picks the display path: voice is shown immediately,
                            // while text and pictures are first fetched from the server.
                            switch (messagetype) {
                                case 1: // 语音类型消息
                                    showVoice(ce, result);
                                    break;
                                case 2: // 文字类型消息
                                    showText(ce, result);
                                    break;
                                case 3: // 图片类型消息
                                    showPicture(ce, result);
                                    break;
                            }
                        }
                    }
                    break;
                // Sends "01|" once on a new thread. The old timer is then cancelled and a new one
                // sends "03|" right away and every 15000 ms (15 s), so repeated fetches leave one
                // heartbeat running.
                case SendOnlineQuest: //发送在线信息
                    new Thread() {
                        public void run() {
                            if (client != null) {
                                final String msg = "01|" + CommonHelper.getConfigSingleStringKey(cxt, "DbNumber") + ";" + CommonHelper.getConfigSingleIntKey(cxt, "UserID") + ";" +
                                        CommonHelper.getConfigSingleIntKey(cxt, Config.EMPLOYEEID) + ";" +
                                        groupID + ";" + groupType;
                                client.sendMsgBySocket(msg);
                            }
                        }
                    }.start();
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = new Timer();
                    TimerTask timertask = new TimerTask() {
                        public void run() {
                            if (client != null) {
                                final String msg = "03|" + CommonHelper.getConfigSingleStringKey(cxt, "DbNumber") + ";" + CommonHelper.getConfigSingleIntKey(cxt, "UserID") + ";" +
                                        CommonHelper.getConfigSingleIntKey(cxt, Config.EMPLOYEEID) + ";" +
                                        groupID + ";" + groupType;
                                client.sendMsgBySocket(msg);
                            }
                        }
                    };
                    timer.schedule(timertask, 0, 15000);  //15秒发送一次消息头
                    break;
                // Adds a picture not yet in the list, or updates only the thumbnail path of one
                // already appended by the unread fetch.
                case GetThumbnailImageSuccess:  //获取图片成功
                    ChatMsgEntity imageentity=(ChatMsgEntity)msg.obj;
                    boolean isaddentity=false;
                    for (int j = 0; j < localmsgs.size(); j++) {
                        if (imageentity.getMessageID() == localmsgs.get(j).getMessageID()) {
                            isaddentity=true;
                        }
                    }
                    if(!isaddentity)
                    {
                        localmsgs.add(imageentity);
                        manager.insertSingle(imageentity);
                    }else
                    {
                        manager.updateImageThumbnailPaht(imageentity);
                    }
                    adapter.notifyDataSetChanged();
                    if (RequestEnd)
                    {
                        listview.setSelection(listview.getCount() - 1);
                    }
                    break;
                case GetThumbnailImageFail:
                    break;
                // Closes the screen.
                case Exit:
                    finish();
                    break;
            }
        }
    };
    /**
     * Counters of new and total OtherReceiveSuccess messages, used only for logging.
     */
    int j=0;
    int k=0;
    /**
     * Vector of every message id handled by OtherReceiveSuccess. Nothing in this class removes
     * entries, so it grows for the life of the activity.
     */
    private Vector<Integer> temporarydatas=new Vector<Integer>();
    /**
     * Builds the "02|" notice on the calling thread. A worker then cancels the heartbeat, sends
     * the notice and closes the client. It runs on screen off and in onDestroy, and does nothing
     * if no client exists.
     */
    private void offline() {
        final String msg = "02|" + CommonHelper.getConfigSingleStringKey(cxt, "DbNumber") + ";" + CommonHelper.getConfigSingleIntKey(cxt, "UserID") + ";" +
                CommonHelper.getConfigSingleIntKey(cxt, Config.EMPLOYEEID) + ";" + groupID + ";" + groupType;
        new Thread() {
            public void run() {
                if (client != null) {
                    if (timer != null) {
                        timer.cancel();
                    }
                    client.sendMsgBySocket(msg);
                    client.close();
                }
            }
        }.start();

    }

    /**
     * Request codes for the picker and the camera. They must stay distinct from 3 (picture viewer)
     * and 4 (group info), which onActivityResult also receives.
     */
    private int IMAGE = 1;
    private int CAMERA = 2;

    public class ScreenBoardcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Screen on rebuilds the socket session. offline() closed the old client, so a new one
            // is created before the fetch and before a new ReadThread starts.
            if ("android.intent.action.SCREEN_ON".equals(intent.getAction()))
            {
                client = new UdpClient(cxt); // 创建Socket客户端
                GetUnReadMessageListAsnyc asnyc = new GetUnReadMessageListAsnyc();
                if (Build.VERSION.SDK_INT >= 11) {
                    asnyc.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                } else {
                    asnyc.execute("");
                }
                new ReadThread().start();
            }
            else if ("android.intent.action.SCREEN_OFF".equals(intent.getAction()))
            {
                // Screen off sends the offline notice, stops the heartbeat and closes the client
                // until the screen turns on again.
                offline();
            }
        }
    }
}
