package org.garvovia.fon.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import lombok.SneakyThrows;

import org.garvovia.fon.R;
import org.garvovia.fon.audio.ClipRegistry;
import org.garvovia.fon.audio.MusicPlayer;
import org.garvovia.fon.canvas.AttachmentDialog;
import org.garvovia.fon.canvas.BlatView;
import org.garvovia.fon.canvas.ChatWebView;
import org.garvovia.fon.canvas.LayerImageView;
import org.garvovia.fon.s.timer.ChatTimer;
import org.garvovia.fon.s.widget.ValidatingEditText;
import org.garvovia.fon.contact.Contact;
import org.garvovia.fon.contact.ContactRegistry;
import org.garvovia.fon.contact.MediaCache;
import org.garvovia.fon.contact.SmsContact;
import org.garvovia.fon.db.ChatDatabase;
import org.garvovia.fon.entry.AddAnimEntry;
import org.garvovia.fon.entry.AddAudioFileEntry;
import org.garvovia.fon.entry.EntryFactory;
import org.garvovia.fon.entry.EntryRegistry;
import org.garvovia.fon.entry.EntryRequest;
import org.garvovia.fon.entry.FileEntry;
import org.garvovia.fon.entry.ScriptEntry;
import org.garvovia.fon.entry.TextAudioEntry;
import org.garvovia.fon.entry.TextImageEntry;
import org.garvovia.fon.exception.ErrorLogger;
import org.garvovia.fon.exception.MessageException;
import org.garvovia.fon.message.ChatTextMessage;
import org.garvovia.fon.message.Message;
import org.garvovia.fon.message.MessageBase;
import org.garvovia.fon.message.MessageType;
import org.garvovia.fon.message.PendingMessage;
import org.garvovia.fon.message.StatusMessage;
import org.garvovia.fon.message.receiver.MessageBroadcastReceiver;
import org.garvovia.fon.message.receiver.handler.ChatHandler;
import org.garvovia.fon.message.receiver.handler.ChatMemberHandler;
import org.garvovia.fon.message.sdp.PeerFacade;
import org.garvovia.fon.message.sms.SmsSender;
import org.garvovia.fon.model.Playlist;
import org.garvovia.fon.service.GLService;
import org.garvovia.fon.session.UserSession;
import org.garvovia.fon.speech.SpeechPlayer;
import org.garvovia.fon.q.translation.SlangTranslator;
import org.garvovia.fon.q.translation.Translator;
import org.garvovia.fon.util.AppContext;
import org.garvovia.fon.util.AppLinks;
import org.garvovia.fon.util.AppLinks.IntentKey;
import org.garvovia.fon.util.AppUtils;
import org.garvovia.fon.util.BitmapUtils;
import org.garvovia.fon.util.LayoutUtils;
import org.garvovia.fon.util.NetworkUtils;
import org.garvovia.fon.util.Preferences;
import org.garvovia.fon.util.Preferences.PrefKey;
import org.garvovia.fon.util.StringUtils;
import org.garvovia.fon.util.TimerUtils;

/**
 * A chat between two users using text and voice messaging.
 */
public class ChatActivity extends AbstractVoiceActivity {
	private class GroupSend {
		private Socket sock = null;
		private DataOutputStream dos = null;
		
		/**
		 * Close this instance.
		 */
		public void close() {
			NetworkUtils.closeQuietly(dos);
			NetworkUtils.closeSocket(sock);
		}
		
		/**
		 * Connect to the member and send the header.
		 * @param host host of the member
		 * @param header header to send
		 */
		@SneakyThrows
		public void init(String host, String header) {
			this.sock = new Socket();
			InetSocketAddress sockAddr = new InetSocketAddress(host, 21237);
			sock.connect(sockAddr);
			dos = new DataOutputStream(new BufferedOutputStream(sock.getOutputStream()));
			// writeUTF prefixes a two-byte length, so an encoded header over 65535 bytes throws.
			// The flush makes the header leave the buffer even if no file bytes follow.
			dos.writeUTF(header);
			dos.flush();
		}
		
		/**
		 * Shutdown the send process.
		 */
		@SneakyThrows
		public void shutdown() {
			// The buffered tail must be flushed before shutdownOutput, or the last bytes would be
			// lost. The socket stays open until close.
			dos.flush();
			sock.shutdownOutput();
		}


		/**
		 * Write the supplied bytes up to n.
		 * @param buff
		 * @param n
		 */
		@SneakyThrows
		public void write(byte[] buff, int n) {
			dos.write(buff, 0, n);
		}
	} 

	/**
	 * Message timer class for unacknowledged messages.
	 */
	public class MessageTimer extends Timer {
		/** The message. */
		private Message message;

		/** Create instance. */
		public MessageTimer(Message message) {
			this.message = message;
		}

		/** Get the message. 
		 * @return a Message. 
		 */
		public Message getMessage() {
			return message;
		}
	}

	/** The send symbol. */
	public final static String SEND = "\u27A3";

	/** Animation display number */
	private static int bangle = 0;

	/** The canvas chat button. */
	private LayerImageView canvasChat;

	/** The clips Audio button. */
	private LayerImageView clips;

	/** The send image camera photo uri. */
	private Uri cameraPhotoUri;

	/** The chat view grid. */
	private ChatWebView chatView;

	/** The back button timer. */
	private Timer back;

	/** The message identifier. */
	private Integer messageId;

	/** Is a groupchat? */
	private boolean isGroup;

	/** The user input editor. */
	private EditText editText;

	/** The main relative layout. */
	private RelativeLayout mainLayout;

