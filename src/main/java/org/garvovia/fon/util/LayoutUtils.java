/*
 * Static helpers for building Android views in code: shared and fresh LayoutParams, linear
 * layouts, radio groups, label/value rows, dividers, a configured WebView and toasts. They also
 * build intents for picking files, capturing photos, and opening URIs or chat groups.
 * Screen-dependent sizes read screenWidth and screenHeight, which stay 0 until setScreenSize runs,
 * so those helpers must be called after it. The static LayoutParams fields are single shared
 * instances, while the methods that return params build a new object on each call.
 */
package org.garvovia.fon.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import org.garvovia.fon.activity.ChatActivity;
import org.garvovia.fon.model.ChatGroup;

public class LayoutUtils {

    /**
     * 0 marks a value not yet computed; any other value, once stored, is never recomputed.
     */
    private static float cachedScale = 0;
    /**
     * Both sizes are written only by setScreenSize and read at call time by the sizing helpers
     * below.
     */
    private static int screenWidth;
    private static int screenHeight;
    
    /**
     * Each constant is one object, so every view given it shares it, and changing a field through
     * one view changes it for all of them.
     */
    public static final RelativeLayout.LayoutParams fillParentRelativeParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    public static final RelativeLayout.LayoutParams wrapContentRelativeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    public static final LinearLayout.LayoutParams wrapContentParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    public static final LinearLayout.LayoutParams fillParentParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    public static final LinearLayout.LayoutParams fillWidthWrapHeightParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    /**
     * Despite the name, the width fills the parent; the static block adds centre gravity.
     */
    public static final LinearLayout.LayoutParams centeredWrapParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    public static final LinearLayout.LayoutParams weightedFillParams80 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    public static final LinearLayout.LayoutParams weightedFillParams90 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

    static {
        // Weight and gravity are not constructor arguments, so they are set here once when the
        // class loads.
        weightedFillParams80.weight = 0.8f;
        weightedFillParams90.weight = 0.9f;
        centeredWrapParams.gravity = Gravity.CENTER;
    }

    /**
     * Later calls return the cached value and ignore their arguments. Example: width 50,
     * expectedWidth 100 gives 1 / (50 / 100) = 2.0. A width of 0 gives Infinity, which is also
     * cached because it is not 0.
     */
    public static float scaleFactor(float width, int expectedWidth) {
        if (LayoutUtils.cachedScale == 0) {
            LayoutUtils.cachedScale = GeometryUtils.inverseRatio(width, expectedWidth);
        }
        return LayoutUtils.cachedScale;
    }

    public static int getScreenWidth() {
        return LayoutUtils.screenWidth;
    }

    public static int heightPercent(double percentage) {
        // percentage is a fraction: screen height 1920 with 0.25 gives 480, truncated toward zero.
        return (int) (LayoutUtils.screenHeight * percentage);
    }

    public static final WebView configureWebView(Object bridge, WebView webView) {
        // JavaScript, DOM storage and automatic image loading are switched on only when
        // AppConfig.isLicensed is false.
        boolean allowWebViewAccess = false;
        if (webView != null) {
            allowWebViewAccess = !AppConfig.isLicensed;
        }
        // The software layer type turns off hardware acceleration for this view.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setJavaScriptEnabled(allowWebViewAccess);
        webView.getSettings().setDomStorageEnabled(allowWebViewAccess);
        webView.getSettings().setLoadsImagesAutomatically(allowWebViewAccess);
        webView.setWebChromeClient(new WebChromeClient());
        // File and content URLs may be loaded, while pages loaded from file URLs get no access to
        // other files or other origins.
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        // The bridge object is exposed to page scripts under the name "jflo".
        webView.addJavascriptInterface(bridge, "jflo");
        return webView;
    }

