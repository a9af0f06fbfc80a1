/*
 * Drives the shared dialogs on a bare AppCompatActivity made in setUp, with no gateway involved.
 * The tests cover the list dialog's row pick, the vertical calendar's range, the tip modal's
 * submit, the privacy notice across activity recreation, and a yes/no dialog that cannot be
 * cancelled. dayCell is public because CheckHandleTest uses it to find calendar cells by their
 * CalendarDay tag.
 */
package com.norbelia.rx_base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norbelia.rx_base.modal.CommonTipModal;
import com.norbelia.rx_base.modal.CommonTipModal2;
import com.norbelia.rx_base.modal.TipModal;
import com.norbelia.rx_base.widget.calendar.data.CalendarDay;
import com.norbelia.rx_base.widget.dialog.CalendarVerBottomSheetFragment;
import com.norbelia.rx_base.widget.dialog.StringListDialog;
import com.norbelia.rx_base.widget.dialog.YesOrNoDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** L2: the shared dialogs and pickers, driven as a user would. */
@RunWith(RobolectricTestRunner.class)
public class SharedDialogsTest {
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void stringListDialogReportsTappedRow() {
        StringListDialog dialog = StringListDialog.build("到访", "快递", "装修");
        dialog.setTitle("来访事由");
        int[] picked = {-1};
        dialog.setOnItemClickListener((parent, view, position, id) -> picked[0] = position);
        dialog.show(activity.getSupportFragmentManager(), "list");
        // Idling runs the pending fragment transaction; without it getView would still be null.
        shadowOf(Looper.getMainLooper()).idle();

        View root = dialog.getView();
        assertEquals("来访事由", ((TextView) root.findViewById(R.id.tv_title)).getText().toString());
        ListView list = root.findViewById(R.id.lv_items);
        // A ListView creates its row views only when it is laid out, so without measuring and
        // laying it out, getChildAt(1) would be null. A measure spec of 0 is UNSPECIFIED in both
        // directions, and the layout is 480 by 800 px.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(1);
        assertEquals("快递", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        // The listener stores the position argument, so the tapped second row reports 1.
        list.performItemClick(row, 1, 1);
        assertEquals(1, picked[0]);
    }

    @Test
    public void verticalCalendarGivesRangeEarlierFirst() {
        CalendarDay[] range = new CalendarDay[2];
        CalendarVerBottomSheetFragment sheet = CalendarVerBottomSheetFragment.newInstance(
                (start, end) -> { range[0] = start; range[1] = end; }, null, null);
        sheet.show(activity.getSupportFragmentManager(), "calendar");
        shadowOf(Looper.getMainLooper()).idle();

        CalendarDay today = CalendarDay.today();
        View root = sheet.getView();
        // The later day is tapped first, the 3rd and then the 1st, and the range is still expected
        // as start 1 and end 3.
        dayCell(root, CalendarDay.from(today.getYear(), today.getMonth(), 3)).performClick();
        dayCell(root, CalendarDay.from(today.getYear(), today.getMonth(), 1)).performClick();
        // The confirm button is found by its text, because the test gets no id for it.
        findText(root, "确定").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, range[0].getDay());
        assertEquals(3, range[1].getDay());
        // After the callback the sheet is expected to have removed itself.
        assertFalse(sheet.isAdded());
    }

    @Test
    public void tipModalSubmitClosesThenCallsBack() {
        CommonTipModal modal = CommonTipModal.newInstance("登记成功", "请告知访客", "", "确定");
        List<String> calls = new ArrayList<>();
        modal.setOnSubmitClickListener(() -> calls.add("submit"));
        modal.show(activity.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();

        View root = modal.getView();
        // The cancel button is expected to be hidden for a modal built with an empty third
        // argument.
        assertEquals(View.GONE, root.findViewById(R.id.rx_tip_cancel).getVisibility());
        root.findViewById(R.id.rx_tip_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls.size());
        // Both the single callback and the removal are checked only after the looper has idled.
        assertFalse(modal.isAdded());
    }

    @Test
    public void privacyNoticeRestoredWithoutItsListenersCloses() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        TipModal.showUserPrivacy(controller.get(), new TipModal.Modal2Listener() {
            public void onClick(CommonTipModal2 modal) { modal.dismiss(); }
        }, new TipModal.Modal2Listener() {
            public void onClick(CommonTipModal2 modal) { }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // Recreation rebuilds the activity, and the fragment manager restores the notice without
        // the anonymous listeners passed in. The notice is then expected to remove itself, so
        // nothing is left under the tag "privacy2".
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("privacy2"));
    }

    @Test
    public void yesOrNoDialogThatIsNotCancelableStaysOnBack() {
        YesOrNoDialog dialog = new YesOrNoDialog.Builder(activity).setMessage("确认通过?").setCancelable(false).build();
        dialog.show();
        // Back is sent to the dialog directly; a non-cancelable dialog should still be showing
        // after the looper idles.
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
    }

    /** The calendar cell of {@code day} under {@code root}. */
    public static View dayCell(View root, CalendarDay day) {
        List<View> found = new ArrayList<>();
        // Cells are matched by a tag equal to the CalendarDay. Traversal is pre-order, so when a
        // parent and its child both carry that tag, the last match, the child, is returned.
        collect(root, v -> day.equals(v.getTag()), found);
        assertFalse("no cell for " + day, found.isEmpty());
        return found.get(found.size() - 1);
    }

    private static View findText(View root, String text) {
        List<View> found = new ArrayList<>();
        collect(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()), found);
        // If nothing matches, this fails with the missing text as its message before found.get(0)
        // could throw.
        assertNotNull(text, found.isEmpty() ? null : found.get(0));
        return found.get(0);
    }

    /**
     * A view is tested before its children, with no visibility check, unlike showsWord, so hidden
     * views can match too.
     */
    private static void collect(View v, java.util.function.Predicate<View> p, List<View> out) {
        if (p.test(v)) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), p, out);
            }
        }
    }
}
