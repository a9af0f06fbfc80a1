/*
 * Shows the ringing screen for an outgoing call held by CallManager2 until it is answered, ended
 * or given up. A state listener opens the audio or video call screen when state 1006 arrives, and
 * it closes this screen on any state other than 1. The hang-up button, the back or home key and a
 * 30-second timeout all cancel the call through hangUp.
 */
package com.obbefen.iot.access.call;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obbefen.iot.access.R;
import com.obbefen.iot.access.common.ActivitySwitcher;

/**
 * 拨呼（呼出）
 */
public class CallOutgoingActivity extends AppCompatActivity {
    private       CallRecord     session;
    private       TextView       contactNameView;
    private       View           hangupView;
    /**
     * The no-argument Handler binds to the looper of the thread creating the activity, so the
     * timeout runs on the UI thread.
     */
    private final Handler        handler  = new Handler();
    private final Runnable       timeoutTask = ()-> {
        onTimeout();
    };
    private final CallStateListener listener = new CallStateListener() {
        @Override
        public void onStateChanged(int state) {
            super.onStateChanged(state);
            // State 1 keeps the screen ringing; every other state closes it, after opening the
            // matching call screen when the state is 1006.
            if (state == 1) {
                return;
            }
            if (state == 1006) {
                 CallRecord currSession = CallManager2.getInstance(CallOutgoingActivity.this).getCurrentCall();
                 // Media type 2 opens the video screen and 1 the audio screen; other types only
                 // close this one.
                 if (currSession.getMediaType() == 2){
                    startActivity(new Intent(CallOutgoingActivity.this, VideoCallActivity.class));
                 } else if (currSession.getMediaType() == 1){
                     startActivity(new Intent(CallOutgoingActivity.this, AudioCallActivity.class));
                 }
            }
            finish();
        }
    };

    private void onTimeout()
    {
        hangUp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallManager2 manager = CallManager2.getInstance(this);
        // The listener is registered before the session check, so onDestroy has a listener to
        // remove even when the screen closes early.
        manager.addCallListener(listener);

        setContentView(R.layout.obbefen_activity_call_outgoing);
        setupStatusBar();

        loadSession();
        // With no current call, the screen closes right away, before any view is bound or the
        // timeout is posted.
        if (null == session) {
            ActivitySwitcher.finishActivity(this);
            return;
        }

        contactNameView = findViewById(R.id.contact_name);
        contactNameView.setText(session.getRemoteUser().getDisplayName());

        hangupView = findViewById(R.id.ll_hangup);
        hangupView.setOnClickListener((View v) -> {
            onHangupClick(v);
        });
        // An unanswered call is cancelled after 30 000 ms.
        handler.postDelayed(timeoutTask, 30 * 1000);
    }

    private void onHangupClick(View v)
    {
        hangUp();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallManager2 manager = CallManager2.getInstance(this);
        manager.removeCallListener(listener);
        // Removing the task keeps a pending timeout from cancelling a call after the screen has
        // gone.
        handler.removeCallbacks(timeoutTask);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back or home cancels the call, and the event is still passed on to the default key
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK|| keyCode == KeyEvent.KEYCODE_HOME) {
            hangUp();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setupStatusBar() {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= 19) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }


    private void hangUp()
    {
        CallManager2 manager = CallManager2.getInstance(this);
        // Asks CallManager2 to cancel the call, then finishes at once instead of waiting for a
        // state change.
        manager.cancelCall();
        finish();
    }

    private void loadSession()
    {
        CallRecord session = CallManager2.getInstance(this).getCurrentCall();
        // A null current call leaves the field null, which onCreate checks.
        if (session != null) {
            this.session = session;
        }
    }
}
