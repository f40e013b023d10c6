/*
 * Draws a circular progress ring: a full circle as the track, with an arc on top whose length
 * follows the progress given to setupprogress. onMeasure builds the bounding rectangle that onDraw
 * needs. While progress is below a full turn, onDraw keeps requesting redraws, so a new sweep set
 * between frames appears without an explicit invalidate. reset sets a flag that makes the next
 * frame clear the arc.
 */
package InternetRadio.all.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.soltetro.utils.CommUtils;

public class CusImage extends View {
       private Paint myPaint;
       private Paint myPaint1;

       float sweepAngle;
       private float startAngle;


       public TextView value;
       private Paint myFramePaint;

       /**
        * 1 means reset was called and the next onDraw must clear the arc and keep redrawing;
        * onDraw sets it back to 0.
        */
       private int flag = 0;
       public float temp;
       RectF rect;

       public CusImage(Context context) {
             super(context);
             init();
       }


       public CusImage(Context context, AttributeSet attrs) {
             super(context, attrs);
             init();
       }

       public CusImage(Context context, AttributeSet attrs, int defStyle) {
             super(context, attrs, defStyle);
             init();
       }


       private void init() {
             // 创建画笔
             myPaint = new Paint();
             myPaint.setAntiAlias(true);
             myPaint.setStyle(Style.STROKE);
             myPaint.setColor(0xFF3C3C3C);
             myPaint.setStrokeWidth(CommUtils.dip2px(getContext(), 1));

             myPaint1 = new Paint();
             myPaint1.setAntiAlias(true);
             myPaint1.setStyle(Style.STROKE);
             myPaint1.setColor(0xFFAEAEAE);
             myPaint1.setStrokeWidth(CommUtils.dip2px(getContext(), 1));

             myFramePaint = new Paint();
             myFramePaint.setAntiAlias(true);
             myFramePaint.setColor(Color.TRANSPARENT);
       }


       public void setupprogress(int in) {
             // Maps a 0–100 percentage to degrees, e.g. 25 gives 90 and 100 gives 360; the new
             // value shows on the next frame.
             sweepAngle = (float) ((float) (in * 3.6));
       }

       public void reset() {
             sweepAngle = 0;
             startAngle = -90;
             flag = 1;
       }


       @Override
       protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

                  int width = MeasureSpec.getSize(widthMeasureSpec);
                  int height = MeasureSpec.getSize(heightMeasureSpec);
                  float startx,starty,endx,endy;//圆弧所在矩形的四边，都按宽度计算
                    // The ring is inset 5% on each side of a square sized by width alone, e.g.
                    // width 200 gives 10 to 190 on both axes, whatever the height.
                    startx=(float)(width*0.05);
                           endx=(float)(width*0.95);
                           starty=(float)(width*0.05);
                           endy=(float)(width*0.95);
                  rect = new RectF(startx, starty,endx, endy);
                  setMeasuredDimension(width, height);

       }


       @Override
       protected void onDraw(Canvas canvas) {

             // The full track is drawn first so the progress arc paints over it; rect must already
             // exist from onMeasure.
             canvas.drawArc(rect, startAngle, 360, false, myPaint1);
             canvas.drawArc(rect, startAngle, sweepAngle, false, myPaint);//进度弧

           
             startAngle = -90;
             // Below a full turn with no pending reset, redraw again; after a reset, clear and
             // redraw once more; otherwise, once 360° is reached, zero the arc and stop requesting
             // frames.
             if (sweepAngle < 360 && flag == 0) {
                    invalidate();
             } else if (flag == 1) {
                    sweepAngle = 0;
                    startAngle = -90;
                    flag = 0;
                    invalidate();
             } else {
                    sweepAngle = 0;
                    startAngle = -90;
             }

       }


}
