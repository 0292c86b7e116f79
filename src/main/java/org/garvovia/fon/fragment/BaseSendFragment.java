/*
 * Base screen for sending a stored text line to a contact, where each subclass picks the QuoteType
 * through getOption. QuoteStore loads that type's lines, and each line becomes a row whose view id
 * is the line's key. Selecting a row highlights it, speaks the line through SpeechPlayer and shows
 * the send button; tapping it again deselects it and stops speech. Sending records a SpeechEntry
 * for the chosen key and sends a RatingMessage with the option's resource id, the key and the
 * stored entry's row id and date. It then closes the activity.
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
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Date;
import java.util.Map;

import org.garvovia.fon.R;
import org.garvovia.fon.activity.AudioClipActivity;
import org.garvovia.fon.canvas.LayerImageView;
import org.garvovia.fon.content.QuoteStore;
import org.garvovia.fon.content.QuoteStore.QuoteType;
import org.garvovia.fon.contact.ContactRegistry;
import org.garvovia.fon.contact.SmsContact;
import org.garvovia.fon.entry.EntryFactory;
import org.garvovia.fon.entry.EntryRegistry;
import org.garvovia.fon.entry.SpeechEntry;
import org.garvovia.fon.exception.ErrorLogger;
import org.garvovia.fon.message.RatingMessage;
import org.garvovia.fon.speech.SpeechPlayer;
import org.garvovia.fon.util.AppLinks;
import org.garvovia.fon.util.LayoutUtils;

public abstract class BaseSendFragment extends Fragment {
	
	private LayerImageView sendButton;
	
	private String userId;
				
	/**
	 * The single selected row, or null; the send listener reads the key from here.
	 */
	private SendOptionView selected;
	
	/**
	 * Hands the text to SpeechPlayer.flushSpeech; it runs when a line is selected.
	 */
	private void speak(String text) {
		SpeechPlayer.flushSpeech(text);
	}
	
	/**
	 * It is called separately for loading, listing and sending, so it must return the same type on
	 * every call.
	 */
	protected abstract QuoteType getOption();
			
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);			
		LinearLayout mainLayout = LayoutUtils.createVerticalLinearLayout(this.getContext());
		userId = getActivity().getIntent().getStringExtra(AppLinks.IntentKey.USERID_KEY.toString());
		ContactRegistry.findContact(userId);
		
		((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.selectsend);
				
		ScrollView scrollView = new ScrollView(this.getContext());
		scrollView.setFillViewport(true);
		scrollView.setScrollbarFadingEnabled(false);
		sendButton = new LayerImageView(this.getContext());
		sendButton.setImageResource(R.drawable.send1);
		
		LinearLayout scrollLayout = LayoutUtils.createVerticalLinearLayout(this.getContext());
		
		try{
			// The lines are loaded into QuoteStore before they are listed. Any failure is logged
			// and leaves only the rows built so far, possibly none.
			QuoteStore.loadLines(this.getContext(), getOption());
			for (Map.Entry<Integer, String> entry : QuoteStore.getLines(getOption())) {
				String line = entry.getValue();
				SendOptionView textView = new SendOptionView(this.getContext(), line);
				textView.setText(line);
				// The key becomes the view id, and a row's selected id is later read back from it.
				textView.setId(entry.getKey());
				scrollLayout.addView(textView, LayoutUtils.fillWidthWrapHeightParams);
				LayoutUtils.addDivider(this.getContext(), scrollLayout);
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		
		scrollView.addView(scrollLayout, LayoutUtils.fillParentParams);
												
		// The button stays hidden until a row is selected.
		sendButton.setVisibility(View.INVISIBLE);
				
		mainLayout.addView(scrollView, LayoutUtils.weightedParams(.9f));
		mainLayout.addView(sendButton, LayoutUtils.weightedCenteredParams(.1f));
		
		// set listener
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selected != null) {
					SmsContact contact = ContactRegistry.findContact(userId);
					// Sending goes ahead only when sendSmsCheck returns false.
					if (!((AudioClipActivity) getActivity()).sendSmsCheck(contact)) {
						Integer selectedId = selected.getSelectedId();
						int status = EntryFactory.DeliveryStatus.SENT.getCode();						
						// The entry is stored as SENT before the message goes out. A failed send
						// is logged and marks it PENDING.
						SpeechEntry entry = new SpeechEntry(new Date(), userId, userId, status, selectedId.toString(), false, null, getOption().getResId(), 0);
						EntryRegistry.addEntry(userId, entry);
						if (selectedId != null) {
							// The row id and date are read from the entry after it has been added
							// to the registry.
							RatingMessage message = new RatingMessage(userId, Integer.valueOf(getOption().getResId()), selectedId, Integer.valueOf(0), 
									Long.valueOf(entry.getRowId()), Long.valueOf(entry.getDate().getTime()));
							try {
								contact.getSender().send(getContext(), userId, message);
							} catch (Exception e) {
								ErrorLogger.log(e);
								entry.setStatus(EntryFactory.DeliveryStatus.PENDING.getCode());
							}
						}
						selected = null;
						getActivity().finish();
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
		// Stops any line still being spoken when the fragment leaves the foreground.
		SpeechPlayer.stopSpeech();
		super.onPause();
	}
			 
	/**
	 * One row for a text line; it keeps the line to speak and, while selected, its key.
	 */
	class SendOptionView extends TextView {
		
		/**
		 * Inside the click handler, the bare names selected and selectedId refer to this row's own
		 * fields.
		 */
		private boolean selected;
		
		private Integer selectedId;
		
		private String value;
				
		public SendOptionView(Context context, String line) {
			super(context);
			
			this.value = line;
			
			setText(value);
			setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			int padding = 20;
			setPadding(padding, padding, 0, padding);
			setGravity(Gravity.CENTER_VERTICAL);
					
			setOnClickListener(new View.OnClickListener() {
					
				@Override
				public void onClick(View view) {
					SendOptionView textView = (SendOptionView) view;
					// Tapping the selected row deselects it, drops its key and stops speech.
					if (selected) {
						if (BaseSendFragment.this.selected != null) {
							BaseSendFragment.this.selected.deselect();
							selected = false;
							selectedId = null;
							SpeechPlayer.stopSpeech();
							
							sendButton.setVisibility(View.INVISIBLE);
						}
						
					} else {
						// Switching rows deselects the old one without stopping speech; speak then
						// passes the new line to flushSpeech.
						if ((BaseSendFragment.this.selected != null) && (getId() != (BaseSendFragment.this.selected.getId()))) {
							BaseSendFragment.this.selected.deselect();
						}
						
						// The key is taken from the view id that was set when the list was built.
						selectedId = getId();
						BaseSendFragment.this.selected = textView;
						sendButton.setVisibility(View.VISIBLE);
						
						textView.setBackgroundColor(Color.GREEN);
						postInvalidate();
						Drawable playIcon = android.support.v4.content.ContextCompat.getDrawable(getContext() , android.R.drawable.ic_media_play);
						textView.setCompoundDrawablesWithIntrinsicBounds(playIcon, null, null, null);
						selected = true;
						
						postInvalidate();
						
						speak(value);															
					}
				}				
			});
		};
	
		/**
		 * Resets this row's look and flag and clears the fragment's reference; it stops no speech
		 * and leaves selectedId unchanged.
		 */
		public void deselect() {
			selected = false;
			setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			setBackgroundColor(Color.WHITE);
			BaseSendFragment.this.selected = null;
			postInvalidate();
		}
		
		/**
		 * This is null until the row is selected, and again after the row is tapped off.
		 */
		public Integer getSelectedId() {
			return selectedId;
		}
	}
	
}
