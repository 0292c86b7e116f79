package org.garvovia.fon.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import org.garvovia.fon.brush.Tool;
import org.garvovia.fon.contact.MediaCache;
import org.garvovia.fon.entry.EntryFactory;
import org.garvovia.fon.entry.ImageEntry;
import org.garvovia.fon.entry.ScriptEntry;
import org.garvovia.fon.entry.ViewController;
import org.garvovia.fon.touch.TouchRecord;

public class Uploader {

    /**
     * Turns a received batch of strokes into a picture: the records are replayed through a touch
     * controller of their own, as the remote canvas does, onto a bitmap that just holds them,
     * filled with the background colour of the last stroke. The PNG is saved in the sender's
     * folder and returned as a stored, remote ImageEntry of that contact.
     */
    public static synchronized ScriptEntry drawBatch(String userId, Vector<TouchRecord> items, String groupChatId, Long ttl) throws IOException {
        ViewController.TouchController touch = ViewController.getInstance(userId + "/batch").getTouch();
        float right = 1, bottom = 1;
        int background = 0;
        try {
            for (TouchRecord record : items) {
                MotionEvent event = record.getEvent();
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    // The down record carries the background colour.
                    background = record.getBackgroundColor();
                }
                // Each record carries the stroke width.
                right = Math.max(right, event.getX() + record.getBrushSize());
                bottom = Math.max(bottom, event.getY() + record.getBrushSize());
                touch.onTouch(record);
            }
            Bitmap bitmap = Bitmap.createBitmap((int) right, (int) bottom, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(background);
            for (Tool tool : touch.getStates().values()) {
                tool.draw(canvas);
            }
            touch.getCurrent().draw(canvas);
            String path = MediaCache.getDirFor(userId).getPath() + "/" + new Date().getTime() + ".png";
            BitmapUtils.saveBitmapAsPng(bitmap, path);
            bitmap.recycle();
            String chat = StringUtils.isBlank(groupChatId) ? userId : groupChatId;
            return new ImageEntry(new Date(), userId, chat, EntryFactory.DeliveryStatus.SENT.getCode(), path, true, ttl);
        } finally {
            // The strokes are drawn; the next batch starts on an empty controller.
            touch.recycleAll();
        }
    }
}
