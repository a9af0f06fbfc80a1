/*
 * Shows the address book as an expandable tree of organizations, nested organizations, departments
 * and employees inside the container layout, plus rows that open search, all colleagues, customers
 * and business units. On create it registers a "finishemp" receiver, shows loading text, starts a
 * data sync and fetches the organization list asynchronously. The fetched list goes into orgList,
 * and a chain of handler messages then builds the tree on the main thread. Message 1 starts a
 * background check for local employee data; message 2 builds the tree, while message 6 first runs
 * a sync in mode 1. The back key must be pressed twice within two seconds to exit the whole app.
 */
package jeez.pms.mobilesys.addressbook;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jeez.pms.asynctask.GetOrgAndDeptAsync;
import jeez.pms.bean.Department;
import jeez.pms.bean.Departments;
import jeez.pms.bean.Org;
import jeez.pms.bean.Orgs;
import jeez.pms.bean.SelfInfo;
import jeez.pms.bean.SortModel;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.chat.utils.ToastUtil;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.EmployeeDb;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.NeedDataSync;
import jeez.pms.common.SelfInfoDb;
import jeez.pms.common.ServiceHelper;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.BussinessUnitActivity;
import jeez.pms.mobilesys.CharacterParser;
import jeez.pms.mobilesys.CustmerOrgActivity;
import jeez.pms.mobilesys.PinyinComparator;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.UpdateActiveService;
import jeez.pms.mobilesys.WorkerActivity1;
import jeez.pms.treeview.model.TreeNode;
import jeez.pms.treeview.view.AndroidTreeView;

public class AddressbookActivity2 extends BaseActivity {
    private static final String tag = "AddressbookActivity2";
	private Context cxt;

	/**
	 * Root organizations of the tree. It is written from the async fetch callback and read by
	 * fillData when message 2 is handled.
	 */
	private List<Org> orgList;
	private Orgs orgs;

	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
    private TextView search_text;
    private RelativeLayout container;
    private LinearLayout search1;
    private LinearLayout all_workmate;
    private LinearLayout customer;
    private LinearLayout bussiness_unit;
    /**
     * Read from the "UserID" config key in onCreate and used to check whether employee data is
     * stored locally for this user.
     */
    private int userID;
	private MyBroadCast1 MyBroadCast1;
	
