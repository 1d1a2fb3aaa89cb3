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

/**
 * Hosts two ContactsFragment pages, all and favorites, and keeps the tabs and the pager in step in
 * both directions.
 */
public class PhoneBookActivity extends BaseActivity implements ViewPager.e, TabLayout.c {
    Toolbar toolbar;
    TabLayout tabLayout;
    TabLayout.f allTab;
    TabLayout.f favoritesTab;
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
        a(toolbar);

        ActionBar actionBar = a();
        if (actionBar != null) {
            actionBar.a();
            actionBar.a(getString(R.string.contacts));
        }

        tabLayout = findViewById(R.id.tabLayout);

        // Tabs are added in the same order as the pages at 537–538, so a tab's index is the page's
        // index.
        allTab = tabLayout.b();
        allTab.a(R.layout.badge_tab_layout);

        favoritesTab = tabLayout.b();
        favoritesTab.a(R.layout.badge_tab_layout);

        tabLayout.a(allTab);
        tabLayout.a(favoritesTab);

        allTabLabel = allTab.a().findViewById(R.id.tvTabLabel);
        allTabLabel.setText(getString(R.string.all));

        favoritesTabLabel = favoritesTab.a().findViewById(R.id.tvTabLabel);
        favoritesTabLabel.setText(getString(R.string.favourites));

        // Both badges start hidden.
        TextView allBadge = allTab.a().findViewById(R.id.tvTabBadge);
        allBadge.setVisibility(View.GONE);
        TextView badge = favoritesTab.a().findViewById(R.id.tvTabBadge);
        badge.setVisibility(View.GONE);

        tabLayout.a();

        tabLayout.a(this);

        viewPager = findViewById(R.id.viewPager);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(ContactsFragment.newInstance(ContactsFragment.ContactType.all));
        pagerAdapter.addFragment(ContactsFragment.newInstance(ContactsFragment.ContactType.favorite));
        viewPager.c();

        viewPager.a(pagerAdapter);
        viewPager.a(this);
    }

    @Override
    public final void a(int position) {
        tabLayout.a(position).e();
    }

    @Override
    public final void a(TabLayout.f tab) {
        viewPager.c(tab.c());
    }

    @Override
    public void onBackPressed() {
            ((RootActivity) getParent()).onChildBackPressed();
    }

    @Override
    public final void a(int position, float positionOffset) {

    }

    @Override
    public final void b(int state) {

    }
}
