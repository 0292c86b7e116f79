/*
 * Builds a dialog that shows a profile's user id, full name, age when a birth year is known,
 * country, gender and a 200 by 200 picture. buildProfileDialog returns the dialog unshown so
 * callers can show it later; showProfile builds it and shows it at once. A missing image path is
 * looked up in MediaCache and written back to the profile.
 */
package org.garvovia.fon.canvas;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.LinearLayout;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.garvovia.fon.R;
import org.garvovia.fon.contact.MediaCache;
import org.garvovia.fon.contact.Profile;
import org.garvovia.fon.util.AppContext;
import org.garvovia.fon.util.LayoutUtils;

public class ProfileDialog
{
    /**
     * Labels resolved once from resources when the class is initialized.
     */
    private static final String     searchLabel      = AppContext.getString(R.string.search_by);
    private static final String     addContactLabel  = AppContext.getString(R.string.add_contact);
    private static final String     viewProfileLabel = AppContext.getString(R.string.view_profile);

    public static void showProfile(final Context context, final Profile profile)
    {
        final Dialog dialog = buildProfileDialog(context, profile);
        dialog.show();
    }

    public static Dialog buildProfileDialog(final Context context, final Profile profile)
    {
        final LinearLayout layout = LayoutUtils.createVerticalLinearLayout(context);
        LayoutUtils.addRowWithText(layout, R.string.username, profile.getUserId(), context);
        // First and last names are joined by three spaces, and a null part appears as the text
        // null.
        LayoutUtils.addRowWithText(layout, R.string.name, profile.getFirstName() + "   " + profile.getLastName(), context);
        if (profile.getBirthDateYear() != null)
        {
            // Age is the current calendar year minus the birth year, so a birth year 30 years back
            // shows 30 whether or not the birthday has passed this year.
            LayoutUtils.addRowWithText(layout, R.string.age, "" + (new GregorianCalendar().get(Calendar.YEAR) - profile.getBirthDateYear()), context);
        }
        LayoutUtils.addRowWithText(layout, R.string.country, profile.getCountry(), context);
        LayoutUtils.addRowWithText(layout, R.string.gender, profile.getGender(), context);
        // The looked-up path is stored on the profile, so later dialogs for the same object skip
        // the lookup.
        if (profile.getImagePath() == null)
        {
            // reload profile path
            profile.setImagePath(MediaCache.getProfilePath(profile.getUserId()));
        }
        final LayerImageView imageView = new LayerImageView(context);
        imageView.setImageURI(Uri.fromFile(new File(profile.getImagePath())));
        layout.addView(imageView, LayoutUtils.centeredSizedParams(200, 200));
        return new AlertDialog.Builder(context).setView(layout).setPositiveButton(R.string.close, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int which)
            {
                dialog.dismiss();
            }
        }).create();
    }
}
