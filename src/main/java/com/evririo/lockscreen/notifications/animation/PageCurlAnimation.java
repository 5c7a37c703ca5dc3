/*
 * Draws a page-curl transition over a notification view as the progress moves from 0 to 1, in
 * overlapping phases. A near-white arc with a dark fill curls along the left edge (0 to 0.28). The
 * details and image content slide in from the left, clipped to the view's bounds (0.15 to 0.76). A
 * translucent band then sweeps diagonally across the image quad, clipped to the quad's shape (0.76
 * to 1), and the last frame draws the view plainly. Every draw recomputes the edge points and quad
 * corners from the view's current position and the slider's top offset, and setNotification must
 * run before draw because it looks up the image and details views.
 */
package com.evririo.lockscreen.notifications.animation;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.view.View;
import android.view.animation.Interpolator;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.notifications.AbstractNotification;
import com.evririo.lockscreen.ui.ImageQuad;

public class PageCurlAnimation extends NotificationAnimation {

    /**
     * ARGB colours: opaque near-white for the arc outline, about half-transparent black for the
     * curl fill, and about quarter-transparent near-white for the fold band.
     */
    protected Paint mArcPaint;
    protected ImageQuad image;
    protected View detailsView;
    protected Paint backPaint;
    protected Paint foldPaint;
    /**
     * The left-edge points, inset from the top and bottom, that bound the curl; they are rebuilt
     * on every frame.
     */
    Point startPoint;
    Point endPoint;
    private int x;
    private int y;
    private float width;
    private float height;
    /**
     * Screen-space corners of the image quad, rebuilt on every frame by computeCorners.
     */
    private Point topRightPoint;
    private Point bottomRightPoint;
    private Point bottomLeftPoint;
    private Point topLeftPoint;
    private Path clipPath;
    /**
     * These regions are reused on each frame only below API 19, where Path.op is not available.
     */
    private Region foldRegion = new Region();
    private Region clipRegion = new Region();
    private Region pathRegion = new Region();
    private Interpolator curlInterpolator;
    private Interpolator flipInterpolator;

    @Override
    public void setNotification(AbstractNotification notification) {
        this.notification = notification;
        init();
    }

    private void init() {
        mInterpolator = null;
        mDuration = 2000L;
        mArcPaint = new Paint();
        mArcPaint.setColor(0xfffbfeff);
        mArcPaint.setAntiAlias(true);
        mArcPaint.setStyle(Paint.Style.STROKE);
        backPaint = new Paint();
        backPaint.setColor(0x7f000000);
        backPaint.setStyle(Paint.Style.FILL);
        foldPaint = new Paint();
        foldPaint.setColor(0x3ffbfeff);
        foldPaint.setStyle(Paint.Style.FILL);
        // The image's parent view is what gets drawn as the sliding image content.
        image = (ImageQuad) notification.getView().findViewById(R.id.notification_image);
        detailsView  = notification.getView().findViewById(R.id.details_container);
    }

