/*
 * Compound control that inflates the video menu-bar layout into itself and binds each child button
 * to an optional callback interface. Chained setters on the host supply those callbacks and decide
 * which buttons show. setLandscape stores the orientation flag that the play, sound, quality and
 * full-screen callbacks receive, and it shows or hides some buttons. setState links the player
 * status to the play icon and to the sound and quality buttons. A touch-down callback runs on
 * presses of the bar itself and after play, sound and quality clicks.
 */
package hik.ebg.livepreview.videopreview.video.play;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import hik.ebg.livepreview.R;
import hik.ebg.livepreview.videopreview.video.callback.ISMSPlayerCallback;

/**
 * 播放器多功能控制条
 *
 */

public class PlayControlBar extends ConstraintLayout {

    /**
     * Exported child ids, so a host can pass them to hide(int) without knowing the layout.
     */
    public static final int VIEW_ID_PLAY = R.id.iv_play;
    public static final int VIEW_ID_SOUND = R.id.iv_sound;
    public static final int VIEW_ID_QUALITY = R.id.btn_quality;
    public static final int VIEW_ID_FULL_SCREEN = R.id.chb_full_screen;

    /**
     * Any of these may stay null and its button then does nothing, except fullscreenAction: the
     * full-screen listener calls it directly, so it has to be set before that button is clicked.
     */
    private Action playAction;
    private Action soundAction;
    private CheckAction fullscreenAction;
    private VideoQualityAction videoQualityAction;
    private PatrolAction patrolAction;
    private CollectAction collectAction;
    private TimeSelectAction selectAction;

    private TouchDownAction touchDownAction;

    /**
     * Set only through setLandscape and passed to the play, sound, quality and full-screen
     * callbacks.
     */
    private boolean isLandscape;// 全屏
    /**
     * Kept so setLandscape can work out patrol and time-tip visibility when the orientation
     * changes.
     */
    private boolean patrolEnable = true;//巡航显示
    private boolean timeTipEnable = false;//时间标签
    private boolean collectEnable = false;//收藏

    private ImageView iv_patrol;
    private View iv_collect;
    private ImageView iv_play;
    private TextView tvTimeTip;
    private ImageView iv_sound;
    private TextView btn_quality;
    private ImageView chb_full_screen;

    public PlayControlBar(Context context) {
        this(context, null);
    }

    public PlayControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as root attaches the layout to the bar, so the findViewById calls
        // below find its children. Each id used here must exist in that layout.
        inflate(context, R.layout.rx_video_window_menu_bar, this);

        // A clickable bar consumes in its own onTouchEvent any touch that misses a child, so that
        // touch does not fall through to views underneath.
        setClickable(true);
        setFocusable(true);

        iv_patrol = findViewById(R.id.btn_patrol);
        iv_patrol.setOnClickListener(view -> {
            if (patrolAction != null) {
                patrolAction.startPatrol();
            }
        });

        iv_collect = findViewById(R.id.btn_collect);
        iv_collect.setOnClickListener(view -> {
            if (collectAction != null) {
                // Passes the inverse of the current selected state, which is the requested new
                // state. The button is not toggled here; the host sets it later through
                // setCollectState or setIsCollect.
                collectAction.collect(!iv_collect.isSelected());
            }
        });

        iv_play = findViewById(R.id.iv_play);
        // Selected means "not playing successfully"; setState keeps this mapping, so the bar
        // starts in the not-playing look.
        iv_play.setSelected(true);
        iv_play.setOnClickListener(view -> {
            if (playAction != null) {
                playAction.onClick(view, isLandscape);
            }
            // A clickable child consumes its own touches, so they never reach the bar's touch
            // listener; that is why these children call the touch-down callback themselves.
            if(touchDownAction!=null){
                touchDownAction.onTouchDown();
            }
        });

        tvTimeTip = findViewById(R.id.video_time_tip);
        tvTimeTip.setOnClickListener(view -> {
            if(selectAction!=null){
                selectAction.showCalenderView();
            }
        });

        iv_sound = findViewById(R.id.iv_sound);
        iv_sound.setOnClickListener(view -> {
            if (soundAction != null) {
                soundAction.onClick(view, isLandscape);
            }
            if(touchDownAction!=null){
                touchDownAction.onTouchDown();
            }
        });

        btn_quality = findViewById(R.id.btn_quality);
        btn_quality.setOnClickListener(view -> {
            if (videoQualityAction != null) {
                videoQualityAction.onQualityClick(btn_quality, isLandscape);
            }
            if(touchDownAction!=null){
                touchDownAction.onTouchDown();
            }
        });

        chb_full_screen = findViewById(R.id.chb_full_screen);
        // Always reports isChecked as false and never changes the button's own state.
        chb_full_screen.setOnClickListener(view -> fullscreenAction.onCheckedChanged(chb_full_screen, false, isLandscape));

        setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                if(touchDownAction!=null){
                    touchDownAction.onTouchDown();
                }
            }
            // Returning false lets the event go on to normal handling, so the clickable bar still
            // consumes it.
            return false;
        });
    }

    /**
     * The id must belong to a child of this bar, such as the VIEW_ID constants, or findViewById
     * returns null.
     */
    public void hide(int id) {
        final View view = findViewById(id);
        view.setVisibility(GONE);
    }

    /**
     * Only enables or disables the play button; its selected look is left alone.
     */
    public void setReadyToPlay(boolean ready) {
        iv_play.setEnabled(ready);
    }

    /**
     * Every status except SUCCESS disables sound and quality and selects play. For example,
     * SUCCESS enables both buttons and unselects play.
     */
    public void setState(ISMSPlayerCallback.Status status) {
        if (status != ISMSPlayerCallback.Status.SUCCESS) {
            enablePlayFunctions(false);
            iv_play.setSelected(true);
        } else {
            enablePlayFunctions(true);
            iv_play.setSelected(false);
        }
    }

    private void enablePlayFunctions(boolean enabled) {
        iv_sound.setEnabled(enabled);
        btn_quality.setEnabled(enabled);
    }

    public PlayControlBar setPlayAction(Action playAction) {
        this.playAction = playAction;
        return this;
    }

    public PlayControlBar setSoundAction(Action soundAction) {
        this.soundAction = soundAction;
        return this;
    }

    public PlayControlBar setFullscreenAction(CheckAction fullscreenAction) {
        this.fullscreenAction = fullscreenAction;
        return this;
    }

    public PlayControlBar setVideoQualityAction(VideoQualityAction videoQualityAction) {
        this.videoQualityAction = videoQualityAction;
        return this;
    }

    public PlayControlBar setPatrolAction(PatrolAction patrolAction) {
        this.patrolAction = patrolAction;
        return this;
    }

    public PlayControlBar setCollectAction(CollectAction collectAction) {
        this.collectAction = collectAction;
        return this;
    }

    /**
     * The visibility setters below use only VISIBLE or GONE. A later setLandscape call can
     * override the visibility of the time tip and the patrol button.
     */
    public PlayControlBar setVoiceEnable(boolean enable) {
        iv_sound.setVisibility(enable ? VISIBLE : GONE);
        return this;
    }

    public PlayControlBar setTimeTipEnable(boolean enable) {
        // Remembered so that setLandscape can show the tip again after leaving landscape.
        timeTipEnable = enable;
        tvTimeTip.setVisibility(enable ? VISIBLE : GONE);
        return this;
    }

    public PlayControlBar setTimeSelectAction(TimeSelectAction action) {
        selectAction = action;
        return this;
    }

    public PlayControlBar setTimeTip(String text) {
        tvTimeTip.setText(text);
        return this;
    }

    public PlayControlBar setQualityEnable(boolean enable) {
        btn_quality.setVisibility(enable ? VISIBLE : GONE);
        return this;
    }

    public PlayControlBar setPatrolEnable(boolean enable) {
        patrolEnable = enable;
        iv_patrol.setVisibility(enable ? VISIBLE : GONE);
        return this;
    }

    public PlayControlBar setCollectEnable(boolean enable) {
        collectEnable = enable;
        iv_collect.setVisibility(enable ? VISIBLE : GONE);
        return this;
    }

    /**
     * Same effect as setIsCollect, but returns the bar for chaining.
     */
    public PlayControlBar setCollectState(boolean enable) {
        iv_collect.setSelected(enable);
        return this;
    }

    public void setIsCollect(boolean isCollect) {
        iv_collect.setSelected(isCollect);
    }

    public PlayControlBar setTouchDownAction(TouchDownAction touchDownAction) {
        this.touchDownAction = touchDownAction;
        return this;
    }

    /**
     * Worked cases: landscape with timeTipEnable true hides the tip and the full-screen button.
     * Landscape with patrolEnable false hides patrol. Portrait shows patrol even after
     * setPatrolEnable(false).
     */
    public PlayControlBar setLandscape(boolean landscape) {
        isLandscape = landscape;

        chb_full_screen.setVisibility(isLandscape ? GONE : VISIBLE);
        if (patrolEnable) {
            iv_patrol.setVisibility(VISIBLE);
        } else {
            iv_patrol.setVisibility(isLandscape ? GONE : VISIBLE);
        }
        tvTimeTip.setVisibility(isLandscape ? GONE : timeTipEnable ? VISIBLE : GONE);

        return this;
    }

    /**
     * Sound state lives only in the button's selected flag, and isSoundOpen reads it back.
     */
    public void setOpenSound(boolean isOpen) {
        iv_sound.setSelected(isOpen);
    }

    public boolean isSoundOpen() {
        return iv_sound.isSelected();
    }

    public PlayControlBar setVideoQuality(String quality) {
        btn_quality.setText(quality);
        return this;
    }

    /**
     * The int overload passes the value to TextView.setText(int), so it must be a string resource
     * id.
     */
    public PlayControlBar setVideoQuality(int quality) {
        btn_quality.setText(quality);
        return this;
    }

    /**
     * Single-method callbacks that the host registers with the chained setters above.
     */
    public interface TouchDownAction {
        void onTouchDown();
    }

    public interface CheckAction {
        void onCheckedChanged(View v, boolean isChecked, boolean isLandscape);
    }

    public interface VideoQualityAction {
        void onQualityClick(TextView tv, boolean isLandscape);
    }

    public interface Action {
        void onClick(View v, boolean isLandscape);
    }

    public interface PatrolAction {
        void startPatrol();
    }

    public interface CollectAction {
        void collect(boolean isCollect);
    }

    public interface TimeSelectAction {
        void showCalenderView();
    }
}
