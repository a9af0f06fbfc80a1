/*
 * Screen with two clearable items and a back button. Each item passes its own code to the shared
 * confirm dialog in CommonUtils, and the back button closes the screen.
 */
package jeez.pms.chat.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.common.CommonHelper;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.R;

public class CleanCacheActivity extends Activity implements OnClickListener {

	private ImageButton bt_back;
	// 界面组件
	private TextView tvTitle, tvCleanFile, tvCleanChatRecord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jz_clean_cache);
		initView();
		CommonHelper.initSystemBar(this);
		AppManager.getAppManager().addActivity(this);
	}

	// 初始化界面
	private void initView() {
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		bt_back.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.titlestring);
		tvTitle.setText("清理缓存");
		tvCleanFile = (TextView) findViewById(R.id.tvCleanFile);
		tvCleanFile.setOnClickListener(this);
		tvCleanChatRecord = (TextView) findViewById(R.id.tvCleanChatRecord);
		tvCleanChatRecord.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.bt_back) {
			finish();
		} else if (id == R.id.tvCleanFile) {
			// The tvCleanFile row passes code 1 and the tvCleanChatRecord row passes code 2. The
			// dialog helper decides what each code clears.
			CommonUtils.showCleanCacheConfirmDialog(this, 1);
		} else if (id == R.id.tvCleanChatRecord) {
			CommonUtils.showCleanCacheConfirmDialog(this, 2);
		}
	}
}
