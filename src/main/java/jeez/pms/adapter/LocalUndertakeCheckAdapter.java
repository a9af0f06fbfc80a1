/*
 * Shows a list of to-do work items, each row with sender, time, bold subject, a box of up to four
 * name/value lines and an avatar. Every row is inflated anew in getView; its holder is tagged
 * under undeal_entity_vh and the item itself becomes the plain view tag at the end. The avatar
 * comes from a cached file when one exists; otherwise a sex-based placeholder is shown and
 * AsyncImageLoader is asked for the image. contentitems is read at the same position as list, so
 * the two lists run in parallel.
 */
package jeez.pms.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import jeez.pms.bean.ContentItem;
import jeez.pms.bean.MyWorkItem;
import jeez.pms.common.CommonHelper;
import jeez.pms.imageutil.AsyncImageLoader;
import jeez.pms.imageutil.CallbackImpl;
import jeez.pms.mobilesys.R;

/**
 * 待办-所有列表的适配器
 */
public class LocalUndertakeCheckAdapter extends BaseAdapter {
	private List<MyWorkItem> list;
	private Context cxt;
	private AsyncImageLoader loader = new AsyncImageLoader();
	/**
	 * When a message carries a UserHeader, sets its bitmap on its image view; messages without an
	 * object are ignored.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			UserHeader header = null;
			if (msg.obj != null) {
				header = (UserHeader) msg.obj;
				header.getIvHeader().setImageBitmap(header.getBitmap());
			}
		}
	};
	/**
	 * Name/value lines per work item, indexed in parallel with list; when it is non-empty it needs
	 * an entry for every position drawn.
	 */
	private List<List<ContentItem>> contentitems;

	public LocalUndertakeCheckAdapter(Context cxt, List<MyWorkItem> list,List<List<ContentItem>> theme) {
		super();
		this.cxt = cxt;
		this.list = list;
		this.contentitems=theme;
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
		return position;
	}

