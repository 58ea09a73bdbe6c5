/*
 * Scrolling chat log that stacks ChatBubbles downward from y equal to -2. The current user's
 * messages sit against the right edge and others against the left, coloured by the author's player
 * index. initialize must run before populateChat or createBubble, because both use gameModel and
 * batcher. length holds the stacked height so far and grows the vertical size of the content.
 */
package com.bridetia.phaseout.online.ui;

import com.bridetia.badlogic.gl.ScrollBox;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.OverlapTester;
import com.bridetia.phaseout.Assets;
import com.bridetia.phaseout.Colors;
import com.bridetia.phaseout.networking.models.ChatMessage;
import com.bridetia.phaseout.networking.models.Game;
import com.bridetia.phaseout.networking.models.User;

import java.util.ArrayList;
import java.util.List;

public class ChatScroll extends ScrollBox {
  private Game gameModel;
  private SpriteBatcher batcher;
  public boolean isInitialized;

  private List<ChatBubble> bubbles = new ArrayList<ChatBubble>();
  private float length;

  public ChatScroll(com.bridetia.badlogic.framework.Game game, float horSize, float verSize, boolean centered, boolean useOrigin, float x, float y, float width, float height) {
    super(game, horSize, verSize, centered, useOrigin, x, y, width, height);
    // The content starts exactly as tall as the visible area.
    setVerSize(height);
    length = 2;
  }

  public void initialize(Game gameModel, SpriteBatcher batcher) {
    this.gameModel = gameModel;
    this.batcher = batcher;
    isInitialized = true;
  }

  public void populateChat(List<ChatMessage> messages) {
    bubbles.clear();
    length = 2;
    // Walks the list from its end, so the last message gets the top slot and each earlier one is
    // placed below it.
    for (int i = messages.size() - 1; i >= 0; i--) {
      createBubble(messages.get(i));
    }
  }

  public void createBubble(ChatMessage message) {
    ChatBubble bubble = new ChatBubble();
    bubble.setText(batcher, message.getAuthor().getDisplayName().toUpperCase(), message.getText().toUpperCase());
    // Any index other than 0 to 3 leaves the bubble's default white colours.
    switch(gameModel.getPlayerIndex(message.getAuthor().getId())) {
    case 0:
      bubble.setColor(Colors.BLUE2, Colors.BLUE);
      break;
    case 1:
      bubble.setColor(Colors.RED2, Colors.RED);
      break;
    case 2:
      bubble.setColor(Colors.GREEN2, Colors.GREEN);
      break;
    case 3:
      bubble.setColor(Colors.YELLOW2, Colors.YELLOW);
      break;
    }
    if (message.getAuthor().getId() == User.getCurrentUserId(game)) {
      // The centre x of 80 minus half the width minus 1 puts the right edge 1 unit in from 80.
      // With length 2 and height 8 the centre y is -6, so the top edge sits at -2; length then
      // becomes 13.5.
      bubble.bounds.set(80 - bubble.bounds.width / 2 - 1, -length - bubble.bounds.height / 2);
      bubble.right = true;
    } else {
      bubble.bounds.set(1 + bubble.bounds.width / 2, -length - bubble.bounds.height / 2);
    }
    length += bubble.bounds.height + 3.5f;
    // The scroll range grows only once the stack is taller than the current vertical size.
    if (length > verSize) setVerSize(length);
    bubbles.add(bubble);
    // Scrolls to the bottom after each bubble so the newest is shown.
    toBottom();
  }

  @Override
  public void present() {
    if (bubbles.size() == 0) return;
    super.present();
    batcher.beginBatch(Assets.chatAtlas);
    for (int i = 0; i < bubbles.size(); i++) {
      ChatBubble bubble = bubbles.get(i);
      // Only bubbles overlapping the visible frustum are drawn.
      if (OverlapTester.overlapRectangles(bubble.bounds, frustum)) bubble.draw(batcher);
    }
    batcher.endBatch();
    // Pairs with super.present to undo its view setup after the bubbles are drawn.
    super.restore();
  }
}
