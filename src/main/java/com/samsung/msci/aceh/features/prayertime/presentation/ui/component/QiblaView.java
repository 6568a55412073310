/*
 * Draws two stacked dial bitmaps: the secondary dial turned by the bearing and, when a location is
 * available, the main dial turned a further kaabaAngle. Every constructor loads both bitmaps, and
 * onMeasure keeps the view square. setBearing requests a redraw itself. Values from setKaaba and
 * setLocationAvailable show at the next redraw.
 */
package com.samsung.msci.aceh.features.prayertime.presentation.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.samsung.msci.aceh.R;

public class QiblaView extends View {
    private float bearing;
    private Bitmap secondaryDial;
    private Bitmap mainDial;
    private Rect dialRect;
    private float kaabaAngle = 0;
    private double dialRatio;
    private boolean locationAvailable;

    public QiblaView(Context context) {
        super(context);
        setFocusable(true);
        loadDials();
    }

    public QiblaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFocusable(true);
        loadDials();
    }

    public QiblaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        loadDials();
    }

    private static Bitmap loadDial(Context context, int resId) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        opts.inPurgeable = true;
        opts.inDither = false;
        opts.inScaled = false;
        // With inScaled false and a sample size of 1, the resource decodes at its stored pixel
        // size, with no density scaling or downsampling.
        opts.inSampleSize = 1;

        return BitmapFactory.decodeResource(context.getResources(), resId, opts);
    }

    private void loadDials() {

        secondaryDial = loadDial(getContext(), R.drawable.secondary_dial);
        mainDial =  loadDial(getContext(), R.drawable.main_dial);
        // The ratio is the secondary bitmap's width over its height, and onDraw divides the view
        // height by it. A 400x200 bitmap on a 300 px view gives a 300x150 rectangle.
        dialRatio = secondaryDial.getWidth() / (double) secondaryDial.getHeight();
    }

    private int measureSize(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        // EXACTLY and AT_MOST use the spec size. onMeasure then keeps the smaller side, so AT_MOST
        // 300 by UNSPECIFIED gives 200x200.
        if (mode == MeasureSpec.UNSPECIFIED) {
            size = 200;
        }

        return size;
    }

    public boolean isLocationAvailable() {
        return locationAvailable;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int cx = getMeasuredWidth() / 2;
        int cy = getMeasuredHeight() / 2;

        dialRect = new Rect(0, 0, getWidth(), (int) (getHeight() / dialRatio));

        canvas.save();
        canvas.rotate(bearing, cx, cy);
        canvas.drawBitmap(secondaryDial, null, dialRect, null);

        if(locationAvailable) {
            // This rotation adds to the bearing rotation already on the canvas, so the main dial
            // is turned by bearing plus kaabaAngle.
            canvas.rotate(kaabaAngle, cx, cy);
            canvas.drawBitmap(mainDial, null, dialRect, null);
            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureSize(widthMeasureSpec);
        int height = measureSize(heightMeasureSpec);
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    public void setBearing(float b) {
        float angle = bearing - b;

        // Only a change of more than 2 is stored. With bearing 10, a value of 11.5 is dropped and
        // 13 is taken; invalidate runs either way.
        if (angle > 2 || angle < -2) {
            bearing = b;
        }

        invalidate();
    }

    public void setKaaba(float kAngle) {
        kaabaAngle = kAngle;
    }

    public void setLocationAvailable(boolean locationAvailable) {
        this.locationAvailable = locationAvailable;
    }
}
