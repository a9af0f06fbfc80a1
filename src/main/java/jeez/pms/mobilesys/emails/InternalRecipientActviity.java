/*
 * Shows internal users as a checkable, expandable tree and returns the checked users' names and
 * ids to the calling activity. Users come from the local SysUserDb table; when that table is empty
 * they are downloaded, stored and read back. Two lists carry the tree: mPdfOutlines holds every
 * element, and mPdfOutlinesCount holds only the visible rows. Expanding a row inserts its direct
 * children from the full list, and collapsing removes the deeper rows after it. The tree adapter's
 * name-to-id map records each check, and server results and rebuilds of the tree reach the main
 * thread as handler messages.
 */
package jeez.pms.mobilesys.emails;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jeez.pms.asynctask.GetInternalUsersAsynTask;
import jeez.pms.bean.OutlineElement;
import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.SortModel1;
import jeez.pms.bean.SysUser;
import jeez.pms.bean.SysUsers;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.SysUserDb;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.CharacterParser;
import jeez.pms.mobilesys.PinyinComparator1;
import jeez.pms.mobilesys.R;

public class InternalRecipientActviity extends BaseActivity {
	private Context cxt = null;
	private String CheckedItem = "";
	/**
	 * Stays false until a row is expanded through iconclick. While false, each adapter rebuild in
	 * messages 0 and 1 simulates a click on the first row's icon.
	 */
	private boolean isFirst;
	public static final String NAME = "Internal";
	/**
	 * Copied from the tree adapter's selection map when OK is pressed.
	 */
	private Map<String, String> hashMap;

	private PinyinComparator1 pinyinComparator;
	/**
	 * When Collapse all the button has been pressed. OutlineElements whose
	 * parent is collapsed are not display.
	 */
	private ArrayList<OutlineElement> mPdfOutlinesCount = new ArrayList<OutlineElement>();
	/**
	 * All the OutlineElement that are read from the xml document then display
	 * what they are stored. In order to restore the OutlineElement. This list
	 * is for restore the different collapse/expand state at the pdf outline
	 * listview
	 */
	private ArrayList<OutlineElement> mPdfOutlines = new ArrayList<OutlineElement>();
	private ListView listView;
	private Button okbutton, cancelbutton;
	private Button bt_search;
	private EditText et_search;
	/**
	 * Null until message 0 or 1 is handled. search returns early while it is null.
	 */
	private TreeViewAdapter treeViewAdapter = null;
	private List<SysUser> sysUsers;
	private CharacterParser characterParser;
	private List<SortModel1> SourceDateList;
	private MyAdapter mSimpleAdapter;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The flag is set on the window before super.onCreate and setContentView.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setTitle("选择内部收件人");
		setContentView(R.layout.treelistview); 
		cxt = this; 
		 
