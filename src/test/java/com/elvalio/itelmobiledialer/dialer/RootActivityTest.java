/*
 * Checks the root's tab host. It expects three tabs with Dialer first and shown at start, and
 * openTab returning the call log and phone book activities. It also checks that showDialer
 * switches the current child back to the dialer after another tab was opened.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TabWidget;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.AppTestBase;
import com.elvalio.itelmobiledialer.calllog.CallLogActivity;
import com.elvalio.itelmobiledialer.phonebook.PhoneBookActivity;

import org.junit.Test;

public class RootActivityTest extends AppTestBase {

    @Test
    public void startShowsTheTabsAndShowDialerReachesTheDialer() {
        startRoot();
        TabWidget tabs = root.getTabHost().getTabWidget();
        assertEquals(3, tabs.getTabCount());
        assertEquals("Dialer", ((TextView) tabs.getChildTabViewAt(0).findViewById(android.R.id.title)).getText().toString());
        assertTrue(root.getCurrentActivity() instanceof ITelMobileDialerGUI);
        assertTrue(openTab("calllog") instanceof CallLogActivity);
        assertTrue(openTab("phonebook") instanceof PhoneBookActivity);

        root.showDialer();
        assertTrue(root.getCurrentActivity() instanceof ITelMobileDialerGUI);
    }
}
