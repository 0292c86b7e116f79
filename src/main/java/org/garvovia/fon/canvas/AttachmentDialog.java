/*
 * Shows the chat attachment menu as an alert dialog. It has buttons for picking an image, for the
 * R.string.spangle option that calls sendBangle, for picking audio and, when the device reports a
 * camera, for taking a photo. showAttachMenu builds the buttons, creates and shows the dialog, and
 * stores it in the static dialog field. Each option's click handler starts its action on the
 * ChatActivity, then dismisses the stored dialog and clears the field. Because the field is
 * static, only the most recently shown menu is reachable through it.
 */
package org.garvovia.fon.canvas;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.util.Date;

import org.garvovia.fon.R;
import org.garvovia.fon.activity.ChatActivity;
import org.garvovia.fon.session.UserSession;
import org.garvovia.fon.util.AppUtils;
import org.garvovia.fon.util.LayoutUtils;

public class AttachmentDialog
{
    /**
     * The menu currently on screen. showAttachMenu sets it before any button can be clicked, and
     * the listeners read it only at click time.
     */
    private static Dialog dialog;

    /**
     * Adds the photo button at the end of the layout. Its click builds a target path of the form
     * <storageDir><userId>/<current millis>.png and gives the Uri to the activity before launching
     * capture, so the activity holds the same Uri the camera writes to.
     */
    private static void addCameraButton(final LinearLayout layout, final ChatActivity chatActivity)
    {
        Button sendPhotoButton = new Button(chatActivity);
        sendPhotoButton.setText(R.string.sendPhoto);
        layout.addView(sendPhotoButton);
        sendPhotoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // No separator is inserted between the storage dir and the user id, so any
                // separator must come from getStorageDir.
                String file   = AppUtils.getStorageDir() + UserSession.getUserId() + "/" + new Date().getTime() + ".png";
                final Uri uri = Uri.fromFile(new File(file));
                chatActivity.setCameraPhotoUrl(uri);
                LayoutUtils.captureImage(chatActivity, uri);
                dialog.dismiss();
                dialog = null;
            }
        });
    }

    public static void showAttachMenu(final ChatActivity chatActivity)
    {
        final LinearLayout layout = LayoutUtils.createVerticalLinearLayout(chatActivity);
        final Button sendImageButton = new Button(chatActivity);
        sendImageButton.setText(R.string.selectimage);
        final Button sendBangleButton = new Button(chatActivity);
        sendBangleButton.setText(R.string.spangle);
        final Button sendAudioButton = new Button(chatActivity);
        sendAudioButton.setText(R.string.selectaudio);
        layout.addView(sendImageButton);
        layout.addView(sendBangleButton);
        layout.addView(sendAudioButton);
        if (chatActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
        {
            // add a send photo button when available
            addCameraButton(layout, chatActivity);
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(chatActivity);
        // The close handler's dialog parameter shadows the static field, so this handler acts only
        // on the DialogInterface passed in and does not touch the field.
        dialog = builder.setView(layout).setPositiveButton(R.string.close, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int which)
            {
                dialog.dismiss();
            }
        }).create();
        dialog.show();
        // The option listeners are attached after show(). This works because clicks are delivered
        // later on the UI thread, after this method has returned and the field is set.
        sendImageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                LayoutUtils.pickImageDefault(chatActivity, R.string.Selectfile);
                dialog.dismiss();
                dialog = null;
            }
        });
        sendAudioButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                LayoutUtils.pickAudioDefault(chatActivity, R.string.Selectfile);
                dialog.dismiss();
                dialog = null;
            }
        });
        sendBangleButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                chatActivity.sendBangle();
                dialog.dismiss();
                dialog = null;
            }
        });
    }
}
