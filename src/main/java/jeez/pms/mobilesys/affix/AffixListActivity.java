/*
 * Shows a pull-to-refresh list of affix records fetched by DownloadAffixAsync and lets the user
 * open, modify or delete them. Network tasks report back through MyEventListener callbacks, which
 * only build Messages for the single Handler; the Handler turns each message code into list
 * binding, alerts or a reload on the UI thread. The row chosen in the context menu is stored in
 * mAffixViewModel and read later by the menu, modify, delete and submit paths. The isUnderLine
 * flag, read from configuration at creation, blocks server calls and limits which records can be
 * handled or deleted.
 */
package jeez.pms.mobilesys.affix;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.adapter.AffixAdapter;
import jeez.pms.asynctask.AddAffixAsync;
import jeez.pms.asynctask.DeleteAffixAsync;
import jeez.pms.asynctask.DownloadAffixAsync;
import jeez.pms.bean.Affix;
import jeez.pms.bean.AffixViewModel;
import jeez.pms.bean.ContentValue;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.DeptDb;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.OrganizeDb;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.view.ListViewOnNet;
import jeez.pms.view.PullToRefreshView;

/**
 * Each row view carries its AffixViewModel as its tag, and the click and context-menu handlers
 * read the record from there rather than from the adapter position.
 */
public class AffixListActivity extends BaseActivity {
    private PullToRefreshView pullToRefreshView;

    private Context mContext;
    private ListView mListView;
    private TextView mTitle;
    private ImageButton bt_back;
    /**
     * Set when a context menu is built and read afterwards by onContextItemSelected, modify,
     * submit and deleteServer, so those act on the last long-pressed row.
     */
    private AffixViewModel mAffixViewModel;
    private AffixAdapter mAffixAdapter;

    /**
     * Request code for the edit screen opened by modify; onActivityResult does not compare against
     * it.
     */
    private final int REQUESTCODE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestFeature has to run before setContentView, so it comes ahead of super.onCreate and
        // the layout inflation.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_affix_list);
        mContext = this;
        // Offline mode: when true, no server load happens here and later server operations are
        // refused or restricted.
        isUnderLine = CommonHelper.getConfigSingleboolKey(this, "isUnderLine");
        initView();
        setlistener();
        setFeature();

