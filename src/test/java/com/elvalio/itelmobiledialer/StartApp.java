/*
 * Starts the root activity against a local money server and collects what the screen shows into
 * one text block. It records the tab titles and the money transfer button label, then opens the
 * call log, phone book and dialer tabs in turn and records every visible text in each child
 * window. The block is printed at the end. The server lives only inside the try block, so it is
 * closed after printing or as soon as a step throws.
 */
package com.elvalio.itelmobiledialer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.elvalio.mobiledialer.fonogulf.m_star_23117.R;

import moneyserver.MoneyServer;

/**
 * The start command (README): launches RootActivity under Robolectric, with the replacement money
 * server on loopback, and prints what the screen shows, tab by tab.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        // The port comes from the app's own integer resource, so the server listens where the app
        // will connect.
        try (MoneyServer server = new MoneyServer(
                RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.money_server_port), MoneyServer.DATA)) {
            startRoot();
            TabWidget tabs = root.getTabHost().getTabWidget();
            StringBuilder screen = new StringBuilder("Root screen, tabs:");
            for (int i = 0; i < tabs.getTabCount(); i++) {
                screen.append(" [").append(((TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title)).getText()).append(']');
            }
            screen.append("\nButton: ").append(((TextView) root.findViewById(R.id.money_transfer)).getText());
            for (String tag : new String[]{"calllog", "phonebook", "dialer"}) {
                openTab(tag);
                screen.append("\nCurrent child ").append(root.getCurrentActivity().getClass().getSimpleName()).append(':');
                texts(root.getCurrentActivity().getWindow().getDecorView(), screen);
            }
            System.out.println(screen);
        }
    }

    private static void texts(View view, StringBuilder screen) {
        // An invisible view is dropped together with its whole subtree, so hidden pages add
        // nothing to the output.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field falls back to its hint, and when both are empty the view adds no line
            // at all.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) screen.append("\n  ").append(view.getClass().getSimpleName()).append(": ").append(shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), screen);
        }
    }
}
