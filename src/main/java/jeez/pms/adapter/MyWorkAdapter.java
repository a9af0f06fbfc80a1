/*
 * Builds one row of a work-item list for each WorkItemInfo. Each call inflates a fresh row and
 * fills in the subject, send time, sender and up to four name/value content lines. It picks an
 * avatar, a colour theme and a type label from the entity ID, then tags the row with its item. The
 * three constructors differ only in whether they also set IsApproval or supply the shared
 * position-to-checked map. getView reads isBatch on every call, so a setIsBatch change affects
 * only rows drawn afterwards. In batch mode, eligible rows show a checkbox whose state is kept in
 * that map by position; clearDataSet empties the map.
 */
package jeez.pms.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.ContentItem;
import jeez.pms.bean.SelfInfo;
import jeez.pms.bean.WorkItemInfo;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.common.CommonHelper;
import jeez.pms.imageutil.AsyncImageLoader;
import jeez.pms.imageutil.CallbackImpl;
import jeez.pms.mobilesys.R;

public class MyWorkAdapter extends ArrayAdapter<WorkItemInfo> {

	/**
	 * getView fills these fields with findViewById. The row's tag holds the WorkItemInfo, not the
	 * holder, so every call builds a new holder and nothing is reused between rows.
	 */
	public static class ViewHolder {
		public ImageView ivHeader;//头像
		public ImageView ivType;//业务分类Item背景图标（已废弃）
		public LinearLayout linearLayout;//这个Item的整体布局
		public CheckBox cb_undeal;//批量处理
		public LinearLayout ll_content;//正文内容
		public TextView tv1,tv2,tv3,tv4,tvType;//1:消息主题。2:正文内容。3:时间。4:发送人
		public ImageView watermark;//重要或挂起
	}
	
	/**
	 * Constructor
	 */
	public MyWorkAdapter(Context context, int textViewResourceId, List<WorkItemInfo> list) {
		// The same List object goes to the superclass and to this.list, so getView always reads
		// whatever the caller's list holds at draw time.
		super(context, textViewResourceId, list);
		cxt = context;
		this.list = list;
	}

	/**
	 * Constructor
	 */
	public MyWorkAdapter(Context context, int textViewResourceId, List<WorkItemInfo> list, boolean IsApproval) {
		super(context, textViewResourceId, list);
		cxt = context;
		this.list = list;
		// Only this constructor sets IsApproval; the others leave it false, so only adapters built
		// here get the uniform approval theme.
		this.IsApproval = IsApproval;
	}
	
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

	private AsyncImageLoader loader = new AsyncImageLoader();
	private int index;
	/**
	 * Public and shared with the caller; getView indexes it directly by position.
	 */
	public List<WorkItemInfo> list;
	private Context cxt;
	private static final String tag = "MyWorkAdapter";
	private boolean isBatch = false;//是否是批处理
	
	//带勾选状态的构造
	public MyWorkAdapter(Context context, int textViewResourceId, List<WorkItemInfo> list, HashMap<Integer, Boolean> map) {
		super(context, textViewResourceId, list);
		// The caller's own map is kept, not a copy, so the caller can read the checked states that
		// the checkbox listener writes.
		this.map = map;
		cxt = context;
		this.list = list;
	}

