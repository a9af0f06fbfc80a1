/*
 * Renders an approval-opinion timeline from a list of Opinion objects. Each row shows person,
 * opinion text, time, result, an optional bracketed qualified ID, a result colour and an avatar.
 * Connector lines are hidden at the top of the first row and the bottom of the last. Every getView
 * call inflates a new row, and getCount and getItem read the list directly, so the list must be
 * non-null.
 */
package jeez.pms.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import jeez.pms.bean.Opinion;
import jeez.pms.common.CommonHelper;
import jeez.pms.imageutil.AsyncImageLoader;
import jeez.pms.imageutil.CallbackImpl;
import jeez.pms.mobilesys.R;

public class OpinionAdapter extends BaseAdapter {

	private List<Opinion> list = null;
	private Context context = null;
	private AsyncImageLoader loader = new AsyncImageLoader();

	/**
	 * 构造方法，初始化数据
	 */
	public OpinionAdapter(List<Opinion> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row ID is just the position, so it identifies the row's place, not the opinion.
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated every time, so visibility changes made below never carry over to
		// other rows.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.activity_additem_list1, null);
		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.iv_opinion_header);
		TextView person = (TextView) convertView.findViewById(R.id.tv_person);
		TextView result = (TextView) convertView.findViewById(R.id.tv_Name);
		TextView tv_opinion = (TextView) convertView.findViewById(R.id.tv_opinion);
		
		TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		TextView tv_result = (TextView) convertView.findViewById(R.id.tv_result);
		TextView tv_line = (TextView) convertView.findViewById(R.id.tv_line);
		TextView tv_statu = (TextView) convertView.findViewById(R.id.tv_statu);
		TextView tv_line_top = (TextView) convertView.findViewById(R.id.tv_line_top);
		TextView tv_line_bottom = (TextView) convertView.findViewById(R.id.tv_line_bottom);
		View v_statu = convertView.findViewById(R.id.v_statu);
		// 初始化对象
		Opinion opinion = list.get(position);
		
		// A null entry leaves the row at its layout defaults, with no text and no tag.
		if (opinion != null) {
			person.setText(opinion.getPerson());
			tv_opinion.setText(opinion.getOpinion());
			tv_time.setText(opinion.getTime());
			tv_result.setText(opinion.getResult());
			
			if(position==list.size()-1){
				v_statu.setVisibility(View.GONE);
			}
			
			// The qualified-ID view is made visible only when an ID is present; otherwise it keeps
			// its layout visibility.
			if (!TextUtils.isEmpty(opinion.getQualifiedID())) {
				result.setVisibility(View.VISIBLE);
				result.setText("[" + opinion.getQualifiedID() + "]");
			} 
			// Exact string matches choose one of three colours and status images. Any other result
			// text keeps the default colour and background.
			if(!TextUtils.isEmpty(opinion.getResult())){
				if(opinion.getResult().equals("同意")){
					tv_result.setTextColor(Color.parseColor("#2a9d5b"));
					tv_statu.setBackgroundResource(R.drawable.track_list_item_opinionstatus1);
				} else if(opinion.getResult().equals("不同意")){
					tv_result.setTextColor(Color.parseColor("#ea6067"));
					tv_statu.setBackgroundResource(R.drawable.track_list_item_opinionstatus2);
				} else if(opinion.getResult().equals("沟通")){
					tv_result.setTextColor(Color.parseColor("#ffaa00"));
					tv_statu.setBackgroundResource(R.drawable.track_list_item_opinionstatus3);
				}
			}

			int EmployeeID = opinion.getEmployeeID();

			// INVISIBLE keeps the top line's space on the first row, while GONE removes the lines
			// entirely on the last. A one-item list gets both.
			if(position==0){
				tv_line_top.setVisibility(View.INVISIBLE);
			}
			if(position==list.size()-1){
				tv_line.setVisibility(View.GONE);
				tv_line_bottom.setVisibility(View.GONE);
			}
			// Uses the same DbNumber-plus-employee-ID cache file naming as the work list.
			String path = "/sdcard/Jeez-cache/"
					+ CommonHelper.getConfigSingleStringKey(context, "DbNumber")
					+ String.valueOf(EmployeeID) + ".jpg";// 处理图片路径

			File file = new File(path);
			if (file.exists()) {
				Bitmap bm = null;
				bm = CommonHelper.getImageThumbnail(path, 60, 60);
				bm = CommonHelper.getRoundedCornerBitmap(bm, 100);
				// If the thumbnail or rounding step yields null, the image view keeps its layout's
				// default picture.
				if (bm != null) {
					imageView.setImageBitmap(bm);
				}
			} else {

				// Without a cached file, the loader gets a callback holding this ImageView and ID,
				// and any drawable it returns at once is shown immediately.
				CallbackImpl callbackImpl = new CallbackImpl(imageView,
						String.valueOf(EmployeeID));

				Drawable cachedImage = loader.loadDrawable(
						String.valueOf(EmployeeID), 0, 1, context, callbackImpl);// 注意头像id
				if (cachedImage != null) {
					imageView.setImageDrawable(cachedImage);
				}
			}
			convertView.setTag(opinion);
		}
		return convertView;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.obj != null) {
				UserHeader userHeader = (UserHeader) msg.obj;
				userHeader.getIvHeader().setImageBitmap(userHeader.getBitmap());
			}
		}
	};

	private class UserHeader {
		private ImageView ivHeader;

		public ImageView getIvHeader() {
			return ivHeader;
		}

		public void setIvHeader(ImageView ivHeader) {
			this.ivHeader = ivHeader;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}

		public void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		private Bitmap bitmap;
	}

}
