/*
 * A ProgressBar that draws a text string centred over the bar in white, anti-aliased paint.
 * setText stores the string and invalidates the view, and onDraw measures the text bounds again on
 * each draw to centre it. The constructor used when inflating from XML attributes sizes the text
 * at 11dp; the other two use a raw 6 px.
 */
package zalvara.progressus.si;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class MyProgressBar extends ProgressBar {
     public MyProgressBar(Context context, AttributeSet attrs, int defStyle) {
           super(context, attrs, defStyle);
           textPaint= new Paint();
           textPaint.setColor(Color.WHITE);
           textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
           // The size is a raw 6 px and is not scaled by screen density.
           textPaint.setTextSize(6);
     }

     public MyProgressBar(Context context, AttributeSet attrs) {
           super(context, attrs);
           
           // 11dp converted to pixels
           float scale = getContext().getResources().getDisplayMetrics().density;
           // Converts 11dp to pixels, with the +0.5 rounding to the nearest pixel. For example,
           // density 2.0 gives 11*2+0.5 = 22.5, which truncates to 22 px.
           int bitmapProvider=(int) (11 * scale + 0.5f);

           
           textPaint= new Paint();
           textPaint.setColor(Color.WHITE);
           textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
           textPaint.setTextSize(bitmapProvider);
     }

     public MyProgressBar(Context context) {
           super(context);
           textPaint= new Paint();
           textPaint.setColor(Color.WHITE);
           textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
           textPaint.setTextSize(6);
     }

     /**
      * Starts empty so onDraw can measure it before any setText call; onDraw needs a non-null
      * string.
      */
     public String text = "";
     private Paint textPaint;
     
     
     @Override
     protected synchronized void onDraw(Canvas canvas) {
           super.onDraw(canvas);

           Rect bounds = new Rect();
           textPaint.getTextBounds(text, 0, text.length(), bounds);
           // getTextBounds is relative to the baseline origin, so subtracting its centre centres
           // the glyphs themselves. For a height of 40 and bounds top -20, bottom 0, centerY is
           // -10 and the baseline is y=30, so the text spans 10..30.
           int x = getWidth() / 2 - bounds.centerX();
           int y = getHeight() / 2 - bounds.centerY();
           canvas.drawText(text, x, y, textPaint);
     }

     public synchronized void setText(String text) {
           this.text = text;
           this.drawableStateChanged();
           // invalidate schedules the onDraw that paints the new text.
           invalidate();
     }

         public void setTextColor(int color) {
         // The new colour is used from the next draw of the view.
         textPaint.setColor(color);
         this.drawableStateChanged();
         }
     
}
