package org.garvovia.fon.canvas;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.garvovia.fon.R;
import org.garvovia.fon.exception.ErrorLogger;

public class PickerDialog {

  private static android.support.v7.app.AlertDialog dialog;
  private static BackgroundPicker picker;

  public static void showDialog(Context context) {

    // The dialog and its BackgroundPicker are built on the first call and again for another
    // context, as a dialog shows only in the window of the screen it was built for.
    if (dialog == null || picker.getContext() != context) {
      dialog = buildDialog(context);
    }
    dialog.show();
  }

  public static void handleResult(Context context, int requestCode, int resultCode, Intent data) {

    // Only request code 5 with RESULT_OK is handled. Cancelled or other results are ignored, and
    // picker exists only once showDialog has run.
    if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
      Uri uri = data.getData();

      try {
        picker.setImage(uri);
      } catch (Exception e) {
        ErrorLogger.log(e);
      }
    }
  }

  private static android.support.v7.app.AlertDialog buildDialog(Context context) {

    picker = (new BackgroundPicker(context));

    return new android.support.v7.app.AlertDialog.Builder(context)
        .setView(picker)
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();
          }
        })
        .setPositiveButton(R.string.save,
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                // The background is saved before the dialog closes.
                picker.saveBackground();
                dialog.dismiss();
              }
            }
        ).create();
  }
}
