/*
 * Dispatches peer-service intents for the open ChatActivity. Two control actions are matched by
 * name first. Every other action is mapped to a MessageType: typed messages set the activity's SMS
 * flag and then take one branch by type, while untyped actions can only be a file transfer or a
 * search reply. Most entries that carry chat content are marked SENT in both the object and the
 * database, then posted to the UI thread and added to the chat, with exceptions logged per entry.
 */
package org.garvovia.fon.message.receiver.handler;

import android.content.Context;
import android.content.Intent;

import java.util.HashSet;

import org.garvovia.fon.activity.ChatActivity;
import org.garvovia.fon.activity.MainActivity;
import org.garvovia.fon.activity.SleekActivity;
import org.garvovia.fon.content.QuoteStore;
import org.garvovia.fon.db.ChatDatabase;
import org.garvovia.fon.entry.AddAnimEntry;
import org.garvovia.fon.entry.EntryFactory;
import org.garvovia.fon.entry.ScriptEntry;
import org.garvovia.fon.entry.SpeechEntry;
import org.garvovia.fon.exception.ErrorLogger;
import org.garvovia.fon.message.MessageType;
import org.garvovia.fon.message.ProfileMessage;
import org.garvovia.fon.message.response.ResponseType;
import org.garvovia.fon.model.Playlist;
import org.garvovia.fon.util.AppLinks;
import org.garvovia.fon.util.Preferences;

/**
 * Handler that manages message intents associated with the {@code ChatActivity}.
 * 
 */
public final class ChatHandler extends ChatMemberHandler {

	/**
	 * Target of every branch; getActivity returns it, so isChatMemberIntent checks membership
	 * against this chat.
	 */
	private ChatActivity chatActivity;

	// Predefined list of intent actions that this handler can process.
	private static final HashSet<String> CHAT_ACTIONS = new HashSet<String>();
	static {
		CHAT_ACTIONS.add(MessageType.CANVASPATH_MESSAGE.getKey());
		CHAT_ACTIONS.add(MessageType.CLEARDRAW_MESSAGE.getKey());
		CHAT_ACTIONS.add(MessageType.UNDODRAW_MESSAGE.getKey());
		CHAT_ACTIONS.add(MessageType.REDODRAW_MESSAGE.getKey());
		CHAT_ACTIONS.add(MessageType.SCREENSIZE_MESSAGE.getKey());
		CHAT_ACTIONS.add(MessageType.TEXT_MESSAGE.getKey());
		CHAT_ACTIONS.add(MessageType.SMSTEXT_MESSAGE.getKey());
		CHAT_ACTIONS.add(MessageType.AUDIOFX_MESSAGE.getKey());
		CHAT_ACTIONS.add(MessageType.SMSAUDIOFX_MESSAGE.getKey());
		CHAT_ACTIONS.add(MessageType.RING_MESSAGE.getKey());
		CHAT_ACTIONS.add(MessageType.CALL_CONNECTED_MESSAGE.getKey());
		CHAT_ACTIONS.add(MessageType.HANGUP_MESSAGE.getKey());
		CHAT_ACTIONS.add(MessageType.SUCCESS_RECIEVED_MESSAGE.getKey());
		CHAT_ACTIONS.add(MessageType.SPEECH_MESSAGE.getKey());
		CHAT_ACTIONS.add(MessageType.SMSSPEECH_MESSAGE.getKey());
		CHAT_ACTIONS.add(MessageType.BINIMAGE_MESSAGE.getKey());
		CHAT_ACTIONS.add(MessageType.SMSANIMATION_MESSAGE.getKey());
		CHAT_ACTIONS.add("badroid.UNREGISTER");
		CHAT_ACTIONS.add("VRSCENE");
	}

	public ChatHandler(ChatActivity chatActivity) {
		this.chatActivity = chatActivity;
	}
	
