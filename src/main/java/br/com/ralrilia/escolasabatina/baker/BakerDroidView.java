/*
 * Loads a lesson's page list from book.json into a Document, then hands it to a private
 * PagerAdapter. The adapter creates one WebView per page as the pager asks for it and keeps the
 * live ones in mPages by position. The pager's selection callback drives changePage, which tracks
 * mCurrentPage and tells the listener. Each page's WebView clients report loading back, and only
 * the current page may apply the saved scroll in mInitialScroll. JavaScript bridges registered on
 * this view are copied to every page, and loadDocument must run before any page exists because the
 * adapter reads mDocument.
 */
package br.com.ralrilia.escolasabatina.baker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import br.com.ralrilia.escolasabatina.model.IndexReader;

/**
 * The lesson reader: an unzipped HPub lesson (book.json, whose "contents" lists the pages) shown
 * one WebView per page in a pager. The listener hears when the book is loaded, when a page is
 * left (before and after its state is saved), selected and loaded, and when the lesson cannot
 * be read.
 */
public class BakerDroidView extends ViewPager {

    public enum StorageMode {
        STORAGE_EXTERNAL
    }

    public interface HPubListener {
        void onHPubLoaded();

        void onPageLoaded(int page);

        void onPageSelected(int page);

        void onPageBeforeDestroy(int page);

        void onPageDestroyed(int page);

        void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

        void onHideCustomView();

        void onError(String error);
    }

    /** The opened lesson: its folder and its pages in reading order. */
    public static class Document {

        private final String path;
        private final List<String> contents;
        private final String title;

        Document(String path, List<String> contents, String title) {
            this.path = path;
            this.contents = contents;
            this.title = title;
        }

        public String getPath() {
            return path;
        }

        /** The position of the page a URL names, or -1 when the lesson has no such page. */
        public int getPositionFromPage(String url) {
            // Takes the part after the last slash and decodes percent escapes, so a URL ending in
            // "lesson%201.html" is matched against "lesson 1.html".
            String name = Uri.decode(url.substring(url.lastIndexOf('/') + 1));
            // indexOf compares with equals, so the decoded name must match a contents entry
            // exactly.
            return contents.indexOf(name);
        }

        public String getPathAtPosition(int position) {
            return path + "/" + contents.get(position);
        }
    }

    /**
     * The lazy group with DOTALL takes the first title even when it spans lines, and
     * CASE_INSENSITIVE also matches an upper-case tag.
     */
    private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /**
     * Checked by both touch handlers. When false, swipes are ignored, but setCurrentItem still
     * changes the page.
     */
    public boolean isPagingEnabled = true;

    private HPubListener mListener;
    private boolean mNewJsVersion;
    /**
     * Bridges by name, kept so that pages created later get them too. A second object under the
     * same name replaces the first for new pages.
     */
    private final Map<String, Object> mJavascriptInterfaces = new HashMap<>();
    /**
     * Live page WebViews by position. Only the pages the pager currently holds are present, so a
     * lookup can return null.
     */
    private final SparseArray<WebView> mPages = new SparseArray<>();
    private Document mDocument;
    /**
     * -1 means no page has been selected yet, which stops changePage from reporting a page being
     * left.
     */
    private int mCurrentPage = -1;
    /**
     * Scroll to apply once, when the current page first finishes loading; it is reset to 0 after
     * use or on any page change.
     */
    private int mInitialScroll;

