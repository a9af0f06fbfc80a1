/*
 * With the gateway running, opens AuthNewActivity for project P1 and opens the search page from
 * the 查询 entry. It searches for 张, taps 张三 and checks that the detail intent names U1. It also
 * checks that the gateway received a searchByNameOrPhone request whose param was 张. The search
 * page is the fragment tagged "search", read through searchPage.
 */
package com.norbelia.sunacnode;

import static com.norbelia.ModulesIoc.assertTappable;
import static com.norbelia.ModulesIoc.tapRow;
import static com.norbelia.ModulesIoc.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.fragment.app.Fragment;

import com.norbelia.ModulesIoc;
import com.norbelia.rx_base.widget.BaseSearchBar;
import com.norbelia.zx_info.auth.AuthNewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ioc.IocGateway;

/** G2: a resident found by name in the tree's search is picked like one found in the tree. */
@RunWith(RobolectricTestRunner.class)
public class SearchUserTest {
    private IocGateway gw;

    @Before
    public void setUp() throws Exception {
        gw = ModulesIoc.start();
    }

    @After
    public void tearDown() {
        gw.stop();
    }

    @Test
    public void residentFoundByName() throws Exception {
        AuthNewActivity a = Robolectric.buildActivity(AuthNewActivity.class,
                new Intent().putExtra("project_id", "P1")).setup().get();
        // The search entry is not there right after setup, so the test waits for it before
        // checking it.
        waitUntil(() -> a.findViewById(R.id.search_layout) != null);
        assertTappable(a.findViewById(R.id.search_layout), "查询");
        a.findViewById(R.id.search_layout).performClick();
        // The search fragment appears after the click, not at once, hence the wait.
        waitUntil(() -> searchPage(a) != null);
        BaseSearchBar bar = searchPage(a).findViewById(R.id.search_layout);
        bar.getEditText().setText("张");
        // The editor action with IME_ACTION_SEARCH acts as the keyboard's search key; setting the
        // text alone is not what sends the search.
        bar.getEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        tapRow(() -> searchPage(a), "张三");

        Intent detail = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("U1", detail.getStringExtra("intent_person_id"));
        // The gateway's received requests are filtered by path suffix, and the first match's param
        // query value must be exactly the typed text.
        assertEquals("张", gw.received().stream().filter(r -> r.path.endsWith("searchByNameOrPhone"))
                .findFirst().get().query.get("param"));
    }

    /**
     * Returns null until a fragment tagged "search" exists with a view, which is what the waits
     * above test for.
     */
    private static View searchPage(AuthNewActivity a) {
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("search");
        return f == null ? null : f.getView();
    }
}
