/*
 * Base for the app's WebViews: subclasses supply init, and this class provides teardown, script
 * execution that depends on the API level, cache clearing and a bitmap snapshot with transparent
 * edges trimmed. ChatWebView routes its page calls through evaluateScript.
 */
package org.garvovia.fon.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.ViewManager;
import android.webkit.WebView;

import org.garvovia.fon.exception.ErrorLogger;
import org.garvovia.fon.util.BitmapUtils;

public abstract class BaseWebView extends WebView
{
    public BaseWebView(final Context context)
    {
        super(context);
    }

    /**
     * Tears down in a fixed order. It queues a blank page load, drops history, client and tag,
     * pauses, hides and detaches from a ViewManager parent, clears caches, calls freeMemory only
     * below API 19, and finally calls destroy(). After that the view must not be reused.
     */
    public void destroyView()
    {
        post(new Runnable()
        {
            @Override
            public void run()
            {
                loadUrl("about:blank");
            }
        });
        clearHistory();
        setWebViewClient(null);
        setTag(null);
        onPause();
        setVisibility(GONE);
        if (getParent() instanceof ViewManager)
        {
            ((ViewManager)getParent()).removeView(this);
        }
        destroyDrawingCache();
        clearCache(true);
        if (Build.VERSION.SDK_INT < 19) freeMemory();
        destroy();
    }

// runs a script, using loadUrl below api 19
    public void evaluateScript(final String jsCommand)
    {
        try
        {
            // evaluateJavascript exists only from API 19, so older devices run the command through
            // loadUrl, which relies on the "javascript:" prefix callers include. A null callback
            // discards the result. Exceptions are logged, not thrown.
            if (Build.VERSION.SDK_INT < 19)
            {
                loadUrl(jsCommand);
            }
            else
            {
                evaluateJavascript(jsCommand, null);
            }
        }
        catch (Exception e)
        {
            ErrorLogger.log(e);
        }
    }

    protected abstract void init();

    public void clearAllCaches()
    {
        // clear the html and js cache...
        clearCache(true);
        clearHistory();
    }

    public Bitmap captureBitmap()
    {
        // The view is captured first and the transparent border is trimmed from that capture, so
        // the returned bitmap can be smaller than the view.
        Bitmap bitmap = BitmapUtils.captureView(this);
        bitmap = BitmapUtils.trimTransparentBorder(bitmap);
        return bitmap;
    }
}
