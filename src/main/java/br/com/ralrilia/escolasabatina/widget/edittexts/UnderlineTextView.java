/*
 * A text view that draws a line across its content width at its bottom edge, in the current text
 * colour. The line is redrawn on every draw, so it follows the colour of each view state.
 */
package br.com.ralrilia.escolasabatina.widget.edittexts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A section title of the drawer list, with a line drawn under it.
 */
public class UnderlineTextView extends AppCompatTextView {

    private final Paint linePaint = new Paint();

    public UnderlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 2dp converted to pixels: at density 3 it is 6px.
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        linePaint.setColor(getCurrentTextColor());
        // Placing the line one stroke width above the bottom keeps all of it inside the view. Its
        // ends sit at the left and right padding, so the line spans only the text area.
        float y = getHeight() - linePaint.getStrokeWidth();
        canvas.drawLine(getPaddingLeft(), y, getWidth() - getPaddingRight(), y, linePaint);
    }
}
