package jeez.pms.mobilesys.undertakecheck;

/** The photos of a recheck issue: the check-item picture screen, opened for a recheck. */
public class RecheckPictureActivity extends PictureActivity2 {
}
