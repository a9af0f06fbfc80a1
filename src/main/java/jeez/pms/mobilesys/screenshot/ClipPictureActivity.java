/*
 * Cuts a strip of the banner's shape out of a stored picture and passes it on to the banner
 * screen. onCreate decodes the file and wires the slider, and every slider change calls cut, which
 * replaces clip with a freshly scaled strip. save writes the latest clip with UndertakeCheckUtil
 * and sends both the returned path and a JPEG Base64 copy.
 */
package jeez.pms.mobilesys.screenshot;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;

import jeez.pms.common.CommonHelper;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.ChangeCompanyBannerActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.undertakecheck.UndertakeCheckUtil;

/**
 * Cuts a company banner out of a picture (extra "picpath"): a band of the banner's shape (screen
 * width by 190), moved up or down with the slider. "确定" reopens the banner screen with the band
 * saved under "url" and as Base64 JPEG under "picstr" (also answered as result 1).
 */
public class ClipPictureActivity extends BaseActivity {
    private static final int BANNER_HEIGHT = 190;
    private Bitmap source;
    private Bitmap clip;
    private ImageView iv_clip;
    private int bannerWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_clip_picture);
        ((TextView) findViewById(R.id.titlestring)).setText("截取图片");
        findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Kept at least 1 because cut divides by this width.
        bannerWidth = Math.max(1, getResources().getDisplayMetrics().widthPixels);
        iv_clip = (ImageView) findViewById(R.id.iv_clip);
        String path = getIntent().getStringExtra("picpath");
        source = TextUtils.isEmpty(path) ? null : BitmapFactory.decodeFile(path);
        // Returning here leaves the slider and save button without handlers, so cut never runs on
        // a null source.
        if (source == null) {
            alert("无法读取图片");
            return;
        }
        ((ImageView) findViewById(R.id.iv_source)).setImageBitmap(source);
        SeekBar seekBar = (SeekBar) findViewById(R.id.sb_position);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                cut(progress);
            }

            public void onStartTrackingTouch(SeekBar bar) {
            }

            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        // Draws the first strip at the slider's starting position before the user moves it.
        cut(seekBar.getProgress());
        findViewById(R.id.bt_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /** The band at position percent (0 top, 100 bottom), scaled to the banner size. */
    private void cut(int percent) {
        int w = source.getWidth();
        // The strip keeps the banner's width-to-height ratio at the source's full width, capped at
        // the source height. Example: a 540-wide source on a 1080-pixel screen gives 540 * 190 /
        // 1080 = 95 rows.
        int bandHeight = Math.max(1, Math.min(source.getHeight(), w * BANNER_HEIGHT / bannerWidth));
        // Example: source height 1920, strip height 190, slider at 50: (1920 - 190) * 50 / 100 =
        // 865.
        int top = (source.getHeight() - bandHeight) * percent / 100;
        Bitmap band = Bitmap.createBitmap(source, 0, top, w, bandHeight);
        clip = Bitmap.createScaledBitmap(band, bannerWidth, BANNER_HEIGHT, true);
        iv_clip.setImageBitmap(clip);
    }

    private void save() {
        if (clip == null) return;
        // An empty path is treated as a failed write, and nothing is sent.
        String url = UndertakeCheckUtil.save(clip);
        if (TextUtils.isEmpty(url)) {
            alert("保存图片失败");
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Compressed at JPEG quality 90 for the Base64 copy.
        clip.compress(Bitmap.CompressFormat.JPEG, 90, out);
        Intent data = new Intent(this, ChangeCompanyBannerActivity.class);
        data.putExtra("url", url);
        data.putExtra("picstr", CommonHelper.getBase64(out.toByteArray()));
        // The same intent both answers the caller and opens the banner screen.
        setResult(1, data);
        startActivity(data);
        finish();
    }
}
