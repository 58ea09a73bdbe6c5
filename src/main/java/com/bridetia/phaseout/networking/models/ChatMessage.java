package com.bridetia.phaseout.networking.models;

/**
 * One chat line of a game as the server sends it.
 */
public class ChatMessage {
	private User author;
	private String text;

	public User getAuthor() {
		return author;
	}

	public String getText() {
		return text;
	}
}
