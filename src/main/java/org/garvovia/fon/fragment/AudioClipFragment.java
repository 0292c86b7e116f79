/*
 * Shows a scrollable list of audio clips from ClipRegistry for the contact whose id arrives in the
 * activity intent, and sends the chosen clip. Tapping a row highlights it, plays the clip once and
 * reveals the send button and the send-as-text check box; tapping it again deselects it and hides
 * them. The fragment's selected field holds the single chosen row, each row keeps its own flag,
 * and deselect keeps the two in step. Sending either hands the file name to the activity or
 * records an audio entry, sends the file, plays it and closes the activity.
 */
package org.garvovia.fon.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Date;

import org.garvovia.fon.R;
import org.garvovia.fon.activity.AudioClipActivity;
import org.garvovia.fon.audio.ClipRegistry;
import org.garvovia.fon.audio.MusicPlayer;
import org.garvovia.fon.canvas.LayerImageView;
import org.garvovia.fon.contact.ContactRegistry;
import org.garvovia.fon.contact.SmsContact;
import org.garvovia.fon.entry.AddAudioFXEntry;
import org.garvovia.fon.entry.EntryFactory;
import org.garvovia.fon.entry.EntryRegistry;
import org.garvovia.fon.exception.ErrorLogger;
import org.garvovia.fon.util.AppLinks;
import org.garvovia.fon.util.LayoutUtils;
import org.garvovia.fon.util.StringUtils;

public class AudioClipFragment extends Fragment {
	
	/**
	 * Translucent green background that marks the selected row.
	 */
	private static final int SELECTED_COLOR = Color.argb(90, 0, 250, 0); 
	
	private CheckBox textCheckBox;
	
	private LayerImageView sendButton;
	
	private String userId;
	
	/**
	 * Mirrors the check box and decides whether send hands the file name to the activity or sends
	 * the clip as audio.
	 */
	private boolean sendAsText;
			
	/**
	 * The single selected row, or null; it is shared by the send listener, onPause and every row's
	 * click handler.
	 */
	private AudioClipItemView selected;
	
	/**
	 * Plays the selected clip once. Every failure is swallowed, including a missing selection.
	 */
	private void playSelected() {
		try {
			ClipRegistry.playOnce(selected.getFileName());
		} catch (Exception e) {/* ignore */}
	}
	
