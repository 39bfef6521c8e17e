/*
 * Drives the lesson reader and lesson downloads. Static helpers render a verse into a WebView,
 * open the verse bottom sheet or a highlight annotation, and start ReaderActivity for a lesson.
 * The instance side starts and binds DownloadIntentService, then hands it a DownloadManagerLessons
 * listener per row. That listener posts progress and completion back to the row's holder on the
 * main thread through handler. On a successful download it records the purchase and turns the
 * row's button into an open action. Bound state, the binder and a download counter are shared
 * across all rows and decide when the service is unbound.
 */
package br.com.ralrilia.escolasabatina.presenter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import br.com.ralrilia.escolasabatina.activity.HighlightAnnotationActivity;
import br.com.ralrilia.escolasabatina.activity.ReaderActivity;
import br.com.ralrilia.escolasabatina.adapter.LessonsLibraryAdapter;
import br.com.ralrilia.escolasabatina.fragment.ReaderBottomSheetDialogFragment;
import br.com.ralrilia.escolasabatina.helper.ConvertHelper;
import br.com.ralrilia.escolasabatina.model.HighLight;
import br.com.ralrilia.escolasabatina.model.Lesson;
import br.com.ralrilia.escolasabatina.model.User;
import br.com.ralrilia.escolasabatina.model.Verse;
import br.com.ralrilia.escolasabatina.service.DownloadIntentService;
import br.com.ralrilia.escolasabatina.session.SessionManager;
import br.com.ralrilia.escolasabatina.util.Utils;

public class ReaderPresenter {

    private static ReaderPresenter mInstance;
    /**
     * Static, so every call to openBottomVerse overwrites the URL for all callers.
     */
    private static String mBaseUrl;
    /**
     * Static and rebuilt on every loadVerse call, so its value is always that of the most recent
     * call.
     */
    private static String additionalClass;
    private Context context;
    private final Handler handler;
    /**
     * Counts downloads handed to the service. unBindService requires it to be above zero, and it
     * is never reset.
     */
    private int mCounter = 0;
    /**
     * Static, so it persists across instances. It is null until the first connection arrives.
     */
    private static DownloadIntentService.DownloadBinder sBinder;
    private boolean mIsBound;
    /**
     * Replaced on each createAndBindServiceLessons call, so unBindService always unbinds the most
     * recent connection.
     */
    private ServiceConnection mServiceConnection;

    /**
     * Returns the shared instance built with the first caller's context; later contexts are
     * ignored.
     */
    public static synchronized ReaderPresenter getInstance(Context context) {
        if (null == mInstance) {
            mInstance = new ReaderPresenter(context);
        }
        return mInstance;
    }

    public ReaderPresenter(Context context) {
        this.context = context;
        // Bound to the main looper, so runOnUiThread puts work on the UI thread whatever thread
        // calls it.
        this.handler = new Handler(this.context.getMainLooper());
    }

    private void runOnUiThread(Runnable r) {
        this.handler.post(r);
    }

    /**
     * Wraps the verse title and text in an HTML page styled by Utils.CSS_VERSICLE_TAG. With
     * mFontClass "A" and night mode on, the root class becomes "native-modal A nightMode ". The
     * page loads with no base URL.
     */
    public static void loadVerse(WebView webView, Verse lessonTodayVerse, boolean mIsNightThemeChecked, String mFontClass){
        String VERSICLE_TAG = Utils.CSS_VERSICLE_TAG;
        additionalClass = mFontClass;
        additionalClass = mIsNightThemeChecked ? additionalClass + " nightMode " : additionalClass;

        StringBuilder verselStringBuilder = new StringBuilder();
        verselStringBuilder.append("<html class=\"native-modal "+ ReaderPresenter.additionalClass +"\"> <head>" + VERSICLE_TAG + " </head> <body><h1 class=\"header\"> " + lessonTodayVerse.title + " </h1> <p> " + lessonTodayVerse.text + " </p> </body> </html>");
        webView.loadDataWithBaseURL(null, verselStringBuilder.toString(), "text/html", "UTF-8", null);
    }

    /**
     * Stores url for later use, shows a bottom sheet for href, and requires context to be an
     * AppCompatActivity.
     */
    public static void openBottomVerse(Context context, String href, String url){
        ReaderPresenter.mBaseUrl = url;
        ReaderBottomSheetDialogFragment readerBottomSheetDialogFragment = new ReaderBottomSheetDialogFragment();
        readerBottomSheetDialogFragment.setUrlContent(href);
        readerBottomSheetDialogFragment.show(((AppCompatActivity) context).getSupportFragmentManager(), readerBottomSheetDialogFragment.getTag());
    }

    /**
     * Parses the highlight JSON into a HighLight and shows it over the given activity.
     */
    public static void openBottomHighlight(Context context, String highlight) {
        HighlightAnnotationActivity highlightAnnotationActivity = new HighlightAnnotationActivity();
        HighLight  mHighLight =  ConvertHelper.getHighlightAnnotationFromJson(highlight);
        highlightAnnotationActivity.show((AppCompatActivity) context, mHighLight);
    }

