/*
 * Lists appointments as one tab per event date taken from ST.EventDates, each tab an
 * AppointmentFragment for that date, and opens on today's tab when today is one of those dates.
 * setData rebuilds the adapter and tab strip and runs from both onCreate and onResume.
 */
package apps.corbelbiz.nevendo.demo;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.ViewPager;

import apps.corbelbiz.nevendo.demo.fragments.AppointmentFragment;

import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class AppointmentActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    String[]dates;
    /**
     * Index of the tab shown first; it stays 0 unless today's date is found in dates.
     */
    int position=0;
    GlobalStuffs globalStuffs=new GlobalStuffs();


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume and rebuilds the pager, so new fragments are created each
        // time the screen returns to the foreground.
        setData();
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment);

        findViewById(R.id.ivleftIcon).setOnClickListener(view -> {
            onBackPressed();
        });

        findViewById(R.id.imageView7).setOnClickListener(view -> {
            startActivity(new Intent(AppointmentActivity.this,UserBadge.class));
        });
        AppCompatTextView tv_toolbar=findViewById(R.id.tvToolbarTitle);

        if(GlobalStuffs.menusModel !=null){
            tv_toolbar.setText(GlobalStuffs.menusModel.getMenusName());
        }
        else{
            tv_toolbar.setText("My Appointments");
        }
        dates=ST.EventDates;
        try{
            // Today's date must match an entry in dates exactly in year-month-day form; indexOf
            // returns -1 when there is no match, which leaves position at 0.
            String date=  new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            int pos=Arrays.asList(dates).indexOf(date);
            if(pos>-1 && pos < dates.length){

                position=pos;
            }


        }catch (Exception e){
            e.printStackTrace();
        }


        setData();
        GlobalStuffs.setBannerAds("appointments",AppointmentActivity.this);



    }

    private void setData() {

        viewPager = findViewById(R.id.viewpager);

        setupViewPager(viewPager);
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        ST.SetUpTab(tabLayout);
        // The scan button is hidden, although a click listener is still attached to it.
        findViewById(R.id.btScan).setVisibility(View.GONE);
        findViewById(R.id.btScan).setOnClickListener(view -> {
            GlobalStuffs.CaptureActivity(AppointmentActivity.this);
        });
    }
    
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        // Adds one fragment per date in array order, with tab titles from dateString2Tab, so tab
        // indexes line up with the indexes in dates that position refers to.
        for(String date:dates){
            AppointmentFragment appointmentFragment = new AppointmentFragment();
            appointmentFragment.setDate(date);
            adapter.addFragment(appointmentFragment,globalStuffs.dateString2Tab(date));
        }

        viewPager.setAdapter(adapter);

        viewPager.setCurrentItem(position);
        
    }


}
