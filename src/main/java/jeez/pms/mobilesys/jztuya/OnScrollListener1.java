package jeez.pms.mobilesys.jztuya;

/** Told where a MyHorizontalScrollView is after it scrolls. */
public interface OnScrollListener1 {
	void onLeft();

	void onRight();

	void onScroll();
}