    @Override
    protected void draw(Canvas canvas) {
        computeEdgePoints();
        computeCorners();

        // startPoint.y already includes the 11.5% inset, so this cancels it and leaves the view's
        // screen top, viewY + topOffset, up to int truncation.
        float offset = startPoint.y - notification.getView().getHeight() * 0.115f;

        //Draw curl
        if (getProgress() >= 0 && getProgress() <= 0.28) {
            // curlCoeff scales the 0 to 0.28 phase to 0..1. radius is half the integer edge
            // length: with a view height of 200, the edges sit 154 apart and radius is 77.
            double curlCoeff = getProgress() / 0.28f;
            double radius = (endPoint.y - startPoint.y) / 2;
            double curlProgress = Math.pow(curlCoeff, 2) * radius;
            // The bulge grows as coeff² and swings through 2.25 sine periods, ending at sin(4.5π)
            // = 1, so at coeff 1 curlDX equals radius.
            double curlDX = curlProgress * Math.sin(curlCoeff * 4.5 * Math.PI);

            // These values define a circle through both edge points whose extreme x lies curlDX
            // from the edge, with centre offset cX = (dx² − r²)/(2dx). With dx = r = 77:
            // sweepAngle is π/2, arcRadius is 77 and cX is 0, giving a semicircle centred on the
            // edge.
            double sweepAngle = Math.PI - 2 * Math.atan2(radius, curlDX);
            double arcRadius = radius / Math.sin(sweepAngle);
            double cX = curlDX - arcRadius;

            Point cPoint = new Point((int) (endPoint.x + cX),
                    (int) ((endPoint.y- startPoint.y) / 2.0f + 0.5f));
            RectF cRect = new RectF();
            //(float left, float top, float right, float bottom)
            cRect.set(cPoint.x - (float) (Math.abs(arcRadius)),
                cPoint.y - (float) (Math.abs(arcRadius)),
                cPoint.x + (float) (Math.abs(arcRadius)),
                cPoint.y + (float) (Math.abs(arcRadius))
            );
            // The arc runs from +startAngle back through 0° to −startAngle, which is the half of
            // the circle facing +x.
            int startAngle = (int) (sweepAngle * (180 / Math.PI));

            int sweep = -2 * startAngle;

            // The arc is built relative to startPoint.y, and the translation is undone after
            // drawing.
            canvas.translate(0, startPoint.y);

            // |curlDX| never exceeds radius, so cX > 0 happens only when curlDX is negative and
            // the curl bulges left; sweepAngle is then negative, and the +180° in the else branch
            // puts the arc on the left side with no fill.
            if (cX <= 0.0) {
                // addArc starts its own contour, and close joins the arc's ends at the edge, so
                // the area between the edge and the curl is filled.
                Path backgroundPath = new Path();
                //Left edge of the path
                backgroundPath.moveTo(startPoint.x, startPoint.y);
                //Curl arc
                backgroundPath.addArc(cRect, startAngle, sweep);
                //Right edge of the path
                backgroundPath.close();
                canvas.drawPath(backgroundPath, backPaint);
                
                canvas.drawArc(cRect, startAngle, sweep, false, mArcPaint);
            } else {
                canvas.drawArc(cRect, startAngle + 180, sweep, false, mArcPaint);
            }
            canvas.translate(0,-startPoint.y);
        }

        //Flip content
        if (getProgress() > 0.15f && getProgress() <= 0.76f) {
            // The overlapping 0.15 to 0.76 window is scaled to 0..1; for example, a progress of
            // 0.455 gives 0.5.
            float flipProgress = (getProgress() - 0.15f) / 0.61f;
            
            //Clip canvas so that it shows only notification's content
            
            //clipRect(float left, float top, float right, float bottom)
            canvas.save();
            // The clip runs from the view's left edge to the canvas's right edge, so content
            // placed further left stays hidden until it slides in.
            canvas.clipRect(startPoint.x,
                    notification.getView().getY() + slider.getTopOffset(),
                    canvas.getWidth(),
                    notification.getView().getY() + slider.getTopOffset() + notification.getView().getHeight());

            //Flip text
            int x = (int) (notification.getView().getX() - (1 - curlInterpolator.getInterpolation(flipProgress)) * detailsView.getWidth());
            canvas.translate(x, offset);
            detailsView.draw(canvas);
            canvas.translate(-x, -offset);
            
            x = (int) (notification.getView().getX() - (1 - flipInterpolator.getInterpolation(flipProgress)) * detailsView.getWidth());
            canvas.translate(x, offset);
            View content = (View) image.getParent();
            content.draw(canvas);
            canvas.translate(-x, -offset);
            canvas.restore();
        }

        //Page fold
        if (getProgress() > 0.76f && getProgress() < 1.0) {
            // The last 0.24 of progress is scaled to 0..1 for the fold.
            float foldProgress = (getProgress() - 0.76f) / 0.24f;

            // Taking addPoints as a sum and scalePoint as scaling: for TL (0,0), BR (w,h) and BL
            // (0,h), lPoint starts at (−w/2, h/2) and rPoint at (w/2, −h/2). That is a line
            // through TL, parallel to the BL–TR diagonal, which then moves along TL→BR by
            // foldProgress.
            Point centerPoint = SpriteTrailAnimation.addPoints(topLeftPoint, bottomRightPoint);

            centerPoint = SpriteTrailAnimation.scalePoint(centerPoint,0.5f);

            Point lPoint = SpriteTrailAnimation.addPoints(bottomLeftPoint, topLeftPoint);

            lPoint = SpriteTrailAnimation.addPoints(lPoint, SpriteTrailAnimation.scalePoint(centerPoint, -1));
            lPoint = SpriteTrailAnimation.addPoints(lPoint,
                    SpriteTrailAnimation.scalePoint(
                    SpriteTrailAnimation.addPoints(bottomRightPoint,
                            SpriteTrailAnimation.scalePoint(topLeftPoint, -1)
                    ),
                    foldProgress
                    )
            );
            
            Point rPoint = SpriteTrailAnimation.addPoints(topRightPoint, topLeftPoint);
            rPoint = SpriteTrailAnimation.addPoints(rPoint, SpriteTrailAnimation.scalePoint(centerPoint, -1));
            rPoint = SpriteTrailAnimation.addPoints(rPoint,
                    SpriteTrailAnimation.scalePoint(
                    SpriteTrailAnimation.addPoints(bottomRightPoint,
                            SpriteTrailAnimation.scalePoint(topLeftPoint, -1)
                    ),
                    foldProgress
                    )
            );

            // Each stretch point trails its sweep-line point by 10% of the BR→TL diagonal, so the
            // path is a band behind the moving line.
            Point lStretchPoint = SpriteTrailAnimation.addPoints(rPoint,
                    SpriteTrailAnimation.scalePoint(
                    SpriteTrailAnimation.addPoints(topLeftPoint,
                            SpriteTrailAnimation.scalePoint(bottomRightPoint, -1)
                    ),
                    0.1f
                    )
            );

            Point rStretchPoint = SpriteTrailAnimation.addPoints(lPoint,
                    SpriteTrailAnimation.scalePoint(
                    SpriteTrailAnimation.addPoints(topLeftPoint,
                            SpriteTrailAnimation.scalePoint(bottomRightPoint, -1)
                    ),
                    0.1f
                    )
            );
            
            Path p = new Path();
            p.moveTo(rStretchPoint.x, rStretchPoint.y);
            p.lineTo(lStretchPoint.x, lStretchPoint.y);
            p.lineTo(rPoint.x, rPoint.y);
            p.lineTo(lPoint.x, lPoint.y);
            p.close();

            int save = canvas.getSaveCount();

            //Draw image content
            canvas.translate((int) notification.getView().getX(), (int) offset);
            notification.getView().draw(canvas);
            canvas.translate((int) (-notification.getView().getX()), (int) -offset);

            // Below API 19, the band is intersected with the quad through Regions bounded by the
            // quad's box, and the boundary is written back into p.
            if (Build.VERSION.SDK_INT < 19) {
                clipRegion.set(bottomLeftPoint.x, topLeftPoint.y, topRightPoint.x, bottomRightPoint.y);
                foldRegion.setPath(p, clipRegion);
                pathRegion.setPath(clipPath, clipRegion);
                foldRegion.op(pathRegion, Region.Op.INTERSECT);
                foldRegion.getBoundaryPath(p);
            } else {
                p.op(clipPath, Path.Op.INTERSECT);
            }

            //Draw the fold
            canvas.drawPath(p, foldPaint);
            canvas.restoreToCount(save);
        }

        //Last frame
        if (getProgress() == 1.0) {
            //Draw image content
            canvas.translate((int) notification.getView().getX(), (int) offset);
            notification.getView().draw(canvas);
            canvas.translate((int) (-notification.getView().getX()), (int) -offset);
        }
    }