	/**
	 * Reads the entry stored under the type's own key. A missing extra makes markEntrySent throw,
	 * and that exception reaches MessageBroadcastReceiver's catch-all logger.
	 */
	private void handleMessageEntry(Intent intent, MessageType type) {
		ScriptEntry entry = (ScriptEntry) intent.getExtras().get(type.getKey());
		markEntrySent(entry);
	}

	/**
	 * Updates both the entry and its stored row, keyed by getTime, so both show the SENT status.
	 */
	private void markEntrySent(ScriptEntry entry) {
		// The object stores the numeric status code, while the database call takes the enum and
		// finds the row by getRowId.
		entry.setStatus(EntryFactory.DeliveryStatus.SENT.getCode());
		ChatDatabase.updateMessageStatus(entry.getRowId(), EntryFactory.DeliveryStatus.SENT);
	}

	@Override
	public SleekActivity getActivity() {
		return chatActivity;
	}

	@Override
	public void handleIntent(final Context context, final Intent intent) {
		// Control actions are tested before fromKey; unregistering closes the chat just as a back
		// press would.
		if (intent.getAction().equals("badroid.UNREGISTER")) {
			chatActivity.onBackPressed();
		} else if (intent.getAction().equals("VRSCENE")) {
			// A scene entry arrives as a serializable extra and is sent on through the activity
			// rather than shown as received.
			ScriptEntry entry = (ScriptEntry) intent.getSerializableExtra("HA");
			chatActivity.sendTextImage(entry);
		} else {
			MessageType type = MessageType.fromKey(intent.getAction());
			// Read for every typed message, but only the online branch uses it; it may be null.
			String ip = intent.getStringExtra(AppLinks.IntentKey.IP_KEY.toString());
			if (type != null) {
				// The SMS flag defaults to false and is set before dispatch, even for types that
				// match no branch.
				boolean sms = intent.getBooleanExtra(AppLinks.IntentKey.SMS_KEY.toString(), false);
				chatActivity.setSms(sms);
				if (MessageType.TEXT_LIKE_TYPES.contains(type)) {
					final ScriptEntry entry = (ScriptEntry) intent.getExtras().get(type.getKey());
					// A text-like message without its entry is dropped silently; otherwise the
					// entry is finished, marked SENT, then shown.
					if (entry != null) {
						entry.finish();
						markEntrySent(entry);
						// The entry is captured as final so the posted runnable can add it on the
						// UI thread.
						chatActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									chatActivity.addChatEntry(entry);
								} catch (Exception e) {
									ErrorLogger.log(e);
								}
							}
						});
					}
				} else if (MessageType.DRAW_HISTORY_TYPES.contains(type)) {
					try {
						// If applying the canvas action throws, the activity is not told of the
						// remote draw.
						IntentExtractor.applyCanvasAction(context, intent, type);
						chatActivity.handleRemoteDrawMessage();
					} catch (Exception e) {
						ErrorLogger.log(e);
					}

				} else if (MessageType.AUDIO_FX_TYPES.contains(type)) {
					// Every audio effect type is read from the AUDIOFX key, unlike speech, which
					// uses each type's own key.
					final ScriptEntry entry = (ScriptEntry) intent.getExtras().get(
									MessageType.AUDIOFX_MESSAGE.getKey());
					markEntrySent(entry);
					chatActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								chatActivity.addChatEntry(entry); 
							} catch (Exception e) {
								ErrorLogger.log(e);
							}
						}
					});
					
					// With autoplay on, the chat file is deleted right after the UI update is
					// posted, not after that update has run.
					if ((Boolean) Preferences.getValue(Preferences.PrefKey.AUTOPLAYSOUND_KEY)) {
						try {
							IntentExtractor.deleteChatFile(intent);
						} catch (Exception e) {
							ErrorLogger.log(e);
						}
					}
				} else if (type.equals(MessageType.RING_MESSAGE)) {
					// Call events map one to one onto the activity's call methods.
					chatActivity.incomingCall();
				} else if (type.equals(MessageType.CALL_CONNECTED_MESSAGE)) {
					chatActivity.callAccepted();
				} else if (type.equals(MessageType.HANGUP_MESSAGE)) {
					chatActivity.closeCall();
				} else if (type.equals(MessageType.CLEARDRAW_MESSAGE)) {
					chatActivity.saveAndDisplayContactDraw();
				} else if (type.equals(MessageType.ONLINE_MESSAGE)) {
					// Passes along the sender's IP extra, which is null if the intent had none.
					chatActivity.contactOnline(ip);
				} else if (type.equals(MessageType.OFFLINE_MESSAGE)) {
					chatActivity.contactOffline();
				} else if (type.equals(MessageType.PROFILERESPONSE_MESSAGE)) {
					handleProfileResponse(intent);
				} else if (MessageType.DRAW_IMAGE_TYPES.contains(type)) {
					// Draw images are marked SENT and then the activity processes the pending
					// entry.
					handleMessageEntry(intent, type);
					chatActivity.handleProcessEntry();
				} else if (type.equals(MessageType.SCREENSIZE_MESSAGE)) {
					ProfileMessage msg = (ProfileMessage) intent.getExtras().get(
							MessageType.SCREENSIZE_MESSAGE.getKey());
					// Offsets of the screen-size message are the remote screen's dimensions.
					chatActivity.setRemoteScreen(msg.getXOffset(), msg.getYOffset());
				} else if (type.equals(MessageType.GROUPCHATREQ_MESSAGE)) {
					// A group request also registers the group with MainActivity, while a group
					// add only switches the chat log to that group's id and name.
					Playlist chat = IntentExtractor.getGroupChat(intent);
					MainActivity.addGroupChats(chat);
					chatActivity.setChatLogId(chat.getPlaylistId().toString(), chat.getName());
				} else if (type.equals(MessageType.GROUPCHATADD_MESSAGE)) {
				    Playlist chat = IntentExtractor.getGroupChat(intent);
                    chatActivity.setChatLogId(chat.getPlaylistId().toString(), chat.getName());
				} else if (type.equals(MessageType.SUCCESS_RECIEVED_MESSAGE)) {
					// If the extra is missing, the default -1 means nothing is removed; an extra
					// of 42 removes resend message 42.
					Long messageId = intent.getLongExtra(AppLinks.IntentKey.MESSAGEID_KEY.toString(), -1L);
					if (messageId != -1L) {
						chatActivity.removeResendChatMessage(messageId);
					}
				} else if (MessageType.SPEECH_TYPES.contains(type)) {
					final SpeechEntry speech = (SpeechEntry) intent.getExtras().get(type.getKey());
					chatActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								// Speech is marked SENT inside the posted runnable, so marking and
								// display happen together on the UI thread.
								markEntrySent(speech);
								chatActivity.addChatEntry(speech); 
							} catch (Exception e) {
								ErrorLogger.log(e);
							}
						}
					});
					// Spoken right away, before the posted UI update has run.
					QuoteStore.showLineByIds(speech.getQuoteTypeId(), speech.getLineIndex(), speech.getSpeed());
				} else if (MessageType.SMSANIMATION_MESSAGE.equals(type)) {
				    final AddAnimEntry animEntry = (AddAnimEntry) intent.getExtras().get(type.getKey());
                    chatActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Marking, adding and the animation share one try, so a failure in
                                // adding skips showBangle.
                                markEntrySent(animEntry);
                                chatActivity.addChatEntry(animEntry); 
                                chatActivity.showBangle(animEntry.getAnimId());
                            } catch (Exception e) {
                                ErrorLogger.log(e);
                            }
                        }
                    });
                }
			} else if (intent.getAction().equals("FILE_TRANSFER")) {
				// FILE_TRANSFER and the search reply have no MessageType, so they are handled only
				// when fromKey returns null.
				chatActivity.handleProcessEntry();
			} else if (intent.getAction().equals(ResponseType.SEARCH_CONTACT.getCode())) {
				// A search reply shows only the first result, through BaseHandler.
				handleContactSearch(intent);
			}
		}
	}
}
