/*
 * Video call screen built on BaseCallActivity. setupViews reads the session held by the base class
 * to show the remote party's name and to decide whether unlock is offered. It also passes the tile
 * manager to the base class and wires hang-up and unlock to the base methods.
 */
package com.obbefen.iot.access.call;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import com.obbefen.iot.access.R;

/**
 * 视频通话: the video tiles with the remote party's name, call timer, hang-up and, for a door
 * panel, unlock.
 */
public class VideoCallActivity extends BaseCallActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate, so findViewById already works for
        // anything the base class does while it is being created.
        setContentView(R.layout.obbefen_activity_video_call);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupViews() {
        TRTCVideoLayoutManager layoutManager = findViewById(R.id.video_view_layout);
        setLayoutManager(layoutManager);

        TextView contactNameView = findViewById(R.id.contact_name);
        contactNameView.setText(session.getRemoteUser().getDisplayName());

        Chronometer callTimer = findViewById(R.id.current_call_timer);
        // The timer's base is the moment the views are set up, so it counts from when the screen
        // was built, not from any time stored in the session.
        callTimer.setBase(SystemClock.elapsedRealtime());
        callTimer.start();

        findViewById(R.id.ll_hangup).setOnClickListener(v -> hangUp());

        View unlockView = findViewById(R.id.ll_unlock);
        unlockView.setOnClickListener(v -> unlockDoor());
        // Unlock is shown only when the remote party's type is 2; for any other type it is hidden,
        // though the click listener stays attached.
        unlockView.setVisibility(session.getRemoteUser().getType() == 2 ? View.VISIBLE : View.GONE);
    }
}
