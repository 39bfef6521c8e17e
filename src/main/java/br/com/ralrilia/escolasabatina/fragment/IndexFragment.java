/*
 * Hosts a WebView index panel that slides in from the bottom and out to it, and reports each link
 * the user taps to the hosting activity. The activity must implement OnIndexSelectedListener,
 * which onAttach checks. onCreateView builds the hidden WebView and onActivityCreated loads the
 * three animations, and loadResource, show, hide and hideOnlyIndex all rely on both having run.
 * Tapped URLs are not loaded in the WebView: they go to the listener and the panel slides away.
 * mShowing holds the state that isBeingShowed reports.
 */
package br.com.ralrilia.escolasabatina.fragment;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import br.com.ralrilia.escolasabatina.R;

public class IndexFragment extends Fragment {

    /**
     * mAnimationOut hides the panel and then the action bar, mAnimationOutOnlyIndex hides the
     * panel alone, and mAnimationIn shows the action bar once the panel has slid in.
     */
    private Animation mAnimationIn, mAnimationOut, mAnimationOutOnlyIndex;
    private OnIndexSelectedListener mListener;
	private WebView mWebView;
	private boolean mShowing;

    public static IndexFragment newInstance() {
        return new IndexFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mAnimationOut = AnimationUtils.loadAnimation(getActivity(), R.anim.index_out_to_bottom);
        mAnimationOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view goes GONE only when the slide-out ends, so the panel stays visible
                // while the animation plays.
                mWebView.setVisibility(View.GONE);
                getActivity().getActionBar().hide();
            }
        });
        mAnimationOutOnlyIndex = AnimationUtils.loadAnimation(getActivity(), R.anim.index_out_to_bottom);
        mAnimationOutOnlyIndex.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mWebView.setVisibility(View.GONE);
            }
        });
        mAnimationIn = AnimationUtils.loadAnimation(getActivity(), R.anim.index_in_from_bottom);
        mAnimationIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The action bar comes back only after the slide-in finishes, not when it starts.
                getActivity().getActionBar().show();
            }
        });
    }

    public interface OnIndexSelectedListener {
        public void onIndexSelected(String url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // KitKat (API 19) and later use a separate layout, and both layouts must contain a view
        // with id webview.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            view = inflater.inflate(R.layout.fragment_index4_4, null);
        else
            view = inflater.inflate(R.layout.fragment_index, null);
        mWebView = view.findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setScrollbarFadingEnabled(false);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself; the activity
                // decides what to open, and the index slides away.
                mListener.onIndexSelected(url);
                hide();
                return true;
            }
        });
        // The panel starts hidden, so show() must be called before the index appears.
        mWebView.setVisibility(View.GONE);
        mShowing = false;
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast with a message naming the activity when it doesn't implement the
            // listener, instead of failing later on the first tapped link.
            mListener = (OnIndexSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnIndexSelectedListener");
        }
    }

    public void loadResource(String url) {
        mWebView.loadUrl(url);
    }

    public void show() {
        mWebView.setVisibility(View.VISIBLE);
        mWebView.startAnimation(mAnimationIn);
        mShowing = true;
    }

    public void hide() {
        mWebView.startAnimation(mAnimationOut);
        // Hides the action bar at once if it is showing; the mAnimationOut listener hides it again
        // when the slide ends.
        if (getActivity().getActionBar().isShowing())
            getActivity().getActionBar().hide();
        mShowing = false;
    }

    public void hideOnlyIndex() {
        mWebView.startAnimation(mAnimationOutOnlyIndex);
        // Unlike hide(), this leaves the action bar alone and keeps isBeingShowed reporting true.
        mShowing = true;
    }

	public boolean isBeingShowed() {
		return mShowing;
	}

}
