/*
 * Shows the approval opinions of one document as a header row with a hint and a list, and on a
 * long press offers to communicate about them or to send the document back. The host sets the
 * public fields Type, MsgID, IsCommunicate and mDataSouce and then calls bind. A send-back runs in
 * two steps: CanBackAsync checks whether it is allowed, the user enters an opinion in a dialog,
 * and ChehuiDealerAsync performs it. Task listeners never touch the UI directly; they post codes 1
 * to 4 to the handler, which shows the dialog and toasts, closes the spinner, or finishes the
 * Activity.
 */
package jeez.pms.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.List;

import jeez.pms.adapter.OpinionAdapter;
import jeez.pms.asynctask.CanBackAsync;
import jeez.pms.asynctask.ChehuiDealerAsync;
import jeez.pms.bean.Opinion;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.SelfInfoDb;
import jeez.pms.mobilesys.CommunicateByEmailActivity;
import jeez.pms.mobilesys.R;

public class OpinionsView extends LinearLayout {
	private int UserID;
	/**
	 * 1 blocks the long-press menu with a toast; any other value allows it. Changed only through
	 * setSuspended.
	 */
	private int suspended = 0;//挂起

	/**
	 * Shows the spinner used while a send-back runs. It is dismissed by handler codes 2, 3 and 4.
	 */
	public void loading(Context mContext) {
		// An earlier spinner is closed first, so repeated send-backs do not stack dialogs and
		// loadingBar always refers to the one on screen.
		if (loadingBar != null) {
			loadingBar.dismiss();
		}
		loadingBar = new ProgressDialog(mContext);
		loadingBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingBar.setCanceledOnTouchOutside(false);
		Window window = loadingBar.getWindow();
		WindowManager.LayoutParams windowParams = window.getAttributes();
		// A window feature must be requested before content is added, which is why this comes
		// before show and setContentView.
		window.requestFeature(Window.FEATURE_PROGRESS);
		windowParams.dimAmount = 0.8f;
		windowParams.alpha = 0.8f;
		window.setAttributes(windowParams);
		loadingBar.show();
		// The content is set after show, replacing the default progress layout; dialog_title must
		// exist in dialog_content for the following lookup.
		loadingBar.setContentView(R.layout.dialog_content);
		TextView tView = (TextView) loadingBar.findViewById(R.id.dialog_title);
		tView.setText("正在打回...");
	}

	private ProgressDialog loadingBar;
	private Context mContext;
	private MyListView mListView;
	public List<Opinion> mDataSouce;
	private TextView hintView;
	/**
	 * 1 turns on the hint and the long-press menu; in bind any other value clears the hint and
	 * disables the list.
	 */
	public int Type;
	/**
	 * Passed to both async tasks and to the communicate screen as the document being handled.
	 */
	public int MsgID;
	/**
	 * The long-press menu opens only while this is 0.
	 */
	public int IsCommunicate;// 是否经过沟通
	/**
	 * Row last long-pressed; its tag is read as the Opinion when send-back is chosen.
	 */
	View selectedView;