	/**
	 * Field initializers run before any constructor body, so the four-argument map constructor
	 * replaces this empty default; the other constructors keep it.
	 */
	private HashMap<Integer, Boolean> map = new HashMap<Integer, Boolean>();

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	
		index = position;
		// convertView is always discarded and a new row inflated. As a result, nothing from a
		// recycled row needs resetting, including added ll_content children and GONE visibilities.
		convertView = LayoutInflater.from(cxt).inflate(R.layout.my_work_list, null);
		ViewHolder holder = new ViewHolder();
		holder.ivHeader = (ImageView) convertView.findViewById(R.id.iv_header);
		holder.tvType = (TextView) convertView.findViewById(R.id.tv_undeal_item_type);
		holder.tv1 = (TextView) convertView.findViewById(R.id.tv_subject);
		holder.tv3 = (TextView) convertView.findViewById(R.id.tv_sendtime);
		holder.tv4 = (TextView) convertView.findViewById(R.id.tv_sender);
		holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.ll_undeal_item);
		holder.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
		holder.cb_undeal = (CheckBox) convertView.findViewById(R.id.cb_undeal);
		holder.watermark = (ImageView) convertView.findViewById(R.id.watermark);
				
		// An empty or null list yields a bare inflated row with no data and no tag.
		if (list == null || list.isEmpty())
			return convertView;
		
		if (position > list.size() - 1)
			return null;
		
		WorkItemInfo workItemInfo = list.get(position);
		
		//单条消息数据初始化，需要批处理的业务在这里显示CheckBox
		if (isBatch) {
			// This uses the raw entity ID before the ExtendData substitution further down. Only
			// items with IsCommunicate 0, EntityID -2 and IsQD other than 1 can be batch-selected.
			if (workItemInfo.getIsCommunicate() == 0 && workItemInfo.getEntityID() == -2 && workItemInfo.getIsQD() != 1) {
				holder.cb_undeal.setVisibility(View.VISIBLE);
			} else {
				holder.cb_undeal.setVisibility(View.GONE);
			}
		} else {
			holder.cb_undeal.setVisibility(View.GONE);
		}
		
		
		//显示水印，重要的显示“紧急”，挂起的显示“挂起”
		if (workItemInfo.getImportance() == 0 && workItemInfo.getSuspended() == 0) {
			holder.watermark.setVisibility(View.GONE);
		} else if (workItemInfo.getImportance() == 1) {
			holder.watermark.setVisibility(View.VISIBLE);
			holder.watermark.setImageResource(R.drawable.jinji);
		} else if (workItemInfo.getSuspended() == 1) {
			holder.watermark.setVisibility(View.VISIBLE);
			holder.watermark.setImageResource(R.drawable.guaqi);
		}
		
		
		String sendTime = workItemInfo.getSendTime();
				
		// 设置title
		holder.tv1.setText(workItemInfo.getSubject());
		Log.i(tag,"3@@@@@@@@@@@@@"+workItemInfo.getSubject());
		// An empty subject hides the title view entirely rather than leaving a blank line.
		if(TextUtils.isEmpty(workItemInfo.getSubject()))
			holder.tv1.setVisibility(View.GONE);
		
		// 设置发送时间
		if (workItemInfo.getGroupType() == 0) {
			if (!TextUtils.isEmpty(sendTime)) {
				if (sendTime.length() >= 5) {
					sendTime = sendTime.substring(sendTime.length() - 5, sendTime.length());
					holder.tv3.setText(sendTime);
				} else {
					holder.tv3.setText(sendTime);
				}
			} else {
				holder.tv3.setText(sendTime);
			}
			
		} else if (workItemInfo.getGroupType() == 1) {
			
			holder.tv3.setText("昨天");
		} else {
			if (!TextUtils.isEmpty(sendTime)) {
				// For any other GroupType, the last six characters are dropped, e.g. "abcdefg
				// 09:15" becomes "abcdefg". A value of six characters or fewer is shown whole.
				if (sendTime.length() > 6) {
					sendTime = sendTime.substring(0, sendTime.length() - 6);
					holder.tv3.setText(sendTime);
				} else {
					holder.tv3.setText(sendTime);
				}
			} else {
				holder.tv3.setText(sendTime);
			}

		}
		
		//设置发送人姓名
		holder.tv4.setText(workItemInfo.getSender());
		
		//填充业务内容
		List<ContentItem> itemlist = list.get(position).getItems();
		// Builds a vertical block with one horizontal line per item, with sizes converted from dp
		// to pixels for the screen density.
		if (itemlist != null && itemlist.size() > 0) {
			LinearLayout mainLl = new LinearLayout(cxt);
			mainLl.setOrientation(LinearLayout.VERTICAL);

			int textViewHeight = CommonUtils.dip2px(cxt, 25);//名称文本的高度
			int padding = CommonUtils.dip2px(cxt, 10);//本条预设消息的padding值
			mainLl.setPadding(0, 0, 0, padding);
			for (int i = 0; i < itemlist.size(); i++) {
				// Only the first four content items are drawn; later ones are skipped. An item
				// with an empty name still adds an empty line to the block.
				if (i < 4) {
					LinearLayout linearLayout = new LinearLayout(cxt);
					linearLayout.setOrientation(LinearLayout.HORIZONTAL);
					String name = itemlist.get(i).getName();
					String value = itemlist.get(i).getValue();

					if (!TextUtils.isEmpty(name)) {
						TextView nameTv = new TextView(cxt);
						if (!TextUtils.isEmpty(value)) {
							// The name is fixed at 25 dp high only when a value follows. The value
							// is capped at four lines with a trailing ellipsis.
							nameTv.setHeight(textViewHeight);
						}
						nameTv.setText(name + ":");
						nameTv.setTextSize(14);
						nameTv.setTextColor(cxt.getResources().getColor(R.color.gray_font));
						linearLayout.addView(nameTv);

						if (!TextUtils.isEmpty(value)) {
							TextView valueTv = new TextView(cxt);
							valueTv.setText(value);
							valueTv.setTextSize(14);
							valueTv.setPadding(padding, 0, padding, 0);
							valueTv.setTextColor(cxt.getResources().getColor(R.color.title_text_color));
							valueTv.setMaxLines(4);
							valueTv.setEllipsize(TextUtils.TruncateAt.END);
							linearLayout.addView(valueTv);
						}

					}
					mainLl.addView(linearLayout);
				}
			}
			
			// 填充正文内容
			holder.ll_content.addView(mainLl);
		}

		//加载用户的头像
		int imgEmpId;
		int entityID = workItemInfo.getEntityID();
		
		// For entity IDs -2 and -3, the first comma-separated field of ExtendData replaces
		// entityID for the avatar, the theme and the label. parseInt throws if that field is not
		// an integer. The assignment to imgEmpId here is always overwritten just below.
		if (entityID == -2 || entityID == -3) {
			//从扩展数据的第一项取实际的业务类型
			String extenddata = workItemInfo.getExtendData();
			if (!TextUtils.isEmpty(extenddata)) {
				String[] str = extenddata.split(",");
				imgEmpId = Integer.parseInt(str[0]);
				entityID = imgEmpId;
			}
		}
		
		// For these two entity IDs the avatar is the logged-in user's, from the static
		// SelfInfo.EmployeeID; every other ID uses the item's EmployeeID.
		if (entityID == 2271098 || entityID == 2272249) {//2271098:日程,2272249:日志
			imgEmpId = SelfInfo.EmployeeID;
		} else {
			imgEmpId = workItemInfo.getEmployeeID();
		}
		
		int EmployeeID = imgEmpId;

		// The cache file name joins the DbNumber config value and the employee ID with no
		// separator before ".jpg".
		String path = "/sdcard/Jeez-cache/" + CommonHelper.getConfigSingleStringKey(cxt, "DbNumber") + String.valueOf(EmployeeID) + ".jpg";// 处理图片路径
		
		File file = new File(path);
		// A cached file is scaled to a 60x60 thumbnail and rounded. If either step yields null,
		// the gender default is used instead.
		if (file.exists()) {
			Bitmap bm = null;
			bm = CommonHelper.getImageThumbnail(path, 60, 60);
			bm = CommonHelper.getRoundedCornerBitmap(bm, 100);
			if (bm != null) {
				holder.ivHeader.setImageBitmap(bm);
			} else {
				if (workItemInfo.getSexID() == 2) {
					holder.ivHeader.setImageResource(R.drawable.head_female);
				} else {
					holder.ivHeader.setImageResource(R.drawable.head_male);
				}
			}
		} else {
			// With no cached file, the gender placeholder is shown first. The loader receives a
			// callback built from this ImageView and ID, and a non-null drawable it returns at
			// once replaces the placeholder immediately.
			if (workItemInfo.getSexID() == 2) {
				holder.ivHeader.setImageResource(R.drawable.head_female);
			} else {
				holder.ivHeader.setImageResource(R.drawable.head_male);
			}
			CallbackImpl callbackImpl = new CallbackImpl(holder.ivHeader, String.valueOf(EmployeeID));

			Drawable cachedImage = loader.loadDrawable(String.valueOf(EmployeeID), 0, 1, cxt, callbackImpl);
			if (cachedImage != null) {
				holder.ivHeader.setImageDrawable(cachedImage);
			}
		}
		
		//根据不同的业务类型设置背景图
		switch (entityID) {
		case -1://邮件
		case 902://短信
		case 2271098://日程
		case 2271156://签报
		case 2272249://日志
			holder.linearLayout.setBackgroundResource(R.drawable.log_item_bg); 
			holder.tvType.setBackgroundResource(R.drawable.log_bg);
			break;
		case 506://服务派工
		case 121232://仪表抄表
		case 2270392://设备保养
		case 2270395://设备维修
		case 2271944://房屋保修
			holder.linearLayout.setBackgroundResource(R.drawable.dispatchservice_item_bg);
			holder.tvType.setBackgroundResource(R.drawable.dispatch_bg);
			break;
		case 510://客户投诉
		case 2270105://盘点
		case 2273018://承接查验
		case 2270362://商机管理
			holder.linearLayout.setBackgroundResource(R.drawable.undertake_item_bg);
			holder.tvType.setBackgroundResource(R.drawable.undertake_bg);
			break;
		case 648://领料单
		case 2270077://工作检查
		case 2270950://工作日志
		case 2271976://考核检查
			holder.linearLayout.setBackgroundResource(R.drawable.warehousebill_item_bg);
			holder.tvType.setBackgroundResource(R.drawable.warehousebill_bg);
			break;
		case 874://会议室申请
		case 812://知识库
		case 849://车辆申请
		case 2272284://证照借用
		case 2272285://证照退还
		case 2271904://文件传阅
		case 2271876://费用报销
		case 2272019://差旅费报销
			holder.linearLayout.setBackgroundResource(R.drawable.filetrans_item_bg);
			holder.tvType.setBackgroundResource(R.drawable.filetrans_bg);
			break;
		case 881://通告
		case 2274370://计划管理
			holder.linearLayout.setBackgroundResource(R.drawable.tongyong_item_bg);
			holder.tvType.setBackgroundResource(R.drawable.tongyong_bg);
			break;
		case 2270774://休假
		case 2270783://加班
		case 2270785://调休
		case 2272484://调班
		case 2271138://出差
		case 2271154://外勤
			holder.linearLayout.setBackgroundResource(R.drawable.overtime_item_bg);
			holder.tvType.setBackgroundResource(R.drawable.jiaban_bg);
			break;
		case 2272322://工程巡检
		case 2273125://装修巡查
		case 4546543:
			holder.linearLayout.setBackgroundResource(R.drawable.inspection_item_bg);
			holder.tvType.setBackgroundResource(R.drawable.inspection_bg);
			break;
		default:
			holder.linearLayout.setBackgroundResource(R.drawable.tongyong_item_bg);
			holder.tvType.setBackgroundResource(R.drawable.tongyong_bg);
			break;
		}
		
		//审批消息的背景和文字
		if (IsApproval) {//审批消息统一背景
			holder.linearLayout.setBackgroundResource(R.drawable.filetrans_item_bg);
			holder.tvType.setBackgroundResource(R.drawable.filetrans_bg);
			
			if (entityID == -1) {//在审批情况下，邮件视为日志
				holder.linearLayout.setBackgroundResource(R.drawable.log_item_bg); 
				holder.tvType.setBackgroundResource(R.drawable.log_bg);
			}
		}
		
		///显示业务类型的字样（桌面级）
		switch (entityID) {
		case -1://邮件
			holder.tvType.setText("邮件");
			break;
		case 902://短信
			holder.tvType.setText("短信");
			break;
		case 2271098://日程
			holder.tvType.setText("日程");
			break;
		case 2271156://签报
			holder.tvType.setText("签报");
			break;
		case 2272249://日志
			holder.tvType.setText("日志");
			break;
		case 506://服务派工
			holder.tvType.setText("服务派工");
			break;
		case 2270392://设备保养
			holder.tvType.setText("设备保养");
			break;
		case 2270395://设备维修
			holder.tvType.setText("设备维修");
			break;
		case 2271976://考核检查
			holder.tvType.setText("考核检查");
			break;
		case 2271944://房屋保修
			holder.tvType.setText("房屋保修");
			break;
		case 510://客户投诉
			holder.tvType.setText("客户投诉");
			break;
		case 2270105://盘点
			holder.tvType.setText("盘点");
			break;
		case 2273018://承接查验
			holder.tvType.setText("承接查验");
			break;
		case 2270362://商机管理
			holder.tvType.setText("商机管理");
			break;
		case 648://领料单
			holder.tvType.setText("领料单");
			break;
		case 2270077://工作检查
			holder.tvType.setText("工作检查");
			break;
		case 2270950://工作日志
			holder.tvType.setText("工作日志");
			break;
		case 121232://仪表抄表
			holder.tvType.setText("仪表抄表");
			break;
		case 874://会议室申请
			holder.tvType.setText("会议室申请");
			break;
		case 875://图书借还
			holder.tvType.setText("图书借还");
			break;
		case 812://知识库
			holder.tvType.setText("知识库");
			break;
		case 849://车辆申请
			holder.tvType.setText("车辆申请");
			break;
		case 2272284://证照借用
			holder.tvType.setText("证照借用");
			break;
		case 2272285://证照退还
			holder.tvType.setText("证照退还");
			break;
		case 2271904://文件传阅
			holder.tvType.setText("文件传阅");
			break;
		case 2271876://费用报销
			holder.tvType.setText("费用报销");
			break;
		case 2272019://差旅费报销
			holder.tvType.setText("差旅费报销");
			break;
		case 881://通告
			holder.tvType.setText("通告");
			break;
		case 2274370://计划管理
			holder.tvType.setText("计划管理");
			break;
		case 2270774://休假
			holder.tvType.setText("休假");
			break;
		case 2270783://加班
			holder.tvType.setText("加班");
			break;
		case 2270785://调休
			holder.tvType.setText("调休");
			break;
		case 2271138://出差
			holder.tvType.setText("出差");
			break;
		case 2271154://外勤
			holder.tvType.setText("外勤");
			break;
		case 2272484://调班
			holder.tvType.setText("调班");
			break;
		case 2272322://工程巡检
			holder.tvType.setText("巡检");
			break;
		case 2273125://装修巡查
			holder.tvType.setText("装修巡查");
			break;
		case 4546543:
			holder.tvType.setText("自由巡检");
			break;
		default:
			holder.tvType.setVisibility(View.GONE);
			break;
		}
		
		/** 监听选择改变事件
		 * @param{ buttonView} 为当前勾选框对象
		 * @param{ isChecked} 为对象选中状态
		 */
		holder.cb_undeal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			// The map is keyed by list position, not by item, so a checked state stays with its
			// position if the list is reordered or shrinks.
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (holder.cb_undeal.isChecked()) {
					map.put(position, true);
				} else if (!holder.cb_undeal.isChecked()) {
					map.put(position, false);
				}
			}
		});
		
		// The listener is attached before this restore, so setChecked(true) fires it and rewrites
		// true. setChecked(false) on the freshly inflated, unchecked box fires nothing.
		if (isBatch) {
			Boolean isChecked = map.get(position);
			if (isChecked != null) {
				holder.cb_undeal.setChecked(isChecked);
			} else {
				holder.cb_undeal.setChecked(false);
			}
		}
		
		// Click handlers can fetch the WorkItemInfo straight from the row view through this tag.
		convertView.setTag(workItemInfo);
		return convertView;
	}

	/**
	 * 开始批处理
	 */
	public void setIsBatch(boolean isBatch) {
		this.isBatch = isBatch;
	}
	
	public void clearDataSet() {
		// Clears only the checked states; the item list is left as it is.
		map.clear();
	}
	
	/**
	 * 是否是审批消息
	 */
	private boolean IsApproval = false;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.obj != null) {
				UserHeader userHeader = (UserHeader) msg.obj;
				userHeader.getIvHeader().setImageBitmap(userHeader.getBitmap());
			}
		}
	};
}
