package org.garvovia.fon.touch;

import android.view.MotionEvent;

import java.util.Vector;

import org.garvovia.fon.brush.BrushType;
import org.garvovia.fon.util.NumberParser;

/**
 * One touch sample. toString writes nine fields separated by SEPARATOR, and serialize separates
 * records with PACKET_SEPARATOR.
 */
public class TouchRecord {

    private final static String SEPARATOR = "\u001D";

    public final static String PACKET_SEPARATOR = "\u001C";
    private MotionEvent event;

    private int action;
    private float x, y;

    private int downTime, eventTime, pressure, size, source, flags;

    public TouchRecord() {
        super();
    }

    /**
     * A null event leaves action, x and y at 0. brush must not be null because its id is read.
     */
    public TouchRecord(MotionEvent event, int downTime, int eventTime, int pressure, int size, BrushType brush, int flags) {
        super();
        if (event != null) {
            this.event = event;
            this.action = event.getAction();
            this.x = event.getX();
            this.y = event.getY();
        }

        this.downTime = downTime;
        this.eventTime = eventTime;
        this.pressure = pressure;
        this.size = size;
        this.source = brush.getId();
        this.flags = flags;
    }

    public static String serialize(Vector<TouchRecord> touches) {
        StringBuilder result = new StringBuilder();

        for (TouchRecord tr : touches) {
            result.append(tr.toString()).append(PACKET_SEPARATOR);
        }

        return result.toString();
    }

    public static Vector<TouchRecord> parse(String input) {
        Vector<TouchRecord> result = new Vector<>();
        // split drops trailing empty strings, so the final separator adds no extra row. Each row
        // must hold nine fields, or indexing throws ArrayIndexOutOfBoundsException. An empty input,
        // which serialize writes for no touches, still splits into one empty row, which is skipped.
        for (String dataRow : input.split(PACKET_SEPARATOR)) {
            if (dataRow.isEmpty()) {
                continue;
            }
            String[] data = dataRow.split(SEPARATOR);
            int action = NumberParser.toIntegerOrNull(data[0]);
            float x = NumberParser.toFloatOrNull(data[1]);
            float y = NumberParser.toFloatOrNull(data[2]);
            int downTime = NumberParser.toIntegerOrNull(data[3]);
            int eventTime = NumberParser.toIntegerOrNull(data[4]);
            int pressure = NumberParser.toIntegerOrNull(data[5]);
            int size = NumberParser.toIntegerOrNull(data[6]);
            int source = NumberParser.toIntegerOrNull(data[7]);
            int flags = NumberParser.toIntegerOrNull(data[8]);

            // source fills the deviceId parameter, metaState, precision and edgeFlags are 0, and
            // flags stay only on the record.
            MotionEvent me = MotionEvent.obtain(downTime, eventTime, action, x, y, pressure, size, 0, 0, 0, source, 0);

            TouchRecord instance = new TouchRecord(me, downTime, eventTime, pressure, size, BrushType.fromId(source), flags);
            result.add(instance);
        }
        return result;
    }

    public MotionEvent getEvent() {
        return event;
    }

    public int getSource() {
        return source;
    }

    public int getDownTime() {
        return downTime;
    }

    public int getEventTime() {
        return eventTime;
    }

    public int getPressure() {
        return pressure;
    }

    public int getSize() {
        return size;
    }

    @Override
    public String toString() {
        // Field order must match the indexes read in parse.
        return action + SEPARATOR + x + SEPARATOR + y
                + SEPARATOR + downTime + SEPARATOR + eventTime + SEPARATOR + pressure + SEPARATOR + size
                + SEPARATOR + source + SEPARATOR + flags;
    }
}
