/*
 * A TabActivity with four tabs, each hosting its own activity through an Intent, driven by a
 * RadioGroup instead of the tab indicators. The public tag constants are used both to add tabs and
 * to select them. Selecting the daily or services tab also sends a broadcast.
 */
package jeez.pms.mobilesys;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TabHost;

import jeez.pms.mobilesys.work.WorkActivity1;

/**
 * The main screen login opens: four tabs (work, address book, daily, services) switched by the
 * radio buttons at the bottom.
 */
public class TabHostActivity1 extends TabActivity {
    /**
     * The same tag is used by addTab and setCurrentTabByTag, and a selected tag must match one
     * that was added.
     */
    public static final String TAB_Work = "Work";
    public static final String TAB_AddressBook = "AddressBook";
    public static final String TAB_RiChang = "RiChang";
    public static final String TAB_Server = "Server";
    private TabHost mTabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as the framework requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tabhost1);
        // Registration lets AppManager close this screen along with the rest of the app at logout.
        AppManager.getAppManager().addActivity(this);
        mTabHost = getTabHost();
        addTab(TAB_Work, WorkActivity1.class);
        addTab(TAB_AddressBook, AddressBookActivity1.class);
        addTab(TAB_RiChang, RiChangActivity.class);
        addTab(TAB_Server, ServerActivity.class);
        RadioGroup group = (RadioGroup) findViewById(R.id.rg_tabs);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_work) {
                    mTabHost.setCurrentTabByTag(TAB_Work);
                } else if (checkedId == R.id.rb_addressbook) {
                    mTabHost.setCurrentTabByTag(TAB_AddressBook);
                } else if (checkedId == R.id.rb_richang) {
                    mTabHost.setCurrentTabByTag(TAB_RiChang);
                    // Sent on every selection of this tab, after the switch, so listeners for this
                    // action hear each visit.
                    sendBroadcast(new Intent("richang"));
                } else if (checkedId == R.id.rb_server) {
                    mTabHost.setCurrentTabByTag(TAB_Server);
                    // Same pattern for the services tab, with action "serve".
                    sendBroadcast(new Intent("serve"));
                }
            }
        });
        // Opens on the work tab. The RadioGroup listener only reacts to checks, so no broadcast is
        // sent here.
        mTabHost.setCurrentTabByTag(TAB_Work);
    }

    private void addTab(String tag, Class<?> content) {
        // The indicator text is just the tag; navigation is done by the radio group.
        mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(tag).setContent(new Intent(this, content)));
    }
}
