/*
 * Runs a shared drawing session with one contact: the local canvas fills the screen with clear,
 * undo and redo buttons, and the contact's drawing sits in a small corner view. Touching the small
 * view swaps the two. Local edits change the local canvas first and then queue the matching
 * network call on one sender thread, so they reach the contact in order. Incoming edits come in
 * through processEvent and the remote methods, which post their work to the UI thread. onStart
 * must load the contact before any send runs.
 */
package org.garvovia.fon.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.garvovia.fon.R;
import org.garvovia.fon.net.ConnectionPool;
import org.garvovia.fon.util.AppUtils;
import org.garvovia.fon.util.BitmapUtils;
import org.garvovia.fon.util.LayoutUtils;
import org.garvovia.fon.util.StringUtils;
import org.garvovia.fon.util.AppLinks;
import org.garvovia.fon.message.MessageType;
import org.garvovia.fon.message.receiver.MessageBroadcastReceiver;
import org.garvovia.fon.message.receiver.handler.ChatMemberHandler;
import org.garvovia.fon.message.receiver.handler.CanvasHandler;
import org.garvovia.fon.canvas.LocalDrawView;
import org.garvovia.fon.canvas.DrawingView;
import org.garvovia.fon.canvas.RemoteDrawCanvasView;
import org.garvovia.fon.canvas.BrushTypeDialog;
import org.garvovia.fon.colorpicker.ColorSettingsPanel;
import org.garvovia.fon.draw.toolbar.ClearButton;
import org.garvovia.fon.draw.toolbar.RedoButton;
import org.garvovia.fon.draw.toolbar.UndoButton;
import org.garvovia.fon.brush.BrushSettings;
import org.garvovia.fon.s.timer.ActivityTimer;
import org.garvovia.fon.s.timer.CanvasChatTimer;
import org.garvovia.fon.s.timer.CanvasTextTimer;
import org.garvovia.fon.contact.Contact;
import org.garvovia.fon.contact.SmsContact;
import org.garvovia.fon.entry.EntryRegistry;
import org.garvovia.fon.exception.ErrorLogger;
import org.garvovia.fon.session.UserSession;
import org.garvovia.fon.speech.SpeechPlayer;
import org.garvovia.fon.touch.TouchRecord;

public class CanvasChatActivity extends AbstractVoiceActivity {
	/**
	 * Corner size factor: a remote view measured 1080 by 1920 appears about 108 by 192.
	 * switchViews uses the same factor with the 280, 420 offset.
	 */
	private static final float SCALE = 0.1F;

	private static final RelativeLayout.LayoutParams BORDER_PARAM = LayoutUtils.bottomRightParams(100, 100, 0, 0);

	private static final RelativeLayout.LayoutParams SCALE_PARAM = LayoutUtils.centeredRelativeParams(90, 90);

	/**
	 * Sends to the contact off the main thread, which may not open sockets, in the order the
	 * screen asks.
	 */
	private static final ExecutorService sender = Executors.newSingleThreadExecutor();

	/**
	 * Measured at the contact's screen size, then scaled. It is set to null in onDestroy, and
	 * after that the posted remote updates fail inside their catch blocks and are only logged.
	 */
	protected RemoteDrawCanvasView remoteView;

	/**
	 * True while remoteView is the small corner view. showCanvasView and showRemoteView act only
	 * when this flag lets them swap.
	 */
	private boolean remoteSmall = true;

	// holds the local canvas, the remote view and the buttons
	private RelativeLayout mainLayout;

	// local color draw
	private LocalDrawView canvasView;

	private ClearButton clearButton;

	private UndoButton undoButton;

	private RedoButton redoButton;

	/**
	 * Non-null while a re-show of the controls is pending, so stopActiveDraw schedules at most one
	 * task. beginActiveDraw cancels it, and the task clears it when it runs.
	 */
	private TimerTask activeDrawTimerTask;

	private boolean isActiveDraw;

