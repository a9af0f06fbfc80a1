/*
 * Shows the face-collection instructions and returns RESULT_OK to the starting activity only when
 * the user ticks the agreement box and presses OK. The OK button's enabled state follows the
 * checkbox: it is set once during setup and again on every change. Tapping the agreement text
 * opens the full agreement page, and back finishes without setting a result.
 */
package com.obbefen.iot.access.person;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obbefen.iot.access.BaseActivity;
import com.obbefen.iot.access.R;
import com.obbefen.iot.access.common.ActivitySwitcher;

public class CollectFaceInstructionActivity extends BaseActivity {

    public static void launchForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, CollectFaceInstructionActivity.class);
        ActivitySwitcher.startActivityForResultWithSlide(activity, intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTextColor(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.obbefen_activity_collect_face_instruction;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitleText(R.string.collect_face_instruction);
        setBackClick(this::onBackClicked);

        View ok = findViewById(R.id.ok);
        ok.setOnClickListener(this::onOkClicked);

        CheckBox agree = findViewById(R.id.agree);
        agree.setOnCheckedChangeListener((buttonView, isChecked) -> onAgreeCheckedChanged(ok, buttonView, isChecked));

        TextView agreement = findViewById(R.id.face_recognition_agreement);
        agreement.setOnClickListener(this::onAgreementClicked);

        // The checked-change listener fires only on later changes, so the button's first state is
        // copied here; a box restored as checked leaves OK enabled.
        ok.setEnabled(agree.isChecked());
    }

    /**
     * No result is set, so the caller receives RESULT_CANCELED, and PersonManagementActivity then
     * does not open its photo source dialog.
     */
    private void onBackClicked(View view) {
        ActivitySwitcher.finishActivity(this);
    }

    private void onOkClicked(View view) {
        // PersonManagementActivity goes on to offer camera or gallery only for this result code.
        setResult(RESULT_OK);
        ActivitySwitcher.finishActivity(this);
    }

    /**
     * Static because the OK button arrives as a parameter captured by the lambda in initViews, not
     * through a field.
     */
    private static void onAgreeCheckedChanged(View view, CompoundButton buttonView, boolean isChecked) {
        view.setEnabled(isChecked);
    }

    private void onAgreementClicked(View view) {
        FaceRecognitionAgreementActivity.launch(this);
    }

    @Override
    protected int[] getTitleBarIds() {
        return new int[]{R.id.title_bar_back, R.id.title_bar_title, R.id.title_bar_content};
    }

    @Override
    protected int getStatusBarResId() {
        return R.color.obbefen_title_bar_color;
    }
}
