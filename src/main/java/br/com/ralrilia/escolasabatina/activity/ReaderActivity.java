/*
 * Shows a lesson as pages of web views inside a BakerDroidView and keeps the reader's highlights,
 * annotations and answers in step with local storage and Firestore. onCreate reads the intent
 * extras and the saved page and scroll position, registers the PersistHTML and android script
 * bridges and loads the document. Each onPageLoaded pulls that page's highlights and annotations
 * from Firestore documents named by the lesson's subissue id and the user UID, then applies the
 * font and night mode. Selection and menu callbacks run page scripts, read the result back and
 * merge it into Firestore under the page number. On pause, back, page teardown and page change,
 * the page's changes are pushed through the bridge into the annotation and answer DAOs and through
 * getChanges or getAllModifications into Firestore.
 */
package br.com.ralrilia.escolasabatina.activity;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import br.com.ralrilia.escolasabatina.R;
import br.com.ralrilia.escolasabatina.baker.BakerDroidView;
import br.com.ralrilia.escolasabatina.dao.AnnotationDAO;
import br.com.ralrilia.escolasabatina.dao.AnswerDAO;
import br.com.ralrilia.escolasabatina.dao.HighLightDAO;
import br.com.ralrilia.escolasabatina.fragment.IndexFragment;
import br.com.ralrilia.escolasabatina.fragment.ReaderMenuBottomSheetDialogFragment;
import br.com.ralrilia.escolasabatina.fragment.SliderFragmentMenu;
import br.com.ralrilia.escolasabatina.helper.PreferenceHelper;
import br.com.ralrilia.escolasabatina.listener.CustomCenterListener;
import br.com.ralrilia.escolasabatina.model.Annotation;
import br.com.ralrilia.escolasabatina.model.Answer;
import br.com.ralrilia.escolasabatina.model.HighLight;
import br.com.ralrilia.escolasabatina.model.HighlightNew;
import br.com.ralrilia.escolasabatina.model.Lesson;
import br.com.ralrilia.escolasabatina.model.User;
import br.com.ralrilia.escolasabatina.presenter.DataPresenter;
import br.com.ralrilia.escolasabatina.session.SessionAuth;
import br.com.ralrilia.escolasabatina.session.SessionManager;
import br.com.ralrilia.escolasabatina.util.Constants;
import br.com.ralrilia.escolasabatina.util.Prefs;
import br.com.ralrilia.escolasabatina.util.UserManager;
import br.com.ralrilia.escolasabatina.util.Utils;
import br.com.ralrilia.escolasabatina.widget.slidinglayer.SlidingLayer;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Takes part in many callback contracts at once: BakerDroidView page events, SlidingLayer
 * interaction, the slider font menu and the CustomCenterListener selection interfaces that
 * onCreate registers it for.
 */