    public static final LinearLayout.LayoutParams weightedParams(float weight) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        params.weight = weight;
        return params;
    }

    public static final LinearLayout.LayoutParams fixedWidthParams(int height) {
        // Width is five times the stored screen width, so 1080 gives 5400; the height is taken as
        // given.
        return new LinearLayout.LayoutParams((LayoutUtils.screenWidth * 5), height);
    }

    public static final LinearLayout.LayoutParams marginParams(int left, int top, int right, int bottom) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(left, top, right, bottom);
        return params;
    }

    public static final LinearLayout createLinearLayout(Context context) {
        return createOrientedLinearLayout(context, LinearLayout.HORIZONTAL);
    }

    public static final LinearLayout createOrientedLinearLayout(Context context, int orientation) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(orientation);
        return layout;
    }

    public static final String colorToRgbString(Integer color) {
        String result = "";

        if (color != null) {
            // Alpha is dropped: 0xFF336699 gives "rgb(51,102,153)".
            result = "rgb(" + Color.red(color) + "," + Color.green(color) + "," + Color.blue(color) + ")";
        }

        return result;
    }

    public static final String resolveColor(String color) {
        // The text is rewritten as rgb(...) only when NumberParser yields an integer; otherwise
        // the input string is returned as it is.
        Integer colorInt = NumberParser.toIntegerOrNull(color);

        if (colorInt != null) {
            color = colorToRgbString(colorInt);
        }

        return color;
    }

    public static void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public static void showToast(Activity activity, final int message) {
        // Posting to the UI thread lets callers on any thread show the toast; message is a string
        // resource id.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void pickImage(Activity activity, int message, int intentCode) {
        // The request code is chosen by the caller and comes back in the activity's
        // onActivityResult.
        startFilePicker(activity, message, "image/*", intentCode, null);
    }

    private static void startFilePicker(Activity activity, int message, String inputType, int intentCode, String[] mimeTypes) {
        // CATEGORY_OPENABLE asks for content that can be opened as a stream, and the chooser title
        // comes from the string resource message. mimeTypes, when given, lists the extra types the
        // picker may accept beyond the single inputType.
        Intent chooseFile = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        chooseFile.setTypeAndNormalize(inputType);
        chooseFile.addCategory(Intent.CATEGORY_OPENABLE);

        if (mimeTypes != null) {
            chooseFile.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        }

        activity.startActivityForResult(Intent.createChooser(chooseFile, AppContext.getString(message)), intentCode);
    }

    public static void captureImageForResult(Activity activity, Uri uri, int intentCode) {
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app is asked to write the image to uri, and a portrait orientation hint
        // travels as an extra; the result arrives in onActivityResult with intentCode.
        capture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        capture.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity.startActivityForResult(capture, intentCode);
    }

    public static void captureImage(Activity activity, Uri uri) {
        // 15, like 3, 4 and 5 in the default pickers below, is a fixed request code that the
        // receiving activity must match.
        captureImageForResult(activity, uri, 15);
    }

    public static void showToastText(final Activity activity, final String msg) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void openUri(Context context, Uri path) {
        ContentResolver resolver = context.getContentResolver();
        String mimeType = resolver.getType(path);

        MimeTypeMap mime = MimeTypeMap.getSingleton();
        // The type from the URL's file extension wins when MimeTypeMap knows that extension;
        // otherwise the ContentResolver's type is used, and it can be null. For example, a path
        // ending in ".pdf" gives application/pdf. If no app handles the intent, startActivity
        // throws ActivityNotFoundException.
        String type = mime.hasExtension(MimeTypeMap.getFileExtensionFromUrl(path.toString())) ? mime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path.toString())) : mimeType;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(path, type);
        context.startActivity(intent);
    }

    public static void addDivider(Context context, ViewGroup layout) {
        // Produces a gray strip one pixel tall, sized through fixedWidthParams.
        addColoredView(context, layout, Color.GRAY, 1);
    }

    public static void addColoredView(Context context, ViewGroup layout, int color, int height) {
        LinearLayout divider = new LinearLayout(context);
        divider.setBackgroundColor(color);
        // Each call builds new params, so dividers never share one LayoutParams object.
        layout.addView(divider, fixedWidthParams(height));
    }

    public static void openPath(Context context, String path) {
        Uri uri = null;

        // Strings starting with "content" are parsed as content URIs; anything else is taken as a
        // filesystem path and wrapped as a file URI.
        if (path.startsWith("content")) {
            uri = Uri.parse(path);
        } else {
            File downloadedFile = new File(path);
            uri = Uri.fromFile(downloadedFile);
        }

        openUri(context, uri);
    }

    public static void openGroup(Context context, ChatGroup group) {
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context; the group's address
        // and list travel as extras under AppLinks.IntentKey names.
        Intent intent = new Intent(context, ChatActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppLinks.IntentKey.IP_KEY.toString(), group.getIp());
        intent.putExtra(AppLinks.IntentKey.GROUPLIST_KEY.toString(), group.getGroupList());
        context.startActivity(intent);
    }

    public static void addRowWithResource(LinearLayout linearLayout, int label, View value, Context context) {
        TextView text = new TextView(context);
        // label is a string resource id shown on the left; value goes on the right.
        text.setText(label);
        addPairRow(linearLayout, text, value, context);
    }

    public static void addRowWithText(LinearLayout linearLayout, int label, String value, Context context) {
        TextView text = new TextView(context);
        // The string value is wrapped in its own TextView, and the row is then built like a
        // resource row.
        text.setText(value);
        addRowWithResource(linearLayout, label, text, context);
    }

    public static void addPairRow(LinearLayout linearLayout, View leftView, View rightView, Context context) {
        LinearLayout row = createLinearLayout(context);
        row.addView(leftView);
        // The right view gets a 20 pixel left gap and the whole row gets 20 pixels on every side,
        // each from freshly built params.
        row.addView(rightView, LayoutUtils.marginParams(20, 0, 0, 0));
        linearLayout.addView(row, LayoutUtils.marginParams(20, 20, 20, 20));
    }

    public static final LinearLayout.LayoutParams centeredParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        return params;
    }

    public static final LinearLayout.LayoutParams weightedCenteredParams(float weight) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.weight = weight;
        params.gravity = Gravity.CENTER;
        return params;
    }

    public static final LinearLayout.LayoutParams sizedMarginParams(int height) {
        // Half the screen width with fixed margins of 160 left and 100 right; a width of 1080
        // gives 540.
        LinearLayout.LayoutParams params =
                LayoutUtils.sizedParams((int) (LayoutUtils.screenWidth * 0.5), height);
        params.setMargins(160, 0, 100, 0);
        return params;
    }

    public static final LinearLayout.LayoutParams sizedParams(int width, int height) {
        return new LinearLayout.LayoutParams(width, height);
    }

    public static final LinearLayout.LayoutParams sizedHorizontalMarginParams(int width, int height, int leftMargin, int rightMargin) {
        LinearLayout.LayoutParams params = LayoutUtils.sizedParams(width, height);
        params.setMargins(leftMargin, 0, rightMargin, 0);
        return params;
    }

    public static final LinearLayout createVerticalLinearLayout(Context context) {
        return createOrientedLinearLayout(context, LinearLayout.VERTICAL);
    }

    public static final RadioGroup createRadioGroup(Context context, int orientation) {
        RadioGroup group = new RadioGroup(context);
        group.setOrientation(orientation);
        return group;
    }

    public static void pickImageDefault(Activity activity, int message) {
        pickImage(activity, message, 3);
    }

    public static void pickAudio(Activity activity, int message, int intentCode) {
        startFilePicker(activity, message, "audio/*", intentCode, new String[]{"audio/*","application/ogg"});
    }

    public static final LinearLayout.LayoutParams seventyPercentHeightParams() {
        // Reads screenHeight at call time: 2000 gives 1400.
        return new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, (int) (LayoutUtils.screenHeight * 0.7));
    }

    public static final LinearLayout.LayoutParams eightyPercentParams(int height) {
        // Takes 0.8 of the screen width with 100 pixel margins on each side; 1080 gives 864.
        LinearLayout.LayoutParams params = LayoutUtils.sizedParams((int) (LayoutUtils.screenWidth * 0.8), height);
        params.setMargins(100, 0, 100, 0);
        return params;
    }

    public static final LinearLayout.LayoutParams centeredSizedParams(int width, int height) {
        LinearLayout.LayoutParams params = LayoutUtils.sizedParams(width, height);
        params.gravity = Gravity.CENTER;
        return params;
    }

    public static final RadioGroup createVerticalRadioGroup(Context context) {
        return createRadioGroup(context, RadioGroup.VERTICAL);
    }

    public static final RelativeLayout.LayoutParams bottomRightParams(int width, int height, int rightMargin, int bottomMargin) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.rightMargin = (rightMargin);
        params.bottomMargin = (bottomMargin);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        return params;
    }

    public static void pickImageCode5(Activity activity, int message) {
        pickImage(activity, message, 5);
    }

    public static final LinearLayout.LayoutParams ninetyPercentCenteredParams() {
        // 90 percent of both screen sides, truncated: 1080 by 1920 gives 972 by 1728.
        int width = (int) (LayoutUtils.screenWidth * 0.9);
        int height = (int) (LayoutUtils.screenHeight * 0.9);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER;
        return params;
    }

    public static final RelativeLayout.LayoutParams centeredRelativeParams(int width, int height) {
        RelativeLayout.LayoutParams params = relativeParams(width, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        return params;
    }

    public static void pickAudioDefault(Activity activity, int message) {
        pickAudio(activity, message, 4);
    }

    public static InputFilter[] maxLengthFilter(int length) {
        // Returns a one-element array holding a length cap, the form TextView.setFilters takes.
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(length);
        return filters;
    }

    public static final RelativeLayout.LayoutParams centeredRelativeWrapParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centres horizontally only.
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        return params;
    }

    public static final RelativeLayout.LayoutParams relativeParams(int width, int height) {
        return new RelativeLayout.LayoutParams(width, height);
    }


}
