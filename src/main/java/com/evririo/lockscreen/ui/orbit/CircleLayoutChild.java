package com.evririo.lockscreen.ui.orbit;

import android.util.Pair;

import com.evririo.lockscreen.ui.ElasticInterpolator;
import com.evririo.lockscreen.ui.child.BaseChild;
import com.evririo.lockscreen.ui.ChildContainer;

import java.util.ArrayList;

/**
 * Lays children along a chain of points. Each point is one step of length radius from the previous
 * point, in direction startAngle + angleStep * i. Each child is then placed at origin plus that
 * point, scaled by the animated progress.
 */
public class CircleLayoutChild extends LayoutTransformer {
    private float angleStep;
    private int count;
    private float radius;
    private int originX;
    private int originY;
    private float startAngle;
    private ArrayList<Pair<Integer, Integer>> positions = new ArrayList<Pair<Integer, Integer>>();
    private int startX;
    private int startY;
    private StaggerCalculator animator = new StaggerCalculator(new ElasticInterpolator(), false);

    /**
     * @param parent container of the laid out children
     * @param originX X offset added to every ring position
     * @param originY Y offset added to every ring position
     * @param startAngle Start angle in degrees
     * @param angleStep Delta angle between rings in degrees
     * @param radius Distance between neighbouring rings
     * @param count Number of rings
     * @param startX X of the starting point
     * @param startY Y of the starting point
     */
    public CircleLayoutChild(ChildContainer parent, int originX, int originY,
            float startAngle, float angleStep, float radius, int count, int startX, int startY) {
        super(parent);
        this.originX = originX;
        this.originY = originY;
        this.startAngle = startAngle;
        this.angleStep = angleStep;
        this.radius = radius;
        this.count = count;
        this.startX = startX;
        this.startY = startY;
    }

    @Override
    public void prepareLayout(ChildContainer child, int width, int height) {
        super.prepareLayout(child, width, height);

        positions.clear();

        // Each point builds on the previous one, so the points form a path rather than a circle
        // around the start. For example, start (0,0), angles 0 and 90, radius 10 give (10,0),
        // (10,10), (0,10). Each step is truncated to int before it is added.
        int x = startX;
        int y = startY;
        for (int i = 0; i < count; i++) {
            double angle = Math.toRadians(startAngle + angleStep * i);
            x += (int) (Math.cos(angle) * radius);
            y += (int) (Math.sin(angle) * radius);
            positions.add(new Pair<Integer, Integer>(x, y));
        }
    }

    @Override
    public void transformChild(int index, BaseChild childAt, float progress) {
        // Progress at or below zero pins every child to its full position. Otherwise the stagger
        // runs on the inverted progress, so children move at different times by index.
        float relProgress = progress <= 0 ? 1f : animator.getProgress(index, childCount,
                (1 - progress) / 1);

        // Index must be below count, and prepareLayout must have filled positions.
        Pair<Integer, Integer> point = positions.get(index);

        // A relProgress of 0 leaves the child at the origin; 1 puts it on its point.
        childAt.setPosition((int)((float)originX + relProgress * (float)point.first),
                (int)((float)originY + relProgress * (float)point.second));
    }
}