    public BakerDroidView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                changePage(position);
            }
        });
    }

    /** Lessons are read from the absolute path given to loadDocument, whatever the mode. */
    public void setStorageMode(StorageMode storageMode) {
    }

    public void setHpubListener(HPubListener listener) {
        mListener = listener;
    }

    /** Lessons of the newer pattern lay their page out by script, so they are scrolled by script too. */
    public void setNewJsVersion(boolean newJsVersion) {
        mNewJsVersion = newJsVersion;
    }

    /** Added to every page, those open now and those opened later. */
    @SuppressLint("JavascriptInterface")
    public void addJavascriptInterface(Object object, String name) {
        mJavascriptInterfaces.put(name, object);
        for (int i = 0; i < mPages.size(); i++) {
            // Pages that are already open get the bridge now, but a page that has already loaded
            // sees it only after it loads again.
            mPages.valueAt(i).addJavascriptInterface(object, name);
        }
    }

    /**
     * Opens the lesson unzipped at path, at the given page (0 when out of range) and vertical
     * scroll. userId, issueId and name identify the reading; they are not needed to show it.
     */
    public void loadDocument(String path, int page, int scroll, Long userId, String issueId, String name) {
        List<String> contents = new ArrayList<>();
        String title = name;
        try {
            // A missing file, bad JSON or a missing "contents" array all land in the catch below.
            JSONObject book = new JSONObject(read(new File(path, "book.json")));
            JSONArray pages = book.getJSONArray("contents");
            for (int i = 0; i < pages.length(); i++) {
                contents.add(pages.getString(i));
            }
            title = book.optString("title", name);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            // On failure the lesson still opens, with no pages, and onError is followed by
            // onHPubLoaded.
            if (mListener != null) mListener.onError("Não foi possível abrir a lição.");
        }
        mDocument = new Document(path, contents, title);
        // Example: asking for page 7 of a 5-page lesson starts at 0 with no scroll; asking for
        // page 2 keeps the scroll, raised to 0 if negative.
        int start = page >= 0 && page < contents.size() ? page : 0;
        mInitialScroll = start == page ? Math.max(scroll, 0) : 0;
        // Created only after mDocument is set, because getCount reads it.
        setAdapter(new PagesAdapter());
        // Set before setCurrentItem so that, if the pager reports the selection, changePage sees
        // the same page and returns. The old page then gets no leave callbacks, and mInitialScroll
        // survives for the first load.
        mCurrentPage = start;
        setCurrentItem(start, false);
        if (mListener != null) mListener.onHPubLoaded();
    }

    public Document getDocument() {
        return mDocument;
    }

    public WebView getCurrentPageWebView() {
        // Null while the current page's WebView is not created yet, or while mCurrentPage is still
        // -1.
        return mPages.get(mCurrentPage);
    }

    public int getCurrentItemScrolling() {
        WebView page = getCurrentPageWebView();
        return page == null ? 0 : page.getScrollY();
    }

    public void setPagingEnabled(boolean enabled) {
        isPagingEnabled = enabled;
    }

    /** The title of each page (its HTML title, or its file name) and the page it links to. */
    public List<IndexReader> getIndexesTitles() {
        List<IndexReader> indexes = new ArrayList<>();
        if (mDocument == null) return indexes;
        for (int i = 0; i < mDocument.contents.size(); i++) {
            IndexReader index = new IndexReader();
            index.href = mDocument.contents.get(i);
            // The file name stays as the title when the page has no title tag or cannot be read.
            index.lessonTitle = index.href;
            try {
                Matcher title = TITLE.matcher(read(new File(mDocument.getPathAtPosition(i))));
                if (title.find()) index.lessonTitle = title.group(1).trim();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Every entry shares the book's title, or the name passed to loadDocument when
            // book.json gave none.
            index.lessonSubtitle = mDocument.title;
            indexes.add(index);
        }
        return indexes;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false lets touches reach the page WebViews instead of being taken as a swipe.
        return isPagingEnabled && super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isPagingEnabled && super.onTouchEvent(event);
    }

    /**
     * The old page hears both leave callbacks back to back. Its WebView is destroyed later by
     * destroyItem, when the pager drops it.
     */
    private void changePage(int position) {
        if (position == mCurrentPage) return;
        if (mListener != null && mCurrentPage >= 0) {
            mListener.onPageBeforeDestroy(mCurrentPage);
            mListener.onPageDestroyed(mCurrentPage);
        }
        mCurrentPage = position;
        // Clears the saved scroll so it is never applied to another page.
        mInitialScroll = 0;
        if (mListener != null) mListener.onPageSelected(position);
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private class PagesAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Zero pages when book.json could not be read.
            return mDocument.contents.size();
        }

        @NonNull
        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            WebView page = new WebView(getContext());
            page.getSettings().setJavaScriptEnabled(true);
            // Needed for the page to load from its file URL and to reach the lesson's other local
            // files.
            page.getSettings().setAllowFileAccess(true);
            page.getSettings().setDomStorageEnabled(true);
            for (Map.Entry<String, Object> bridge : mJavascriptInterfaces.entrySet()) {
                page.addJavascriptInterface(bridge.getValue(), bridge.getKey());
            }
            page.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Pages the pager preloads beside the current one load silently; only the
                    // current page scrolls and reports.
                    if (position != mCurrentPage) return;
                    if (mInitialScroll > 0) {
                        if (mNewJsVersion) view.evaluateJavascript("window.scrollTo(0, " + mInitialScroll + ");", null);
                        else view.scrollTo(0, mInitialScroll);
                        // Reset after one use, so later loads of this page do not jump back to the
                        // saved position.
                        mInitialScroll = 0;
                    }
                    if (mListener != null) mListener.onPageLoaded(position);
                }
            });
            page.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onShowCustomView(View view, CustomViewCallback callback) {
                    if (mListener != null) mListener.onShowCustomView(view, callback);
                }

                @Override
                public void onHideCustomView() {
                    if (mListener != null) mListener.onHideCustomView();
                }
            });
            container.addView(page);
            mPages.put(position, page);
            // Each page loads as a file URL built from the lesson folder and its contents entry.
            page.loadUrl(Uri.fromFile(new File(mDocument.getPathAtPosition(position))).toString());
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            WebView page = (WebView) object;
            container.removeView(page);
            // Removed only if the array still holds this same WebView, since a new one for the
            // position may already be stored there.
            if (mPages.get(position) == page) mPages.remove(position);
            page.destroy();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the WebView itself as the page object.
            return view == object;
        }
    }
}
