/*
 * Draws a transparent disc at its center. Its paint uses the CLEAR transfer mode on a hardware
 * layer, so the circle erases this view's own background and lets what lies behind show through.
 * When the view is inflated from XML, the radius comes from the radius attribute.
 */
package com.tortavio.ghostdetector.ui.detector;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.tortavio.ghostdetector.R;

/**
 * Custom view providing transparent radial zone.
 */
public class HoleView extends View {

    public float radius;
    public Paint paint;

    public HoleView(Context context) {
        super(context);

        initPaint();
    }


    public HoleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.HoleView, 0, 0);

        try {
            // The HoleView radius attribute, defaulting to 100 px. The other constructors leave
            // radius at 0, so onDraw clears nothing.
            radius = a.getDimension(R.styleable.HoleView_radius, 100.0f);
        } finally {
            a.recycle();
        }

        initPaint();
    }


    public HoleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaint();
    }

    public final void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLEAR makes the covered pixels fully transparent, whatever the paint color.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // The hardware layer gives the view its own offscreen buffer, so CLEAR erases only within
        // this view and not the window beneath it.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float centerX = this.getWidth() / 2f;
        float centerY = this.getHeight() / 2f;
        canvas.drawCircle(centerX, centerY, radius, paint);
    }
}
