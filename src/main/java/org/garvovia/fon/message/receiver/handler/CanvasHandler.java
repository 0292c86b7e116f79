/*
 * Routes peer-service intents to a CanvasChatActivity. handleIntent maps the action to a
 * MessageType and sends drawing events (path, clear, undo, redo, screen size) to the activity's
 * remote-drawing methods. It opens the text screen for text and image types and falls back to
 * BaseHandler for profile replies and search results. The first matching branch wins, and an
 * action that matches none is ignored.
 */
package org.garvovia.fon.message.receiver.handler;

import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Vector;

import org.garvovia.fon.activity.CanvasChatActivity;
import org.garvovia.fon.activity.SleekActivity;
import org.garvovia.fon.message.MessageType;
import org.garvovia.fon.message.ProfileMessage;
import org.garvovia.fon.message.response.ResponseType;

/**
 * Handler that manages message intents associated with a {@code CanvasChatActivity}.
 * 
 */
public final class CanvasHandler extends ChatMemberHandler {

	private static final HashSet<String> CANVAS_ACTIONS = new HashSet<String>();
	static {
		CANVAS_ACTIONS.add(MessageType.CANVASPATH_MESSAGE.getKey());
		CANVAS_ACTIONS.add(MessageType.CLEARDRAW_MESSAGE.getKey());
		CANVAS_ACTIONS.add(MessageType.UNDODRAW_MESSAGE.getKey());
		CANVAS_ACTIONS.add(MessageType.REDODRAW_MESSAGE.getKey());
		CANVAS_ACTIONS.add(MessageType.SCREENSIZE_MESSAGE.getKey());
		CANVAS_ACTIONS.add(MessageType.TEXT_MESSAGE.getKey());
	}

	/**
	 * The only activity this handler drives; getActivity returns it, so membership checks run
	 * against this screen.
	 */
	private CanvasChatActivity canvasActivity;

	public CanvasHandler(CanvasChatActivity canvasActivity) {
		this.canvasActivity = canvasActivity;
	}

	@Override
	public SleekActivity getActivity() {
		return canvasActivity;
	}

	@Override
	public void handleIntent(Context context, Intent intent) {
		// type is null for an action that is no MessageType key, such as a search reply, so the
		// comparisons below start from the constant.
		MessageType type = MessageType.fromKey(intent.getAction());
		if (MessageType.CANVASPATH_MESSAGE.equals(type)) {
			// The remote path arrives as a raw Vector under its own type key and is passed on
			// unchanged.
			Vector coords = (Vector) intent.getExtras().get(MessageType.CANVASPATH_MESSAGE.getKey());
			canvasActivity.processEvent(coords);
		} else if (MessageType.CLEARDRAW_MESSAGE.equals(type)) {
			canvasActivity.remoteClearAndRedraw();
		} else if (MessageType.UNDODRAW_MESSAGE.equals(type)) {
			canvasActivity.remoteUndoAndRedraw();
		} else if (MessageType.REDODRAW_MESSAGE.equals(type)) {
			canvasActivity.remoteRedoAndRedraw();
		} else if (MessageType.SCREENSIZE_MESSAGE.equals(type)) {
			// The screen-size message reuses ProfileMessage, and its x and y offsets carry the
			// remote screen's dimensions.
			ProfileMessage msg = (ProfileMessage) intent.getExtras().get(
					MessageType.SCREENSIZE_MESSAGE.getKey());
			canvasActivity.setRemoteScreen(msg.getXOffset(), msg.getYOffset());
		} else if(MessageType.TEXT_IMAGE_TYPES.contains(type)){
            // Text or image messages do not draw here; they switch the user to the text screen.
            canvasActivity.showTextActivity();
        }else if (MessageType.PROFILERESPONSE_MESSAGE.equals(type)) {
			handleProfileResponse(intent);
		} else if (intent.getAction().equals(ResponseType.SEARCH_CONTACT.getCode())) {
			handleContactSearch(intent);
		}
	}
}
