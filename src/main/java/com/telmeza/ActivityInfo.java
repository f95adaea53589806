/*
 * Builds a four-tab help screen: a view pager gets its pages from an adapter that keeps fragments
 * and titles in two parallel lists, and the tab strip is bound to the pager so it takes its labels
 * from those titles. The order of the addFragment calls is the tab order, and all four are added
 * before the adapter is set, so the pager sees the full count from its first layout.
 */
package com.telmeza;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.dravitor.corrupting.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Help screen: tabs for usage, about, the device's sensors and the app list.
 */
public class ActivityInfo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        ViewPager viewPager = findViewById(R.id.viewpager);
        // The adapter uses the activity's support fragment manager, which keeps the tab fragments
        // tied to this activity.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new FragmentUsage(), getString(R.string.help_tab_usage));
        adapter.addFragment(new FragmentAbout(), getString(R.string.help_tab_about));
        adapter.addFragment(new FragmentSensorList(), getString(R.string.help_tab_sensors));
        adapter.addFragment(new FragmentAppList(), getString(R.string.help_tab_apps));
        viewPager.setAdapter(adapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        // Builds one tab per adapter page from getPageTitle and keeps the selected tab and the
        // visible page in step, in both directions.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Holds the tab fragments with their titles, in tab order.
     */
    static class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * Index i in this list and in the title list is the same tab; only addFragment writes to
         * them, so the two sizes always match.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance added at that position; the pager asks only for positions below
            // getCount.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
