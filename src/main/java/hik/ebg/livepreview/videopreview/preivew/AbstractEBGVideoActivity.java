/*
 * Hosts live and playback video in a non-swipe ViewPager, with a RealPlayFragment at page 0 and a
 * PlaybackFragment at page 1. Subclasses choose the starting page and supply two content
 * fragments. The real-play content goes into content_container once the real-play fragment reports
 * ready, and the playback content slides over the whole screen when a date is requested. Both
 * video fragments can resize the pager to a height they report and switch pages through callbacks.
 * init calls the onCreateStart hook first, then finds the pager, builds the fragments and selects
 * the default page. Public methods switch pages, refresh camera info or release playback for
 * callers.
 */
package hik.ebg.livepreview.videopreview.preivew;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.norbelia.rx_base.base.BaseActivity;

import hik.ebg.livepreview.R;
import hik.ebg.livepreview.entry.bean.CameraInfoBean;
import hik.ebg.livepreview.videopreview.video.adpater.BaseFragmentAdapter;
import hik.ebg.livepreview.videopreview.video.bean.CollectVideoList;
import hik.ebg.livepreview.videopreview.video.callback.OnFragmentReadyListener;
import hik.ebg.livepreview.videopreview.video.play.RealPlayFragment;
import hik.ebg.livepreview.videopreview.video.playback.PlaybackFragment;
import hik.ebg.livepreview.videopreview.video.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractEBGVideoActivity extends BaseActivity {

    public static final String KEY_CAMERAINFO = "KEY_CAMERAINFO";

    protected NoScrollViewPager viewPager;

    protected RealPlayFragment realplayFragment;

    protected PlaybackFragment playbackFragment;

    protected CameraInfoBean mCameraInfo;

    private List<CollectVideoList> collectList;

    @Override
    public void createView() {
        setContentView(this.getLayoutResource());
    }

    @Override
    public void init() {
        // The hook runs before the pager and fragments exist, so subclass setup here cannot touch
        // them.
        onCreateStart();
        viewPager = findViewById(R.id.viewPager);
        this.setTransparentStatusbar(viewPager, ContextCompat.getColor(this, android.R.color.black));
        initViewPager();
        // The subclass picks the page: 0 for live, 1 for playback.
        viewPager.setCurrentItem(defaultIndex());
    }

    private void initViewPager(){
        // Insertion order fixes the page indices; the hard-coded 0 and 1 in the callbacks,
        // playback(), release() and obtainCurrentActiveFragment rely on real-play being added
        // first.
        List<Fragment> fragmentList = new ArrayList<>(2);

        realplayFragment = RealPlayFragment.newInstance();
        realplayFragment.setOnReadyListener(onRealPlayFragmentReadyListener);
        realplayFragment.setOnPlayBackListener(new RealPlayFragment.OnPlayBackListener() {
            @Override
            public void showPlayBackView() {
                viewPager.setCurrentItem(1);
            }
        });
        realplayFragment.setOnConfigChangeListener(new RealPlayFragment.OnConfigChangeListener() {
            @Override
            public void onConningChanged(int height) {
                // The pager takes the height the real-play fragment reports, so the page area
                // follows its layout changes.
                ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
                layoutParams.height = height;
                viewPager.setLayoutParams(layoutParams);
            }
        });

        fragmentList.add(realplayFragment);

        playbackFragment = PlaybackFragment.newInstance();
        playbackFragment.setOnFragmentReadyCallback(onPlaybackFragmentReadyListener);
        playbackFragment.setOnDateSelectListener(new PlaybackFragment.OnDateSelectListener() {
            @Override
            public void showCalenderView() {
                // The calendar content is added over the whole window with bottom-dialog
                // animations. Because it is on the back stack, Back pops it.
                Fragment contentFragment = createPlaybackContentFragment();
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(com.norbelia.rx_base.R.anim.rx_bottom_dialog_enter, com.norbelia.rx_base.R.anim.rx_bottom_dialog_outside, com.norbelia.rx_base.R.anim.rx_bottom_dialog_enter, com.norbelia.rx_base.R.anim.rx_bottom_dialog_outside)
                        .add(android.R.id.content, contentFragment)
                        .addToBackStack(null)
                        .commit();
            }
        });
        playbackFragment.setOnConfigurationChangedListener(new PlaybackFragment.OnConfigurationChangedListener() {
            @Override
            public void conConfigChange(int height) {
                ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
                layoutParams.height = height;
                viewPager.setLayoutParams(layoutParams);
            }
        });
        playbackFragment.setOnPreviewViewListener(new PlaybackFragment.OnPreviewViewListener() {
            @Override
            public void showPreviewView() {
                viewPager.setCurrentItem(0);
            }
        });
        fragmentList.add(playbackFragment);

        // Built from the two fragments in the list order above.
        BaseFragmentAdapter fragmentAdapter = new BaseFragmentAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(fragmentAdapter);
    }

    protected int getLayoutResource() {
        return R.layout.activity_live_preview;
    }

    /**
     * ViewPager默认显示位置
     * @return 0为直播，1为回播
     */
    protected abstract int defaultIndex();

    /**
     * The playback content is added without a null check, unlike the real-play content below.
     */
    protected abstract Fragment createPlaybackContentFragment();

    protected abstract Fragment createRealplayContentFragment();

    protected void onCreateStart(){ }

    /**
     * The subclass content is added only after the real-play fragment signals ready. A null result
     * adds nothing. commitAllowingStateLoss commits even after state is saved, but that
     * transaction is not restored later.
     */
    private OnFragmentReadyListener onRealPlayFragmentReadyListener = new OnFragmentReadyListener() {
        @Override
        public void onReady() {
            Fragment realplayContentFragment = createRealplayContentFragment();
            if(realplayContentFragment != null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.content_container, realplayContentFragment)
                        .commitAllowingStateLoss();
            }
        }
    };

    private OnFragmentReadyListener onPlaybackFragmentReadyListener = new OnFragmentReadyListener() {
        @Override
        public void onReady() {

        }
    };

    /**
     * The listener is forwarded only if init has already created the fragment; otherwise it is
     * dropped.
     */
    public void setCaptureClickListener(RealPlayFragment.OnCaptureClickListener onCaptureClickListener){
        if(realplayFragment != null){
            realplayFragment.setCaptureClickListener(onCaptureClickListener);
        }
    }

    private RealPlayFragment.OnCollectClickListener onCollectClickListener = new RealPlayFragment.OnCollectClickListener() {
        @Override
        public void collect(CameraInfoBean cameraInfoBean) {

        }
    };

    public void setCollectClickListener(RealPlayFragment.OnCollectClickListener onCollectClickListener){
        if(realplayFragment != null){
            realplayFragment.setOnCollectClickListener(onCollectClickListener);
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape, Back only rotates to portrait, so leaving takes a second Back in portrait.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }
        super.onBackPressed();
    }

    public void playback(){
        // Switches to the playback page first, then reloads its camera info.
        viewPager.setCurrentItem(1);
        if(playbackFragment != null){
            playbackFragment.updateCameraInfo(true,true);
        }
    }

    public void realplay(){
        // Refreshes camera info on whichever page is showing; each fragment type has its own
        // update signature.
        Fragment activeFragment = obtainCurrentActiveFragment();
        if(activeFragment instanceof RealPlayFragment){
            ((RealPlayFragment) activeFragment).updateCameraInfo();
        } else if(activeFragment instanceof  PlaybackFragment){
            ((PlaybackFragment) activeFragment).updateCameraInfo(true,true);
        }
    }

    public void release(){
        // Returns to the live page before releasing the real-play fragment.
        viewPager.setCurrentItem(0);
        if(realplayFragment != null){
            realplayFragment.release();
        }
    }

    public int getCurrentPage(){
        return viewPager.getCurrentItem();
    }

    public Fragment obtainCurrentActiveFragment(){
        // Any index other than 0 maps to the playback fragment.
        if(viewPager.getCurrentItem() == 0){
            return realplayFragment;
        }
        return playbackFragment;
    }
}
