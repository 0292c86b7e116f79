package org.garvovia.fon.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

import org.garvovia.fon.R;
import org.garvovia.fon.audio.MusicPlayer;
import org.garvovia.fon.canvas.ContactListView;
import org.garvovia.fon.canvas.RemoteDrawCanvasView;
import org.garvovia.fon.contact.ContactRegistry;
import org.garvovia.fon.contact.SmsContact;
import org.garvovia.fon.db.ChatDatabase;
import org.garvovia.fon.entry.ViewController;
import org.garvovia.fon.exception.ErrorLogger;
import org.garvovia.fon.exception.SocketConnectException;
import org.garvovia.fon.login.LoginCallback;
import org.garvovia.fon.message.receiver.LoginReceiver;
import org.garvovia.fon.message.receiver.MessageBroadcastReceiver;
import org.garvovia.fon.message.receiver.NetworkChangeReceiver;
import org.garvovia.fon.message.receiver.handler.MainHandler;
import org.garvovia.fon.message.sdp.PeerFacade;
import org.garvovia.fon.model.ChatGroup;
import org.garvovia.fon.model.Playlist;
import org.garvovia.fon.net.ConnectionPool;
import org.garvovia.fon.net.MainConnection;
import org.garvovia.fon.net.SocketPool;
import org.garvovia.fon.net2.ServerController;
import org.garvovia.fon.s.widget.ContactItemView;
import org.garvovia.fon.session.UserSession;
import org.garvovia.fon.util.AppInitializer;
import org.garvovia.fon.util.LayoutUtils;
import org.garvovia.fon.util.NetworkUtils;
import org.garvovia.fon.util.Preferences;
import org.garvovia.fon.util.StringUtils;

/**
 * The launcher and home screen. Its start-up sets going what the other screens use (database,
 * network, broadcast receiver, peer listeners) and logs in; the screen lists the contacts, the
 * search results and the group chats.
 */
public class MainActivity extends SleekActivity implements LoginCallback {

	/** Key of the user id in the app's default SharedPreferences. */
	public static final String USERID_PREF = "USERID_KEY";

	/** Key of the password, typed at the first login, in the app's default SharedPreferences. */
	public static final String PASSWORD_PREF = "PASSWORD_KEY";

	/** The screen that the static calls reach. */
	private static MainActivity instance;

	/** Waits for the login reply; null again once a login succeeded. */
	private static LoginReceiver loginReceiver;

	/** Shows the login result. */
	private TextView statusView;

	/** The user id and password form, shown until a login succeeds. */
	private LinearLayout loginLayout;

	private EditText userIdText;

	private EditText passwordText;

	/** Holds the search results. */
	private LinearLayout searchLayout;

	/** Shows the search results in searchLayout. */
	private ContactListView searchView;

	/** One row per group chat. */
	private LinearLayout groupsLayout;

	/** One row per contact. */
	private LinearLayout contactsLayout;