public class ReaderActivity extends BaseActivity implements BakerDroidView.HPubListener,
        SlidingLayer.OnInteractListener, SliderFragmentMenu.FragmentMenuCallBack,
        CustomCenterListener.IndexSelectedListener, MenuItem.OnMenuItemClickListener,
        CustomCenterListener.HighlightItemSelectedListener, CustomCenterListener.HighlightItemSelectedListenerNew,
        CustomCenterListener.ColorSelectedListener, CustomCenterListener.UpperBottomSheetReaderListener,
        CustomCenterListener.FontOnclickListener {

    /**
     * Intent extra keys. onCreate reads the path, name, subissue id and lesson object. The name,
     * with its spaces removed, also builds the preference keys for the saved page, scroll position
     * and local storage.
     */
    public static final String DOCUMENT_PATH = "documentPath";
    public static final String DOCUMENT_NAME = "documentName";
    public static final String DOCUMENT_ISSUE_ID = "documentIssueID";
    public static final String DOCUMENT_SUBISSUE_ID = "documentSubIssueID";
    /**
     * Carries a serialized Lesson. Its subissue id starts every Firestore document name this
     * activity reads or writes.
     */
    public static final String DOCUMENT_LESSON_OBJ = "DOCUMENT_LESSON_OBJ";

    /**
     * Runs in the page and hands the page's responses and annotations, plus its hasChanges flag,
     * to GetHTMLJavascriptInterface.persistHTMLResponses through the PersistHTML bridge.
     */
    private static final String SCRIPT_GET_AND_PERSIST_RESPONSES = "javascript: PersistHTML.persistHTMLResponses(getAllResponsesAndAnnotations(),hasChanges);";
    /**
     * Sends the page HTML and the hasChanges flag to persistHTMLHighlights, which passes them to
     * the DataPresenter.
     */
    private static final String SCRIPT_GET_AND_PERSIST_HIGHLIGHTS = "javascript: PersistHTML.persistHTMLHighlights(getHTML(),hasChanges);";

    /**
     * Same call as the highlight script above, but the page only makes it when its own hasChanges
     * variable is truthy, so unchanged pages send nothing.
     */
    private static final String SCRIPT_HAS_CHANGES_HIGHLIGHT = "javascript: if (hasChanges) {    PersistHTML.persistHTMLHighlights(getHTML(),hasChanges);}";

    /**
     * Pauses the first .main-video element, reads the src of each source element and hands both to
     * android.playVideo. case 0 has no break, so the first src also lands in source_mobile. With a
     * single source both variables get it; with two, source_sd gets the first and source_mobile the
     * second.
     */
    private static final String SCRIPT_GET_VIDEO_URLS = "javascript: var v = $(\".main-video\")[0]; " +
            "v.pause(); var elems = $('source'), count = elems.length, src, source_sd, source_mobile; " +
            " elems.each(function (i) { " +
            "    var src = $(this).attr(\"src\");" +
            "    switch(i) {" +
            "         case 0: source_sd = src; " +
            "        case 1: source_mobile = src; " +
            "    } " +
            "}); android.playVideo(source_sd, source_mobile);";

    /**
     * Static, so it outlives this instance. onActionModeStarted opens a new sheet only while this
     * is null, so at most one sheet is created until onBackPressed clears it.
     */
    public static ReaderMenuBottomSheetDialogFragment bottomSheetDialogFragment;
    /**
     * Cleared by mActionModeCallback.onDestroyActionMode when the support action mode ends.
     */
    ActionMode mActionMode;
    /**
     * Cleared by mActionModeFloating.onDestroyActionMode when the framework action mode ends.
     */
    android.view.ActionMode mActionModeMarch;
    private Menu menu;
    private Prefs mPrefs;
    private Toolbar toolbar;
    private ActionBar actionBar;
    private WebView mView;
    private DrawerLayout mDrawerLayout;
    private NavigationView navigationView;
    private ActionBarDrawerToggle mDrawerToggle;
    private RelativeLayout mWrapper;
    private Button mButtonHighlight;
    private SlidingLayer mSlidingLayer;
    private String mCurrentFont;
    private Long mUserID;
    private String mIssueID;
    private String mSubIssueID;
    private Lesson mLesson;
    private String mName;
    private IndexFragment mFragment;
    private String path;
    private User mUser;
    private Animation mAnimationIn;
    private Animation mAnimationOut;
    private SessionAuth mSession;
    private String mLocalStorageContent;
    private String mJavascriptContent;
    private GetHTMLJavascriptInterface mJsInterface;
    private VideoPlayerInterface mVideoPlayerInterface;
    private BakerDroidView mBaker = null;
    private HighLightDAO highlightDao;
    private AnswerDAO answerDao;
    private AnnotationDAO annotationDAO;
    /**
     * Time of the last single tap in milliseconds. -1 means no tap is pending, so the next tap
     * cannot count as the second half of a double tap.
     */
    private long mLastTouchTime = -1;
    /**
     * Starts at -1, but onCreate replaces it at once with the saved page, which defaults to 0.
     */
    private int mCurrentPage = -1;
    private int mScrollPosition;
    /**
     * Page whose responses are being persisted. While it is -1, persistHTMLResponses ignores
     * incoming content.
     */
    private int mLastCurrentPage = -1;
    /**
     * True while a double tap has brought the toolbar in. onBackPressed checks it to choose
     * between finish() and the default back handling.
     */
    private boolean mMenuOpenned = false;
    private boolean mHasChangeHtml = false;
    /**
     * Set by the keyboard layout listener. It makes persistHTMLResponses treat the page as changed
     * even when the page reports no change, and is reset afterwards.
     */
    boolean mKeyboardWasOpenned = false;
    private ViewTreeObserver.OnGlobalLayoutListener mKeyboardListener;
    boolean mHighlightMenuWasOpenned = false;
    private Boolean mIsNewLessonVersion;
    /**
     * Page indexes on which a highlight was started, filled by the highlight button and the
     * highlight menu item.
     */
    private SparseArray<Boolean> mHighlightedPages;
    private AsyncTask<Object, Object, String> mSyncronization;
    private DataPresenter dataPresenter;
    private HighLight highlight;
    String userUID;
    private BottomSheetBehavior behavior;
    /**
     * Selected text captured when the selection action mode starts. An empty string makes
     * onShareSelect show a toast instead of sharing.
     */
    private String textToShare = "";
    /**
     * Callback for framework action modes. It inflates menu_context, and onPrepareActionMode
     * returns false so the menu is not rebuilt on refresh.
     */
    private android.view.ActionMode.Callback mActionModeFloating = new android.view.ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_context, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
            boolean result = true;
            switch (item.getItemId()) {
                case R.id.menu_remove:
                case R.id.menu_green:
                case R.id.menu_blue:
                case R.id.menu_underline:
                case R.id.menu_pink:
                    break;
                case R.id.menu_yellow:
                    mode.finish();
                    break;
                default:
                    result = false;
                    break;
            }
            return result;
        }

        @Override
        public void onDestroyActionMode(android.view.ActionMode mode) {
            mActionModeMarch = null;
        }
    };
    private boolean mOnHighlightSelected = false;
    /**
     * The WebView action mode being handled now. While it is non-null, later action modes are
     * passed straight to super without clearing their menu or opening another sheet.
     */
    private android.view.ActionMode mActionModeWebview = null;
    private ActionMode mActionModeWebviewSupport = null;
    /**
     * Support-library twin of mActionModeFloating with the same item handling. It clears
     * mActionMode when its mode ends.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_context, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean result = true;
            switch (item.getItemId()) {
                case R.id.menu_remove:
                case R.id.menu_green:
                case R.id.menu_blue:
                case R.id.menu_underline:
                case R.id.menu_pink:
                    break;
                case R.id.menu_yellow:
                    mode.finish();
                    break;
                default:
                    result = false;
                    break;
            }
            return result;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mActionMode = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters below: the toolbar is set up first, the saved page and scroll are read
        // before loadDocument receives them, and both script bridges are registered before the
        // document is loaded.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader);

        setToolBar();
        // "-1" is the default when no UID is stored. Every Firestore read and write below is
        // skipped while the UID is "-1" or empty.
        userUID = PreferenceHelper.getCustomData(this.getApplicationContext(), Constants.USER_UID, String.class, "-1");

        mUser = SessionManager.getInstance(getApplicationContext()).getCurrentUser();
        // The numeric user id keys every local annotation, answer and highlight lookup.
        mUserID = mUser.getUserId();

        annotationDAO = new AnnotationDAO(getApplicationContext());
        answerDao = new AnswerDAO(getApplicationContext());
        highlightDao = new HighLightDAO(getApplicationContext());

        Intent intent = getIntent();

        path = intent.getStringExtra(DOCUMENT_PATH);
        mName = intent.getStringExtra(DOCUMENT_NAME);
        // mIssueID comes from the subissue extra. It is later parsed as an integer for the DAO
        // queries.
        mIssueID = intent.getStringExtra(DOCUMENT_SUBISSUE_ID);

        mLesson = (Lesson) intent.getSerializableExtra(DOCUMENT_LESSON_OBJ);

        mPrefs = new Prefs(this);
        // Keys are built from the lesson name with spaces removed; for example "Lesson 1" gives
        // "currentScrollingLesson1". The scroll defaults to -1 and the page to 0, matching what
        // setSaveCurrentPage writes.
        mScrollPosition = mPrefs.getPreferences().getInt("currentScrolling" + mName.replace(" ", ""), -1);
        mCurrentPage = mPrefs.getPreferences().getInt("currentPage" + mName.replace(" ", ""), 0);
        // Font name shared by all lessons. "Default" clears any inline font when setCurrentFont
        // applies it.
        mCurrentFont = mPrefs.getPreferences().getString("currentFont", "Default");
        mBaker = findViewById(R.id.baker);

        mBaker.setStorageMode(BakerDroidView.StorageMode.STORAGE_EXTERNAL);
        mBaker.setHpubListener(this);
        // Tells the viewer whether this lesson uses the newer page-script pattern, as decided by
        // Utils for the Lesson object.
        mBaker.setNewJsVersion(Utils.getVerifyNewPatternJsLesson(mLesson));
        mJsInterface = new GetHTMLJavascriptInterface(this, mPrefs);
        mVideoPlayerInterface = new VideoPlayerInterface();
        // The names "PersistHTML" and "android" must match the objects the script constants call,
        // such as PersistHTML.persistHTMLResponses and android.playVideo.
        mBaker.addJavascriptInterface(mJsInterface, "PersistHTML");
        mBaker.addJavascriptInterface(mVideoPlayerInterface, "android");

        loadSlideLayer();
        mBaker.loadDocument(path, mCurrentPage, mScrollPosition, mUserID, mIssueID, mName);
        mHighlightedPages = new SparseArray<>();
        dataPresenter = new DataPresenter(this.getApplicationContext());

        // Registers this activity on the shared CustomCenterListener instance as receiver for
        // index, highlight, colour, bottom-sheet and font events from the fragments.
        CustomCenterListener.getInstance().setIndexSelected(this);
        CustomCenterListener.getInstance().setHighlightSelected(this);
        CustomCenterListener.getInstance().setHighlightSelectedNew(this);
        CustomCenterListener.getInstance().setColorSelected(this);
        CustomCenterListener.getInstance().setUpperBottomSheetReaderSelected(this);
        CustomCenterListener.getInstance().setSelectedFont(this);
    }

    /**
     * Wires the floating highlight button. A click records the current page in mHighlightedPages,
     * styles the selected string, opens the page's highlight menu and re-enables paging, which a
     * selection may have turned off.
     */
    private void setShowWrapperHighlightMenu() {
        mWrapper = findViewById(R.id.wrapper);
        mButtonHighlight = mWrapper.findViewById(R.id.button_highlight);
        mButtonHighlight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mHighlightedPages.append(mBaker.getCurrentItem(), true);

                WebView view = mBaker.getCurrentPageWebView();
                if (view != null) {
                    view.loadUrl("javascript:stylizeHighlightedString()");
                    view.loadUrl("javascript:openHighlightMenu(nowHighlight, 1)");
                    mBaker.setPagingEnabled(true);
                    mHighlightMenuWasOpenned = true;
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onActionModeStarted(android.view.ActionMode mode) {
        // Hides the soft keyboard so it does not cover the menu that replaces the system selection
        // menu.
        closeKeyboard();
        if (mActionModeWebview == null) {
            mActionModeWebview = mode;
            Menu menu = mode.getMenu();
            // Clearing the menu removes the system copy and select items; the bottom sheet offers
            // these actions instead.
            menu.clear();

            if (bottomSheetDialogFragment == null) {
                // The result comes back as a JSON string literal. The substring below strips its
                // surrounding quotes; for example "\"word\"" becomes word.
                String script = "javascript:window.getSelection().toString()";
                mBaker.getCurrentPageWebView().evaluateJavascript(script, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String param) {
                        if (param != null) {
                            String selectedText = param.substring(1, param.length() - 1);
                            if (!selectedText.equals("")) {
                                // Turns each escaped two-character \n in the result into the
                                // platform line separator, so a selection spanning lines is shared
                                // with real line breaks.
                                textToShare = selectedText.replace("\\n", System.getProperty("line.separator"));
                                // true tells the sheet that text is selected. With an empty
                                // selection it is opened with false instead.
                                bottomSheetDialogFragment = ReaderMenuBottomSheetDialogFragment.newInstance(true);
                                bottomSheetDialogFragment.show(ReaderActivity.this.getSupportFragmentManager(),
                                        bottomSheetDialogFragment.getTag());
                            } else {
                                bottomSheetDialogFragment = ReaderMenuBottomSheetDialogFragment.newInstance(false);
                                bottomSheetDialogFragment.show(ReaderActivity.this.getSupportFragmentManager(),
                                        bottomSheetDialogFragment.getTag());
                            }
                        }
                    }
                });
            }
        }
        super.onActionModeStarted(mode);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        boolean response = false;
        WebView view = mBaker.getCurrentPageWebView();
        switch (menuItem.getItemId()) {
            case R.id.menu_highlight:
                mHighlightedPages.append(mBaker.getCurrentItem(), true);
                if (view != null) {
                    mBaker.setPagingEnabled(true);
                    mHighlightMenuWasOpenned = true;
                }
                response = true;
                break;
            case R.id.menu_annotation:
                if (view != null) {
                    // Asks the page script to attach an annotation to the current selection.
                    view.loadUrl("javascript:highlightAnnotationHybrid()");
                    mBaker.setPagingEnabled(true);
                    mHighlightMenuWasOpenned = true;
                }
                response = true;
                break;
        }
        return response;
    }

    /**
     * Takes the HighLight.TYPE_* codes: yellow, green, blue, pink, underline. With no current
     * highlight the selection is highlighted first; with one, only its type changes.
     * TYPE_REMOVE_HIGHLIGHT updates the model but still sends the initial removeThisHighlight
     * script. Any other code, TYPE_HIGHLIGHT_ANNOTATION included, sends highlightString().
     */
    private void makeHighlight(int materialColor) {
        String js = "javascript:removeThisHighlight()";
        switch (materialColor) {
            case HighLight.TYPE_HIGHLIGHT_YELLOW:
                if (highlight == null)
                    js = "javascript:highlightString() javascript:setYellow()";
                else {
                    js = "javascript:setYellow()";
                    highlight.setTypeHighlight("highlight_yellow");
                }
                break;
            case HighLight.TYPE_HIGHLIGHT_GREEN:
                if (highlight == null)
                    js = "javascript:highlightString() javascript:setGreen()";
                else {
                    js = "javascript:setGreen()";
                    highlight.setTypeHighlight("highlight_green");
                }
                break;
            case HighLight.TYPE_HIGHLIGHT_BLUE:
                if (highlight == null)
                    js = "javascript:highlightString() javascript:setBlue()";
                else {
                    js = "javascript:setBlue()";
                    highlight.setTypeHighlight("highlight_blue");
                }
                break;
            case HighLight.TYPE_HIGHLIGHT_PINK:
                if (highlight == null)
                    js = "javascript:highlightString()";
                else {
                    js = "javascript:setPink()";
                    highlight.setTypeHighlight("highlight_pink");
                }
                break;
            case HighLight.TYPE_HIGHLIGHT_UNDERLINE:
                if (highlight == null)
                    js = "javascript:highlightString()";
                else {
                    js = "javascript:setUnderline()";
                    highlight.setTypeHighlight("highlight_under");
                }
                break;
            case HighLight.TYPE_REMOVE_HIGHLIGHT:
                if (highlight != null)
                    highlight.setTypeHighlight("highlight_under");
                break;
            default:
                js = "javascript:highlightString()";
                break;
        }

        // Scripts are sent only while a current page view exists; with no page the chosen script
        // is dropped.
        if (mBaker != null && mBaker.getCurrentPageWebView() != null) {
            // Below the Utils.isKitKat() level scripts go through loadUrl; from it on they use
            // evaluateJavascript.
            if (!Utils.isKitKat()) {
                mBaker.getCurrentPageWebView().loadUrl(js);

            } else {
                mBaker.getCurrentPageWebView().evaluateJavascript(js, null);

            }
        }

    }

    @Override
    public void onActionModeFinished(android.view.ActionMode mode) {
        // Resetting this lets the next selection's action mode be intercepted again by
        // onActionModeStarted.
        mActionModeWebview = null;
        super.onActionModeFinished(mode);

        // A selection may have turned paging off, so swiping between pages is restored when the
        // mode ends.
        if (!mBaker.isPagingEnabled) {
            mBaker.setPagingEnabled(true);
        }
    }

    /**
     * Only below Lollipop. There the viewer is pushed down by the action bar height while the
     * toolbar shows, and the margin returns to 0 when it hides.
     */
    private void setMarginToolbar(Boolean hasMargin) {
        if (!Utils.isLollipopOrUpper()) {
            if (hasMargin) {
                ViewGroup.MarginLayoutParams relativeParam = (ViewGroup.MarginLayoutParams) mBaker.getLayoutParams();
                relativeParam.topMargin = getCurrentSizeActionBar();
                mBaker.setLayoutParams(relativeParam);
            } else {
                ViewGroup.MarginLayoutParams relativeParam = (ViewGroup.MarginLayoutParams) mBaker.getLayoutParams();
                relativeParam.topMargin = 0;
                mBaker.setLayoutParams(relativeParam);
            }
        }
    }

    /**
     * Resolves the theme's actionBarSize to pixels, or 0 if the attribute cannot be resolved. For
     * example, 56 dp at density 3.0 gives 168 px.
     */
    private int getCurrentSizeActionBar() {
        TypedValue typedValue = new TypedValue();
        int actionBarHeight = 0;

        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());

        return actionBarHeight;
    }

    /**
     * The sliding layer holds the font menu. It is pinned to the bottom, spans the full width and
     * takes its height from layer_size.
     */
    private void loadSlideLayer() {

        mSlidingLayer = findViewById(R.id.slidingLayer);
        mSlidingLayer.setOnInteractListener(this);
        mSlidingLayer.setStickTo(SlidingLayer.STICK_TO_BOTTOM);

        ViewGroup.LayoutParams rlp = mSlidingLayer.getLayoutParams();
        rlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        rlp.height = getResources().getDimensionPixelSize(R.dimen.layer_size);
        mSlidingLayer.setLayoutParams(rlp);
    }

    /**
     * Builds two toolbar animations: the out animation hides the toolbar and action bar when it
     * ends, and the in animation shows them.
     */
    private void setToolBar() {
        toolbar = findViewById(R.id.toolbar_reader);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        mAnimationOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_left);
        mAnimationOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                toolbar.setVisibility(View.GONE);
                actionBar.hide();
            }
        });

        mAnimationIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_to_top);
        mAnimationIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                toolbar.setVisibility(View.VISIBLE);
                actionBar.show();
            }
        });

        // Starts the out animation at once, so the reader opens with the toolbar sliding away and
        // a double tap brings it back.
        toolbar.startAnimation(mAnimationOut);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (dataPresenter != null) {
            dataPresenter = new DataPresenter(this.getApplicationContext());
        }
        setGATracker(getString(R.string.readerScreen));
    }

    /**
     * Google Analytics
     */
    private void setGATracker(String screenName) {
        // Get tracker
        Tracker t = ((MainApplication) getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);

        // Set screen name
        t.setScreenName(screenName);

        // Send a screen view
        t.send(new HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {

        // Get and persist Annotations, Answers / Responses
        if (mBaker != null && mBaker.getCurrentPageWebView() != null) {
            // mLastCurrentPage is set before the scripts run because persistHTMLResponses reads it
            // later on the UI thread to choose the page the responses belong to.
            mCurrentPage = mBaker.getCurrentItem();
            mLastCurrentPage = mCurrentPage;
            Log.d("Debug....:", "Get and Persist Annotations and Answer");
            // Two paths run: the responses script feeds the local DAOs through the bridge, and
            // saveModifications reads getChanges for Firestore.
            if (Utils.isLollipopOrUpper()) {
                mBaker.getCurrentPageWebView().evaluateJavascript(SCRIPT_GET_AND_PERSIST_RESPONSES, null);
                mBaker.getCurrentPageWebView().evaluateJavascript(SCRIPT_HAS_CHANGES_HIGHLIGHT, null);

            } else {
                mBaker.getCurrentPageWebView().loadUrl(SCRIPT_GET_AND_PERSIST_RESPONSES);
                mBaker.getCurrentPageWebView().loadUrl(SCRIPT_HAS_CHANGES_HIGHLIGHT, null);
            }
            // Firestore save for the page, done only if the page reports changes.
            saveModifications(false, mCurrentPage);
            setSaveCurrentPage();

            //Hide focus keyboard annotations
            String js = String.format("javascript:removeFocus()", null);
            // Drops focus from the page's annotation fields so the keyboard does not stay up while
            // the activity is in the background.
            mBaker.getCurrentPageWebView().evaluateJavascript(js, null);
        }
        super.onPause();
    }

    /**
     * Saves the current page and scroll position of this lesson
     */
    private void setSaveCurrentPage() {
        //Preferences of UserLesson
        SharedPreferences.Editor editor = mPrefs.getPreferences().edit();
        editor.putInt("currentScrolling" + mName.replace(" ", ""), mBaker.getCurrentItemScrolling());
        editor.putInt("currentPage" + mName.replace(" ", ""), mBaker.getCurrentItem());
        editor.commit();
    }

    @Override
    protected void onDestroy() {
        Log.i("Debugando....:", "Destruindo..OnDestroy....");

        // The page view is stopped, detached through removeAllViews and then destroyed, so it is
        // no longer in the hierarchy when destroy runs.
        WebView wv = mBaker.getCurrentPageWebView();
        if (wv != null)
            wv.stopLoading();
        mBaker.removeAllViews();
        if (wv != null)
            wv.destroy();
        super.onDestroy();
    }

    @Override
    public android.view.ActionMode onWindowStartingActionMode(android.view.ActionMode.Callback callback) {

        return super.onWindowStartingActionMode(callback);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_changefont:
                // show menu only when menu is not open
                if (!mSlidingLayer.isOpened()) {
                    getFragmentManager().beginTransaction().add(R.id.container_slider, new SliderFragmentMenu()).commit();
                    mSlidingLayer.openLayer(true);
                } else {
                    mSlidingLayer.closeLayer(true);
                }
                break;
            case R.id.menu_highlightlist:
                // Hides the toolbar first. The list is built only after pending highlight changes
                // are flushed through the bridge.
                disableMenu();
                if (mBaker.getDocument() != null) {


                    if (Utils.isKitKat()) {
                        // On KitKat and later the list waits for the flush script's callback.
                        mBaker.getCurrentPageWebView().evaluateJavascript(SCRIPT_HAS_CHANGES_HIGHLIGHT, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String param) {
                                showHiglightListNew();
                            }
                        });
                    } else {
                        // loadUrl gives no completion callback, so the list is shown after a fixed
                        // 1500 ms delay instead.
                        mBaker.getCurrentPageWebView().loadUrl(SCRIPT_HAS_CHANGES_HIGHLIGHT);
                        // Show the list 1.5 seconds later, after the highlights were persisted
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                showHiglightListNew();
                            }
                        }, 1500);
                    }


                }
                break;
            case R.id.menu_indice:
                disableMenu();
                if (mBaker.getDocument() != null) {
                    // Opens the index screen with the titles BakerDroidView derives from the
                    // document. The chosen title comes back through onIndexSelected.
                    ReaderIndexActivity.show(ReaderActivity.this, mBaker.getIndexesTitles());
                }
                break;
        }

        return true;
    }

    private void showHiglightList() {
        // Reads stored highlights for this user, issue and current page from the local DAO, and
        // shows a toast when there are none.
        List<HighLight> highLightList = getHighlightsThisCurrentLesson();
        if (highLightList.size() > 0) {
            ReaderHighlighActivity.show(ReaderActivity.this, highLightList);
        } else {
            Toast.makeText(this, "Não existem marcações nesta lição!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the page's readerJS for a summary of its highlights and opens the list activity with
     * the parsed entries.
     */
    private void showHiglightListNew() {

        mBaker.getCurrentPageWebView().evaluateJavascript("javascript:readerJS.summaryHighlights()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                // Turns the JSON-encoded result of summaryHighlights() into a JSON array. It
                // decodes the outer JSON string, turns line breaks and their escapes into spaces,
                // and collapses runs of spaces. Each element needs id, text, cor and pos.
                List<HighlightNew> list = new ArrayList<>();
                try {
                    String content = new JSONTokener(s).nextValue().toString().replace("\n", " ").replace("\r", " ").replace("\\r", " ").replace("\\n", " ").trim().replaceAll(" +", " ");

                    JSONArray json = new JSONArray(content);
                    // A bad or missing field throws out of the loop, so the items parsed before it
                    // are kept: the failure toast shows and the partial list may still open.
                    for (int i = 0, size = json.length(); i < size; i++) {
                        JSONObject objects = json.getJSONObject(i);

                        HighlightNew hn = new HighlightNew();
                        hn.setPage(objects.getInt("id"));
                        hn.setContent(objects.getString("text"));
                        hn.setTypeHighlight(objects.getString("cor"));
                        hn.setPosition(objects.getDouble("pos"));
                        list.add(hn);
                    }

                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), "Falha ao recuperar marcações.", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                if (!list.isEmpty()) {

                    // The list is shown from the application context, and each entry keeps the
                    // position used later by onHighlightItemSelectNew.
                    ReaderHighlightActivityNew.show(getApplicationContext(), list);
                } else {
                    Toast.makeText(getApplicationContext(), "Não existem marcações nesta lição!", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    private void openPersistentSheet() {

        behavior.setPeekHeight(100);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Does nothing while the action bar is hidden; otherwise it closes the font layer and plays
     * the hide animation.
     */
    private void disableMenu() {
        if (actionBar.isShowing()) {
            mSlidingLayer.closeLayer(true);
            toolbar.startAnimation(mAnimationOut);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_reader, menu);
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onHPubLoaded() {
        Log.i("Debugando....:", "onHPubLoaded  ......");
    }

    /**
     * Runs for each loaded page: hides the toolbar on Jelly Bean devices, loads the page's remote
     * highlights and annotations, applies the saved font, installs the tap handler and applies
     * night mode.
     */
    @Override
    public void onPageLoaded(int page) {
        // A fresh Prefs is made here so the font and night mode read below come from the current
        // preferences.
        mPrefs = new Prefs(this);

        if (Utils.isJellyBean()) {
            mSlidingLayer.closeLayer(true);
            setMarginToolbar(false);
            toolbar.startAnimation(mAnimationOut);
        }

        mCurrentPage = mBaker.getCurrentItem();
        mView = mBaker.getCurrentPageWebView();
        if (mView != null) {

            // Both Firestore reads are asynchronous, so their scripts run after this method
            // returns, on whatever page view is current then.
            retrieveHighlights();
            retrieveAnnotations();

            mCurrentFont = mPrefs.getPreferences().getString("currentFont", "Default");
            setCurrentFont(mCurrentFont);
            /**
             * Listener that toggle the menu
             */
            mView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {

                        long currentTouchTime = System.currentTimeMillis();
                        // Two ACTION_DOWN events less than 250 ms apart count as a double tap. For
                        // example, taps at 1000 and 1200 ms differ by 200, which toggles the
                        // toolbar.
                        if ((currentTouchTime - mLastTouchTime) < 250) {
                            Log.i("Debugando....:", "double tap time .......");
                            if (actionBar.isShowing()) {
                                mSlidingLayer.closeLayer(true);
                                setMarginToolbar(false);
                                toolbar.startAnimation(mAnimationOut);
                                mMenuOpenned = false;
                            } else {
                                setMarginToolbar(true);
                                toolbar.startAnimation(mAnimationIn);
                                mMenuOpenned = true;
                            }

                            // Resetting to -1 keeps a third quick tap from counting as another
                            // double tap.
                            mLastTouchTime = -1;
                            // The second tap is consumed so the page does not also act on it.
                            return true;

                        } else {

                            Log.i("Debugando....:", "single tap time .......");

                            // Mark the keyboard open and close
                            // Verify keyboard open or close to save information webview

                            //========================================================================
                            // Keyboard state detection code start
                            //========================================================================

                            final View activityRootView = findViewById(android.R.id.content);
                            // The keyboard counts as shown when the root view is taller than the
                            // visible frame by at least EstimatedKeyboardDP, converted to pixels.
                            // For example, 148 dp at density 2.0 is 296 px; a 1920 px root with a
                            // 1200 px frame differs by 720 px, so it is shown. wasOpened starts
                            // false, so any layout with the keyboard shown sets
                            // mKeyboardWasOpenned. The previous tap's listener is replaced, not
                            // added to.
                            activityRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mKeyboardListener);
                            activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                                    mKeyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {

                                        private boolean wasOpened;

                                        private final int DefaultKeyboardDP = 100;

                                        // Lollipop includes button bar in the root. Add height of button bar (48dp) to maxDiff
                                        private final int EstimatedKeyboardDP = DefaultKeyboardDP + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 48 : 0);

                                        private final Rect rect = new Rect();

                                        @Override
                                        public void onGlobalLayout() {
                                            // Convert the dp to pixels.
                                            int estimatedKeyboardHeight = (int) TypedValue
                                                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, EstimatedKeyboardDP, activityRootView.getResources()
                                                            .getDisplayMetrics());

                                            // Conclude whether the keyboard is shown or not.
                                            activityRootView.getWindowVisibleDisplayFrame(rect);
                                            int heightDiff = activityRootView.getRootView().getHeight() - (rect.bottom - rect.top);
                                            boolean isShown = heightDiff >= estimatedKeyboardHeight;

                                            if (isShown == wasOpened) {
                                                Log.d("Keyboard state", "Ignoring global layout change...");
                                                return;
                                            }

                                            mKeyboardWasOpenned = true;
                                        }
                                    });

                            // Stored so the next ACTION_DOWN can be measured against this one.
                            mLastTouchTime = currentTouchTime;
                        }
                    }
                    // Single taps and other events return false, so the WebView still scrolls,
                    // selects and focuses fields.
                    return false;
                }

            });

            // Night mode is re-applied to each newly loaded page, because the page scripts do not
            // carry it over.
            setNightMode(mPrefs.getPreferences().getBoolean("fontsMenuNightMode", false));
        }
        try {
            this.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPageSelected(int page) {
        Log.i("Debugando....:", "onPageSelected ....");
        mView = mBaker.getCurrentPageWebView();
        mCurrentPage = page;
        if (actionBar.isShowing())
            actionBar.hide();
    }

    @Override
    public void onPageDestroyed(int page) {

        if (mBaker.getCurrentPageWebView() != null) {

            mLastCurrentPage = page;

            // Uses loadUrl on every Android level, unlike the version-dependent branches
            // elsewhere.
            mBaker.getCurrentPageWebView().loadUrl(SCRIPT_GET_AND_PERSIST_RESPONSES);

            setGATracker(mBaker.getCurrentPageWebView().getTitle());

        }

        setSaveCurrentPage();

    }

    /**
     * Flushes highlight changes and responses of the current page through the bridge, then saves
     * the page and scroll preferences.
     */
    private void saveInternalDataReader() {

        if (mBaker != null && mBaker.getCurrentPageWebView() != null) {
            if (Utils.isKitKat()) {
                mBaker.getCurrentPageWebView().evaluateJavascript(SCRIPT_HAS_CHANGES_HIGHLIGHT, null);
                mBaker.getCurrentPageWebView().evaluateJavascript(SCRIPT_GET_AND_PERSIST_RESPONSES, null);
            } else {
                mBaker.getCurrentPageWebView().loadUrl(SCRIPT_HAS_CHANGES_HIGHLIGHT);
                mBaker.getCurrentPageWebView().loadUrl(SCRIPT_GET_AND_PERSIST_RESPONSES);
            }

            setSaveCurrentPage();
        }
    }

    /**
     * Used by onBackPressed. It records the current page in mLastCurrentPage before the scripts so
     * the bridge stores responses under it, then saves the page preferences.
     */
    private void saveDataSettingsReader() {
        if (mBaker != null && mBaker.getCurrentPageWebView() != null) {
            mCurrentPage = mBaker.getCurrentItem();
            mLastCurrentPage = mCurrentPage;
            if (Utils.isKitKat()) {
                mBaker.getCurrentPageWebView().evaluateJavascript(SCRIPT_HAS_CHANGES_HIGHLIGHT, null);
            } else {
                mBaker.getCurrentPageWebView().loadUrl(SCRIPT_HAS_CHANGES_HIGHLIGHT);
                mBaker.getCurrentPageWebView().loadUrl(SCRIPT_GET_AND_PERSIST_RESPONSES);
            }
            setSaveCurrentPage();
        }
    }


    @Override
    public void onPageBeforeDestroy(final int position) {

        Log.i("onPageDestroyed:", "Page: " + String.valueOf(position));

        if (mBaker.getCurrentPageWebView() != null) {

            mLastCurrentPage = position;

            if (Utils.isKitKat()) {
                // Pushes the page HTML to persistHTMLHighlights whether or not the page reports
                // changes.
                mBaker.getCurrentPageWebView().evaluateJavascript(SCRIPT_GET_AND_PERSIST_HIGHLIGHTS, null);
            } else {
                mBaker.getCurrentPageWebView().loadUrl(SCRIPT_GET_AND_PERSIST_HIGHLIGHTS);
            }


            mBaker.getCurrentPageWebView().evaluateJavascript("javascript:getAllModifications()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                    // "null" is what evaluateJavascript returns when the script yields nothing;
                    // only real content is saved.
                    if (!s.equals("null")) {
                        // Strips the outer quotes of the JSON-encoded result and removes its
                        // escaping backslashes. A marker keeps escaped newlines from being
                        // stripped with the other backslashes. For example "{\"a\":1}" becomes
                        // {"a":1}.
                        String content = s.replaceAll("^\"|\"$", "").replace("\\", "\\\\").replace("\\\\n", "||||n").replace("\\", "").replace("||||n", "\\\\n");
                        saveModifications(false, content, position);
                    }
                }
            });

        }
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        mBaker.getCurrentPageWebView().loadUrl(SCRIPT_GET_VIDEO_URLS);
        callback.onCustomViewHidden();
    }

    @Override
    public void onHideCustomView() {

    }

    @Override
    public void onIndexSelected(String name) {
        String url = "file:///" + mBaker.getDocument().getPath() + "/" + Uri.encode(name);
        int positionFromPage = mBaker.getDocument().getPositionFromPage(url);
        if (positionFromPage != -1) {
            mBaker.setCurrentItem(positionFromPage, true);
        }
    }

    private List<HighLight> getHighlightsThisCurrentLesson() {

        if (highlightDao != null) {
            // mIssueID must be a decimal integer string or parseInt throws.
            return highlightDao.getAllHighLights(mUserID, Integer.parseInt(mIssueID), mBaker.getCurrentItem(), false, false);
        }
        return null;
    }

    private void setNestedScroll() {
    }

    @Override
    public void onBackPressed() {


        if (mMenuOpenned) {
            if (mSlidingLayer.isOpened()) {
                mSlidingLayer.closeLayer(true);
                mMenuOpenned = false;
                saveDataSettingsReader();
                saveModifications(false, mCurrentPage);
                this.finish();
            } else {
                mMenuOpenned = false;
                saveDataSettingsReader();
                saveModifications(false, mCurrentPage);
                this.finish();
            }
        } else {
            saveDataSettingsReader();
            saveModifications(false, mCurrentPage);
            super.onBackPressed();
        }

        // Cleared so the next reader session can open a new selection sheet.
        bottomSheetDialogFragment = null;
    }

    /**
     * Sets RESULT_OK with responseCode "1002" only when the bridge saw changed annotations or
     * answers.
     */
    private void setResultHasChangeReader() {
        if (mJsInterface.statusChangesAnnAws) {
            Bundle b = new Bundle();
            b.putString("responseCode", "1002");
            final Intent resultIntent = new Intent();
            resultIntent.putExtras(b);
            setResult(RESULT_OK, resultIntent);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // Drops focus from annotation fields as the activity leaves the screen, closing the
        // keyboard.
        String js = String.format("javascript:removeFocus()", null);
        mBaker.getCurrentPageWebView().evaluateJavascript(js, null);
        super.onStop();
    }

    /**
     * The SlidingLayer interaction callbacks here and below have empty bodies.
     */
    @Override
    public void onOpen() {
    }

    @Override
    public void onShowPreview() {
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onOpened() {
    }

    @Override
    public void onPreviewShowed() {
    }

    @Override
    public void onClosed() {
    }

    @Override
    public void onHighlightItemSelect(HighLight highlight) {
        if (mBaker != null) {
            String idtag = "'" + highlight.getLocalid() + "'";

            if (Utils.isKitKat()) {
                String script = "scrollToAnchor(" + idtag + ");";
                mBaker.getCurrentPageWebView().evaluateJavascript(script, null);
            } else {
                String script = "scrollToAnchor(" + idtag + ");";
                mBaker.getCurrentPageWebView().loadUrl(script);
            }


        }
    }

    @Override
    public void onHighlightItemSelectNew(HighlightNew hn) {
        if (mBaker != null) {
            // Scrolls to 300 px above the stored position so the highlight is not at the top edge.
            // For example, 1250.6 rounds to 1251 and gives 951; positions under 300 give a
            // negative offset.
            int pos = (int) Math.round(hn.getPosition()) - 300;
            String script = "scrollTo(0, " + pos + ");";
            mBaker.getCurrentPageWebView().evaluateJavascript(script, null);
        }
    }

    @Override
    public void onBlueColorSelect() {
        colorText("blue");
        saveHighlights();
    }

    @Override
    public void onGreenColorSelect() {
        colorText("green");
        saveHighlights();
    }

    @Override
    public void onPinkColorSelect() {
        colorText("pink");
        saveHighlights();
    }

    @Override
    public void onRedColorSelect() {
        colorText("red");
        saveHighlights();
    }

    @Override
    public void onYellowColorSelect() {
        colorText("yellow");
        saveHighlights();
    }

    @Override
    public void onOrangeColorSelect() {
        colorText("orange");
        saveHighlights();
    }


    @Override
    public void onCopySelect() {

        if (Utils.isLollipopOrUpper()) {
            String js = String.format("javascript:window.getSelection().toString()");
            mBaker.getCurrentPageWebView().evaluateJavascript(js, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String param) {
                    if (param != null) {
                        String selectedText = null;
                        // Strips the quotes of the JSON string result. Escape sequences inside the
                        // text are left as they are.
                        selectedText = param.substring(1, param.length() - 1);

                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

                        // Creates a new mText clip to put on the clipboard
                        ClipData mClip = ClipData.newPlainText("COPY", selectedText);
                        clipboard.setPrimaryClip(mClip);
                        Toast.makeText(getApplicationContext(), "Copiado para a área de transferência", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            String js = String.format("javascript:if(typeof readerJS !== \"undefined\"){readerJS.copy();}");
            mBaker.getCurrentPageWebView().loadUrl(js);


        }
    }

    @Override
    public void onPasteSelect() {

        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) ReaderActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);

        if (!clipboard.hasPrimaryClip()) {
            Toast.makeText(getApplicationContext(), "Não há conteúdo na área de transferência", Toast.LENGTH_LONG).show();
        } else if (!(Objects.requireNonNull(clipboard.getPrimaryClipDescription()).hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))) {
            if (Objects.requireNonNull(clipboard.getPrimaryClipDescription()).hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML)) {
                ClipData item = clipboard.getPrimaryClip();
                String pasted = Html.fromHtml(Objects.requireNonNull(item).getItemAt(0).getText().toString()).toString();
                if (!pasted.isEmpty()) {
                    // Quote the text as a JavaScript string literal so it cannot break out of the call
                    String js = "javascript:pasteText(" + JSONObject.quote(pasted) + ")";
                    mBaker.getCurrentPageWebView().evaluateJavascript(js, null);
                }
            } else {
                Toast.makeText(getApplicationContext(), "Formato incorreto de texto", Toast.LENGTH_LONG).show();
            }
        } else {
            ClipData item = clipboard.getPrimaryClip();
            String pasted = Objects.requireNonNull(item).getItemAt(0).getText().toString();
            if (!pasted.isEmpty()) {
                String js = "javascript:pasteText(" + JSONObject.quote(pasted) + ")";
                Toast.makeText(getApplicationContext(), "Colando", Toast.LENGTH_SHORT).show();
                mBaker.getCurrentPageWebView().evaluateJavascript(js, null);
            } else {
                Toast.makeText(getApplicationContext(), "Falha ao colar.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onShareSelect() {

        if (!textToShare.equals("")) {
            final Intent intent = new Intent(android.content.Intent.ACTION_SEND);

            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_TEXT, textToShare);
            startActivity(Intent.createChooser(intent, null));
        } else {
            Toast.makeText(getApplicationContext(), "Selecione um texto primeiro para compartilhá-lo.", Toast.LENGTH_SHORT).show();

        }
    }

    private void closeKeyboard() {

        // Check if no viewMain has focus:
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onStrikethroughSelect() {
        if (Utils.isLollipopOrUpper()) {
            colorText("dashed");
            saveHighlights();
        } else {
            String js = String.format("javascript:if(typeof readerJS !== \"undefined\"){readerJS.highlightSelection('%s');}", "dashed");
            mBaker.getCurrentPageWebView().loadUrl(js);
        }
    }

    @Override
    public void onUnderlineSelect() {
        if (Utils.isLollipopOrUpper()) {
            colorText("under");
            saveHighlights();
        } else {
            String js = String.format("javascript:if(typeof readerJS !== \"undefined\"){readerJS.highlightSelection('%s');}", "under");
            mBaker.getCurrentPageWebView().loadUrl(js);
        }
    }

    @Override
    public void onAnnotationSelect() {
        if (Utils.isLollipopOrUpper()) {
            String js = String.format("javascript:if(typeof readerJS !== \"undefined\"){readerJS.highlightSelection('%s');}", "annotation");
            mBaker.getCurrentPageWebView().evaluateJavascript(js, null);
        } else {
            String js = String.format("javascript:if(typeof readerJS !== \"undefined\"){readerJS.highlightSelection('%s');}", "annotation");
            mBaker.getCurrentPageWebView().loadUrl(js);
        }
    }

    @Override
    public void onSearchSelect() {
        String js = String.format("javascript:window.getSelection().toString()");
        mBaker.getCurrentPageWebView().evaluateJavascript(js, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String param) {
                if (param != null) {
                    try {
                        String selectedText = null;
                        selectedText = param.substring(1, param.length() - 1);
                        selectedText = selectedText.replace("\n", " ").replace("\r", " ").replace("\\r", " ").replace("\\n", " ").replace("\\r\\n", " ").replace("\\r\\n|\\r|\\n|\n|\r", " ");

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("https://www.google.com/search?q=%s", selectedText)));
                        // The activity is started from the application context, which needs
                        // FLAG_ACTIVITY_NEW_TASK.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplicationContext().startActivity(intent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onRemoveSelect() {
        if (Utils.isLollipopOrUpper()) {
            String js = "readerJS.unHighlightSelection()";
            mBaker.getCurrentPageWebView().evaluateJavascript(js, null);
            saveHighlights();
        } else {
            String js = String.format("javascript:if(typeof readerJS !== \"undefined\"){readerJS.highlightSelection('%s');}", "blue");
            mBaker.getCurrentPageWebView().loadUrl(js);

        }
    }

    private void saveHighlights() {
        getHighlights();
    }

    /**
     * Runs readerJS.getHighlights() and passes its result to checkReceivedValue, which uploads it
     * under the current page.
     */
    private void getHighlights() {

        if (Utils.isLollipopOrUpper()) {
            mBaker.getCurrentPageWebView().evaluateJavascript(getHighlightTextCommand(), new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String param) {
                    checkReceivedValue(param);
                }
            });

        } else {
            mBaker.getCurrentPageWebView().loadUrl(getHighlightTextCommand());
            mBaker.getCurrentPageWebView().evaluateJavascript(getHighlightTextCommand(), new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String param) {
                    checkReceivedValue(param);
                }
            });
        }


    }

    /**
     * Method that gets all the firebase highlights for the current user and issue and initialized them
     */
    private void retrieveHighlights() {
        // Skipped when no UID is stored. The document is named subissue id, "|", UID; for example
        // subissue "12" and UID "abc" give "12|abc".
        if (!userUID.isEmpty() && !userUID.equals("-1")) {

            String documentName = mLesson.getSubissueid() + "|" + userUID;

            DocumentReference docRef = FirebaseFirestore.getInstance().collection("highlights").document(documentName);

            docRef.get().addOnSuccessListener(documentSnapshot -> {
                if (documentSnapshot != null) {
                    Map<String, Object> dataMap = documentSnapshot.getData();
                    // elements are stored by page number
                    if (dataMap != null && dataMap.containsKey(Integer.toString(mCurrentPage))) {
                        String highlightContent = (String) dataMap.get(Integer.toString(mCurrentPage));
                        if (highlightContent != null)
                            setHighlightsData(highlightContent);
                    }
                }
            }).addOnFailureListener(v -> Toast.makeText(getApplicationContext(), "Falha ao recuperar marcações.", Toast.LENGTH_LONG).show());

        }
    }

    /**
     * Get the highlights from firebase and execute the javascript command on the page
     *
     * @param highlightContent highlights content retrieved from firebase
     */
    private void setHighlightsData(String highlightContent) {
        Log.i("Highlight Content", highlightContent);
        // Passes the stored content to readerJS.setHighlights as a single-quoted script string,
        // unchanged.
        String highlightCommand = "readerJS.setHighlights('" + highlightContent + "')";
        Log.i("highlight command", highlightCommand);
        mBaker.getCurrentPageWebView().evaluateJavascript(highlightCommand, null);
    }

    /**
     * Check the content that was retrieved from the webview after executing the js command()
     *
     * @param param received value from webview
     */
    private void checkReceivedValue(String param) {
        // "null" means the script returned nothing. Otherwise only the outer quotes of the JSON
        // string are removed before upload.
        if (!param.equals("null")) {
            String content = param.replaceAll("^\"|\"$", "");
            saveHighlightsInCloud(content);
        }
    }

    /**
     * Performs the final save of the highlights in the firebase document
     *
     * @param content the highlights content that will be saved
     */
    private void saveHighlightsInCloud(String content) {
        // checkAllElements is true, so no decrement applies and the key is the current page; page
        // 3 is stored under "3".
        saveDataInFirebase(setFirebaseParameters(content, true, false, mCurrentPage), "highlights");
    }

    /**
     * General save method for firebase
     *
     * @param dataMap    //values of map
     * @param collection name of the collection
     */
    private void saveDataInFirebase(HashMap<String, String> dataMap, String collection) {
        if (userUID.isEmpty() || userUID.equals("-1")) {
            Log.d("SaveFirebase", "userUID vazio!");
        } else {
            String documentName = mLesson.getSubissueid() + "|" + userUID;

            DocumentReference docRef = FirebaseFirestore.getInstance().collection(collection)
                    .document(documentName);

            // SetOptions.merge writes only the given page key, so the other pages' entries in the
            // same document stay as they are.
            docRef.set(dataMap, SetOptions.merge())
                    .addOnSuccessListener(v -> Log.d("SaveFirebase", "Dados guardados com sucesso na nuvem."))
                    .addOnFailureListener(v -> Toast.makeText(getApplicationContext(), "Falha ao salvar dados na nuvem.", Toast.LENGTH_LONG).show());

        }
    }

    /**
     * Method that constructs a parameter for the firebase save based on the parameters;
     * the key is the page number, one less when checkAllElements is false and highlights is true
     */
    private HashMap<String, String> setFirebaseParameters(String value, boolean checkAllElements, boolean highlights, int page) {
        // The key is page plus decrement, and the decrement is -1 only when checkAllElements is
        // false and highlights is true. Page 5 then gives "4", otherwise "5".
        int decrement = 0;

        if (!checkAllElements && highlights) {
            decrement = -1;
        }

        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put(Integer.toString(page + decrement), value);
        return dataMap;
    }

    /**
     * Retrieves the user uid
     *
     * @return the current user uid
     */
    private String getUid() {
        // Returns the UID held by UserManager, which may differ from the preference value in
        // userUID used by the Firestore calls.
        return UserManager.getUID();
    }

    /**
     * Command that gets the highlights of the page
     */
    private String getHighlightTextCommand() {
        String js = String.format("javascript:readerJS.getHighlights()");
        return js;
    }

    /**
     * Wraps the style name in a readerJS.highlightSelection call, which runs only if readerJS
     * exists on the page, and evaluates it on the current page.
     */
    private void colorText(String cor) {
        String js = getColorTextCommand(cor);
        doColorText(js);
    }

    private void doColorText(String js) {
        mBaker.getCurrentPageWebView().evaluateJavascript(js, null);
    }

    private String getColorTextCommand(String cor) {
        String js = String.format("javascript:if(typeof readerJS !== \"undefined\"){readerJS.highlightSelection('%s');}", cor);
        return js;
    }

    /**
     * Save Annotations and Answers for this issue and page to firebase
     */
    private void saveModifications(final boolean deletingElement, int currentPage) {
        if (mBaker.getCurrentPageWebView() != null) {
            mBaker.getCurrentPageWebView().evaluateJavascript("javascript:getChanges()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    if (s != null) {
                        checkPageChanges(s, deletingElement, currentPage);
                    }
                }
            });
        }
    }

    private void saveModifications(final boolean deletingElement, String modifiedElements, int currentPage) {
        checkPageChanges(deletingElement, modifiedElements, currentPage);
    }

    /**
     * Check if modifications were made on the current page
     *
     * @param s               value received from the getChanges() javascript function
     * @param deletingElement is a deleting action
     */
    private void checkPageChanges(String s, final boolean deletingElement, int currentPage) {
        // Only the result "1" counts as changed. cleanChanges runs first, so later calls upload
        // again only after new edits.
        if (s.equals("1")) {
            mBaker.getCurrentPageWebView().evaluateJavascript("javascript:cleanChanges()", null);
            mBaker.getCurrentPageWebView().evaluateJavascript("javascript:getAllModifications()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    if (!s.equals("null")) {
                        String content = s.replaceAll("^\"|\"$", "").replace("\\", "\\\\").replace("\\\\n", "||||n").replace("\\", "").replace("||||n", "\\\\n");
                        saveAnnotations(content, deletingElement, currentPage);
                    }
                }
            });
        }
    }

    /**
     * Saves the modifications made on the current page
     *
     * @param s               value received from the getAllModifications() javascript function
     * @param deletingElement is a deleting action
     */
    private void checkPageChanges(final boolean deletingElement, String s, int currentPage) {
        // Used when the modifications were already read, as in onPageBeforeDestroy. It applies the
        // same unescaping and upload without checking getChanges.
        if (!s.equals("null")) {
            String content = s.replaceAll("^\"|\"$", "").replace("\\", "\\\\").replace("\\\\n", "||||n").replace("\\", "").replace("||||n", "\\\\n");
            saveAnnotations(content, deletingElement, currentPage);
        }
    }

    /**
     * Upload the modified annotations to firebase
     *
     * @param content annotations content
     */
    private void saveAnnotations(String content, final boolean deletingBoolean, int currentPage) {
        // The deleting flag goes into setFirebaseParameters' highlights slot with checkAllElements
        // false, so a deletion is stored one page lower; page 5 becomes "4".
        saveDataInFirebase(setFirebaseParameters(content, false, deletingBoolean, currentPage), "annotations");
    }

    /**
     * Method that gets all the firebase annotations for the current user and issue and initialized them
     */
    private void retrieveAnnotations() {
        // Reads the "annotations" document for this lesson and user, and restores the current
        // page's annotations and answers through setAnnotationsData.
        final int pageNumber = mCurrentPage;
        if (userUID.isEmpty() || userUID.equals("-1")) {
            Log.d("SaveFirebase", "userUID vazio!");
        } else {
            Log.i("test", Integer.toString(pageNumber));
            String documentName = mLesson.getSubissueid() + "|" + userUID;
            DocumentReference docRef = FirebaseFirestore.getInstance().collection("annotations").document(documentName);

            docRef.get().addOnSuccessListener(documentSnapshot -> {
                if (documentSnapshot != null) {
                    Map<String, Object> dataMap = documentSnapshot.getData();
                    // elements are stored by page number
                    if (dataMap != null && dataMap.containsKey(Integer.toString(mCurrentPage))) {
                        String annotationContent = (String) dataMap.get(Integer.toString(mCurrentPage));
                        if (annotationContent != null)
                            setAnnotationsData(annotationContent);
                    }
                }
            }).addOnFailureListener(e -> Toast.makeText(getApplicationContext(), "Falha ao recuperar anotações.", Toast.LENGTH_LONG).show());
        }


    }

    /**
     * Get the annotations and answers from firebase and execute the javascript commands on the page
     *
     * @param annotationContent annotations content retrieved from firebase
     */
    private void setAnnotationsData(String annotationContent) {
        Log.i("Annotation Content", annotationContent);
        try {
            // The content must be a JSON object holding both "annotations" and "answers" arrays.
            // If either is missing, JSONException is logged and neither is applied.
            String annotations = new JSONObject(annotationContent).getJSONArray("annotations").toString();
            String answers = new JSONObject(annotationContent).getJSONArray("answers").toString();

            if (!annotations.isEmpty() && !answers.isEmpty()) {
                // Each JSON array is passed as a quoted JavaScript string, with any quote inside
                // the text escaped.
                String annotationCommand = "setAnnotations(" + JSONObject.quote(annotations) + ")";
                Log.i("annotation command", annotationCommand);
                mBaker.getCurrentPageWebView().evaluateJavascript(annotationCommand, null);

                String answerCommand = "setAnswers(" + JSONObject.quote(answers) + ")";
                Log.i("answer command", answerCommand);
                mBaker.getCurrentPageWebView().evaluateJavascript(answerCommand, null);

            }
        } catch (JSONException e) {
            e.printStackTrace();

        }

    }


    @Override
    public void onFontSelect(String fontName) {
        String js = "javascript:(function(){  var cols = document.getElementsByTagName('*');" +
                "for(i = 0; i < cols.length; i++) {" +
                "cols[i].style[\"font-family\"]=\"" + fontName + "\";" +
                "}" +
                "})();";

        if (fontName.equals("Default")) {
            js = "javascript:(function(){  var cols = document.getElementsByTagName('*');" +
                    "for(i = 0; i < cols.length; i++) {" +
                    "cols[i].style[\"font-family\"]=\"\";" +
                    "}" +
                    "})();";
        }

        if (Utils.isLollipopOrUpper()) {
            if (mBaker != null && mBaker.getCurrentPageWebView() != null) {
                mBaker.getCurrentPageWebView().evaluateJavascript(js, null);
            }
        } else {
            mBaker.getCurrentPageWebView().loadUrl(js);
        }
    }

    public void setCurrentFont(String fontName) {

        // "defaultFont" leaves the page untouched; this is a separate value from "Default".
        if (fontName.equals("defaultFont")) {
            return;
        }

        String js = "javascript:(function(){  var cols = document.getElementsByTagName('*');" +
                "for(i = 0; i < cols.length; i++) {" +
                "cols[i].style[\"font-family\"]=\"" + fontName + "\";" +
                "}" +
                "})();";

        if (fontName.equals("Default")) {
            js = "javascript:(function(){  var cols = document.getElementsByTagName('*');" +
                    "for(i = 0; i < cols.length; i++) {" +
                    "cols[i].style[\"font-family\"]=\"\";" +
                    "}" +
                    "})();";
        }

        if (mBaker != null && mBaker.getCurrentPageWebView() != null) {
            if (Utils.isLollipopOrUpper())
                mBaker.getCurrentPageWebView().evaluateJavascript(js, null);
            else
                mBaker.getCurrentPageWebView().loadUrl(js);
            // Re-reads the stored font after applying, so mCurrentFont follows the preference
            // rather than the argument.
            mCurrentFont = mPrefs.getPreferences().getString("currentFont", "Default");
        }
    }

    @Override
    public void onError(String error) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onFontMenuHasChange(String value) {
        if (mBaker != null && mBaker.getCurrentPageWebView() != null) {
            setFontSizeToWebView(value);

        }
    }


    @Override
    public void onFontMenuHasChangeNightMode(boolean onNightMode) {
        if (mBaker != null && mBaker.getCurrentPageWebView() != null) {

            setNightMode(onNightMode);

            if (actionBar.isShowing()) {
                mSlidingLayer.closeLayer(true);
                setMarginToolbar(false);
                toolbar.startAnimation(mAnimationOut);
                mMenuOpenned = false;
            }

        }
    }

    public String getUrlWithFormatedBuildVersion(String currentUrl) {
        String url = currentUrl;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            url = url.replaceFirst("file:///", "file:////");
        }
        return url;
    }

    public void setNightModeToWebView(boolean nightModeIsActive) {

        if (Utils.isKitKat()) {
            String js
                    = String.format("nightModeView(%s)", nightModeIsActive);
            mBaker.getCurrentPageWebView().evaluateJavascript(js, null);

        } else {
            String js
                    = String.format("javascript:nightModeWebView(%s)", nightModeIsActive);
            mBaker.getCurrentPageWebView().loadUrl(js);
        }

    }

    /**
     * Go to night mode
     *
     * @param nightModeIsActive true if night mode is active
     */
    public void setNightMode(boolean nightModeIsActive) {

        if (Utils.isKitKat()) {
            String js
                    = String.format("nightMode(%s)", nightModeIsActive);
            mBaker.getCurrentPageWebView().evaluateJavascript(js, null);

        } else {
            String js
                    = String.format("javascript:nightMode(%s)", nightModeIsActive);
            mBaker.getCurrentPageWebView().loadUrl(js);
        }

        Window window = getWindow();
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        if (nightModeIsActive) {
            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.nightmode_color));
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.nightmode_color));
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.nightmode_color));
            // Items 0 to 2 of menu_reader get night icons, and the up arrow is tinted to match.
            menu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.font2x_night));
            menu.getItem(1).setIcon(ContextCompat.getDrawable(this, R.drawable.highlight_icon_2x_night));
            menu.getItem(2).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_action_close_night));
            Drawable upArrow = Objects.requireNonNull(toolbar.getNavigationIcon());
            upArrow.setColorFilter(ContextCompat
                    .getColor(this, R.color.defaultmode_navigation_bar_color), PorterDuff.Mode.SRC_ATOP);

        } else {

            window.setStatusBarColor(ContextCompat.getColor(this, R.color.primary_dark));
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.primary_dark));
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.back_default_color));
            menu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.font2x));
            menu.getItem(1).setIcon(ContextCompat.getDrawable(this, R.drawable.highlight_icon_2x));
            menu.getItem(2).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_action_close));
            Drawable upArrow = Objects.requireNonNull(toolbar.getNavigationIcon());
            upArrow.setColorFilter(ContextCompat
                    .getColor(this, R.color.default_toolbar_icon_color), PorterDuff.Mode.SRC_ATOP);
        }

    }

    public void setFontSizeToWebView(String fontValue) {

        String js = String.format("setFontSize(\"%s\")", fontValue);

        if (Utils.isKitKat()) {
            mBaker.getCurrentPageWebView().evaluateJavascript(js, null);
        } else {
            js = String.format("javascript:setFontSize(\"%s\")", fontValue);
            mBaker.getCurrentPageWebView().loadUrl(js, null);
        }

    }

    /**
     * Reads per-user settings. The scroll key uses the outer lesson name, and the session id must
     * be a String holding an integer.
     */
    public class UserConfig {
        Prefs mPrefs;
        int mScrollPosition;

        public UserConfig(Context context) {
            mPrefs = new Prefs(context);

        }

        int getSavedScrollPosition() {
            return mPrefs.getPreferences().getInt("currentScrolling" + mName.replace(" ", ""), -1);
        }

        int getSaveUserSession() {
            return Integer.parseInt((String) mSession.getUserSession().get("id"));
        }
    }


    /**
     * Bridge object registered as "android". SCRIPT_GET_VIDEO_URLS calls playVideo from the page,
     * on the WebView's bridge thread.
     */
    class VideoPlayerInterface {

        public VideoPlayerInterface() {
        }


        @JavascriptInterface
        public void playVideo(String source_sd, String source_mobile) {
            // Starts VideoActivity with the two URLs as the extras SDVideoURL and mobileVideoURL.
            // Either may be undefined on the page side when it has fewer sources.
            Intent videoIntent = new Intent(ReaderActivity.this, VideoActivity.class);
            videoIntent.putExtra("SDVideoURL", source_sd);
            videoIntent.putExtra("mobileVideoURL", source_mobile);

            startActivity(videoIntent);

        }

    }

    /**
     * Bridge object registered as "PersistHTML". Its annotated methods run on the WebView's bridge
     * thread, so the methods that touch the DAOs and presenter move to the UI thread.
     */
    public class GetHTMLJavascriptInterface {

        /**
         * True when the last persisted responses had changes, from the page flag or an opened
         * keyboard. setResultHasChangeReader reads it.
         */
        boolean statusChangesAnnAws = false;
        Context context;
        Prefs mPref = null;

        public GetHTMLJavascriptInterface(Context c, Prefs prefs) {
            context = c;
            mPref = prefs;
        }

        /**
         * Overwrites the page's file with the content wrapped in a doctype and html tags. Content
         * of 100 characters or less is skipped, and I/O errors are only logged.
         */
        public void persistHTML(String content, int page) {
            Log.d("ReaderActivity", "Html mContent being saved");
            if (content.length() > 100) {
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(mBaker.getDocument().getPathAtPosition(page));
                    BufferedOutputStream buf = new BufferedOutputStream(out);
                    content = "<!doctype html><html>" + content + "</html>";
                    buf.write(content.getBytes());
                    buf.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @JavascriptInterface
        public void getLocalStorageContent(String content) {
            if (content != null && !content.equals("")) {
                Log.d("ReaderActivity", "LocalStorage mContent being saved: " + content);
                mLocalStorageContent = content;
                SharedPreferences.Editor editor = mPrefs.getPreferences().edit();
                editor.putString("localStorageContent-" + mName.replace(" ", ""), mLocalStorageContent);
                editor.commit();
            }
        }

        @JavascriptInterface
        public void hasChangesHighlight(String hasChanges) {
            // Boolean.parseBoolean gives true only for "true", ignoring case; anything else, null
            // included, gives false.
            mHasChangeHtml = Boolean.parseBoolean(hasChanges);
            Log.d("ReaderActivity", "Verifica se tem mudanças de marcação");
        }

        @JavascriptInterface
        public void persistHTMLResponses(final String content, final String has) {
            Log.d("ReaderActivity", "getAllAnnotationsAndResponses mContent being saved: " + content);

            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    if (content != null && !content.equals("") && mLastCurrentPage != -1) {

                        // The page sends "1" when it has changes; any other value counts as
                        // unchanged unless the keyboard was opened.
                        statusChangesAnnAws = has.equals("1");

                        // Verifica a abertura do teclado, para informar e atualizar as anotações
                        // da lição, no caso da primeira letra
                        if (mKeyboardWasOpenned && !statusChangesAnnAws) {
                            statusChangesAnnAws = true;
                        }

                        if (statusChangesAnnAws) {
                            try {
                                JSONObject mainObject = new JSONObject(content);
                                // Annotations are upserted by user, issue, page and index. A new
                                // index is inserted trimmed. A changed one is updated, or marked
                                // deleted when its new text is empty, and is flagged modified with
                                // a sync time.
                                JSONArray listNotes = mainObject.getJSONArray("annotations");
                                //save or update data of annotations
                                if (listNotes.length() > 0) {
                                    Log.d("ReaderActivity :", "");
                                    for (int i = 0; i < listNotes.length(); i++) {
                                        JSONObject objectNote = listNotes.getJSONObject(i);
                                        String contentNote = objectNote.getString("mContent");
                                        Integer index = objectNote.getInt("index");
                                        Annotation annOld = annotationDAO.getAnnotationByFilter(mUserID, Integer.valueOf(mIssueID), mLastCurrentPage, index);
                                        if (annOld == null) {
                                            Annotation ann = new Annotation();
                                            ann.setIssueid(Integer.valueOf(mIssueID));
                                            ann.setUserid(mUserID);
                                            ann.setIndex(index);
                                            ann.setContent(contentNote.trim());
                                            ann.setPage(mLastCurrentPage);
                                            ann.setDate(Utils.getDateTime());
                                            ann.setLocalid(Utils.getUUID());
                                            ann.setDeleted(false);
                                            ann.setModified(false);
                                            annotationDAO.insert(ann);
                                        } else if (!annOld.getContent().equals(contentNote)) {
                                            if (contentNote.length() > 0) {
                                                annOld.setContent(contentNote);
                                                annOld.setDeleted(false);
                                            } else {
                                                annOld.setDeleted(true);
                                            }
                                            annOld.setModified(true);
                                            annOld.setLastSync(Utils.getDateTime());
                                            annotationDAO.update(annOld);
                                        }
                                    }
                                }

                                // Answers follow the same rules as annotations, under the same
                                // user, issue, page and index keys.
                                JSONArray listAnswers = mainObject.getJSONArray("answers");
                                //save or update data of answers
                                if (listAnswers.length() > 0) {
                                    for (int i = 0; i < listAnswers.length(); i++) {
                                        JSONObject objectAnswer = listAnswers.getJSONObject(i);
                                        String contentAnswer = objectAnswer.getString("mContent");
                                        Integer index = objectAnswer.getInt("index");
                                        Answer answerOld = answerDao.getAnswerByFilter(mUserID, Integer.valueOf(mIssueID), mLastCurrentPage, index);

                                        if (answerOld == null) {
                                            Answer answer = new Answer();
                                            answer.setContent(contentAnswer.trim());
                                            answer.setIndex(index);
                                            answer.setPage(mLastCurrentPage);
                                            answer.setIssueid(Integer.valueOf(mIssueID));
                                            answer.setDate(Utils.getDateTime());
                                            answer.setUserid(mUserID);
                                            answer.setLocalid(Utils.getUUID());
                                            answer.setDeleted(false);
                                            answerDao.insert(answer);
                                        } else if (!answerOld.getContent().equals(contentAnswer)) {
                                            if (contentAnswer.length() > 0) {
                                                answerOld.setContent(contentAnswer);
                                                answerOld.setDeleted(false);
                                            } else {
                                                answerOld.setDeleted(true);
                                            }
                                            answerOld.setModified(true);
                                            answerOld.setLastSync(Utils.getDateTime());
                                            answerDao.update(answerOld);
                                        }

                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            SharedPreferences.Editor editor = mPrefs.getPreferences().edit();
                            // Marks that the reader changed data; the flag stays in preferences
                            // after this activity is gone.
                            editor.putBoolean("readerWasOpennedAndChanged", true);
                            editor.commit();
                        }

                        // Cleared after each handled batch, so an opened keyboard forces only one
                        // batch to count as changed.
                        if (mKeyboardWasOpenned) {
                            mKeyboardWasOpenned = false;
                        }

                    }
                }
            });
        }

        @JavascriptInterface
        public void persistHTMLHighlights(final String content, final String has) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dataPresenter.persistHTMLHighlights(content, mLastCurrentPage, mUserID, mIssueID, has);
                }
            });
        }

    }

}
