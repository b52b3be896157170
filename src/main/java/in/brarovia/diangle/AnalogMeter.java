/*
 * Draws a round gauge centred in the view with a radius of 90% of the smaller half-dimension,
 * MAX+1 tick marks, and a red needle whose angle is linear in value.
 */
package in.brarovia.diangle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An analog meter: a 270 degree dial with ticks from 0 to 10 and a needle at the value.
 */
public class AnalogMeter extends View {

    /**
     * Full-scale value: the dial covers 0 to MAX over 270 degrees.
     */
    static final int MAX = 10;
    /**
     * Not clamped, so a value above MAX or below 0 turns the needle past the ends of the dial.
     */
    float value = 0;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AnalogMeter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float r = Math.min(cx, cy) * 0.9f;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(r / 20);
        paint.setColor(Color.DKGRAY);
        canvas.drawArc(new RectF(cx - r, cy - r, cx + r, cy + r), 135, 270, false, paint);

        for (int i = 0; i <= MAX; i++) {
            // Angles start at 135 degrees, which is lower left because screen y points down, and
            // grow clockwise. Tick i=5 lands at 270, straight up.
            double a = Math.toRadians(135 + 270.0 * i / MAX);
            canvas.drawLine(cx + (float) Math.cos(a) * r * 0.85f, cy + (float) Math.sin(a) * r * 0.85f,
                    cx + (float) Math.cos(a) * r, cy + (float) Math.sin(a) * r, paint);
        }

        // For example, value 2.5 gives 135 + 270 * 0.25 = 202.5 degrees.
        double needle = Math.toRadians(135 + 270.0 * value / MAX);
        paint.setColor(Color.RED);
        canvas.drawLine(cx, cy, cx + (float) Math.cos(needle) * r * 0.8f, cy + (float) Math.sin(needle) * r * 0.8f, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cx, cy, r / 12, paint);
    }
}
