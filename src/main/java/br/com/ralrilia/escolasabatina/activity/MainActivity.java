/*
 * Main screen shown after sign-in: a navigation drawer with the user's name and email, and a
 * tabbed pager of lessons. At creation it reads the session user, connects to the Play Billing
 * service and gathers the SKUs of owned in-app products into a static list. That list is handed to
 * the store presenter to restore purchases, and to the background task that downloads lesson
 * content. Drawer items switch between the home tabs and actions such as the alarm dialog,
 * settings, feedback, the sunset dialog and sign-out. The last home tab index is kept in
 * preferences and reapplied on resume.
 */
package br.com.ralrilia.escolasabatina.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.multidex.MultiDex;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import br.com.ralrilia.escolasabatina.R;
import br.com.ralrilia.escolasabatina.adapter.MainAdapter;
import br.com.ralrilia.escolasabatina.adapter.MainPageAdapter;
import br.com.ralrilia.escolasabatina.dao.LessonDAO;
import br.com.ralrilia.escolasabatina.fragment.LibraryFragment;
import br.com.ralrilia.escolasabatina.fragment.StoreFragment;
import br.com.ralrilia.escolasabatina.fragment.SunsetDialogFragment;
import br.com.ralrilia.escolasabatina.model.Lesson;
import br.com.ralrilia.escolasabatina.model.User;
import br.com.ralrilia.escolasabatina.presenter.DataPresenter;
import br.com.ralrilia.escolasabatina.presenter.MainPresenter;
import br.com.ralrilia.escolasabatina.presenter.StorePresenter;
import br.com.ralrilia.escolasabatina.session.SessionManager;
import br.com.ralrilia.escolasabatina.task.SyncronizationTask;
import br.com.ralrilia.escolasabatina.util.Constants;
import br.com.ralrilia.escolasabatina.util.Prefs;
import br.com.ralrilia.escolasabatina.util.UserManager;
import br.com.ralrilia.escolasabatina.util.Utils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        AppBarLayout.OnOffsetChangedListener,
        PurchasesUpdatedListener
{
    private Menu menu;
    /**
     * Drawer item to reselect on resume and to save across recreation; set to the first menu item
     * on a fresh start and restored by id after recreation.
     */
    private MenuItem menuItemSaved = null;
    private NavigationView navigationView;
    private Toolbar toolbar;
    private DrawerLayout mDrawerLayout;
    ActionBarDrawerToggle mDrawerToggle;
    private ActionBar actionBar;
    private ViewPager viewPager;
    private TabLayout mTabLayout;
    private Long mUserID = null;
    private MainAdapter mAdapter = null;
    SwipeRefreshLayout swipeRefresh;
    private View header;
    private ImageView imageViewMenu;
    private boolean mHomeSelected = false;
    /**
     * Loaded from preferences just before the alarm dialog opens; not kept in sync otherwise.
     */
    private boolean mAlarmActived = false;
    /**
     * True once billing setup reports OK; cleared when the service disconnects.
     */
    private boolean mInAppBillingEnabled;
    private int mHour, mMinute;
    private User mUser;
    /**
     * Running update task, or null once it finishes or is cancelled.
     */
    private AsyncTask<Void, Void, Boolean> mTask;
    private Lesson mLessonRequeired;
    private AsyncTask<Object, Object, String> mSync;
    private List<Lesson> mLessons;
    private boolean readerWasChanged = false;
    private int mTabPosition = 0;
    private FragmentManager fragmentManager;
    private BillingClient billingClient;
    /**
     * Static, so it outlives this activity instance; replaced with the queried SKU list after each
     * purchase query and appended to by acknowledgement callbacks.
     */
    private static List<String> sOwnedItems = new ArrayList<>();
    private static List<String> mPurchasedItems;
    AppBarLayout appBarLayout;
    Bundle ownedItems = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        billingClient = BillingClient
                .newBuilder(this)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        // Passes false so a successful restore at startup shows no toast; the menu's restore
        // action passes true.
        startBillingService(false);
        // Order matters here. loadDataSession must run before setupDrawerLayout, which writes the
        // user's name and email into the header. initToolbar must run before setupDrawerLayout,
        // which hands the toolbar to the drawer toggle.
        loadDataSession();
        initToolbar();
        initViews();
        setupDrawerLayout();
        if (!checkPermission()) {
            requestPermission();
        }
        // Read before the first drawer selection so home opens on the tab the user last viewed.
        mTabPosition = getCurrentTabPosition();
        if (savedInstanceState == null) {
            // Only on a fresh start; after recreation menuItemSaved is set in
            // onRestoreInstanceState and applied in onResume instead.
            menu = navigationView.getMenu();
            menuItemSaved = menu.getItem(0);
            selectDrawerItem(menuItemSaved, mTabPosition);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Requires menuItemSaved to be non-null, which holds after onCreate on a fresh start or
        // after a restore.
        savedInstanceState.putInt("menuItemSaved", menuItemSaved.getItemId());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the saved menu item id and looks it up in the drawer menu; onResume then runs
        // that item again.
        int menuItem = savedInstanceState.getInt("menuItemSaved");
        Menu menu = navigationView.getMenu();
        menuItemSaved = menu.findItem(menuItem);
    }

    private int[] setDrawablesHeader() {
        return new int[]{R.drawable.imagemenu1, R.drawable.imagemenu2, R.drawable.imagemenu3};
    }

    private int getDrawableHeader() {
        int[] drawables = setDrawablesHeader();
        // Index 0 to length-1, so with three drawables it picks one of the three header images
        // with equal chance.
        int n = new Random().nextInt(drawables.length);
        return drawables[n];
    }

    private void startBillingService(final Boolean showToast) {
        // Without a network connection no billing connection is attempted and only a toast is
        // shown.
        if (Utils.isNetworkingConnected(getApplicationContext())) {
            if (billingClient != null) {
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        // Purchases are queried only after setup succeeds; any other response code
                        // leaves mInAppBillingEnabled unchanged.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            mInAppBillingEnabled = true;
                            checkIfUserLessonsIsPurchased(showToast);
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        mInAppBillingEnabled = false;
                    }
                });
            }
        } else
            Toast.makeText(this, "Verique a conexão antes de comprar ou baixar!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Collects the SKUs of already acknowledged in-app purchases, sends unacknowledged ones for
     * acknowledgement, then stores the collected list and restores the lessons. Example: purchases
     * with SKUs a and b acknowledged and c not gives a list of a and b, while c is acknowledged in
     * the background. Its SKU then joins sOwnedItems only if the acknowledgement returns OK.
     */
    public void checkIfUserLessonsIsPurchased(final Boolean showToast) {
        if (billingClient != null) {
            try {
                billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,
                        (billingResult, list) -> {
                            // On a failed query the owned list is left untouched and no restore
                            // runs.
                            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                Log.e("LoginActivity", "Problem getting purchases: " + billingResult.getDebugMessage());
                            } else {
                                List<String> skuList = new ArrayList<>();
                                for (Purchase purchase : list) {
                                    if (purchase.isAcknowledged()) {
                                        skuList.addAll(purchase.getSkus());
                                    } else {
                                        acknowledgePurchase(purchase);
                                    }
                                }
                                setPurchasedLessons(skuList);
                                validateUserPurchaseLessons(showToast);
                            }
                        });
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asynchronous: the SKUs are added to the shared list only when the acknowledgement callback
     * reports OK, so they may appear after the restore has already used the list.
     */
    private void acknowledgePurchase(Purchase purchase) {
        billingClient.acknowledgePurchase(AcknowledgePurchaseParams
                        .newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build(),
                billingResult -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Log.d(StoreDetailActivity.class.getName(), "Google Purchase Success or Acknowledged");
                        sOwnedItems.addAll(purchase.getSkus());
                    }
                }
        );
    }

    private boolean checkPermission() {
        // Runtime permissions exist only from Marshmallow on; older versions grant them at install
        // time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // Returns false at the first permission in the list that is not granted.
        for (String p : Utils.REQUEST_PERMISSIONS) {
            if ((ActivityCompat.checkSelfPermission(this, p)) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void requestPermission() {
        // Request code 7 is the value checked in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, Utils.REQUEST_PERMISSIONS, 7);
    }

    private void initPermissions() {
        Utils.requestLocationPermission(this);
        Utils.requestStoragePermissionGranted(this);
    }

    private int getCurrentTabPosition() {
        // Key written by the pager's page listener; defaults to the first tab.
        return Utils.readFromPreferences(getApplicationContext(), "LAST_POSITION", 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NotNull String[] permissions, @NotNull int[] grantResults) {
        // Only logs, and only when exactly one result was returned and it was granted; a denial
        // has no effect here.
        if (requestCode == 7 && grantResults.length == 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.v("Permission", "Permission requested");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any spinner left running so it is not shown when the screen returns.
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
            swipeRefresh.destroyDrawingCache();
            swipeRefresh.clearAnimation();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_actions, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_restore:
                // Same path as at startup, but with true so the user sees a toast once restoring
                // ends.
                startBillingService(true);
                return true;
            case R.id.menu_update:
                // The update runs only when a session user was loaded; its task is kept in mTask.
                if (mUser != null) {
                    mTask = new GetAllContentesfromServer(this, mUser).execute();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Downloads lesson content for the user in the background and, on success, reloads the tabs
     * and starts a server sync. Progress is shown only through toasts.
     */
    private class GetAllContentesfromServer extends AsyncTask<Void, Void, Boolean> {

        private User user;
        private Context context;
        private Prefs prefs;
        private ProgressDialog progress;
        private final String url;

        public GetAllContentesfromServer(final Context context, final User user) {
            this.user = user;
            this.context = context;
            this.prefs = new Prefs(MainActivity.this);
            this.progress = new ProgressDialog(context);
            this.url = Constants.CPB_URL_SERVER_PRODUCTION;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            mTask = null;
        }

        @Override
        protected void onPreExecute() {
            Toast.makeText(context, "Atualizando...", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Hands over the static owned SKU list as it is when the task runs.
            return (DataPresenter.getInstance(context).processLessonsFromServer(user, url, sOwnedItems));
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // On success, reload lessons from the local database before syncing so the tabs show
            // the new data.
            if (result) {
                refreshAllDataLessons(user);
                Toast.makeText(getApplicationContext(), "Lições Atualizadas!", Toast.LENGTH_SHORT).show();
                // False means the sync runs whenever there is a network and a user id, without
                // checking the reader-changed flag.
                doSynchronizeDataOnServer(false);
            } else {
                // The failure toast is shown only when a user was supplied.
                if (user != null) {
                    final Toast toast = Toast.makeText(MainActivity.this, "Não foi possível atualizar a lista de edicões.", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
            // Cleared in both completion paths, here and in onCancelled, so mTask is non-null only
            // while the task runs.
            mTask = null;
        }
    }

    /**
     * Toggles the refresh spinner with runOnUiThread, so it can be reached from a billing callback
     * as well as from the UI thread. The restore runs between the two toggles. Any exception still
     * turns the spinner off.
     */
    private void validateUserPurchaseLessons(final Boolean showToast) {
        try {
            runOnUiThread(() -> enableRefresh());
            new StorePresenter(getApplicationContext())
                    .restorePurchasedLessons(mUserID, getPurchasedLessons());

            runOnUiThread(() -> {
                disableRefresh();
                if (showToast)
                    Toast.makeText(MainActivity.this, "Lições Restauradas!", Toast.LENGTH_SHORT).show();
            });
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(() -> disableRefresh());
        }
    }

    private void loadDataSession() {
        mUser = SessionManager.getInstance(getApplicationContext()).getCurrentUser();
        // Assumes the session already holds a user; the name, email and user id used elsewhere all
        // come from here.
        mUserID = mUser.getUserId();
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        appBarLayout = findViewById(R.id.appbar);
        // Registers this activity for app bar offset changes, which onOffsetChanged ignores.
        appBarLayout.addOnOffsetChangedListener(this);
        actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void initViews() {
        swipeRefresh = findViewById(R.id.refresh_layout);
        // Pull-to-refresh stays off; the spinner is shown only through enableRefresh during a
        // purchase restore.
        swipeRefresh.setEnabled(false);
        swipeRefresh.setRefreshing(false);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // If a refresh is ever triggered, the spinner is cleared after one second without
                // loading anything.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                }, 1000);
            }
        });
    }

    private void setupDrawerLayout() {
        mDrawerLayout = findViewById(R.id.drawer_layout);
        // Uses the toolbar set up in initToolbar, so that must run first.
        mDrawerToggle = setupDrawerToggle();
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // Matches the toggle icon to the drawer's current open or closed state.
        mDrawerToggle.syncState();
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        header = navigationView.getHeaderView(0);
        // A random image on each start; the toggle changes it again whenever the drawer closes.
        header.setBackgroundResource(getDrawableHeader());
        TextView tvName = header.findViewById(R.id.nameHeader);
        TextView tvEmail = header.findViewById(R.id.emailHeader);
        tvName.setText(mUser.getFullName());
        tvEmail.setText(mUser.getEmail());
        imageViewMenu = header.findViewById(R.id.button_change_menu);
        imageViewMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The header arrow switches the drawer between the sign-out item alone and the
                // regular items.
                validateDrawerMenu();
            }
        });
    }

    private void setPurchasedLessons(List<String> mOwnedItems) {
        sOwnedItems = mOwnedItems;
    }

    private List<String> getPurchasedLessons() {
        // Each call appends the two ids again to the same shared list.
        if (sOwnedItems != null) {
            // adding manually
            final String SUM_QUATER_LESSON_P1 = "br.com.ralrilia.escolasabatina.nonconsumable.2trimestre2016_P1";
            final String SUM_QUATER_LESSON_P2 = "br.com.ralrilia.escolasabatina.nonconsumable.2trimestre2016_P2";
            sOwnedItems.add(SUM_QUATER_LESSON_P1.toLowerCase());
            sOwnedItems.add(SUM_QUATER_LESSON_P2.toLowerCase());
        }
        return sOwnedItems;
    }

    private void validateDrawerMenu() {
        Menu menu = navigationView.getMenu();
        // The sign-out item's visibility decides the mode: if it is hidden, it is shown and the
        // five regular items are hidden; if it is shown, the reverse.
        boolean mVisible = menu.findItem(R.id.nav_logout).isVisible();
        if (!mVisible) {
            menu.findItem(R.id.nav_logout).setVisible(true);
            // mVisible is false in this branch, so these calls hide the regular items.
            menu.findItem(R.id.nav_home).setVisible(mVisible);
            menu.findItem(R.id.nav_alarm).setVisible(mVisible);
            menu.findItem(R.id.nav_feedback).setVisible(mVisible);
            menu.findItem(R.id.nav_settings).setVisible(mVisible);
            menu.findItem(R.id.nav_sunset).setVisible(mVisible);
            // The theme-aware getDrawable overload exists only from Lollipop on; older versions
            // use the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                imageViewMenu.setImageDrawable(getResources().getDrawable(R.drawable.triangleup, getApplicationContext().getTheme()));
            else
                imageViewMenu.setImageDrawable(getResources().getDrawable(R.drawable.triangleup));
        } else {
            menu.findItem(R.id.nav_logout).setVisible(false);
            // mVisible is true in this branch, so these calls show the regular items again.
            menu.findItem(R.id.nav_home).setVisible(mVisible);
            menu.findItem(R.id.nav_alarm).setVisible(mVisible);
            menu.findItem(R.id.nav_feedback).setVisible(mVisible);
            menu.findItem(R.id.nav_settings).setVisible(mVisible);
            menu.findItem(R.id.nav_sunset).setVisible(mVisible);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                imageViewMenu.setImageDrawable(getResources().getDrawable(R.drawable.triangle, getApplicationContext().getTheme()));
            else
                imageViewMenu.setImageDrawable(getResources().getDrawable(R.drawable.triangle));
        }
        navigationView.invalidate();
    }

    /**
     * Builds a fresh MainAdapter on each call, binds the tabs to it and jumps to the given page.
     */
    private void setTabLayoutAdapter(final int position) {
        viewPager = findViewById(R.id.viewpager);
        if (viewPager != null) {
            mAdapter = new MainAdapter(getSupportFragmentManager());
            viewPager.setAdapter(mAdapter);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Saves each selected page so getCurrentTabPosition can restore it on resume
                    // or at the next start.
                    Utils.saveToPreference(getApplicationContext(), "LAST_POSITION", position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
        mTabLayout = findViewById(R.id.tabs);
        mTabLayout.setupWithViewPager(viewPager);
        // Set after the tabs are attached so the tab strip matches the selected page.
        viewPager.setCurrentItem(position);
    }


    private void disableTabLayout() {
        // The null checks cover calls made before home was first selected, when no pager or tabs
        // have been looked up.
        if (viewPager != null)
            viewPager.setVisibility(View.INVISIBLE);
        if (mTabLayout != null)
            mTabLayout.setVisibility(View.INVISIBLE);
    }

    private void enableTabLayout() {
        if (viewPager != null)
            viewPager.setVisibility(View.VISIBLE);
        if (mTabLayout != null)
            mTabLayout.setVisibility(View.VISIBLE);
    }

    private void setupViewPager(ViewPager viewPager) {
        // Two pages, store first and library second, so positions 0 and 1 match that order.
        MainPageAdapter adapter = new MainPageAdapter(getSupportFragmentManager());
        adapter.addFragment(StoreFragment.newInstance(), "Loja");
        adapter.addFragment(LibraryFragment.newInstance(), "Biblioteca");
        viewPager.setAdapter(adapter);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Reads the stored tab index again, since paging may have changed it since creation.
        int tabPosition = getCurrentTabPosition();
        selectDrawerItem(item, tabPosition);
        // menuItemSaved is not replaced here, so the checked item stays the one stored at creation
        // or restore, not the one tapped.
        menuItemSaved.setChecked(true);
        mDrawerLayout.closeDrawers();
        return true;
    }

    /**
     * Only the home item sets mHomeSelected; the other items open a dialog or another activity and
     * leave the tabs as they are.
     */
    public void selectDrawerItem(MenuItem menuItem, final int tabPosition) {
        switch (menuItem.getItemId()) {
            case R.id.nav_home:
                setTabLayoutAdapter(tabPosition);
                setTitle(menuItem.getTitle());
                mHomeSelected = true;
                break;
            case R.id.nav_alarm:
                setAlarmRemember();
                break;
            case R.id.nav_logout:
                logoff();
                break;
            case R.id.nav_feedback:
                setFeedbackSupport();
                break;
            case R.id.nav_settings:
                Intent it = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(it);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.nav_sunset:
                showSunsetDialog();
                break;
            default:
                break;
        }
    }

    private void logoff() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Base_Theme_AppCompat_Light_Dialog_Alert);
        builder.setTitle("Usuário CPB");
        builder.setMessage("Deseja sair da Escola Sabatina?");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Signs out and clears the logged-in flag before opening the login screen; finish
                // removes this activity so Back does not return to it.
                UserManager.signOut(getApplicationContext());
                Utils.saveToPreference(getApplicationContext(), "IS_USER_LOGGED", false);
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            }
        });
        // A null listener means Cancel just dismisses the dialog.
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    private void setFeedbackSupport() {
        // Feedback needs a network connection; without one only a toast is shown.
        if (Utils.isNetworkConnected(getApplicationContext())) {
            Intent it = new Intent(getApplicationContext(), FeedBackActivity.class);
            startActivity(it);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else
            Toast.makeText(this, "Verifique sua conexão!", Toast.LENGTH_SHORT).show();
    }

    private void setAlarmRemember() {
        mAlarmActived = Utils.readFromPreferences(getApplicationContext(), "ALARM_ACTIVED", false);
        // Hour and minute are stored as strings and parsed here, so they must hold decimal digits;
        // the "00" default gives 0. Example: stored "07" and "30" open the dialog at 7 and 30.
        mHour = Integer.parseInt(Utils.readFromPreferences(getApplicationContext(), "ALARM_TIME_HOUR", "00"));
        mMinute = Integer.parseInt(Utils.readFromPreferences(getApplicationContext(), "ALARM_TIME_MINUTE", "00"));
        new MainPresenter(this).showDialogStartTime(mAlarmActived, mHour, mMinute);
    }

    private void showSunsetDialog() {
        // Like feedback, the sunset dialog needs a network connection and otherwise shows a toast.
        if (Utils.isNetworkConnected(getApplicationContext())) {
            FragmentManager fm = getSupportFragmentManager();
            SunsetDialogFragment scheduleDialog = SunsetDialogFragment.newInstance(mUserID);
            scheduleDialog.show(fm, "fragmentSunset");
        } else
            Toast.makeText(this, "Verifique sua conexão!", Toast.LENGTH_SHORT).show();
    }

    private ActionBarDrawerToggle setupDrawerToggle() {
        return new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }
            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
            }

            // picks a new random header image whenever the drawer is fully closed
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // An offset of 0 means the drawer is fully closed.
                if (slideOffset == 0) {
                    if (header != null)
                        header.setBackgroundResource(MainActivity.this.getDrawableHeader());
                }
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the tab index stored by the pager before rebuilding the home tabs.
        mTabPosition = getCurrentTabPosition();
        if (mHomeSelected)
            setTabLayoutAdapter(mTabPosition);
        // Runs the saved drawer item's action again on each resume, such as after returning from
        // settings.
        if (menuItemSaved != null)
            selectDrawerItem(menuItemSaved, mTabPosition);
    }

    private void inflatingFragment(final Fragment tagFragment) {
        if (tagFragment != null) {
            fragmentManager = getSupportFragmentManager();
            fragmentManager = getSupportFragmentManager();
        }
    }

    private void disableRefresh() {
        // Stops the spinner first, then disables the gesture, so pull-to-refresh stays off after a
        // restore.
        swipeRefresh.setRefreshing(false);
        swipeRefresh.setEnabled(false);
    }

    private void enableRefresh() {
        // The layout must be enabled before the spinner is shown.
        swipeRefresh.setEnabled(true);
        swipeRefresh.setRefreshing(true);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list) {

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed right after the base context is attached, before the app's other classes are
        // loaded.
        MultiDex.install(this);
    }

    private void refreshAllDataLessons(@NotNull User user) {
        // Loads only the given user's lessons from the local database; tabs are rebuilt only if at
        // least one lesson exists.
        mLessons = new LessonDAO(getApplicationContext()).getAllLessonByUser(user.getUserId());
        if (mLessons.size() > 0) {
            setTabLayoutAdapter(getCurrentTabPosition());
        }
    }

    /**
     * With mBackup true a sync starts only if the reader-changed flag was set; with false it
     * starts whenever a user id is known. In both cases the flag is cleared after the task starts.
     * Example: flag false and mBackup true means no sync.
     */
    private void doSynchronizeDataOnServer(boolean mBackup) {
        if (Utils.isNetworkConnected(getApplicationContext())) {
            if (mBackup) {
                readerWasChanged = Utils.readFromPreferences(getApplicationContext(), "readerWasOpennedAndChanged", false);
                if (readerWasChanged && mUserID != null) {
                    mSync = new SyncronizationTask(this, mUserID).execute();
                    Utils.saveToPreference(getApplicationContext(), "readerWasOpennedAndChanged", false);
                }
            } else if (mUserID != null) {
                mSync = new SyncronizationTask(this, mUserID).execute();
                Utils.saveToPreference(getApplicationContext(), "readerWasOpennedAndChanged", false);
            }
        } else
            Toast.makeText(this, "Verifique a conexão!", Toast.LENGTH_SHORT).show();
    }
}
