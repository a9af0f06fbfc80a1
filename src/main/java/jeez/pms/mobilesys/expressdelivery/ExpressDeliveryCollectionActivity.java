/*
 * Shows a paged list of ExpressInfo records fetched through GetExpressInfoAsync, optionally
 * filtered by a recipient typed into the search box, and opens a record or looks up a scanned
 * barcode. The list-fetch callbacks only append to the shared list and post numbered messages to
 * handler, which stops the pull indicators, re-enables the list and creates or refreshes the
 * adapter. Paging follows mLastID, the ExpressID of the last item received, which each new search,
 * pull-to-refresh and return from a child screen resets to 0. Scans go through CaptureActivity
 * with request 1; sign and entry screens use request 2, so closing them reloads the list.
 */
package jeez.pms.mobilesys.expressdelivery;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.Zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.adapter.ExpressInfosAdapter;
import jeez.pms.asynctask.GetExpressInfoAsync;
import jeez.pms.asynctask.GetExpressInfoByScanAsync;
import jeez.pms.bean.ExpressInfo;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.xlistview.XListView;
import jeez.pms.view.ClearEditText;

/**
 * 快递代收
 */
public class ExpressDeliveryCollectionActivity extends BaseActivity implements
        View.OnClickListener, XListView.IXListViewListener {

    private TextView titlestring;//标题
    private TextView tv_cehui;//侧滑
    private ImageButton ib_edit;//扫码
    private Button bt_saoyisao;//扫码
    private Button btnSearch;//搜索按钮
    private LinearLayout ll_edittext; //搜索框
    private ClearEditText mClearEditText;//搜索框
    private ImageButton bt_back;//返回
    private Button search_button;//搜索按钮

    private Context mContext;
    /**
     * The same list object is handed to ExpressInfosAdapter and is only cleared or appended to,
     * never reassigned, so adapter.notifyDataSetChanged reflects every change.
     */
    private List<ExpressInfo> ExpressInfoList = new ArrayList<>();
    private ExpressInfosAdapter adapter;
    private XListView lv_express;
    /**
     * isUp marks a load-more request in flight and isRefresh a pull-to-refresh; handler cases 3
     * and 4 skip a second request while the flag is set, and cases 1 and 2 clear it.
     */
    private boolean isUp = false;
    private boolean isRefresh = false;
    // 最后的快递ID
    private int mLastID = 0;

    /**
     * Recipient filter passed to each GetExpressInfoAsync; set from the search box on the
     * keyboard's search action and reset to empty by search_button.
     */
    private String Reciever = "";

	/*------------------------
	 * 初始化操作
	 * ------------------------*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView below, as Android rejects window features requested
        // after content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉Activity
        // 上面的标题栏
        CommonHelper.initSystemBar(this);
        this.setContentView(R.layout.activity_express_delivery_collection);
        mContext = this;

        // Views are bound before listeners are attached and before the first load, because
        // setListener and handler dereference these fields.
        initView();
        setListener();

        initData();
    }

    /*------------------------
	 * 初始化视图
	 * ------------------------*/
    private void initView() {
        search_button = (Button) this.findViewById(R.id.search_button);
        mClearEditText = (ClearEditText) this.findViewById(R.id.filter_edit);
        mClearEditText.setHint("搜索收件人");
        ll_edittext = (LinearLayout) this.findViewById(R.id.ll_edittext);
        ll_edittext.setVisibility(View.GONE);
        bt_back = (ImageButton) this.findViewById(R.id.bt_back);
        bt_back.setImageResource(R.drawable.imageback);
        bt_back.setBackgroundResource(R.drawable.btn_back_bg);
        titlestring = (TextView) this.findViewById(R.id.titlestring);
        titlestring.setText("快递代收");
        tv_cehui = (TextView) this.findViewById(R.id.tv_cehui);
        tv_cehui.setVisibility(View.GONE);

        bt_saoyisao = (Button) this.findViewById(R.id.bt_tlist);
        Drawable drawablesaomiao = getResources().getDrawable(R.drawable.selector_saoyisao);
        drawablesaomiao.setBounds(0, 0, drawablesaomiao.getMinimumWidth(), drawablesaomiao.getMinimumHeight());

        bt_saoyisao.setCompoundDrawables(null, null, drawablesaomiao, null);
        bt_saoyisao.setVisibility(View.VISIBLE);

        btnSearch = (Button) this.findViewById(R.id.btnPhoto);
        Drawable drawablesearch = getResources().getDrawable(R.drawable.search);
        drawablesearch.setBounds(0, 0, drawablesearch.getMinimumWidth(), drawablesearch.getMinimumHeight());
        btnSearch.setCompoundDrawables(null, null, drawablesearch, null);
        btnSearch.setVisibility(View.VISIBLE);

        ib_edit = (ImageButton) this.findViewById(R.id.ib_edit);
        ib_edit.setImageResource(R.drawable.selector_saoyisao);

        lv_express = (XListView) this.findViewById(R.id.lv_express);
        // Enables the footer load-more gesture; onRefresh and onLoadMore below are the callbacks
        // registered on the next line.
        lv_express.setPullLoadEnable(true);
        lv_express.setXListViewListener(this);
    }

    /*------------------------
     * 设置监听器
     * ------------------------*/
    private void setListener() {
        mClearEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the keyboard's search action starts a new query: the typed text becomes the
                // filter, the list is emptied and the cursor reset so the first page is fetched;
                // other actions return false and keep default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideInputSoft(mClearEditText);
                    Reciever = mClearEditText.getText().toString();
                    ExpressInfoList.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    mLastID = 0;
                    initData();
                    return true;
                }
                return false;
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_edittext.setVisibility(View.VISIBLE);
                // Focus and keyboard are requested through message 9, which handler processes
                // after this click returns, once the box has been made visible.
                handler.sendEmptyMessage(9);
            }
        });

        search_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideLoadingText();
                // A reload is needed only when a filter was active; with no filter the list
                // already holds unfiltered data, so closing just hides the box.
                if (!TextUtils.isEmpty(Reciever)) {
                    // 清除搜索条件并重新加载
                    Reciever = "";
                    ExpressInfoList.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    mLastID = 0;
                    initData();
                }
                mClearEditText.setText("");
                mClearEditText.clearFocus();
                mClearEditText.setFocusable(false);
                ll_edittext.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) mClearEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mClearEditText.getWindowToken(), 0);
            }
        });
        bt_back.setOnClickListener(this);
        ib_edit.setOnClickListener(this);
        bt_saoyisao.setOnClickListener(this);

        lv_express.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // Subtracting one maps the clicked position to an index in ExpressInfoList; a
                    // position with no matching entry throws and is caught below, so nothing
                    // opens.
                    ExpressInfo EI = ExpressInfoList.get(i - 1);
                    Intent intent = new Intent();
                    intent.setClass(mContext, ExpressDeliverySignActivity.class);
                    intent.putExtra("ExpressInfo", EI);
                    // Request code 2 makes onActivityResult reload the list when the sign screen
                    // closes.
                    startActivityForResult(intent, 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });
    }

    /*------------------------
	 * 加载数据
	 * ------------------------*/
    private void initData() {
        // Shows the wait dialog that handler hides in case 1, 2 or 5; which page is fetched
        // depends on the current mLastID and Reciever.
        loading(mContext, "请稍候...");
        getServerData();
    }

    /*------------------------
                 * 消息处理
                 * ------------------------*/
    private android.os.Handler handler = new android.os.Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // 刷新完成
                    hideLoadingBar();
                    // Whichever gesture started the request is stopped and its flag cleared, so
                    // the next gesture can fetch again.
                    if (isUp) {
                        lv_express.stopLoadMore();
                        isUp = false;
                    }
                    if (isRefresh) {
                        lv_express.stopRefresh();
                        isRefresh = false;
                    }

                    //初始化适配器
                    if (adapter == null) {
                        // The adapter is created on the first successful page; later pages only
                        // notify it, since it already wraps ExpressInfoList.
                        adapter = new ExpressInfosAdapter(mContext, ExpressInfoList);
                        lv_express.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    // Re-enables the list that onRefresh or onLoadMore disabled.
                    lv_express.setEnabled(true);

                    break;
                case 2:
                    // 刷新失败
                    hideLoadingBar();
                    String error = (String) msg.obj;
                    // obj is null after a parse failure, so then only the indicators are reset and
                    // no alert is shown.
                    if (error != null)
                        alert(error);
                    if (isUp) {
                        lv_express.stopLoadMore();
                        isUp = false;
                    }
                    if (isRefresh) {
                        lv_express.stopRefresh();
                        isRefresh = false;
                    }
                    lv_express.setEnabled(true);
                    break;
                case 3:
                    //刷新
                    if (!isRefresh) {
                        // Refresh restarts from the first page; old items are cleared only when
                        // new data arrives, so they stay on screen if the request returns nothing.
                        mLastID = 0;
                        isRefresh = true;
                        getServerData();
                    }
                    break;
                case 4:
                    // Load more keeps mLastID, so the request continues after the last item
                    // already shown.
                    if (!isUp) {
                        isUp = true;
                        getServerData();
                    }
                    break;
                case 5:
                    // 隐藏加载框
                    hideLoadingBar();
                    break;
                case 9:
                    mClearEditText.setFocusable(true);//设置输入框可聚集
                    mClearEditText.setFocusableInTouchMode(true);//设置触摸聚焦
                    mClearEditText.requestFocus();//请求焦点
                    //设置弹出软键盘
                    InputMethodManager imm = (InputMethodManager) mClearEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mClearEditText, 0);
                    break;
            }
        }
    };

    /*
     * 利用异步取服务器数据
     */
    protected void getServerData() {
        // mLastID and Reciever are passed in when the task is built, so changes made while it runs
        // do not alter this request.
        final GetExpressInfoAsync getSMSAsync = new GetExpressInfoAsync(mContext, mLastID, Reciever);
        getSMSAsync.OkListenerSource.addListener(new MyEventListener() {
            public void doEvent(Object sender, Object result) {
                if (result != null) {
                    try {
                        List<ExpressInfo> tmp;
                        // The response text is parsed into a list; a malformed response throws and
                        // is handled by the catch below.
                        tmp = XmlHelper.deExpressInfosSerialize(result.toString()).getExpressInfoList();

                        if (tmp != null && tmp.size() > 0) {
                            // On refresh the old items are dropped just before appending, so a
                            // non-empty result replaces the list instead of extending it.
                            if (isRefresh)
                                ExpressInfoList.clear();
                            ExpressInfoList.addAll(tmp);
                            handler.sendEmptyMessage(1);
                            // Example: if this page's last item has ExpressID 57, the next
                            // load-more task is created with 57 as its cursor.
                            mLastID = tmp.get(tmp.size() - 1).getExpressID();
                        } else {
                            Message mg = handler.obtainMessage();
                            mg.what = 2;
                            // The no-data text depends on the request kind: "no more data" for
                            // load more, "no data" for refresh or a plain load.
                            if (isUp)
                                mg.obj = "没有更多数据";
                            else if (isRefresh)
                                mg.obj = "没有数据";
                            else
                                mg.obj = "没有数据";
                            handler.sendMessage(mg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An empty message 2 carries no text, so the user sees no alert but the
                        // indicators and list state are still reset.
                        handler.sendEmptyMessage(2);
                    }
                }
            }
        });
        getSMSAsync.FailedListenerSource.addListener(new MyEventListener() {
            public void doEvent(Object sender, Object result) {
                // 通知handler，表示信息失败
                if (result != null) {
                    Message m = handler.obtainMessage();
                    m.what = 2;
                    m.obj = result;
                    handler.sendMessage(m);
                }
            }
        });
        getSMSAsync.execute();
    }

    /*------------------------
	 * 控件监听操作
	 * ------------------------*/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both scan controls open CaptureActivity with request code 1, whose result is read in
            // onActivityResult.
            case R.id.ib_edit:
            case R.id.bt_tlist:
                Intent intent = new Intent();
                intent.setClass(mContext, CaptureActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.bt_back:
                this.finish();
                break;
            default:
                break;
        }
    }

    /*------------------------
	 * 实现接口 IXListViewListener操作
	 * ------------------------*/
    @Override
    public void onRefresh() {
        // The list stays disabled until handler case 1 or 2 runs after the request ends.
        lv_express.setEnabled(false);
        handler.sendEmptyMessage(3);
    }

    @Override
    public void onLoadMore() {
        lv_express.setEnabled(false);
        handler.sendEmptyMessage(4);
    }

    /*------------------------
	 * 扫码操作
	 * ------------------------*/
    //requestCode：请求码，即调用startActivityForResult()传递过去的值
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        if (requestCode == 1) {
            // Only a result code of 0 with an extras bundle counts as a scan; the code is read
            // from the bar_code extra.
            if (resultCode == 0) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String result = bundle.getString("bar_code");
                        loading(mContext, "请稍候...");
                        getScanData(result);
                    }
                }
            }
        } else if (requestCode == 2) {
            // 返回后重新加载数据
            mLastID = 0;
            loading(mContext, "请稍候...");
            ExpressInfoList.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            getServerData();
        }
        // The superclass still receives every result after the handling above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Looks up one express record by scanned code: a non-empty response opens the sign screen with
     * the parsed record, an empty one opens the entry screen with the code as DeliveryNum; both
     * use request 2 so the list reloads on return.
     */
    private void getScanData(final String code) {
        loading(mContext, "请稍候...");
        final GetExpressInfoByScanAsync async = new GetExpressInfoByScanAsync(mContext, code);
        async.OkListenerSource.addListener(new MyEventListener() {
            public void doEvent(Object sender, Object result) {
                hideLoadingBar();
                // A null or empty response means no record matched, which selects the entry branch
                // below.
                if (result != null && !TextUtils.isEmpty(result.toString())) {
                    try {
                        ExpressInfo tmp;
                        tmp = XmlHelper.deExpressInfoSerialize(result.toString());
                        Intent intent = new Intent();
                        intent.setClass(mContext, ExpressDeliverySignActivity.class);
                        intent.putExtra("ExpressInfo", tmp);
                        startActivityForResult(intent, 2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    //数据为空，即无数据，则到录入页面
                    try {
                        Intent intent = new Intent();
                        intent.setClass(mContext, ExpressDeliveryEnteringActivity.class);
                        intent.putExtra("DeliveryNum", code);
                        startActivityForResult(intent, 2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Failures reuse handler case 2, which hides the loader, shows the text and resets any
        // pull indicators.
        async.FailedListenerSource.addListener(new MyEventListener() {
            public void doEvent(Object sender, Object result) {
                // 通知handler，表示信息失败
                if (result != null) {
                    Message m = handler.obtainMessage();
                    m.what = 2;
                    m.obj = result;
                    handler.sendMessage(m);
                }
            }
        });
        async.execute();
    }

}
