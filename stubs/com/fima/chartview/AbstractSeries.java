// Stand-in for the chart library's series base: the points, the line paint and the data bounds.
package com.fima.chartview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSeries {
    /** Points as {x, y}, in the order added. */
    final List<double[]> points = new ArrayList<>();
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    protected AbstractSeries() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(2f);
        paint.setColor(0xff000000);
    }

    public void setLineColor(int color) {
        paint.setColor(color);
    }

    public void setLineWidth(float width) {
        paint.setStrokeWidth(width);
    }

    void add(double x, double y) {
        points.add(new double[]{x, y});
    }

    static boolean isFinite(double[] point) {
        return !Double.isNaN(point[0]) && !Double.isInfinite(point[0])
                && !Double.isNaN(point[1]) && !Double.isInfinite(point[1]);
    }

    /** Draws the points inside area, which maps the x range [minX, maxX] and the y range [minY, maxY]. */
    abstract void draw(Canvas canvas, RectF area, double minX, double maxX, double minY, double maxY);
}
