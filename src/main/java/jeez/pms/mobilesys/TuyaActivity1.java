/*
 * Hosts a TuyaView for drawing, with back, undo, redo and save buttons wired in onCreate. Saving
 * flattens the view's stroke bitmap onto a white picture and writes it with UndertakeCheckUtil.
 * The saved path is then returned to the caller.
 */
package jeez.pms.mobilesys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import jeez.pms.mobilesys.jztuya.TuyaView;
import jeez.pms.mobilesys.undertakecheck.UndertakeCheckUtil;

/** A blank doodle or signature: drawn on white, saved as a picture, returned as result 1 with "tuyaurl". */
public class TuyaActivity1 extends BaseActivity {
    private TuyaView tuyaView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tuya1);
        tuyaView = (TuyaView) findViewById(R.id.tuyaview);
        findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.bt_undo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tuyaView.undo();
            }
        });
        findViewById(R.id.bt_redo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tuyaView.redo();
            }
        });
        findViewById(R.id.bt_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        Bitmap strokes = tuyaView.mBitmap;
        // Without a bitmap there is nothing to save, and the screen stays open.
        if (strokes == null) {
            alert("未能保存图片，请重试！");
            return;
        }
        // A new bitmap of the same size, so the strokes are drawn at 0,0 without scaling.
        Bitmap picture = Bitmap.createBitmap(strokes.getWidth(), strokes.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        // White goes down first so transparent areas of the strokes come out white in the saved
        // file.
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(strokes, 0, 0, null);
        String path = UndertakeCheckUtil.save(picture);
        // An empty or null path means the write failed, and the screen stays open so the user can
        // try again.
        if (TextUtils.isEmpty(path)) {
            alert("未能保存图片，请重试！");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("tuyaurl", path);
        // The back button finishes without this, so the caller then gets the default cancelled
        // result and no path.
        setResult(1, intent);
        finish();
    }
}
