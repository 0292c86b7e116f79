package org.garvovia.fon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.io.Serializable;

import org.garvovia.fon.R;
import org.garvovia.fon.audio2.VoiceTalk;
import org.garvovia.fon.contact.ContactRegistry;
import org.garvovia.fon.contact.SmsContact;
import org.garvovia.fon.exception.ErrorLogger;
import org.garvovia.fon.message.receiver.MessageBroadcastReceiver;
import org.garvovia.fon.message.receiver.handler.ChatMemberHandler;
import org.garvovia.fon.model.Playlist;
import org.garvovia.fon.net.ConnectionPool;
import org.garvovia.fon.s.timer.ActivityTimer;
import org.garvovia.fon.session.UserSession;
import org.garvovia.fon.util.AppLinks;

/**
 * Base of the screens that talk with one contact (text chat and drawing chat): it holds the
 * contact and the handler that gets the contact's messages while the screen shows, the option
 * menu with call, profile and the switch to the contact's other screen, and the call hooks that
 * start and stop the voice link.
 */
public abstract class AbstractVoiceActivity extends BackFinishActivity {

	/** The contact of this screen. */
	protected SmsContact contact;

	/** The group chat, or null for a chat with one contact. */
	protected Playlist groupChat;

	/** Runs the screen's delayed display task. */
	protected ActivityTimer displayTaskManager;

	/** Handles the contact's messages while the screen shows. */
	protected ChatMemberHandler broadcastHandler;

	/** The audio clip that goes with the next text; blank for none. */
	protected String selectedAudioClip = "";

	/**
	 * Get the image of the activity switch.
	 * @return drawable id.
	 */
	protected abstract int getActivitySwitchImageId();

	/**
	 * Get the Activity class this screen switches to.
	 * @return class
	 */
	protected abstract Class getChatActivitySwitch();

	/**
	 * Get the option menu of this screen.
	 * @return menu id.
	 */
	protected abstract int getMenuId();

	/**
	 * Get the handler for the contact's messages.
	 * @return a new handler for this screen.
	 */
	protected abstract ChatMemberHandler getMessageHandler();

	/**
	 * Show that the contact is offline.
	 */
	protected abstract void setOfflineContact();

	/**
	 * Show that the contact is online.
	 */
	protected abstract void setOnlineContact();

