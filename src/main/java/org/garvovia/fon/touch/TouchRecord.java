package org.garvovia.fon.touch;

import android.view.MotionEvent;

import java.util.Vector;

import org.garvovia.fon.brush.BrushType;
import org.garvovia.fon.util.NumberParser;

public class TouchRecord {

    private final static String SEPARATOR = "\u001D";

    public final static String PACKET_SEPARATOR = "\u001C";
    /**
     * Stays null when the constructor gets no event; action, x and y then keep their default 0.
     */
    private MotionEvent event;

    private int action;
    private float x, y;

    private int brushSize, color, secondaryColor, backgroundColor, brushId, sequence;

    public TouchRecord() {
        super();
    }

    /**
     * brush must be non-null, since only its id is stored.
     */
    public TouchRecord(MotionEvent event, int brushSize, int color, int secondaryColor, int backgroundColor, BrushType brush, int sequence) {
        super();
        if (event != null) {
            this.event = event;
            this.action = event.getAction();
            this.x = event.getX();
            this.y = event.getY();
        }

        this.brushSize = brushSize;
        this.color = color;
        this.secondaryColor = secondaryColor;
        this.backgroundColor = backgroundColor;
        this.brushId = brush.getId();
        this.sequence = sequence;
    }

    /**
     * Each record is followed by PACKET_SEPARATOR, including the last one. An empty vector gives
     * an empty string.
     */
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
            int brushSize = NumberParser.toIntegerOrNull(data[3]);
            int color = NumberParser.toIntegerOrNull(data[4]);
            int secondaryColor = NumberParser.toIntegerOrNull(data[5]);
            int backgroundColor = NumberParser.toIntegerOrNull(data[6]);
            int brushId = NumberParser.toIntegerOrNull(data[7]);
            int sequence = NumberParser.toIntegerOrNull(data[8]);

            // brushId fills the deviceId parameter, metaState, precision and edgeFlags are 0, and
            // sequence stays only on the record.
            MotionEvent me = MotionEvent.obtain(brushSize, color, action, x, y, secondaryColor, backgroundColor, 0, 0, 0, brushId, 0);

            TouchRecord instance = new TouchRecord(me, brushSize, color, secondaryColor, backgroundColor, BrushType.fromId(brushId), sequence);
            result.add(instance);
        }
        return result;
    }

    public MotionEvent getEvent() {
        return event;
    }

    public int getBrushId() {
        return brushId;
    }

    public int getBrushSize() {
        return brushSize;
    }

    public int getColor() {
        return color;
    }

    public int getSecondaryColor() {
        return secondaryColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public String toString() {
        return action + SEPARATOR + x + SEPARATOR + y
                + SEPARATOR + brushSize + SEPARATOR + color + SEPARATOR + secondaryColor + SEPARATOR + backgroundColor
                + SEPARATOR + brushId + SEPARATOR + sequence;
    }
}