    /**
     * Passes the unzipped path, title, subissue id as a String, and the Lesson itself as extras to
     * ReaderActivity.
     */
    public static void openLesson(Context context, Lesson lesson) {
        Intent mIntentReaderActivity = new Intent(context, ReaderActivity.class);
        mIntentReaderActivity.putExtra("documentPath", lesson.getFullUnzippedPath(context));
        mIntentReaderActivity.putExtra("documentName", lesson.getTitle());
        mIntentReaderActivity.putExtra("documentSubIssueID", String.valueOf(lesson.getSubissueid()));
        mIntentReaderActivity.putExtra("DOCUMENT_LESSON_OBJ", lesson);
        context.startActivity(mIntentReaderActivity);
    }

    /**
     * While a download runs, the row's button acts as a cancel button, and its tag holds the
     * listener for this download. If the service is not yet bound, the download starts only once
     * the connection arrives; otherwise it starts at once through the existing binder.
     */
    public void downloadLesson(RecyclerView.ViewHolder viewHolder, final int position, Lesson lesson) {

        final LessonsLibraryAdapter.LessonHolder mHolder = (LessonsLibraryAdapter.LessonHolder) viewHolder;
        final DownloadManagerLessons listener = new DownloadManagerLessons(viewHolder, position, lesson);

        View.OnClickListener onCancelButtonClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before the service connects there is nothing to cancel yet.
                if (sBinder != null) sBinder.getService().cancelDownload(position, listener);
                // The bar resets even when there was nothing to cancel.
                mHolder.btnPurchase.setProgress(0);
            }
        };
        mHolder.btnPurchase.setOnClickListener(onCancelButtonClick);
        mHolder.btnPurchase.setTag(listener);

        if (!mIsBound) {
            createAndBindServiceLessons(lesson, listener, position);
        } else {
            sBinder.getService().startDownloading(lesson.getFile(), lesson.getFullZippedPath(this.context), listener, position);
            mCounter++;
        }
    }

    /**
     * Starts the service first when it is not running, because binding with flags 0 does not
     * create it. Binding only attaches to a service that already exists.
     */
    public void createAndBindServiceLessons(final Lesson lesson, final DownloadManagerLessons listener, final int position) {
        Intent intentService = new Intent(this.context, DownloadIntentService.class);

        if (!DownloadIntentService.isRunning()) {
            this.context.startService(intentService);
        }

        // A new connection each time, so that it downloads this lesson and not an earlier one.
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mIsBound = true;
                sBinder = (DownloadIntentService.DownloadBinder) service;
                // The download for this lesson begins here, not in downloadLesson, when the
                // service was not yet bound.
                sBinder.getService().startDownloading(lesson.getFile(), lesson.getFullZippedPath(context), listener, position);
                mCounter++;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the flag is cleared. sBinder keeps pointing at the old binder.
                mIsBound = false;
            }
        };
        this.context.bindService(intentService, mServiceConnection, 0);
    }

    /**
     * Unbinds only when bound, while the service runs, and after at least one download has
     * started. Otherwise the call does nothing.
     */
    public void unBindService() {
        if (mIsBound) {
            if (DownloadIntentService.isRunning()) {
                if (mCounter > 0) {
                    this.context.unbindService(mServiceConnection);
                    mIsBound = false;
                }
            }
        }
    }

    /**
     * Ties one download to a list row, holding the row's holder and position. It also captures the
     * session user at creation, so a later user switch does not affect it.
     */
    class DownloadManagerLessons implements DownloadIntentService.DownloadListener {

        private Lesson lesson;
        private LessonsLibraryAdapter.LessonHolder mHolder;
        private int position;
        private User user;

        public DownloadManagerLessons(RecyclerView.ViewHolder viewHolder, int position, Lesson lesson) {
            this.mHolder = (LessonsLibraryAdapter.LessonHolder) viewHolder;
            this.position = position;
            this.lesson = lesson;
            this.user = SessionManager.getInstance(context).getCurrentUser();
        }

        @Override
        public String getURL() {

            return lesson.getFile();
        }

        @Override
        public void updateProgress(int progress) {}

        @Override
        public void setTotalSize(int totalBytes) {

        }

        /**
         * Posts each percentage to the row's progress button on the UI thread.
         */
        @Override
        public void onProgressPercent(final int value) {
            ReaderPresenter.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mHolder.btnPurchase.setProgress(value);
                }
            });
        }

        /**
         * On success, the row shows the open icon at 100% and the purchase is recorded for the
         * captured user. The button and image then open the lesson instead of cancelling.
         */
        @Override
        public void onProcessCompleted(final boolean success) {
            ReaderPresenter.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (success) {

                        mHolder.imageButton.setVisibility(View.VISIBLE);
                        mHolder.btnPurchase.setProgress(100);
                        mHolder.btnPurchase.setCompleteText("ABRIR");

                        StorePresenter.getInstance(context).savePurchasedLesson(lesson, user);

                        View.OnClickListener onClickListenerOpenRead = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ReaderPresenter.openLesson(context, lesson);
                            }
                        };
                        mHolder.btnPurchase.setOnClickListener(onClickListenerOpenRead);
                        mHolder.imageView.setOnClickListener(onClickListenerOpenRead);
                    }
                    // Runs after success or failure, so every finished download releases the
                    // binding when unBindService's conditions hold.
                    unBindService();
                }
            });
        }
    }
}