	public OpinionsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// Read once at construction; later used as the key for the per-user setting that decides
		// whether a send-back opinion is required.
		UserID = jeez.pms.common.CommonHelper.getConfigSingleIntKey(mContext,
				"UserID");
		initView();
	}

	/**
	 * Codes: 1 check passed, open the opinion dialog; 2 failure with a message; 3 send-back done;
	 * 4 failure without a message.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				if (msg.obj != null) {
					final Opinion opinion = (Opinion) msg.obj;
					showdialog(mContext, opinion, MsgID);
				}
				break;

			case 2:// failed
				// the progress dialog is not created yet when the check before sending back fails
				if (loadingBar != null) {
					loadingBar.dismiss();
				}
				if (msg.obj != null) {
					String err = (String) msg.obj;
					if (!TextUtils.isEmpty(err)) {
						Toast.makeText(mContext, err, Toast.LENGTH_LONG).show();
					}
				}
				break;

			case 3:// ok
				// No null check is needed here, since code 3 comes only from chehui, which always
				// runs after loading has created the spinner.
				loadingBar.dismiss();
				Toast.makeText(mContext, "打回成功", Toast.LENGTH_LONG).show();
				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard from the opinion dialog is hidden before the Activity closes;
				// result code 2 lets the caller react to the send-back. The casts require the view
				// to live in an Activity.
				imm.hideSoftInputFromWindow(
						((Activity) mContext).getWindow().getDecorView()
								.getWindowToken(), 0);
				((Activity) mContext).setResult(2);
				((Activity) mContext).finish();
				break;

			case 4:
				if (loadingBar != null) {
					loadingBar.dismiss();
				}
				Toast.makeText(mContext, "不能打回", Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
		}

	};

	private void initView() {
		LinearLayout mLayout = new LinearLayout(mContext);
		mLayout.setOrientation(VERTICAL);
		mLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		LinearLayout mlayout2 = new LinearLayout(mContext);
		mlayout2.setOrientation(HORIZONTAL);

		TextView textView = new TextView(mContext);
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				10, getResources().getDisplayMetrics());
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(lp);
		textView.setText("审批意见 ");
		textView.setPadding(px, 10, 0, 0);
		textView.setTextColor(Color.parseColor("#787878"));
		textView.setTextSize(15);
		mlayout2.addView(textView);

		hintView = new TextView(mContext);
		hintView.setLayoutParams(lp);
		hintView.setText("长按审批意见可沟通或打回");
		// Runs from the constructor, when Type is still 0, so the final hint text is set in bind.
		if (Type == 1) {
			hintView.setText("长按审批意见可沟通或打回");
		}
		hintView.setPadding(px, 0, 0, 0);
		hintView.setTextColor(Color.parseColor("#787878"));
		hintView.setTextSize(13);
		mlayout2.addView(hintView);
		mLayout.addView(mlayout2);
		mListView = new MyListView(mContext);
		LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		Drawable empty = null;
		mListView.setDivider(empty);
		// Top and bottom padding are raw pixels, unlike the dp-based left padding of the header
		// texts.
		mListView.setPadding(0, 32, 0, 20);
		mListView.setClickable(false);
		mLayout.addView(mListView);
		addView(mLayout);

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// selectedView is not updated while suspended, so a later menu acts on the last
				// row picked before suspension.
				if (suspended == 1) {
					Toast.makeText(mContext, "单据已被挂起，请先取消挂起才可操作",
							Toast.LENGTH_LONG).show();
				} else {
					selectedView = view;
					if (Type == 1 && IsCommunicate == 0) {
						showdialogComu();
					}
				}
				// Returning false leaves the long press unconsumed, so other handlers on the list
				// may still react to it.
				return false;
			}

		});
	}

	/**
	 * Request code under which the host Activity receives the result of the communicate screen.
	 */
	private static final int SELECTED_COMMUNICATE = 8;

	@SuppressWarnings("deprecation")
	protected void showdialogComu() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.photo_choose_dialog, null);
		final Dialog dialog = new Dialog(mContext,
				R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		Window window = dialog.getWindow();

		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		Display d = window.getWindowManager().getDefaultDisplay();

		// Setting y to the display height, with full width, places the menu at the bottom of the
		// screen as a sheet.
		wl.y = d.getHeight();
		wl.width = LayoutParams.MATCH_PARENT;
		wl.height = LayoutParams.WRAP_CONTENT;

		dialog.onWindowAttributesChanged(wl);

		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Button btnPhone = (Button) view.findViewById(R.id.btn_phone);
		// The shared photo-choice layout is reused: its phone button is hidden and the other two
		// buttons are relabelled communicate and send back.
		btnPhone.setVisibility(View.GONE);
		TextView text1 = (TextView) view.findViewById(R.id.text1);
		Button btnCommu = (Button) view.findViewById(R.id.btn_mobilephone);
		btnCommu.setText("沟通");
		btnCommu.setVisibility(View.VISIBLE);
		TextView text2 = (TextView) view.findViewById(R.id.text2);
		Button btnDa = (Button) view.findViewById(R.id.btn_message);
		btnDa.setText("打回");
		btnDa.setVisibility(View.VISIBLE);
		text2.setVisibility(View.VISIBLE);
		btnCommu.setVisibility(View.VISIBLE);
		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		btnCommu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
				Intent intent=new Intent(mContext,CommunicateByEmailActivity.class);
				// The cast throws ClassCastException unless the list given as mDataSouce is a
				// Serializable implementation such as ArrayList.
				intent.putExtra("opinionList", (Serializable) mDataSouce);
				intent.putExtra("MsgID", MsgID);
				((Activity) mContext).startActivityForResult(intent,
						SELECTED_COMMUNICATE);

			}
		});
		btnDa.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
				// 打回
				if (Type == 1) {
					// The row's tag must hold the Opinion; with no tag the menu just closes and
					// nothing is sent.
					Object obj = selectedView.getTag();
					if (obj != null) {
						final Opinion opinion = (Opinion) obj;
						if (opinion != null) {
							CanBackAsync task = new CanBackAsync(mContext,
									opinion, MsgID);

							// The check result comes back as code 1 carrying the opinion, so the
							// input dialog opens on the handler's thread.
							task.OkListenerSource
									.addListener(new MyEventListener() {
										@Override
										public void doEvent(Object source,
												Object args) {
											Message msg = handler
													.obtainMessage();
											msg.what = 1;
											msg.obj = opinion;
											handler.sendMessage(msg);

										}
									});
							// A failure with args becomes code 2 with its text as the toast; a
							// failure without args becomes code 4.
							task.FailedListenerSource
									.addListener(new MyEventListener() {

										@Override
										public void doEvent(Object source,
												Object args) {
											if (args != null) {
												Message msg = handler
														.obtainMessage();
												msg.what = 2;
												msg.obj = args.toString();
												handler.sendMessage(msg);
											} else {
												Message msg = handler
														.obtainMessage();
												msg.what = 4;
												handler.sendMessage(msg);
											}

										}
									});
							task.execute();

						}
					}

				}

			}

		});
	}

	@SuppressLint("ClickableViewAccessibility")
	private void showdialog(Context mContext, final Opinion opinion,
			final int msgId) {
		Dialog dialog = new Dialog(mContext,
				R.style.transparentFrameWindowStyle);
		LayoutInflater inflate = LayoutInflater.from(mContext);
		View view = inflate.inflate(R.layout.backdialog, null);
		TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
		TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancle);
		final EditText et_opinion = (EditText) view
				.findViewById(R.id.et_opinion);
		// Sizes of 300 by 200 dp are converted to pixels for the current screen density.
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, mContext.getResources().getDisplayMetrics());
		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, mContext.getResources().getDisplayMetrics());
		// The dialog is shown before the content view is added, and it cannot be dismissed by
		// touching outside.
		dialog.show();
		dialog.addContentView(view, new LinearLayout.LayoutParams(width, height));
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setCanceledOnTouchOutside(false);
		tv_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tv_cancel
						.setBackgroundColor(mContext.getResources().getColor(
								R.color.gray2));
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});

		tv_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SelfInfoDb selfInfoDb = new SelfInfoDb();
				// IsBack 1 means an opinion is mandatory: empty text keeps the dialog open with a
				// toast and focuses the field. Any other value sends back even with empty text.
				// The database is closed right after the single read.
				int IsBack = selfInfoDb.getBackOpinion(String.valueOf(UserID));
				DatabaseManager.getInstance().closeDatabase();
				if (IsBack == 1) {
					if (!TextUtils.isEmpty(et_opinion.getText().toString())) {
						tv_cancel.setBackgroundColor(mContext.getResources()
								.getColor(R.color.gray2));
						dialog.dismiss();
						loading(mContext);
						chehui(mContext, opinion, MsgID, et_opinion.getText()
								.toString());

					} else {
						Toast.makeText(mContext, "请先录入意见",
								Toast.LENGTH_LONG).show();
						et_opinion.requestFocus();
					}

				} else {
					tv_cancel.setBackgroundColor(mContext.getResources()
							.getColor(R.color.gray2));
					dialog.dismiss();
					loading(mContext);
					chehui(mContext, opinion, MsgID, et_opinion.getText()
							.toString());
				}

			}
		});

	}

	/**
	 * On success handler code 3 finishes the Activity. A failure without args sends code 4 to the
	 * handler.
	 */
	private void chehui(Context mContext, Opinion opinion, int msgId,
			String toString) {
		// The text typed in the dialog is sent along with the opinion and the MsgID field.
		ChehuiDealerAsync task = new ChehuiDealerAsync(mContext, opinion,
				MsgID, toString);
		task.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object source, Object args) {
				handler.sendEmptyMessage(3);// ok
			}
		});
		task.FailedListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object source, Object args) {
				if (args != null) {
					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.obj = args.toString();
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(4);
				}
			}
		});
		task.execute();
	}

	public void bind() throws Exception {
		// An empty or null source is rejected before any adapter is created, so the list is never
		// bound to nothing.
		if (mDataSouce == null || mDataSouce.size() == 0) {
			throw new Exception("数据源不能为空");
		}
		OpinionAdapter opinionAdapter = new OpinionAdapter(mDataSouce, mContext);
		mListView.setAdapter(opinionAdapter);
		// Called after setAdapter so the height helper can work with the new rows.
		CommonHelper.setListViewHeight(mListView);

		if (Type == 1) {
			hintView.setText("长按审批意见可沟通或打回");
		} else {
			hintView.setText("");
			// Disabling the list stops long presses, so the menu is reachable only for Type 1.
			mListView.setEnabled(false);
		}
	}

	public ListView getListView() {
		return mListView;
	}

	/**
	 * Meant to be called by the host when the document's suspended state changes; only the value 1
	 * blocks the menu.
	 */
	public void setSuspended(int suspended) {
		this.suspended = suspended;
	}
}
