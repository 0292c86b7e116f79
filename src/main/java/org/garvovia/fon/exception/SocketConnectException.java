/*
 * Checked exception whose message names the host and port of a failed connection.
 */
package org.garvovia.fon.exception;

public class SocketConnectException extends Exception {
	
	private String host;
	private int port;
	   
	public SocketConnectException(String host, int port){
		super("SocketConnectException  IP :" + host+ "     port:"+port);
		this.host = host;
		this.port = port;
	}

}
