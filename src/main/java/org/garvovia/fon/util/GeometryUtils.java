/*
 * Stateless math helpers: angle, distance and circular offsets between points, a spacing tolerance
 * scaled by BrushSettings.getSize(), a smoothing step that pulls a distance toward that tolerance,
 * and little-endian packing of shorts into bytes.
 */
package org.garvovia.fon.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.garvovia.fon.brush.BrushSettings;

public class GeometryUtils {

    public static float angleBetween(float x1, float y1, float x2, float y2){
        // The x difference is the first argument to atan2, so 0 means a point straight along +y,
        // and the result lies between -π and π.
        return (float) Math.atan2(((double) x2-x1), ((double) y2-y1));
    }

    public static float cosOffset(float center, float angle, float radius){
        return (float) (Math.cos(angle) * radius) + center;
    }

    public static float distance(float x1, float y1, float x2, float y2){
        return (float) Math.sqrt(Math.pow((double) x2-x1, 2) + Math.pow((double) y2-y1, 2));
    }

    public static final byte[] shortsToBytes(short[] shorts) {
        // Each short becomes two bytes with the low byte first; for example, 258 gives 2 then 1.
        byte[] buffer = new byte[shorts.length*2];
        ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(shorts);
        return buffer;
    }

    public static float sinOffset(float center, float angle, float radius){
        return (float) (Math.sin(angle) * radius) + center;
    }

    public static float smoothedDistance(float x1, float y1, float x2, float y2, float distance) {
        float newMinDistance = toleranceFor(x1, y1, x2, y2);

        float multiplier = 1.2f;
        if (newMinDistance < 10) {
            multiplier = 1.5f;
        } else if (newMinDistance < 20) {
            multiplier = 1.3f;
        }

        // Example: tolerance 8 sets the multiplier to 1.5; distance 4 gives 6 < 8, so the result
        // is 4 + (8 - 4) / 4 = 5. A distance inside the multiplier band on both sides returns the
        // tolerance unchanged.
        if (distance * multiplier < newMinDistance) {
            newMinDistance = distance + (newMinDistance - distance) / 4;
        } else if (newMinDistance * multiplier < distance) {
            newMinDistance = distance - (distance - newMinDistance) / 4;
        }

        return newMinDistance;
    }

    public static float toleranceFor(float x1, float y1, float x2, float y2) {
        float newMinDistance = 0.1f;
        float xDiff = Math.abs(x1 - x2);
        float yDiff = Math.abs(y1 - y2);

        // Equal points keep 0.1. Otherwise a largest difference of 50 gives 0.5, 100 gives 0.1 -
        // 10/1000 = 0.09, and 181 or more gives 0.01; each is then multiplied by the brush size.
        if (xDiff > 0 || yDiff > 0) {
            float highestDiff = Math.max(xDiff, yDiff);

            if (highestDiff < 91) {
                newMinDistance = 1f - ((highestDiff) / 100);
            } else if (highestDiff < 181) {
                newMinDistance = 0.1f - ((highestDiff - 90) / 1000);
            } else {
                newMinDistance = 0.01f;
            }

        }

        newMinDistance *= BrushSettings.getSize();
        return newMinDistance;
    }

    public static float inverseRatio(float value, int standard) {
        // Same as standard / value; a value of 0 yields Infinity.
        return (1 / (value / standard));
    }
}
