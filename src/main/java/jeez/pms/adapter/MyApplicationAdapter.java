/*
 * Lists work items grouped by GroupType, putting a header ("今天" today, "昨天" yesterday, "更早"
 * earlier) above the first item of groups 0, 1 and 2, located with getPositionForType. Each row
 * shows sender and department, an optional bill number, the subject, a slice of the send time, an
 * avatar and a type icon set by CommonHelper.GetItemInfoType. The avatar comes from a cached JPEG
 * named from the DbNumber config value and an employee ID; if that file is absent a sex-based
 * placeholder shows while AsyncImageLoader fetches the image through CallbackImpl.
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
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import jeez.pms.bean.SelfInfo;
import jeez.pms.bean.WorkItemInfo;
import jeez.pms.common.CommonHelper;
import jeez.pms.imageutil.AsyncImageLoader;
import jeez.pms.imageutil.CallbackImpl;
import jeez.pms.mobilesys.R;

public class MyApplicationAdapter extends ArrayAdapter<WorkItemInfo> {
    private Context cxt;
    /**
     * getPositionForType bounds its loop with the superclass getCount but reads this field, so
     * both must refer to the same items.
     */
    public List<WorkItemInfo> list;
    private boolean isshow1;
    private boolean isshow2;
    private boolean isshow3;
    private AsyncImageLoader loader = new AsyncImageLoader();

    public MyApplicationAdapter(Context context, int textviewid, List<WorkItemInfo> src) {
        super(context, textviewid, src);
        cxt = context;
        this.list = src;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = LayoutInflater.from(cxt).inflate(R.layout.my_work_list1, null);
        ViewHolder vh = new ViewHolder();
        vh.ivHeader = ((ImageView) row.findViewById(R.id.iv_header));
        vh.ivType = ((ImageView) row.findViewById(R.id.iv_info_type));
        vh.tv1 = ((TextView) row.findViewById(R.id.tv_subject));
        vh.tv3 = ((TextView) row.findViewById(R.id.tv_sendtime));
        vh.tv4 = ((TextView) row.findViewById(R.id.tv_sender));
        vh.tv_billno = (TextView) row.findViewById(R.id.tv_billno);
        vh.tv_catalog = (TextView) row.findViewById(R.id.tv_catalog);
        vh.rl_catalog = (RelativeLayout) row.findViewById(R.id.rl_catalog);
        vh.tv_line = (TextView) row.findViewById(R.id.tv_line);
        vh.tv_line1 = (TextView) row.findViewById(R.id.tv_line1);
        vh.ll = (LinearLayout) row.findViewById(R.id.rl);

        // The holder goes under a keyed tag, leaving the plain tag free for the WorkItemInfo set
        // at the end.
        row.setTag(R.id.undeal_entity_vh, vh);

        // The group header starts hidden and is shown only for the first item of its group.
        vh.rl_catalog.setVisibility(View.GONE);
        if (list != null && !list.isEmpty()) {
            int Position = position;
            // An out-of-range position falls back to the first item instead of throwing.
            if (Position > list.size() - 1) {
                Position = 0;
            }
            WorkItemInfo item = list.get(Position);
            String sendTime = item.getSendTime();
            String billNo = item.getBillNo();

            // For a 16-character send time, groups 0 and 1 show the last five characters and other
            // groups the first ten; shorter or empty values show nothing.
            if (item.getGroupType() == 0 || item.getGroupType() == 1) {

                if (!TextUtils.isEmpty(sendTime)) {
                    if (sendTime.length() >= 5) {
                        vh.tv3.setText(sendTime.substring(sendTime.length() - 5, sendTime.length()));
                    } else {
                        vh.tv3.setText("");
                    }
                } else {
                    vh.tv3.setText("");
                }
            } else {

                if (!TextUtils.isEmpty(sendTime)) {
                    if (sendTime.length() >= 10) {
                        vh.tv3.setText(sendTime.substring(0, 10));
                    } else {
                        vh.tv3.setText("");
                    }
                } else {
                    vh.tv3.setText("");
                }
            }

            // Only the first index carrying this GroupType gets a header; GroupType values outside
            // 0 to 2 never get header text.
            if (Position == getPositionForType(item.getGroupType())) {
                if (item.getGroupType() == 0) {
                    vh.tv_catalog.setText("今天");
                    vh.tv_catalog.setVisibility(View.VISIBLE);
                    vh.rl_catalog.setVisibility(View.VISIBLE);
                } else if (item.getGroupType() == 1) {
                    vh.tv_catalog.setText("昨天");
                    vh.tv_catalog.setVisibility(View.VISIBLE);
                    vh.rl_catalog.setVisibility(View.VISIBLE);
                } else if (item.getGroupType() == 2) {
                    vh.tv_catalog.setText("更早");
                    vh.tv_catalog.setVisibility(View.VISIBLE);
                    vh.rl_catalog.setVisibility(View.VISIBLE);
                }
            }

            // 下一项是新分组的第一项时不显示分隔线
            if ((Position + 1) < list.size() && (Position + 1) == getPositionForType(list.get(Position + 1).getGroupType())) {
                // The separator line is hidden so it does not sit directly above the next group's
                // header.
                vh.tv_line.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(item.getDeptName())) {
                vh.tv1.setText(item.getSender() + "-" + item.getDeptName());
            } else {
                vh.tv1.setText(item.getSender());
            }

            if (!TextUtils.isEmpty(billNo)) {
                vh.tv_billno.setVisibility(View.VISIBLE);
                vh.tv_billno.setText(" (" + billNo + ")");
            } else {
                vh.tv_billno.setVisibility(View.GONE);
            }
            vh.tv1.setTextColor(Color.parseColor("#787878"));
            vh.tv1.setTextSize(12);

            // An empty subject hides tv1, which carries the sender, while tv4 still receives the
            // empty subject.
            if (TextUtils.isEmpty(item.getSubject())) {
                vh.tv1.setVisibility(View.GONE);
            }

            vh.tv4.setText(item.getSubject());
            vh.tv4.setTextSize(14);
            vh.tv4.setTextColor(Color.parseColor("#282828"));

            int entityID = item.getEntityID();
            // For -2 or -3 the entity ID is read from the first comma-separated field of
            // ExtendData, so "123,x" gives 123; empty ExtendData keeps the negative value.
            if (entityID == -2 || entityID == -3) {
                String extend = item.getExtendData();
                if (!TextUtils.isEmpty(extend)) {
                    entityID = Integer.parseInt(extend.split(",")[0]);
                }
            }
            int dealObjectID;
            // These two entity IDs take the avatar from the static SelfInfo.EmployeeID; all others
            // use the item's own employee.
            if (entityID == 2271098 || entityID == 2272249) {
                dealObjectID = SelfInfo.EmployeeID;
            } else {
                dealObjectID = item.getEmployeeID();
            }
            // The name joins DbNumber and the ID with no separator, so DbNumber "01" with ID 57
            // gives "0157.jpg".
            String pathName = "/sdcard/Jeez-cache/" + CommonHelper.getConfigSingleStringKey(cxt, "DbNumber") + String.valueOf(dealObjectID) + ".jpg";
            File image = new File(pathName);
            boolean exist = image.exists();
            if (exist) {
                // The cached file is reduced to a 60x60 thumbnail and rounded; a null result
                // leaves the layout's default image.
                Bitmap bitmap = CommonHelper.getImageThumbnail(pathName, 60, 60);
                Bitmap cbm = CommonHelper.getRoundedCornerBitmap(bitmap, 100.0F);
                if (cbm != null) {
                    vh.ivHeader.setImageBitmap(cbm);
                }
            } else {
                // SexID 2 picks the female placeholder and any other value the male one, until a
                // loaded image replaces it.
                if (item.getSexID() == 2) {
                    vh.ivHeader.setImageResource(R.drawable.head_female);
                } else {
                    vh.ivHeader.setImageResource(R.drawable.head_male);
                }

                CallbackImpl callbackImpl = new CallbackImpl(vh.ivHeader, String.valueOf(dealObjectID));
                // A non-null return is applied at once; CallbackImpl holds the ImageView and ID
                // for a later result.
                Drawable cacheImage = loader.loadDrawable(String.valueOf(dealObjectID), 0, 1, cxt, callbackImpl);
                if (cacheImage != null) {
                    vh.ivHeader.setImageDrawable(cacheImage);
                }

            }

            CommonHelper.GetItemInfoType(cxt, entityID, vh.ivType);

            // Row click handlers can read the bound item from this tag.
            row.setTag(item);
        }
        return row;
    }

    private int getSectionForPosition(int position) {
        return list.get(position).getGroupType();
    }

    /**
     * Linear scan returning the first index whose GroupType equals mType, or -1 when none does;
     * each row bind may run it twice.
     */
    public int getPositionForType(int mType) {
        for (int index = 0; index < getCount(); index++) {
            if (list.get(index).getGroupType() == mType) {
                return index;
            }
        }
        return -1;
    }

    private class ViewHolder {
        private ImageView ivHeader;
        private ImageView ivType;
        private TextView tv1;
        private TextView tv2;
        private TextView tv3;
        private TextView tv4;
        private LinearLayout ll;
        private TextView tv_billno;
        private TextView tv_catalog;
        private TextView tv_line;
        private TextView tv_line1;
        private RelativeLayout rl_catalog;
    }

    /**
     * Pairs an ImageView with a Bitmap so both travel together in one Message.obj to the handler
     * below.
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

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the adapter; a message with null obj is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Object obj = msg.obj;
            if (obj != null) {
                UserHeader userHeader = (UserHeader) obj;
                userHeader.getIvHeader().setImageBitmap(userHeader.getBitmap());
            }

        }
    };

}
