/*
 * Drives a free-inspection screen. The user scans or searches for an inspection point and sees its
 * inspection standards in a list that a type dropdown can filter. They fill in results, a remark
 * and attachments, then save. A persisted offline flag, isUnderLine (stored as FreeInspect), picks
 * the data path: offline, lookups read FreeInspectionDb and saves write to it; online, lookups
 * call the GetInspectionPointByScanCode service on a worker thread and saves go through
 * FreeInspectionAsync. Worker threads and async callbacks report back through the shared handler,
 * which updates the point, house values, standard lists and adapter on the main thread. Barcodes
 * come either from the camera scanner result or from a Bluetooth scanner broadcast, and both feed
 * the same lookup.
 */
package jeez.pms.mobilesys.inspection;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.Zxing.CaptureActivity;
import com.residemenu.main.lib.Utils;
import com.smartshell.bluetooth.SmartshellBt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jeez.pms.adapter.FreeInspectionPointItemsAdapter;
import jeez.pms.asynctask.FreeInspectionAsync;
import jeez.pms.asynctask.GetTypeByEntityAsync;
import jeez.pms.bean.Accessory;
import jeez.pms.bean.CommonItem;
import jeez.pms.bean.CommonItems;
import jeez.pms.bean.ContentValue;
import jeez.pms.bean.FreeInspectionContentModel;
import jeez.pms.bean.InspectionPointFree;
import jeez.pms.bean.InspectionPointsFree;
import jeez.pms.bean.InspectionViewHodler;
import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.Standard;
import jeez.pms.bean.Standards;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.FreeInspectionDb;
import jeez.pms.common.InspectionDb;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.CrashHandler;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.dispatch.DispatchTypeActivity;
import jeez.pms.mobilesys.dispatch.OrgSelectActivity;
import jeez.pms.mobilesys.jztuya.ImageTuyaActivity;
import jeez.pms.slipbutton.OnChangedListener;
import jeez.pms.slipbutton.SlipButton;
import jeez.pms.view.AccessoryView;
import jeez.pms.view.DropdownListView;
import jeez.pms.view.DropdownListView.ListItemClickListener;
import jeez.pms.view.TextBox;

import org.ksoap2.serialization.SoapObject;

public class FreeInspectionActivity extends BaseActivity
{
	private ImageButton bt_back;
	/**
	 * Broadcast action carrying Bluetooth scanner data; myReceiver reads the kind and
	 * smartshell_data extras from it.
	 */
	private static final String ACTION_SMARTSHELL_DEVICE_DATA = "action.broadcast.smartshell.data";
	/**
	 * Broadcast action carrying the scanner's acknowledgement code in the ack extra, which is
	 * shown in the connection dialog.
	 */
	private static final String ACTION_SMARTSHELL_DEVICE_ACK = "com.smartshell.device.ack";
	private TextView tView;
	/**
	 * Screen size in pixels, read in onCreate; width is used to size tView in initView.
	 */
	private int width;
	private int height;
	private ImageView mIVScanCode;
	private EditText mScanCode;
	private TextView mPointAddress;
	private TextView mPointName;
	private TextView mName;
	private TextView mScanName;
	private TextView mTitle;
	private EditText mRemark;
	private Button mSave;
	private LinearLayout search;
	private Context mContext;
	private TextView dialog_textview;
	/**
	 * Bluetooth connection dialog built by showCustomDialog; dialog_textview is its status text,
	 * which the ACK broadcast rewrites.
	 */
	private Dialog dialog;
	/**
	 * Request code for the camera scanner; onActivityResult matches it together with
	 * RESULT_CANCELED.
	 */
	private final int SCANCODE = 0;
	private String mUserID;
	private Button photo;
	/**
	 * Offline mode flag, read from the FreeInspect preference at start and kept in step with that
	 * preference and the slip button. It chooses local database or server for both lookup and
	 * save.
	 */
	private boolean isUnderLine;
	/**
	 * Config preferences, assigned in onCreate; the field is static, so every instance writes the
	 * same field.
	 */
	public static SharedPreferences sp;
	private SlipButton slipButton;
	/**
	 * Created on the first Bluetooth scan and reused after that; ExitJob is called on it in
	 * onDestroy.
	 */
	private SmartshellBt smartshellbtobj;
	private TextView tv_hint;

	private Button mService, mList, mBack;
	private ListView mListView;
	/**
	 * Adapter over the standards shown now. It is rebuilt whenever a point is displayed or the
	 * type filter changes, and is read by getInspectionContentResult when saving.
	 */
	FreeInspectionPointItemsAdapter adapter;

	private DropdownListView dlv_insp_type;
	// 适合于受检类型

	private String HouseID = "";
	/**
	 * HouseID and this field are what the service button passes on. Handler cases 3 and 4 fill
	 * them, with a different source mapping offline, and case 2 clears them.
	 */
	private String HouseID_ID = "";
	/**
	 * Point currently on screen. It is null until a lookup succeeds, and save and the service
	 * button refuse to act while it is null. initData sets it back to null after a local save or a
	 * successful submit.
	 */
	private InspectionPointFree mInspectionPointFree;
	/**
	 * Set from each downloaded page; any value other than 1 makes downloadData request another
	 * page.
	 */
	private int isDownloaded = 0;

	// 记录当前的巡检结果
	private List<ContentValue> mItemResult;

	private AccessoryView av_checkwork;
	/**
	 * Attachments bound to av_checkwork; passed along with the saved model and cleared by
	 * initData.
	 */
	private List<Accessory> accessories = new ArrayList<Accessory>();
	private static final int Select_PHOTO = 10;
	/**
	 * Path delivered by handler message 8000 and opened in the drawing screen when request 30
	 * returns.
	 */
	private String theLarge = "";
	/**
	 * Standards currently shown: either the point's full list or the subset picked by the type
	 * dropdown.
	 */
	private List<Standard> lists = new ArrayList<Standard>();// liststandard

