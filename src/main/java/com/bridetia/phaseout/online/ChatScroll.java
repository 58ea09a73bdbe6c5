/*
 * Scrollable list of ChatBubbles built from an encoded chat payload. The payload is an int count
 * of three per message, then a UTF name, a UTF message and an int turn for each message.
 * populateChat decodes a payload, adds an uppercased bubble for each entry and merges the payload
 * into fullChat, which it stores back in log along with the last turn. writeText encodes one
 * message in the same format and passes it through populateChat. present draws only the bubbles
 * that overlap the visible frustum.
 */
package com.bridetia.phaseout.online;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.gl.ScrollBox;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.OverlapTester;
import com.bridetia.phaseout.Assets;
import com.bridetia.phaseout.Colors;
import com.bridetia.phaseout.PhaseOutGame;
import com.bridetia.phaseout.Player;
import com.bridetia.phaseout.Round;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChatScroll extends ScrollBox {


	public List<ChatBubble> bubbles;
	ChatLog log;
	SpriteBatcher batcher;
	
	public byte[] fullChat;
	Round round;
	/**
	 * Running content height: it starts at 2 and grows by each bubble's height plus 3.5.
	 */
	float length;
	
	public boolean isInitialized;
	
	public ChatScroll(Game game, float worldWidth, float worldHeight,
			boolean horizMoving, boolean vertMoving, float centerX,
			float centerY, float width, float height) {
		super(game, worldWidth, worldHeight, horizMoving, vertMoving, centerX,
				centerY, width, height);
		bubbles = new ArrayList<ChatBubble>();
		setVerSize(height);
		length = 2;
	}

	/**
	 * batcher and round are set only on the first call; every call decodes log.chat, so log must
	 * already be set.
	 */
	public void initialize (Round round, SpriteBatcher batcher) {
		if (!isInitialized) {
			this.batcher = batcher;
			this.round = round;
			isInitialized = true;
		}
		
		if (log == null) {
		}
		
		populateChat(log.chat);
		
		if (!log.updated) {
			update();
		}
	}
	
	public void initialize (Round round, SpriteBatcher batcher, byte[] chat) {
		if (!isInitialized) {
			this.batcher = batcher;
			this.round = round;
			isInitialized = true;
		}
		populateChat(chat);
	}
	
	/**
	 * Marks the log updated before starting the load, so callers that check updated do not start
	 * it again.
	 */
	public void update () {
		log.updated = true;
		((PhaseOutGame)game).ui.loadStart();
	}
	
	public void populateChat(byte[] chat) {
		
		// An empty or null payload returns before fullChat and log are touched.
		if (chat == null || chat.length == 0) {
			return;
		}
	
		ByteArrayInputStream bis = null;
		DataInputStream dis = null;
		
		try {
			bis = new ByteArrayInputStream(chat);
			dis = new DataInputStream(bis);
			
			// the count covers three fields (name, message, turn) per entry
			int len = dis.readInt();
			String name, msg;
			
			// The loop steps by 3, so a count of 6 reads two messages.
			for (int i = 0; i < len; i += 3) {
				name = dis.readUTF();
				msg = dis.readUTF();
				int turn = dis.readInt();
				createBubble(name.toUpperCase(), msg.toUpperCase(), turn);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (dis != null) { dis.close(); }
				if (bis != null) { bis.close(); }
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if (fullChat == null) {
			// The first payload is kept as it is.
			fullChat = chat;
		} else {
			// merge both payloads under a new header, skipping their 4-byte counts
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			try {
				// The new header comes from the bubble count: 2 earlier messages plus 1 new one
				// give 3 * 3 = 9, followed by both bodies.
				dos.writeInt(bubbles.size() * 3);
				dos.write(fullChat, 4, fullChat.length - 4);
				dos.write(chat, 4, chat.length - 4);
				fullChat = bos.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		log.chat = fullChat;
		// lastTurn is the turn of the most recently added bubble.
		log.lastTurn = bubbles.get(bubbles.size() - 1).turn;
		
	}

	public void createBubble(String name, String msg) {
		createBubble(name, msg, 0);
	}
	
	public void createBubble(String name, String msg, int turn) {
		ChatBubble bubble = new ChatBubble();
		bubble.turn = turn;
		Player player;
		
		// Colours come from the player whose name matches, by staticNumber 1 to 4; with no match
		// the bubble keeps its white default.
		for (int i = 0; i < round.players.size(); i++) {
			player = round.players.get(i);
			
			if (player.name.equals(name)) {
				switch (player.staticNumber) {
				case 1:
					bubble.setColor(Colors.BLUE2, Colors.BLUE);
					break;
				case 2:
					bubble.setColor(Colors.RED2, Colors.RED);
					break;
				case 3:
					bubble.setColor(Colors.GREEN2, Colors.GREEN);
					break;
				case 4:
					bubble.setColor(Colors.YELLOW2, Colors.YELLOW);
					break;
				}
			}
		}
		bubble.setText(batcher, name, msg);
		// verSize only ever grows, to fit the content height.
		length += bubble.bounds.height + 3.5f;
		if (length > verSize) {
			setVerSize(length);
		}
		bubbles.add(bubble);
		toBottom();
	}
	
	public void writeText(String text) {
	}
	
	public void writeText(String name, String msg, String gameID, int turn) {
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		try {
			// A count of 3 is one message's three fields.
			dos.writeInt(3);
			dos.writeUTF(name);
			dos.writeUTF(msg);
			dos.writeInt(turn);
			byte[] bytes = bos.toByteArray();
			populateChat(bytes);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				bos.close();
				dos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		
	}

	@Override
	public void present() {
		
		// With no bubbles nothing is drawn, not even the ScrollBox's own present.
		if (bubbles.size() == 0) {
			return;
		}
		
		super.present();
		
		batcher.beginBatch(Assets.chatAtlas);
		for (int i = 0; i < bubbles.size(); i++) {
			ChatBubble bubble = bubbles.get(i);
			// Bubbles outside the frustum are skipped.
			if (OverlapTester.overlapRectangles(bubble.bounds, frustum)) {
				bubble.draw(batcher);
			}
		}
		batcher.endBatch();
		super.restore();
	}
}
