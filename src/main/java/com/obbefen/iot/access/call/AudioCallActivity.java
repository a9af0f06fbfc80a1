/*
 * Shows the in-call screen for an audio call on top of the shared call logic in BaseCallActivity.
 * It names the remote party and runs a call timer from zero. It also wires the hang-up and unlock
 * buttons to the base class's hangUp and unlockDoor.
 */
package com.obbefen.iot.access.call;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbefen.iot.access.R;

public class AudioCallActivity extends BaseCallActivity {
    private TextView                  contactNameView;
    private Chronometer               callTimer;
    private View                      hangupView;
    private View                      unlockView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before super.onCreate, because the base onCreate calls
        // setupViews, which looks these views up.
        setContentView(R.layout.obbefen_activity_audio_call);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupViews() {

        contactNameView = findViewById(R.id.contact_name);
        contactNameView.setText(session.getRemoteUser().getDisplayName());

        callTimer = findViewById(R.id.current_call_timer);
        callTimer.start();
        // Setting the base to the current elapsed realtime makes the timer count from 00:00 at
        // this point.
        callTimer.setBase(SystemClock.elapsedRealtime());
        callTimer.setVisibility(View.VISIBLE);

        hangupView = findViewById(R.id.ll_hangup);
        hangupView.setOnClickListener((View v) -> {
            hangUp();
        });

        unlockView = findViewById(R.id.ll_unlock);
        unlockView.setOnClickListener((View v) -> {
            unlockDoor();
        });

        // Only a remote user of type 2 gets the unlock button. Otherwise that button is removed,
        // and the hang-up button gets new params: full width, content height and centred in its
        // parent.
        if (session.getRemoteUser().getType() == 2) {
            unlockView.setVisibility(View.VISIBLE);
        } else {
            unlockView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            hangupView.setLayoutParams(params);
        }
    }

}
