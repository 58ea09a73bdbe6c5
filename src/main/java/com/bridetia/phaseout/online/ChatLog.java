/*
 * Serializable chat record for one game: its id, the encoded chat bytes, the last turn read, and
 * an updated flag that is not serialized.
 */
package com.bridetia.phaseout.online;

import java.io.Serializable;

public class ChatLog implements Serializable {
	private static final long serialVersionUID = -6079359461013307874L;

	public String gameID;
	public int lastTurn;
	public byte[] chat;
	public transient boolean updated;
	
	public ChatLog(String gameID, byte[] chat) {
		this.gameID = gameID;
		this.chat = chat;
	}
	
}
