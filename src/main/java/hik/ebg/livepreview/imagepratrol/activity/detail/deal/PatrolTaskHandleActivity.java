/*
 * Shows the patrol task handling screen by inflating its layout and does nothing else.
 */
package hik.ebg.livepreview.imagepratrol.activity.detail.deal;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import hik.ebg.livepreview.R;

public class PatrolTaskHandleActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patrol_task_handle);
    }
}
