/*
 * Reads the snapshot that the player left in ScrawCache, lets the user draw on it in a ScrawlView,
 * and then hands the result on through the same cache. init must find a snapshot or the screen
 * closes at once. The work-order screen receives the project id this screen was started with.
 */
package hik.ebg.livepreview.videopreview.scrawl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.blankj.utilcode.util.ToastUtils;
import com.norbelia.rx_base.base.BaseActivity;

import hik.ebg.livepreview.R;
import hik.ebg.livepreview.videopreview.patrol.VideoPatrolActivity;

/**
 * Annotates the snapshot in ScrawCache; "next" stores the annotated picture back in the cache and
 * opens the work-order screen for the same project.
 */
public class ScrawlActivity extends BaseActivity {
    private static final String INTENT_PROJECT_ID = "project_id";
    private ScrawlView scrawlView;

    /**
     * The project id is only carried through to VideoPatrolActivity and is not used here
     * otherwise.
     */
    public static void startActivity(Context context, String projectId) {
        Intent intent = new Intent(context, ScrawlActivity.class);
        intent.putExtra(INTENT_PROJECT_ID, projectId);
        context.startActivity(intent);
    }

    @Override
    public void createView() {
        setContentView(R.layout.activity_video_scrawl);
    }

    @Override
    public void init() {
        scrawlView = $(R.id.scrawl_view);
        Bitmap snapshot = ScrawCache.get();
        // Without a snapshot there is nothing to draw on, so the screen shows a toast and closes
        // instead of showing an empty view.
        if (snapshot == null) {
            ToastUtils.showShort("截图不存在");
            finish();
            return;
        }
        scrawlView.setBitmap(snapshot);
    }

    @Override
    public void initEvent() {
        $(R.id.btn_scrawl_cancel).setOnClickListener(v -> finish());
        $(R.id.btn_scrawl_undo).setOnClickListener(v -> scrawlView.undo());
        $(R.id.btn_scrawl_next).setOnClickListener(v -> {
            Bitmap result = scrawlView.getResultBitmap();
            // getResultBitmap returns null only when the view has no snapshot. In that case the
            // cache keeps what it already held.
            if (result != null) {
                ScrawCache.put(result);
            }
            VideoPatrolActivity.startActivity(this, getIntent().getStringExtra(INTENT_PROJECT_ID));
            // Finishing removes this screen, so leaving the work-order screen does not come back
            // here.
            finish();
        });
    }
}