	/**
	 * False after onCreate, and true once processEvent has received remote touches.
	 */
	private boolean isRemoteView;

	private Dialog drawSettingsDialog;

	/**
	 * Assigned only when the settings item opens the brush picker; handleActivityResult refreshes
	 * it after a background image is picked.
	 */
	private ColorSettingsPanel drawSettingsPanel;

	/**
	 * Only the three buttons; the swaps use this so that the corner view stays visible.
	 */
	private void setCanvasButtonRowVisibility(final int visibility) {
		clearButton.setVisibility(visibility);
		undoButton.setVisibility(visibility);
		redoButton.setVisibility(visibility);
	}

	private void setCanvasButtonsFront() {
		clearButton.bringToFront();
		undoButton.bringToFront();
		redoButton.bringToFront();
	}

	/**
	 * Unlike setCanvasButtonRowVisibility, this also covers remoteView.
	 */
	private void setCanvasButtonsVisibility(final int visibility) {
		setCanvasButtonRowVisibility(visibility);
		remoteView.setVisibility(visibility);
	}

	/**
	 * Builds the corner view. It always measures itself to the contact's width and height,
	 * whatever size the parent offers. It then starts small, with the same scale and offset that
	 * switchViews gives a corner view.
	 */
	private void setupRemoteView() {
		remoteView = new RemoteDrawCanvasView(this) {
			@Override
			protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
				final Contact contact = CanvasChatActivity.this.getContact();
				setMeasuredDimension(contact.getWidth(), contact.getHeight());
			}

		};
		remoteView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(final View view, final MotionEvent event) {
				// True only when this touch enlarged the view; once the view is large, touches
				// return false and are not consumed here.
				return showRemoteView();
			}

		});
		remoteView.setScaleX(SCALE);
		remoteView.setScaleY(SCALE);
		remoteView.setTranslationX(280.0F);
		remoteView.setTranslationY(420.0F);
		mainLayout.addView(remoteView, LayoutUtils.fillParentRelativeParams);

		try {
			// Any failure setting the brush is only logged, and the view stays in the layout.
			remoteView.setContactBrush(contact.getNormalized());
		} catch (final Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	/**
	 * Swaps back only when remoteView is currently large. Returns whether a swap happened, which is
	 * also the touch result.
	 */
	private boolean showCanvasView() {
		boolean changed = false;
		if (!remoteSmall) {
			switchViews(canvasView, remoteView);
			setCanvasButtonRowVisibility(View.VISIBLE);
			// switchViews brought remoteView to the front, so the buttons must be raised again to
			// stay on top.
			setCanvasButtonsFront();
			remoteSmall = true;
			changed = true;
		}
		return changed;
	}

	/**
	 * Mirror of showCanvasView: it enlarges the remote view and hides the button row. It returns
	 * true only on an actual swap, so a second call while the view is large does nothing.
	 */
	private boolean showRemoteView() {
		boolean changed = false;
		if (remoteSmall) {
			switchViews(remoteView, canvasView);
			setCanvasButtonRowVisibility(View.INVISIBLE);
			remoteSmall = false;
			changed = true;
		}
		return changed;
	}

	/**
	 * While the remote view is small, each incoming touch batch replaces the current display task
	 * with a CanvasChatTimer and hands it to handleDisplayTask. While the view is large, nothing
	 * changes.
	 */
	private void switchRemoteView() {
		if (remoteSmall) {
			stopDisplayTask();
			displayTaskManager = new CanvasChatTimer(this);
			handleDisplayTask();
		}
	}

	/**
	 * Shows fullView full size and shrinks cornerView into the corner in front of it.
	 */
	private void switchViews(final DrawingView fullView, final DrawingView cornerView) {
		// Both views keep fill-parent layout params; only scale and translation decide which one
		// is large.
		fullView.setTranslationX(0.0F);
		fullView.setTranslationY(0.0F);
		fullView.setLayoutParams(LayoutUtils.fillParentRelativeParams);
		fullView.setScaleX(1.0F);
		fullView.setScaleY(1.0F);

		cornerView.setScaleX(SCALE);
		cornerView.setScaleY(SCALE);
		cornerView.setTranslationX(280.0F);
		cornerView.setTranslationY(420.0F);
		cornerView.setLayoutParams(LayoutUtils.fillParentRelativeParams);
		mainLayout.bringChildToFront(cornerView);
		mainLayout.requestLayout();
		mainLayout.postInvalidate();

	}

	/**
	 * Called from onDestroy, so the broadcast receiver stops handing chat messages to this
	 * screen's handler.
	 */
	private void unregisterListener() {
		MessageBroadcastReceiver.getInstance().clearChatHandler(broadcastHandler);
	}

	/**
	 * Shows the brush settings on the local canvas: the background image, else the background
	 * colour, and the brush type.
	 */
	public void applyBrushSettings() {
		if (StringUtils.isNotBlank(BrushSettings.getBackgroundImage())) {
			canvasView.setBackground(BitmapUtils.loadDrawableScaled(BrushSettings.getBackgroundImage(), 1000, getResources()));
		} else {
			canvasView.setBackgroundColor(BrushSettings.getBackgroundColor());
		}
		canvasView.setBrushType(BrushSettings.getType());
	}

	/**
	 * Hides the buttons and the corner view for the whole stroke. It also cancels any pending
	 * re-show so the controls do not reappear mid-stroke.
	 */
	public void beginActiveDraw() {
		isActiveDraw = true;
		setCanvasButtonsVisibility(View.INVISIBLE);
		ActivityTimer.cancelTask(activeDrawTimerTask);
		activeDrawTimerTask = null;
	}

	/**
	 * Clear draw local canvas and remote view
	 */
	public final void clear() {
		// Nothing is cleared or sent when the canvas has nothing to save. A failed save is logged
		// and the clear still goes ahead, first locally and then to the contact.
		if (canvasView.canSave()) {
			try {
				canvasView.saveImage();
			} catch (final Exception e) {
				ErrorLogger.log(e);
			}
			canvasView.clearAndRedraw();

			sender.execute(new Runnable() {
				public void run() {
					try {
						ConnectionPool.getConnection(contact.getIpAddress()).clearDraw(UserSession.getUserId());
					} catch (final Exception e) {
						ErrorLogger.log(e);
					}
				}
			});
		}

	}

	/**
	 * Returns a fresh task each time, since a TimerTask can be scheduled only once.
	 */
	public TimerTask getActiveDrawTimerTask() {
		return new ActiveDrawTimerTask();
	}

	@Override
	protected int getActivitySwitchImageId() {
		return R.drawable.draw;
	}

	@Override
	protected Class getChatActivitySwitch() {
		return ChatActivity.class;
	}

	@Override
	public int getID() {
		return R.layout.activity_canvaschat;
	}

	@Override
	protected int getMenuId() {
		return R.menu.canvas;
	}

	/**
	 * The settings panel's background button picks an image under request code 5; it becomes the
	 * drawing background.
	 */
	@Override
	protected void handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.handleActivityResult(requestCode, resultCode, data);
		if (requestCode == 5 && resultCode == RESULT_OK) {
			try {
				// If resolving the path fails, the stored background is left unchanged and the
				// error is logged.
				BrushSettings.setBackgroundImage(AppUtils.resolveRealPath(this, data.getData()));
				drawSettingsPanel.refresh();
			} catch (final Exception e) {
				ErrorLogger.log(e);
			}
		}
	}

	@Override
	protected ChatMemberHandler getMessageHandler() {
		return new CanvasHandler(this);
	}

	public boolean isActiveDraw() {
		return isActiveDraw;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isRemoteView = false;

		mainLayout = (RelativeLayout) findViewById(getID());
		canvasView = new LocalDrawView(this);
		clearButton = new ClearButton(this, 100, 100);
		// The undo and redo params use this id for LEFT_OF and RIGHT_OF, so it must be set before
		// those rules are added.
		clearButton.setId(21312);

		// Clear sits at the bottom centre; undo and redo sit beside it with a 50 pixel gap on each
		// side.
		final RelativeLayout.LayoutParams clearLayoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		clearLayoutParam.bottomMargin = 0;
		clearLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		clearLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		final RelativeLayout.LayoutParams undoLayoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		undoLayoutParam.bottomMargin = 0;
		undoLayoutParam.rightMargin = 50;
		undoLayoutParam.addRule(RelativeLayout.LEFT_OF, clearButton.getId());
		undoLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		undoLayoutParam.addRule(RelativeLayout.ALIGN_LEFT);

		final RelativeLayout.LayoutParams redoLayoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		redoLayoutParam.bottomMargin = 0;
		redoLayoutParam.leftMargin = 50;
		redoLayoutParam.addRule(RelativeLayout.RIGHT_OF, clearButton.getId());
		redoLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		redoLayoutParam.addRule(RelativeLayout.ALIGN_RIGHT);

		undoButton = new UndoButton(this, 100, 100);
		redoButton = new RedoButton(this, 100, 100);

		// Add order sets the stacking: the canvas is at the back, then the buttons, and
		// setupRemoteView adds remoteView last so it starts on top.
		mainLayout.addView(canvasView, LayoutUtils.fillParentRelativeParams);
		mainLayout.addView(clearButton, clearLayoutParam);
		mainLayout.addView(undoButton, undoLayoutParam);
		mainLayout.addView(redoButton, redoLayoutParam);
		setupRemoteView();

		// Returns false when the canvas is already full size, so the view's own touch handling
		// still gets the event. Only the swapping touch is consumed.
		canvasView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(final View view, final MotionEvent event) {
				return showCanvasView();
			}
		});

	}

	@Override
	protected void onDestroy() {
		unregisterListener();
		// Cancels a pending re-show so it cannot touch views after the screen is gone.
		ActivityTimer.cancelTask(activeDrawTimerTask);
		remoteView = null;
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final boolean handled;
		switch (item.getItemId()) {

		case R.id.action_settings:
			// The returned panel is kept so that a background image picked later can refresh it.
			drawSettingsPanel = BrushTypeDialog.showBrushPicker(this);
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		final Intent intent = getIntent();
		// A screen opened with this extra set starts with the contact's drawing at full size.
		if (intent.getBooleanExtra(MessageType.CANVASPATH_MESSAGE.getKey(), false)) {
			showRemoteView();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The connection calls below read contact, so this comes first.
		setupContact();

		sender.execute(new Runnable() {
			public void run() {
				try {
					final String address = contact.getIpAddress();
					// Connections are keyed by the contact's address. A failure is logged and the
					// screen stays usable.
					ConnectionPool.getConnection(address).sendProfile();
				} catch (final Exception ex) {
					ErrorLogger.log(ex);
				}
			}
		});
		EntryRegistry.ensureQueue(contact.getNormalized());
		try {
			canvasView.setContactBrush(contact.getNormalized());
			applyBrushSettings();
		} catch (final Exception ex) {
			ErrorLogger.log(ex);
		}
		SpeechPlayer.initEngine(this);

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	/**
	 * Callers may be off the UI thread. The flag is set at once, while the display switch and the
	 * drawing are posted to the UI thread and run in that order. A drawing failure is only logged.
	 */
	public final void processEvent(final Vector<TouchRecord> events) {
		isRemoteView = true;

		runOnUiThread(new Runnable() {
			public void run() {

				switchRemoteView();
				try {
					remoteView.drawEvent(events);
				} catch (final Exception ex) {
					ErrorLogger.log(ex);
				}
			}
		});

	}

	/**
	 * Queues the local touches for the contact in call order. The vector is passed as is, so the
	 * caller must not change it afterwards.
	 */
	public void produceRemoteEvent(final Vector<TouchRecord> events) {

		sender.execute(new Runnable() {
			public void run() {
				try {
					ConnectionPool.getConnection(contact.getIpAddress()).sendTouches(UserSession.getUserId(), events);
				} catch (final Exception ex) {
					ErrorLogger.log(ex);
				}
			}
		});
	}

	/**
	 * Redoes on the local canvas first, then queues the same redo for the contact. A network
	 * failure is only logged.
	 */
	public final void redo() {
		canvasView.redoAndRedraw();
		sender.execute(new Runnable() {
			public void run() {
				try {
					ConnectionPool.getConnection(contact.getIpAddress()).redoDraw(UserSession.getUserId());
				} catch (final Exception ex) {
					ErrorLogger.log(ex);
				}
			}
		});

	}

	/**
	 * The remote methods may be called from any thread and post to the UI thread. There each
	 * failure, including a null remoteView after onDestroy, is only logged.
	 */
	public final void remoteClearAndRedraw() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					remoteView.clearAndRedraw();
				} catch (final Exception ex) {
					ErrorLogger.log(ex);
				}
			}
		});
	}

	public final void remoteRedoAndRedraw() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					remoteView.redoAndRedraw();
				} catch (final Exception ex) {
					ErrorLogger.log(ex);
				}
			}
		});

	}

	public final void remoteUndoAndRedraw() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					remoteView.undoAndRedraw();
				} catch (final Exception ex) {
					ErrorLogger.log(ex);
				}
			}
		});

	}

	/**
	 * These status hooks do nothing here, so online, offline, internet and SMS changes leave the
	 * canvas unchanged.
	 */
	@Override
	protected void setOfflineContact() {}

	@Override
	protected void setOnlineContact() {}

	/**
	 * Runs on the caller's thread and passes the contact's screen size straight to the remote
	 * view.
	 */
	public final void setRemoteScreen(final int width, final int height) {
		remoteView.setRemoteScreen(width, height);
	}

	public void showTextActivity() {
		stopDisplayTask();
		displayTaskManager = new CanvasTextTimer(this);
		handleDisplayTask();
	}

	/**
	 * Shows the controls again after a delay of 900 in ActivityTimer's units. If a re-show is
	 * already pending, a second call adds nothing.
	 */
	public void stopActiveDraw() {
		isActiveDraw = false;
		if (activeDrawTimerTask == null) {
			activeDrawTimerTask = getActiveDrawTimerTask();
			ActivityTimer.scheduleTask(activeDrawTimerTask, 900);
		}
	}

	/**
	 * Posted to the UI thread; it does nothing if the remote view is already large.
	 */
	public void switchToRemoteView() {
		runOnUiThread(new Runnable() {
			public void run() {
				showRemoteView();
			}
		});

	}

	/**
	 * Starts ChatActivity in a new task, with the SmsContact itself stored under the IP key. This
	 * screen is not finished.
	 */
	public void switchToTextActivity() {
		runOnUiThread(new Runnable() {
			public void run() {
				final SmsContact contact = getContact();
				final Intent intent = new Intent(CanvasChatActivity.this, ChatActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(AppLinks.IntentKey.IP_KEY.toString(), contact);
				startActivity(intent);
			}
		});

	}

	/**
	 * Undo both local and remote view
	 */
	public final void undo() {
		canvasView.undoAndRedraw();
		sender.execute(new Runnable() {
			public void run() {
				try {
					ConnectionPool.getConnection(contact.getIpAddress()).undo(UserSession.getUserId());
				} catch (final Exception ex) {
					ErrorLogger.log(ex);
				}
			}
		});
	}

	@Override
	protected void updateInternetDisplay() {}

	@Override
	protected void updateSMSDisplay() {}

	/**
	 * Runs on the timer thread, so the view changes are posted to the UI thread. Clearing the
	 * field there lets the next stopActiveDraw schedule again.
	 */
	private class ActiveDrawTimerTask extends TimerTask {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				public void run() {
					setCanvasButtonsVisibility(View.VISIBLE);
					activeDrawTimerTask = null;
				}
			});
		}
	}

}
