/*
 * Hosts the contacts screen: a toolbar, two tabs, and a ViewPager whose two ContactsFragment pages
 * show all contacts and favorites. The activity listens to both widgets and keeps them in step.
 * Choosing a tab moves the pager, and swiping the pager selects the tab at the same index. Back
 * presses are passed to the parent activity, cast to RootActivity, so this activity must be hosted
 * as a child of one.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.elvalio.itelmobiledialer.customview.TabPagerAdapter;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.itelmobiledialer.util.DurationFormatter;
import com.elvalio.mobiledialer.fonogulf.m_star_23117.R;

public class PhoneBookActivity extends BaseActivity implements ViewPager.OnPageChangeListener, TabLayout.OnTabSelectedListener {
    Toolbar toolbar;
    TabLayout tabLayout;
    TabLayout.Tab allTab;
    TabLayout.Tab favoritesTab;
    TabPagerAdapter pagerAdapter;
    ViewPager viewPager;
    TextView allTabLabel;
    TextView favoritesTabLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DurationFormatter.apply(this);

        setContentView(R.layout.phonebook_main);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
            actionBar.setTitle(getString(R.string.contacts));
        }

        tabLayout = findViewById(R.id.tabLayout);

        // Tabs are added in the same order as the pages below, so a tab's index is the page's
        // index.
        allTab = tabLayout.newTab();
        // Each tab uses a custom view with a label and a badge. The badges are hidden further
        // down.
        allTab.setCustomView(R.layout.badge_tab_layout);

        favoritesTab = tabLayout.newTab();
        favoritesTab.setCustomView(R.layout.badge_tab_layout);

        tabLayout.addTab(allTab);
        tabLayout.addTab(favoritesTab);

        allTabLabel = allTab.getCustomView().findViewById(R.id.tvTabLabel);
        allTabLabel.setText(getString(R.string.all));

        favoritesTabLabel = favoritesTab.getCustomView().findViewById(R.id.tvTabLabel);
        favoritesTabLabel.setText(getString(R.string.favourites));

        TextView allBadge = allTab.getCustomView().findViewById(R.id.tvTabBadge);
        allBadge.setVisibility(View.GONE);
        TextView badge = favoritesTab.getCustomView().findViewById(R.id.tvTabBadge);
        badge.setVisibility(View.GONE);

        // Existing listeners are removed first, leaving this activity as the only tab listener.
        // The pager is treated the same way below.
        tabLayout.clearOnTabSelectedListeners();

        tabLayout.addOnTabSelectedListener(this);

        viewPager = findViewById(R.id.viewPager);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        // The order here must match the tabs: page 0 is all contacts and page 1 is favorites.
        pagerAdapter.addFragment(ContactsFragment.newInstance(ContactsFragment.ContactType.all));
        pagerAdapter.addFragment(ContactsFragment.newInstance(ContactsFragment.ContactType.favorite));
        viewPager.clearOnPageChangeListeners();

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public final void onPageSelected(int position) {
        // Selecting the tab calls onTabSelected, which sets the pager to the page it is already
        // showing.
        tabLayout.getTabAt(position).select();
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * getParent() is the activity that embeds this one. It is cast to RootActivity, so back
     * handling works only when that is the host.
     */
    @Override
    public void onBackPressed() {
            ((RootActivity) getParent()).onChildBackPressed();
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public final void onPageScrollStateChanged(int state) {

    }
}
