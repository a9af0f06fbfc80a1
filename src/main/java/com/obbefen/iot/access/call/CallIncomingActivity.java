/*
 * Shows an incoming-call screen for CallManager2's current call, where the user can accept,
 * decline or unlock a door. The decline button, the back or home key and the 30-second timeout all
 * go through finishWith; the timeout declines as Busy. A shared handled flag lets only the first
 * accept or decline reach CallManager2. Accepting only notifies the manager. The screen closes
 * when the state listener reports any state other than 1, and state 2 first opens the audio or
 * video call screen.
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

import com.obbefen.iot.access.IOTManager;
import com.obbefen.iot.access.R;
import com.obbefen.iot.access.common.ToastUtils2;
import com.obbefen.iot.access.callback.Callback;

/**
 * 来电（呼入）
 */
public class CallIncomingActivity extends AppCompatActivity {
    private       CallRecord     session;
    private       TextView       contactNameView;
    private       View           acceptView;
    private       View           hangupView;
    private       View           unlockView;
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
            // State 1 keeps the screen open; any other state closes it.
            if (state == 1) {
                return;
            }
            if (state == 2) {
                CallRecord currSession = CallManager2.getInstance(CallIncomingActivity.this).getCurrentCall();
                // Media type 2 opens the video screen and 1 the audio screen; any other type only
                // closes this one.
                if (currSession.getMediaType() == 2) {
                    startActivity(new Intent(CallIncomingActivity.this, VideoCallActivity.class));
                } else if (currSession.getMediaType() == 1) {
                    startActivity(new Intent(CallIncomingActivity.this, AudioCallActivity.class));
                }
            }
            finish();
        }
    };

    private void onTimeout()
    {
        finishWith(CallRecord.CallReason.Busy);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        loadSession();
        // Without a current call there is nothing to show, so the screen closes before any view is
        // set or the timeout is posted.
        if (null == session) {
            finish();
            return;
        }

        setContentView(R.layout.obbefen_activity_call_incoming);
        setupStatusBar();

        contactNameView = findViewById(R.id.contact_name);
        contactNameView.setText(session.getRemoteUser().getDisplayName());

        acceptView = findViewById(R.id.ll_accept);
        acceptView.setOnClickListener((View v) -> {
            onAcceptClick(v);
        });

        hangupView = findViewById(R.id.ll_hangup);
        hangupView.setOnClickListener((View v) -> {
            onHangupClick(v);
        });

        unlockView = findViewById(R.id.ll_unlock);
        unlockView.setOnClickListener((View v) -> {
            onUnlockClick(v);
        });

        // Only a remote user of type 2 gets the unlock option.
        if (session.getRemoteUser().getType() == 2)
        {
            unlockView.setVisibility(View.VISIBLE);
        } else {
            unlockView.setVisibility(View.GONE);
        }

        // An unanswered call is declined as Busy after 30 000 ms.
        handler.postDelayed(timeoutTask, 30 * 1000);
        CallManager2 manager = CallManager2.getInstance(this);
        manager.addCallListener(listener);
    }

    private void onAcceptClick(View v)
    {
        accept();
    }

    private void onHangupClick(View v)
    {

        finishWith(CallRecord.CallReason.Declined);
    }

    private void onUnlockClick(View v)
    {
        unlockDoor();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the task keeps the timeout from declining a call after the screen is gone.
        handler.removeCallbacks(timeoutTask);

        CallManager2 manager = CallManager2.getInstance(this);
        manager.removeCallListener(listener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            // Back or home declines the call, and the event is still passed on to the default key
            // handling.
            finishWith(CallRecord.CallReason.Declined);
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

    private void loadSession()
    {
        CallRecord session = CallManager2.getInstance(this).getCurrentCall();
        // A null current call leaves the field null, which onCreate checks.
        if (session != null) {
            this.session = session;
        }
    }

    /**
     * Shared by accept and finishWith, so once either has run, a second click, key press or later
     * timeout does nothing.
     */
    private boolean handled;
    private void accept()
    {
        if (handled)
        {
            return;
        }
        handled = true;

        CallManager2 manager = CallManager2.getInstance(this);
        // The screen stays open here and closes when the listener sees the resulting state change.
        manager.acceptCall();
    }

    private void finishWith(CallRecord.CallReason reason)
    {
        if (handled)
        {
            return;
        }
        handled = true;

        CallManager2 manager = CallManager2.getInstance(this);
        // The reason is Declined for the button and keys, and Busy for the timeout.
        manager.declineCall(session, reason);
        finish();
    }

    protected void unlockDoor()
    {
        String remote = session.getRemoteUser().getUserId();
        // The remote user id must be numeric, because Long.parseLong throws NumberFormatException
        // otherwise, before any unlock request is made.
        long userId = Long.parseLong(remote);
        IOTManager.getInstance().unlock(userId, new Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean ret) {
                showToast(getString(R.string.unlock_success));
            }

            @Override
            public void onError(int code, String msg) {
                showToast(getString(R.string.unlock_failed));
            }
        });
    }

    private void showToast(String msg){
        ToastUtils2.showToast(this, msg);
    }
}
