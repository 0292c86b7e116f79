/*
 * Updates network status for userId and ip, then gets or creates a pooled connection to ip with a
 * DownloadListener and calls ensureConnected, logging any exception. Its written form adds ip and
 * an attempt count.
 */
package org.garvovia.fon.message;

import android.content.Context;

import org.garvovia.fon.exception.Callback;
import org.garvovia.fon.exception.ErrorLogger;
import org.garvovia.fon.net.ConnectionPool;
import org.garvovia.fon.util.NetworkUtils;

public class DownloadMessage extends Message {
	
	private int attempts = 0;
	
	private Context context;

	@Override
	public void process(Context context) {
		this.context = context;
		NetworkUtils.updateStatus(userId, ip);
		try {
			ConnectionPool.getOrCreateConnection(ip, new DownloadListener()).ensureConnected();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
	
	@Override
	public void parse(String text) {
		super.parse(text);
		// Limit 2 leaves everything after the first separator in parts[1] for parseInt; no
		// separator makes reading parts[1] throw.
		String parts[] = body.split("\u001d", 2);
		ip = parts[0]; 
		attempts = Integer.parseInt(parts[1]);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(super.toString());
		builder.append(ip);		
		builder.append("\u001d");
		builder.append(attempts);
		return  builder.toString();
	}
	
	class DownloadListener implements Callback {
		
	}
}
