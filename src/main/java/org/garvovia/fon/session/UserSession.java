/*
 * Process-wide static holder for the current user's id, phone number, country code, local IP
 * address and profile settings. Getters fill their value on first use: the id is reloaded through
 * BootReceiver when blank, the address comes from NetworkUtils, and the settings are read from
 * ChatDatabase, or created and saved there. Setting the id also sets the phone number from it.
 */
package org.garvovia.fon.session;

import java.io.IOException;

import org.garvovia.fon.BootReceiver;
import org.garvovia.fon.activity.MainActivity;
import org.garvovia.fon.contact.MediaCache;
import org.garvovia.fon.contact.Profile;
import org.garvovia.fon.db.ChatDatabase;
import org.garvovia.fon.util.NetworkUtils;
import org.garvovia.fon.util.StreamUtils;
import org.garvovia.fon.util.StringUtils;

public class UserSession {

	/** Az alkalmazas altal hasznalt userId. */
	private static String userId;
	/** Helyi IP cim. */
	private static String localAddress;
	/** A user beallitasainak statikus cache-e */
	private static Profile cachedSettings;
	/** Telefonszam '+' elotaggal. */
	private static String prefixedPhone;
	/** Nemzetkod. */
	private static String countryCode;

	public static final String getUserId() {
		if (StringUtils.isBlank(userId)) {
			BootReceiver.reloadUserId(MainActivity.getContext());
		}
		return userId;
	}

	public static final void setUserId(String userId) {
		UserSession.userId = userId;
		// the user id is the user's own number
		setPrefixedPhone(userId);
	}

	public static Profile getSettings() {
		if (cachedSettings == null) {
			// getUserId loads the id kept in the settings when the process started afresh
			cachedSettings = ChatDatabase.getProfile(getUserId(), 0);
			// No stored profile yet, so a new one holding only the user id is saved, and the next
			// lookup finds it.
			if (null == cachedSettings) {
				cachedSettings = new Profile();
				cachedSettings.setUserId(userId);
				ChatDatabase.saveProfile(cachedSettings);
			}
			// The image path comes from MediaCache on every fresh load, whether the profile came
			// from the database or was just created.
			cachedSettings.setImagePath(MediaCache.getProfilePath(userId));
		}
		return cachedSettings;
	}

	public static void setLocalAddress(String localAddress) {
		UserSession.localAddress = localAddress;
	}

	public static byte[] serializeSettings() throws IOException {
		// This compresses the settings string of the cached profile with gzip, loading the
		// settings first if needed.
		return StreamUtils.gzipBytes(getSettings().toSettingsString());
	}

	public static String getLocalAddress() {
		if (localAddress == null) {
			loadFallbackLocalAddress();
		}
		return localAddress;
	}

	public static void setCountryCode(String countryCode) {
		UserSession.countryCode = countryCode;
	}

	public static String loadLocalAddress() {
		// Unlike getLocalAddress, which only fills a null address, this always replaces the cached
		// value, and it uses getLocalIpAddress rather than getDeviceIpAddress.
		localAddress = NetworkUtils.getLocalIpAddress();
		return localAddress;
	}

	public static void loadFallbackLocalAddress() {
		localAddress = NetworkUtils.getDeviceIpAddress();
	}

	public static String getPrefixedPhone() {
		return prefixedPhone;
	}

	public static void setPrefixedPhone(String phone) {
		// For example "123" becomes "+123"; a value already starting with '+', an empty string or
		// null is kept as it is.
		if (phone != null && phone.length() > 0 && phone.charAt(0) != '+') {
			UserSession.prefixedPhone = "+" + phone;
		} else {
			UserSession.prefixedPhone = phone;
		}
	}

	public static String getCountryCode() {
		return countryCode;
	}

}
