/*
 * A frame layout that is hidden until openLayer shows it and closeLayer hides it again. mOpened
 * blocks repeated calls. Each call tells the listener it is starting, runs the slide when asked
 * to, and then tells the listener it has finished. slide builds a 250 ms move, measured in the
 * panel's own size, along the axis given by the stuck edge.
 */
package br.com.ralrilia.escolasabatina.widget.slidinglayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * A panel that slides in from the edge it sticks to and out again, reporting each step to its
 * OnInteractListener.
 */
public class SlidingLayer extends FrameLayout {

    /**
     * The four edges use negative codes. Any other value passed to setStickTo makes slide move by
     * zero, so the layer then appears or vanishes in place.
     */
    public static final int STICK_TO_RIGHT = -1;
    public static final int STICK_TO_LEFT = -2;
    public static final int STICK_TO_BOTTOM = -3;
    public static final int STICK_TO_TOP = -4;

    public interface OnInteractListener {
        void onOpen();

        void onShowPreview();

        void onClose();

        void onOpened();

        void onPreviewShowed();

        void onClosed();
    }

    private OnInteractListener mListener;
    private int mStickTo = STICK_TO_RIGHT;
    private boolean mOpened;

    public SlidingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The panel starts hidden with mOpened false, which matches the closed state that
        // openLayer expects.
        setVisibility(View.INVISIBLE);
    }

    public void setOnInteractListener(OnInteractListener listener) {
        mListener = listener;
    }

    public void setStickTo(int stickTo) {
        mStickTo = stickTo;
    }

    public boolean isOpened() {
        return mOpened;
    }

    /**
     * Opening an open layer, or closing a closed one, returns at once and calls no listener. The
     * callback order is onOpen, becoming visible, starting the slide, then onOpened, and the
     * reverse pair on close.
     */
    public void openLayer(boolean smoothAnimation) {
        if (mOpened) return;
        mOpened = true;
        if (mListener != null) mListener.onOpen();
        setVisibility(View.VISIBLE);
        if (smoothAnimation) startAnimation(slide(true));
        if (mListener != null) mListener.onOpened();
    }

    public void closeLayer(boolean smoothAnimation) {
        if (!mOpened) return;
        mOpened = false;
        if (mListener != null) mListener.onClose();
        if (smoothAnimation) startAnimation(slide(false));
        setVisibility(View.INVISIBLE);
        if (mListener != null) mListener.onClosed();
    }

    private TranslateAnimation slide(boolean in) {
        // The offsets are fractions of the panel's own size. STICK_TO_RIGHT gives x = 1, so the
        // panel enters from one full width to the right and leaves the same way. STICK_TO_TOP
        // gives y = -1, one height above.
        float x = mStickTo == STICK_TO_RIGHT ? 1 : mStickTo == STICK_TO_LEFT ? -1 : 0;
        float y = mStickTo == STICK_TO_BOTTOM ? 1 : mStickTo == STICK_TO_TOP ? -1 : 0;
        TranslateAnimation animation = in
                ? new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, x, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, y, TranslateAnimation.RELATIVE_TO_SELF, 0)
                : new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, x, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, y);
        animation.setDuration(250);
        return animation;
    }
}
