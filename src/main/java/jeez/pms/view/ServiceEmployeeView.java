/*
 * A collapsible panel that lists service employees under a header showing their count, with an add
 * link that opens WorkerSelectActivity for a result. The host calls bind to supply the list,
 * amount, type and edit flag, and bind then calls updateListview(0) to collapse the panel and
 * build or refresh the adapter. The adapter gets this view's handler, and a message with what 1
 * makes the panel refresh and recount. isExpanded is shared by the header click listener and the
 * updateListview methods, so the arrow icon and the list visibility stay in step whichever one
 * changes them last.
 */
package jeez.pms.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.adapter.ServiceEmployeeAdapter;
import jeez.pms.bean.ServiceEmployee;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.WorkerSelectActivity;

public class ServiceEmployeeView extends LinearLayout {

    /**
     * The header and add-button widgets are looked up once in initView and are never null after
     * construction.
     */
    private TextView tv_emp_title,tv_add_emp;
    private ImageView iv_emp;
    private MyListView mListView;

    /**
     * Built lazily by updateListview(int) and set to null by bind when a different list instance
     * arrives, which forces a rebuild.
     */
    private ServiceEmployeeAdapter adapter;
    private Context mContext;
    private LinearLayout ll_emp_title,ll_title;

    /**
     * Starts empty, so the title reads a count of 0 if an update runs before bind.
     */
    private List<ServiceEmployee> listEmp=new ArrayList<ServiceEmployee>();
    private boolean isExpanded=false;
    /**
     * Set from bind's flag; it drives both the adapter's edit mode and whether the add link is
     * shown.
     */
    private boolean isCanEdit=true;

    private double mAmount;
    private int mType;
    /**
     * Read only when the adapter is constructed, so a later change does not reach an existing
     * adapter.
     */
    private int yanShou=0;

