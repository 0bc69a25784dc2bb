/*
 * Runs the app's main screen: a navigation drawer and toolbar above a fragment container that
 * shows the daily diary, the report or the item setup screen, plus a banner and an interstitial
 * ad. onCreate first copies this activity into AppShared, then calls GeneralHelper to prepare
 * folders, the database and saved values, then builds the drawer and shows the diary, and last
 * starts the ads. The static mFragmentPosition records the current screen, and ShowFragment and
 * onWindowFocusChanged read it to set the toolbar title and the checked drawer item. The file
 * explorer and backup drawer items store their action in AppShared.AdAction and run it either
 * after the interstitial closes or at once when no interstitial is loaded.
 */
package com.velleren.touchdiary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.velleren.touchdiary.ui.FragmentDailyDiary;
import com.velleren.touchdiary.ui.FragmentDiaryItemsSetup;
import com.velleren.touchdiary.ui.FragmentDiaryReport;
import com.velleren.touchdiary.ui.FragmentSplash;
import com.velleren.touchdiary.util.AdService;
import com.velleren.touchdiary.util.AppShared;
import com.velleren.touchdiary.util.GeneralHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Date;

public class AppSplash extends AppCompatActivity
    implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static copies of this activity, set in prepareGlobalProperties; the delayed ad runnable and
     * the ad listener pass them to GeneralHelper.
     */
    private static Activity mActivity;
    private static Context mContext;

    /**
     * Public and static, so they can be reached without an instance of this activity; both are
     * assigned in prepareApp.
     */
    public static FragmentManager mFragmentManager;
    public static RelativeLayout mFragmentContainer;
    private AdService.BannerFragment adFragment;

    /**
     * Static because the static SetDiaryDate writes the title through mToolbar.
     */
    private static NavigationView mNavigationView;
    private static Toolbar mToolbar;
    /**
     * Stays null until the delayed runnable in loadAd runs while the device is online, which is
     * why the drawer handlers test it before showing.
     */
    private InterstitialAd fullscreenAd;

    /**
     * 1 is the diary, 2 the report and 3 item setup; ShowFragment also accepts 0 for the splash
     * fragment, but no drawer item selects it.
     */
    public static int mFragmentPosition;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_splash);

        // Runs first, so AppShared already holds this activity, its resources and display before
        // the helper calls below.
        prepareGlobalProperties();

        GeneralHelper.CheckAndCreateAppFolders();
        GeneralHelper.InitializeDatabase();
        GeneralHelper.LoadAppValues();

        // Builds the drawer and shows the diary fragment before any ad work starts.
        prepareApp();

        loadAd();
    }

    /**
     * Called from onCreate, onResume and onRestart, so the shared fields point at this activity
     * again whenever it returns to the front. An exception is printed and swallowed, leaving the
     * fields before it set and the ones after it unchanged.
     */
    private void prepareGlobalProperties() {
        try {
            AppShared.MainContext = this;
            AppShared.gActivity = this;
            AppShared.gContext = this;
            AppShared.gResources = getResources();
            AppShared.gDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            mActivity = this;
            mContext = this;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void prepareApp() {

        try {
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);

            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            // The toggle links the toolbar's drawer icon to the drawer, and syncState makes the
            // icon match whether the drawer is open.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.setDrawerListener(toggle);
            toggle.syncState();

            mNavigationView = (NavigationView) findViewById(R.id.nav_view);
            mNavigationView.setNavigationItemSelectedListener(this);

            mFragmentManager = getSupportFragmentManager();
            mFragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                }
            });

            mFragmentContainer = (RelativeLayout) findViewById(R.id.fragment_container);

            // The app always opens on the diary screen.
            mFragmentPosition=1;
            ShowFragment(mFragmentPosition);

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * When AppShared.ShowAdView is false the ad container is hidden and no ad objects are created.
     * Otherwise the banner fragment and interstitial are built only if the device is online when
     * the delayed runnable runs; if it is offline then, fullscreenAd stays null until onRestart
     * calls loadAd again.
     */
    private void loadAd() {

        try {

            final RelativeLayout layoutContainer = (RelativeLayout) findViewById(R.id.layoutAdContainer);
            if(AppShared.ShowAdView) {
                GeneralHelper.InitMyAdView(mContext, layoutContainer);

                Handler handler = new Handler();
                Runnable myRunnable = new Runnable() {
                    public void run() {
                        if(GeneralHelper.IsOnline(mContext)) {

                            adFragment = AdService.BannerFragment.newInstance();
                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            ft.replace(R.id.layoutAdSplash, adFragment);
                            ft.setTransition(FragmentTransaction.TRANSIT_NONE);
                            ft.commit();

                            // A new interstitial replaces any earlier one each time this runnable
                            // runs.
                            fullscreenAd = new InterstitialAd(mContext);
                            fullscreenAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                            fullscreenAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    super.onAdClosed();
                                    // run the action that was waiting for the ad, then preload the next one
                                    GeneralHelper.ProcessUserAction(mActivity, mContext
                                            , AppShared.AdAction);
                                    requestFullscreenAd();
                                }

                                @Override
                                public void onAdLoaded() {
                                    super.onAdLoaded();
                                }
                            });

                            requestFullscreenAd();
                        }
                    }
                } ;

                // The runnable is posted to this thread's looper, so the ad fragment transaction
                // and the interstitial setup happen 50 ms later, after onCreate has returned.
                handler.postDelayed(myRunnable, 50);
            } else {
                layoutContainer.setVisibility(View.GONE);
            }
        } catch (Exception err){
            err.printStackTrace();
        }

    }

    /**
     * Needs fullscreenAd to be set; if it is null the exception is printed and no ad is requested.
     * The emulator is registered as a test device.
     */
    private void requestFullscreenAd() {
        try {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .build();
            fullscreenAd.loadAd(adRequest);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {

        // Shared fields are restored before super.onResume, so they already point here while the
        // resume continues.
        prepareGlobalProperties();

        super.onResume();
    }

    @Override
    public void onRestart() {

        prepareGlobalProperties();
        // Coming back after being stopped rebuilds the banner fragment and the interstitial, and
        // retries the online check.
        loadAd();

        super.onRestart();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only with the drawer closed does it reach the default
        // handling.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (mFragmentPosition==1) {
            mNavigationView.setCheckedItem(R.id.nav_diary);
            SetDiaryDate(AppShared.gDate);
        }
        else if (mFragmentPosition==2) {
            mToolbar.setTitle("Report");

            mNavigationView.setCheckedItem(R.id.nav_report);
        }
        else if (mFragmentPosition==3) {
            mToolbar.setTitle("Item Setup");

            mNavigationView.setCheckedItem(R.id.nav_setup);
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each of the three screen items records its position first, so a later focus change
        // restores the same title and checked item.
        if (id == R.id.nav_diary) {
            mFragmentPosition = 1;
            ShowFragment(mFragmentPosition);

        } else if (id == R.id.nav_report) {
            mFragmentPosition = 2;
            ShowFragment(mFragmentPosition);

        } else if (id == R.id.nav_setup) {
            mFragmentPosition = 3;
            ShowFragment(mFragmentPosition);

        } else if (id == R.id.nav_explorer) {
            // The pending action is stored before showing the ad because onAdClosed reads
            // AppShared.AdAction to know what to run; with no loaded ad the action runs
            // immediately.
            AppShared.AdAction = AppShared.AdActionFileExplorer;
            if(fullscreenAd!=null && fullscreenAd.isLoaded()) fullscreenAd.show();
            else GeneralHelper.ProcessUserAction(mActivity, mContext, AppShared.AdAction);

        } else if (id == R.id.nav_help) {
            // Opens the help page in whichever app handles a view intent for that link.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.diaryhelp.example"));
            mContext.startActivity(browserIntent);

        } else if (id == R.id.nav_backup) {
            AppShared.AdAction = AppShared.AdActionBackup;
            if(fullscreenAd!=null && fullscreenAd.isLoaded()) fullscreenAd.show();
            else GeneralHelper.ProcessUserAction(mActivity, mContext, AppShared.AdAction);

        }

        // The drawer closes for every item, and returning true marks the chosen item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Values other than 0 to 3 do nothing.
     */
    private void ShowFragment(int position) {

        // Each branch replaces the container's contents without adding to the back stack, so
        // pressing back leaves the activity instead of returning to the previous screen.
        try {
            FragmentTransaction ft;

            if (position == 0) {
                FragmentSplash fragment = FragmentSplash.newInstance();
                ft = mFragmentManager.beginTransaction();
                ft.replace(R.id.fragment_container, fragment);
                ft.setTransition(FragmentTransaction.TRANSIT_NONE);
                ft.commit();
            }
            else if (position == 1) {
                FragmentDailyDiary fragment = FragmentDailyDiary.newInstance();
                ft = mFragmentManager.beginTransaction();
                ft.replace(R.id.fragment_container, fragment);
                ft.setTransition(FragmentTransaction.TRANSIT_NONE);
                ft.commit();

                // A missing diary date defaults to now, so the first diary screen after launch is
                // titled with today's date unless gDate was already set.
                if (AppShared.gDate == null) AppShared.gDate = new Date();
                SetDiaryDate(AppShared.gDate);
            }
            else if (position == 2) {
                FragmentDiaryReport fragment = FragmentDiaryReport.newInstance();
                ft = mFragmentManager.beginTransaction();
                ft.replace(R.id.fragment_container, fragment);
                ft.setTransition(FragmentTransaction.TRANSIT_NONE);
                ft.commit();

                mToolbar.setTitle("Report");
            }
            else if (position == 3) {
                FragmentDiaryItemsSetup fragment = FragmentDiaryItemsSetup.newInstance();
                ft = mFragmentManager.beginTransaction();
                ft.replace(R.id.fragment_container, fragment);
                ft.setTransition(FragmentTransaction.TRANSIT_NONE);
                ft.commit();

                mToolbar.setTitle("Item Setup");
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Builds the title as the day string, two spaces, and the year string in parentheses. It
     * depends on mToolbar being set by prepareApp; before that, the resulting exception is printed
     * and the title is left as it was.
     */
    public static void SetDiaryDate(Date diaryDate) {
        try {
            mToolbar.setTitle(GeneralHelper.GetTodayString(diaryDate) + "  ("
                    + GeneralHelper.GetYearString(diaryDate) + ")");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }


}
