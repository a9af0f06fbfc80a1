package jeez.pms.view;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jeez.pms.bean.Voice;
import jeez.pms.mobilesys.R;

/**
 * Voice note recorder. The first tap starts an AAC recording, the second stops it and sends
 * the Voice (name, file path, Base64 data) to the handler as message 274.
 */
public class RecordDialog extends Dialog implements View.OnClickListener {

	public static final int MSG_RECORD_FINISH = 274;

	private final Handler handler;
	private MediaRecorder recorder;
	private File file;
	private String name;
	private Button btnRecord;
	private Chronometer chronometer;

	public RecordDialog(Context context, Handler handler) {
		super(context);
		this.handler = handler;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.record_dialog);
		btnRecord = (Button) findViewById(R.id.btn_record);
		chronometer = (Chronometer) findViewById(R.id.ch_record_time);
		btnRecord.setOnClickListener(this);
		findViewById(R.id.btn_record_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_record_cancel) {
			release();
			if (file != null) {
				file.delete();
			}
			dismiss();
		} else if (recorder == null) {
			start();
		} else {
			stop();
		}
	}

	private void start() {
		name = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
		file = new File(getContext().getCacheDir(), name + ".aac");
		try {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setOutputFile(file.getAbsolutePath());
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			release();
			Toast.makeText(getContext(), "录音失败", Toast.LENGTH_SHORT).show();
			return;
		}
		chronometer.setBase(SystemClock.elapsedRealtime());
		chronometer.start();
		btnRecord.setText("停止");
	}

	private void stop() {
		chronometer.stop();
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stop() throws when nothing was recorded; the empty file is discarded.
			release();
			file.delete();
			Toast.makeText(getContext(), "录音失败", Toast.LENGTH_SHORT).show();
			dismiss();
			return;
		}
		release();
		Voice voice = new Voice();
		voice.setName(name);
		voice.setFilePath(file.getAbsolutePath());
		voice.setData(readBase64(file));
		Message msg = handler.obtainMessage(MSG_RECORD_FINISH, voice);
		handler.sendMessage(msg);
		dismiss();
	}

	@Override
	protected void onStop() {
		super.onStop();
		release();
	}

	private void release() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}

	private static String readBase64(File f) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(f);
			byte[] bytes = new byte[(int) f.length()];
			int off = 0;
			while (off < bytes.length) {
				int n = in.read(bytes, off, bytes.length - off);
				if (n < 0) {
					break;
				}
				off += n;
			}
			return Base64.encodeToString(bytes, 0, off, Base64.NO_WRAP);
		} catch (IOException e) {
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
