// Stand-in for the chart library's line series: its points joined by straight lines.
package com.fima.chartview;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

public class LinearSeries extends AbstractSeries {

    public static class LinearPoint {
        private final double x;
        private final double y;

        public LinearPoint(double x, double y) {
            this.x = x;
            this.y = y;
        }
    }

    public void addPoint(LinearPoint point) {
        add(point.x, point.y);
    }

    /** A point that is not finite breaks the line. */
    @Override
    void draw(Canvas canvas, RectF area, double minX, double maxX, double minY, double maxY) {
        Path path = new Path();
        boolean penDown = false;
        for (double[] point : points) {
            if (!isFinite(point)) {
                penDown = false;
                continue;
            }
            float px = (float) (area.left + (point[0] - minX) / (maxX - minX) * area.width());
            float py = (float) (area.bottom - (point[1] - minY) / (maxY - minY) * area.height());
            if (penDown) {
                path.lineTo(px, py);
            } else {
                path.moveTo(px, py);
                penDown = true;
            }
        }
        canvas.drawPath(path, paint);
    }
}