    public ServiceEmployeeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Inflating with this as the root attaches the layout's children here, which initView's
        // findViewById lookups depend on.
        LayoutInflater.from(context).inflate(R.layout.service_employee_view, this);
        initView();
    }

    private void initView(){
        ll_emp_title=(LinearLayout) findViewById(R.id.ll_emp_title);
        ll_title=(LinearLayout) findViewById(R.id.ll_title);
        iv_emp=(ImageView) findViewById(R.id.iv_emp);
        tv_emp_title=(TextView) findViewById(R.id.tv_emp_title);
        tv_add_emp=(TextView) findViewById(R.id.tv_add_emp);
        mListView=(MyListView) findViewById(R.id.lv_emp);

        // Tapping the header flips between expanded and collapsed, keeping isExpanded, the arrow
        // and the list visibility in agreement.
        ll_emp_title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(isExpanded){
                    iv_emp.setImageResource(R.drawable.ic_shixin_jiantou_you);
                    mListView.setVisibility(View.GONE);
                    isExpanded=false;
                }else{
                    iv_emp.setImageResource(R.drawable.ic_shixin_jiantou_xia);
                    mListView.setVisibility(View.VISIBLE);
                    isExpanded=true;
                }
            }
        });

        tv_add_emp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The context must be an Activity, or the cast throws ClassCastException; the
                // hosting Activity receives the picked workers in onActivityResult with request
                // code 513.
                Intent intent=new Intent(mContext,WorkerSelectActivity.class);
                intent.putExtra("param","more");
                ((Activity)mContext).startActivityForResult(intent,513);
            }
        });
    }

    /**
     * flag 1 makes the panel read-only and any other value makes it editable; the panel always
     * ends up collapsed because bind passes 0 to updateListview.
     */
    public void bind(List<ServiceEmployee> dataList,double amount,int type,int flag) throws Exception {
        // This compares references, not contents: passing the same list object again keeps the
        // adapter, while a new object drops it so that a new adapter is bound to that list.
        if(dataList!=listEmp){
            adapter=null;
        }
        listEmp=dataList;
        mAmount=amount;
        mType=type;
        if(flag==1){
            isCanEdit=false;
        }else{
            isCanEdit=true;
        }
        updateListview(0);
    }

    /**
     * isopen 1 expands the list and any other value collapses it. The adapter is built only on the
     * first call or after bind receives a new list, so yanShou must be set before then to reach it.
     */
    public void updateListview(int isopen){
        if(isopen==1){
            isExpanded=true;
            mListView.setVisibility(View.VISIBLE);
            iv_emp.setImageResource(R.drawable.ic_shixin_jiantou_xia);
            tv_emp_title.setText("服务人员（" + listEmp.size() + "）");
        }else{
            isExpanded=false;
            mListView.setVisibility(View.GONE);
            iv_emp.setImageResource(R.drawable.ic_shixin_jiantou_you);
            tv_emp_title.setText("服务人员（" + listEmp.size() + "）");
        }

        // An existing adapter only has its edit and update flags refreshed; the list, type, amount
        // and yanShou given at construction stay as they were, and amount changes go through
        // updateView.
        if(adapter!=null){
            adapter.setIsCanEdit(isCanEdit);
            adapter.setIsUpdate(false);
            adapter.notifyDataSetChanged();
        }else{
            adapter=new ServiceEmployeeAdapter(mContext,listEmp,mType,mAmount,handler,isCanEdit,yanShou);
            adapter.setIsUpdate(false);
            mListView.setAdapter(adapter);
        }

        // The add link is shown for type 0, and for type 1 only when editable; for example, type 1
        // with flag 1 hides it, and type 2 hides it in every case.
        if((mType==1 && isCanEdit==true) || mType==0){
            setAddBtnVisible(true);
        }else{
            setAddBtnVisible(false);
        }

        // The whole panel is made visible by every update path, whatever its earlier visibility.
        setVisibility(View.VISIBLE);
    }

    /**
     * This variant has the same header handling, but it never creates an adapter and leaves the
     * add link alone; the adapter's update flag is set to true instead of false. If bind has not
     * run yet, only the header changes.
     */
    public void updateListview1(int isopen){
        if(isopen==1){
            isExpanded=true;
            mListView.setVisibility(View.VISIBLE);
            iv_emp.setImageResource(R.drawable.ic_shixin_jiantou_xia);
            tv_emp_title.setText("服务人员（" + listEmp.size() + "）");
        }else{
            isExpanded=false;
            mListView.setVisibility(View.GONE);
            iv_emp.setImageResource(R.drawable.ic_shixin_jiantou_you);
            tv_emp_title.setText("服务人员（" + listEmp.size() + "）");
        }

        if(adapter!=null) {
            adapter.setIsUpdate(true);
            adapter.notifyDataSetChanged();
        }
        setVisibility(View.VISIBLE);
    }

    /**
     * Refreshes the rows with the update flag set to true and leaves the expanded or collapsed
     * state as it is.
     */
    public void updateListview(){
        if(adapter!=null) {
            adapter.setIsUpdate(true);
            adapter.notifyDataSetChanged();
        }
        setVisibility(View.VISIBLE);
    }

    /**
     * Stores the amount and pushes it into an existing adapter before the refresh, so rows redraw
     * with the new value without changing expansion.
     */
    public void updateView(double amount){
        this.mAmount=amount;

        if(adapter!=null){
            adapter.setAmount(amount);
        }
        updateListview();
    }

    /**
     * Same as updateView, but the panel is also expanded.
     */
    public void updateView1(double amount){
        this.mAmount=amount;

        if(adapter!=null){
            adapter.setAmount(amount);
        }
        updateListview1(1);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the view, so
     * messages from the adapter are handled on that thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                updateListview();
                // The title is rewritten here because the list may have changed size before the
                // message was sent.
                tv_emp_title.setText("服务人员（" + listEmp.size() + "）");
            }
        }
    };

    public void setAddBtnVisible(boolean isVisible){
        if(isVisible){
            tv_add_emp.setVisibility(View.VISIBLE);
        }else{
            tv_add_emp.setVisibility(View.GONE);
        }
    }

    /**
     * This only changes the enabled state; visibility is controlled separately by setAddBtnVisible
     * and by updateListview.
     */
    public void setAddBtnEnable(boolean enable){
        tv_add_emp.setEnabled(enable);
    }

    public void setYanShou(int type){
        this.yanShou=type;
    }
}
