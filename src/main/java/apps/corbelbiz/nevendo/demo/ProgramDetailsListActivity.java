/*
 * Builds a tabbed pager with one ProgramDetailsListFragment per date in ST.EventDates, each told
 * its date before being added. The title comes from the current menu entry when that entry is the
 * programme schedule. Guest users get GuestAlert instead of the badge and scan screens. Each
 * resume re-checks connectivity.
 */
package apps.corbelbiz.nevendo.demo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * The programme, one tab per day of ST.EventDates. The extra "position" (an index into
 * ST.EventDates) picks the tab that opens first.
 */
public class ProgramDetailsListActivity extends AppCompatActivity {
    GlobalStuffs globalStuffs;
    SharedPreferences pref;
    /**
     * Read once in onCreate. A guest flag that changes while the screen is open is not picked up.
     */
    boolean guest;
    ViewPager viewPager;
    TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_details_list);

        globalStuffs = new GlobalStuffs();
        pref = getApplicationContext().getSharedPreferences(GlobalStuffs.PrefName, 0);
        guest = pref.getBoolean(GlobalStuffs.Prefguest, false);

        findViewById(R.id.ivleftIcon).setOnClickListener(view -> onBackPressed());
        findViewById(R.id.imageView7).setOnClickListener(view -> {
            if (!guest) {
                startActivity(new Intent(ProgramDetailsListActivity.this, UserBadge.class));
            } else {
                globalStuffs.GuestAlert(ProgramDetailsListActivity.this);
            }
        });
        findViewById(R.id.btScan).setOnClickListener(view -> {
            if (!guest)
                GlobalStuffs.CaptureActivity(ProgramDetailsListActivity.this);
            else
                globalStuffs.GuestAlert(ProgramDetailsListActivity.this);
        });
        AppCompatTextView title = findViewById(R.id.tvToolbarTitle);
        // The menu's own name is used only when the current menu entry is "program_schedule". A
        // null model or any other entry falls back to the fixed title.
        if (GlobalStuffs.menusModel != null && GlobalStuffs.menusModel.getMenusNameId().contentEquals("program_schedule")) {
            title.setText(GlobalStuffs.menusModel.getMenusName());
        } else {
            title.setText("Program Schedule");
        }

        viewPager = findViewById(R.id.viewpager);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Tab order follows ST.EventDates. setDate runs before the fragment is added, so its day
        // is set before the fragment's own onCreate.
        for (String date : ST.EventDates) {
            ProgramDetailsListFragment fragment = new ProgramDetailsListFragment();
            fragment.setDate(date);
            adapter.addFragment(fragment, globalStuffs.dateString2Tab(date));
        }
        viewPager.setAdapter(adapter);
        // Must come after setAdapter, because the pager has no pages before that.
        viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
        tabLayout = findViewById(R.id.tabs);
        // The tabs are built from the adapter's page titles, so ST.SetUpTab must run after this
        // call to find them.
        tabLayout.setupWithViewPager(viewPager);
        ST.SetUpTab(tabLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. Error_activity is started on top, and this screen is not finished.
        if (!globalStuffs.isNetworkConnected(this)) {
            startActivity(new Intent(this, Error_activity.class));
        }
    }
}
