/*
 * Shows an image full screen in a LayerImageView inside an alert dialog with a Close button. The
 * String overload turns its argument into a Uri with Uri.parse and delegates to the Uri version.
 */
package org.garvovia.fon.canvas;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.LinearLayout;

import org.garvovia.fon.R;
import org.garvovia.fon.util.LayoutUtils;

public class ImageDialog
{
    public static void showImage(final Context context, final Uri uri)
    {
        final LinearLayout layout = LayoutUtils.createVerticalLinearLayout(context);
        final LayerImageView imageView = new LayerImageView(context);
        // setImageURI decodes the image on the calling thread before the dialog is built.
        imageView.setImageURI(uri);
        layout.addView(imageView, LayoutUtils.ninetyPercentCenteredParams());
        new AlertDialog.Builder(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen).setView(layout).setPositiveButton(R.string.close, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int which)
            {
                dialog.dismiss();
            }
        }).create().show();
    }

    public static void showImage(final Context context, final String path)
    {
        // The string is parsed as given and no scheme is added, so the caller's form of the path
        // decides how the view resolves it.
        showImage(context, Uri.parse(path));
    }
}
