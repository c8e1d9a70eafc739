// Stand-in for the chart library's chart view: draws its series as lines over a grid, with label gutters on the left and bottom.
package com.fima.chartview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The x axis spans the data exactly, in 4 equal steps. The y axis is widened to round steps
 * (1, 2, 2.5 or 5 times a power of ten, at most 6 of them). Each label view is centred on its grid
 * line and kept inside the plot, so the first and last labels sit at the plot's edges.
 */
public class ChartView extends ViewGroup {
    private static final int X_STEPS = 4;
    private static final double[] Y_FACTORS = {1, 2, 2.5, 5, 10};

    private final List<AbstractSeries> series = new ArrayList<>();
    private final List<View> leftLabels = new ArrayList<>();
    private final List<View> bottomLabels = new ArrayList<>();
    private final Paint gridPaint = new Paint();
    private final RectF plot = new RectF();
    private LabelAdapter leftAdapter;
    private LabelAdapter bottomAdapter;
    private double[] xValues = new double[0];
    private double[] yValues = new double[0];
    private int leftGutter;
    private int bottomGutter;

    public ChartView(Context context) {
        this(context, null);
    }

    public ChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        gridPaint.setColor(0xffdddddd);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(1f);
    }

    public void clearSeries() {
        series.clear();
        update();
    }

    public void addSeries(AbstractSeries newSeries) {
        series.add(newSeries);
        update();
    }

    public void setLeftLabelAdapter(LabelAdapter adapter) {
        leftAdapter = adapter;
        update();
    }

    public void setBottomLabelAdapter(LabelAdapter adapter) {
        bottomAdapter = adapter;
        update();
    }

    public void setGridLineColor(int color) {
        gridPaint.setColor(color);
        invalidate();
    }

    /** Recomputes the axis values from the series and rebuilds the label views. */
    private void update() {
        double minX = Double.POSITIVE_INFINITY, maxX = Double.NEGATIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY;
        for (AbstractSeries s : series) {
            for (double[] p : s.points) {
                if (AbstractSeries.isFinite(p)) {
                    minX = Math.min(minX, p[0]);
                    maxX = Math.max(maxX, p[0]);
                    minY = Math.min(minY, p[1]);
                    maxY = Math.max(maxY, p[1]);
                }
            }
        }
        if (minX > maxX) {
            xValues = new double[0];
            yValues = new double[0];
        } else {
            if (minX == maxX) {
                minX -= 1;
                maxX += 1;
            }
            if (minY == maxY) {
                minY -= 1;
                maxY += 1;
            }
            xValues = new double[X_STEPS + 1];
            for (int i = 0; i <= X_STEPS; i++) {
                xValues[i] = minX + (maxX - minX) * i / X_STEPS;
            }
            // The smallest round step that covers the data in at most 6 steps.
            double magnitude = Math.pow(10, Math.floor(Math.log10((maxY - minY) / 4)));
            double step = 0, low = 0;
            int steps = Integer.MAX_VALUE;
            for (int f = 0; f < Y_FACTORS.length && steps > 6; f++) {
                step = Y_FACTORS[f] * magnitude;
                low = Math.floor(minY / step) * step;
                steps = (int) Math.ceil(maxY / step - low / step - 1e-9);
            }
            yValues = new double[steps + 1];
            for (int i = 0; i <= steps; i++) {
                yValues[i] = low + i * step;
            }
        }
        fillLabels(leftAdapter, yValues, leftLabels);
        fillLabels(bottomAdapter, xValues, bottomLabels);
        requestLayout();
        invalidate();
    }

    private void fillLabels(LabelAdapter adapter, double[] values, List<View> views) {
        for (View view : views) {
            removeView(view);
        }
        views.clear();
        if (adapter == null) {
            return;
        }
        adapter.setValues(values);
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(i, null, this);
            views.add(view);
            addView(view);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = resolveSize((int) (300 * density), widthMeasureSpec);
        int height = resolveSize((int) (200 * density), heightMeasureSpec);
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        leftGutter = 0;
        for (View view : leftLabels) {
            view.measure(unspecified, unspecified);
            leftGutter = Math.max(leftGutter, view.getMeasuredWidth());
        }
        bottomGutter = 0;
        for (View view : bottomLabels) {
            view.measure(unspecified, unspecified);
            bottomGutter = Math.max(bottomGutter, view.getMeasuredHeight());
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        plot.set(getPaddingLeft() + leftGutter, getPaddingTop(),
                r - l - getPaddingRight(), b - t - getPaddingBottom() - bottomGutter);
        int n = leftLabels.size();
        for (int i = 0; i < n; i++) {
            View view = leftLabels.get(i);
            int cell = Math.max(view.getMeasuredHeight(), (int) (plot.height() / Math.max(1, n - 1)));
            float centre = n > 1 ? plot.bottom - plot.height() * i / (n - 1) : plot.centerY();
            int top = (int) Math.max(plot.top, Math.min(plot.bottom - cell, centre - cell / 2f));
            int left = getPaddingLeft();
            place(view, left, top, left + leftGutter, top + cell);
        }
        n = bottomLabels.size();
        for (int i = 0; i < n; i++) {
            View view = bottomLabels.get(i);
            int cell = Math.max(view.getMeasuredWidth(), (int) (plot.width() / Math.max(1, n - 1)));
            float centre = n > 1 ? plot.left + plot.width() * i / (n - 1) : plot.centerX();
            int left = (int) Math.max(plot.left, Math.min(plot.right - cell, centre - cell / 2f));
            int top = (int) plot.bottom;
            place(view, left, top, left + cell, top + bottomGutter);
        }
    }

    private static void place(View view, int left, int top, int right, int bottom) {
        view.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
        view.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (xValues.length < 2 || yValues.length < 2 || plot.width() <= 0 || plot.height() <= 0) {
            return;
        }
        for (int i = 0; i < xValues.length; i++) {
            float x = plot.left + plot.width() * i / (xValues.length - 1);
            canvas.drawLine(x, plot.top, x, plot.bottom, gridPaint);
        }
        for (int i = 0; i < yValues.length; i++) {
            float y = plot.bottom - plot.height() * i / (yValues.length - 1);
            canvas.drawLine(plot.left, y, plot.right, y, gridPaint);
        }
        double minX = xValues[0], maxX = xValues[xValues.length - 1];
        double minY = yValues[0], maxY = yValues[yValues.length - 1];
        canvas.save();
        canvas.clipRect(plot);
        for (AbstractSeries s : series) {
            s.draw(canvas, plot, minX, maxX, minY, maxY);
        }
        canvas.restore();
    }
}