		// The views must exist before getlocaldata, because its posted work sends message 0, which
		// sets the adapter on listView.
		initview(); 
		getlocaldata();
		setlistener();
	}
 
	/**
	 * parser the xml and save it into database
	 * 
	 * @param obj
	 */
	protected void parsexmltolist(Object obj) { 
		// Message 3 calls this only with a non-null object.
		String responseStr=obj.toString();
		Log.i("xml", responseStr);
		if (!TextUtils.isEmpty(responseStr)) {
			// A parse or database error is reported as a failed download, and the tree is not reloaded.
			try {
				SysUsers users=  XmlHelper.deSysUsersSerialize(responseStr);
				if (users!=null) {
					List<SysUser> sysusers=users.getSysUserList(); 
					if (sysusers!=null&&sysusers.size()>0) {
						// The database is closed before getlocaldata opens its own SysUserDb to
						// read the new rows back.
						SysUserDb userDb=new SysUserDb(cxt);
						userDb.insert(sysusers); 
						userDb.close();
						// The tree is rebuilt from the database only when the response stored
						// users.
						getlocaldata();
					}
				}
			} catch (Exception e) { 
				Log.e("xml", "parse failed", e);
				toast("下载失败");
				return;
			}
		}
		// Also shown for an empty response, or one that parsed but held no users.
		toast("下载结束");
	}

	private void setlistener() { 
		okbutton.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {  
				// Each key is "Name;" and each value "id;". One pass over the entries builds both
				// strings in the same order, so entries A→3 and B→7 give "A;B;" and "3;7;".
				hashMap=treeViewAdapter.hashMap; 
				String selects="";
				String ids="";
				 for (Iterator<Map.Entry<String, String >> it = hashMap.entrySet().iterator(); it.hasNext();  ) {

		                Map.Entry<String, String> entry = it.next();  
		                selects = selects+entry.getKey().toString();  
		                ids=ids+entry.getValue().toString();
		            }  
				Intent resultData=new Intent();
				resultData.putExtra("cheString", selects);
				resultData.putExtra("ids", ids);
				// Result code 1 carries the strings under the extras "cheString" and "ids".
				setResult(1, resultData);
				finish(); 
			}

		});
		cancelbutton.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				finish();
			}
		}); 
		// Row clicks expand or collapse like iconclick, but they leave isFirst unchanged.
		listView.setOnItemClickListener(itemclicklistener);  
		 bt_search.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) { 
                 // The button ignores empty input. The editor action calls search directly, and
                 // search returns on an empty keyword itself.
                 if (!TextUtils.isEmpty(et_search.getText().toString())) {
                     search();
                 }
             }
         });
		 
		 et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() { 
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				 search();
				 InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
                 // Flags of 0 toggle the soft keyboard. Returning false leaves the action to the
                 // default handling.
                 imm.toggleSoftInputFromWindow(v.getWindowToken(), 0, 0);
				return false;
			}
		});
	}

	protected void search() {
		// The keyword and the titles are both lower-cased, so matching ignores case.
		String keyword = et_search.getText().toString().toLowerCase();
        if (TextUtils.isEmpty(keyword)) {
            return; 
        }
        if (treeViewAdapter == null) {
            return;
        }

        // This is the same list object as mPdfOutlinesCount, so expanding rows below grows it
        // while the loop runs.
        List<OutlineElement> mfilelist = treeViewAdapter.mfilelist;
        if(mfilelist==null||mfilelist.size()==0){
        	return;
        }
       		 // Clicks the icon of every collapsed group from index 1 on, so nested users become
       		 // visible rows before matching. Inserted groups sit after i, so the growing loop
       		 // reaches and expands them too. getView returns a fresh row whose icon listener calls
       		 // iconclick(i).
       		 for (int i = 1; i < mfilelist.size(); i++) {
				if (mfilelist.get(i).isMhasChild()&&!mfilelist.get(i).isExpanded()) {
					 View img_group = treeViewAdapter.getView(i, null, listView)
		                        .findViewById(R.id.icon);
					 img_group.performClick();
				}
			}
        	   boolean isfind=false;
               int count=0; 
               // Stops at the first match not already marked found, and marks it so the next press
               // moves on. count ends one past the match's index: a match at index 4 gives count 5
               // and selects row 4.
               for (int i = 0; i < mfilelist.size(); i++) {
            	   count=count+1;
            	   if (mfilelist.get(i).getOutlineTitle().toLowerCase().contains(keyword)&&!mfilelist.get(i).isFind()) {
					   isfind=true;
					   mfilelist.get(i).setFind(true);
					   break;
            	   }   
				}
               if (isfind) { 
            	   listView.requestFocusFromTouch();
            	   listView.setSelection(count - 1);
            	   return;
               }
               // Clears every mark once no unmarked match is left, so this press moves nothing and
               // the next press starts again from the top. With three matches, presses 1 to 3
               // select each in turn, press 4 clears, and press 5 selects the first again.
               for (int j = 0; j < mfilelist.size(); j++) {
            	   mfilelist.get(j).setFind(false);
               }
	}

	//show the choose dialog
	protected void showdialog(String keyword) {
		// Collects the titles of visible rows whose text contains the keyword, ignoring case.
		List<String> list1 = new ArrayList<String>();
		for (int i = 0; i < mPdfOutlinesCount.size(); i++) {
			if (mPdfOutlinesCount.get(i).getOutlineTitle().toLowerCase().contains(keyword.toLowerCase())) {
				list1.add(mPdfOutlinesCount.get(i).getOutlineTitle());
			}
		}
		View view = View.inflate(this, R.layout.internaldialog, null); 
		// A theme id of 0 gives the default dialog theme.
		dialog = new Dialog(this, 0);
		dialog.setTitle("请选择"); 
		// 将布局设置给Dialog
		dialog.setContentView(view); 
		dialog.show();
	 
		ListView multipleList = (ListView) view.findViewById(R.id.listview);
		Button okButton = (Button) view.findViewById(R.id.button_ok);
		Button cancelButton = (Button) view.findViewById(R.id.button_cancel);
		 
		String[] adapterRowViews = new String[] { NAME };
		int[] adapterViewIds = new int[] { R.id.multiple_title };
		mSimpleAdapter = new MyAdapter(this, list1,
				R.layout.multiple_checkbox_main_row, adapterRowViews, adapterViewIds);
		multipleList.setAdapter(mSimpleAdapter);

		multipleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View clev, int position, long id) { 
				CheckBox cb_ItemCheck = (CheckBox) clev
						.findViewById(R.id.multiple_checkbox);
				cb_ItemCheck.toggle(); 
				// The toggled state is stored by list position. The loop below then applies the
				// whole map to the tree, not just this row.
				mSimpleAdapter.map.put(position, cb_ItemCheck.isChecked()); 

				CheckedItem = "";
				// For each dialog entry, matching visible tree elements are checked or unchecked.
				// The selection map gains or loses the same "Name;" key that the tree's checkbox
				// listener uses.
				for (int i = 0; i < mSimpleAdapter.map.size(); i++) {
					if (mSimpleAdapter.map.get(i)) {
						CheckedItem = mSimpleAdapter.mList.get(i); 
						for (int j = 0; j < mPdfOutlinesCount.size(); j++) {
							if (mPdfOutlinesCount.get(j).getOutlineTitle() == CheckedItem) { 
								mPdfOutlinesCount.get(j).setIscheck(true);
								treeViewAdapter.notifyDataSetChanged(); 
								// "12-Name" becomes "Name;" here, paired with the element's id
								// plus ";".
								String name =CheckedItem.substring(CheckedItem.indexOf("-")+1)+";";
								String userId=mPdfOutlinesCount.get(j).getId()+";";
								treeViewAdapter.hashMap.put(name,userId);
							}
						}
					} else { 
						CheckedItem = mSimpleAdapter.mList.get(i);
						for (int j = 0; j < mPdfOutlinesCount.size(); j++) {
							if (mPdfOutlinesCount.get(j).getOutlineTitle() == CheckedItem) { 
								mPdfOutlinesCount.get(j).setIscheck(false);
								treeViewAdapter.notifyDataSetChanged();  
								String name =CheckedItem.substring(CheckedItem.indexOf("-")+1)+";";
								mPdfOutlinesCount.get(j).getId();
								treeViewAdapter.hashMap.remove(name);
							}
						}
					}
				} 
			}
		});
		// OK keeps what was checked and closes the dialog through message 2.
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {   
				thread();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {   
				// Cancel unchecks every entry checked in this dialog and removes its key before
				// closing.
				for (int i = 0; i < mSimpleAdapter.map.size(); i++) {
					if (mSimpleAdapter.map.get(i)) {
						CheckedItem = mSimpleAdapter.mList.get(i);
						for (int j = 0; j < mPdfOutlinesCount.size(); j++) {
							if (mPdfOutlinesCount.get(j).getOutlineTitle() == CheckedItem) { 
								mPdfOutlinesCount.get(j).setIscheck(false);
								treeViewAdapter.notifyDataSetChanged(); 
								String name =CheckedItem.substring(CheckedItem.indexOf("-")+1)+";";
								mPdfOutlinesCount.get(j).getId();
								treeViewAdapter.hashMap.remove(name);
							}
						}
					 
					} 
				}
				thread();
				
			}
		});
	}

	/**
	 * Message 2 is sent once, so the dialog closes immediately.
	 */
	protected void thread() {
		new Thread(new Runnable() { 
			@Override
			public void run() {
				// The handler belongs to the main thread, so dismiss runs there, not on this
				// thread.
				handler.sendEmptyMessage(2);
			}
		}).start();
		
	}

	/**
	 * Row holder for MyAdapter. Inside TreeViewAdapter, that class's own nested ViewHolder takes
	 * the name instead.
	 */
	static class ViewHolder {
        CheckBox checkBox;
		TextView tName, tPhone;
	}

	private AdapterView.OnItemClickListener itemclicklistener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
			// Collapsing removes the run of following rows that are deeper than this one and stops
			// at the first row at the same or a shallower level. With levels [0,1,2,1,0],
			// collapsing row 0 removes rows 1 to 3.
			if (mPdfOutlinesCount.get(position).isExpanded()) {
				mPdfOutlinesCount.get(position).setExpanded(false);

				OutlineElement element = mPdfOutlinesCount.get(position);
				ArrayList<OutlineElement> toBeDeleted = new ArrayList<OutlineElement>();
				for (int i = position + 1; i < mPdfOutlinesCount.size(); i++) {
					if (element.getLevel() < mPdfOutlinesCount.get(i).getLevel()) {
						toBeDeleted.add(mPdfOutlinesCount.get(i));
					} else {
						break;
					}
				}
				mPdfOutlinesCount.removeAll(toBeDeleted);
				treeViewAdapter.notifyDataSetChanged();
			} else {
				mPdfOutlinesCount.get(position).setExpanded(true);

				// Each child whose parent equals this row's id gets the parent's level plus one
				// and starts collapsed. Each is inserted directly after the row, so the children
				// appear in reverse of their order in mPdfOutlines.
				int level = mPdfOutlinesCount.get(position).getLevel() + 1;
				for (OutlineElement e : mPdfOutlines) {
					if (e.getParent() == mPdfOutlinesCount
							.get(position).getId()) {
						e.setLevel(level);
						e.setExpanded(false);
						mPdfOutlinesCount.add(position + 1, e);
					}
				}
				treeViewAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Turns the download task's result into a handler message: 3 carries the response tag on
	 * success, and 4 carries the error text. Null event data sends nothing.
	 */
	private MyEventListener callbacklistener = new MyEventListener() {

		@Override
		public void doEvent(Object sender, Object eventData) { 
			if (eventData!=null) {
				ResponseResult responseresult=(ResponseResult)eventData;
				Message msg = handler.obtainMessage();
				if (responseresult.isSuccess()) {
					msg.what=3;
					msg.obj=responseresult.getTag(); 
					handler.sendMessage(msg);
				}else {
					msg.what=4;
					msg.obj=responseresult.getErrorMessage(); 
					handler.sendMessage(msg);
				}
			}
		}
         
	};
	/**
	 * Sends message 5 with the failure text, which the handler answers with the failure toast.
	 */
	private MyEventListener failedlisener = new MyEventListener() {
		
		@Override
		public void doEvent(Object sender, Object eventData) {
			 
			if (eventData!=null) {
				Message msg = handler.obtainMessage();
					msg.what=5;
					msg.obj=eventData.toString(); 
					handler.sendMessage(msg);
			}
		}
	};
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Builds a new adapter over the same visible list. Each new adapter starts with an
			// empty selection map.
			case 0:
				treeViewAdapter = new TreeViewAdapter(InternalRecipientActviity.this, R.layout.treeoutline,
						mPdfOutlinesCount);
				listView.setAdapter(treeViewAdapter); 
				// Expands the first row until isFirst becomes true.
				if (!isFirst) {
					treeViewAdapter.getView(0, null, listView).findViewById(
							R.id.icon).performClick(); 
				}  
				break;
			case 1: 
				initialData();
				treeViewAdapter = new TreeViewAdapter(InternalRecipientActviity.this, R.layout.treeoutline,
						mPdfOutlinesCount);
				listView.setAdapter(treeViewAdapter);
				if (!isFirst) {
					treeViewAdapter.getView(0, null, listView).findViewById(
							R.id.icon).performClick();
				}
				hideLoadingBar();
				dialog.dismiss();
				break;
			case  2:
				dialog.dismiss();
				break;
			case 3:
				if (msg.obj!=null) {
					parsexmltolist(msg.obj);
				} else {
					toast("下载结束");
				}
				break;
			case 4:
				toast("下载失败");
				break;
			case 5:
				toast("下载失败");
				break;
			}

		}
	};

	private void initview() { 
		listView = (ListView) findViewById(R.id.listview);
		okbutton = (Button) findViewById(R.id.button_ok);
		cancelbutton = (Button) findViewById(R.id.button_cancel);
		et_search = (EditText) findViewById(R.id.et_search);
		bt_search = (Button) findViewById(R.id.bt_search);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		// The search field is as wide as the screen minus 70 pixels; a 1080-pixel screen gives
		// 1010.
		et_search.setWidth(screenWidth - 70); 
	}

	private void getlocaldata() {
		SysUserDb sysUserDb=new SysUserDb(cxt) ;
		sysUsers= sysUserDb.query();
		sysUserDb.close(); 
		// An empty local table triggers a server download. Otherwise the tree is built on the
		// main thread through the handler.
		if (sysUsers==null||sysUsers.size()<=0) {
			getserverdata();
		}else {
			handler.post(new Runnable() { 
				@Override
				public void run() { 
					initialData();	
					
				}
			});
			
		}
		
	}

	private void getserverdata() { 
		toast("正在下载");
		GetInternalUsersAsynTask usersAsynTask=new GetInternalUsersAsynTask(cxt);
	    // Both listeners are added before execute, so the task's result or failure reaches them.
	    usersAsynTask.listenerSource.addListener(callbacklistener);
	    usersAsynTask.failListenerSource.addListener(failedlisener);
	    usersAsynTask.execute();
		
	}

	private void initialData() {
		OutlineElement element;

		// Users with parent ID 0 go into both lists and show at once. Others wait in the full list
		// until their parent is expanded.
		for (SysUser user : sysUsers) {
			if (user.getParentID()==0) {   
			// The title is "number-name", for example 12 and X give "12-X". The selection code
			// later splits it at the first '-'.
			element = new OutlineElement(user.getID(), user.getNumber()+"-"+user.getName(),
					false, user.isIsGroup(),user.getParentID(), user.getLevel(),false);
			mPdfOutlinesCount.add(element);
			} else {    
				element = new OutlineElement(user.getID(), user.getNumber()+"-"+user.getName(),
						true, user.isIsGroup(), user.getParentID(),
						user.getLevel(),false);
				 
			} 
			mPdfOutlines.add(element); 
			// This is sent once per user. initialData runs on the handler's thread, so the
			// messages are handled only after this loop returns.
			handler.sendEmptyMessage(0);
		}
	} 

	/**
	 * Adapter over the visible list. It also owns the selection map and the expand and collapse
	 * logic for icon clicks.
	 */
	private class TreeViewAdapter extends ArrayAdapter {
		public List<OutlineElement> mfilelist;
		/**
		 * save the check item
		 */
	    Map<String, String> hashMap = new HashMap<String, String>(600);
		private LayoutInflater mInflater;
		private Bitmap mIconCollapse;
		private Bitmap mIconExpand;
		public ViewHolder holder;

		public TreeViewAdapter(Context context, int textViewResourceId,
				List mfilelist) {
			super(context, textViewResourceId, mfilelist);
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
			this.mfilelist = mfilelist;
			// Icons bound to the rows.
			mIconCollapse = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.outline_list_collapse);
			mIconExpand = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.outline_list_expand);
		}

		public int getCount() {
			 
			return mfilelist.size();
		}

		/**
		 * Returns the position rather than the element. The code here reads elements straight from
		 * mfilelist.
		 */
		public Object getItem(int position) {
			return position;
		}

		/**
		 * Use the array index as a unique id.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, and convertView is ignored. Calls such as
			// getView(i, null, listView) in search and the handler rely on this to get an icon
			// bound to position i.
			convertView = mInflater.inflate(R.layout.treeoutline, null);
			holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.text);
			holder.text.setTextColor(Color.BLACK);
			holder.text.setTextSize(14.0f);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			convertView.setTag(holder);

			OutlineElement element = mfilelist.get(position);

			// Indents by (level + 1) * 25 pixels: level 0 gives 25 and level 2 gives 75.
			int level = element.getLevel();
			// Set the padding to create hierarchy feeling.
			holder.icon.setPadding((level + 1) * 25, holder.icon.getPaddingTop(),
					0, holder.icon.getPaddingBottom());

			// Set the text.
			holder.text.setText(mfilelist.get(position).getOutlineTitle());

			// Collapsed groups show the collapse icon and expanded groups show the expand icon.
			// Leaf rows hide the icon but keep its space.
			if (mfilelist.get(position).isMhasChild()
					&& mfilelist.get(position).isExpanded() == false) {
				holder.icon.setImageBitmap(mIconCollapse);
			} else if (mfilelist.get(position).isMhasChild()
					&& mfilelist.get(position).isExpanded() == true) {
				holder.icon.setImageBitmap(mIconExpand);
			} else if (mfilelist.get(position).isMhasChild() == false) {
				holder.icon.setImageBitmap(mIconCollapse);
				holder.icon.setVisibility(View.INVISIBLE);
			} 
			
			// The checkbox is set before its listener is attached, so this initial state does not
			// run the listener.
			holder.checkBox.setChecked(mfilelist.get(position).isIscheck());

			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { 
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {  
								// "12-Name" becomes "12-Name;" and then "Name;", the same key that
								// showdialog builds.
								String name=mfilelist.get(position).getOutlineTitle()+";";
								String newName =name.substring(name.indexOf("-")+1);
								hashMap.put(newName,mfilelist.get(position).getId()+";");
								mfilelist.get(position).setIscheck(true);
			                    notifyDataSetChanged(); 
							} else {
								String name=mfilelist.get(position).getOutlineTitle()+";";
								String newName =name.substring(name.indexOf("-")+1);
								hashMap.remove(newName);
								mfilelist.get(position).setIscheck(false); 
								notifyDataSetChanged();
							}
						}
					});
			holder.icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    iconclick(position); 
				}
			}); 
			return convertView;
		}

		protected void iconclick(int position) {
			// Same collapse and expand logic as itemclicklistener, applied to mPdfOutlinesCount.
			// That list is the object mfilelist refers to, so notifyDataSetChanged redraws the
			// changed rows.
			if (mPdfOutlinesCount.get(position).isExpanded()) {
				mPdfOutlinesCount.get(position).setExpanded(false);
				OutlineElement element = mPdfOutlinesCount.get(position);
				ArrayList<OutlineElement> toBeDeleted = new ArrayList<OutlineElement>();

				for (int i = position + 1; i < mPdfOutlinesCount.size(); i++) {
					if (element.getLevel() < mPdfOutlinesCount.get(i).getLevel()) {
						toBeDeleted.add(mPdfOutlinesCount.get(i));

					} else {
						break;
					}

				}
				mPdfOutlinesCount.removeAll(toBeDeleted);
				notifyDataSetChanged();
			}

			else {

				mPdfOutlinesCount.get(position).setExpanded(true);

				int level = mPdfOutlinesCount.get(position).getLevel() + 1;

				for (int j = 0; j < mPdfOutlines.size(); j++) {
					OutlineElement e = mPdfOutlines.get(j);
					if (e.getParent() == mPdfOutlinesCount
							.get(position).getId()) {
						e.setLevel(level);
						e.setExpanded(false);
						mPdfOutlinesCount.add(position + 1, e);

					}
				}
				// From here on, message 0 and message 1 no longer click the first row.
				isFirst = true;
				notifyDataSetChanged();
			}

		}

		/**
		 * View Holder used when retrieving views.
		 */
		class ViewHolder {
			TextView text;
			ImageView icon;
			CheckBox checkBox;

		}
	};
	/**
	 * Builds sort models with the upper-case first pinyin letter of each
	 * number, or "#" when it is not a letter.
	 * @param date
	 * @return
	 */
	@SuppressWarnings("unused")
	private List<SortModel1> filledData(List<SysUser> date) {
		List<SortModel1> mSortList = new ArrayList<SortModel1>();

		for (int i = 0; i < date.size(); i++) {
			SortModel1 sortModel = new SortModel1();
			sortModel.setID(date.get(i).getID());
			sortModel.setName(date.get(i).getName());
			sortModel.setNumber(date.get(i).getNumber());
			sortModel.setParentID(date.get(i).getParentID());
			sortModel.setLevel(date.get(i).getLevel());
			sortModel.setIsGroup(date.get(i).isIsGroup());
			// substring(0, 1) needs a non-empty result from getSelling, or it throws.
			String pinyin = characterParser.getSelling(date.get(i).getNumber());
			String sortString = pinyin.substring(0, 1).toUpperCase();

			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
			mSortList.add(sortModel);
		}
		return mSortList;
	}
 
	/**
	 * Adapter for the search dialog's checkbox list. map holds each position's checked state, and
	 * the constructor starts every position unchecked.
	 */
	public class MyAdapter extends BaseAdapter { 

		Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
		 
		public MyAdapter(Context context,
				List<String> list, int id,
				String[] from, int[] to) {
			mInflater = LayoutInflater.from(context);
			this.mList = list;
			//初始化map
			for (int i = 0; i < list.size(); i++) {
				map.put(i, false);
			}
			
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
        ViewHolder holder;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View view = convertView;
			// Rows are reused with their holder. The checkbox is set from map on every bind, so a
			// reused row shows its own position's state.
			if (convertView == null) {
				view = mInflater.inflate(R.layout.multiple_checkbox_main_row,null);
				holder=new ViewHolder();
				holder.tName = (TextView) view.findViewById(R.id.multiple_title);
				holder.tName.setTextColor(Color.BLACK);
				holder.tName.setTextSize(15.0f);
				holder.checkBox = (CheckBox) view.findViewById(R.id.multiple_checkbox);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tName.setText(mList.get(position));
			// 设置checkbox是否被选状态
			holder.checkBox.setChecked(map.get(position));
			return view;

		}
		private List<String> mList;
	    LayoutInflater mInflater;  
	} 

	protected void toast(String stringvalue) {
		// Shown with the long duration.
		Toast.makeText(InternalRecipientActviity.this, stringvalue, Toast.LENGTH_LONG).show();
	}

}
