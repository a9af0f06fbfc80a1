/*
 * Lists the user's own person and the related persons, and drives face collection, replacement and
 * deletion for the one tapped. Loading is a two-step chain: the user's own person comes first and
 * the related persons after it. Two busy flags guard the chain, and the pull-to-refresh header
 * shows its progress. selectedPerson and faceAction carry the user's choice across the activities
 * started for results: the instruction screen, the camera or picker, the cropper and
 * UploadFaceActivity, whose returned person supplies the new face path. Area switches reported by
 * IOTManager update the area label and start an automatic refresh.
 */
package com.obbefen.iot.access.person;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obbefen.iot.access.BaseActivity;
import com.obbefen.iot.access.IOTFileProvider;
import com.obbefen.iot.access.IOTListener;
import com.obbefen.iot.access.IOTManager;
import com.obbefen.iot.access.R;
import com.obbefen.iot.access.api.ApiClient;
import com.obbefen.iot.access.area.Area;
import com.obbefen.iot.access.area.AreaManagementActivity;
import com.obbefen.iot.access.callback.Callback;
import com.obbefen.iot.access.common.ActivitySwitcher;
import com.obbefen.iot.access.common.FileUtils;
import com.obbefen.iot.access.common.Logger;
import com.obbefen.iot.access.common.PermissionUtils;
import com.obbefen.iot.access.widget.RVItemDecoration;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PersonManagementActivity extends BaseActivity implements OnRefreshListener {

    private static final String TAG = "PersonManagementActivity";
    /**
     * Request codes 1, 2 and 4 here, and PICKED_PERSON_IMAGE_ID 3 at the end of the class, must
     * stay distinct from each other and from UCrop.REQUEST_CROP, since onActivityResult tells
     * results apart only by code.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_SELECT_PICTURE = 2;
    private static final int REQUEST_COLLECT_FACE = 4;
    /**
     * onRequestPermissionsResult handles only this code and passes every other code to the
     * superclass.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 1000;
    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    private PersonAdapter adapter;
    private TextView areaNameView;
    /**
     * Busy flags for the two load steps; while either is set, a new refresh request is dropped
     * rather than queued.
     */
    private boolean isLoadingSelf;
    private boolean isLoadingRelations;
    /**
     * Set when an area switch starts an auto refresh, so onResume does not start a second load;
     * refreshPersons clears it.
     */
    private boolean pendingReload = false;

    // 当前操作的人
    private Person selectedPerson;
    // 当前操作的动作
    // 0=idle, 1=collect a face for a person without face collected yet, 2=update the face for a person with face collected, 3=delete the face for a person
    private int faceAction = 0;
    /**
     * Target file of the last camera capture; onActivityResult reads it again to rebuild the same
     * URI for cropping.
     */
    private File photoFile;
    /**
     * FileProvider authority read from the manifest; it is null when the lookup fails, which stops
     * the camera path on Android N and later.
     */
    private String authority;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        authority = getAuthority();
        super.onCreate(savedInstanceState);
        setStatusBarTextColor(true);
        // Paired with removeListener in onDestroy so area switches stop reaching this activity
        // once it is destroyed.
        IOTManager.getInstance().addListener(areaListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While an area switch's auto refresh is pending, the load is left to onRefresh; otherwise
        // each return to this screen, including from the photo flow, reloads the list.
        if (!pendingReload) {
            refreshPersons();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        IOTManager.getInstance().removeListener(areaListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.obbefen_activity_person_management;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitleText(R.string.collect_face);
        setBackClick(this::onBackClicked);

        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        ClassicsHeader header = new ClassicsHeader(this);
        header.setEnableLastTime(false);
        refreshLayout.setRefreshHeader(header);

        recyclerView = findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Later loads never hand the adapter a new list; they only call notifyDataSetChanged.
        adapter = new PersonAdapter(this, IOTManager.getInstance().getPersons());
        recyclerView.setAdapter(adapter);
        int leftRight = 5;
        int topBottom = 5;
        RVItemDecoration itemDecoration = new RVItemDecoration(leftRight, topBottom);
        recyclerView.addItemDecoration(itemDecoration);

        adapter.setOnItemClickListener(this::onPersonClicked);
        adapter.setOnItemLongClickListener(this::onPersonLongClicked);

        areaNameView = findViewById(R.id.area_name);
        areaNameView.setOnClickListener(this::onAreaClicked);
        // Sets the initial area label; areaListener updates it again on each area switch.
        postAreaNameUpdate();
    }

    private void onBackClicked(View view) {
        ActivitySwitcher.finishActivity(this);
    }

    private void onPersonClicked(View view, Person person) {
        selectedPerson = person;
        // An empty or null face path means no face yet, so the person goes through the instruction
        // screen first; a person with a face gets an update confirmation instead.
        if (TextUtils.isEmpty(person.getFacePath())) {
            faceAction = 1;
            startFaceCollection();
        } else {
            faceAction = 2;
            showFaceUpdateDialog();
        }
    }

    private void onPersonLongClicked(View view, Person person) {
        selectedPerson = person;
        // A long press differs from a tap only for persons who already have a face: it offers
        // deletion instead of replacement.
        if (TextUtils.isEmpty(person.getFacePath())) {
            faceAction = 1;
            startFaceCollection();
        } else {
            faceAction = 3;
            showDeleteFaceDialog();
        }
    }

    private void onAreaClicked(View view) {
        ActivitySwitcher.startActivity(this, AreaManagementActivity.class);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CAMERA_PERMISSION) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // The result arrays are empty when the request was interrupted
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Retries the capture, and the permission check in takePicture now passes; a denial
            // does nothing.
            takePicture();
        }
    }

    // Return the ids of the views on the title bar
    @Override
    protected int[] getTitleBarIds() {
        return new int[]{R.id.title_bar_back, R.id.title_bar_title, R.id.title_bar_content};
    }

    // Return the resource id for the status bar color
    @Override
    protected int getStatusBarResId() {
        return R.color.obbefen_title_bar_color;
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        refreshPersons();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are routed by request code. A UCrop error result is handled
        // whatever its code. Other cancellations are ignored and leave faceAction and
        // selectedPerson as they were.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_COLLECT_FACE) {
                // come here by clicking ok in the collect face instruction activity, now show the dialog to collect face
                showFaceOperationDialog();
            } else if (requestCode == REQUEST_CAMERA) {
                Uri imageUri;
                // The URI is rebuilt the same way takePicture built it, from photoFile and the
                // authority, so the cropper reads the file that the camera wrote.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    String authority = this.authority;
                    if (TextUtils.isEmpty(authority)) {
                        return;
                    }
                    imageUri = FileProvider.getUriForFile(this, authority, photoFile);
                } else {
                    imageUri = Uri.fromFile(photoFile);
                }
                if (imageUri != null) {
                    startCrop(imageUri);
                } else {
                    showToastAsync(getString(R.string.toast_cannot_retrieve_selected_image));
                }
            } else if (requestCode == REQUEST_SELECT_PICTURE) {
                Uri selectedUri = data.getData();
                if (selectedUri != null) {
                    startCrop(selectedUri);
                } else {
                    showToastAsync(getString(R.string.toast_cannot_retrieve_selected_image));
                }
            } else if (requestCode == PICKED_PERSON_IMAGE_ID) {
                // UploadFaceActivity is started with this code in handleCropResult, and its result
                // carries the updated person.
                onPersonPicked(data);
            } else if (requestCode == UCrop.REQUEST_CROP) {
                // A successful crop has written crop.jpg in the cache directory, the file named in
                // startCrop.
                handleCropResult(data);
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        }
    }

    private void refreshPersons() {
        // Clears the flag set by an area switch, whether this run came from onResume,
        // pull-to-refresh or the auto refresh.
        pendingReload = false;
        loadSelfPerson();
    }

    private void loadSelfPerson() {
        // A load already in flight makes this call a no-op; the refresh header is left for the
        // running chain to finish.
        if (isLoadingSelf || isLoadingRelations) {
            return;
        }
        isLoadingSelf = true;
        IOTManager.getInstance().loadMyselfPerson(new Callback<Person>() {
            @Override
            public void onSuccess(Person result) {
                // Cleared before the next step; otherwise loadRelationPersons would see the busy
                // flag and return at once, leaving the header spinning.
                isLoadingSelf = false;
                loadRelationPersons();
            }

            @Override
            public void onError(int code, String message) {
                isLoadingSelf = false;
                // The chain stops at the first failure: related persons are not loaded and the
                // list is not redrawn.
                finishRefreshing(false);
            }
        });
    }

    private void loadRelationPersons() {
        if (isLoadingSelf || isLoadingRelations) {
            return;
        }
        isLoadingRelations = true;
        IOTManager.getInstance().loadRelationalPersons(new Callback<List<Person>>() {
            @Override
            public void onSuccess(List<Person> result) {
                isLoadingRelations = false;
                // Both outcomes redraw the list; only the success flag given to the header
                // differs.
                finishRefreshing(true);
                postPersonsChanged();
            }

            @Override
            public void onError(int code, String message) {
                isLoadingRelations = false;
                finishRefreshing(false);
                postPersonsChanged();
            }
        });
    }

    private void triggerAutoRefresh() {
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }

    private void finishRefreshing(boolean success) {
        if (refreshLayout != null) {
            refreshLayout.finishRefresh(success);
        }
    }

    private void postPersonsChanged() {
        // Callers include load callbacks, so the adapter update is posted to the UI thread.
        runOnUiThread(this::notifyAdapter);
    }

    private void notifyAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void postAreaNameUpdate() {
        runOnUiThread(this::updateAreaName);
    }

    private void updateAreaName() {
        String areaName = getString(R.string.choose_area);
        Area area = IOTManager.getInstance().getCurrentArea();
        // With no current area, the label keeps the choose-area prompt.
        if (area != null) {
            areaName = area.getName();
        }
        areaNameView.setText(areaName);
    }

    private final IOTListener areaListener = new IOTListener() {
        @Override
        public void onAreaSwitch(Area area) {
            super.onAreaSwitch(area);
            // The label update is posted to the UI thread. autoRefresh then shows the header and
            // starts the refresh that reaches onRefresh, which reloads the list and clears
            // pendingReload.
            postAreaNameUpdate();
            pendingReload = true;
            triggerAutoRefresh();
        }
    };

    private void takePicture() {
        // Without the permission, the request is made and this call ends;
        // onRequestPermissionsResult calls back here after a grant.
        if (!PermissionUtils.hasPermission(this, "android.permission.CAMERA")) {
            PermissionUtils.requestPermission(this, "android.permission.CAMERA", REQUEST_CAMERA_PERMISSION);
            return;
        }
        PackageManager pm = getPackageManager();
        boolean isSystemHasCamera = (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) ||
                pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT));
        // With no camera feature reported, the method returns without any message.
        if (!isSystemHasCamera) {
            return;
        }

        // 调用系统相机
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        String timestamp = timeStampFormat.format(new Date());
        // Names are timestamps to the second in the default locale, so two captures in the same
        // second map to the same file name.
        String fileName = timestamp + ".jpg";
        File storageDir = FileUtils.getExternalFilesDir(this, Environment.DIRECTORY_PICTURES);
        File imageFile = FileUtils.getOrCreateFile(storageDir, fileName);
        if (imageFile == null) {
            return;
        }
        // Stored before the camera is launched, because onActivityResult needs it to find the
        // photo.
        photoFile = imageFile;

        Uri imageUri;
        // From Android N, file URIs handed to other apps are refused, so a FileProvider content
        // URI is used, with read and write grants so that the camera app can write to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authority = this.authority;
            if (TextUtils.isEmpty(authority)) {
                return;
            }
            imageUri = FileProvider.getUriForFile(this, authority, photoFile);
        } else {
            imageUri = Uri.fromFile(imageFile);
        }

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        // The photo is found through photoFile, which the REQUEST_CAMERA branch reads, rather than
        // through the result intent.
        startActivityForResult(takePictureIntent, REQUEST_CAMERA);
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // From KitKat on, the pick is limited to a single JPEG or PNG image.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png"});
        }
        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.label_select_picture));
        startActivityForResult(chooserIntent, REQUEST_SELECT_PICTURE);
    }

    private void startCrop(@NonNull Uri uri) {
        String destinationFileName = "crop.jpg";
        // The cropped image always goes to the same cache file, so each crop overwrites the
        // previous one.
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), destinationFileName)));
        uCrop = configureCrop(uCrop);
        uCrop.start(this);
    }

    private void handleCropResult(@NonNull Intent data) {
        Uri resultUri = UCrop.getOutput(data);
        if (resultUri != null) {
            boolean newFace = false;
            // faceAction decides whether the upload creates a face (1) or replaces one (2); 0 or 3
            // means no collection is under way, and the cropped image is dropped.
            switch (faceAction) {
                case 1:
                    newFace = true;
                    break;
                case 2:
                    newFace = false;
                    break;
                default:
                    return;
            }
            // Its result comes back under PICKED_PERSON_IMAGE_ID and is handled in onPersonPicked.
            UploadFaceActivity.start(this, resultUri, PICKED_PERSON_IMAGE_ID, selectedPerson, newFace);
        } else {
            showToastAsync(getString(R.string.toast_cannot_retrieve_cropped_image));
        }
    }

    private void handleCropError(@NonNull Intent data) {
        final Throwable cropError = UCrop.getError(data);
        // The error may be absent; the toast is shown either way.
        if (cropError != null) {
            Logger.infoWithThrowable(TAG, "handleCropError: ", cropError);
        }
        showToastAsync(getString(R.string.picture_crop_error));
    }

    private UCrop configureCrop(@NonNull UCrop uCrop) {
        final int width = 720;
        final int height = 1280;

        // Locks a 3:4 crop and caps the output at 720 by 1280. For example, a 3000 by 4000 crop is
        // scaled by the smaller factor, 720/3000 = 0.24 rather than 1280/4000 = 0.32, giving 720
        // by 960.
        uCrop = uCrop.withAspectRatio(3, 4).withMaxResultSize(width, height);

        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setCompressionQuality(100);
        // Hiding the bottom controls and disabling free-style cropping keep the user from changing
        // the 3:4 frame.
        options.setHideBottomControls(true);
        options.setFreeStyleCropEnabled(false);
        uCrop = uCrop.withOptions(options);

        return uCrop;
    }

    private void showFaceUpdateDialog() {
        Dialog dialog = new Dialog(this, com.obbefen.iot.access.R.style.obbefen_bottom_dialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.obbefen_dialog_bottom, null);
        TextView messageView = contentView.findViewById(R.id.message);
        View okView = contentView.findViewById(R.id.ok);
        View cancelView = contentView.findViewById(R.id.cancel);

        // The dialog only confirms the update, naming the selected person; the photo source choice
        // comes after OK.
        messageView.setText(getString(R.string.update_face_format, selectedPerson.getName()));
        okView.setOnClickListener(v -> onUpdateConfirmed(dialog, v));
        cancelView.setOnClickListener(v -> onUpdateCancelled(dialog, v));

        dialog.setContentView(contentView);
        // Read after setContentView, because a view inflated with a null parent has no layout
        // params until the dialog attaches it. The width is then set to the full screen width so
        // the sheet spans the bottom edge.
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        layoutParams.width = metrics.widthPixels;
        contentView.setLayoutParams(layoutParams);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.obbefen_bottom_dialog_animation);
        dialog.show();
    }

    private void onUpdateConfirmed(Dialog dialog, View view) {
        // Updates skip the instruction screen and go straight to the photo source choice.
        faceAction = 2;
        showFaceOperationDialog();
        dialog.dismiss();
    }

    private static void onUpdateCancelled(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Uses the same bottom sheet layout as the update dialog, with the delete message; OK deletes
     * straight away without asking for a photo.
     */
    private void showDeleteFaceDialog() {
        Dialog dialog = new Dialog(this, com.obbefen.iot.access.R.style.obbefen_bottom_dialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.obbefen_dialog_bottom, null);
        TextView messageView = contentView.findViewById(R.id.message);
        View okView = contentView.findViewById(R.id.ok);
        View cancelView = contentView.findViewById(R.id.cancel);

        messageView.setText(getString(R.string.delete_face_format, selectedPerson.getName()));
        okView.setOnClickListener(v -> onDeleteConfirmed(dialog, v));
        cancelView.setOnClickListener(v -> onDeleteCancelled(dialog, v));

        dialog.setContentView(contentView);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        layoutParams.width = metrics.widthPixels;
        contentView.setLayoutParams(layoutParams);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.obbefen_bottom_dialog_animation);
        dialog.show();
    }

    private void onDeleteConfirmed(Dialog dialog, View view) {
        // Deletion starts no other activity, and with faceAction at 3 any later crop result would
        // be dropped by handleCropResult.
        faceAction = 3;
        deleteSelectedFace();
        dialog.dismiss();
    }

    private static void onDeleteCancelled(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Shown after the instruction screen for a new face, or after an update is confirmed; each
     * choice dismisses the sheet before starting its activity.
     */
    private void showFaceOperationDialog() {
        Dialog dialog = new Dialog(this, com.obbefen.iot.access.R.style.obbefen_bottom_dialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.obbefen_dialog_face_operation, null);
        View takePictureView = contentView.findViewById(R.id.take_picture);
        View selectPictureView = contentView.findViewById(R.id.select_picture);
        View cancelView = contentView.findViewById(R.id.cancel);

        takePictureView.setOnClickListener(view -> onTakePictureClicked(dialog, view));
        selectPictureView.setOnClickListener(view -> onSelectPictureClicked(dialog, view));
        cancelView.setOnClickListener(view -> onOperationCancelled(dialog, view));

        dialog.setContentView(contentView);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        layoutParams.width = metrics.widthPixels;
        contentView.setLayoutParams(layoutParams);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.obbefen_bottom_dialog_animation);
        dialog.show();
    }

    private void onTakePictureClicked(Dialog dialog, View view) {
        dialog.dismiss();
        takePicture();
    }

    private void onSelectPictureClicked(Dialog dialog, View view) {
        dialog.dismiss();
        pickImage();
    }

    private static void onOperationCancelled(Dialog dialog, View view) {
        dialog.dismiss();
    }

    private void startFaceCollection() {
        CollectFaceInstructionActivity.launchForResult(this, REQUEST_COLLECT_FACE);
    }

    private void deleteSelectedFace() {
        IOTManager.getInstance().deleteFace(selectedPerson, new Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (result) {
                    // Clearing the path makes a later tap treat this person as having no face; a
                    // false result changes nothing.
                    selectedPerson.setFacePath("");
                    IOTManager.getInstance().updatePerson(selectedPerson);
                    showToastAsync(getString(R.string.delete_face_success));
                    postPersonsChanged();
                }
            }

            @Override
            public void onError(int code, String message) {
            }
        });
    }

    private void showToastAsync(String text) {
        // Posted to the UI thread because callers include load and delete callbacks.
        runOnUiThread(() -> showToast(text));
    }

    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    private void onPersonPicked(@NonNull Intent data) {
        // The returned person is used only for its face path, and the change is applied to
        // selectedPerson, the person tapped before the flow began.
        Person person = (Person) data.getSerializableExtra("person");
        if (person == null) return;
        String facePath = person.getFacePath();
        if (TextUtils.isEmpty(facePath)) return;
        String host = ApiClient.getHost();
        // The host and the path are joined with nothing between them, so either the host ends in a
        // slash or the path starts with one.
        facePath = host + facePath;
        selectedPerson.setFacePath(facePath);
        IOTManager.getInstance().updatePerson(selectedPerson);
        postPersonsChanged();
    }

    private String getAuthority() {
        String authority = null;
        Context context = this;
        try {
            PackageManager packageManager = context.getPackageManager();
            // Looks up the manifest entry for IOTFileProvider to learn its authority string.
            ProviderInfo providerInfo = packageManager.getProviderInfo(
                    new ComponentName(context, IOTFileProvider.class),
                    PackageManager.MATCH_DEFAULT_ONLY
            );
            // Any failure, such as the provider missing from the manifest, leaves null; callers
            // treat an empty authority as no camera path on Android N and later.
            authority = providerInfo.authority;
        } catch (Exception e) {
        }
        return authority;
    }

    /**
     * Request code 3 for the UploadFaceActivity result, which onActivityResult passes to
     * onPersonPicked.
     */
    private static final int PICKED_PERSON_IMAGE_ID = 3;
}
