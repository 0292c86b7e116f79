package org.garvovia.fon.share;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.garvovia.fon.activity.ChatActivity;
import org.garvovia.fon.util.Preferences;
import org.garvovia.fon.util.Preferences.PrefKey;
import org.garvovia.fon.util.StreamUtils;

/**
 * Media that leaves the phone outside the peer messages: a VR scene's audio and background go to
 * the upload host (WEBHOST_KEY + "/upload"), which answers with the address the peer fetches them
 * from; a picture for an SMS-only contact goes out through the phone's share screen.
 */
public class ShareHelper {

	public static String uploadAudio(String path) throws IOException {
		return upload(path);
	}

	public static String uploadImage(String path) throws IOException {
		return upload(path);
	}

	/**
	 * POSTs the file's bytes, its name in the query; the answer's body is the address.
	 */
	private static String upload(String path) throws IOException {
		File file = new File(path);
		String webHost = (String) Preferences.getValue(PrefKey.WEBHOST_KEY);
		URL url = new URL(webHost + "/upload?name=" + URLEncoder.encode(file.getName(), "UTF-8"));
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			connection.setFixedLengthStreamingMode(file.length());
			OutputStream out = connection.getOutputStream();
			InputStream in = new FileInputStream(file);
			try {
				StreamUtils.copy(in, out);
			} finally {
				StreamUtils.closeStream(in);
				StreamUtils.closeStream(out);
			}
			InputStream answer = connection.getInputStream();
			try {
				return StreamUtils.readUtf8(answer).trim();
			} finally {
				StreamUtils.closeStream(answer);
			}
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Offers the rendered picture at path to the share screen (an MMS app), addressed to the
	 * contact userId.
	 */
	public static void shareAttachment(String userId, String path, ChatActivity chatActivity) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra("address", userId);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		chatActivity.startActivity(intent);
	}
}
