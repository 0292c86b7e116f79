/*
 * Lets the user draw a picture for one contact and send it. The send button stays hidden during a
 * stroke and reappears through a delayed task after stopActiveDraw. Sending saves the canvas as an
 * entry, hands it to the contact's own sender, clears the canvas and leaves the screen. Menu items
 * undo, clear and redo the drawing, and a stroke begun right after an undo calls clearUndo. Brush
 * type and background are reapplied when the screen comes back from the settings screen.
 */
package org.garvovia.fon.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.TimerTask;
import java.util.Vector;

import org.garvovia.fon.R;
import org.garvovia.fon.entry.ScriptEntry;
import org.garvovia.fon.net.ConnectionPool;
import org.garvovia.fon.util.AppLinks;
import org.garvovia.fon.util.BitmapUtils;
import org.garvovia.fon.util.LayoutUtils;
import org.garvovia.fon.util.StringUtils;
import org.garvovia.fon.message.FileTransferMessage;
import org.garvovia.fon.canvas.DrawCanvasView;
import org.garvovia.fon.contact.Contact;
import org.garvovia.fon.contact.ContactRegistry;
import org.garvovia.fon.contact.SmsContact;
import org.garvovia.fon.brush.BrushSettings;
import org.garvovia.fon.s.timer.ActivityTimer;
import org.garvovia.fon.exception.ErrorLogger;
import org.garvovia.fon.touch.TouchRecord;

public class ChatDrawActivity extends BackFinishActivity {

	private String contactName;

	private SmsContact contact;

	private DrawCanvasView chatDrawView;

	private TextView sendButton;

	private TimerTask activeDrawTimerTask;

	private static final String CLEAR = "\u2297";

	/**
	 * Set by undo and reset by clear, by redo or by the next stroke. beginActiveDraw uses it to
	 * call clearUndo once, when a stroke starts right after an undo.
	 */
	private boolean wasUndoCalled;

	/**
	 * Path of the last background loaded; onStart skips reloading while the stored path is
	 * unchanged.
	 */
	private String backgroundImage;

	private TextView getButton(final String text, final int color) {
		// 8% of the screen width, used both as an SP text size and as the max height in pixels. A
		// 1080-wide screen gives 86.
		final int textSize = (int) (0.08 * LayoutUtils.getScreenWidth());

		final TextView button = new TextView(this);

		button.setText(text);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		button.setTextColor(color);
		button.setMaxHeight(textSize);
		button.setMaxLines(1);
		button.setTypeface(Typeface.DEFAULT_BOLD);
		button.setIncludeFontPadding(false);
		button.setPadding(0, 0, 0, 0);
		button.setCompoundDrawablePadding(0);
		button.setShadowLayer(5, 0, 0, Color.WHITE);

		return button;
	}

	private void sendDraw() {
		// Nothing is sent or closed when the canvas has nothing to save, or its image cannot be
		// saved; the drawing then stays on the screen.
		if (chatDrawView.canSave()) {
			ScriptEntry entry = null;
			try {
				entry = chatDrawView.saveImage();
			} catch (final Exception ex) {
				ErrorLogger.log(ex);
				return;
			}

			// The entry goes to the contact before the canvas is cleared, and then Back finishes
			// the screen.
			sendImageFile(contact, entry);
			chatDrawView.clear();
			onBackPressed();
		}

	}

	/**
	 * Copies the event list into a new Vector for the message, together with the entry's row id
	 * and time. When the contact's display name is blank, it is set to null and nothing is sent. A
	 * send failure is only logged.
	 */
	private void sendDrawImage(final Contact contact, final ScriptEntry entry) {
		final FileTransferMessage message = FileTransferMessage.create(new Vector<TouchRecord>(chatDrawView.getEventList()),
				entry.getRowId(), entry.getDate().getTime());

		if (StringUtils.isBlank(contact.getDisplayName())) {
			contact.setDisplayName(null);
		} else {
			try {
				ConnectionPool.getConnection(contact.getIpAddress()).sendMessage(message);
			} catch (final Exception ex) {
				ErrorLogger.log(ex);
			}
		}
	}

	private void sendImageFile(final SmsContact contact, final ScriptEntry entry) {
		// The contact decides how the entry travels, through the sender it returns.
		contact.getSender().send(this, contact, entry);
	}

