/*
 * Turns touches into a pattern string and draws it. onTouchEvent maps each touch point to one of
 * nine cells and appends each new cell in order to a single StringBuilder. onDraw redraws the
 * lines and dots from that same StringBuilder. clearPattern empties it and resets the held flag
 * that holdPattern sets, so a held view stays frozen until clearPattern is called.
 */
package com.obberio.antitheftalarm.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A 3x3 grid of dots joined by touch. On release the listener gets the touched cells in order,
 * one character each ('1' top left to '9' bottom right). The drawing stays shown until the next
 * touch or clearPattern(); holdPattern() also ignores touches until clearPattern().
 */
public class LockPatternView extends View {

    public interface PatternListener {
        void onPatternDrawn(String pattern);
    }

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final StringBuilder pattern = new StringBuilder();
    private PatternListener listener;
    /**
     * Set only by holdPattern and cleared only by clearPattern; while it is true, every touch is
     * refused.
     */
    private boolean held;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.rgb(0, 121, 107));
        // The stroke width is in raw pixels, so lines look thinner on denser screens.
        linePaint.setStrokeWidth(12);
    }

    public void setCallBack(PatternListener listener) {
        this.listener = listener;
    }

    public void clearPattern() {
        pattern.setLength(0);
        held = false;
        // Redraws so that the removed lines disappear and every dot returns to grey.
        invalidate();
    }

    public void holdPattern() {
        held = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on ACTION_DOWN means this view receives no MOVE or UP for the rest of
        // that gesture.
        if (held || !isEnabled()) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture starts a new pattern, which also wipes the drawing kept from the
                // last release.
                pattern.setLength(0);
                addCell(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                addCell(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                addCell(event.getX(), event.getY());
                // A release that never came near a dot reports nothing, so the listener never gets
                // an empty string.
                if (listener != null && pattern.length() > 0) {
                    listener.onPatternDrawn(pattern.toString());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    // A touch counts for a cell within a third of the cell's size around its centre.
    private void addCell(float x, float y) {
        float cellWidth = getWidth() / 3f;
        float cellHeight = getHeight() / 3f;
        // Example: in a view 300 pixels wide the cells are 100 wide, so x = 250 gives column 2,
        // whose centre is 250, and the touch counts. x = 190 gives column 1, whose centre is 150;
        // it is 40 away, more than 33.3, so it is dropped.
        int column = (int) (x / cellWidth);
        int row = (int) (y / cellHeight);
        // Drag points far outside the view give indexes beyond 0 to 2 and are dropped here. Small
        // negative coordinates truncate to 0 and then fail the centre test below.
        if (column < 0 || column > 2 || row < 0 || row > 2) return;
        // The accepted zone is a box two thirds of a cell wide around each centre, so a swipe
        // passing between dots adds nothing.
        if (Math.abs(x - (column + 0.5f) * cellWidth) > cellWidth / 3
                || Math.abs(y - (row + 0.5f) * cellHeight) > cellHeight / 3) return;
        // Row 1, column 2 gives '1' + 5 = '6'.
        char cell = (char) ('1' + row * 3 + column);
        // Each cell counts once: crossing an already used dot leaves the pattern and the drawing
        // unchanged.
        if (pattern.indexOf(String.valueOf(cell)) < 0) {
            pattern.append(cell);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 3f;
        float cellHeight = getHeight() / 3f;
        // Dot radius is an eighth of the smaller cell side, and touched dots are drawn half again
        // as large.
        float radius = Math.min(cellWidth, cellHeight) / 8;
        // Consecutive cells are joined by turning each character back into 0 to 8; % 3 gives the
        // column and / 3 the row, so '6' becomes 5, which is column 2, row 1.
        for (int i = 1; i < pattern.length(); i++) {
            int from = pattern.charAt(i - 1) - '1';
            int to = pattern.charAt(i) - '1';
            canvas.drawLine((from % 3 + 0.5f) * cellWidth, (from / 3 + 0.5f) * cellHeight,
                    (to % 3 + 0.5f) * cellWidth, (to / 3 + 0.5f) * cellHeight, linePaint);
        }
        // Dots are drawn after the lines so that they sit on top of them.
        for (int cell = 0; cell < 9; cell++) {
            boolean touched = pattern.indexOf(String.valueOf((char) ('1' + cell))) >= 0;
            dotPaint.setColor(touched ? Color.rgb(0, 121, 107) : Color.GRAY);
            canvas.drawCircle((cell % 3 + 0.5f) * cellWidth, (cell / 3 + 0.5f) * cellHeight,
                    touched ? radius * 1.5f : radius, dotPaint);
        }
    }
}