	/**
	 * A call was answered by the contact: the voice link starts.
	 */
	public void callAccepted() {
		try {
			VoiceTalk.connect(contact.getIpAddress());
			VoiceTalk.start();
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	/**
	 * The call was ended: the voice link stops and the call screen closes.
	 */
	public void closeCall() {
		VoiceTalk.disconnect();
		if (CallActivity.open != null) {
			CallActivity.open.finish();
		}
	}

	/**
	 * The contact went offline.
	 */
	public void contactOffline() {
		runOnUiThread(new Runnable() {
			public void run() {
				setOfflineContact();
			}
		});
	}

	/**
	 * A send to the contact failed, so the contact counts as offline.
	 * @param e the failure
	 */
	public void contactOffline(Exception e) {
		ErrorLogger.log(e);
		contactOffline();
	}

	/**
	 * The contact came online.
	 * @param ip address the contact came online from
	 */
	public void contactOnline(String ip) {
		runOnUiThread(new Runnable() {
			public void run() {
				setOnlineContact();
			}
		});
	}

	/**
	 * Get the contact of this screen.
	 * @return contact
	 */
	public SmsContact getContact() {
		return contact;
	}

	/**
	 * Handle a result from a screen this one started; the audio clip screen returns the clip that
	 * goes with the next text.
	 * @param requestCode
	 * @param resultCode
	 * @param resultIntent
	 */
	protected void handleActivityResult(int requestCode, int resultCode, Intent resultIntent) {
		if (requestCode == AudioClipActivity.AUDIO_CLIP_CODE && resultIntent != null) {
			selectedAudioClip = resultIntent.getStringExtra(AudioClipActivity.CLIP_KEY);
		}
	}

	/**
	 * Run the display task.
	 */
	public void handleDisplayTask() {
		displayTaskManager.start();
	}

	/**
	 * The contact rings: the call screen opens for the incoming call.
	 */
	public void incomingCall() {
		startCall(true);
	}

	/**
	 * Check whether the message is from the contact of this screen.
	 * @param i the message's intent
	 * @return true when the intent's user id is the contact's.
	 */
	public boolean isChatMemberContact(Intent i) {
		return contact.getUserId().equals(i.getStringExtra(AppLinks.IntentKey.USERID_KEY.toString()));
	}

	/**
	 * Show whether the contact is reached by SMS or over the internet.
	 * @param sms true for SMS
	 */
	public void setSms(boolean sms) {
		contact.getSender().setSms(sms);
		if (sms) {
			updateSMSDisplay();
		} else {
			updateInternetDisplay();
		}
	}

	/**
	 * Stop the display task.
	 */
	public void stopDisplayTask() {
		// Nothing to stop before the first task is set.
		if (displayTaskManager != null) {
			displayTaskManager.stop();
		}
	}

	/**
	 * Take the contact from the intent: IP_KEY holds a contact or an address, else USERID_KEY
	 * holds the user id.
	 */
	protected void setupContact() {
		Serializable ip = getIntent().getSerializableExtra(AppLinks.IntentKey.IP_KEY.toString());
		if (ip instanceof SmsContact) {
			// The intent holds a copy; the registry holds the contact that is in use.
			contact = ContactRegistry.findContact(((SmsContact) ip).getUserId());
			if (contact == null) {
				contact = (SmsContact) ip;
			}
		} else if (ip != null) {
			contact = findContactByAddress((String) ip);
		} else {
			contact = ContactRegistry.findContact(getIntent().getStringExtra(AppLinks.IntentKey.USERID_KEY.toString()));
		}
	}

	/**
	 * Open the audio clip screen, which returns the clip to send with the next text.
	 */
	protected void startAudioClip() {
		Intent i = new Intent(this, AudioClipActivity.class);
		i.putExtra(AppLinks.IntentKey.USERID_KEY.toString(), contact.getUserId());
		startActivityForResult(i, AudioClipActivity.AUDIO_CLIP_CODE);
	}

	/**
	 * Set the talk button color. This base shows no talk button.
	 * @param color
	 */
	protected void setTalkButtonColor(int color) {
	}

	/**
	 * Show that the contact is reached over the internet. This base shows nothing for it.
	 */
	protected void updateInternetDisplay() {
	}

	/**
	 * Show that the contact is reached by SMS. This base shows nothing for it.
	 */
	protected void updateSMSDisplay() {
	}

	/**
	 * Set the contact and the message handler up before the screen is built.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupContact();
		broadcastHandler = getMessageHandler();
	}

	/**
	 * The contact's messages come to this screen while it shows.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		MessageBroadcastReceiver.getInstance().setChatHandler(broadcastHandler);
	}

	/**
	 * Results are handled unless the started screen was cancelled.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_CANCELED) {
			handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(getMenuId(), menu);
		// The switch's item is known by its image id.
		menu.add(Menu.NONE, getActivitySwitchImageId(), Menu.NONE, "Switch").setIcon(getActivitySwitchImageId())
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.menu_call:
			startCall(false);
			break;
		case R.id.view_profile:
			requestProfile();
			break;
		default:
			if (item.getItemId() == getActivitySwitchImageId()) {
				startActivity(new Intent(this, getChatActivitySwitch()).putExtra(AppLinks.IntentKey.IP_KEY.toString(), contact));
			} else {
				handled = super.onOptionsItemSelected(item);
			}
			break;
		}
		return handled;
	}

	/**
	 * Find the contact at the address. An address that no contact has (a group's) gets a contact
	 * of its own, named by the address.
	 * @param ip the address
	 * @return contact
	 */
	private static SmsContact findContactByAddress(String ip) {
		for (SmsContact c : ContactRegistry.getContacts()) {
			if (ip.equals(c.getIpAddress())) {
				return c;
			}
		}
		SmsContact c = new SmsContact();
		c.setNormalized(ip);
		c.setIpAddress(ip);
		return c;
	}

	/**
	 * Ask the contact for its profile; the answer opens the profile dialog. Sockets may not be
	 * opened on the main thread.
	 */
	private void requestProfile() {
		final String address = contact.getIpAddress();
		new Thread() {
			@Override
			public void run() {
				try {
					ConnectionPool.getConnection(address).requestProfile(UserSession.getUserId());
				} catch (Exception e) {
					ErrorLogger.log(e);
				}
			}
		}.start();
	}

	/**
	 * Open the call screen for the contact's address.
	 * @param incoming true for a call from the contact
	 */
	private void startCall(boolean incoming) {
		Intent i = new Intent(this, CallActivity.class);
		i.putExtra(AppLinks.IntentKey.IP_KEY.toString(), contact.getIpAddress());
		i.putExtra("inc", incoming);
		startActivity(i);
	}
}
