/*
 * Fills ImagePatrolRecordActivity's patrolType from the int extra "intent_patrol_type" of the
 * activity's launching intent. When the extra is absent, getIntExtra returns the field's current
 * value, so the field's initializer stays in effect.
 */
package hik.ebg.livepreview.imagepratrol.activity.report;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ImagePatrolRecordActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ImagePatrolRecordActivity substitute = (ImagePatrolRecordActivity)target;
    substitute.patrolType = substitute.getIntent().getIntExtra("intent_patrol_type", substitute.patrolType);
  }
}