	private void stopSelected() {
		if (selected != null) {
			try {
				MusicPlayer.stopPath(selected.getFileName());
			} catch (Exception e) {}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
		LinearLayout mainLayout = LayoutUtils.createVerticalLinearLayout(this.getContext());
		userId = getActivity().getIntent().getStringExtra(AppLinks.IntentKey.USERID_KEY.toString());
		sendAsText = false;
		ContactRegistry.findContact(userId);
		
		((android.support.v7.app.AppCompatActivity) getActivity()).setTitle(R.string.selectaudioblip);
		
		ScrollView scrollView = new ScrollView(this.getContext());
		scrollView.setFillViewport(true);
		scrollView.setScrollbarFadingEnabled(false);
		
		sendButton = new LayerImageView(this.getContext());
		// The id has to be set here because the check box layout rule below refers to it through
		// RIGHT_OF.
		sendButton.setId(12);
		sendButton.setImageResource(R.drawable.send);
		
		textCheckBox = new CheckBox(this.getContext());
		textCheckBox.setChecked(false);
		textCheckBox.setText(R.string.sendtextaudio);
		textCheckBox.setOnCheckedChangeListener(new TextCheckListener());
						
		LinearLayout scrollLayout = LayoutUtils.createVerticalLinearLayout(this.getContext());
		// Row ids are list positions, so each row has a distinct id for the click handler's
		// comparison.
		int i = 0;
				
		for(String clip : ClipRegistry.getClipNames()) {
			AudioClipItemView textView = new AudioClipItemView(this.getContext(), clip);
			textView.setId(i);
			scrollLayout.addView(textView, LayoutUtils.fillWidthWrapHeightParams);
			LayoutUtils.addDivider(this.getContext(), scrollLayout);
			i++;
		}
		
		scrollView.addView(scrollLayout, LayoutUtils.fillParentParams);
		
		
		RelativeLayout buttonHolder = new RelativeLayout(this.getContext());
		
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		textParams.leftMargin = 160;
        textParams.addRule(RelativeLayout.RIGHT_OF, sendButton.getId());
		
        buttonHolder.addView(sendButton, LayoutUtils.centeredRelativeWrapParams());
        
        buttonHolder.addView(textCheckBox, textParams);
        textCheckBox.setVisibility(View.INVISIBLE);
        sendButton.setVisibility(View.INVISIBLE);
				
		mainLayout.addView(scrollView, LayoutUtils.weightedParams(.95f));
		mainLayout.addView(buttonHolder, LayoutUtils.weightedCenteredParams(.5f));
		
		// set listener
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selected != null) {
					SmsContact contact = ContactRegistry.findContact(userId);
					// The send goes ahead only when sendSmsCheck returns false.
					if (!((AudioClipActivity) getActivity()).sendSmsCheck(contact)) {
						// With the box ticked, the file name goes to the activity's
						// finish(String), and nothing is stored or sent here.
						if (sendAsText) {
							((AudioClipActivity) getActivity()).finish(selected.getFileName());
						} else {
							String fileName = selected.getFileName();
							int status = EntryFactory.DeliveryStatus.SENT.getCode();
							// Stored as SENT before sending; a failed send is logged and marks it
							// PENDING.
							AddAudioFXEntry entry = new AddAudioFXEntry(new Date(), userId, userId, status, fileName, false, null);
							EntryRegistry.addEntry(userId, entry);
							// A blank path skips sending and playback, although the entry has
							// already been stored.
							if(StringUtils.isNotBlank(fileName)) {
								try {
									contact.getSender().send(getContext(), userId, fileName);
								} catch (Exception e) {
									ErrorLogger.log(e);
									entry.setStatus(EntryFactory.DeliveryStatus.PENDING.getCode());
								}
								// The clip plays once after the send attempt, whether or not the
								// send succeeded.
								try {
									ClipRegistry.playOnce(fileName);
								} catch (Exception e) {
									ErrorLogger.log(e);
								}				
							}
							// Clearing the reference keeps onPause, which runs as the activity
							// closes, from stopping the clip that was just started.
							selected = null;
							getActivity().finish();
						}
					}
				}
			}
		});
		
		return mainLayout;
	}
		
	@Override
	public void onDestroy() {
		selected = null;
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		stopSelected();
		super.onPause();
	}
		
	private class TextCheckListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			sendAsText = isChecked;
		}
		
	}
		
	/**
	 * One list row for a clip; it shows the name without its extension and keeps the full path
	 * from ClipRegistry for playing and sending.
	 */
	class AudioClipItemView extends TextView {
				
		/**
		 * This is the row's own flag; inside the click handler, the bare name selected means this
		 * flag and not the fragment's field.
		 */
		private boolean selected;
		
		private String fileName;
				
		public AudioClipItemView(Context context, String clip) {
			super(context);
			try {
				// For example, "ring.mp3" becomes "ring". A name without a dot makes lastIndexOf
				// return -1, so substring throws and the raw name is shown and logged.
				String clean = clip.substring(0, clip.lastIndexOf("."));
				setText(clean);
			} catch (Exception e) {
				setText(clip);
				ErrorLogger.log(new Exception("Bad file name" + clip));
			}
			this.fileName = ClipRegistry.getClipPath(clip);
			setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			int padding = 20;
			setPadding(padding, padding, 0, padding);
			setGravity(Gravity.CENTER_VERTICAL);
					
			setOnClickListener(new View.OnClickListener() {
					
				@Override
				public void onClick(View view) {
					AudioClipItemView textView = (AudioClipItemView) view;
					// Tapping the selected row deselects it, which also stops its clip and clears
					// the fragment's reference.
					if (selected) {
						if (AudioClipFragment.this.selected != null) {
							AudioClipFragment.this.selected.deselect();
							selected = false;
							
							textCheckBox.setVisibility(View.INVISIBLE);
							sendButton.setVisibility(View.INVISIBLE);
						}
						
					} else {
						// A different row that was selected is deselected first, which stops its
						// clip before this one plays.
						if ((AudioClipFragment.this.selected != null) && (getId() != (AudioClipFragment.this.selected.getId()))) {
							AudioClipFragment.this.selected.deselect();
						}
						AudioClipFragment.this.selected = textView;
						textCheckBox.setVisibility(View.VISIBLE);
						
						sendButton.setVisibility(View.VISIBLE);
						textView.setBackgroundColor(SELECTED_COLOR);
						postInvalidate();
						Drawable playIcon = android.support.v4.content.ContextCompat.getDrawable(getContext() , android.R.drawable.ic_media_play);
						textView.setCompoundDrawablesWithIntrinsicBounds(playIcon, null, null, null);
						selected = true;
						postInvalidate();
						
						// This runs after the reference is set, because playSelected reads the
						// path from it.
						playSelected();
						
					}
				}
				
			});
		};
		
		
		/**
		 * Resets this row's look and flag, stops its clip and clears the fragment's reference;
		 * both callers invoke it only on the currently selected row.
		 */
		public void deselect() {
			selected = false;
			setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			setBackgroundColor(Color.WHITE);
			// Must run before the reference below is cleared, because stopSelected reads it to
			// find the path to stop.
			AudioClipFragment.this.stopSelected();
			AudioClipFragment.this.selected = null;
			postInvalidate();
		}
		
		public String getFileName() {
			return fileName;
		}
	}
	
}