	/**
	 * Full standard list of the displayed point, kept so the type filter can always start again
	 * from all items.
	 */
	private List<Standard> standardsList = new ArrayList<Standard>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_free_inspection);
		CommonHelper.initSystemBar(this);

		mContext = this;

		AppManager.getAppManager().addActivity(this);
		CrashHandler.getInstance().init(this);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		// Loaded before initView, which reads isUnderLine to set the slip button.
		sp = getSharedPreferences("Config", Activity.MODE_PRIVATE);
		isUnderLine = sp.getBoolean("FreeInspect", false);
		mUserID = CommonHelper.getConfigSingleIntKey(this, "UserID").toString();

		// Views must exist before setFeature and the type request bind data into them.
		initView();
		super.Sync(mContext, this, 2);

		getTypeByEntity();

		// The receiver covers scanner data, scanner acknowledgements and connectivity changes; it
		// is unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_SMARTSHELL_DEVICE_DATA);
		filter.addAction(ACTION_SMARTSHELL_DEVICE_ACK);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		this.registerReceiver(myReceiver, filter);
		setFeature();

		// Loads the stored item results that each new adapter is built with.
		getItemResult();
	}

	/**
	 * Fetches inspection types in the background and binds them into the type dropdown. Parse
	 * errors and request failures are both reported through handler message 1.
	 */
	private void getTypeByEntity()
	{
		GetTypeByEntityAsync getTypeByEntityAsync = new GetTypeByEntityAsync(
				mContext, 2272352);
		getTypeByEntityAsync.OkListenerSource
				.addListener(new MyEventListener()
				{

					@Override
					public void doEvent(Object sender, Object result)
					{
						if (result != null)
						{
							try
							{
								CommonItems obj = XmlHelper
										.deCommonItemsSerialize(result
												.toString());
								if (obj != null)
								{
									List<CommonItem> list = obj.getItems();
									if (list != null && list.size() > 0)
									{
										// A blank entry with ID 0 is put first; choosing it makes
										// getItemStandardsByID show every standard unfiltered. It
										// is added only when the server returned at least one
										// type.
										CommonItem i = new CommonItem();
										i.setID(0);
										i.setName("");
										i.setNumber("");
										list.add(0, i);
										dlv_insp_type.bindData(list);
									}
								}
							} catch (Exception e)
							{
								e.printStackTrace();
								Message msg = handler.obtainMessage();
								msg.what = 1;
								msg.obj = e;
								handler.sendMessage(msg);
							}
						}
					}
				});
		getTypeByEntityAsync.FailedListenerSource
				.addListener(new MyEventListener()
				{

					@Override
					public void doEvent(Object sender, Object result)
					{
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = result;
						handler.sendMessage(msg);
					}
				});

		getTypeByEntityAsync.execute();
	}

	/**
	 * Reloads the saved item results from InspectionDb and closes the database. It runs at start
	 * and again at the top of every handler message, so adapters built there get fresh values.
	 */
	private void getItemResult()
	{
		InspectionDb db = new InspectionDb();
		mItemResult = db.getInspectionItemResult();
		String result = mItemResult.toString();
		Log.i("@@@@", result);
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Rebuilds the shown list from standardsList, filtered by scan type; ID 0 keeps every item.
	 * For example, standards with scan types 3, 5, 3 and a typeId of 3 give a list of two. When
	 * the point has no standards, the current list and adapter stay as they are.
	 */
	private void getItemStandardsByID(int typeId)
	{
		if (standardsList != null && standardsList.size() > 0)
		{
			lists = new ArrayList<Standard>();

			if (typeId == 0)
			{
				lists.addAll(standardsList);
			} else
			{
				for (Standard s : standardsList)
				{
					if (s.getScanTypeID() == typeId)
						lists.add(s);
				}
			}

			// The previous adapter holds the point's own list, so a new one is built over the
			// filtered list.
			adapter = null;
			// An empty filter result hides the list and its hint. adapter stays null, so
			// getInspectionContentResult then reports no items.
			if (lists.size() > 0)
			{
				tv_hint.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.VISIBLE);
				adapter = new FreeInspectionPointItemsAdapter(mContext,
						lists, mItemResult, true);
				mListView.setAdapter(adapter);
				// Row layout changes report back to myListener, which grows the list height.
				adapter.mTextViewLayoutCallbackListener
						.addListener(myListener);
				CommonHelper.setListViewHeight(mListView);
			} else
			{
				tv_hint.setVisibility(View.GONE);
				mListView.setVisibility(View.GONE);
			}
		}
	}

	private void UpdateisUnderLine()
	{
		super.Sync(mContext, FreeInspectionActivity.this, 2);
	}

	/**
	 * Downloads offline base data only when a network is available; otherwise it shows an alert.
	 */
	protected void downloadUnderLineData()
	{
		if (CommonHelper.isConnectNet(mContext))
		{
			downloadData();
		} else
		{
			alert("请检查网络连接!");
		}
	}

	/**
	 * 同步自由巡检基础数据
	 */
	private void downloadData()
	{
		loading(mContext, "正在加载数据...");
		// Paging runs on a worker thread. The loop ends with handler message 5 on normal finishes
		// and message 1 on parse or insert errors; both hide the loading bar.
		new Thread(new Runnable()
		{
			// 传递给服务进行分页 初始化为0
			private int DataId = 0;

			public void run()
			{
				FreeInspectionDb db = new FreeInspectionDb();

				// 清空点的巡检项
				FreeInspectionDb.clearInspectionPoint();

				// Each pass requests one page, sending as TempID the DataId of the last point
				// already stored, starting at 0. The page's points are inserted, and the loop
				// continues unless IsDownloaded is 1. For example, a first page whose last point
				// has DataId 40 makes the next request send TempID 40.
				while (true)
				{
					HashMap<String, Object> propertiesMap = new HashMap<String, Object>();
					propertiesMap
							.put("DbName", CommonHelper
									.getConfigSingleStringKey(mContext,
											"DbNumber"));
					propertiesMap.put("UserID", CommonHelper
							.getConfigSingleIntKey(mContext, "UserID"));
					propertiesMap.put("ScanCode", "");
					propertiesMap.put("isScan", false);
					propertiesMap.put("TempID", DataId);
					SoapObject soapObject = null;
					// A failed call is swallowed and leaves soapObject null, which ends the loop
					// below with message 5.
					try
					{
						soapObject = ServiceHelper.Invoke(
								"GetInspectionPointByScanCode",
								propertiesMap, mContext);
					} catch (Exception e)
					{
					}
					if (soapObject != null)
					{
						String result = soapObject.getProperty(0).toString();
						Log.i("FreeInspectionActivity", result);
						if (!TextUtils.isEmpty(result))
						{
							// The literal anyType{} is treated as no data and ends paging.
							if (result.equals("anyType{}"))
							{
								handler.sendEmptyMessage(5);
							} else
							{
								try
								{
									ResponseResult responseResult = XmlHelper
											.deResponseResultSerialize(result);
									if (!responseResult.isSuccess())
									{
										handler.sendEmptyMessage(5);
									} else
									{
										InspectionPointsFree obj = XmlHelper
												.deInspectionPointsFreeSerialize(responseResult
														.toString());
										isDownloaded = obj.getIsDownloaded();
										List<InspectionPointFree> list = obj
												.getInspectionPointFrees();
										if (list == null || list.size() == 0)
										{
											handler.sendEmptyMessage(5);
										} else
										{
											db.insertPoint(list);
											if (isDownloaded != 1)
											{
												// 继续请求下一页
												DataId = list.get(
														list.size() - 1)
														.getDataId();
												continue;
											} else
												handler.sendEmptyMessage(5);

										}

									}
								} catch (Exception e)
								{
									// Points inserted from earlier pages stay stored; the break
									// below still ends the loop after this error message.
									e.printStackTrace();
									Message msg = handler.obtainMessage();
									msg.obj = e.toString();
									msg.what = 1;
									handler.sendMessage(msg);
								}
							}
							// Reached after every single-page outcome except a continue, so the
							// loop ends once a response holds text.
							break;
						}
					}
					// Null responses and empty text end the loop here.
					handler.sendEmptyMessage(5);
					break;
				}
				// Closes the database once paging ends, whatever the outcome.
				DatabaseManager.getInstance().closeDatabase();
			}
		}).start();
	}

	/**
	 * 查找自由巡检
	 */
	private void fillDataSearch(final boolean isScan)
	{
		// Online lookup: sends the typed or scanned code with TempID 0 and posts the points found
		// as message 3. A thrown call is reported as message 1 with the exception text. An empty
		// reply, anyType{}, a failed ResponseResult, an empty point list or a parse error all post
		// message 2, which clears the point fields.
		loading(mContext, "正在加载数据...");
		new Thread(new Runnable()
		{
			public void run()
			{
				HashMap<String, Object> propertiesMap = new HashMap<String, Object>();
				propertiesMap.put("DbName", CommonHelper
						.getConfigSingleStringKey(mContext, "DbNumber"));
				propertiesMap.put("UserID", CommonHelper
						.getConfigSingleIntKey(mContext, "UserID"));
				propertiesMap.put("ScanCode", mScanCode.getText().toString());
				propertiesMap.put("isScan", isScan);
				propertiesMap.put("TempID", 0);
				SoapObject soapObject = null;
				try
				{
					soapObject = ServiceHelper.Invoke(
							"GetInspectionPointByScanCode", propertiesMap,
							mContext);
				} catch (Exception e)
				{
					Message m = handler.obtainMessage();
					m.obj = e.toString();
					m.what = 1;
					handler.sendMessage(m);
					return;
				}
				if (soapObject != null)
				{
					String result = soapObject.getProperty(0).toString();
					if (!TextUtils.isEmpty(result))
					{
						if (result.equals("anyType{}"))
						{
							Message m = handler.obtainMessage();
							m.obj = this;
							m.what = 2;
							handler.sendMessage(m);
						} else
						{
							try
							{
								ResponseResult responseResult = XmlHelper
										.deResponseResultSerialize(result);
								Log.i("FreeInspectionActivity",
										responseResult.toString());
								if (!responseResult.isSuccess())
								{
									Message m = handler.obtainMessage();
									m.obj = this;
									m.what = 2;
									handler.sendMessage(m);
								} else
								{
									InspectionPointsFree obj = XmlHelper
											.deInspectionPointsFreeSerialize(responseResult
													.toString());
									List<InspectionPointFree> list = obj
											.getInspectionPointFrees();
									if (list != null && list.size() != 0)
									{
										Message msg = handler.obtainMessage();
										msg.obj = list;
										msg.what = 3;
										handler.sendMessage(msg);
									} else
									{
										Message m = handler.obtainMessage();
										m.obj = this;
										m.what = 2;
										handler.sendMessage(m);
									}
								}
							} catch (Exception e)
							{
								Message m = handler.obtainMessage();
								m.obj = this;
								m.what = 2;
								handler.sendMessage(m);
							}
						}
					} else
						handler.sendEmptyMessage(2);
				} else
					handler.sendEmptyMessage(2);
			}
		}).start();
	}

	/**
	 * Offline lookup of the point for the scan code in FreeInspectionDb. A hit is posted as
	 * message 4 rather than shown directly, so it goes through the same display code and
	 * loading-bar handling as server results. A miss leaves mInspectionPointFree null, so saving
	 * is refused, while the fields on screen keep their old text.
	 */
	private void fillData()
	{
		FreeInspectionDb db = new FreeInspectionDb();
		mInspectionPointFree = db.getPointInfo(mScanCode.getText().toString());
		// The full point list is read only so its size can be logged.
		List<InspectionPointFree> list = db.query();
		Log.i("开始获取自由巡检", list.size() + "");
		DatabaseManager.getInstance().closeDatabase();
		if (mInspectionPointFree == null)
		{
			alert("没有找到数据", true);
			return;
		} else
		{
			Message msg = handler.obtainMessage();
			msg.obj = mInspectionPointFree;
			msg.what = 4;
			handler.sendMessage(msg);
		}
	}

	private void setFeature()
	{
		mTitle.setText("自由巡检");
		setSaveButtonState(mContext, mSave, isUnderLine);
	}

	/**
	 * Finds the views and wires the click listener, the slip button and the type dropdown. The
	 * slip button is set from isUnderLine, and the preference is written back with the same value.
	 */
	private void initView()
	{
		av_checkwork = $(AccessoryView.class, R.id.av_checkwork);
		av_checkwork.bindActivityAndHandler(this, handler);
		try
		{
			// Binds the still-empty attachment list; initData rebinds the same list after clearing
			// it.
			av_checkwork.bind(accessories);
		} catch (Exception e2)
		{
			e2.printStackTrace();
		}

		mTitle = $(TextView.class, R.id.titlestring);
		mScanCode = $(TextBox.class, R.id.et_free_scancode).getEditText();
		mScanName = ((TextBox) findViewById(R.id.et_free_scancode))
				.getTextView();
		mIVScanCode = $(ImageView.class, R.id.iv_free_scancode);
		search = $(LinearLayout.class, R.id.ly_free_search);
		mPointAddress = $(TextView.class, R.id.et_free_address);
		mPointName = $(TextView.class, R.id.et_free_point_name);
		dlv_insp_type = $(DropdownListView.class,
				R.id.dlv_insp_type);
		mName = $(TextView.class, R.id.et_free_name);
		mRemark = $(TextBox.class, R.id.et_free_remark).getEditText();
		mSave = $(Button.class, R.id.btn_free_Save);
		photo = $(Button.class, R.id.btnfreeInspectionPhoto);
		photo.setOnClickListener(buttonClickListener);

		mService = $(Button.class, R.id.btn_free_service);
		mList = $(Button.class, R.id.bt_tlist);
		mList.setVisibility(View.VISIBLE);
		mBack = $(Button.class, R.id.btn_free_back);

		search.setOnClickListener(buttonClickListener);
		mIVScanCode.setOnClickListener(buttonClickListener);
		mSave.setOnClickListener(buttonClickListener);
		mList.setOnClickListener(buttonClickListener);
		mBack.setOnClickListener(buttonClickListener);
		mService.setOnClickListener(buttonClickListener);

		bt_back = (ImageButton) this.findViewById(R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		bt_back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FreeInspectionActivity.this.finish();
			}
		});

		slipButton = (SlipButton) this.findViewById(R.id.slipbutton);
		if (isUnderLine)
		{
			slipButton.setChecked(true);
			sp.edit().putBoolean("FreeInspect", true).commit();
		} else
		{
			slipButton.setChecked(false);
			sp.edit().putBoolean("FreeInspect", false).commit();
		}
		// Turning offline mode on checks for this user's locally saved data: if some exists, the
		// submit prompt comes first, otherwise the download prompt. Turning it off takes effect at
		// once. The save button state is set again straight away, before any dialog answer, and
		// the dialogs set it once more when answered.
		slipButton.SetOnChangedListener("", new OnChangedListener()
		{

			@Override
			public void OnChanged(String strName, boolean CheckState)
			{
				if (CheckState)
				{
					// 一.判断本地是否有数据，有则提示是否提交
					// 二.重新下载数据
					FreeInspectionDb db = new FreeInspectionDb();
					if (db.hasLocalData(mUserID))
					{
						showSubmitDialog();
					} else
					{
						showDownloadDialog();
					}

				} else
				{
					slipButton.setChecked(false);
					sp.edit().putBoolean("FreeInspect", false).commit();
					isUnderLine = false;
				}
				setSaveButtonState(mContext, mSave, isUnderLine);
			}
		});

		// The label beside the switch gets the screen width less the switch icon and 20dp. For
		// example, a 1080 px screen, a 120 px icon and 60 px of padding give 900 px.
		int padding = (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
						getResources().getDisplayMetrics());
		Drawable drawable = getResources().getDrawable(
				R.drawable.ic_kai);
		int pictureWidth = drawable.getIntrinsicWidth();
		tView = (TextView) this.findViewById(R.id.tv1);
		tView.setWidth(width - pictureWidth - padding);

		tv_hint = $(TextView.class, R.id.tv_hint);
		mListView = $(ListView.class, R.id.lvInspectionItems);

		// Picking a type refilters the shown standards; the blank entry with ID 0 means all types.
		dlv_insp_type.setListItemClickListener(new ListItemClickListener()
		{
			@Override
			public void onListItemClick()
			{
				int typeId = dlv_insp_type.getItemId();
				getItemStandardsByID(typeId);
			}
		});
	}

	/**
	 * Asked when offline mode is switched on while locally saved data exists. Choosing to submit
	 * opens the list screen and turns offline mode back off. Declining moves on to the download
	 * prompt.
	 */
	protected void showSubmitDialog()
	{
		AlertDialog dialog = alertDialog(mContext, "离线保存的数据未提交，是否提交？");
		dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "去提交",
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface arg0, int arg1)
					{
						list();
						arg0.dismiss();
						slipButton.setChecked(false);
						sp.edit().putBoolean("FreeInspect", false).commit();
						isUnderLine = false;
						setSaveButtonState(mContext, mSave, isUnderLine);
					}
				});
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "不提交",
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface arg0, int arg1)
					{
						arg0.dismiss();
						showDownloadDialog();
					}
				});
		dialog.show();
	}

	/**
	 * Both answers leave offline mode on. Only the positive answer also downloads fresh base data,
	 * and that step itself needs a network.
	 */
	protected void showDownloadDialog()
	{
		AlertDialog dialog = alertDialog(mContext, "是否重新下载自由巡检基础数据？");

		dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "否",
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface arg0, int arg1)
					{
						arg0.dismiss();
						slipButton.setChecked(true);
						sp.edit().putBoolean("FreeInspect", true).commit();
						isUnderLine = true;
						setSaveButtonState(mContext, mSave, isUnderLine);
					}
				});
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "是",
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface arg0, int arg1)
					{
						slipButton.setChecked(true);
						sp.edit().putBoolean("FreeInspect", true).commit();
						isUnderLine = true;
						setSaveButtonState(mContext, mSave, isUnderLine);
						downloadUnderLineData();
						arg0.dismiss();
					}
				});
		dialog.show();
	}

	/**
	 * Opens the screen listing locally saved records.
	 */
	protected void list()
	{
		startActivity(new Intent(mContext, FreeInspectionListActivity.class));
	}

	/**
	 * Validates through getValues, then copies the collected standards and images onto the
	 * displayed point so that a local save stores them. Online, the separate model is what goes to
	 * the server.
	 */
	protected void save()
	{
		FreeInspectionContentModel obj = getValues();
		if (obj == null)
		{
			return;
		} else
		{
			if (mInspectionPointFree == null)
				return;
			List<Standard> list = obj.getItems();
			if (list != null)
			{
				Standards standards = new Standards();
				standards.setLists(list);

				mInspectionPointFree.setStandards(standards);
			}
			List<Accessory> acclist = obj.getImages();
			if (acclist != null)
				mInspectionPointFree.setImages(acclist);
		}
		// Offline mode stores the point locally; otherwise the model is submitted.
		if (isUnderLine)
		{
			saveLocal();
		} else
		{
			saveToServer(obj);
		}
	}

	/**
	 * Submits a one-element list. Success posts message 0, which alerts and clears the form;
	 * failure posts message 1 with the failure object.
	 */
	private void saveToServer(FreeInspectionContentModel obj)
	{
		loading(mContext, "正在提交...");
		List<FreeInspectionContentModel> list = new ArrayList<FreeInspectionContentModel>();
		list.add(obj);
		FreeInspectionAsync freeInspectionAsync = new FreeInspectionAsync(
				mContext);
		freeInspectionAsync.failedListenerSource.addListener(addFailedListener);
		freeInspectionAsync.oklistenerSource.addListener(addOkListener);
		freeInspectionAsync.execute(list);
	}

	/**
	 * Sets a list's height to a quarter of the total measured row height plus dividers, with 10 px
	 * margins. For example, three rows of 100 px with 2 px dividers give (300 + 4) / 4 = 76 px. It
	 * returns unchanged if no adapter is set, and the list's layout params must be
	 * MarginLayoutParams or the cast throws.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView)
	{
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null)
		{
			return;
		}

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++)
		{
			// 获取ListView的每一个Item
			View listItem = listAdapter.getView(i, null, listView);

			// 获取Item的高度
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		params.height = (totalHeight + (listView.getDividerHeight() * (listAdapter
				.getCount() - 1))) / 4;
		MarginLayoutParams lp = (MarginLayoutParams) params;
		lp.setMargins(10, 10, 10, 10);
		listView.setLayoutParams(params);
	}

	/**
	 * Stores the displayed point in FreeInspectionDb, with its standards, images, remark and date
	 * already attached. Success alerts and clears the form. A false result or an exception only
	 * alerts, so the entries stay for another try.
	 */
	private void saveLocal()
	{
		try
		{
			FreeInspectionDb db = new FreeInspectionDb();
			boolean result = db.insertPointData(mInspectionPointFree);
			DatabaseManager.getInstance().closeDatabase();
			if (result)
			{
				alert("保存成功");
				initData();
			} else
			{
				alert("保存失败");
			}
		} catch (Exception e)
		{
			alert("保存失败，失败信息：" + e.getMessage(), true);
		}

	}

	/**
	 * Clears the attachments, the point reference, the text fields and the item list after a
	 * successful save.
	 */
	private void initData()
	{
		accessories.clear();
		try
		{
			av_checkwork.bind(accessories);
		} catch (Exception e2)
		{
			e2.printStackTrace();
		}

		mInspectionPointFree = null;
		mScanCode.setText("");
		mPointAddress.setText("");
		mPointName.setText("");
		mName.setText("");
		mRemark.setText("");
		tv_hint.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
	}

	/**
	 * Checks, in order, that a scan code is present, that a point is loaded, and that at least one
	 * item is answered or a remark is given. The first failing check alerts and returns null. On
	 * success it also writes remark, time stamp and user ID onto the displayed point, then fills
	 * the model with items, attachments, point item ID and equipment ID. The time stamp joins
	 * getNowDate() and getNowTime() with no separator.
	 */
	private FreeInspectionContentModel getValues()
	{
		FreeInspectionContentModel obj = new FreeInspectionContentModel();
		if (TextUtils.isEmpty(mScanCode.getText().toString()))
		{
			alert("扫描码不能为空");
			mScanCode.requestFocus();
			return null;
		}
		if (mInspectionPointFree == null)
		{
			alert("没有找到数据，保存失败");
			return null;
		}
		List<Standard> list = new ArrayList<Standard>();
		boolean isItemNull = getInspectionContentResult(list);
		if (!isItemNull && TextUtils.isEmpty(mRemark.getText().toString()))
		{
			alert("请填写备注或巡检项目巡检");
			return null;
		}

		mInspectionPointFree.setRemark(mRemark.getText().toString());
		mInspectionPointFree.setDate(getNowDate() + getNowTime());
		int userID = CommonHelper.getConfigSingleIntKey(mContext, "UserID");
		mInspectionPointFree.setUserID(userID);

		obj.setItems(list);
		obj.setImages(accessories);
		obj.setPointItemID(mInspectionPointFree.getPointItemID());
		obj.setEquipmentID(mInspectionPointFree.getEquipID());
		obj.setScanDate(getNowDate() + getNowTime());
		obj.setDescription(mRemark.getText().toString());

		return obj;
	}

	/**
	 * 收集巡检项目结果，至少有一项填写了结果或测量值时返回true
	 */
	private boolean getInspectionContentResult(List<Standard> list)
	{
		// Returns false when there is no adapter or no row, so a save then needs a remark.
		if (adapter == null || adapter.getCount() == 0)
		{
			return false;
		} else
		{
			for (int i = 0; i < adapter.getCount(); i++)
			{
				// Each row is built afresh with a null convert view and read through its holder
				// tag.
				View view = adapter.getView(i, null, mListView);
				Standard s = new Standard();
				InspectionViewHodler hodler = (InspectionViewHodler) view
						.getTag();
				TextView mTitle = hodler.mTitle;
				RadioButton rButton = hodler.rButton;

				// A radio result is taken only when stored item results exist and the button is
				// checked; otherwise the result is empty.
				if (adapter.mItemResult != null
						&& adapter.mItemResult.size() > 0)
				{
					if (rButton.isChecked() == false)
					{
						s.setResult("");
					} else
						s.setResult((String) rButton.getText());
				} else
					s.setResult("");

				// Measured items keep their typed value; all other items get an empty value.
				if (hodler.isM)
				{

					EditText mMeasureValue = null;

					if (hodler.mMeasureValue != null)
					{
						mMeasureValue = hodler.mMeasureValue;
					}

					if (mMeasureValue != null
							&& TextUtils.isEmpty(mMeasureValue.getText()) == false)
					{
						s.setValue(mMeasureValue.getText().toString());
					} else
					{
						s.setValue("");
					}
				} else
				{
					s.setValue("");
				}
				s.setName(mTitle.getText().toString());
				s.setDescription(adapter.getItem(i).getDescription());
				list.add(s);
			}
			// flag drops to 0 when any row has a result or a value. For example, rows ("", "") and
			// ("", "12.5") return true; rows that are all empty return false.
			int flag = 1;
			for (int j = 0; j < adapter.getCount(); j++)
			{
				if (!(list.get(j).getResult().equals(""))
						|| !(list.get(j).getValue().equals("")))
				{
					flag = 0;
				}
			}
			if (flag == 0)
				return true;
			else
				return false;
		}
	}

	/**
	 * Routes every button on the form. Network state is read once per click, and only the branches
	 * that need it check it.
	 */
	private OnClickListener buttonClickListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			boolean isConnectNet = CommonHelper.isConnectNet(mContext);
			switch (v.getId())
			{
			case R.id.iv_free_scancode:
				// Scanning needs offline mode or a network. With a Bluetooth address from
				// Utils.checkBlueToothFor, the scanner is driven over Bluetooth and its results
				// come back by broadcast. Without one, the camera scanner starts with request code
				// SCANCODE.
				if (isUnderLine || isConnectNet)
				{
					String strAddr = Utils.checkBlueToothFor();
					if (strAddr != null)
					{
						// 连接蓝牙
						showCustomDialog();
						// The Bluetooth object is created once; later clicks only reset the dialog
						// text.
						if (smartshellbtobj == null)
						{
							smartshellbtobj = new SmartshellBt(
									FreeInspectionActivity.this);
							smartshellbtobj.SetSmartlink(true);
							smartshellbtobj.DoJob(strAddr);
						} else
							dialog_textview
									.setText(getString(R.string.shoot_ma));
					} else
					{
						Intent openCameraIntent = new Intent();
						openCameraIntent.setClass(mContext,
								CaptureActivity.class);
						startActivityForResult(openCameraIntent, SCANCODE);
					}

				} else
					alert("没有连接到网络,请检查网络设置");

				break;

			case R.id.btnfreeInspectionPhoto:
				av_checkwork.showdialogAddAcc(handler);
				break;
			case R.id.btn_free_Save:
				save();
				break;

			// The service branch needs a network and a loaded point. With no house ID, or an ID of
			// 0, the user picks an organisation first; otherwise the dispatch type screen gets
			// both house values.
			case R.id.btn_free_service:
				if (!isConnectNet)
				{
					alert("没有连接到网络,请检查网络设置");
				} else
				{
					if (mInspectionPointFree == null)
					{
						alert("没有巡检内容");
					} else
					{
						Intent intent = null;
						if (TextUtils.isEmpty(HouseID_ID)
								|| HouseID_ID.equals("0"))
						{
							intent = new Intent(mContext,
									OrgSelectActivity.class);
						} else
						{
							intent = new Intent(mContext,
									DispatchTypeActivity.class);
							intent.putExtra("HouseID", HouseID);
							intent.putExtra("HouseID_ID", HouseID_ID);
						}
						startActivity(intent);
					}
				}
				break;
			case R.id.bt_tlist:
				list();
				break;

			case R.id.btn_free_back:
				finish();
				break;
			// The search popup is given the handler and the root layout.
			case R.id.ly_free_search:
				if (isUnderLine || isConnectNet)
				{
					new FreeInspection_PopuWindow(handler, mContext,
							(RelativeLayout) findViewById(R.id.free_inspection)); // 查询弹框
				} else
				{
					alert("没有连接到网络,请检查网络设置");
				}

				break;

			default:
				break;
			}
		}
	};
	/**
	 * Maps a successful server submit to handler message 0.
	 */
	private MyEventListener addOkListener = new MyEventListener()
	{

		@Override
		public void doEvent(Object source, Object obj)
		{
			Message msg = handler.obtainMessage();
			msg.what = 0;
			handler.sendMessage(msg);
		}

	};
	/**
	 * Maps a failed submit to message 1, whose alert shows the object's text.
	 */
	private MyEventListener addFailedListener = new MyEventListener()
	{

		@Override
		public void doEvent(Object source, Object obj)
		{
			Message msg = handler.obtainMessage();
			msg.what = 1;
			msg.obj = obj;
			handler.sendMessage(msg);
		}
	};

	/**
	 * Runs on the main thread for every posted result. Each message first hides the loading bar
	 * and reloads item results, so adapters built in cases 3 and 4 use current results. Codes: 0
	 * submit done, 1 error text, 2 nothing found, 3 points from the server, 4 one point from the
	 * local database, 8000 photo path. Other codes, such as 5 from downloadData, get only the
	 * common steps.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			hideLoadingBar();
			getItemResult();
			switch (msg.what)
			{
			// Clears the point and house values and hides the item list, so save and service
			// refuse to act until another lookup succeeds.
			case 2:
				alert("未查找到对应节点...");
				mInspectionPointFree = null;
				mPointAddress.setText("");
				mPointName.setText("");
				HouseID = "";
				HouseID_ID = "";
				mName.setText("");
				mScanName.setText("扫描码");
				tv_hint.setVisibility(View.GONE);
				mListView.setVisibility(View.GONE);
				break;
			case 1:
				if (msg.obj != null)
				{
					alert(msg.obj.toString());
				}
				break;
			case 0:
				alert("提交成功！");
				hideLoadingBar();
				initData();
				break;
			// House values are mapped differently offline: HouseID takes the house ID and
			// HouseID_ID the getHouse() number, while online HouseID takes the house number.
			case 4:
				if (msg.obj != null)
				{
					mInspectionPointFree = (InspectionPointFree) msg.obj;
					mPointAddress.setText(mInspectionPointFree
							.getPointAddress());
					mPointName.setText(mInspectionPointFree.getPointName());
					if (!isUnderLine)
					{
						HouseID = mInspectionPointFree.getHouseNumber();
						HouseID_ID = mInspectionPointFree.getHouseID();
					} else
					{
						HouseID = mInspectionPointFree.getHouseID();
						HouseID_ID = mInspectionPointFree.getHouse() + "";
					}

					// Type 0 is labelled equipment and anything else area, and the scan field is
					// replaced by the point's own equipment or area code.
					if (mInspectionPointFree.getType() == 0)
					{
						mScanCode.setText(mInspectionPointFree
								.getEquipScanCode());
						mName.setText(mInspectionPointFree.getEquipName());
						mScanName.setText("设备");
					} else
					{
						mScanCode
								.setText(mInspectionPointFree.getAreaScanCode());
						mName.setText(mInspectionPointFree.getAreaName());
						mScanName.setText("区域");
					}

					// standardsList is emptied first and is refilled only when the point has at
					// least one standard.
					standardsList.clear();
					if (mInspectionPointFree.getStandards() != null
							&& mInspectionPointFree.getStandards().getLists() != null
							&& mInspectionPointFree.getStandards().getLists()
									.size() != 0)
					{
						lists = mInspectionPointFree.getStandards().getLists();

						standardsList.addAll(lists);

						if (lists != null && lists.size() > 0)
						{
							tv_hint.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.VISIBLE);
							adapter = new FreeInspectionPointItemsAdapter(
									mContext, lists, mItemResult, true);
							mListView.setAdapter(adapter);
							adapter.mTextViewLayoutCallbackListener
									.addListener(myListener);
							CommonHelper.setListViewHeight(mListView);
						} else
						{
							tv_hint.setVisibility(View.GONE);
							mListView.setVisibility(View.GONE);
						}
					}
					// The type dropdown goes back to the blank all-types entry for the new point.
					dlv_insp_type.setSpinnerItemSelectedByID(0);
				}
				break;
			// A single point is shown at once. Several produce a chooser whose labels are the
			// equipment or area name followed by the point name in brackets, e.g. Pump(Roof 2).
			// Unlike case 4, the scan field keeps the text that was searched.
			case 3:
				if (msg.obj != null)
				{
					final List<InspectionPointFree> list = (List<InspectionPointFree>) msg.obj;
					Log.i("自由巡检列表", list + "");
					if (list != null && list.size() == 1)
					{
						mInspectionPointFree = list.get(0);
						mPointAddress.setText(mInspectionPointFree
								.getPointAddress());
						mPointName.setText(mInspectionPointFree.getPointName());
						HouseID = mInspectionPointFree.getHouseNumber();
						HouseID_ID = mInspectionPointFree.getHouseID();
						if (mInspectionPointFree.getType() == 0)
						{
							mName.setText(mInspectionPointFree.getEquipName());
							mScanName.setText("设备");
						} else
						{
							mName.setText(mInspectionPointFree.getAreaName());
							mScanName.setText("区域");
						}

						standardsList.clear();
						if (mInspectionPointFree.getStandards() != null
								&& mInspectionPointFree.getStandards()
										.getLists() != null
								&& mInspectionPointFree.getStandards()
										.getLists().size() != 0)
						{
							lists = mInspectionPointFree.getStandards()
									.getLists();

							standardsList.addAll(lists);

							if (lists != null && lists.size() > 0)
							{
								tv_hint.setVisibility(View.VISIBLE);
								mListView.setVisibility(View.VISIBLE);
								adapter = new FreeInspectionPointItemsAdapter(
										mContext, lists, mItemResult, true);
								mListView.setAdapter(adapter);
								adapter.mTextViewLayoutCallbackListener
										.addListener(myListener);
								CommonHelper.setListViewHeight(mListView);
							} else
							{
								tv_hint.setVisibility(View.GONE);
								mListView.setVisibility(View.GONE);
							}
						}
					} else
					{
						List<CharSequence> name = new ArrayList<CharSequence>();
						for (int i = 0; i < list.size(); i++)
						{
							if (list.get(i).getType() == 0)// 设备
							{
								name.add(list.get(i).getEquipName() + "("
										+ list.get(i).getPointName() + ")");
							} else
							{
								name.add(list.get(i).getAreaName() + "("
										+ list.get(i).getPointName() + ")");
							}
						}

						CharSequence[] dname = name
								.toArray(new CharSequence[name.size()]);
						// The chooser's click repeats the display steps for the chosen index.
						new AlertDialog.Builder(FreeInspectionActivity.this)
								.setTitle("请选择巡检任务")
								.setItems(
										dname,
										new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(
													DialogInterface dialog,
													int i)
											{
												mInspectionPointFree = list
														.get(i);
												mPointAddress
														.setText(mInspectionPointFree
																.getPointAddress());
												mPointName
														.setText(mInspectionPointFree
																.getPointName());
												HouseID = mInspectionPointFree
														.getHouseNumber();
												HouseID_ID = mInspectionPointFree
														.getHouseID();
												if (mInspectionPointFree
														.getType() == 0)
												{
													mName.setText(mInspectionPointFree
															.getEquipName());
													mScanName.setText("设备");
												} else
												{
													mName.setText(mInspectionPointFree
															.getAreaName());
													mScanName.setText("区域");
												}

												standardsList.clear();
												if (mInspectionPointFree
														.getStandards() != null
														&& mInspectionPointFree
																.getStandards()
																.getLists() != null
														&& mInspectionPointFree
																.getStandards()
																.getLists()
																.size() != 0)
												{
													lists = mInspectionPointFree
															.getStandards()
															.getLists();

													standardsList
															.addAll(lists);

													if (lists != null
															&& lists.size() > 0)
													{
														tv_hint.setVisibility(View.VISIBLE);
														mListView
																.setVisibility(View.VISIBLE);
														adapter = new FreeInspectionPointItemsAdapter(
																mContext,
																lists,
																mItemResult,
																true);
														mListView
																.setAdapter(adapter);

														adapter.mTextViewLayoutCallbackListener
																.addListener(myListener);
														CommonHelper
																.setListViewHeight(mListView);
													} else
													{
														tv_hint.setVisibility(View.GONE);
														mListView
																.setVisibility(View.GONE);
													}
												}
												Log.i("abc", "i" + i);
											}
										}).show();
					}
					// This reset runs when the chooser opens, before any choice is made.
					dlv_insp_type.setSpinnerItemSelectedByID(0);
				}
				break;
			// Stores the photo path for when the request 30 result arrives.
			case 8000:
				// 获取路径
				theLarge = (String) msg.obj;
				break;
			default:
				break;
			}
			hideLoadingBar();
		};
	};

	/**
	 * Grows the list after a row changes size. The event text is position,height; the list height
	 * gains that height minus 50, plus the measured height of a freshly built row at that
	 * position. For example, "2,80", a 120 px row and a 600 px list give 600 + 80 - 50 + 120 = 750
	 * px.
	 */
	private MyEventListener myListener = new MyEventListener()
	{

		@Override
		public void doEvent(Object source, Object result)
		{
			if (result != null)
			{
				String str = result.toString();
				String[] resultv = str.split(",");
				int position = Integer.parseInt(resultv[0]);
				int height = Integer.parseInt(resultv[1]);
				View view = adapter.getView(position, null, mListView);
				view.measure(0, 0);
				int childheight = view.getMeasuredHeight();
				ViewGroup.LayoutParams listParams = mListView
						.getLayoutParams();
				listParams.height = listParams.height + height - 50
						+ childheight;
				mListView.setLayoutParams(listParams);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			// Request 30 opens ImageTuyaActivity on the path saved from message 8000, and request
			// 31 on the path resolved from the returned data. Both use request code 6789.
			case 30:
				Intent startimg = new Intent(mContext,
						ImageTuyaActivity.class);
				startimg.putExtra("path", theLarge);
				startimg.putExtra("position", 0);
				startActivityForResult(startimg, 6789);
				break;
			case 31:
				Intent startpath = new Intent(mContext,
						ImageTuyaActivity.class);
				String thePath = getUriString(FreeInspectionActivity.this, data);
				startpath.putExtra("path", thePath);
				startpath.putExtra("position", 0);
				startActivityForResult(startpath, 6789);
				break;
			default:
				break;
			}
		} else if (requestCode == 6789)
		{
			// The drawing screen's return is read on any non-OK result code; a non-empty url adds
			// the image to the attachment view.
			if (data == null)
			{
				return;
			}
			String url = data.getStringExtra("url");
			if (url != null && !url.equals(""))
				av_checkwork.updateAccessoryView(url);
		}

		// Scanner results are accepted with RESULT_CANCELED and extras present. A leading
		// character with code 65279 is dropped from bar_code, and the code goes into the scan
		// field. It is then looked up on the server online or in the local database offline.
		if (requestCode == SCANCODE && resultCode == RESULT_CANCELED && data != null)
		{
			Bundle bundle = data.getExtras();
			if (bundle != null)
			{
				String id = bundle.getString("bar_code");
				// ID是条形码的结果字符串,添加接收处理过程
				if (id.charAt(0) == 65279)
				{
					id = id.substring(1);
				}
				mScanCode.setText(id);
				if (!isUnderLine)
				{
					fillDataSearch(true);
				} else
				{
					fillData();
				}
			}
		}
	}

	private BroadcastReceiver myReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context c, Intent i)
		{
			String action = i.getAction();
			if (ACTION_SMARTSHELL_DEVICE_DATA.equals(action))
			{
				int kindofdata = i.getIntExtra("kind", 0);
				// Kind 1 is a barcode: the connection dialog closes, the barcode: prefix is
				// removed, and the code is looked up like a camera scan. The other kinds are read
				// without further use.
				if (kindofdata == 1)
				{
					String data = i.getStringExtra("smartshell_data");

					if (dialog != null)
					{
						dialog.dismiss();
					}
					data = data.replace("barcode:", "");
					mScanCode.setText(data);
					if (!isUnderLine)
						fillDataSearch(true);
					else
						fillData();
				} else if (kindofdata == 2)
				{
					String data = i.getStringExtra("smartshell_data");
				} else if (kindofdata == 3)
				{
					String data = i.getStringExtra("smartshell_data");
				} else
				{
					String data = i.getStringExtra("smartshell_data");
				}
			}

			if (ACTION_SMARTSHELL_DEVICE_ACK.equals(action))
			{
				// ACK 1000 shows the ready-to-scan text, 1001 the link error, and any other value
				// a general error.
				int ack = i.getIntExtra("ack", 0);
				if (ack == 1000)
				{
					dialog_textview.setText(getString(R.string.shoot_ma));

				} else if (ack == 1001)
					dialog_textview.setText(getString(R.string.link_err));
				else
					dialog_textview.setText(getString(R.string.err));
			}

			// 接收网络变化广播
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
			{
				SharedPreferences config = mContext.getSharedPreferences(
						"Config", Activity.MODE_PRIVATE);
				// AutoLogin is called when the IsNonetLogin preference is true and a network is
				// active.
				boolean isNonetLogin = config.getBoolean("IsNonetLogin", false);
				if (isNonetLogin && CommonHelper.getActiveNetwork(c) != null)
				{
					CommonHelper.AutoLogin(c, 0, false);
				}
			}
		}
	};

	/**
	 * Shows the animated Bluetooth connection dialog and keeps its text view for status updates
	 * from the receiver; every call makes a new dialog.
	 */
	private void showCustomDialog()
	{

		dialog = new Dialog(this, R.style.load_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.activity_blueconnection);
		dialog_textview = (TextView) dialog.findViewById(R.id.tv);
		ImageView imgView = (ImageView) dialog.findViewById(R.id.img);
		AnimationDrawable animationDrawable = (AnimationDrawable) imgView
				.getBackground();
		animationDrawable.start();
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();
	}

	/**
	 * Stops the Bluetooth job if one was started, then unregisters the receiver registered in
	 * onCreate.
	 */
	@Override
	protected void onDestroy()
	{
		if (smartshellbtobj != null)
			smartshellbtobj.ExitJob();
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}
}
