/*
 * Builds the address-book tree row for one employee, showing name, department and post, optional
 * divider lines, an avatar, and call and SMS buttons. createNodeView fills the row from a
 * SortModel and wires three listeners. The call and SMS buttons rebuild the shared calls or smss
 * list on every click, then either act on the single number or open a bottom chooser dialog
 * through showdialog. The avatar comes from a cached local jpg when one exists; otherwise a
 * default by sex is shown, with an async load when the model has an accessory id. Tapping the node
 * opens WorkerInfoActivity with the model attached.
 */
package jeez.pms.mobilesys.addressbook;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jeez.pms.adapter.PhoneChooseAdapter;
import jeez.pms.bean.SortModel;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.common.CommonHelper;
import jeez.pms.imageutil.AsyncImageLoader;
import jeez.pms.imageutil.CallbackImpl;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.WorkerInfoActivity;
import jeez.pms.treeview.model.TreeNode;

/**
 * The view fields below are reassigned on each createNodeView call, so they always refer to the
 * most recently built row.
 */
public class EmployeeHolder extends TreeNode.BaseNodeViewHolder<SortModel> {

	private ImageView imhead;
	private TextView name;
	private TextView tv_department;
	private RelativeLayout rl_dh, rl_dx;

	private TextView tv_devider;
	private View tv_devider1;
	/**
	 * One loader per holder; its callback writes into the imhead captured when the load starts.
	 */
	private AsyncImageLoader loader = new AsyncImageLoader();
	private Context context;
	/**
	 * Rebuilt from the model at click time by getCallData and getSmsData, then read by the click
	 * handler and the chooser dialog.
	 */
	private List<String> calls = new ArrayList<String>();
	private List<String> smss = new ArrayList<String>();
	/**
	 * Stays 0 when the single-argument constructor is used, until setContainerStyle is called.
	 */
	protected int containerStyle;

	public EmployeeHolder(Context context) {
		super(context);
		this.context = context;
	}

	public EmployeeHolder(Context context, int containerStyle) {
		super(context);
		this.context = context;
		this.containerStyle = containerStyle;
	}

	@Override
	public void setContainerStyle(int containerStyle) {
		this.containerStyle = containerStyle;
	}

	@Override
	public int getContainerStyle() {
		return containerStyle;
	}

	@Override
	public View createNodeView(final TreeNode node, final SortModel value) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View view = inflater.inflate(R.layout.expandable_department_child2, null, false);

		imhead = (ImageView) view.findViewById(R.id.imhead);
		name = (TextView) view.findViewById(R.id.title);
		tv_department = (TextView) view.findViewById(R.id.tv_department);
		tv_devider = (TextView) view.findViewById(R.id.tv_devider);
		tv_devider1 = view.findViewById(R.id.tv_devider1);
		rl_dh = (RelativeLayout) view.findViewById(R.id.rl_dh);
		rl_dx = (RelativeLayout) view.findViewById(R.id.rl_dx);

		name.setText(value.getName());

		// Joins department and post, e.g. "Sales" and "Manager" give "Sales - Manager"; an empty
		// or null post shows the department alone.
		if (!TextUtils.isEmpty(value.getPost())) {
			tv_department.setText(value.getDepartment() + " - " + value.getPost());
		} else {
			tv_department.setText(value.getDepartment());
		}

		// GONE removes the divider's space entirely, so rows without the flag sit flush.
		if (value.getTopLineType()) {
			tv_devider1.setVisibility(View.VISIBLE);
		} else {
			tv_devider1.setVisibility(View.GONE);
		}

		if (value.getBotLineType()) {
			tv_devider.setVisibility(View.VISIBLE);
		} else {
			tv_devider.setVisibility(View.GONE);
		}

		// Cached avatar path is savePath, then the DbNumber config value, then the employee id,
		// then ".jpg", with no separators between them.
		String DBNumber = CommonHelper.getConfigSingleStringKey(context, "DbNumber");
		String path = CommonUtils.savePath + DBNumber + String.valueOf(value.getEmployeeid()) + ".jpg";
		File file = new File(path);
		if (file.exists()) {
			// Scaled to a 60x60 thumbnail, then rounded with radius 100; if the result is null the
			// layout's default image stays.
			Bitmap bitmap = CommonHelper.getImageThumbnail(path, 60, 60);
			bitmap = CommonHelper.getRoundedCornerBitmap(bitmap, 100.0f);
			if (bitmap != null) {
				imhead.setImageBitmap(bitmap);
			}
		} else {
			// Sex code 2 picks the female placeholder; every other value gets the male one.
			if (value.getSex() == 2) {
				imhead.setImageResource(R.drawable.head_female);
			} else {
				imhead.setImageResource(R.drawable.head_male);
			}

			// A remote fetch is made only for a non-zero accessory id; a drawable the loader
			// already has is shown at once, otherwise the callback sets it later.
			if (value.getAccessoriesid() != 0) {
				CallbackImpl impl = new CallbackImpl(imhead, String.valueOf(value.getEmployeeid()));
				Drawable cachedImage = loader.loadDrawable(String.valueOf(value.getEmployeeid()), 0, 1, context,
						impl);
				if (cachedImage != null) {
					imhead.setImageDrawable(cachedImage);
				}
			}
		}

