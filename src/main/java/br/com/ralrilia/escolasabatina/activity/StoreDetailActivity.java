/*
 * Lists the lessons of one category from the local database for the session user and lets that
 * user buy, download and open each one. A tap on an item is routed by the lesson's purchased flag
 * and library path. Unbought lessons go through a sabbath check and a confirmation dialog into the
 * Play Billing purchase flow. Bought lessons with no library path are downloaded through a bound
 * download service, and downloaded ones open in the reader. The billing callback acknowledges a
 * new purchase and then starts its download, using the item remembered when the purchase began,
 * while a per-item listener drives that item's button from progress to an open action.
 */
package br.com.ralrilia.escolasabatina.activity;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.ralrilia.escolasabatina.R;
import br.com.ralrilia.escolasabatina.adapter.StoreDetailAdapter;
import br.com.ralrilia.escolasabatina.dao.LessonDAO;
import br.com.ralrilia.escolasabatina.model.Lesson;
import br.com.ralrilia.escolasabatina.model.LessonCategory;
import br.com.ralrilia.escolasabatina.model.TransactionCommerce;
import br.com.ralrilia.escolasabatina.model.User;
import br.com.ralrilia.escolasabatina.presenter.StorePresenter;
import br.com.ralrilia.escolasabatina.service.DownloadIntentService;
import br.com.ralrilia.escolasabatina.service.GPSLocation;
import br.com.ralrilia.escolasabatina.session.SessionManager;
import br.com.ralrilia.escolasabatina.task.SunsetTask;
import br.com.ralrilia.escolasabatina.util.Constants;
import br.com.ralrilia.escolasabatina.util.Utils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreDetailActivity extends AppCompatActivity implements StoreDetailAdapter.OnItemClickListener,
        PurchasesUpdatedListener {

    private Toolbar toolbar;
    private ActionBar mActionBar;
    private RecyclerView recyclerView;
    private StoreDetailAdapter storeDetailAdapter;
    private GridLayoutManager gridLayoutManager;
    /**
     * Intent extra key under which the caller passes the serialized LessonCategory whose lessons
     * are listed.
     */
    public final static String LESSON_CATEGORY_OBJ = "LESSON_CATEGORY_ID";
    private List<Lesson> lessons = null;
    private GPSLocation mLocation;

    /**
     * Static, so it outlives any one activity instance; onCreate creates the map only while it is
     * still null.
     */
    private static HashMap<String, WrapperLesson> sAvailableLessonsItems;
    private static List<String> mOwnedPurchasedItems = new ArrayList<>();
    /**
     * Set true when billing setup finishes with OK and false on disconnect. purchaseGoogleLesson
     * shows the disabled dialog instead of buying while it is false.
     */
    private boolean mInAppBillingEnabled;

    /**
     * Counts downloads handed to the service from this instance; onDestroy unbinds only when it is
     * above zero.
     */
    private int mCounter = 0;
    private Lesson mLessonSelected;
    private Lesson mLessonRequeired;

    /**
     * Static binder from the first successful connection. Later downloads reuse it instead of
     * binding again, and it stays null until a connection is made.
     */
    private static DownloadIntentService.DownloadBinder sBinder;
    /**
     * True from onServiceConnected until onServiceDisconnected; decides whether downloadLesson
     * binds a new connection or calls the stored binder.
     */
    private boolean mIsBound;
    private ServiceConnection mServiceConnection;

    private User mUser;

    private BillingClient billingClient;
    /**
     * Item of the purchase in progress, set by purchaseGoogleLesson and read once billing answers
     * asynchronously. Starting a second purchase before the first returns overwrites these three
     * fields.
     */
    private RecyclerView.ViewHolder viewHolder;
    private int position;
    private Lesson lesson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_detail);

        mUser = SessionManager.getInstance(getApplicationContext()).getCurrentUser();

        setToolBar();

        // The listener is this activity, so every purchase result arrives in onPurchasesUpdated;
        // pending purchases must be enabled before build succeeds.
        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        // Runs before the list is built, so purchases can be checked while the user is still
        // browsing.
        startBillingService();

        if (sAvailableLessonsItems == null) {
            sAvailableLessonsItems = new HashMap<>();
        }

        // When the extra is absent, lessons stays null and both the category and the list reach
        // the adapter as null.
        LessonCategory lessonCategory = (LessonCategory) getIntent().getSerializableExtra(LESSON_CATEGORY_OBJ);

        if (lessonCategory != null) {
            LessonDAO lessonDAO = new LessonDAO(getApplicationContext());
            // Lessons are read per user, so each lesson's purchased flag and library path reflect
            // this user's state.
            lessons = lessonDAO.getAllLessonByLessonCategoryAndUser(lessonCategory.getIssueid(), null, mUser.getUserId());
        }
        setRecyclerView(lessonCategory, lessons);
    }

    /**
     * Starts this screen without the category extra, so onCreate queries nothing and the adapter
     * gets null for both arguments.
     */
    public static void storeDetailActivity(AppCompatActivity app) {
        Intent it = new Intent(app, StoreDetailActivity.class);
        ActivityCompat.startActivity(app, it, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void setToolBar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public void setRecyclerView(LessonCategory lessonCategory, List<Lesson> l) {

        recyclerView = findViewById(R.id.recyclerview);

        // A vertical grid with a span of one lays the lessons out as a single-column list.
        gridLayoutManager = new GridLayoutManager(getApplicationContext(), 1, GridLayoutManager.VERTICAL, false);

        gridLayoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(gridLayoutManager);

        storeDetailAdapter = new StoreDetailAdapter(this, lessonCategory, l);
        storeDetailAdapter.setOnItemClickListener(this);

        recyclerView.setAdapter(storeDetailAdapter);
    }

    public boolean isInAppBillingEnabled() {
        return mInAppBillingEnabled;
    }

    /**
     * Start service for Google In App Billing
     */
    private void startBillingService() {

        // startConnection is called only from here, and this method runs only in onCreate. Without
        // network at that moment billing stays disabled for the life of this instance, and every
        // purchase attempt shows the disabled dialog.
        if (Utils.isNetworkingConnected(getApplicationContext())) {
            if (billingClient != null) {
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // The BillingClient is ready. You can query purchases here.
                            mInAppBillingEnabled = true;
                            // Once billing is ready, any owned purchase left unacknowledged is
                            // acknowledged here without starting a download.
                            checkIfUserLessonsIsPurchased();
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        mInAppBillingEnabled = false;
                    }
                });
            }
        } else {
            Toast.makeText(this, "Verique a conexão antes de comprar ou baixar!", Toast.LENGTH_SHORT).show();
        }
    }

    public void checkIfUserLessonsIsPurchased() {

        if (billingClient != null) {
            try {

                // Walks the user's owned in-app purchases. Acknowledged SKUs are gathered into a
                // list, and any other purchase is acknowledged with downloadAfterAcknowledge
                // false, since no item is tied to it.
                billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult, list) -> {

                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        Log.e("LoginActivity", "Problem getting purchases: " + billingResult.getDebugMessage());
                    } else {
                        List<String> acknowledgedSkus = new ArrayList<>();
                        for (Purchase purchase : list) {
                            if (purchase.isAcknowledged()) {
                                acknowledgedSkus.addAll(purchase.getSkus());
                            } else {
                                acknowledgePurchase(purchase, false);
                            }
                        }
                    }
                });

            } catch (IllegalStateException ex) {
                // queryPurchasesAsync can throw IllegalStateException; it is only printed, and no
                // purchase state changes.
                ex.printStackTrace();
            }
        }
    }

    /**
     * Acknowledges a purchase by its token. When the result is OK and downloadAfterAcknowledge is
     * true, it downloads the item stored in the viewHolder, position and lesson fields, not
     * anything taken from the purchase itself.
     */
    private void acknowledgePurchase(Purchase purchase, Boolean downloadAfterAcknowledge) {

        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.d(StoreDetailActivity.class.getName(), "Google Purchase Success or Acknowledged");
                if (downloadAfterAcknowledge)
                    downloadLesson(viewHolder, position, lesson);
            }
        });
    }

    /**
     * Google In App Biling
     */
    private void purchaseGoogleLesson(RecyclerView.ViewHolder item, int position, Lesson lesson) {

        // Saved before the asynchronous query, because the later billing callbacks have no other
        // way to know which row is being bought.
        this.viewHolder = item;
        this.position = position;
        this.lesson = lesson;

        if (isInAppBillingEnabled()) {
            try {

                // Asks for details of just this lesson's product id, as an in-app product.
                String productIdentifier = lesson.getProductIdentifier();
                List<String> skuList = new ArrayList<> ();
                skuList.add(productIdentifier);

                // Build the SkuDetailsParams for the query
                SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
                builder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

                // Query for the local products price and info by providing our product identifiers (Sku)
                billingClient.querySkuDetailsAsync(builder.build(),
                        new SkuDetailsResponseListener() {

                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    // Check we have something for the product bundle identifier
                                    if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
                                        // Only the first returned product is checked
                                        Iterator<SkuDetails> i = skuDetailsList.iterator();
                                        if (i.hasNext()) {
                                            SkuDetails skuDetails = i.next();
                                            // The purchase flow starts only when the returned SKU
                                            // equals the lesson's product id; otherwise nothing
                                            // happens and no message is shown.
                                            if (skuDetails.getSku().equals(lesson.getProductIdentifier())) {
                                                // Launch Google Play purchase flow
                                                makePurchase(skuDetails);
                                            }
                                        }
                                    } else {
                                        Log.e("StoreDetailActivity", "onSkuDetailsResponse: " + "Found null or empty SkuDetails. " + "Check to see if the SKUs you requested are correctly published " + "in the Google Play Console.");
                                    }
                                }
                            }
                        });
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
                // Billing calls can throw IllegalStateException; the user gets a retry message and
                // no purchase starts.
                Toast.makeText(this, "A compra não pode ser executada no momento. Tente novamente!", Toast.LENGTH_LONG).show();
            }
        } else {
            Utils.showIABDisabledDialog(this);
        }
    }

    private void makePurchase(SkuDetails skuDetails) {
        // Launch the billing flow
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();

        // The outcome does not come back here; it arrives later in onPurchasesUpdated.
        billingClient.launchBillingFlow(StoreDetailActivity.this, billingFlowParams);
    }

    /**
     * Chooses by state. With purchased false it goes to the sabbath check and then the buy dialog.
     * With purchased true and no library path it offers a download. With purchased true and a path
     * it opens the reader at once.
     */
    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder item, int position, Lesson lesson) {

        if (!lesson.getPurchased()) {

            // Waits on a network lookup through checkPaymentOnSabbath; the buy dialog appears only
            // when that returns true, and otherwise a centred toast blocks the purchase.
            if (checkPaymentOnSabbath()) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(StoreDetailActivity.this, Constants.DialogStyleDefault);
                alertDialog.setTitle("Compra de Lição");
                alertDialog.setMessage("Comprar " + lesson.getDescr() + " por " + lesson.getPrice().toString() + "?");
                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only on the positive button, so cancelling the dialog leaves
                        // billing untouched.
                        purchaseGoogleLesson(item, position, lesson);
                    }
                });

                alertDialog.setNegativeButton("Cancel", null);
                alertDialog.show();
            } else {
                Toast toast = Toast.makeText(this, "Não é possível comprar no Sábado!", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

        } else if (lesson.getPurchased() && lesson.getPathLibrary() == null) {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(StoreDetailActivity.this, Constants.DialogStyleDefault);
            alertDialog.setTitle("Baixar Lição");
            alertDialog.setMessage("Deseja baixar esta lição?");
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    downloadLesson(item, position, lesson);
                }
            });

            alertDialog.setNegativeButton("Cancel", null);
            alertDialog.show();

        } else if (lesson.getPurchased() && lesson.getPathLibrary() != null) {
            openLesson(lesson);
        }
    }

    @Override
    public void onOpenItem(View v, int position, Lesson lesson) {

        // A downloaded lesson opens straight away.
        if (lesson.getPurchased() && lesson.getPathLibrary() != null)
            openLesson(lesson);

        // The hint appears whenever no library path is set, whatever the purchased flag holds.
        if ((lesson.getPurchased() || !lesson.getPurchased()) && lesson.getPathLibrary() == null)
            Toast.makeText(this, "Baixar a lição! Qualquer problema acesse cpb.uservoice.com", Toast.LENGTH_SHORT).show();
    }

    public void openLesson(Lesson lesson) {

        // The reader gets the unzipped path, title, sub-issue id as a string, and the whole Lesson
        // object.
        Intent intent = new Intent(getApplicationContext(), ReaderActivity.class);
        intent.putExtra("documentPath", lesson.getFullUnzippedPath(getApplicationContext()));
        intent.putExtra("documentName", lesson.getTitle());
        intent.putExtra("documentSubIssueID", String.valueOf(lesson.getSubissueid()));
        intent.putExtra("DOCUMENT_LESSON_OBJ", lesson);
        startActivity(intent);
    }

    public int getColorByid(int id) {
        return getResources().getColor(id);
    }

    private void downloadLesson(RecyclerView.ViewHolder item, int position, Lesson lesson) {
        // The cast assumes the holder comes from StoreDetailAdapter, so it exposes btnPurchase.
        final StoreDetailAdapter.ViewHolder mHolder = (StoreDetailAdapter.ViewHolder) item;
        final DownloadManagerLessons downloadlistener = new DownloadManagerLessons(item, position, lesson);

        // While downloading, the purchase button becomes a cancel button for this position and
        // listener, and its progress resets to zero.
        mHolder.btnPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the service connects there is nothing to cancel yet.
                if (sBinder != null) sBinder.getService().cancelDownload(position, downloadlistener);
                mHolder.btnPurchase.setProgress(0);
            }
        });

        // The listener is kept as the button's tag, tying the running download to that view.
        mHolder.btnPurchase.setTag(downloadlistener);

        // The first download binds the service and starts from onServiceConnected. Once bound,
        // later downloads go straight to the stored binder and count toward mCounter.
        if (!mIsBound) {
            createAndBindServiceLessons(lesson, downloadlistener, position);
        } else {
            sBinder.getService().startDownloading(lesson.getFile(), lesson.getFullZippedPath(getApplicationContext()), downloadlistener, position);
            ++mCounter;
        }
    }

    /**
     * Starts the service when it is not running, then binds with flags 0. Without the start a
     * zero-flag bind does not create the service, and onServiceConnected would never fire.
     */
    public void createAndBindServiceLessons(final Lesson lesson, final StoreDetailActivity.DownloadManagerLessons listener, final int position) {

        final Intent intent = new Intent(getApplicationContext(), DownloadIntentService.class);

        if (!DownloadIntentService.isRunning())
            startService(intent);

        // A new connection each time, so that it downloads this lesson and not an earlier one.
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mIsBound = true;
                sBinder = (DownloadIntentService.DownloadBinder) service;
                // Starts the download for the lesson and position captured by this connection,
                // then counts it.
                sBinder.getService().startDownloading(lesson.getFile(), lesson.getFullZippedPath(getApplicationContext()), listener, position);
                ++mCounter;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mIsBound = false;
            }
        };
        bindService(intent, mServiceConnection, 0);
    }

    /**
     * Only an OK result with a non-null list leads to processing; every other code is logged and
     * changes nothing.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        int responseCode = billingResult.getResponseCode();

        switch (responseCode) {

            case BillingClient.BillingResponseCode.OK:
                if (purchases != null) {
                    processPurchaseList(purchases, null);
                } else {
                    Log.d("StoreDetailActivity", "Null Purchase List Returned from OK response!");
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i("StoreDetailActivity", "onPurchasesUpdated: User canceled the purchase");
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.i("StoreDetailActivity", "onPurchasesUpdated: The user already owns this item");
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Log.e("StoreDetailActivity", "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                break;
            default:
                Log.d("StoreDetailActivity", "BillingResult [" + billingResult.getResponseCode() + "]: " + billingResult.getDebugMessage());
                break;
        }
    }

    /**
     * Handles purchases that are PURCHASED and not yet acknowledged. For each of their SKUs, when
     * a purchase item is stored, it reports a TransactionCommerce built from the SKU, the order id
     * and the stored lesson, then acknowledges with a download. When offline the purchase stays
     * unacknowledged, so the next checkIfUserLessonsIsPurchased acknowledges it without a
     * download.
     */
    private void processPurchaseList(List<Purchase> purchases, List<String> atomList) {

        final HashSet<String> purchasedSkus = new HashSet<>();

        if (null != purchases) {

            for (final Purchase purchase : purchases) {

                for (String sku : purchase.getSkus())
                    purchasedSkus.add(sku);

                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {

                    ArrayList<String> skuList = purchase.getSkus();

                    String signedData = purchase.getOrderId();

                    for (String sku : skuList) {

                        // Proceeds only after purchaseGoogleLesson has stored a holder and lesson;
                        // position starts at 0, so the -1 test only rejects negatives.
                        if (viewHolder != null && this.position > -1 && this.lesson != null) {

                            WrapperLesson wrapperLesson = new WrapperLesson(lesson, position, viewHolder);

                            if (Utils.isNetworkConnected(getApplicationContext())) {
                                TransactionCommerce transactionCommerce = new TransactionCommerce(sku, signedData, wrapperLesson.lesson);
                                new StorePresenter(getApplicationContext()).trackPurchaseWithTransaction(transactionCommerce);
                                acknowledgePurchase(purchase, true);
                            }
                        }
                    }
                }
            }
        } else
            Log.d("StoreDetailActivity", "Empty purchase list.");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only when bound, the service is still running and this instance started at least
        // one download.
        if (mIsBound) {
            // Detach our existing connection.
            if (DownloadIntentService.isRunning() && mCounter > 0) {
                unbindService(mServiceConnection);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Groups the lesson, its list position and its view holder, so the purchase item travels as
     * one value.
     */
    class WrapperLesson {

        public Lesson lesson;
        public int position;
        public RecyclerView.ViewHolder holder;

        public WrapperLesson(Lesson lesson, int position, RecyclerView.ViewHolder holder) {
            this.lesson = lesson;
            this.position = position;
            this.holder = holder;
        }
    }

    /**
     * Download listener that updates the item's purchase button
     */
    class DownloadManagerLessons implements DownloadIntentService.DownloadListener {

        /**
         * Holder whose purchase button shows this download's progress and later becomes the open
         * action.
         */
        private StoreDetailAdapter.ViewHolder mHolder;
        private int position;
        private Lesson lesson;

        public DownloadManagerLessons(RecyclerView.ViewHolder item, int position, final Lesson lesson) {

            this.mHolder = (StoreDetailAdapter.ViewHolder) item;
            this.position = position;
            this.lesson = lesson;
        }

        @Override
        public String getURL() {
            return lesson.getFile();
        }

        @Override
        public void onProgressPercent(final int value) {

            // Views may only be touched on the UI thread, so each progress value is posted there
            // before it reaches the button.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mHolder.btnPurchase.setProgress(value);
                }
            });
        }

        @Override
        public void onProcessCompleted(final boolean success) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On success the button shows 100 and ABRIR, the purchase is saved for the
                    // session user, and both the button and the cover image open the lesson. On
                    // failure the button is left as it was.
                    if (success) {
                        mHolder.btnPurchase.setProgress(100);
                        mHolder.btnPurchase.setCompleteText("ABRIR");

                        StorePresenter.getInstance(StoreDetailActivity.this).savePurchasedLesson(lesson, mUser);

                        View.OnClickListener openLesson = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openLesson(lesson);
                            }
                        };

                        mHolder.btnPurchase.setOnClickListener(openLesson);
                        mHolder.lessonImage.setOnClickListener(openLesson);
                    }
                }
            });
        }

        @Override
        public void setTotalSize(int sizeInBytes) {
        }

        @Override
        public void updateProgress(int downloadedBytes) {
        }
    }

    /**
     * Gets the device location, runs SunsetTask with user id, latitude, longitude and GMT offset,
     * and waits on get() for its JSON. It returns true only for status 0 with canPurchase 1. For
     * example, {"status":0,"canPurchase":0} gives false, and any exception leaves status at -1,
     * which also gives false.
     */
    public boolean checkPaymentOnSabbath() {

        mLocation = new GPSLocation(this);

        // When no location can be read, the settings alert is shown, but the check still goes on
        // with whatever coordinates GPSLocation returns.
        if (!mLocation.canGetLocation())
            mLocation.showSettingsAlert();

        String latitude = String.valueOf(mLocation.getLatitude());
        String longitude = String.valueOf(mLocation.getLongitude());
        String gmtOffSet = mLocation.getGmtOffSet();

        SunsetTask sunsetTask = new SunsetTask(StoreDetailActivity.this, mUser.getUserId(), latitude, longitude, gmtOffSet);

        String response;
        int canPaySabbath = 0;
        int status = -1;

        try {

            try {

                response = sunsetTask.execute().get();

                JSONObject jsonObject = new JSONObject(response);

                status = jsonObject.getInt("status");
                canPaySabbath = jsonObject.getInt("canPurchase");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return status == 0 && canPaySabbath == 1 ? true : false;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
