/*
 * Reads the guest flag once and wires the badge and scan buttons. It then builds one
 * PrevProgramDetailsListFragment per date of the year in GlobalStuffs.checkyear and puts them in a
 * ViewPager joined to the tab bar. Badge and scan open their screens for signed-in users and show
 * the guest alert otherwise. Each time the screen resumes without a network, the error screen is
 * started on top.
 */
package apps.corbelbiz.nevendo.demo.zprevious;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import apps.corbelbiz.nevendo.demo.Error_activity;
import apps.corbelbiz.nevendo.demo.GlobalStuffs;
import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.ST;
import apps.corbelbiz.nevendo.demo.UserBadge;
import apps.corbelbiz.nevendo.demo.ViewPagerAdapter;
import apps.corbelbiz.nevendo.demo.barscan.CaptureActivity;

/**
 * The programme of a past event, one tab per day of that year. The extra "position" (0 for the
 * first day) picks the tab that opens first.
 */
public class PrevProgramDetailsListActivity extends AppCompatActivity {
    GlobalStuffs globalStuffs;
    SharedPreferences pref;
    boolean guest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_details_list);
        globalStuffs = new GlobalStuffs();
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, 0);
        // Read once here, so a change to the guest flag while this screen lives is not seen.
        guest = pref.getBoolean(GlobalStuffs.Prefguest, false);

        findViewById(R.id.ivleftIcon).setOnClickListener(view -> onBackPressed());
        findViewById(R.id.imageView7).setOnClickListener(view -> {
            if (!guest) {
                startActivity(new Intent(PrevProgramDetailsListActivity.this, UserBadge.class));
            } else {
                globalStuffs.GuestAlert(PrevProgramDetailsListActivity.this);
            }
        });
        findViewById(R.id.btScan).setOnClickListener(view -> {
            if (!guest) {
                startActivity(new Intent(PrevProgramDetailsListActivity.this, CaptureActivity.class));
            } else {
                globalStuffs.GuestAlert(PrevProgramDetailsListActivity.this);
            }
        });
        AppCompatTextView title = findViewById(R.id.tvToolbarTitle);
        title.setText("Program Schedule " + GlobalStuffs.checkyear);

        // Any year other than the two newest falls back to the oldest event's dates.
        String[] dates = GlobalStuffs.checkyear == 2019 ? GlobalStuffs.EventDetails2019.dates
                : GlobalStuffs.checkyear == 2018 ? GlobalStuffs.EventDetails2018.dates : GlobalStuffs.EventDetails2017.dates;
        ViewPager viewPager = findViewById(R.id.viewpager);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        for (String date : dates) {
            PrevProgramDetailsListFragment fragment = new PrevProgramDetailsListFragment();
            fragment.setDate(date);
            // Tabs follow the dates array's order, so tab n shows entry n.
            adapter.addFragment(fragment, globalStuffs.dateString2Tab(date));
        }
        viewPager.setAdapter(adapter);
        // Set before the tabs are joined, so the tab bar starts on this page; ViewPager clamps an
        // out-of-range position to the nearest page.
        viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        ST.SetUpTab(tabLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!globalStuffs.isNetworkConnected(this)) {
            // This screen is not finished, so it stays below the error screen.
            startActivity(new Intent(this, Error_activity.class));
        }
    }
}
