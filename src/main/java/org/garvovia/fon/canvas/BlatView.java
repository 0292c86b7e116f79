/*
 * A WebView that loads an HTML drawing page from the "blat.fz" asset and exposes ExportBridge to
 * the page's script. When the script calls save(), one snapshot is stored as a JPEG. When it calls
 * saveAnimation(), 20 frames are sampled on a timer and stored as a GIF. Either file goes through
 * sendFile, which shares it under sessionKey, clears the canvas on the UI thread and deletes the
 * file later. onFrameReady pushes the script of a ScriptEntry into the page.
 */
package org.garvovia.fon.canvas;

import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.garvovia.fon.activity.ChatActivity;
import org.garvovia.fon.contact.MediaCache;
import org.garvovia.fon.entry.ScriptEntry;
import org.garvovia.fon.exception.ErrorLogger;
import org.garvovia.fon.share.ShareHelper;
import org.garvovia.fon.util.AppUtils;
import org.garvovia.fon.util.BitmapUtils;
import org.garvovia.fon.util.LayoutUtils;

public class BlatView extends BaseWebView {

  /**
   * Static, so all instances share one copy of the page text, and each init overwrites it with a
   * fresh read.
   */
  private static String blatHtml = null;
  int bitmapWidth;
  int bitmapHeight;
  /**
   * Instance state read and written by the capture timer thread; it returns to 0 once 20 frames
   * have been saved, so two captures running at once would share one count.
   */
  int frameCount = 0;
  private ChatActivity activity;
  private String sessionKey;

  {
    bitmapHeight = 0;
  }

  public BlatView(final ChatActivity activity, String sessionKey) {
    super(activity);
    this.activity = activity;
    this.sessionKey = sessionKey;
    init();
  }

  /**
   * Called from background threads (the save thread or the capture timer), so clearing the canvas
   * is posted to the UI thread. If the share call throws, neither the clear nor the deletion is
   * scheduled.
   */
  private void sendFile(final String path) {
    try {
      ShareHelper.shareAttachment(sessionKey, path, activity);
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          clearCanvas();
        }
      });
      Timer timer = new Timer();
      // The deletion runs on a new Timer thread 300000 ms (five minutes) after the share call.
      timer.schedule(new TimerTask() {
        @Override
        public void run() {
          try {
            File blat = new File(path);
            blat.delete();
          } catch (Exception e) {
            ErrorLogger.log(e);
          }
        }
      }, 300000);
    } catch (Exception e) {
      ErrorLogger.log(e);
    }
  }

  /**
   * The frame list is local to one capture. The first tick comes after 100 ms and later ticks
   * every 300 ms, so 20 frames take about 6 seconds; the 21st tick saves them.
   */
  private void captureAnimation() {

    final List<Bitmap> frames = new ArrayList<Bitmap>();

    final Timer timer = new Timer();

    timer.schedule(new TimerTask() {
      @Override
      public void run() {
        // This tick captures nothing: it stops the timer, then saves the GIF on the timer thread.
        // The finally block recycles every frame even when saving fails.
        if (frameCount == 20) {
          frameCount = 0;
          timer.cancel();

          try {
            String path = MediaCache.saveGif(frames, sessionKey, bitmapWidth, bitmapHeight);
            sendFile(path);
          } catch (Exception e) {
            ErrorLogger.log(e);
          } finally {
            for (Bitmap bitmap : frames) {
              BitmapUtils.recycleLater(bitmap);
            }
          }
          return;
        }

        try {
          Bitmap bitmap = captureBitmap();
          bitmap = BitmapUtils.scaleToMaxWidth(bitmap, 200);
          // The size is taken at count 1, from the second frame. A failed capture is not counted,
          // so the next successful frame fills that slot.
          if (frameCount == 1) {
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
          }
          frames.add(bitmap);
          frameCount++;
        } catch (Exception e) {
          ErrorLogger.log(e);
        }
      }
    }, 100, 300);
  }

  @Override
  public void destroyView() {

    clearCanvas();
    super.destroyView();
  }

  /**
   * new Handler() binds to the caller's looper, so the caller must be a thread that has a Looper.
   * The Thread object is only posted as a Runnable and is never started.
   */
  public void onFrameReady(final ScriptEntry content) {
    clearAllCaches();
    new Handler().post(new Thread() {
      public void run() {
        try {
          evaluateScript(content.toScript());
        } catch (Exception e) {
          ErrorLogger.log(e);
        }
      }
    });
  }

  public void clearCanvas() {
    // A loadUrl call that runs a page function; it must be made on the UI thread.
    loadUrl("javascript:clearBlat()");
  }

  @Override
  protected void init() {
    try {

      LayoutUtils.configureWebView(new ExportBridge(), this);

      setHorizontalScrollBarEnabled(false);
      setWebViewClient(new PageClient());
      setDrawingCacheEnabled(true);
      buildDrawingCache();

      blatHtml = AppUtils.readAssetText(activity, "blat.fz");
      loadDataWithBaseURL("file:///", blatHtml, "text/html", "utf-8", "");
    } catch (Exception e) {
      ErrorLogger.log(e);
    }
  }

  class PageClient extends WebViewClient {

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
    }

  }

  class ExportBridge {

    @JavascriptInterface
    public String getColorStyle(String dictionary, String code) {
      return ScriptEntry.textStyle(dictionary, code);
    }

    @JavascriptInterface
    public void save() {
      Thread t = new Thread() {
        public void run() {
          try {
            Date date = new Date();
            Bitmap bitmap = captureBitmap();
            String path = MediaCache.saveJpeg(bitmap, sessionKey, date.getTime());
            sendFile(path);
          } catch (Exception e) {
            ErrorLogger.log(e);
          }
        }
      };
      t.start();
    }

    @JavascriptInterface
    public void saveAnimation() {

      // This thread only schedules the capture timer and then ends; the capture itself runs on the
      // timer's thread.
      Thread t = new Thread() {
        public void run() {
          try {
            captureAnimation();
          } catch (Exception e) {
            ErrorLogger.log(e);
          }
        }
      };
      t.start();
    }
  }
}
