package org.garvovia.fon.util;

import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Thread-safe pool of Path and Paint objects for the drawing shapes. Obtained objects come back
 * reset. Releasing an object that is already in the pool has no effect, so the pool never holds
 * the same object twice.
 */
public class PaintPathPool {

    private static final ArrayDeque<Path> paths = new ArrayDeque<Path>();
    private static final Set<Path> pooledPaths = Collections.newSetFromMap(new IdentityHashMap<Path, Boolean>());

    private static final ArrayDeque<Paint> paints = new ArrayDeque<Paint>();
    private static final Set<Paint> pooledPaints = Collections.newSetFromMap(new IdentityHashMap<Paint, Boolean>());

    public static synchronized Path obtainPath() {
        Path path = paths.poll();
        if (path == null) {
            return new Path();
        }
        pooledPaths.remove(path);
        path.reset();
        return path;
    }

    /**
     * Null and a Path already in the pool are ignored.
     */
    public static synchronized void recyclePath(Path path) {
        if (path != null && pooledPaths.add(path)) {
            paths.push(path);
        }
    }

    public static synchronized Paint obtainPaint() {
        Paint paint = paints.poll();
        if (paint == null) {
            return new Paint();
        }
        pooledPaints.remove(paint);
        paint.reset();
        return paint;
    }

    /**
     * Null and a Paint already in the pool are ignored.
     */
    public static synchronized void recyclePaint(Paint paint) {
        if (paint != null && pooledPaints.add(paint)) {
            paints.push(paint);
        }
    }
}
