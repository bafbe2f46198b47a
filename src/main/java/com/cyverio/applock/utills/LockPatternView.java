/*
 * Turns touches on a square 3x3 grid into an ordered list of distinct cells and draws that list.
 * onTouchEvent records the touch point and sends DOWN and MOVE to addCellAt, which hit-tests with
 * cellAt and notifies the listener; UP hands the list over. onDraw reads the same list, the last
 * touch point and the display mode, so each touch ends with invalidate. Listeners receive the live
 * list, not a copy, so its contents change with the next press or clearPattern.
 */
package com.cyverio.applock.utills;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.cyverio.applock.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A square 3x3 grid of dots. A press on a dot starts a pattern, moving over further dots adds each
 * of them once, and lifting the finger hands the pattern to the listener.
 */
public class LockPatternView extends View {

    /**
     * Nine shared cells, so Cell.of returns the same object for a given row and column. Cell has
     * no equals, so List.contains depends on this sharing.
     */
    public static class Cell {
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 3; column++) {
                    CELLS[row][column] = new Cell(row, column);
                }
            }
        }

        final int row;
        final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * Row and column must each be 0 to 2, or the array access throws
         * ArrayIndexOutOfBoundsException.
         */
        public static Cell of(int row, int column) {
            return CELLS[row][column];
        }
    }

    /**
     * Only Wrong changes drawing here; Correct and Animate are drawn alike.
     */
    public enum DisplayMode {
        Correct, Animate, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        /**
         * Both overloads are called for every added cell; this one also receives the MotionEvent
         * that hit the cell.
         */
        void onPatternCellAdded(List<Cell> pattern, MotionEvent event);

        void onPatternDetected(List<Cell> pattern);
    }

    private final List<Cell> pattern = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DisplayMode displayMode = DisplayMode.Correct;
    private OnPatternListener listener;
    /**
     * When true, onDraw hides the lines and the selected dots, while touches are still recorded.
     */
    private boolean inStealthMode;
    private boolean tactileFeedbackEnabled = true;
    private float touchX;
    private float touchY;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        invalidate();
        if (listener != null) {
            listener.onPatternCleared();
        }
    }

    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        this.tactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = width;
        }
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    /**
     * A third of the padded width; cell centers fall at 1/6, 1/2 and 5/6 of it past the left
     * padding.
     */
    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + (column + 0.5f) * cellWidth();
    }

    private float centerY(int row) {
        return getPaddingTop() + (row + 0.5f) * cellHeight();
    }

    /** The dot under (x, y), or null when the point lies between dots. */
    private Cell cellAt(float x, float y) {
        // The hit radius is 35% of the smaller cell side. On a 300x300 view with no padding, cells
        // are 100 wide and the radius is 35. A touch at (80, 50) is 30 from center (50, 50) and
        // picks cell (0,0); a touch at (90, 50) is 40 away and picks none.
        float radius = Math.min(cellWidth(), cellHeight()) * 0.35f;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                if (Math.hypot(x - centerX(column), y - centerY(row)) <= radius) {
                    return Cell.of(row, column);
                }
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new press discards the earlier pattern without calling onPatternCleared.
                pattern.clear();
                addCellAt(event);
                break;
            case MotionEvent.ACTION_MOVE:
                addCellAt(event);
                break;
            case MotionEvent.ACTION_UP:
                // If no cell was hit, lifting reports nothing; the pattern stays as it is until
                // the next press or clearPattern.
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternDetected(pattern);
                }
                break;
        }
        invalidate();
        // Returning true claims the whole gesture, so MOVE and UP events keep arriving.
        return true;
    }

    private void addCellAt(MotionEvent event) {
        Cell cell = cellAt(event.getX(), event.getY());
        // Each cell appears at most once, and passing over a used dot is ignored. Dots lying
        // between two chosen dots are not filled in.
        if (cell == null || pattern.contains(cell)) {
            return;
        }
        // onPatternStart fires when the first dot is hit, not on ACTION_DOWN, so a press between
        // dots starts nothing until a dot is reached.
        if (pattern.isEmpty() && listener != null) {
            listener.onPatternStart();
        }
        pattern.add(cell);
        if (tactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        if (listener != null) {
            listener.onPatternCellAdded(pattern);
            listener.onPatternCellAdded(pattern, event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = displayMode == DisplayMode.Wrong ? Color.RED : getResources().getColor(R.color.bluedark);
        float size = Math.min(cellWidth(), cellHeight());
        boolean showPath = !inStealthMode;
        // The stroke is 8% of a cell side, for example 8 px for 100 px cells.
        paint.setStrokeWidth(size * 0.08f);
        paint.setColor(color);
        // Draws one segment for each consecutive pair of cells, in the order they were added.
        for (int i = 1; showPath && i < pattern.size(); i++) {
            Cell from = pattern.get(i - 1);
            Cell to = pattern.get(i);
            canvas.drawLine(centerX(from.column), centerY(from.row), centerX(to.column), centerY(to.row), paint);
        }
        // A trailing line follows the finger from the last cell to the last touch point, except in
        // Wrong mode.
        if (showPath && !pattern.isEmpty() && displayMode != DisplayMode.Wrong) {
            Cell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, paint);
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                boolean selected = showPath && pattern.contains(Cell.of(row, column));
                paint.setColor(selected || displayMode == DisplayMode.Wrong ? color : Color.GRAY);
                // Selected dots get a radius of 15% of a cell side, the others 10%. In Wrong mode
                // every dot is red, and in stealth mode no dot counts as selected.
                canvas.drawCircle(centerX(column), centerY(row), size * (selected ? 0.15f : 0.1f), paint);
            }
        }
    }
}
