/*
 * Displays one contact's conversation in a WebView. It loads an HTML template read from the assets
 * and then drives it with JavaScript calls, one script per message built by ScriptEntry.toScript.
 * When the page finishes loading, the full history is rendered once. Scrolling to the top loads
 * rows before lastLogPos, and flushPendingMessages drains queued entries. The page calls back
 * through JsBridge to play audio, open links and images, and update or delete rows in
 * ChatDatabase, so lastLogPos, scrollLocked and sentStatus are shared between the view's own paths
 * and those callbacks.
 */
package org.garvovia.fon.canvas;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.garvovia.fon.activity.ChatActivity;
import org.garvovia.fon.audio.ClipRegistry;
import org.garvovia.fon.audio.MusicPlayer;
import org.garvovia.fon.contact.SmsContact;
import org.garvovia.fon.content.QuoteStore;
import org.garvovia.fon.db.ChatDatabase;
import org.garvovia.fon.entry.EntryRegistry;
import org.garvovia.fon.entry.EntryFactory;
import org.garvovia.fon.entry.ScriptEntry;
import org.garvovia.fon.exception.ErrorLogger;
import org.garvovia.fon.message.receiver.NetworkChangeReceiver;
import org.garvovia.fon.share.MediaPathResolver;
import org.garvovia.fon.speech.SpeechPlayer;
import org.garvovia.fon.util.AppUtils;
import org.garvovia.fon.util.LayoutUtils;
import org.garvovia.fon.util.NumberParser;
import org.garvovia.fon.util.Preferences;
import org.garvovia.fon.util.StringUtils;

public class ChatWebView extends BaseWebView
{
    /**
     * The contact whose normalized number keys the database queries and the pending-entry queue.
     */
    private SmsContact chatData;
    private ChatActivity chatActivity;

    /**
     * Row id of the last message rendered, or the position the page reports through updateLogPos.
     * Lazy loading asks for messages before it, and clearBlat and destroyView reset it to 0.
     */
    private long lastLogPos;
    /**
     * Row ids already marked SENT, so repeated status callbacks for one row write to the database
     * only once. It is a concurrent map because JavascriptInterface methods run on a WebView
     * background thread, not the UI thread.
     */
    private ConcurrentHashMap<String,Boolean> sentStatus;
    /**
     * Template HTML, static so every instance shares it. Each init overwrites it, and a failed
     * read leaves the previous value in place.
     */
    private static String htmlPage = null;

    /**
     * Set by updateLogPos for three seconds; while it is set, onScrollChanged ignores reaching the
     * top.
     */
    private boolean scrollLocked;

    /**
     * True until jumpToUnread has rendered the history once; destroyView sets it back.
     */
    private boolean needsScroll;

// chat constructor
    public ChatWebView(final ChatActivity chatActivity, final SmsContact contact)
    {
        super(chatActivity);
        this.chatActivity = chatActivity;
        this.needsScroll  = true;
        this.sentStatus   = new ConcurrentHashMap<>();
        this.chatData     = contact;
        // chatActivity is assigned first because init uses it for the asset read and the
        // background. init configures the view but loads no page; only reloadPage does that.
        init();
        scrollLocked = false;
    }

// html append commands
    private void renderMessages(final List<ScriptEntry> scripts)
    {
        // Renders in list order and leaves lastLogPos at the last entry's row id. For example,
        // rows 40, 41, 42 leave it at 42.
        for (final ScriptEntry script : scripts)
        {
            renderMessage(script);
            lastLogPos = script.getRowId();
        }
    }

// renders a message
    private void renderMessage(final ScriptEntry script)
    {
        // to prevent crash!
        try
        {
            // Failures in building or evaluating one script are logged, so one bad message doesn't
            // stop the rest of a batch.
            evaluateScript(script.toScript());
        }
        catch (Exception e)
        {
            ErrorLogger.log(e);
        }
    }

// lazy scrolls the list.
    private void refreshLazyList()
    {
        evaluateScript("javascript:scrollLazyEnable();");
        // Renders the rows before lastLogPos, which also moves lastLogPos to the last of them, so
        // the next lazy load continues from there.
        renderMessages(ChatDatabase.getMessagesBefore(chatData.getNormalized(), lastLogPos));
        evaluateScript("javascript:scrollLazy();");
    }

// clear the object.
    @Override
    public void destroyView()
    {
        // clear the displayed messages
        clearBlat();
        // The page is cleared first, while the view is still alive, since super.destroyView blanks
        // and destroys it.
        if (sentStatus != null)
        {
            sentStatus.clear();
        }
        sentStatus = null;
        lastLogPos = 0;
        needsScroll = true;
        super.destroyView();
    }

// triggers the animation on the screen.
    public void showAnimation(final int mood)
    {
        try
        {
            // The mood is inserted as a quoted string, e.g. 3 becomes showAnim('3').
            evaluateScript("javascript:showAnim('" + mood + "');");
        }
        catch (Exception e)
        {
            ErrorLogger.log(e);
        }
    }

