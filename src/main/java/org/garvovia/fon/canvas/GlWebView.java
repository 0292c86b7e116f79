/*
 * A WebView that renders one text at a time through the script page from "pln.fz". showText calls
 * show3GLText while loading is false and queues texts that arrive while it is true. The page
 * script answers through ImageBridge. save3GLImage stores the snapshot and reports it to the
 * ResultReceiver, then reloads the page. The reload's onPageFinished calls processQueue, which
 * clears loading and sends the next queued text. requestClose sends result code 82 once the queue
 * drains, or after a 12 s timeout.
 */
package org.garvovia.fon.canvas;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.garvovia.fon.contact.MediaCache;
import org.garvovia.fon.entry.ImageEntry;
import org.garvovia.fon.util.AppUtils;
import org.garvovia.fon.util.LayoutUtils;
import org.garvovia.fon.util.TimerUtils;

public class GlWebView extends BaseWebView {

  private static Random random = new Random();
  /**
   * Read once per process and reused by every instance and every reload.
   */
  private static String baseHtml = null;
  private Context context;
  private String sessionKey;
  /**
   * True from a show3GLText call until the next page finish.
   */
  private boolean loading;
  private boolean closePending;
  private android.support.v4.os.ResultReceiver callback;
  private String filePath;
  private ArrayList<QueuedText> queue;
  /**
   * Created only by requestClose while a text is loading; processQueue cancels it.
   */
  private Timer timer;

  public GlWebView(Context context, String sessionKey, android.support.v4.os.ResultReceiver callback, String filePath, final Boolean delayCheck) {

    super(context);

    this.context = context;
    this.sessionKey = sessionKey;
    this.callback = callback;
    this.filePath = filePath;
    loading = false;
    closePending = false;
    queue = new ArrayList<QueuedText>();

    try {
      LayoutUtils.configureWebView(new ImageBridge(), this);

      getSettings().setDomStorageEnabled(false);
      getSettings().setAppCacheEnabled(false);
      getSettings().setSupportMultipleWindows(false);
      getSettings().setBlockNetworkLoads(true);
      getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
      setLayerType(View.LAYER_TYPE_HARDWARE, null);

      setWebViewClient(new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
          super.onPageFinished(view, url);
          // On each finished load with delayCheck set, check3GL is run 1000 ms later. The call is
          // posted to the main looper because WebView calls must run on the UI thread.
          if (delayCheck) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
              @Override
              public void run() {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Thread checkTask = new Thread() {
                  @Override
                  public void run() {
                    evaluateScript("javascript:check3GL()");
                  }
                };
                mainHandler.post(checkTask);
              }
            }, 1000);
          }
          // Also runs after the first load from init, which sets loading to false and sends any
          // text queued before it.
          processQueue();
        }
      });
      // Any setup exception is swallowed, which leaves the view unconfigured.
      init();
    } catch (Exception xc) { }
  }

  /**
   * Checks characters in order, and the first one inside any of the four open ranges decides the
   * code. Without a match, text longer than 25 characters gives "3", and shorter text gives a
   * random "1" to "4". A 30-letter Latin message gives "3", while "hello" gives one of 1 to 4. The
   * code becomes the asset name "<code>.fz" in showText.
   */
  private static String detectScript(String original) {
    char[] characters = original.toCharArray();
    for (char c : characters) {
      if (c > '\u061d' && c < '\u064c') {
        return "ab";
      }
      if (c > '\u05cf' && c < '\u05eb') {
        return "hb";
      }
      if (c > '\u0431' && c < '\u0452') {
        return "rs";
      }
      if (c > '\u0390' && c < '\u03f6') {
        return "gk";
      }
    }
    return original.length() > 25 ? "3" : String.valueOf(random.nextInt(4) + 1);
  }

  /**
   * A queued text takes priority, so a pending close is sent only once the queue is empty.
   */
  private void processQueue() {
    loading = false;
    if (!queue.isEmpty()) {
      showText(queue.remove(0).text);
    } else if (closePending) {
      closePending = false;
      TimerUtils.cancelTimer(timer);
      callback.send(82, new Bundle());
    }
  }

  /**
   * Runs on the bridge thread. On failure it sends RESULT_CANCELED with the message under "rr" and
   * does not reload, so loading stays true and queued texts wait.
   */
  private void saveImage(String snapshot) {

    try {
      Date date = new Date();
      ImageEntry result = MediaCache.saveTintedPhoto(new File(filePath), AppUtils.decodeBase64(snapshot),
          this.sessionKey, null, false, date.getTime(), context);
      Bundle dict = new Bundle();
      dict.putString("value", result.getContent());
      dict.putLong("row", result.getRowId());
      dict.putLong("time", date.getTime());
      dict.putLong("rtime", result.getRemoteTime());
      callback.send(Activity.RESULT_OK, dict);
      // The reload leads to onPageFinished, which calls processQueue and sends the next text.
      collectAndReload();
    } catch (Exception e) {
      Bundle dict = new Bundle();
      dict.putString("rr", e.getMessage());
      callback.send(Activity.RESULT_CANCELED, dict);
    }
  }

  private void collectAndReload() {
    System.gc();
    new Handler(Looper.getMainLooper()).post(new Thread() {
      @Override
      public void run() {
        init();
      }
    });
  }

  @Override
  public void destroyView() {
    post(new Runnable() {
      @Override
      public void run() {
        evaluateScript("javascript:shutitdown()");
      }
    });
    queue.clear();
    queue = null;
    super.destroyView();
  }

  /**
   * When nothing is loading, code 82 goes out at once. Otherwise it goes out after 12000 ms, or
   * earlier from processQueue when the queue drains.
   */
  public void requestClose() {
    closePending = true;
    if (loading) {
      timer = new Timer();
      timer.schedule(new TimerTask() {
        @Override
        public void run() {
          callback.send(82, new Bundle());
        }
      }, 12000);
    } else {
      callback.send(82, new Bundle());
    }
  }

  public void showText(String message) {
    try {
      if (loading) {
        QueuedText item = new QueuedText();
        item.text = message;
        queue.add(item);
      } else {
        loading = true;
        clearAllCaches();
        String script = detectScript(message);
        // The flag passed to the script is 1 only for the "ab" and "hb" codes. The escaping keeps,
        // for example, "it's" intact as it\'s inside the quoted script argument.
        boolean rtl = script.equals("ab") || script.equals("hb");
        // map heart emoji variants to a plain heart character, then escape for a single-quoted script string
        final String text = message.replaceAll("\u2661|\ud83d\udc9c|\u2764|\ud83d\udc9b|\ud83d\udc9a|\ud83d\udc9d|\ud83d\udc92|\ud83d\udc95|\ud83d\udc99", "\u2665")
            .replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");

        evaluateScript("javascript:show3GLText('file:///android_asset/" + script + ".fz','"
                        + text + "','" + (rtl ? 1 : 0) + "');"
        );
      }
    } catch (Exception e) { }
  }

  @Override
  protected void init() {
    try {
      if (baseHtml == null) {
        baseHtml = AppUtils.readAssetText(context, "pln.fz");
      }
      loadDataWithBaseURL("file:///", baseHtml, "text/html", "utf-8", "");
    } catch (Exception e) { }
  }

  /**
   * Both methods are called by the page script on a WebView background thread.
   */
  class ImageBridge {

    @JavascriptInterface
    public void save3GLImage(String snapshot) {
      saveImage(snapshot);
    }

    @JavascriptInterface
    public void glSupport() {
      callback.send(92, new Bundle());
    }
  }

  private class QueuedText {
    String text;
  }
}
