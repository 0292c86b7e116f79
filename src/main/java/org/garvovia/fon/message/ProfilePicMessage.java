/*
 * Builds the message from the current user's serialized settings. toString writes them escaped
 * after the header, parse reads them back from body, and process gunzips them and broadcasts the
 * Profile. Any failure in process is logged, not thrown.
 */
package org.garvovia.fon.message;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

import org.garvovia.fon.contact.Profile;
import org.garvovia.fon.exception.ErrorLogger;
import org.garvovia.fon.session.UserSession;
import org.garvovia.fon.util.AppInitializer;
import org.garvovia.fon.util.StreamUtils;

/**
 * The sender's own profile, the answer to a ProfileRequestMessage. It carries
 * UserSession.serializeSettings (gzip) in Base64; the receiver puts the Profile read back from it
 * under the profile response key.
 */
public class ProfilePicMessage extends Message {

	private String settings;

	public ProfilePicMessage() {
	}

	public ProfilePicMessage(String userId) throws IOException {
		super(userId);
		// NO_WRAP keeps the Base64 text free of line breaks, since the frame is one line.
		settings = Base64.encodeToString(UserSession.serializeSettings(), Base64.NO_WRAP);
	}

	@Override
	public void process(Context context) {
		try {
			// The decode flags match the encoding at construction; the bytes are gunzipped before
			// being read as UTF-8 text.
			byte[] text = StreamUtils.gunzip(Base64.decode(settings, Base64.NO_WRAP));
			Profile profile = new Profile(new String(text, StandardCharsets.UTF_8));
			Intent intent = createIntent();
			intent.putExtra(action, (Serializable) profile);
			AppInitializer.getLocalBroadcastManager().sendBroadcast(intent);
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	@Override
	public void parse(String messageBody) {
		super.parse(messageBody);
		// The settings are the whole body, with no field separator after them, so all of it is
		// unescaped.
		settings = unescape(body);
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder(super.toString());
		appendEscaped(b, settings);
		return b.toString();
	}
}