        // Only online mode shows the loading bar; the Handler hides it once the download callback
        // posts its message.
        if (!isUnderLine) {
            loading(mContext, "正在加载数据...");
            getServerData();
        }
    }

    /**
     * Header pull reloads from the server after a 1000 ms delay. Footer pull loads nothing and
     * only closes the footer indicator after the same delay.
     */
    private void setlistener() {
        pullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                pullToRefreshView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        refresh();
                    }
                }, 1000);
            }
        });
        pullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                pullToRefreshView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        pullToRefreshView.onFooterRefreshComplete();
                    }
                }, 1000);
            }
        });
    }

    private void setFeature() {
        mTitle.setText("签报列表");
    }

    private ListViewOnNet.OnRefreshLoadingMoreListener onRefreshLoadingMoreListener = new ListViewOnNet.OnRefreshLoadingMoreListener() {
        @Override
        public void onRefresh() {
            refresh();
        }

        @Override
        public void onLoadMore() {
        }
    };

    /**
     * A new adapter is built on every bind, replacing the old list contents instead of appending
     * to them.
     */
    private void bindList(List<AffixViewModel> lst) {
        mAffixAdapter = new AffixAdapter(mContext, lst);
        mListView.setAdapter(mAffixAdapter);
    }

    private void initView() {
        mListView = $(ListView.class, R.id.country_lvcountry);
        pullToRefreshView = (PullToRefreshView) findViewById(R.id.pulltoreferesh);
        mTitle = $(TextView.class, R.id.titlestring);
        bt_back = $(ImageButton.class, R.id.bt_back);
        bt_back.setImageResource(R.drawable.imageback);
        bt_back.setBackgroundResource(R.drawable.btn_back_bg);
        mListView.setOnCreateContextMenuListener(contextMenuListener);
        mListView.setOnItemClickListener(onItemClickListener);
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
            // The cast holds for menus created from an AdapterView, and targetView is the
            // long-pressed row whose tag holds its record.
            AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
            mAffixViewModel = (AffixViewModel) menuInfo.targetView.getTag();
            // Both items share item id 0, so onContextItemSelected tells them apart by order (0 or
            // 1). The first item's title depends on the status: above 1 gives the processing
            // title, otherwise the modify title, and that title is checked again on selection.
            contextMenu.add(0, 0, 0, mAffixViewModel.getAproveStatusID() > 1 ? "处理" : "修改");
            contextMenu.add(0, 0, 1, "删除");
            mAffixViewModel.getMessageID();
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Unlike modify, this opens the editor with startActivity and then finishes, so the
            // list does not stay in the back stack and gets no result callback.
            AffixViewModel affix = (AffixViewModel) view.getTag();
            Intent intent = new Intent(mContext, NewAffixActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("affix", affix);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }
    };

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // Order 0 is the edit/process item and order 1 is delete. The processing title is refused
        // offline, and any record already marked dealed is refused before modify runs. Delete
        // offline is allowed only when the AffixID is 0; submit treats a non-zero AffixID as
        // already submitted. Online, delete always goes to the server.
        switch (menuItem.getOrder()) {
            case 0:
                if (menuItem.getTitle().equals("处理")) {
                    if (isUnderLine) {
                        alert("离线状态不能进行此操作！");
                        return false;
                    }
                }
                if (mAffixViewModel != null && mAffixViewModel.getIsDealed()) {
                    alert("该签报已经处理过了！", true);
                    return false;
                }
                modify();
                break;
            case 1:
                if (isUnderLine) {
                    if (mAffixViewModel == null) return false;
                    if (mAffixViewModel.getAffixID() == 0) {
                        delete();
                    } else {
                        alert("对不起，离线不能进行此操作");
                        return false;
                    }
                } else {
                    if (mAffixViewModel == null) return false;
                    deleteServer();
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Sends the selected record to the server as XML built by CommonHelper.createAffixXml. The
     * result comes back through addOkListener (message 3) or addFailedListener (message 4).
     */
    private void submit() {
        if (mAffixViewModel.getAffixID() != 0) {
            alert("该记录已经提交，不能重复提交!");
            return;
        }
        Affix affix = convertAffixModelToAffix();
        loading(mContext, "正在提交...");
        String strParam = CommonHelper.createAffixXml(affix);
        AddAffixAsync asynctask = new AddAffixAsync(mContext, strParam);
        asynctask.OkListenerSource.addListener(addOkListener);
        asynctask.FailedListenerSource.addListener(addFailedListener);
        asynctask.execute();
    }

    /**
     * Reverses the view-model conversion. The amount is held as text, so "12.5" parses to 12.5f,
     * and a non-numeric string makes Float.parseFloat throw NumberFormatException.
     */
    private Affix convertAffixModelToAffix() {
        Affix affix = new Affix();
        affix.setSubject(mAffixViewModel.getSubject());
        affix.setOrgID(mAffixViewModel.getOrgID());
        affix.setDeptID(mAffixViewModel.getDeptID());
        affix.setType(mAffixViewModel.getTypeID());
        affix.setAmount(Float.parseFloat(mAffixViewModel.getAmount()));
        affix.setTime(mAffixViewModel.getTime());
        affix.setNumner(mAffixViewModel.getNumner());
        affix.setRemark(mAffixViewModel.getRemark());
        affix.setBusinessTypeID(mAffixViewModel.getBusinessTypeID());
        affix.setImages(mAffixViewModel.getImages());
        affix.setMessageID(mAffixViewModel.getMessageID());
        return affix;
    }

    private void modify() {
        Intent intent = new Intent(mContext, NewAffixActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("affix", mAffixViewModel);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUESTCODE);
    }

    /**
     * Runs for any request and result code when a started activity returns.
     */
    protected void onActivityResult(int requestCode, int reseltCode, Intent intent) {
        getLocalData();
    }


    private MyEventListener addOkListener = new MyEventListener() {
        @Override
        public void doEvent(Object o, Object o1) {
            // The success payload is parsed as an integer and passed in arg1 of message 3.
            int nResult = Integer.parseInt(o1.toString());
            Message msg = handler.obtainMessage();
            msg.what = 3;
            msg.arg1 = nResult;
            handler.sendMessage(msg);
        }
    };

    private MyEventListener addFailedListener = new MyEventListener() {
        @Override
        public void doEvent(Object o, Object o1) {
            Message msg = handler.obtainMessage();
            msg.what = 4;
            msg.obj = o1;
            handler.sendMessage(msg);
        }
    };

    /**
     * On success the Handler receives message 2, which reloads the list from the server through
     * delete(). On failure it receives message 4 with the error object to alert.
     */
    private void deleteServer() {
        loading(mContext, "正在删除...");
        DeleteAffixAsync asyncTask = new DeleteAffixAsync(mContext, mAffixViewModel.getAffixID());
        asyncTask.OkListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object o, Object o1) {
                Message msg = handler.obtainMessage();
                msg.what = 2;
                handler.sendMessage(msg);
            }
        });
        asyncTask.FailedListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object o, Object o1) {
                Message msg = handler.obtainMessage();
                msg.what = 4;
                msg.obj = o1;
                handler.sendMessage(msg);
            }
        });
        asyncTask.execute();
    }

    /**
     * Reloads the list through the server download and then alerts. Both the offline path and the
     * server-delete success path come here.
     */
    private void delete() {
        getServerData();
        alert("删除成功");
    }

    /**
     * Success and failure listeners both post message 0. On failure the Handler therefore binds
     * the payload only if it is a non-empty List of Affix.
     */
    private void refresh() {
        DownloadAffixAsync asynctask = new DownloadAffixAsync(mContext);
        asynctask.OkListenerSource.addListener(downloadOkListener);
        asynctask.FailedListenerSource.addListener(downloadFailedListener);
        asynctask.execute();
    }

    private void getServerData() {
        refresh();
    }

    private MyEventListener downloadOkListener = new MyEventListener() {
        @Override
        public void doEvent(Object o, Object o1) {
            Message msg = handler.obtainMessage();
            msg.what = 0;
            msg.obj = o1;
            handler.sendMessage(msg);
        }
    };
    private MyEventListener downloadFailedListener = new MyEventListener() {
        @Override
        public void doEvent(Object o, Object o1) {
            Message msg = handler.obtainMessage();
            msg.what = 0;
            msg.obj = o1;
            handler.sendMessage(msg);
        }
    };

    /**
     * Every message, whatever its code, ends by completing the header refresh and hiding the
     * loading bar. That is why each async path must post a message, success or failure.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 0:
                    // A null payload leaves the current list untouched, while an empty list only
                    // shows an alert and keeps the old rows.
                    if (msg.obj != null) {
                        List<Affix> objs = (List<Affix>) msg.obj;
                        if (objs.size() > 0) {
                            List<AffixViewModel> lst = convertAffixModelToAffixs(mContext, objs);
                            bindList(lst);
                        } else {
                            alert("没有任何信息");
                        }
                    }
                    break;
                case 1:
                    if (msg.obj != null) {
                        alert(msg.obj.toString(), true);
                    }
                    delete();
                    break;
                case 2:
                    delete();
                    break;
                case 3:
                    int nResult = msg.arg1;
                    break;
                case 4:
                    if (msg.obj != null) {
                        alert(msg.obj.toString());
                    }
                    break;
                default:
                    break;
            }
            pullToRefreshView.onHeaderRefreshComplete();
            hideLoadingBar();
        }
    };

    private void getLocalData() {
    }

    /**
     * Organisation and department lists are read once per call and the database is closed after
     * each read. Names are then looked up per record, and empty lookup lists leave the names
     * unset. The amount becomes text, so 12.5f becomes "12.5". The approve status is copied from
     * the accessories ID.
     */
    private List<AffixViewModel> convertAffixModelToAffixs(Context mContext, List<Affix> objs) {
        List<AffixViewModel> viewModels = new ArrayList<>();
        List<ContentValue> lstOrgs = new OrganizeDb().GetOrgs();
        DatabaseManager.getInstance().closeDatabase();
        List<ContentValue> lstDepts = new DeptDb().getDept();
        DatabaseManager.getInstance().closeDatabase();
        for (Affix obj : objs) {
            AffixViewModel affix = new AffixViewModel();
            affix.setID(obj.getID());
            affix.setAffixID(obj.getAffixID());
            affix.setSubject(obj.getSubject());
            affix.setTime(obj.getTime());
            if (lstOrgs != null && lstOrgs.size() > 0)
                affix.setOrgName(getName(lstOrgs, obj.getOrgID()));
            if (lstDepts != null && lstDepts.size() > 0)
                affix.setDeptName(getName(lstDepts, obj.getDeptID()));
            affix.setAmount(obj.getAmount() + "");
            affix.setRemark(obj.getRemark());
            affix.setOrgID(obj.getOrgID());
            affix.setDeptID(obj.getDeptID());
            affix.setBusinessTypeID(obj.getBusinessTypeID());
            affix.setTypeID(obj.getType());
            affix.setMessageID(obj.getMessageID());
            affix.setAproveStatusID(obj.getAccessoriesID());
            affix.setIsDealed(obj.isIsDealed());
            affix.setNumner(obj.getNumner());
            viewModels.add(affix);
        }
        return viewModels;
    }

    /**
     * Wraps one record in a list so the same conversion and name lookups apply. The result list
     * holds exactly one element, because the bulk converter adds one view model per input.
     */
    public AffixViewModel convertAffixModelToAffix(Context mContext, Affix affix) {
        List<Affix> lst = new ArrayList<>();
        lst.add(affix);
        List<AffixViewModel> viewModels = convertAffixModelToAffixs(mContext, lst);
        return viewModels.get(0);
    }

    /**
     * Linear search matching id against each entry's value. With entries valued 3 and 5, id 5
     * returns the second entry's text, and id 7 returns "".
     */
    private String getName(List<ContentValue> list, int id) {
        for (ContentValue contentValue : list) {
            if (id == contentValue.getValue()) return contentValue.getText();
        }
        return "";
    }
}
