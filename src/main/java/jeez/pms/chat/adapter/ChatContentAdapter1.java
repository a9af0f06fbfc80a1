/*
 * getView resets every part of a possibly recycled row, visibility, text, image, tags and
 * listeners, from the entity at that position. Voice playback is driven from getView too: an
 * entity with its click mark set starts or stops its sound when its row is next bound, and the
 * playing field records whose sound was started. When a sound ends, the listener clears the play
 * mark and posts a refresh through the handler.
 */
package jeez.pms.chat.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import jeez.pms.bean.SelfInfo;
import jeez.pms.chat.entity.ChatMsgEntity;
import jeez.pms.chat.manager.MediaManager;
import jeez.pms.mobilesys.R;

/**
 * Chat messages: own messages on the right, others' on the left, each with sender and time.
 * Text (Base64 UTF-8), voice (length; played while the entity is marked play) and picture
 * (thumbnail) bodies. Taps on the voice, picture, head and failed mark go to the Callback with
 * the row position (also the views' tag).
 */
public class ChatContentAdapter1 extends BaseAdapter implements View.OnClickListener {

	private final Context context;
	private final List<ChatMsgEntity> list;
	private final Handler handler;
	private Callback callback;
	/**
	 * Entity whose sound was last started here, or null; only that entity's stop request calls
	 * MediaManager.stop.
	 */
	private ChatMsgEntity playing;

	public ChatContentAdapter1(Context context, List<ChatMsgEntity> list, Handler handler) {
		this.context = context;
		this.list = list;
		this.handler = handler;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Decodes Base64 and reads the bytes as UTF-8, so aGk= becomes hi. Empty or null gives an
	 * empty string; invalid Base64 is shown unchanged, but plain text that happens to be valid
	 * Base64, such as a four-letter word, is decoded too.
	 */
	private static String decodeText(String text) {
		if (TextUtils.isEmpty(text)) {
			return "";
		}
		try {
			return new String(Base64.decode(text, Base64.DEFAULT), "UTF-8");
		} catch (IllegalArgumentException e) {
			return text;
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Only inflated when no recycled view is given; a reused row still holds old values,
			// so every part below is set on each call.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_msg, null);
		}
		final ChatMsgEntity e = list.get(position);
		boolean mine = e.getEmployeedid() == SelfInfo.EmployeeID;
		LinearLayout body = (LinearLayout) convertView.findViewById(R.id.ll_chat_body);
		body.setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);

		TextView tvTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
		tvTime.setText(e.getTime() == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(e.getTime()));
		((TextView) convertView.findViewById(R.id.tv_username)).setText(e.getName());

		TextView tvText = (TextView) convertView.findViewById(R.id.tv_chatcontent);
		ImageView ivVoice = (ImageView) convertView.findViewById(R.id.iv_chatcontent);
		TextView tvLength = (TextView) convertView.findViewById(R.id.tv_voicelength);
		ImageView ivImage = (ImageView) convertView.findViewById(R.id.imagecontent_chat);
		ImageView ivWarm = (ImageView) convertView.findViewById(R.id.warm_iv);
		ImageView ivHead = (ImageView) convertView.findViewById(R.id.iv_userhead);
		ProgressBar pb = (ProgressBar) convertView.findViewById(R.id.pb_chat_load);

		// Type 1 shows the voice icon and length, 2 the text, 3 the picture; any other type shows
		// none of the three.
		tvText.setVisibility(e.getMessagetype() == 2 ? View.VISIBLE : View.GONE);
		ivVoice.setVisibility(e.getMessagetype() == 1 ? View.VISIBLE : View.GONE);
		tvLength.setVisibility(e.getMessagetype() == 1 ? View.VISIBLE : View.GONE);
		ivImage.setVisibility(e.getMessagetype() == 3 ? View.VISIBLE : View.GONE);
		if (e.getMessagetype() == 2) {
			tvText.setText(decodeText(e.getText()));
		} else if (e.getMessagetype() == 1) {
			// A msglength of 5 shows 5" followed by a dot mark when the message is someone else's
			// and not yet read.
			tvLength.setText(e.getMsglength() + "\"" + (e.isReaded() || mine ? "" : " ●"));
			ivVoice.setSelected(e.isPlay());
		} else if (e.getMessagetype() == 3) {
			Bitmap b = e.getBitmap();
			// Falls back to decoding the thumbnail file on each bind without storing the result;
			// with neither, a null bitmap clears any recycled picture.
			if (b == null && e.getImageThumbnailFilePath() != null) {
				b = BitmapFactory.decodeFile(e.getImageThumbnailFilePath());
			}
			ivImage.setImageBitmap(b);
		}
		// Warm with load shows the progress bar, warm without load the failed mark, and not warm
		// shows neither.
		ivWarm.setVisibility(e.isWarm() && !e.isLoad() ? View.VISIBLE : View.GONE);
		pb.setVisibility(e.isLoad() && e.isWarm() ? View.VISIBLE : View.GONE);

		// Tags are rewritten on every bind because a recycled view still carries its former
		// position.
		View[] clickable = { ivVoice, ivImage, ivWarm, ivHead };
		for (View v : clickable) {
			v.setTag(position);
			v.setOnClickListener(this);
		}
		play(e);
		return convertView;
	}

	/** Starts the voice of an entity marked play and clicked; ends with the mark cleared. */
	private void play(final ChatMsgEntity e) {
		if (e.getMessagetype() != 1 || !e.isClick()) {
			return;
		}
		// Clearing the click mark first keeps later rebinds from starting the same sound again.
		e.setClick(false);
		if (!e.isPlay()) {
			// A stop request only stops playback when this entity is the one recorded as playing.
			if (playing == e) {
				MediaManager.stop();
				playing = null;
			}
			return;
		}
		playing = e;
		MediaManager.playSound(e.getFilePathString(), new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				e.setPlay(false);
				playing = null;
				// Posted through the handler so the adapter is notified on that handler's thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						notifyDataSetChanged();
					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (callback != null) {
			callback.click(v, (Integer) v.getTag());
		}
	}

	public interface Callback {
		void click(View v, int position);
	}
}
