package org.garvovia.fon.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.garvovia.fon.R;
import org.garvovia.fon.audio2.VoiceTalk;
import org.garvovia.fon.exception.ErrorLogger;
import org.garvovia.fon.net.ConnectionPool;
import org.garvovia.fon.session.UserSession;
import org.garvovia.fon.util.AppLinks;
import org.garvovia.fon.audio.MusicPlayer;
import org.garvovia.fon.audio.SdcardFiles;

/**
 * Call screen for the peer address passed under IP_KEY.
 */
public class CallActivity extends SleekActivity {

	/**
	 * Sends to the peer off the main thread, which may not open sockets, in the order the screen
	 * asks.
	 */
	private static final ExecutorService sender = Executors.newSingleThreadExecutor();

	/** The call screen opened last; the peer's hang-up closes it. */
	static CallActivity open;

	private String ipAddr;

	private LinearLayout layout;

	@Override
	public int getID() {
		return R.layout.activity_call;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		open = this;
		ipAddr = getIntent().getStringExtra(AppLinks.IntentKey.IP_KEY.toString());
		// A missing "inc" extra counts as an incoming call.
		final boolean incoming = getIntent().getBooleanExtra("inc", true);
		layout = (LinearLayout) findViewById(getID());

		try {
			// Incoming calls play the sound file and wait for Answer. Outgoing calls ring the peer
			// at once.
			if (incoming) {
				try {
					MusicPlayer.playPath(SdcardFiles.getThirdFile());
				} catch (final Exception e) {
					// Without a ringtone on the phone the call goes on silently.
					ErrorLogger.log(e);
				}
				final Button call = new Button(this);
				call.setText("Answer");
				layout.addView(call);
				call.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						sender.execute(new Runnable() {
							public void run() {
								try {
									ConnectionPool.getConnection(ipAddr).start(UserSession.getUserId(), "from");
									VoiceTalk.connect(ipAddr);
									VoiceTalk.start();
									MusicPlayer.stopAll();
								} catch (final Exception e) {
									logException(e, "call ");
									// Any failure to reach the peer closes the screen.
									finish();
								}
							}
						});
					}
				});
			} else {
				sender.execute(new Runnable() {
					public void run() {
						try {
							ConnectionPool.getConnection(ipAddr).ring(UserSession.getUserId());
						} catch (final Exception e) {
							logException(e, "ring ");
							finish();
						}
					}
				});
			}

			// End is shown in both directions. The screen finishes whether or not hangup succeeds.
			final Button end = new Button(this);
			end.setText("End");
			layout.addView(end);
			end.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					VoiceTalk.disconnect();
					sender.execute(new Runnable() {
						public void run() {
							try {
								ConnectionPool.getConnection(ipAddr).hangup(UserSession.getUserId());
							} catch (final Exception e) {
								logException(e, "close call ");
							}
						}
					});
					finish();
				}
			});

		} catch (final Exception e) {
			logException(e, "call ");
			finish();
		}

	}

	/**
	 * The ring of an incoming call stops with the screen, however it closes.
	 */
	@Override
	protected void onDestroy() {
		MusicPlayer.stopAll();
		super.onDestroy();
	}

}
