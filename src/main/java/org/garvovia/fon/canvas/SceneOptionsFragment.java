/*
 * Builds the options screen for a VRSceneActivity. It is a scrollable form that sets the scene's
 * background image (from the camera, a file or a URL) and its audio (from a file or a URL), with
 * an optional send button below. Choices are written into the activity's public bg and audio
 * fields. The camera and file buttons start a pick with a request code and register a
 * MediaCallback on the activity, which updates the form when processComplete is called.
 */
package org.garvovia.fon.canvas;

import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.Date;

import org.garvovia.fon.R;
import org.garvovia.fon.activity.VRSceneActivity;
import org.garvovia.fon.contact.MediaCache;
import org.garvovia.fon.entry.EntryRequest;
import org.garvovia.fon.exception.ErrorLogger;
import org.garvovia.fon.message.GestureMessage;
import org.garvovia.fon.util.BitmapUtils;
import org.garvovia.fon.util.LayoutUtils;
import org.garvovia.fon.util.StringUtils;

public class SceneOptionsFragment extends android.support.v4.app.Fragment {

  private LayerImageView imageView;
  /**
   * Assigned in onCreateView before buildForm runs; the text watchers and addSendButton read this
   * field.
   */
  private VRSceneActivity activity;

  private RelativeLayout createSendButton() {
    LayerImageView sendImage = new LayerImageView(getContext());
    // The constant RELATIVE ALIGN_PARENT_BOTTOM is used here only as the view id.
    sendImage.setId(RelativeLayout.ALIGN_PARENT_BOTTOM);
    sendImage.setImageResource(R.drawable.send);
    sendImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        activity.sendSelection();
      }
    });

    RelativeLayout layout = new RelativeLayout(getContext());
    layout.addView(sendImage, LayoutUtils.centeredRelativeWrapParams());

    return layout;
  }

  /**
   * Adds at most one send button. A button is added when any person item is not an EmptyMediaItem,
   * or else when a scene exists whose name is not "customScene". If every item is empty and the
   * scene is "customScene", there is no button.
   */
  private void addSendButton(LinearLayout layout) {
    for (GestureMessage.MediaItem item : activity.person) {
      if (!(item instanceof GestureMessage.EmptyMediaItem)) {
        layout.addView(createSendButton(), LayoutUtils.weightedCenteredParams(0.5f));
        return;
      }
    }
    if (activity.scene != null && !activity.scene.name.equals("customScene")) {
      layout.addView(createSendButton(), LayoutUtils.weightedCenteredParams(0.5f));
    }
  }

  /**
   * The row buttonRow holds the camera button (when present) and the file button. It is added
   * after the URL field, so it sits below it.
   */
  public LinearLayout buildForm(final VRSceneActivity activity) {
    LinearLayout form = new LinearLayout(activity);
    form.setOrientation(LinearLayout.VERTICAL);

    final LinearLayout buttonRow = LayoutUtils.createLinearLayout(getContext());
    TextView bgLabel = new TextView(getContext());
    bgLabel.setText(R.string.setsceneimage);
    imageView = new LayerImageView(activity);
    // Without a bg value a placeholder drawable is shown; otherwise bg is parsed as a URI.
    if (activity.bg == null) {
      imageView.setImageResource(R.drawable.photo);
    } else {
      imageView.setImageURI(Uri.parse(activity.bg));
    }

    // set background image
    form.addView(bgLabel, LayoutUtils.marginParams(20, 20, 20, 20));
    form.addView(imageView, LayoutUtils.centeredSizedParams(150, 150));

    // set background camera button
    if (getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
      Button setCameraButton;
      setCameraButton = new Button(activity);
      setCameraButton.setText(R.string.cameraor);
      setCameraButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The file name is the current time in milliseconds, so two captures in the same
          // millisecond would share a path.
          final String path = MediaCache.getBgDir() + "/" + (new Date()).getTime() + ".png";
          Uri outputFileUri = Uri.fromFile(new File(path));
          LayoutUtils.captureImageForResult(activity, outputFileUri, VRSceneActivity.BGP);
          activity.setMediaCallback(new VRSceneActivity.MediaCallback() {
            @Override
            public void processComplete(String file) {
              try {
                // The resized image is written over the captured file, and the returned path
                // becomes both the preview and activity.bg. If resizing throws, bg keeps its old
                // value.
                String filePath = BitmapUtils.resizeAndSave(path, path, 700, 4);
                imageView.setImageURI(Uri.parse(filePath));
                activity.bg = filePath;
              } catch (Exception e) {
                ErrorLogger.log(e);
              }
            }
          });
        }
      });
      buttonRow.addView(setCameraButton, LayoutUtils.wrapContentParams);
    }
    // set background file button

    Button setPhotoButton = new Button(activity);
    setPhotoButton.setText(R.string.imagefile);
    setPhotoButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        LayoutUtils.pickImage(activity, R.string.selectimage, VRSceneActivity.BGU);
        activity.setMediaCallback(new VRSceneActivity.MediaCallback() {
          @Override
          public void processComplete(String file) {
            try {
              // Only the preview changes here; activity.bg is not set by a file pick.
              imageView.setImageURI(Uri.parse("file://" + file));
            } catch (Exception e) {
              ErrorLogger.log(e);
            }
          }
        });
      }
    });

    buttonRow.addView(setPhotoButton, LayoutUtils.wrapContentParams);
    EditText bgText = new EditText(getContext());
    bgText.setHint(R.string.imagesceneurl);
    bgText.setText("");
    // Each non-blank edit overwrites bg with the escaped text. Clearing the field keeps the last
    // value.
    bgText.addTextChangedListener(new BackgroundWatcher(bgText));
    form.addView(bgText, LayoutUtils.marginParams(20, 20, 20, 20));

    form.addView(buttonRow);

    // set audio button
    final TextView audioLabel = new TextView(getContext());
    audioLabel.setText(R.string.setaudio);
    form.addView(audioLabel, LayoutUtils.marginParams(50, 50, 50, 50));
    final LayerImageView audioView = new LayerImageView(activity);
    audioView.setImageResource(R.drawable.audio);
    form.addView(audioView, LayoutUtils.centeredSizedParams(100, 100));
    Button audioButton = new Button(activity);
    audioButton.setText(R.string.audiofile);
    audioButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        LayoutUtils.pickAudio(activity, R.string.selectaudio, VRSceneActivity.AUDIO_CLIP_CODE);
        activity.setMediaCallback(new VRSceneActivity.MediaCallback() {
          @Override
          public void processComplete(String file) {
            try {
              // Only the label text shows the picked file; activity.audio is set only by the URL
              // field.
              audioLabel.setText("Set audio file://" + file);
            } catch (Exception e) {
              ErrorLogger.log(e);
            }
          }
        });
      }
    });
    form.addView(audioButton, LayoutUtils.marginParams(20, 20, 20, 20));
    final EditText songText = new EditText(getContext());
    songText.setHint(R.string.audiosceneseturl);
    songText.setText("");
    songText.addTextChangedListener(new AudioWatcher(songText));
    form.addView(songText, LayoutUtils.marginParams(20, 20, 20, 20));
    form.setFocusableInTouchMode(true);

    return form;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    final LinearLayout layout = LayoutUtils.createVerticalLinearLayout(getContext());

    // This must come before buildForm and addSendButton, both of which rely on the activity field.
    activity = (VRSceneActivity) getActivity();
    activity.setTitle(R.string.optionalscene);

    ScrollView panel = new ScrollView(getContext());
    panel.setFillViewport(true);
    panel.setScrollbarFadingEnabled(false);
    panel.addView(buildForm(activity), LayoutUtils.fillParentParams);

    layout.addView(panel, LayoutUtils.weightedParams(0.95f));

    addSendButton(layout);

    return layout;
  }

  class BackgroundWatcher implements TextWatcher {

    public EditText editText;

    public BackgroundWatcher(EditText editText) {
      this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
      // Blank text, as judged by StringUtils.isBlank, is ignored.
      if (!StringUtils.isBlank(editText.getText().toString())) {
        activity.bg = EntryRequest.escapeText(editText.getText().toString());
      }
    }
  }

  class AudioWatcher implements TextWatcher {

    public EditText editText;

    public AudioWatcher(EditText editText) {
      this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
      if (!StringUtils.isBlank(editText.getText().toString())) {
        // Like BackgroundWatcher, but it writes to activity.audio.
        activity.audio = EntryRequest.escapeText(editText.getText().toString());
      }
    }
  }
}
