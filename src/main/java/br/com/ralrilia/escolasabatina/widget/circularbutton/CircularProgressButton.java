/*
 * A button that draws a translucent bar behind its own text, sized by the progress value, and
 * switches its label as that value changes. setProgress stores the value, sets the label and asks
 * for a redraw. onDraw then paints the bar before the button draws itself. setCompleteText can be
 * called before or after the value reaches 100.
 */
package br.com.ralrilia.escolasabatina.widget.circularbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A button that shows a download's progress: while 0 < progress < 100 it reads the percentage
 * over a bar filling from the left; at 100 it shows the complete text.
 */
public class CircularProgressButton extends AppCompatButton {

    private final Paint barPaint = new Paint();
    private int progress;
    private String completeText;

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(0x552E7D32);
    }

    public int getProgress() {
        return progress;
    }

    /**
     * A value of 0 or below leaves the label as it was. A value from 1 to 99, say 42, shows "42%".
     * A value of 100 or more shows completeText, if one has been set.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        if (progress >= 100) {
            if (completeText != null) {
                setText(completeText);
            }
        } else if (progress > 0) {
            setText(progress + "%");
        }
        invalidate();
    }

    public void setCompleteText(String completeText) {
        this.completeText = completeText;
        if (progress >= 100) {
            setText(completeText);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress > 0 && progress < 100) {
            // The bar is drawn before super.onDraw so the text sits on top of it. On a 300px-wide
            // button at 42 the bar is 126px wide. No bar is drawn at 0 or at 100.
            canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), barPaint);
        }
        super.onDraw(canvas);
    }
}
