package jeez.pms.mobilesys.jztuya;

/**
 * Doodle on a photo before it is attached (extras "path", "position"). It is the doodle editor
 * TuyaActivity: it answers result 1 with "position" and the edited image under "url".
 */
public class ImageTuyaActivity extends TuyaActivity {
}