    public void showResendBlatMessage(final Long rowId)
    {
        // The row id is concatenated into the script, so a null Long appears as 'null'.
        evaluateScript("javascript:showResendBlatMessage('" + rowId + "');");
    }

//public WebView append message.
    public void showMessage(final ScriptEntry script)
    {
        // clear the html and js cache...
        clearAllCaches();
        // now post.
        new Handler().post(new Thread()
        {
            @Override
            public void run()
            {
                // The Thread object is used only as a Runnable. The Handler, bound to the calling
                // thread's looper, runs its run() there later, and no new thread is started.
                renderMessage(script);
            }
        });
    }

    public void reloadPage()
    {
        try
        {
            loadDataWithBaseURL("file:///", htmlPage, "text/html", "utf-8", "");
        }
        catch (Exception e)
        {
            ErrorLogger.log(e);
        }

    }

    public void removeResendBlatMessage(final Long rowId)
    {
        evaluateScript("javascript:removeResendBlatMessageById('" + rowId + "');");
    }

    @Override
    protected void init()
    {
        // configure the web view and load the page template
        try
        {
            LayoutUtils.configureWebView(new JsBridge(), this);
            setHorizontalScrollBarEnabled(false);
            // This client is what makes a finished page load call jumpToUnread.
            setWebViewClient(new ChatWebViewClient());
            // If configuration or this read throws, the rest of the block is skipped, but
            // applyBackground still runs afterwards.
            htmlPage = AppUtils.readAssetText(chatActivity, "blat.fz");
        }
        catch (Exception e)
        {
            ErrorLogger.log(e);
        }
        // applies the background...
        applyBackground();
    }

//adds messages from existing history.
    public void jumpToUnread()
    {
        if (needsScroll) // limit to once only.
        {
            this.needsScroll = false;
            // History is rendered and scrolled to the bottom first, so the page's jump call runs
            // last, on the fully rendered list.
            renderMessages(ChatDatabase.getMessages(chatData.getNormalized()));
            scrollToBottom();
            evaluateScript("javascript:jumptoUnreadMessages();");
        }
    }

    /**
     * Synchronized, so two callers can't drain and render the same queue at once.
     */
    public synchronized void flushPendingMessages()
    {
        // find and add any pending messages
        final LinkedList<ScriptEntry> scripts = EntryRegistry.getQueue(chatData.getNormalized()).getEntries();
        // Captured before the loop empties the list, so the final scroll happens only when
        // something was queued. Entries are removed from the returned list as they are rendered,
        // and null entries are skipped.
        boolean hasPending = !scripts.isEmpty();
        clearAllCaches();
        // render the pending messages
        while (!scripts.isEmpty())
        {
            ScriptEntry se = scripts.removeFirst();
            if (se!=null)
            {
                renderMessage(se);
            }
        }
        if (hasPending)
        {
            // scroll to bottom
            evaluateScript("javascript:scrollBottom();");
        }
    }

    public void clearBlat()
    {
        evaluateScript("javascript:clearBlat()");
        // Resetting the position makes the next lazy load start from 0 again.
        lastLogPos = 0;
    }

    public void resetAudioClip()
    {
        evaluateScript("javascript:resetAudioClip();");
    }