	/**
	 * Maps a chat entry id to the timer that raises its resend prompt. The timer also holds the
	 * message, so a resend can reuse it without a database read. The map is created in onCreate,
	 * and its timers cancelled, cleared and set to null in onDestroy.
	 */
	private Hashtable<Long, MessageTimer> pendingMessageTimer;

	/** The send button. */
	private LayerImageView send;

	/** The bottom back linear layout containing the input area and send. */
	private LinearLayout svLayout;

	/** The peer group chat participants.  */
	private Set<String> groupChatSet;

	private BlatView smsSendHelper;

	private android.support.v7.view.ActionMode mActionMode;

	private Menu menu;

	public Boolean isGL = null;

	/**
	 * Add a file entry.
	 * @param path
	 * @param type
	 * @param name
	 * @return
	 * @throws IOException
	 */
	private FileEntry addFileEntry(final String path, final int type, final String name) throws IOException {
		final FileEntry entry = getFileChatEntry(path, name, type);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {	
				addChatEntry(entry);

			}});
		return entry;
	}

	/**
	 * Create the condensed chat visual.
	 */
	private void createChatView() {
		// The GL service is started before any views are built.
		startGLService();
		chatView = new ChatWebView(this, contact);
		// Sizes scale with screen width. At 1080 px, sendSize is 151 and iconSize is 108.
		int sendSize = (int) (LayoutUtils.getScreenWidth() * 0.14);
		int iconSize = (int) (LayoutUtils.getScreenWidth() * 0.1);

		final LayerImageView sendTextAudio = new LayerImageView(this);
		final LayerImageView send3GLText = new LayerImageView(this);

		LayerImageView vrButton = new LayerImageView(this);
		vrButton.setImageResource(R.drawable.stk);
		vrButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendVR();
			}
		});

		// Enabling send also shows a companion button: the 3G button above SDK 18, the text-audio
		// button otherwise. Disabling hides only the 3G button.
		send = new LayerImageView(this) {
			@Override
			public void setEnabled(boolean isEnabled) {
				super.setEnabled(isEnabled);
				if (isEnabled) {
					if (Build.VERSION.SDK_INT > 18) {	
						send3GLText.setVisibility(LayerImageView.VISIBLE);
					} else {
						sendTextAudio.setVisibility(LayerImageView.VISIBLE);
					}
				} else {
					send3GLText.setVisibility(LayerImageView.INVISIBLE);
				}				
			}
		};
		send.setImageResource(R.drawable.send);

		editText = new ValidatingEditText(this,send);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE
				| InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendButton();
			}
		});

		LayerImageView textStyleButton = new LayerImageView(this);
		textStyleButton.setImageResource(R.drawable.sext);
		textStyleButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				nextActivity(TextStyleActivity.class);
			}
		});

		clips = new LayerImageView(this);
		clips.setImageResource(R.drawable.audio);
		clips.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startAudioClip();
			}
		});
		
		canvasChat = new LayerImageView(this);
		canvasChat.setImageResource(R.drawable.draw);
		canvasChat.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				Intent i = new Intent(SleekActivity.context, ChatDrawActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra(IntentKey.USERID_KEY.toString(), contact.getUserId());
				i.putExtra(IntentKey.GROUPCHAT_KEY.toString(), groupChat);
				SleekActivity.context.startActivity(i);	
			}
		});		

		sendTextAudio.setImageResource(R.drawable.sendtextaudio);
		sendTextAudio.setVisibility(LayerImageView.INVISIBLE);
		sendTextAudio.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String typed = editText.getText().toString();
				// Blank or whitespace-only text is ignored. The entry is shown before the message
				// goes out, and a failing toEntity is ignored so the SMS is still sent.
				if (!StringUtils.isBlank(typed.trim())) {
					editText.setText("");
					String sendString = EntryRequest.escapeText(typed);
					int status = EntryFactory.DeliveryStatus.SENT.getCode();
					
					TextAudioEntry entry = new TextAudioEntry(new Date(), contact.getUserId(), contact.getUserId(), status, sendString, false, null, 0);
					PendingMessage message = new PendingMessage(contact.getUserId(), sendString, entry.getRowId(), entry.getDate().getTime());
					addChatEntry(entry);
					try {
						message.toEntity(false, EntryFactory.DeliveryStatus.SENT, contact.getUserId());
					} catch (Exception se) {
					}
					sendSmsTextMessage(message);
					hideInput();
				}
			}
		});

		send3GLText.setImageResource(R.drawable.g);
		send3GLText.setVisibility(LayerImageView.INVISIBLE);
		send3GLText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				send3G();
			}
		});

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(20, 0, 0, 0);

		LinearLayout iconRow = new LinearLayout(this);
		iconRow.setOrientation(LinearLayout.HORIZONTAL);
		iconRow.addView(textStyleButton, LayoutUtils.sizedHorizontalMarginParams(iconSize, iconSize, 20, 0));
		iconRow.addView(clips, LayoutUtils.sizedHorizontalMarginParams(iconSize, iconSize, 20, 0));
		iconRow.addView(canvasChat, LayoutUtils.sizedHorizontalMarginParams(iconSize, iconSize, 20, 0));		
		iconRow.addView(vrButton, LayoutUtils.sizedHorizontalMarginParams(iconSize, iconSize, 20, 0));
		iconRow.addView(sendTextAudio, LayoutUtils.sizedHorizontalMarginParams(iconSize, iconSize, 20, 0));
		iconRow.addView(send3GLText, LayoutUtils.sizedHorizontalMarginParams(iconSize, iconSize, 20, 0));

		LinearLayout inputRow = new LinearLayout(this);
		inputRow.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		editParams.weight = 0.8f;
		inputRow.addView(editText, editParams);

		LinearLayout.LayoutParams sendParams = LayoutUtils.sizedHorizontalMarginParams(sendSize, sendSize, 0, 0);
		sendParams.gravity = Gravity.BOTTOM;

		inputRow.addView(send, sendParams);

		iconRow.setBackgroundColor(Color.WHITE);
		inputRow.setBackgroundColor(Color.WHITE);

		svLayout = new LinearLayout(this);
		svLayout.setOrientation(LinearLayout.VERTICAL); 

		svLayout.addView(chatView, LayoutUtils.weightedFillParams80);
		svLayout.addView(iconRow);
		svLayout.addView(inputRow, rowParams);
		svLayout.setBackgroundColor(Color.WHITE);

		inputRow.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		iconRow.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		svLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		// The helper view is added before svLayout, so the input area is drawn above it.
		if (contact.isSmsOnly()) {
			smsSendHelper = new BlatView(this, contact.getUserId());
			mainLayout.addView(smsSendHelper, LayoutUtils.fillParentRelativeParams);
		} 

		mainLayout.addView(svLayout, LayoutUtils.fillParentRelativeParams);
	}

	/**
	 * Disable the profile and call menu.
	 */
	private void disableForGroupMenu() {
		menu.removeItem(R.id.menu_call);
		menu.removeItem(R.id.view_profile);		
	}

	/**
	 * Get the appropriate background image file.
	 * @param path
	 * @return
	 */
	private String getDecentImageFile(String path) {
		try {
			// Without an open peer channel, the image is resized into a new PNG in the background
			// dir, named by the current time in milliseconds. On any failure the original path is
			// kept.
			if (!PeerFacade.isChannelOpen(contact.getUserId())) {
				path = BitmapUtils.resizeAndSave(path, MediaCache.getBgDir() + "/" + (new Date()).getTime() + ".png", 800, 3);
			}
		} catch (Exception e) {ErrorLogger.log(e);}   
		return path;
	}

	/**
	 * Build a FileChatEntry instance from the supplied parameters.
	 * 
	 * @param filePath
	 * @param name
	 * @param type
	 * @return
	 * @throws IOException
	 */
	private FileEntry getFileChatEntry(String filePath, String name, int type) throws IOException {
		FileEntry entry = null;
		// Type 4 is audio, and 3 and 15 are images. Any other type returns null.
		switch (type) {
		case 4:
			entry = new AddAudioFileEntry(new Date(), contact.getUserId(), contact.getUserId(), 1, name, false, filePath);
			break;
		case 3:
		case 15:
			filePath = getDecentImageFile(filePath);
			entry = MediaCache.saveThumbnailFileSized(filePath, contact.getUserId(), name, false, contact.getUserId(), 1000, 60);
			break;
		}
		return entry;
	}

	/**
	 * Hide the input keyboard.
	 */
	private void hideInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/** 
	 * Remove any layout associated with the chat display.
	 */
	private void removeChat() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Each teardown step has its own try, so one failure does not skip the rest. When
				// already on the UI thread, this runs immediately.
				try {
					if (chatView != null) {
						chatView.destroy();
					}
				} catch (Exception e) {
					ErrorLogger.log(e);
				}
				try {
					if (smsSendHelper != null) {
						smsSendHelper.destroyView();
					}
				} catch (Exception e) {
					ErrorLogger.log(e);
				}
				try {
					if (mainLayout != null) {
						mainLayout.removeAllViews();
					}
				} catch (Exception e) {
					ErrorLogger.log(e);
				}
				chatView = null;
				smsSendHelper = null;
			}});
	}

	/**
	 * Save the current text being edited by the user so that
	 * they can retrieve it if needed and continue editing.
	 */
	private void saveText() {
		if (editText != null) {
			String s = editText.getText().toString();
			// Blank text is not stored, so any text saved earlier stays.
			if (StringUtils.isNotBlank(s)) {
				ContactRegistry.putDraft(contact.getUserId(), s);
			}
		}
	}


	/**
	 * Send an image to the number with an MMS intent.
	 * 
	 * @param number
	 * @param fileName
	 */
	private void sendMMSIntent(String number, String fileName) {
		Intent i = new Intent(Intent.ACTION_SEND);
		// Uri.encode escapes the number, so a leading '+' becomes "%2B".
		i.setData(Uri.parse("smsto:" + Uri.encode(number)));
		i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + fileName));
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setType("image/*");
		context.startActivity(i);
	}

	/**
	 * Handle the sending of a media file over the internet
	 * @param data
	 * @param type
	 * @param name 
	 */
	private void sendMediaFile(Uri data, int type, Intent intent, String fileName, String name) {
		try {
			FileEntry entry = addFileEntry(fileName, type, name);
			entry.getRowId();
			// Images are sent as script entries and audio as file entries. Other types send
			// nothing, and failures are only logged.
			if (type == 3 || type == 15) {
				contact.getSender().sendEntry(context, contact, (ScriptEntry) entry);
			} else if (type == 4) {
				contact.getSender().sendFileEntry(context, contact, entry);
			} 
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	/**
	 * send Sms text message
	 * @param message
	 */
	private void sendSmsTextMessage(MessageBase message) {
		SmsContact smsContact = getContact();
		smsContact.setLastAction(null);
		try {
			smsContact.getSender().send(this, smsContact.getUserId(), (Message) message);
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	/** 
	 * Send a text message to the contact.
	 * @param message
	 */
	private void sendTextMessage(final Long messageId, final Message message) {
		sendSmsTextMessage(message);
		startPendingTimer(messageId, message);
	}

	/**
	 * show messages
	 * @param v
	 * @param visibility
	 */
	private void setVisibility(View v, int visibility) {
	}

	/**
	 * Show resend message dialog.
	 * @param messageId
	 */
	private void showResendChatMessage(final long messageId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {	
				chatView.showResendBlatMessage(messageId);			
			}});
	}

	/**
	 * Start the GL service for the contact.
	 */
	private void startGLService() {
		GLService.start(this, contact.getUserId());
	}

	/**
	 * Start a timer to resend messages that have not been acknowledged.
	 * @param messageId
	 * @param message
	 */
	private void startPendingTimer(final long messageId, Message message) {
		MessageTimer timer;
		// A timer already held for this id is reused, so a resend schedules a new task on it
		// instead of starting another timer thread.
		if (pendingMessageTimer.containsKey(messageId)) {
			timer = pendingMessageTimer.get(messageId);
		} else {
			timer = new MessageTimer(message);
		}
		// If removeResendChatMessage does not cancel the timer within 300 ms, the resend prompt is
		// shown for this id.
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				showResendChatMessage(messageId);
			}};
			pendingMessageTimer.put(messageId, timer);
			timer.schedule(task, 300);
	}

	/**
	 * Stop the g text service.
	 */
	private void stopGLService() {
		try {
			GLService.stop(this);
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	/**
	 * Add an entry to the list of chat messages.
	 */
	public void addChatEntry(ScriptEntry se) {
		chatView.showMessage(se);
		restartInactivityTimer();
	}

	/**
	 * Add a contact to the group chat.
	 * @param contactName
	 * @param title
	 */
	public void addContactToGroupChat(String contactName, String title) {
		Contact c = new Contact<>();
		c.setNormalized(contactName);
		c.setDisplayName(title);
		groupChat.getTracks().add(c);
		groupChatSet.add(contactName);
	}	

	/**
	 * Request the camera permission if it is not granted.
	 * @return true when the permission was requested.
	 */
	public boolean checkPermissions() {
		boolean requested = false;
		// Runtime permissions exist from API 23. Request code 1 is matched in
		// onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT >= 23
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
			requested = true;
		}
		return requested;
	}

	/**
	 * Send the failed message by sms when the contact went offline.
	 */
	@Override
	public void contactOffline(Exception e) {
		super.contactOffline(e);
		// Only a MessageException carries the failed message. The contact is switched to SMS and
		// that message is sent again that way.
		if (e instanceof MessageException) {
			setSms(true);
			sendSmsTextMessage(((MessageException) e).getError());
		}
	}

	/**
	 * Enable the group chat feature.
	 */
	public void enableGroupChat() {
		isGroup = true;
	}

	/**
	 * Get the image of the activity switch.
	 * @return drawable id.
	 */
	@Override
	protected int getActivitySwitchImageId() {
		return R.drawable.draw;
	}

	/**
	 * Return the Activity class to switch to from this chat activity.
	 * @return class
	 */
	@Override
	protected Class getChatActivitySwitch() {
		return CanvasChatActivity.class;
	}


	/**
	 * Get the layout id of this activity.
	 */
	@Override
	public int getID() {
		return R.layout.activity_chat;
	}

	/**
	 * Get menu levels.
	 */
	@Override
	protected int getMenuId() {
		return R.menu.chat;
	}

	/**
	 * Get the handler for chat messages. 
	 */
	@Override
	protected ChatMemberHandler getMessageHandler() {
		return new ChatHandler(this);
	}

	/**
	 * Actually navigate to the previous activity.
	 */
	public void goNow() {
		// Cancelling first stops the pending 12-second finish from firing after this one.
		TimerUtils.cancelTimer(back);
		finish();        
	}


	/**
	 * Handle acquiring the media from one of many sources.
	 * @param requestCode
	 * @param resultCode
	 * @param resultIntent
	 */
	@Override
	protected void handleActivityResult(int requestCode, int resultCode,
			Intent resultIntent) {
		super.handleActivityResult(requestCode, resultCode, resultIntent);
		// 2424 is the VR scene request from sendVR, and its result only clears the editor. A 2424
		// result with no intent falls through to the last branch and is ignored.
		if (requestCode == VRSceneActivity.VRCODE && resultIntent != null) {
			editText.setText("");
		} else {
			Uri data = null;
			String fileUri = null;
			// Codes below 15 are media picks whose uri comes from the result intent.
			if (requestCode < 15) {
				data = resultIntent.getData();
				try {
					fileUri = AppUtils.resolveRealPath(context, data);
				} catch (Exception e) {
					ErrorLogger.log(e);
				}

			} else if (requestCode == 15) {
				requestCode = 3;
				data = cameraPhotoUri;
				fileUri = data.toString().replace("file://", "");
				try {
					fileUri = URLDecoder.decode(fileUri, "UTF-8");
				} catch (Exception e) {
					ErrorLogger.log(e);
				}
			} else {
				return;
			}
			String name = AppUtils.resolveFileName(context, data, fileUri);            
			// Cleared so a later camera result cannot reuse this photo.
			cameraPhotoUri = null;
			sendMediaFile(data, requestCode, resultIntent, fileUri, name);
		}
	}

	/**
	 * Flush the messages on the chat display.
	 * Handler for Chat or Group display message types.
	 */
	public void handleProcessEntry() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {	
				try {
					chatView.flushPendingMessages();
					restartInactivityTimer();
				} catch (Exception e) {
					ErrorLogger.log(e);
				}
			}});
	}

	/**
	 * Handle the incoming canvas path drawing message from the contact.
	 */
	public void handleRemoteDrawMessage() {
		handleDisplayTask();
	}


	/**
	 * Handle the dead time of the app use.
	 */
	@Override
	protected void inactive() {
		onBackPressed();	
	}

	/**
	 * Check if the contact is a group or single chat.
	 */
	@Override
	public boolean isChatMemberContact(Intent i) {
		boolean out = false;
		if (isGroup) {
			// In group mode the intent matches only when its group chat extra is non-blank and
			// equals the contact's user id. The short-circuit keeps a missing extra from reaching
			// equals.
			String user = i.getStringExtra(IntentKey.GROUPCHAT_KEY.toString());        	
			out = StringUtils.isNotBlank(user);
			out = out && user.equals(contact.getUserId());
		} else {
			out = super.isChatMemberContact(i);
		}
		return out;
	}

	/**
	 * Show a text image built from the supplied message.
	 * 
	 * @param cm
	 */
	public void logoutSend(ChatTextMessage cm) {
		int status = EntryFactory.DeliveryStatus.SENT.getCode();
		sendTextImage(new TextImageEntry(new Date(), contact.getUserId(), "", status, cm.getText(), cm.getStyleClasses(), 
				cm.getColor(), cm.getColor2(), "", cm.getText(), 1L));
	}

	/**
	 * Handle the backpressed event.
	 */
	@Override
	public void onBackPressed() {
		// The back timer also marks that leaving has begun, so further presses do nothing. Text is
		// saved first so onCreate can restore it.
		if (back == null) {
			saveText();
			back = new Timer();
			// With ISGL_KEY at 1, the GL service is opened and the activity finishes after 12
			// seconds unless goNow finishes it earlier.
			if (Preferences.getInt(PrefKey.ISGL_KEY, 0) == 1) {
				back.schedule(new TimerTask() {
					@Override
					public void run() {
						finish();
					}
				}, 12000);
				GLService.open(this);
			} else {
				finish();
			}
		}
	}

	/**
	 * Create the chat display.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {   
		super.onCreate(savedInstanceState);   
		if (savedInstanceState != null) {
			cameraPhotoUri = savedInstanceState.getParcelable("cameraPhotoUri");
		}
		SpeechPlayer.initEngine(this);
		Context context = getContext();
        // Camera permission is asked for only on devices with a camera.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
        	if (checkPermissions()) {
        		
        	}
        }
        
		getIntent().getStringExtra(AppLinks.IntentKey.SMS_KEY.toString());
		String sendSms = getIntent().getStringExtra("SENDSMS");
		// A non-blank SENDSMS extra shows the invite dialog, and OK sends the header by SMS.
		if (StringUtils.isNotBlank(sendSms)) {
			Toast.makeText(this, R.string.noapprunning, Toast.LENGTH_LONG).show();
			TextView message = new TextView(this);
			message.setText(AppContext.getString(R.string.sendinvite) + contact.getUserId());
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(message)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								SmsSender.sendHeader(SleekActivity.context, contact.getUserId());
							}
					});
			builder.create().show();
		}
		mainLayout = (RelativeLayout) findViewById(getID());

		super.displayTaskManager = new ChatTimer(this);

		pendingMessageTimer = new Hashtable<Long, MessageTimer>();
		EntryRegistry.ensureQueue(contact.getNormalized());
		// A chat opened with a group list runs as that group, set before the menu is created.
		groupChat = (Playlist) getIntent().getSerializableExtra(IntentKey.GROUPLIST_KEY.toString());
		if (groupChat != null) {
			groupChatSet = new HashSet<String>();
			enableGroupChat();
		}
		try {
			createChatView();
		} catch (Exception e) {
			ErrorLogger.log(e);
			finish();
		}
		try {
			ClipRegistry.loadClips(getAssets(), getPackageName());
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		chatView.reloadPage();

		// The text stored by saveText is taken back now that editText exists.
		String text = ContactRegistry.takeDraft(contact.getUserId());
		if (text != null) {
			editText.setText(text);
		}
		// The handler is registered last, after chatView and editText are built. onStop clears it
		// and onRestart sets it again.
		MessageBroadcastReceiver.getInstance().setChatHandler(broadcastHandler);
	}

	/**
	 * Handle the menu that is shown so user can choose options.
	 * @param menu
	 * @return boolean to continue.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean  result = super.onCreateOptionsMenu(menu);
		// Kept so disableForGroupMenu can remove items. That removal happens only here, so group
		// items are hidden only if isGroup is set before the menu is created.
		this.menu = menu;
		if (isGroup) {
			disableForGroupMenu();
		}
		// When the bottom row shows its icons, the duplicate send, stk and g menu items are
		// removed.
		if (!(InitialActivity.isNoIcons)) {		    
		    this.menu.removeItem(R.id.send);
		    this.menu.removeItem(R.id.stk);
		    this.menu.removeItem(R.id.g);
		}
		return result;
	}

	/**
	 * Handle destroy by closing all resources.
	 */
	@Override
	protected void onDestroy() {	
		TimerUtils.cancelTimer(back);
		stopGLService();
		try {
			removeChat();
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		isGroup = false;
		MessageBroadcastReceiver.getInstance().clearChatHandler(broadcastHandler);
		try {
			SpeechPlayer.releaseEngine();
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		if (pendingMessageTimer != null) {
			for (MessageTimer timer : pendingMessageTimer.values()) {
				TimerUtils.cancelTimer(timer);
			}
			pendingMessageTimer.clear();
		}
		mainLayout = null;
		editText = null;
		clips = null;
		send = null;
		context = null;
		groupChat = null;
		pendingMessageTimer= null;
		isRestartGL = false;
		try {
			MusicPlayer.stopLoopingTrack();
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		super.onDestroy();
		System.gc();
	}

	/**
	 * Handle low memory event.
	 */
	@Override
	public void onLowMemory() {
		// Clears the chat display and restarts the GL service around super.onLowMemory.
		chatView.clearBlat();
		stopGLService();
		super.onLowMemory();
		startGLService();
		LayoutUtils.showToast(this, R.string.clearmemory);
	}

	/**
	 * Handle the event of the user selecting an item from the options menu.
	 * @param item from the menu to process.
	 * @return boolean to continue.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.send:
			sendButton();
			break;
		case R.id.stk:
			sendVR();
			break;
		case R.id.g:
			send3G();
			break;
		case R.id.trans:
			Intent i = new Intent(getApplicationContext(), LangActivity.class);
			i.putExtra(IntentKey.USERID_KEY.toString(), contact.getUserId());
			startActivity(i);
			break;
		case R.id.file:
			AttachmentDialog.showAttachMenu(this);
			break;
		case R.id.action_clear:    			
			try {
				MediaCache.deleteCached(contact.getUserId());
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
			chatView.clearBlat();			
			break;
		case R.id.timestamp:    			
			chatView.toggleTime();
			break;
		case R.id.rtc:
			if (contact == null)  {
				break;
			}
			// A usable peer channel, an existing connection or no network each stop here with a
			// toast. Only otherwise is a peer connection started.
			if (PeerFacade.isChannelUsable(contact.getUserId())) {
				LayoutUtils.showToast(this, R.string.ppattempt);
				break;
			} else if(contact.getSender().isConnected()) {
				LayoutUtils.showToast(this, R.string.alreadyconnected);
				break;
			} else if (!NetworkUtils.isNetworkAvailable()) {
				LayoutUtils.showToast(this, R.string.noconnect);
				break;
			} else {
				contact.getSender().connectPeer(contact.getUserId());
				LayoutUtils.showToast(this, R.string.establishp2p);
			}
			break;
		case R.id.privacy:
			AppUtils.openSiteHome(this);
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	private boolean isRestartGL = false;
	
	/**
	 * Handle the pause event.
	 */	
    @Override
    protected void onPause() {
    	super.onPause();
    }

	/**
	 * Check the result of the permissions request back from the user.
	 * @param requestCode
	 * @param permissions
	 * @param grantResults
	 */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // An empty result means the request was cancelled, and it is treated as a denial.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    LayoutUtils.showToast(this, R.string.permissions);
                }
                break;
            }
            default:
                break;
        }
    }
    
	/**
	 * Prepare to display the chat again.
	 */
	@Override 
	protected void onRestart() {
		MessageBroadcastReceiver.getInstance().setChatHandler(broadcastHandler);
		super.onRestart();
	}

	/**
	 * Handle the resume event.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		SpeechPlayer.initEngine(this);
		// Pending messages are flushed before scrolling so the newest entry is in view.
		chatView.flushPendingMessages();
		chatView.scrollToBottom();
		if (isRestartGL) {
			startGLService();
			isRestartGL = false;
		}
	}

	/**
	 * Handle the event of saving the use input text so it is not lost.
	 *
	 * @param outState
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Text goes to the contact registry rather than the bundle, and onCreate reads it back. The
		// photo the camera is writing goes in the bundle, for its result to a screen made anew.
		saveText();
		outState.putParcelable("cameraPhotoUri", cameraPhotoUri);
	}

	/**
	 * Handle the start of this activity.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Contact cm = getContact();
		// The online/offline hint applies to single chats only.
		if (!isGroup) {
			if (cm.isOnline()) {
				setOnlineContact();
			} else {
				setOfflineContact();
			}
		}		
	}

	/**
	 * Handle the stop event of stopping the speech service.
	 */
	@Override
	protected void onStop() {
		MessageBroadcastReceiver.getInstance().clearChatHandler(broadcastHandler);
		SpeechPlayer.stopSpeech();
		try {
			MusicPlayer.stopAll();
		} catch (Exception e) {}
		chatView.resetAudioClip();
		super.onStop();
	}

	/**
	 * Remove the layout for the pending message send.
	 * 
	 * @param messageId
	 */
	public void removeResendChatMessage(final Long messageId) {
		if (messageId == null) return;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {	
				chatView.removeResendBlatMessage(messageId);
			}});
		// The timer is removed as well as cancelled. A cancelled Timer rejects new tasks, so a
		// later send for this id must get a fresh one.
		if (pendingMessageTimer.containsKey(messageId)) {
			TimerUtils.cancelTimer(pendingMessageTimer.remove(messageId));
		}
	}

	/**
	 * Save the contact drawing and display it to the user.
	 */
	public void saveAndDisplayContactDraw() {		
		try {
			runOnUiThread(new Runnable() {
				public void run() {
					chatView.jumpToUnread();
					chatView.flushPendingMessages();
				}
			});
			displayTaskManager.start();
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	/**
	 * Handle send 3G TTS text.
	 */
	protected void send3G() {
		String typed = editText.getText().toString();
		if (!StringUtils.isBlank(typed.trim())) {
			editText.setText("");
			typed = EntryRequest.escapeText(typed);
			// Length is checked after escapeText. For example, 59 chars go to GLService lowercased,
			// while 60 or more are sent as ordinary text.
			if (typed.length() < 60) {
				GLService.startWithText(this, typed.toLowerCase(), contact.getUserId());
			} else {
				// For long text the gf font style is forced for this one send only. Both
				// preferences are set before sendText, which reads them, and restored right after.
				// This branch returns before hideInput.
				String style = (String) Preferences.getValue(PrefKey.TEXTSHADOW_KEY);
				if (!EntryFactory.FontStyle.gf.toString().equals(style)) {
					Preferences.putValue(PrefKey.TEXTSHADOW_KEY, EntryFactory.FontStyle.gf.toString());
					String classes = (String) Preferences.getValue(PrefKey.TEXTSTYLECLASSES_KEY);
					Preferences.putValue(PrefKey.TEXTSTYLECLASSES_KEY, classes + " " + EntryFactory.FontStyle.gf.toString());
					sendText(typed);
					Preferences.putValue(PrefKey.TEXTSTYLECLASSES_KEY, classes);
					Preferences.putValue(PrefKey.TEXTSHADOW_KEY, style);
					return;
				} else {
					sendText(typed);
				}
			}
			hideInput();
		}
	}

	/**
	 * Send the Bangle animation to the contact's Chat.
	 */
	public void sendBangle() {
		SmsContact smsContact = getContact();
		smsContact.setLastAction(null);
		int status = EntryFactory.DeliveryStatus.SENT.getCode();
		// The static counter cycles animation numbers 0 to 3 across all chat instances. For
		// example, the fifth call sends 0 again.
		int animation = bangle % 4;
		AddAnimEntry entry = new AddAnimEntry(smsContact.getUserId(), "", status, 
				Integer.toString(animation), false, null, new Date());
		bangle++;
		// The entry is shown before sending. A send failure is only logged, and the animation
		// still plays locally.
		addChatEntry(entry);
		try {
			StatusMessage statusMessage = new StatusMessage(smsContact.getUserId(), animation, entry.getRowId(), entry.getDate().getTime()); 
			smsContact.getSender().send(this, smsContact.getUserId(), statusMessage);
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		chatView.showAnimation(animation);
	}

	/**
	 * Send the text of the editor, translated when the contact has a language set.
	 */
	protected void sendButton() {
		final String typed = editText.getText().toString();
		if (StringUtils.isNotBlank(typed.trim())) { 				
			hideInput();
			// With no language code the text is sent as typed, and "slang" is converted locally.
			// Any other code is translated on a worker thread, off the UI thread.
			if (contact.getLangCode() == null) {
				String escaped = EntryRequest.escapeText(typed);	
				sendText(escaped);
			} else if (contact.getLangCode().equals("slang")) {
				String slangText = SlangTranslator.toSlang(typed);
				String escaped = EntryRequest.escapeText(slangText);	
				sendText(escaped);	
			} else {
				new Thread() {
					public void run() {	
						String peerLang = Preferences.getString(PrefKey.TRANSLOCALE_KEY, Locale.getDefault().getLanguage());
						String encoded = typed;
						try {
							// Translates from the TRANSLOCALE_KEY preference, which defaults to
							// the device language, into the contact's code. On failure the
							// untranslated text is sent.
							encoded = Translator.translate(encoded, peerLang, contact.getLangCode());
						} catch (Exception e) {
						}
						final String txt = encoded;
						// sendText touches views, so it runs back on the UI thread.
						runOnUiThread(new Runnable() {
							public void run() {
								sendText(EntryRequest.escapeText(txt));
							}
						});
					}							
				}.start();
			}
			// The editor is cleared at once, because the worker thread holds its own final copy of
			// the text.
			editText.setText("");
		}
	}

	/**
	 * Send a file to every member of the group chat. 
	 * @param context
	 * @param uri
	 * @param requestCode
	 * @param name
	 * @param path
	 */
	protected void sendFile(Context context, Uri uri, int requestCode, String name, String path) {
		InputStream cin = null;
		List<GroupSend> list = new ArrayList<GroupSend>();
		try {			
			File f = new File(path);			
			// A path that exists on disk is read directly. Otherwise the content uri is opened
			// through the resolver.
			if (f.exists()) {
				cin = new FileInputStream(f);
			} else {
				cin = new BufferedInputStream(context.getContentResolver().openInputStream(uri));
			}	
			String headers = UserSession.getUserId() + "\u001d" + requestCode + 
			"\u001d" + groupChat.getPlaylistId() + "\u001d" + name;

			// Each member's address is used as the host to connect to. A member that fails to
			// connect is closed and left out of the list, so the file still reaches the others.
			for (Contact con : (List<Contact>) groupChat.getTracks()) {
				GroupSend gs = new GroupSend();
				try {
					gs.init(con.getIpAddress(), headers);
					list.add(gs);
				} catch (Exception e) {
					ErrorLogger.log(e);
					gs.close();
				}
			}
			byte[] buff = new byte[3072]; 
			int nr = 0;
			// Each chunk goes to every connected member before the next read. nr is the count
			// actually read, so the last, shorter chunk sends only its valid bytes. For example, a
			// 7000-byte file goes out as 3072, 3072 and 856.
			while ((nr = cin.read(buff)) > -1) {
				for (GroupSend g : list) {
					try {
						g.write(buff, nr);
					} catch (Exception e) {
						ErrorLogger.log(e);
						g.close();
					}
				}
			}
			// Half-closing the output after the loop marks end of file for each receiver.
			for (GroupSend g : list) {
				try {
					g.shutdown();
				} catch (Exception e) {
					ErrorLogger.log(e);
				}
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		} finally {
			// The input stream and every connection are closed even when reading or sending
			// throws.
			NetworkUtils.closeQuietly(cin);
			for (GroupSend g : list) {
				g.close();
			}
		}
	}

	/**
	 * Store and display the text message.
	 * @param text
	 */
	protected void sendText(String text) {
		String fontStyle = (String) Preferences.getValue(PrefKey.TEXTFONZTYLE_KEY);
		// A lower-case font wins over an upper-case one, so at most one case change is applied.
		if (EntryFactory.isLowerCaseFont(fontStyle)) {
			text = text.toLowerCase();
		} else if (EntryFactory.isUpperCaseFont(fontStyle)) {
			text = text.toUpperCase();
		}
		String styleClasses = "";
		int styleFx = ((Integer)Preferences.getValue(PrefKey.TEXTSTYLEFX_KEY)).intValue();
		styleClasses = (String) Preferences.getValue(PrefKey.TEXTSTYLECLASSES_KEY);
		String textColor = Preferences.getValue(PrefKey.TEXTCOLOR_KEY) + "";
		Integer secondTextColor = (Integer) Preferences.getValue(PrefKey.TEXTCOLOR2_KEY);
		String selectedAction = (String) Preferences.getValue(PrefKey.TEXTACTION_KEY);
		int status = EntryFactory.DeliveryStatus.SENT.getCode();
		// Style preferences are read at call time, which lets send3G change them around this call.
		ScriptEntry entry = EntryFactory.createEntry(styleFx, new Date(), contact.getUserId(), "", status, text, false, styleClasses, textColor, secondTextColor, selectedAudioClip, text, selectedAction);  		
		// SMS-only contacts get the entry rendered by smsSendHelper, with no pending timer. Others
		// send a ChatTextMessage carrying the entry's id and time, and that id keys the resend
		// timer.
		if (contact.isSmsOnly()) {
			TextImageEntry imageEntry = new TextImageEntry(new Date(), contact.getUserId(), "", status, text, styleClasses, textColor, 
					secondTextColor, selectedAudioClip, text, 1L);
			smsSendHelper.onFrameReady(imageEntry);
		} else {
			ChatTextMessage message = ChatTextMessage.create(contact.getUserId(), text, styleFx, styleClasses, textColor, secondTextColor, selectedAudioClip, text, selectedAction, entry.getRowId(), entry.getDate().getTime());
			sendTextMessage(entry.getRowId(), message);
		}
		addChatEntry(entry);
		// Reset so the chosen clip goes with this one message only.
		selectedAudioClip = "";
	}

	/**
	 * Show a text image on the screen and send it as well.
	 * @param se entry to the send
	 */
	public void sendTextImage(final ScriptEntry se) {
		// A null entry is ignored. The helper view is created on first use.
		if (se != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (smsSendHelper == null) {
						smsSendHelper = new BlatView(ChatActivity.this, contact.getUserId());
						mainLayout.addView(smsSendHelper, LayoutUtils.fillParentRelativeParams);
						// Here the helper is added after svLayout, so svLayout is brought back to
						// the front to keep the input above it.
						svLayout.bringToFront();
					}
					smsSendHelper.onFrameReady(se);
				}
			});
		} 
	}

	/**
	 * Try to resend the message.
	 * @param messageId
	 */
	public void sendTextMessage(Long messageId) {
		MessageTimer timer = pendingMessageTimer.get(messageId);
		if (timer == null) {
			// With no timer held, the message is loaded from the database by id and kept in a new
			// timer for the retry.
			Message message = ChatDatabase.getMessageById(messageId.longValue()).getMessage();
			timer = new MessageTimer(message);
			pendingMessageTimer.put(messageId, timer);
		}
		sendTextMessage(messageId, timer.getMessage());
	}

	/**
	 * Open the VR scene with the current text.
	 */
	protected void sendVR() {
		String typed = editText.getText().toString();
		Intent i = new Intent(getApplicationContext(), VRSceneActivity.class);
		i.putExtra(IntentKey.USERID_KEY.toString(), contact.getUserId());
		i.putExtra(IntentKey.CONTACT_MSG_KEY.toString(), EntryRequest.escapeText(typed));
		startActivityForResult(i, VRSceneActivity.VRCODE);
	}

	/**
	 * Set the uri of the photo taken by the camera.
	 * @param uri
	 */
	public void setCameraPhotoUrl(Uri uri) {
		cameraPhotoUri = uri;       
	}

	/**
	 * Set the chat identifiers.
	 * @param blatId
	 * @param groupId
	 */
	public void setChatLogId(String blatId, String groupId) {
	}

	/**
	 * Show the sms hint when the contact is offline.
	 */
	@Override
	protected void setOfflineContact() {
		if (editText != null) {
			editText.setHint(R.string.sendSms);
		}
	}

	@Override
	protected void setOnlineContact() {
		editText.setHint(R.string.write_message);
	}

	/**
	 * Set remote screen size
	 * @param width shared
	 * @param height shared
	 */
	public void setRemoteScreen(int width, int height) {
	}

	/**
	 * Set the talk button color.
	 * @see org.garvovia.fon.activity.AbstractVoiceActivity#setTalkButtonColor(int)
	 */
	@Override
	protected void setTalkButtonColor(int color) {
		super.setTalkButtonColor(color);
	}

	/**
	 * Show a bangle animation.
	 * @param i
	 */
	public void showBangle(int i) {
		chatView.showAnimation(i);
	}

	/**
	 * Show the canvas chat activity.
	 */
	public void showCanvasActivity() {
		SmsContact c = getContact();	
		Intent i = new Intent(this, CanvasChatActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra(IntentKey.IP_KEY.toString(), c);
		i.putExtra(MessageType.CANVASPATH_MESSAGE.getKey(), true);
		startActivity(i);
	}

	/**
	 * @see org.garvovia.fon.activity.AbstractVoiceActivity#updateInternetDisplay()
	 */
	@Override
	protected void updateInternetDisplay() {
		super.updateInternetDisplay();
		runOnUiThread(new Runnable() {
			public void run() {	
				canvasChat.setVisibility(LayerImageView.VISIBLE);
			}
		});	
	}

	/**
	 * @see org.garvovia.fon.activity.AbstractVoiceActivity#updateSMSDisplay()
	 */
	@Override
	protected void updateSMSDisplay() {
		super.updateSMSDisplay();
		runOnUiThread(new Runnable() {
			public void run() {	
			}
		});	
	}
}