	@SuppressLint({ "ResourceAsColor", "InflateParams" })
	@Override
	/**
	 * 继承BaseAdapter时，重写这个方法，这个方法返回的view就是绘制到listview中的项的view
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// 声明holder持有者类
		ViewHolder holder = new ViewHolder();
		// 设置view为容器listview的项
		View view = LayoutInflater.from(cxt).inflate(R.layout.my_work_list,null);
		// 头像
		holder.ivHeader = (ImageView) view.findViewById(R.id.iv_header);
		// 标签类型
		holder.ivType = (ImageView) view.findViewById(R.id.iv_info_type);
		// 综合信息主題
		holder.tv1 = (TextView) view.findViewById(R.id.tv_subject);
		// 信息的时间
		holder.tv3 = (TextView) view.findViewById(R.id.tv_sendtime);
		// 信息的发送人姓名
		holder.tv4 = (TextView) view.findViewById(R.id.tv_sender);
		//线性布局
		holder.linearLayout=(LinearLayout) view.findViewById(R.id.ll_content);
		// 将holder的数据放入ListItemView中
		view.setTag(R.id.undeal_entity_vh, holder);

		// 如果list中的数据不为空
		if (list != null && !list.isEmpty()) {
			// 如果当前项在list的count范围，取当前项对象
			// 否则取第一项对象
			MyWorkItem mwi = null;
			// A position past the end falls back to the first item, and position is reset so the
			// content lines also come from entry 0.
			if (position <= list.size() - 1) {
				mwi = list.get(position);
			} else {
				position = 0;
				mwi = list.get(0);
			}
			// 待办时间
			String date = mwi.getDate();
			holder.tv1.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
			holder.tv1.setText(mwi.getSubject());
			// An empty or null subject hides the subject line entirely.
			if(TextUtils.isEmpty(mwi.getSubject())){
				holder.tv1.setVisibility(View.GONE);
			}
			holder.tv3.setText(date);
			if(mwi.isIsSave()){
				holder.tv4.setText(mwi.getSender()+"(已保存)");
			}else{
				holder.tv4.setText(mwi.getSender());
			}
			
			holder.tv4.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
			if(contentitems!=null&&contentitems.size()>0){
				List<ContentItem> themecontent=contentitems.get(position);
				if(themecontent!=null&&themecontent.size()>0){
					//创建线性布局
					LinearLayout layout=new LinearLayout(cxt);
					layout.setOrientation(LinearLayout.VERTICAL);
					layout.setBackgroundResource(R.drawable.daiban);
					// 5dp in pixels, the unit for the padding and widths below.
					int paddingValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, cxt.getResources().getDisplayMetrics());
					// Only the first four entries are drawn, each as a horizontal line. A name
					// with a value gets a fixed width of 25 units (125dp) so the values line up,
					// and the value is indented 5 units (25dp). An entry with an empty name still
					// adds an empty line, and an empty value leaves only the name.
					for(int i=0;i<themecontent.size();i++){
						if(i<4){
							LinearLayout linear=new LinearLayout(cxt);
							linear.setOrientation(LinearLayout.HORIZONTAL);
							linear.setPadding(paddingValue*2, paddingValue,paddingValue,0);
							String name=themecontent.get(i).getName();
							String val=themecontent.get(i).getValue();
							if(!TextUtils.isEmpty(name)){
								TextView tv1=new TextView(cxt);
								tv1.setText(name);
								tv1.setTextSize(14);
								if(!TextUtils.isEmpty(val)){
									tv1.setWidth(paddingValue * 25);
								}
								tv1.setTextColor(cxt.getResources().getColor(R.color.tgray));
								linear.addView(tv1);
								if(!TextUtils.isEmpty(val)){
									TextView tv2=new TextView(cxt);
									tv2.setText(val);
									tv2.setTextSize(14);
									tv2.setPadding(paddingValue*5,0, paddingValue, 0);
									tv2.setTextColor(cxt.getResources().getColor(R.color.tgray));
									linear.addView(tv2);
								}
							}
							layout.addView(linear);
						}
					}
					holder.linearLayout.addView(layout);
				}
			}
			// 用户编号
			int userId = mwi.getEmployeeID();
			// 获取头像的路径
			String filePath = "/sdcard/Jeez-cache/" +CommonHelper.getConfigSingleStringKey(cxt, "DbNumber") + String.valueOf(userId)+ ".jpg";
			// 判断文件是否存在
			File file = new File(filePath);   
			if (file.exists()) {
				// Scaled to a 60×60 thumbnail, then rounded with radius 100; if rounding yields
				// null, the layout's default image stays.
				Bitmap bitmap = CommonHelper.getImageThumbnail(filePath, 60, 60);
				Bitmap newBitmap = CommonHelper.getRoundedCornerBitmap(bitmap,100.0f);
				if (newBitmap != null) {
					holder.ivHeader.setImageBitmap(newBitmap);
				}
			} else {
				// SexID 2 gets the female placeholder and any other value the male one. If the
				// loader returns a drawable at once, it replaces the placeholder right away.
				if (mwi.getSexID() == 2) {
					holder.ivHeader.setImageResource(R.drawable.head_female);
				} else {
					holder.ivHeader.setImageResource(R.drawable.head_male);
				}
				CallbackImpl callback = new CallbackImpl(holder.ivHeader,String.valueOf(userId));
				Drawable drawable = loader.loadDrawable(String.valueOf(userId),0, 1, cxt, callback);
				if (drawable != null)
					holder.ivHeader.setImageDrawable(drawable);
			}
			// 根据消息类型设置图片标签
			CommonHelper.GetItemInfoType(cxt, 2273018,holder.ivType);
			// 存放对象
			view.setTag(mwi);
		}
		// 返回待办-所有列表
		return view;
	}

	private class ViewHolder {
		private ImageView ivHeader;
		private ImageView ivType;
		private TextView tv1;
		private TextView tv2;
		private TextView tv3;
		private TextView tv4;
		private LinearLayout linearLayout;
	}

	/**
	 * Pairs an image view with the bitmap to set on it; this is the payload handler reads from a
	 * message.
	 */
	private class UserHeader {
		private ImageView ivHeader;
		private Bitmap bitmap;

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
	}
}
