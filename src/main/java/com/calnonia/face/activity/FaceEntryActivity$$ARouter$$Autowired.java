/*
 * Copies route extras into FaceEntryActivity's fields by key, and the keys differ from the field
 * names, such as intent_face_url for faceUrl. String fields are written only when the key exists,
 * while int and boolean fields pass the current field value as the default.
 */
package com.calnonia.face.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Fills the route extras into FaceEntryActivity; an absent extra keeps the field's value.
 */
public class FaceEntryActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    FaceEntryActivity substitute = (FaceEntryActivity)target;
    android.content.Intent intent = substitute.getIntent();
    // hasExtra checks only the key: a house_id stored with another type, such as an int from
    // XLHolderApi's Bundle conversion of an Integer, makes getStringExtra return null and
    // overwrites houseId with null.
    if (intent.hasExtra("house_id")) substitute.houseId = intent.getStringExtra("house_id");
    if (intent.hasExtra("project_id")) substitute.projectId = intent.getStringExtra("project_id");
    // An extra of the wrong type yields the default here: a Long or Double source_type leaves the
    // field unchanged, since only Integer arguments become int extras.
    substitute.sourceType = intent.getIntExtra("source_type", substitute.sourceType);
    if (intent.hasExtra("house_role")) substitute.houseRole = intent.getStringExtra("house_role");
    substitute.faceState = intent.getIntExtra("face_state", substitute.faceState);
    if (intent.hasExtra("intent_face_url")) substitute.faceUrl = intent.getStringExtra("intent_face_url");
    if (intent.hasExtra("intent_person_id")) substitute.personId = intent.getStringExtra("intent_person_id");
    substitute.isZhenOther = intent.getBooleanExtra("intent_is_fase_zhenxin_other", substitute.isZhenOther);
    if (intent.hasExtra("intent_user_name")) substitute.name = intent.getStringExtra("intent_user_name");
    if (intent.hasExtra("intent_user_phone")) substitute.phone = intent.getStringExtra("intent_user_phone");
    substitute.onlyUpload = intent.getBooleanExtra("intent_only_upload", substitute.onlyUpload);
    substitute.cameraOnly = intent.getBooleanExtra("intent_camear_only", substitute.cameraOnly);
    substitute.isLiveTogetherData = intent.getBooleanExtra("intent_live_together", substitute.isLiveTogetherData);
    substitute.forwardOnly = intent.getBooleanExtra("intent_camera_forward_only", substitute.forwardOnly);
    substitute.isShowDelete = intent.getBooleanExtra("intent_person_show_delete", substitute.isShowDelete);
  }
}
