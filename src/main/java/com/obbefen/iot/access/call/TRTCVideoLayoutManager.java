/*
 * Keeps up to two TRTCVideoLayout tiles keyed by user id, in a list that mirrors the child views.
 * allocLayout and recycleLayout change both the list and the children, then call arrange. arrange
 * shrinks the own tile (the one matching mySelfUserId) to a corner only while some other tile
 * exists. setMySelfUserId should be called before any tile is allocated, because allocLayout and
 * arrange both compare against it.
 */
package com.obbefen.iot.access.call;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Holds the video tiles of a call, one per user. A remote user's tile fills the screen; the own
 * tile fills it while alone and shrinks to a corner once a remote tile exists.
 */
public class TRTCVideoLayoutManager extends FrameLayout {

    /**
     * Cap on the number of tiles: once it is reached, allocLayout returns null for any user who
     * has no tile yet.
     */
    private static final int MAX_LAYOUTS = 2;

    private final ArrayList<TRTCVideoLayout> layouts = new ArrayList<>();
    private String mySelfUserId;

    public TRTCVideoLayoutManager(Context context) {
        super(context);
    }

    public TRTCVideoLayoutManager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMySelfUserId(String userId) {
        mySelfUserId = userId;
    }

    public TRTCVideoLayout findLayout(String userId) {
        if (userId == null) {
            return null;
        }
        for (TRTCVideoLayout layout : layouts) {
            if (userId.equals(layout.getUserId())) {
                return layout;
            }
        }
        return null;
    }

    /**
     * Returns the user's tile, making one if there is room; null when all tiles are taken.
     */
    public TRTCVideoLayout allocLayout(String userId) {
        if (userId == null) {
            return null;
        }
        TRTCVideoLayout layout = findLayout(userId);
        if (layout != null) {
            return layout;
        }
        if (layouts.size() >= MAX_LAYOUTS) {
            return null;
        }
        layout = new TRTCVideoLayout(getContext());
        layout.setUserId(userId);
        layouts.add(layout);
        // The own tile is added last, so it draws above the others; a remote tile is inserted at
        // index 0, below everything already present.
        if (userId.equals(mySelfUserId)) {
            addView(layout);
        } else {
            addView(layout, 0);
        }
        arrange();
        return layout;
    }

    public void recycleLayout(String userId) {
        TRTCVideoLayout layout = findLayout(userId);
        if (layout != null) {
            // The tile is removed from both the list and the view tree to keep them in step;
            // arrange then lets the own tile fill the screen again if no remote tile remains.
            layouts.remove(layout);
            removeView(layout);
            arrange();
        }
    }

    private void arrange() {
        boolean hasRemote = false;
        for (TRTCVideoLayout layout : layouts) {
            // getUserId cannot be null here, because allocLayout returns before creating a tile
            // for a null id.
            if (!layout.getUserId().equals(mySelfUserId)) {
                hasRemote = true;
            }
        }
        // The corner tile is a third of the screen width with a 3:4 width-to-height ratio; e.g. a
        // width of 1080 gives small = 360 and a height of 360 * 4 / 3 = 480.
        int small = getResources().getDisplayMetrics().widthPixels / 3;
        for (TRTCVideoLayout layout : layouts) {
            LayoutParams lp;
            if (hasRemote && layout.getUserId().equals(mySelfUserId)) {
                lp = new LayoutParams(small, small * 4 / 3, Gravity.TOP | Gravity.END);
            } else {
                lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
            layout.setLayoutParams(lp);
        }
    }
}