	private void setButtonsVisibility(final int visibility) {
		sendButton.setVisibility(visibility);

	}

	public void beginActiveDraw() {
		setButtonsVisibility(View.INVISIBLE);
		ActivityTimer.cancelTask(activeDrawTimerTask);
		activeDrawTimerTask = null;
		// A stroke that starts right after an undo calls clearUndo once and resets the flag.
		if (wasUndoCalled) {
			chatDrawView.clearUndo();
			wasUndoCalled = false;
		}
	}

	public TimerTask getActiveDrawTimerTask() {
		return new ActiveDrawTimerTask();
	}

	@Override
	public int getID() {
		return R.layout.activity_chatdraw;
	}

	protected int getMenuId() {
		return R.menu.chatdraw;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutUtils.showToast(this, R.string.chatdrawmsg);

		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayOptions(30);
		final RelativeLayout canvasRoot = (RelativeLayout) findViewById(getID());
		// The contact is named by the USERID extra. The same name picks the brush and the registry
		// entry used for sending.
		contactName = getIntent().getStringExtra(AppLinks.IntentKey.USERID_KEY.toString());
		getSupportActionBar().setTitle(R.string.chatDrawTitle);
		chatDrawView = new DrawCanvasView(this);
		sendButton = getButton("\u27A3", Color.MAGENTA);
		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				sendDraw();
			}
		});
		// Hidden until the first stroke ends and the delayed task shows it.
		setButtonsVisibility(View.INVISIBLE);

		final RelativeLayout.LayoutParams buttonParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		buttonParam.bottomMargin = 0;
		buttonParam.rightMargin = 10;
		buttonParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		buttonParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		canvasRoot.addView(chatDrawView, LayoutUtils.fillParentRelativeParams);
		canvasRoot.addView(sendButton, buttonParam);
		contact = ContactRegistry.findContact(contactName);

		try {
			chatDrawView.setContactBrush(contactName);
		} catch (final Exception ex) {
			ErrorLogger.log(ex);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {

		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(getMenuId(), menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// Releases the canvas and cancels a pending re-show, so the task cannot touch views after
		// destroy.
		chatDrawView.release();
		if (activeDrawTimerTask != null) {
			ActivityTimer.cancelTask(activeDrawTimerTask);
		}
		activeDrawTimerTask = null;
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final boolean handled;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			handled = true;
			break;
		// Undo sets the flag, while clear and redo reset it. So only a stroke straight after an
		// undo triggers clearUndo.
		case R.id.undo:
			chatDrawView.undoAndRedraw();
			wasUndoCalled = true;
			handled = true;
			break;
		case R.id.clear:

			chatDrawView.clearAndRedraw();
			wasUndoCalled = false;
			handled = true;
			break;
		case R.id.redo:
			chatDrawView.redoAndRedraw();
			wasUndoCalled = false;
			handled = true;
			break;
		case R.id.settings:
			// Opening settings stops this screen; onRestart and onStart then pick up the new brush
			// type and background.
			nextActivity(DrawSettingsActivity.class);
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The brush type is reread only on restart, such as on the way back from the settings
		// screen.
		chatDrawView.setBrushType(BrushSettings.getType());
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (contact.isOnline()) {
		}
		if (StringUtils.isNotBlank(BrushSettings.getBackgroundImage())) {
			// reload the background only when the image changed
			if (!BrushSettings.getBackgroundImage().equals(backgroundImage)) {
				backgroundImage = BrushSettings.getBackgroundImage();
				final Drawable image = BitmapUtils.loadDrawableScaled(BrushSettings.getBackgroundImage(), 1000, getResources());
				chatDrawView.setBackground(image);
			}
		} else {
			// With no background image set, a plain background color is used.
			chatDrawView.setBackgroundColor(BrushSettings.getBackgroundColor());
		}

	}

	public void stopActiveDraw() {
		// A re-show that is already pending is kept, so repeated calls never stack tasks. The
		// delay is 900 in ActivityTimer's units.
		if (activeDrawTimerTask == null) {
			activeDrawTimerTask = getActiveDrawTimerTask();
			ActivityTimer.scheduleTask(activeDrawTimerTask, 900);
		}
	}

	private class ActiveDrawTimerTask extends TimerTask {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				public void run() {
					setButtonsVisibility(View.VISIBLE);
					activeDrawTimerTask = null;
				}
			});
		}
	}

}