    /**
     * Corners are the view position plus the ImageQuad fractions of the view size. For a view at
     * (40, 300) with width 400 and a top-right X fraction of 0.9, topRightPoint.x is 40 + 360 =
     * 400.
     */
    private void computeCorners() {
        x = (int) notification.getView().getX();
        y = (int) notification.getView().getY() + slider.getTopOffset();

        width = notification.getView().getWidth();
        height = notification.getView().getHeight();
        
        topRightPoint = new Point(x + (int) (width * image.getTopRighX()), y + (int) (height * image.getTopRighY()));

        bottomRightPoint = new Point(x + (int) (width * image.getBottomRightX()), y + (int) (height * image.getBottomRightY()));

        bottomLeftPoint = new Point(x + (int) (width * image.getBottomLeftX()), y + (int) (height * image.getBottomLeftY()));

        topLeftPoint = new Point(x + (int) (width * image.getTopLeftX()), y + (int) (height * image.getTopLeftY()));

        clipPath = new Path();
        clipPath.moveTo(topRightPoint.x, topRightPoint.y);
        clipPath.lineTo(bottomRightPoint.x, bottomRightPoint.y);
        clipPath.lineTo(bottomLeftPoint.x, bottomLeftPoint.y);
        clipPath.lineTo(topLeftPoint.x, topLeftPoint.y);
        clipPath.close();

        // Both easings compute 1 − |cos(2.5π·xⁿ)|·(1 − x), going from 0 at x = 0 to 1 at x = 1.
        // They touch 1 early wherever xⁿ is 0.2 or 0.6; for n = 4 that is about x = 0.669 and x =
        // 0.880, which makes the motion bounce.
        curlInterpolator = new Interpolator() {
            @Override
            public float getInterpolation(float x) {
                double result;
                result = 1.0 * Math.pow(x, 4);
                result = -Math.cos(result * 2.5 * Math.PI)* (1.0 - x);

                if (result > 0) {
                    result = -result;
                }
                return (float) (result + 1.0);
            }
        };

        flipInterpolator = new Interpolator() {
            @Override
            public float getInterpolation(float x) {
                double result;
                result = 1.0 * Math.pow(x, 3.5);
                result = -Math.cos(result * 2.5 * Math.PI)* (1.0 - x);

                if (result > 0) {
                    result = -result;
                }
                return (float) (result + 1.0);
            }
        };
    }

    private void computeEdgePoints() {
        // The edge points are inset by 11.5% of the height: for a height of 200 the inset is 23,
        // giving start and end y values of top + 23 and top + 177.
        float offset = notification.getView().getHeight() * 0.115f;
        startPoint = new Point((int) notification.getView().getX(),
                              (int) (notification.getView().getY() + slider.getTopOffset() + offset)
        );

        endPoint = new Point((int) notification.getView().getX(),
                            (int) (notification.getView().getY() + slider.getTopOffset() + notification.getView().getHeight() - offset)
        );
    }
}
