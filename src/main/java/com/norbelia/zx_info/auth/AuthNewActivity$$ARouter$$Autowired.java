package com.norbelia.zx_info.auth;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class AuthNewActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // Sets projectId from the "project_id" intent extra, which is null when the extra is absent.
    AuthNewActivity substitute = (AuthNewActivity)target;
    substitute.projectId = substitute.getIntent().getStringExtra("project_id");
  }
}
