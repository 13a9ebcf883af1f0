/*
 * Pairs a socket host and its port, both kept as strings.
 */
package com.ez08.net.socket;

public class SocketInfo {
	public String socketip;
	public String socketport;
	public SocketInfo(String socketip, String socketport){
		this.socketip = socketip;
		this.socketport = socketport;
	}

}