	/**
	 * Add a row for the group chat; a tap opens it.
	 * @param chat
	 */
	public static void addGroupChats(final Playlist chat) {
		instance.runOnUiThread(new Runnable() {
			public void run() {
				TextView row = new TextView(instance);
				row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				row.setText(chat.getName());
				row.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						LayoutUtils.openGroup(instance, new ChatGroup(chat));
					}
				});
				instance.groupsLayout.addView(row, LayoutUtils.fillWidthWrapHeightParams);
			}
		});
	}

	/**
	 * Mark the contact's row online.
	 * @param ip the contact's address
	 * @param userId
	 */
	public static void contactOnline(String ip, final String userId) {
		instance.runOnUiThread(new Runnable() {
			public void run() {
				ContactItemView row = ContactRegistry.getRow(userId);
				if (row != null) {
					row.markActive("");
				}
			}
		});
	}

	/**
	 * Log in with the user id of the session and the password kept in the settings. Nothing is
	 * sent before a password was typed.
	 * @throws IOException
	 * @throws SocketConnectException
	 */
	public static void loginUser() throws IOException, SocketConnectException {
		String password = getPrefs().getString(PASSWORD_PREF, null);
		if (StringUtils.isNotBlank(password)) {
			// A new screen takes the reply in place of the one before it.
			if (loginReceiver != null) {
				AppInitializer.getLocalBroadcastManager().unregisterReceiver(loginReceiver);
			}
			loginReceiver = new LoginReceiver(instance);
			MainConnection.getInstance().login(UserSession.getUserId(), password);
		}
	}

	/**
	 * Remove the contact from the list.
	 * @param userId
	 */
	public static void removeContact(String userId) {
		ContactRegistry.getContactTable().remove(userId);
		instance.runOnUiThread(new Runnable() {
			public void run() {
				instance.showContacts();
			}
		});
	}

	/**
	 * Show the message on the contact's row.
	 * @param senderId
	 * @param message
	 */
	public static void setContactMessage(final String senderId, final String message) {
		instance.runOnUiThread(new Runnable() {
			public void run() {
				ContactItemView row = ContactRegistry.getRow(senderId);
				if (row != null) {
					row.markActive(message);
					row.setMessage(message);
				}
			}
		});
	}

	/**
	 * Show a message in a dialog.
	 * @param message
	 */
	public static void showAlert(final String message) {
		instance.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(instance).setMessage(message).setPositiveButton(R.string.ok, null).show();
			}
		});
	}

	/**
	 * Show the contact list in place of the search results.
	 * @param userId
	 */
	public static void switchToContactTab(String userId) {
		instance.runOnUiThread(new Runnable() {
			public void run() {
				instance.searchLayout.removeAllViews();
				instance.showContacts();
			}
		});
	}

	/**
	 * Show the contact's new profile picture on its row.
	 * @param userId
	 * @param path the picture file
	 */
	public static void updateProfilePic(final String userId, final String path) {
		instance.runOnUiThread(new Runnable() {
			public void run() {
				ContactItemView row = ContactRegistry.getRow(userId);
				if (row != null) {
					row.updateProfilePic(path);
				}
			}
		});
	}

	/**
	 * The app's default settings, where the user id and password are kept.
	 * @return prefs
	 */
	private static SharedPreferences getPrefs() {
		return PreferenceManager.getDefaultSharedPreferences(instance);
	}

	/**
	 * Build the screen in the layout: login result, login form, search field, then the search
	 * results, the group chats and the contacts.
	 */
	private void createMainView() {
		LinearLayout mainLayout = (LinearLayout) findViewById(getID());
		statusView = new TextView(this);
		mainLayout.addView(statusView, LayoutUtils.fillWidthWrapHeightParams);

		loginLayout = LayoutUtils.createVerticalLinearLayout(this);
		userIdText = new EditText(this);
		userIdText.setHint(R.string.username);
		userIdText.setText(getPrefs().getString(USERID_PREF, ""));
		passwordText = new EditText(this);
		passwordText.setHint(R.string.password);
		passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		Button loginButton = new Button(this);
		loginButton.setText(R.string.login);
		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveLogin();
			}
		});
		loginLayout.addView(userIdText, LayoutUtils.fillWidthWrapHeightParams);
		loginLayout.addView(passwordText, LayoutUtils.fillWidthWrapHeightParams);
		loginLayout.addView(loginButton, LayoutUtils.fillWidthWrapHeightParams);
		// The form shows until a password is kept.
		loginLayout.setVisibility(StringUtils.isBlank(getPrefs().getString(PASSWORD_PREF, null)) ? View.VISIBLE : View.GONE);
		mainLayout.addView(loginLayout, LayoutUtils.fillWidthWrapHeightParams);

		LinearLayout searchRow = LayoutUtils.createLinearLayout(this);
		final EditText searchText = new EditText(this);
		searchText.setHint(R.string.search_by);
		Button searchButton = new Button(this);
		searchButton.setText(R.string.search_by);
		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				searchContact(searchText.getText().toString().trim());
			}
		});
		searchRow.addView(searchText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		searchRow.addView(searchButton, LayoutUtils.wrapContentParams);
		mainLayout.addView(searchRow, LayoutUtils.fillWidthWrapHeightParams);

		LinearLayout listLayout = LayoutUtils.createVerticalLinearLayout(this);
		searchLayout = LayoutUtils.createVerticalLinearLayout(this);
		searchView = new ContactListView(this, searchLayout);
		groupsLayout = LayoutUtils.createVerticalLinearLayout(this);
		contactsLayout = LayoutUtils.createVerticalLinearLayout(this);
		listLayout.addView(searchLayout, LayoutUtils.fillWidthWrapHeightParams);
		listLayout.addView(groupsLayout, LayoutUtils.fillWidthWrapHeightParams);
		listLayout.addView(contactsLayout, LayoutUtils.fillWidthWrapHeightParams);
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(listLayout, LayoutUtils.fillWidthWrapHeightParams);
		mainLayout.addView(scrollView, LayoutUtils.weightedParams(1f));
	}

	/**
	 * Keep the typed user id and password and log in with them. With no password kept before, the
	 * account is registered first.
	 */
	private void saveLogin() {
		String userId = userIdText.getText().toString().trim();
		boolean register = StringUtils.isBlank(getPrefs().getString(PASSWORD_PREF, null));
		getPrefs().edit().putString(USERID_PREF, userId).putString(PASSWORD_PREF, passwordText.getText().toString()).apply();
		UserSession.setUserId(userId);
		loginLayout.setVisibility(View.GONE);
		startLogin(register);
	}

	/**
	 * Search the users on the main server; the results come to updateSearchResults.
	 * @param text
	 */
	private void searchContact(final String text) {
		// Sockets may not be opened on the main thread.
		new Thread() {
			@Override
			public void run() {
				try {
					MainConnection.getInstance().searchContact(UserSession.getUserId(), text, 0, text, "");
				} catch (Exception e) {
					ErrorLogger.log(e);
				}
			}
		}.start();
	}

	/**
	 * Show one row per contact; each row opens the chat with its contact.
	 */
	private void showContacts() {
		contactsLayout.removeAllViews();
		for (SmsContact contact : ContactRegistry.getContacts()) {
			ContactItemView row = new ContactItemView(this, contact);
			ContactRegistry.putRow(contact.getNormalized(), row);
			contactsLayout.addView(row, LayoutUtils.fillWidthWrapHeightParams);
		}
	}

	/**
	 * Log in off the main thread, which may not open sockets.
	 * @param register true to register the account first
	 */
	private void startLogin(final boolean register) {
		new Thread() {
			@Override
			public void run() {
				try {
					if (register) {
						String userId = UserSession.getUserId();
						MainConnection.getInstance().register(userId, getPrefs().getString(PASSWORD_PREF, null), userId, "");
					}
					loginUser();
				} catch (Exception e) {
					ErrorLogger.log(e);
				}
			}
		}.start();
	}

	@Override
	public int getID() {
		return R.layout.activity_main;
	}

	@Override
	public void loginFailed(final int code) {
		runOnUiThread(new Runnable() {
			public void run() {
				statusView.setText(getString(R.string.login_failed, code));
				loginLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void loginSuccess() {
		// The receiver unregisters itself after a success.
		loginReceiver = null;
		// Each contact with an address learns that this user is online; sockets stay off the main thread.
		new Thread() {
			@Override
			public void run() {
				for (SmsContact contact : ContactRegistry.getContacts()) {
					try {
						if (StringUtils.isNotBlank(contact.getIpAddress())) {
							ConnectionPool.getConnection(contact.getIpAddress()).sendOnline();
						}
					} catch (Exception e) {
						ErrorLogger.log(e);
					}
				}
			}
		}.start();
		runOnUiThread(new Runnable() {
			public void run() {
				statusView.setText(getString(R.string.login_success, UserSession.getUserId()));
				loginLayout.setVisibility(View.GONE);
				// The reply restored the contacts.
				showContacts();
			}
		});
	}

	/**
	 * Save the contact's drawing as a picture entry when the contact clears it while no drawing
	 * screen shows.
	 * @param senderId
	 * @param ip
	 */
	public void saveDrawImage(final String senderId, String ip) {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					RemoteDrawCanvasView drawing = new RemoteDrawCanvasView(MainActivity.this);
					drawing.setContactBrush(senderId);
					DisplayMetrics metrics = getResources().getDisplayMetrics();
					drawing.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
					if (drawing.canSave()) {
						drawing.saveImage();
						drawing.clear();
					}
				} catch (Exception e) {
					ErrorLogger.log(e);
				}
			}
		});
	}

	/**
	 * Show the users found by the search.
	 * @param contacts
	 */
	public void updateSearchResults(final List contacts) {
		runOnUiThread(new Runnable() {
			public void run() {
				searchView.showContacts(contacts);
			}
		});
	}

	/**
	 * Start-up: what every other screen and the peer listeners need, then the screen and the
	 * login.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		Context appContext = getApplicationContext();
		ChatDatabase.init(appContext);
		NetworkUtils.init(appContext);
		ConnectionPool.init();
		SocketPool.reset();
		MusicPlayer.init();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		LayoutUtils.setScreenSize(metrics.widthPixels, metrics.heightPixels);
		ViewController.initInstances();
		Preferences.load(appContext);
		ContactRegistry.load();
		MessageBroadcastReceiver.init(this, new MainHandler(this));
		ServerController.start(appContext);
		PeerFacade.init(appContext);
		NetworkChangeReceiver.registerCallback(appContext);
		createMainView();
		showContacts();
		startLogin(false);
	}
}
