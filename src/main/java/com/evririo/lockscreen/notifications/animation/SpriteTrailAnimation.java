/*
 * Plays a 2600 ms sequence on a notification image. A light-ball sprite flies from the slider
 * entry to the image and traces the image's quad outline; the image then fades in, and the
 * sequence ends with sparkles and a sweeping shine band. setNotification loads the bitmaps,
 * sprites and paints. start then captures the quad's corner points from the current view geometry
 * and builds two segment chains, so layout must be finished before start. On each frame, draw
 * picks a phase from the progress value; no interpolator is set here, so progress is linear in
 * time unless one is supplied.
 */
package com.evririo.lockscreen.notifications.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.View;

import com.evririo.angrybirdsstart.R;
import com.evririo.lockscreen.notifications.AbstractNotification;
import com.evririo.lockscreen.ui.ImageQuad;
import com.evririo.lockscreen.ui.OverlayImage;
import com.evririo.lockscreen.ui.sliderPlugin.SliderChild;
import com.evririo.lockscreen.viewbinding.animations.AnimationSprite;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SpriteTrailAnimation extends NotificationAnimation {

    /**
     * Stay at (-1,-1) until start computes real corners in screen coordinates.
     */
    private Point topRightPoint = new Point(-1, -1);
    private Point bottomRightPoint = new Point(-1, -1);
    private Point bottomCenterPoint = new Point(-1, -1);
    private Point bottomLeftPoint = new Point(-1, -1);
    private Point topLeftPoint = new Point(-1, -1);


    @NonNull
    private final Context context;

    /**
     * Sums of the rounded segment lengths of each chain; they hold -1 until computeLengths runs.
     */
    protected int mainLength = -1;
    protected int edgeLength = -1;

    protected List<Segment> mainSegments;
    protected List<Segment> edgeSegments;
    /**
     * Reused on every frame by drawSegments instead of allocating a new list.
     */
    private List<Segment> partialSegments;

    protected AnimationSprite ballSprite;
    protected AnimationSprite sparkSprite;
    protected AnimationSprite sparkSprite2;
    protected AnimationSprite sparkSprite3;

    protected Paint strokePaint;
    protected Bitmap lightBallBitmap;
    protected Bitmap shineBitmap;
    Point startPoint;
    private Point endPoint;
    protected Paint fillPaint;
    private Path trailPath;
    private Point curveStart;
    private Point controlPoint1;
    private Point controlPoint2;
    private Point curveEnd;
    protected ImageQuad imageQuad;
    private float height;
    private int y;
    private int x;
    private float width;
    private Rect clipRect = new Rect();
    private Region clipRegion = new Region();
    private Region pathRegion = new Region();
    private Region trailRegion = new Region();
    private int controlOffset = 0;

    public SpriteTrailAnimation(@NonNull Context context) {
        this.context = context;
    }

    @Override
    public void setNotification(AbstractNotification notification) {
        super.setNotification(notification);
        init();
    }

    /**
     * Bitmaps are decoded once per instance and reused on later calls, but the sprites, paints and
     * duration are rebuilt every time.
     */
    private void init() {
        if (lightBallBitmap == null) {
            lightBallBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.light_ball);
            shineBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.shine);
        }
        ballSprite = new AnimationSprite(new AnimationSprite.BitmapResource(lightBallBitmap), 5, 4, 3, new Point(0,0), 0.053956833f, 0.030303031f, false);

        // Plays a single cycle: once the frame index wraps back to the first frame, rendering stops
        class FirstFrameSkipSprite extends AnimationSprite {

            /**
             * Lets the first call render even if the frame index starts on a multiple of the atlas
             * size.
             */
            boolean rendered = false;

            public FirstFrameSkipSprite(BitmapResource sd, int columns_, int rows_, int spritesCount_, Point position_, float scalex, float scaley, boolean depthScaling_) {
                super(sd, columns_, rows_, spritesCount_, position_, scalex, scaley, depthScaling_);
            }

            public FirstFrameSkipSprite(AnimationSprite ref) {
                super(ref);
            }

            @Override
            public void render(Canvas c, long currTime) {
                if (rendered && this.mCurrentFrame % (mAtlasHeight * mAtlasWidth) == 0) return;
                rendered = true;
                super.render(c, currTime);
            }
        }
        // The (-1,-1) position marks the sparkles as unplaced; draw positions them on its first
        // frame.
        sparkSprite = new FirstFrameSkipSprite(new AnimationSprite.BitmapResource(shineBitmap), 5, 4, 3, new Point(-1, -1), 0.08992806f, 0.05050505f, false);
        // The copies take sparkSprite's atlas and scale settings; each gets its own position in
        // draw.
        sparkSprite2 = new FirstFrameSkipSprite(sparkSprite);
        sparkSprite3 = new FirstFrameSkipSprite(sparkSprite);

        // The corner getters of this view are fractions of the notification view's size,
        // multiplied by width and height below.
        imageQuad = (ImageQuad) notification.getView().findViewById(R.id.notification_image);

        // Overrides the duration on every setNotification, so a setDuration made earlier is lost.
        mDuration = 2600;

        strokePaint = new Paint();
        strokePaint.setColor(0xFFFBFEFF);
        strokePaint.setAntiAlias(true);

        final float strokeWidth = 3;
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        // Blurring the thin stroke turns the traced outline into a soft glow.
        strokePaint.setMaskFilter(new BlurMaskFilter(20, BlurMaskFilter.Blur.NORMAL));

        fillPaint = new Paint();
        // About 25% alpha, used for the shine band.
        fillPaint.setColor(0x3FFBFEFF);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void start() {
        // The order matters: the segments need the corner points and the end point, and the
        // lengths need the segments.
        super.start();
        computeTrailPoints();
        computeStartPoint();
        computeEndPoint();
        createSegments();
        computeLengths();
    }

    private void computeEndPoint() {
        final View overlayMessage = notification.getView();
        // End point is the midpoint of the quad's top edge. Example: a view at x 100, 400 wide,
        // with top corners at 0.2 and 0.6, gives 100 + 400*0.8/2 = 260.
        int x_ = (int) (overlayMessage.getX() + overlayMessage.getWidth() * (imageQuad.getTopLeftX()+imageQuad.getTopRighX())/2);
        float y_1 = overlayMessage.getY();
        int y_ = (int) (y_1 + overlayMessage.getHeight() * (imageQuad.getTopLeftY()+imageQuad.getTopRighY())/2);
        endPoint = new Point(x_, y_);
    }

    @Override
    protected void draw(Canvas c) {
        c.save();
        // Shifts every later drawing by the slider scroll when the notification is anchored to the
        // drawer.
        c.translate(0, getOffsetY());

        // Placed once per instance: the spark points sit 20% down the left edge, 90% along the
        // bottom edge and 34% along the top edge, so a restart keeps the first run's positions.
        if(sparkSprite.getPosition().x < 0) {
            sparkSprite.setPosition(new Point((int)(topLeftPoint.x * 0.8 + bottomLeftPoint.x * 0.2), (int)(topLeftPoint.y * 0.8 + bottomLeftPoint.y * 0.2)));
            sparkSprite2.setPosition(new Point((int)(bottomLeftPoint.x * 0.1 + bottomRightPoint.x * 0.9), (int)(bottomLeftPoint.y * 0.1 + bottomRightPoint.y * 0.9)));
            sparkSprite3.setPosition(new Point((int)(topLeftPoint.x * 0.66 + topRightPoint.x * 0.34), (int)(topLeftPoint.y * 0.66 + topRightPoint.y * 0.34)));
        }
        // Phase 1 covers the first 325 ms at 2600 ms: the ball pulses in place at the start point.
        if(getProgress() > 0 && getProgress() <= 0.125) {
            ballSprite.setPosition(startPoint);
            ballSprite.render(c, System.currentTimeMillis());
        } else if(getProgress() > 0.125 && getProgress() <= 0.25) {
            drawCurvedBall(c);
        } else if(getProgress() > 0.25 && getProgress() <= 0.5) {
            // Maps 0.25..0.5 onto 0..1 for the outline trace; at progress 0.375 both chains are
            // drawn halfway.
            drawSegments(edgeSegments, edgeLength, (getProgress() - 0.25f) / 0.25f, c);
            drawSegments(mainSegments, mainLength, (getProgress() - 0.25f) / 0.25f, c);
        } else if(getProgress() > 0.5 && getProgress() <= 9f/16f) {
            // Over 0.5..0.5625 the quad is drawn as a near-white overlay whose alpha rises from 0
            // to 255; at alpha 0.5 the top byte is 127.
            float alpha = (getProgress() - 0.5f) / (9f/16f - 0.5f);
            ballSprite.render(c, System.currentTimeMillis());
            imageQuad.setDrawBitmap(false);
            imageQuad.setOverlayColor((int)(alpha * 255f) << 24 | 0xFBFEFF);
            final View view = notification.getView();
            // This translation is left in place because no later step in this progress range
            // draws; the final restore undoes it.
            c.translate((int) view.getX(), (int) view.getY());
            imageQuad.draw(c);

        } else if(getProgress() > 9f/16f && getProgress() <= 10f/16f) {
            // Clears the fill and overlay before the bitmap is shown again, so only the cross-fade
            // overlay set below remains.
            imageQuad.setBackgroundFillColor(0);
            imageQuad.setOverlayColor(0);
            ballSprite.render(c, System.currentTimeMillis());
            imageQuad.setDrawBitmap(true);
            // Cross-fade: the view fades in while the white overlay fades out over 0.5625..0.625.
            float alpha = (getProgress() - 9f/16f) / (10f/16f - 9f/16f);
            imageQuad.setOverlayColor((int)(255f*(1 - alpha)) << 24 | 0xFBFEFF);
            final View view = notification.getView();
            view.setAlpha(alpha);
            c.translate((int) view.getX(), (int) view.getY());
            view.draw(c);
            // Moves back to screen coordinates so the sparkles and the shine band line up with the
            // corner points.
            c.translate(-(int) view.getX(), -(int) view.getY());
        } else {
            final View view = notification.getView();
            view.setAlpha(1f);
            imageQuad.setOverlayColor(0);
            c.translate((int) view.getX(), (int) view.getY());
            view.draw(c);
            c.translate(-(int) view.getX(), -(int) view.getY());
        }

        if(getProgress() > 0.658 && getProgress() <= 0.79) {
            sparkSprite.render(c, System.currentTimeMillis());
            sparkSprite.render(c, System.currentTimeMillis());
        }
        if(getProgress() > 0.68 && getProgress() <= 0.816)
            sparkSprite2.render(c, System.currentTimeMillis());
        if(getProgress() > 0.75 && getProgress() <= 0.88)
            sparkSprite3.render(c, System.currentTimeMillis());

        // Shine band phase; progress1 runs from 0 to 1 over 0.66..0.78.
        if(getProgress() > 0.66 && getProgress() <= 0.78) {
            final float progress1 = (getProgress() - 0.66f) / 0.12f;
            Point center = scalePoint(addPoints(topLeftPoint, bottomRightPoint), 0.5f);

            // The band's corners start offset from the quad and slide along the top-left to
            // bottom-right diagonal as progress1 grows; downLeft and topLeft1 add a tenth of the
            // reverse diagonal to give the band its width.
            Point topLeft = addPoints(addPoints(addPoints(bottomLeftPoint, topLeftPoint), scalePoint(center, -1)), scalePoint(addPoints(bottomRightPoint, scalePoint(topLeftPoint, -1)), progress1));
            Point bottomLeft = addPoints(addPoints(addPoints(topRightPoint, topLeftPoint), scalePoint(center, -1)), scalePoint(addPoints(bottomRightPoint, scalePoint(topLeftPoint, -1)), progress1));
            Point downLeft = addPoints(bottomLeft, scalePoint(addPoints(topLeftPoint, scalePoint(bottomRightPoint, -1)), 0.1f));
            final Point topLeft1 = addPoints(topLeft, scalePoint(addPoints(topLeftPoint, scalePoint(bottomRightPoint, -1)), 0.1f));

            final Path path = new Path();
            path.moveTo(topLeft1.x, topLeft1.y);
            path.lineTo(downLeft.x, downLeft.y);
            path.lineTo(bottomLeft.x, bottomLeft.y);
            path.lineTo(topLeft.x, topLeft.y);
            path.close();

            // Path.op exists only from KitKat on, so older releases intersect through Regions
            // clipped to the quad's bounding rectangle and turn the result back into a path.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                clipRect.set(bottomLeftPoint.x, topLeftPoint.y, topRightPoint.x, bottomRightPoint.y);
                clipRegion.set(clipRect);
                pathRegion.setPath(path, clipRegion);
                trailRegion.setPath(trailPath, clipRegion);
                pathRegion.op(pathRegion, trailRegion, Region.Op.INTERSECT);
                pathRegion.getBoundaryPath(path);
            } else {
                // Clips the band to the quad outline, so the shine appears only over the image.
                path.op(trailPath, Path.Op.INTERSECT);
            }

            c.drawPath(path, fillPaint);
        }


        c.restore();
    }

    /**
     * Converts the quad's fractional corners into absolute points from the view's position and
     * size, truncating to ints, and stores the closed quad outline that later clips the shine
     * band.
     */
    private void computeTrailPoints() {
        final View overlayMessage = notification.getView();
        x = (int) overlayMessage.getX();
        y = (int) overlayMessage.getY();
        width = overlayMessage.getWidth();
        height = overlayMessage.getHeight();

        topRightPoint = new Point(x + (int) (width * imageQuad.getTopRighX()), y + (int) (height * imageQuad.getTopRighY()));
        bottomRightPoint = new Point(x + (int) (width * imageQuad.getBottomRightX()), y + (int) (height * imageQuad.getBottomRightY()));
        // Midpoint of the bottom edge, where both traced chains end.
        bottomCenterPoint = new Point(x + (int) (width * (imageQuad.getBottomRightX()+imageQuad.getBottomLeftX())/2), y + (int) (height * (imageQuad.getBottomRightY()+imageQuad.getBottomLeftY())/2));
        bottomLeftPoint =  new Point(x + (int) (width * imageQuad.getBottomLeftX()), y + (int) (height * imageQuad.getBottomLeftY()));
        topLeftPoint = new Point(x + (int) (width * imageQuad.getTopLeftX()), y + (int) (height * imageQuad.getTopLeftY()));

        trailPath = new Path();
        trailPath.moveTo(topRightPoint.x, topRightPoint.y);
        trailPath.lineTo(bottomRightPoint.x, bottomRightPoint.y);
        trailPath.lineTo(bottomLeftPoint.x, bottomLeftPoint.y);
        trailPath.lineTo(topLeftPoint.x, topLeftPoint.y);
        trailPath.close();
    }

    /**
     * The control points are pushed half the quad height away from each end, in opposite
     * directions, which bends the path into an S between start and end.
     */
    private void drawCurvedBall(Canvas c) {

        controlOffset = imageQuad.getHeight()/2;

        curveStart = startPoint;
        curveEnd = endPoint;
        if (curveStart.y < curveEnd.y) {
            controlPoint1 = new Point(curveStart.x, curveStart.y - controlOffset);
            controlPoint2 = new Point(curveEnd.x, curveEnd.y + controlOffset);
        } else {
            controlPoint1 = new Point(curveStart.x, curveStart.y + controlOffset);
            controlPoint2 = new Point(curveEnd.x, curveEnd.y - controlOffset);
        }

        // Cubic Bezier from the start point to the end point
        final float progress = (getProgress() - 0.125f) / (0.25f - 0.125f);
        final double px = Math.pow(1 - progress, 3) * curveStart.x +
                3 * Math.pow(1 - progress, 2) * progress * controlPoint1.x +
                3 * Math.pow(progress, 2) * (1 - progress) * controlPoint2.x +
                Math.pow(progress, 3) * curveEnd.x;
        final double py = Math.pow(1 - progress, 3) * curveStart.y +
                3 * Math.pow(1 - progress, 2) * progress * controlPoint1.y +
                3 * Math.pow(progress, 2) * (1 - progress) * controlPoint2.y +
                Math.pow(progress, 3) * curveEnd.y;
        Point point = new Point((int)px, (int)py);
        ballSprite.setPosition(point);

        ballSprite.render(c, System.currentTimeMillis());
    }

    /**
     * Centres the start point on the slider child's block, or on the slider panel when no child is
     * available. The non-drawer case reads the slider field, so attachSlider must have run.
     */
    private void computeStartPoint() {
        final WeakReference<SliderChild> sliderChildWeakReference = notification.getListener().getSliderChildRef();
        if(sliderChildWeakReference != null) {
            final SliderChild sliderChild = sliderChildWeakReference.get();
            if (sliderChild != null) {
                // Drawer-anchored notifications take 0 here because getOffsetY already applies the
                // scroll by translating the canvas.
                int offsetY = (notification.getImagePosition() ==
                        OverlayImage.ImagePosition.SPECIFIC_RIGHT_TO_DRAWER) ? 0 : slider.getScrollOffset();
                startPoint = new Point(sliderChild.getX() + sliderChild.getChildWidth() / 2, sliderChild.getY() + offsetY + (int) (notification.getTemplateBuilder().getBlockHeight() / 2f));
                return;
            }
        }
        startPoint = new Point(notification.getListener().getSliderPanel().getWidth() / 2, notification.getListener().getSliderPanel().getHeight() / 2);
    }

    /**
     * Each segment length is rounded to a whole number, so a chain total can differ from the exact
     * perimeter by a few pixels.
     */
    protected void computeLengths() {
        mainLength = 0;
        edgeLength = 0;

        for (Segment segment : mainSegments) {
            mainLength += segment.getLength();
        }
        for (Segment segment : edgeSegments) {
            edgeLength += segment.getLength();
        }
    }

    /**
     * Both chains leave the top-edge midpoint, one going right and one going left, and both end at
     * the bottom centre; drawing them at the same fraction traces the outline symmetrically until
     * they meet.
     */
    protected void createSegments() {
        mainSegments = new ArrayList<Segment>();
        mainSegments.add(new Segment(endPoint, topRightPoint));
        mainSegments.add(new Segment(topRightPoint, bottomRightPoint));
        mainSegments.add(new Segment(bottomRightPoint, bottomCenterPoint));

        edgeSegments = new ArrayList<Segment>();
        edgeSegments.add(new Segment(endPoint, topLeftPoint));
        edgeSegments.add(new Segment(topLeftPoint, bottomLeftPoint));
        edgeSegments.add(new Segment(bottomLeftPoint, bottomCenterPoint));
    }

    /**
     * The ball sits at the end of the last partial segment, the tip of the trace. The list is
     * never empty while the chain has segments, because cutSegments always adds at least one.
     */
    private void drawSegments(List<Segment> segments, int length, float progress, Canvas c) {
        if (partialSegments == null) {
            partialSegments = new ArrayList<Segment>();
        }
        cutSegments(segments, length, progress,
                partialSegments);
        for (Segment segment : partialSegments) {
            c.drawLine(segment.start.x, segment.start.y, segment.end.x, segment.end.y, strokePaint);
        }

        ballSprite.setPosition(partialSegments.get(partialSegments.size() - 1).end);
        ballSprite.render(c, System.currentTimeMillis());
    }

    /**
     * Keeps whole segments until the remaining length falls inside one segment, then adds a
     * shortened copy of it. Example: lengths 100, 50 and 80, total 230, at progress 0.5 give 115:
     * the first segment is kept whole, then the second is cut to 15/50 = 0.3 of its length.
     */
    protected void cutSegments(List<Segment> source, int length, float progress, List<Segment> dest) {
        dest.clear();
        Iterator<Segment> iterator = source.iterator();

        final int reducedLength = (int)(((float)length) * progress);
        int sum = reducedLength;
        while (iterator.hasNext()) {
            Segment segment = iterator.next();
            final int segmentLength = segment.getLength();
            if (sum < segmentLength) {

                // A copy is scaled because the originals share Point objects with the corner
                // fields and are reused on every frame.
                final Segment clone = new Segment(segment);
                clone.scaleEnd((float) sum / segmentLength);
                dest.add(clone);
                break;
            } else {
                dest.add(segment);
                sum -= segmentLength;
            }
        }
    }

    /**
     * Truncates toward zero, so fractional scales lose sub-pixel precision.
     */
    public static Point scalePoint(Point point, float scale) {
        return new Point((int) (point.x * scale), (int) (point.y * scale));
    }

    public static Point addPoints(Point p1, Point p2) {
        return new Point(p1.x + p2.x, p1.y + p2.y);
    }

    protected class Segment {
        Point start;
        Point end;

        public Segment(Point start, Point end) {
            this.start = start;
            this.end = end;
        }

        public Segment(Segment other) {
            this.start = new Point(other.start);
            this.end = new Point(other.end);
        }

        public int getLength() {
            // Euclidean length rounded to the nearest pixel.
            return (int) (Math.sqrt(Math.pow(end.x - start.x, 2) + Math.pow(end.y - start.y, 2)) + 0.5);
        }

        public void scaleEnd(float coeff) {
            // Moves the end toward the start by coeff, truncating the coordinates to ints.
            end.x = (int) (start.x + (end.x - start.x) * coeff);
            end.y = (int) (start.y + (end.y - start.y) * coeff);
        }


    }

    /**
     * Non-zero only when a slider child is still referenced and the notification is
     * drawer-anchored; this matches the zero offset used in computeStartPoint.
     */
    private float getOffsetY() {
        final WeakReference<SliderChild> sliderChildWeakReference = notification.getListener().getSliderChildRef();
        if(sliderChildWeakReference != null && sliderChildWeakReference.get() != null) {
            if(notification.getImagePosition() ==
                    OverlayImage.ImagePosition.SPECIFIC_RIGHT_TO_DRAWER)
                return slider.getScrollOffset();
        }

        return 0;
    }


}
