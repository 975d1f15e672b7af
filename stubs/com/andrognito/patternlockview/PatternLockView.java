// Stand-in for com.andrognito:patternlockview's PatternLockView (not served here): the members the app calls.
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.List;

/** A 3x3 grid of dots; touched dots join the pattern, and a lifted finger completes it. */
public class PatternLockView extends View {

    public static class Dot {
        private final int id;

        Dot(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    private final List<Dot> pattern = new ArrayList<>();
    private final List<PatternLockViewListener> listeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The attributes in attrs are ignored in this stub, and the grid is always 3x3 white dots; the
     * library reads its dot count, sizes and colours from those XML attributes.
     */
    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(4);
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        listeners.add(listener);
    }

    public void clearPattern() {
        pattern.clear();
        invalidate();
        for (PatternLockViewListener l : listeners) l.onCleared();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / 3f, h = getHeight() / 3f;
        for (int i = 0; i < 9; i++) {
            paint.setStyle(inPattern(i) ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(w * (i % 3 + 0.5f), h * (i / 3 + 0.5f), Math.min(w, h) / 6, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pattern.clear();
                for (PatternLockViewListener l : listeners) l.onStarted();
                // falls through: the first touch may already be on a dot
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) touch(event.getHistoricalX(i), event.getHistoricalY(i));
                touch(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                if (!pattern.isEmpty()) {
                    for (PatternLockViewListener l : listeners) l.onComplete(new ArrayList<>(pattern));
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void touch(float x, float y) {
        float w = getWidth() / 3f, h = getHeight() / 3f;
        int column = (int) (x / w), row = (int) (y / h);
        if (column < 0 || column > 2 || row < 0 || row > 2 || inPattern(row * 3 + column)
                || Math.hypot(x - w * (column + 0.5f), y - h * (row + 0.5f)) > Math.min(w, h) / 3) return;
        pattern.add(new Dot(row * 3 + column));
        invalidate();
        for (PatternLockViewListener l : listeners) l.onProgress(new ArrayList<>(pattern));
    }

    private boolean inPattern(int id) {
        for (Dot d : pattern) if (d.getId() == id) return true;
        return false;
    }
}