    public void toggleTime()
    {
        evaluateScript("javascript:toggleTime();");
    }

    public void scrollToBottom()
    {
        evaluateScript("javascript:scrollBottom();");
    }

    public void applyBackground()
    {
        // The stored Integer is unboxed. A value of 0 selects an image background, and any other
        // value selects a top-to-bottom gradient from that color to white.
        final Integer bgColor = (Integer)Preferences.getValue(Preferences.PrefKey.BODYBACKRGROUND_COLOR_KEY);
        if (bgColor == 0)
        {
            // read the background image path from the prefs.
            final String path     = (String) Preferences.getValue(Preferences.PrefKey.BODYBACKRGROUND_IMAGE_KEY);
            Drawable     drawable;
            // update the background drawable.
            if (StringUtils.isBlank(path))
            {
                // reset the background.
                try
                {
                    // A blank path falls back to the bundled bg.jpg; if opening it fails, the
                    // background drawable is set to null.
                    drawable = Drawable.createFromStream(chatActivity.getAssets().open("bg.jpg"), null);
                }
                catch (final IOException e)
                {
                    ErrorLogger.log(e);
                    drawable = null;
                }
            }
            else
            {
                drawable = Drawable.createFromPath(path);
            }
            setBackground(drawable);
            setBackgroundColor(Color.TRANSPARENT);
        }
        else
        {
            setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {bgColor, Color.WHITE}));
            setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        // Lazy loading runs only when the view reaches the very top after moving more than one
        // pixel and no lock is active. For example, oldt 40 to t 0 loads, but 1 to 0 does not.
        if (!scrollLocked && t==0 && oldt - t > 1)
        {
            // load older messages when scrolled to the top
            refreshLazyList();
        }
    }

    /**
     * Methods annotated JavascriptInterface are callable from the page script. Most catch and log
     * their own exceptions, so failures don't propagate back into the page.
     */
    class JsBridge
    {
        @JavascriptInterface
        public void autoplayAudioClip(final String uri)
        {
            // getBoolean defaults to true, so clips autoplay when the preference was never set.
            if (Preferences.getBoolean(Preferences.PrefKey.AUTOPLAYSOUND_KEY, true))
            {
                try
                {
                    ClipRegistry.playOnce(uri);
                }
                catch (Exception e)
                {
                    ErrorLogger.log(e);
                }
            }
        }

        @JavascriptInterface
        public void deleteByRowId(final String rowId)
        {
            try
            {
                ChatDatabase.deleteMessage(rowId);
            }
            catch (Exception e)
            {
                ErrorLogger.log(e);
            }
        }

        @JavascriptInterface
        public String getColorStyle(final String entry, final String style)
        {
            return ScriptEntry.textStyle(entry, style);
        }

        @JavascriptInterface
        public void goURL(final String url)
        {
            try
            {
                chatActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
            catch (Exception e)
            {
                ErrorLogger.log(e);
            }
        }

        @JavascriptInterface
        public String isNetwork()
        {
            try
            {
                // Returns "1" or an empty string, which page script reads as true or false.
                return NetworkChangeReceiver.isOnline() ? "1" : "";
            }
            catch (Exception e)
            {
                ErrorLogger.log(e);
            }
            return "";
        }

        @JavascriptInterface
        public String loadPersonMedia(final String number, final String name)
        {
            // Starts empty, so the page gets "" when resolving throws.
            String resolvedUri = "";
            try
            {
                resolvedUri = MediaPathResolver.resolveImage(number, name);
            }
            catch (Exception e)
            {
                ErrorLogger.log(e);
            }
            return resolvedUri;
        }

        @JavascriptInterface
        public void playAudio(final String uri)
        {
            try
            {
                LayoutUtils.openPath(chatActivity, uri);
            }
            catch (Exception e)
            {
                ErrorLogger.log(e);
            }
        }

        @JavascriptInterface
        public void playAudioClip(final String name)
        {
            try
            {
                ClipRegistry.playOnce(name);
            }
            catch (Exception e)
            {
                ErrorLogger.log(e);
            }
        }

        @JavascriptInterface
        public void playLoopAudioClip(final String uri)
        {
            // This branch reads the stored value directly and unboxes it as a Boolean, with no
            // default as in autoplayAudioClip.
            if ((Boolean)Preferences.getValue(Preferences.PrefKey.AUTOPLAYSOUND_KEY) )
            {
                try
                {
                    ClipRegistry.playClip(uri, true);
                }
                catch (Exception e)
                {
                    ErrorLogger.log(e);
                }
            }
        }

        @JavascriptInterface
        public void playSpeech(final String number, final String name, final String seed)
        {
            // Any speech already playing is stopped before the new line starts.
            stopSpeech();
            try
            {
                QuoteStore.showLineByStrings(name, number, seed);
            }
            catch (Exception e)
            {
                ErrorLogger.log(e);
            }
        }

        @JavascriptInterface
        public void playTextAudio(final String addTo, final String text)
        {
            SpeechPlayer.flushSpeech(addTo);
        }

        @JavascriptInterface
        public void resendMessage(final String rowId)
        {
            chatActivity.sendTextMessage(NumberParser.toLongOrNull(rowId));
        }

        @JavascriptInterface
        public void showGallery(final String uri)
        {
            try
            {
                LayoutUtils.openUri(chatActivity, Uri.parse(uri));
            }
            catch (Exception e)
            {
                ErrorLogger.log(e);
            }
        }

        @JavascriptInterface
        public void showImage(final String path)
        {
            try
            {
                ImageDialog.showImage(chatActivity, path);
            }
            catch (Exception e)
            {
                ErrorLogger.log(e);
            }
        }

        @JavascriptInterface
        public void stopAudioClip(final String uri)
        {
            try
            {
                MusicPlayer.stopPath(uri);
            }
            catch (Exception e)
            {
                ErrorLogger.log(e);
            }
        }

        @JavascriptInterface
        public void stopLoopingAudioClip()
        {
            try
            {
                MusicPlayer.stopLoopingTrack();
            }
            catch (Exception e)
            {
                ErrorLogger.log(e);
            }
        }

        @JavascriptInterface
        public void stopSpeech()
        {
            try
            {
                SpeechPlayer.stopSpeech();
            }
            catch (Exception e)
            {
                ErrorLogger.log(e);
            }
        }

        @JavascriptInterface
        public void updateLogPos(final String pos)
        {
            if (pos!=null)
            {
                try
                {
                    // If the parser returns null, unboxing into the long field throws, and the
                    // catch logs it before the lock is set.
                    lastLogPos = NumberParser.toIntegerOrNull(pos.trim());
                    scrollLocked = true;
                    // release the lock after 3 seconds
                    new Timer().schedule(new TimerTask()
                    {
                        @Override
                        public void run()
                        {
                            // Each call schedules its own Timer, which clears the lock 3000 ms
                            // after that call.
                            scrollLocked = false;
                        }
                    },3000);

                }
                catch (Exception e)
                {
                    ErrorLogger.log(e);
                }
            }
        }

        @JavascriptInterface
        public void updateMessage(final String uri, final String iv, final String key, final String rowId)
        {
            ChatDatabase.saveMessage(uri, iv, key, rowId);
        }

        /**
         * Only the first callback for a row id writes SENT to the database, because later ones
         * find the id already in sentStatus.
         */
        @JavascriptInterface
        public void updateMessageStatus(final String rowId)
        {
// update the delivery status of messages.
            if (!sentStatus.containsKey(rowId))
            {
// set the message as sent.
                sentStatus.put(rowId, true);
// then call database
                ChatDatabase.updateMessageStatus(NumberParser.toLongOrNull(rowId),
                                                 EntryFactory.DeliveryStatus.SENT);
            }
        }
    }

    class ChatWebViewClient extends WebViewClient
    {
        @Override
        public void onPageFinished(final WebView view, final String url)
        {
            super.onPageFinished(view, url);
            // Runs on every finished load, but needsScroll limits history rendering to the first
            // load after construction or destroyView.
            jumpToUnread();
        }

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
        }
    }
}
