package com.evririo.lockscreen.security.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3 x 3 grid of dots that the user joins with a finger. Each dot touched is added once to the
 * pattern; lifting the finger hands the pattern to the listener.
 */
public class LockPatternView extends View {

    /** One dot of the grid. */
    public static final class Cell {
        public final int row;
        public final int column;

        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 3; c++) {
                    CELLS[r][c] = new Cell(r, c);
                }
            }
        }

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            return CELLS[row][column];
        }

        @Override
        public String toString() {
            return "(" + row + "," + column + ")";
        }
    }

    public interface OnPatternListener {
        void onPatternDetected(List<Cell> pattern);
    }

    private final List<Cell> pattern = new ArrayList<Cell>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;

    public LockPatternView(Context context) {
        super(context);
        dotPaint.setColor(Color.WHITE);
        linePaint.setColor(Color.rgb(0x4f, 0xc3, 0xf7));
        linePaint.setStrokeWidth(8 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void clearPattern() {
        pattern.clear();
        invalidate();
    }

    private float centerX(int column) {
        return getWidth() * (2 * column + 1) / 6f;
    }

    private float centerY(int row) {
        return getHeight() * (2 * row + 1) / 6f;
    }

    private Cell cellAt(float x, float y) {
        if (getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        final int column = (int) (x * 3 / getWidth());
        final int row = (int) (y * 3 / getHeight());
        if (row < 0 || row > 2 || column < 0 || column > 2) {
            return null;
        }
        // Only the inner part of a cell counts, so a stroke can pass between dots.
        final float radius = Math.min(getWidth(), getHeight()) / 6f * 0.7f;
        if (Math.hypot(x - centerX(column), y - centerY(row)) > radius) {
            return null;
        }
        return Cell.of(row, column);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pattern.clear();
                // fall through
            case MotionEvent.ACTION_MOVE:
                final Cell cell = cellAt(event.getX(), event.getY());
                if (cell != null && !pattern.contains(cell)) {
                    pattern.add(cell);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (listener != null && !pattern.isEmpty()) {
                    listener.onPatternDetected(new ArrayList<Cell>(pattern));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final float dot = Math.min(getWidth(), getHeight()) / 24f;
        for (int i = 1; i < pattern.size(); i++) {
            final Cell a = pattern.get(i - 1);
            final Cell b = pattern.get(i);
            canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), linePaint);
        }
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                canvas.drawCircle(centerX(c), centerY(r), dot, dotPaint);
            }
        }
    }
}
