/*
 * Stand-in for the toggle-switch library com.github.angads25:toggle, which no registry here
 * serves: only the members MiCuenta calls.
 */
package com.github.angads25.toggle.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.angads25.toggle.model.ToggleableView;

/**
 * Draws a rounded bar, green with "ON" when on and grey with "OFF" when off, in the given
 * typeface.
 */
public class LabeledSwitch extends ToggleableView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public LabeledSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        bounds.set(0, 0, getWidth(), getHeight());
        paint.setColor(isOn ? Color.rgb(46, 125, 50) : Color.rgb(158, 158, 158));
        canvas.drawRoundRect(bounds, getHeight() / 2f, getHeight() / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(getHeight() * 0.45f);
        canvas.drawText(isOn ? "ON" : "OFF", getWidth() / 2f, getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