		// Both fields are trimmed, so whitespace-only numbers count as empty; a null field would
		// throw here.
		final String callNumber = value.getMobilephone().trim();// 拨号处理字符串
		final String phoneNumber = value.getPhone().trim();

		if (TextUtils.isEmpty(callNumber)) {
			// INVISIBLE rather than GONE keeps the button's space so the row layout does not
			// shift. SMS depends only on the mobile field.
			rl_dx.setVisibility(View.INVISIBLE);
		} else {
			rl_dx.setVisibility(View.VISIBLE);
		}

		// The dial button shows if either the mobile or the landline field has text.
		if (TextUtils.isEmpty(callNumber) && TextUtils.isEmpty(phoneNumber)) {
			rl_dh.setVisibility(View.INVISIBLE);
		} else {
			rl_dh.setVisibility(View.VISIBLE);
		}
		rl_dh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// More than one number opens the chooser in call mode 0; otherwise the sole number
				// is dialed directly with ACTION_CALL.
				getCallData(value);
				if (calls.size() > 1) {
					showdialog(calls, 0);
				} else {
					Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + calls.get(0)));
					context.startActivity(intent);
				}
			}
		});

		rl_dx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// SMS targets come only from the mobile field; the button is hidden when that is
				// empty, so smss has at least one entry here.
				getSmsData(value);
				if (smss.size() > 1) {
					showdialog(smss, 1);
				} else {
					Uri uri = Uri.parse("smsto:" + smss.get(0));
					Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
					// An empty body opens the messaging app with a blank draft.
					intent.putExtra("sms_body", "");
					context.startActivity(intent);
				}
			}
		});

		// Tapping the node itself, not the buttons, opens the worker detail screen with the model
		// under the "sortmodel" extra.
		node.setClickListener(new TreeNode.TreeNodeClickListener() {

			@Override
			public void onClick(TreeNode clickedNode, Object item) {
				Intent intent = new Intent(context, WorkerInfoActivity.class);
				intent.putExtra("sortmodel", value);
				context.startActivity(intent);
			}
		});
		return view;
	}

	/**
	 * Mobile numbers come first, then landlines, each split on commas. For example, mobile
	 * "111,222" and phone "333" give [111, 222, 333]. Spaces around commas are kept in the pieces.
	 */
	private void getCallData(SortModel value) {
		calls.clear();
		String callNumber = value.getMobilephone().trim();
		String phoneNumber = value.getPhone().trim();

		if (!TextUtils.isEmpty(callNumber)) {
			if (callNumber.contains(",")) {
				String[] numbers = callNumber.split(",");
				for (int i = 0; i < numbers.length; i++) {
					calls.add(numbers[i]);
				}
			} else {
				calls.add(callNumber);
			}
		}

		if (!TextUtils.isEmpty(phoneNumber)) {
			if (phoneNumber.contains(",")) {
				String[] numbers = phoneNumber.split(",");
				for (int i = 0; i < numbers.length; i++) {
					calls.add(numbers[i]);
				}
			} else {
				calls.add(phoneNumber);
			}
		}
	}

	/**
	 * Same splitting as getCallData but for the mobile field only, e.g. "111,222" gives [111,
	 * 222].
	 */
	private void getSmsData(SortModel value) {
		smss.clear();
		String smsNumber = value.getMobilephone().trim();
		if (smsNumber.contains(",")) {
			String[] sms = smsNumber.split(",");
			for (int i = 0; i < sms.length; i++) {
				smss.add(sms[i]);
			}
		} else {
			smss.add(smsNumber);
		}
	}

	/**
	 * isCall selects the action: 0 dials with ACTION_CALL, 1 opens an SMS draft, and any other
	 * value only dismisses.
	 */
	protected void showdialog(final List<String> numbers, final int isCall) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View choose_dialog = inflater.inflate(R.layout.phone_choose_dialog, null);
		final Dialog dialog = new Dialog(context, R.style.transparentFrameWindowStyle);
		dialog.setContentView(choose_dialog, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		// 设置显示动画
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Setting y to the display height pushes the dialog to the bottom edge of the screen.
		wl.y = window.getWindowManager().getDefaultDisplay().getHeight();
		// 以下这两句是为了保证按钮可以水平满屏
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		// 设置显示位置
		dialog.onWindowAttributesChanged(wl);
		// 设置点击外围解散
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		ListView lv_phone = (ListView) choose_dialog.findViewById(R.id.lv_phone);
		// The adapter gets the same mode flag as the click handler below, so the list and the
		// action match.
		lv_phone.setAdapter(new PhoneChooseAdapter(context, 0, numbers, isCall));

		Button btn_cancel = (Button) choose_dialog.findViewById(R.id.btn_cancel);

		lv_phone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (isCall == 0) {
					Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + numbers.get(position)));
					context.startActivity(intent);
				} else if (isCall == 1) {
					Uri uri = Uri.parse("smsto:" + numbers.get(position));
					Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
					intent.putExtra("sms_body", "");
					context.startActivity(intent);
				}
				// The dialog is dismissed after the intent is started, whichever mode ran.
				dialog.dismiss();
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}
}