	 /**
	  * Most recently built tree view. Each fillData call replaces it with a new one.
	  */
	 private AndroidTreeView tView;
	 
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.addressbook1);
		 cxt = AddressbookActivity2.this;
		 
		 userID=CommonHelper.getConfigSingleIntKey(this, "UserID");
		 
		 //注册刷新通讯录广播接收者
		 IntentFilter intent = new IntentFilter();
		 // A "finishemp" broadcast re-runs the local employee check, which rebuilds the tree from
		 // the current orgList. The receiver is unregistered in onDestroy.
		 intent.addAction("finishemp");
		 MyBroadCast1 = new MyBroadCast1();
		 registerReceiver(MyBroadCast1, intent);
		 
		 // Views are looked up before any loading starts, because handler messages from loading
		 // later use container.
		 initView();
		 loaddata();
	 }

	/**
	 * Does nothing when orgList is null or empty, so any earlier tree stays on screen. Levels and
	 * counts are stored on the beans before the nodes are built, then the old view is replaced by
	 * the new tree.
	 */
	private void fillData() {
		 if(this.orgList != null && this.orgList.size()>0)
		 {
			 TreeNode root = TreeNode.root();
			 setNodeChildrenCount(this.orgList);
			 fillOrgData(root,this.orgList);
			 AndroidTreeView tView = new AndroidTreeView(cxt, root);
	        tView.setDefaultAnimation(false);
	        tView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
			 container.removeAllViews();
			 container.addView(tView.getView());
	        this.tView = tView;
		 }
	 }

	/**
	 * Each root organization starts at level 0, and its whole subtree is numbered from there.
	 */
	private void setNodeChildrenCount(List<Org> orgList) {
		if(orgList != null && orgList.size() > 0)
		{
			for (int i = 0;i<orgList.size();i++)
			{
				Org org = orgList.get(i);
				setOrgChildCount(org,0);
			}
		}
	}

	/**
	 * Recursively stores the level on each organization and returns the number of employees under
	 * it, including sub-organizations. Example: an org with a sub-org holding a 3-person
	 * department, plus its own 2-person department, gets 3 + 2 = 5.
	 */
	private int setOrgChildCount(Org org,int hierarchy)
	{
		org.setHierarchy(hierarchy);
		int result = 0;
		Orgs orgs = org.getOrgs();
		if(orgs != null)
		{
			List<Org> list = orgs.getList();
			if(list != null && list.size() > 0)
			{
				hierarchy += 1;
				for (int i = 0;i<list.size();i++)
				{
					Org o = list.get(i);
					result += setOrgChildCount(o,hierarchy);
				}
				// The level is restored so that this org's departments end up one level below it,
				// because setDeptChildCount adds its own level step.
				hierarchy -= 1;
			}
		}
		result += setDeptChildCount(org,hierarchy);
		org.setChildrenCount(result);
		return result;
	}

	/**
	 * Queries employees for each department and sums them. If the query throws, list1 stays the
	 * empty list it started as. A null result also counts as 0.
	 */
	private int setDeptChildCount(Org org,int hierarchy)
	{
		int result = 0;
		Departments departments = org.getDepartments();
		if(departments != null)
		{
			List<Department> list = departments.getList();
			if(list != null && list.size() > 0)
			{
				hierarchy += 1;
				for (int j = 0;j<list.size();j++)
				{
					Department dept = list.get(j);
					dept.setHierarchy(hierarchy);
					int ID = dept.getID();
					List<SortModel>  list1 = new ArrayList<SortModel>();
					try {
						list1 = new EmployeeDb().GetempbydeptID1(ID);
						DatabaseManager.getInstance().closeDatabase();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (list1 != null) {
						dept.setChildrenCount(list1.size());
					} 
					else
					{
						dept.setChildrenCount(0);
					}

					result += dept.getChildrenCount();
				}
			}
		}
		return result;
	}

	/**
	 * Builds nodes depth first, so under each organization its sub-organizations are added before
	 * its departments.
	 */
	private void fillOrgData(TreeNode node,List<Org> orgList)
	{
		if(orgList != null && orgList.size() > 0)
		{
			for (int i = 0;i<orgList.size();i++)
			{
				Org org = orgList.get(i);
				TreeNode orgNode = new TreeNode(org).setViewHolder(new HeaderOrgHolder(cxt));
				node.addChild(orgNode);
				Orgs orgs = org.getOrgs();
				if(orgs != null)
				{
					List<Org> list = orgs.getList();
					if(list != null && list.size() > 0)
					{
						fillOrgData(orgNode,list);
					}
				}
				getDeptData(orgNode,org);
			}
		}
	}

	private void getDeptData(TreeNode node,Org org)
	{
		Departments departments = org.getDepartments();
		if(departments != null)
		{
			fillDeptData(node,departments.getList());
		}
	}

	/**
	 * Queries employees for each department again, independently of the counting pass. If the
	 * query fails, the department node gets no employee children.
	 */
	private void fillDeptData(TreeNode node,List<Department> list)
	{
		if(list != null && list.size() > 0)
		{
			for (int j = 0;j<list.size();j++)
			{
				Department dept = list.get(j);
				int ID = dept.getID();
				List<SortModel>  list1 = new ArrayList<SortModel>();
				try {
					list1 = new EmployeeDb().GetempbydeptID1(ID);
					DatabaseManager.getInstance().closeDatabase();
				} catch (Exception e) {
					e.printStackTrace();
				}
				TreeNode deptNode = new TreeNode(dept).setViewHolder(new HeaderDeptHolder(cxt));
				node.addChild(deptNode);
				fillEmployeeData(deptNode,list1);
			}
		}
	}

	/**
	 * Sets the line flags from each employee's position. For 3 employees, the (top, bottom) flags
	 * are (false, false), (true, false), (true, true). A single employee gets (false, true).
	 */
	private void fillEmployeeData(TreeNode node,List<SortModel> list)
	{
		if(list != null && list.size() > 0)
		{
			for (int j = 0;j<list.size();j++)
			{
				SortModel empmodel = list.get(j);
				if (j == 0)
				{
					empmodel.setTopLineType(false);
				} 
				else
				{
					empmodel.setTopLineType(true);
				}
				if (j == list.size() - 1)
				{
					empmodel.setBotLineType(true);
				}
				else
				{
					empmodel.setBotLineType(false);
				}
				TreeNode employeeNode = new TreeNode(empmodel);
				employeeNode.setViewHolder(new EmployeeHolder(cxt));
				node.addChild(employeeNode);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	/**
	 * 初始化控件
	 */
	private void initView() {
        container = (RelativeLayout) findViewById(R.id.container);
		CommonHelper.Judgeaddressbook(cxt);
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		search1= (LinearLayout) findViewById(R.id.ll_search1);
		search_text= (TextView) findViewById(R.id.search_text);
		search_text.setText("同事/客户/往来单位，支持拼音首字母");
		all_workmate=(LinearLayout) findViewById(R.id.all_workmate);
		customer=(LinearLayout) findViewById(R.id.customer);
		bussiness_unit=(LinearLayout) findViewById(R.id.bussiness_unit);
		// The static SelfInfo flags decide whether the customer and business unit rows are shown.
		if (!SelfInfo.Havecustomer)
		{
			customer.setVisibility(View.GONE);
		}
		if (!SelfInfo.Havebusunit)
		{
			bussiness_unit.setVisibility(View.GONE);
		}
       
		search1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(cxt, AddressbookSearchActivity.class);
				startActivity(intent);
			}
		});

		all_workmate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sets the shared static group type to 5 before opening the colleague list.
				CommonUtils.Current_GroupType = 5;
				Intent intent = new Intent(cxt,
						WorkerActivity1.class);
				startActivity(intent);
			}
		});

		customer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(cxt,
						CustmerOrgActivity.class);
				startActivity(intent);
			}
		});

		bussiness_unit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(cxt,
						BussinessUnitActivity.class);
				startActivity(intent);
			}
		});
	}

    /**
     * A successful result with null data is ignored, so the loading text stays on screen. On
     * failure, the event data is posted as message 3, and the handler casts it to a String.
     */
    private void getOrgData() {
        GetOrgAndDeptAsync getOrgAsync = new GetOrgAndDeptAsync(cxt);
        getOrgAsync.OkListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object source, Object eventData) {
                if (eventData != null) {
                	orgList = (List<Org>) eventData;
                    handler.sendEmptyMessage(1);
                }
            }
        });
        getOrgAsync.FailedListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object source, Object eventData) {
													Message msg = handler.obtainMessage();
													msg.what = 3;
													msg.obj = eventData;
													handler.sendMessage(msg);
            }
        });
        getOrgAsync.execute();
    }

    /**
     * Checks on a worker thread whether employee data exists locally for userID. If it exists,
     * message 2 fills the tree; otherwise message 6 runs a sync first. If an exception occurs, it
     * is printed and no message is posted.
     */
    private void getGroupData(final boolean isThread) {
        Thread get_group_local = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    EmployeeDb emp = new EmployeeDb();
                    boolean exists;
                    exists = emp.hasEmployeeData(String.valueOf(userID));
                    DatabaseManager.getInstance().closeDatabase();
                    if (exists) {
                            handler.sendEmptyMessage(2);
                    } else {
                            handler.sendEmptyMessage(6);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        get_group_local.start();
    }

	 //再按一次返回键退出的标记
	 private boolean first = false;
	
	 /**
	  * Runs on the thread that created the activity. Code 1 follows the org fetch, 2 builds the
	  * tree, 3 reports a failure and shows "no data", 5 alerts its text, 6 syncs in mode 1, and
	  * 104 toasts msg.obj. For every code, the loading bar is hidden at the end.
	  */
	 private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    getGroupData(true);
                    break;
                case 2:
							fillData();
                    hideLoadingText();
                    break;
                case 3:
									String failedinfo = (String) msg.obj;
									if (failedinfo!=null) {
										alert(failedinfo);
									}
									hideLoadingText();
									loadingText(cxt,"没有数据");
                    break;
                case 5:
									String modifyInfo = (String) msg.obj;
									if (modifyInfo!=null) {
										alert(modifyInfo);
									}
                    break;
                case 6:
									sync(AddressbookActivity2.this,1);
                    break;
                case 104:
									hideLoadingBar();
									hideLoadingText();
									ToastUtil.toastShort(cxt , msg.obj.toString());
									break;
                default:
                    break;
            }
            hideLoadingBar();
        }
    };

    /**
     * 加载数据
     */
    private void loaddata() {
			// The sync in mode 0 posts no messages. The org fetch starts right after it, without
			// waiting for the sync.
			loadingText(cxt,"正在努力加载中...");
			sync(this,0);
			getOrgData();
    }
    
    /**
     * Used only to clear the back-press flag after a delay. It is cancelled in onDestroy.
     */
    private Timer timer = new Timer();
    /**
     * The activity is used as the lock, held while listeners are attached and the sync is started.
     * Only mode 1 posts message 2: on failure always, and on success only when the event data's
     * text is not "true" (case ignored), since parseBoolean returns false for any other text.
     */
    private void sync(Activity activity,final int mode)
    {
        synchronized(cxt)
        {
            NeedDataSync sync=new NeedDataSync(cxt);
            sync.PrepareListenerSource.addListener(new MyEventListener() {
                @Override
                public void doEvent(Object source, Object eventData) {
                }
            });
            sync.OkListenerSource.addListener(new MyEventListener() {
                @Override
                public void doEvent(Object source, Object eventData) {
                	if(mode == 1)
                	{
						if(eventData != null && !Boolean.parseBoolean(eventData.toString()))
						{
							handler.sendEmptyMessage(2);
						}
                	}
                }
            });
            sync.FailedListenerSource.addListener(new MyEventListener() {
                @Override
                public void doEvent(Object source, Object eventData) {
                	if(mode == 1)
                	{
                		handler.sendEmptyMessage(2);
                	}
                }
            });
            sync.Sync(activity);
        }
    }
    @Override
     protected void onDestroy() {
      //及时注销该广播接受者
      unregisterReceiver(MyBroadCast1);
      // Drops any pending MyTask so it cannot run after the activity is gone.
      timer.cancel();
      super.onDestroy();
     }
    /**
     * Scheduled 2000 ms after the first back press, it clears first so that a later single press
     * only warns again.
     */
    class MyTask extends TimerTask
    {

        @Override
        public void run() {
            first =false;
        }
    }
  //点回退键的监听
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
      // Down and repeat back events are consumed here. Up events and other keys fall through to
      // the default dispatch.
      if (event.getKeyCode()==KeyEvent.KEYCODE_BACK && (event.getAction()!=KeyEvent.ACTION_UP))
      {
 
         if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
             // A second press inside the window stops UpdateActiveService, clears its isStart
             // flag, reports the logout and exits the app.
             if(first){
                 UpdateActiveService.isStart = false;
                 stopService(new Intent(cxt, UpdateActiveService.class));
                 //更新客户端的在线状态为退出状态
                updateloginactivestate();
                 //退出整个APP
                 AppManager.getAppManager().AppExit(cxt);
             }else{
                 first=true;
                 Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                 // Example: a press at t = 0 sets first, and a second press before t = 2000 ms
                 // exits the app. After that, MyTask resets the flag.
                 timer.schedule(new MyTask(), 2000);
             }
         }
         return true;
      }
      return super.dispatchKeyEvent(event);
    }
    /**
     * Sends the locally stored ClientID with isLogin set to false to the "UpdateLoginActiveState"
     * service call on a worker thread. Any exception is caught and ignored.
     */
    private void updateloginactivestate() {
          Thread get_group_local = new Thread(new Runnable() {
                                             @Override
                                             public void run() {
                                                 try {
                                                     String clientid = new SelfInfoDb().getClientID();
                                                     DatabaseManager.getInstance().closeDatabase();
                                                     HashMap<String,Object> inParams = new HashMap<String, Object>();
                                                     inParams.put("ClientID", clientid);
                                                     inParams.put("isLogin", false);
                                                     ServiceHelper.Invoke("UpdateLoginActiveState", inParams, cxt);
                                                 } catch (Exception e) {
                                                 }
                                             }
                                         }
         );
         get_group_local.start();
     }
    //通讯录更新 
   private class MyBroadCast1 extends BroadcastReceiver {
     @Override
     public void onReceive(Context context, Intent intent) {
    	 // If orgList is still null or empty, the rebuild that follows leaves the view unchanged.
    	 getGroupData(false);
     }
   }

}
