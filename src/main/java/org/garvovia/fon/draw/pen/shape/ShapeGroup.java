/*
 * Owns a queue of child groups: draw calls each child's drawSelf rather than its draw, and a
 * group's own drawSelf does nothing unless a subclass overrides it. recycle drains the queue and
 * recycles each child, leaving the group empty.
 */
package org.garvovia.fon.draw.pen.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class ShapeGroup extends StrokeShape {

	/**
	 * A concurrent queue lets children be added while draw iterates; its iterator is weakly
	 * consistent and never throws on concurrent change.
	 */
	protected Queue<ShapeGroup> children = new ConcurrentLinkedQueue<ShapeGroup>();

	public ShapeGroup(float centerX, float centerY, float radius, Paint paint) {
		super(centerX, centerY, radius, paint);
	}

	@Override
	public void recycle() {
		ShapeGroup child;
		while ((child = children.poll()) != null) {
			child.recycle();
		}
	}

	public void drawSelf(Canvas canvas) {}

	public void addChild(ShapeGroup child) {
		children.add(child);
	}

	@Override
	public void draw(Canvas canvas) {
		for (ShapeGroup child : children) {
			child.drawSelf(canvas);
		}
	}

}
