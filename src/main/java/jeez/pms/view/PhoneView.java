/*
 * Lists one or more phone numbers, each row offering a text-message button and a call button. bind
 * splits a comma-separated string into rows and shows them through the inner adapter; for empty
 * input it hides the list and adds a placeholder view. The list is always child 0, and each bind
 * first removes any placeholder left by an earlier empty bind.
 */
package jeez.pms.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.mobilesys.R;

/**
 * 电话列表
 *
 */
public class PhoneView extends LinearLayout {

	private Context mContext;
	private MyListView mListView;

	public PhoneView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	private void initView() {
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				5, mContext.getResources().getDisplayMetrics());
		// Created once here and always kept as child 0, which bind relies on when removing
		// placeholders.
		mListView = new MyListView(mContext);
		Drawable empty = null;
		mListView.setDivider(empty);
		mListView.setBackgroundColor(Color.WHITE);
		mListView.setVerticalScrollBarEnabled(false);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mListView.setLayoutParams(layoutParams);
		mListView.setPadding(0, 0, 0, px);
		addView(mListView);
	}

	public void bind(String strPhone) {
		// With only the list present the count is 0 and nothing is removed.
		removeViews(1, getChildCount() - 1); // the placeholder of an earlier empty bind
		List<String> phones = new ArrayList<String>();
		if (!TextUtils.isEmpty(strPhone)) {
			// Example: "111,222" gives two rows and "111," gives one, because split drops trailing
			// empty strings, while ",111" gives an empty row followed by "111".
			if (strPhone.indexOf(",") > -1) {
				String[] temp = strPhone.split(",");
				if (temp != null) {
					for (int i = 0; i < temp.length; i++) {
						phones.add(temp[i]);
					}
				}
			} else {
				phones.add(strPhone);
			}
			PhoneViewAdapter adapter = new PhoneViewAdapter(phones);
			mListView.setAdapter(adapter);
			mListView.setVisibility(View.VISIBLE);
		} else {
			// The placeholder uses the same phoneview layout as a row, but without the adapter
			// filling it in.
			mListView.setVisibility(View.GONE);
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.phoneview, null);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			view.setLayoutParams(layoutParams);
			addView(view);
		}
	}

	private class PhoneViewAdapter extends BaseAdapter {

		private List<String> mList;

		public PhoneViewAdapter(List<String> strList) {
			mList = strList;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; the text and both listeners are reset on every call, so a
			// reused row never keeps an old number.
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(R.layout.phoneview,
						null);
			}
			final String phone = mList.get(position);
			TextView tv_phone = (TextView) view.findViewById(R.id.tv_phone);
			ImageView im_dx = (ImageView) view.findViewById(R.id.im_dx);
			ImageView im_dh = (ImageView) view.findViewById(R.id.im_dh);
			im_dx.setVisibility(View.VISIBLE);
			im_dh.setVisibility(View.VISIBLE);
			tv_phone.setText(phone);

			im_dx.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The smsto URI opens a messaging app addressed to this number with an empty
					// body; nothing is sent automatically.
					Uri smsToUri = Uri.parse("smsto:" + phone);// 对应联系人手机号
					Intent sendIntent = new Intent(Intent.ACTION_SENDTO,
							smsToUri);
					sendIntent.putExtra("sms_body", "");// 显示要发送的内容
					mContext.startActivity(sendIntent);
				}
			});
			im_dh.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// ACTION_CALL dials at once instead of opening the dialer, which needs the
					// call-phone permission at runtime.
					Intent intent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + phone));
					mContext.startActivity(intent);
				}
			});
			// The tag holds the row's number for code that later reads the row view.
			view.setTag(phone);
			return view;
		}
	}
}
