/*
 * Full screen that shows a game's chat thread and lets the player post to it. The constructor
 * sizes a ChatScroll to the area between the ChatBar and the header, initialises it, and starts
 * loadChat(). onChatSubmitted() posts through ChatService and, on success, reloads the thread so
 * the scroll is repopulated from the server. update() feeds converted touches to the scroll, and
 * present() draws the background, header and scroll. back() returns to the screen that opened the
 * chat.
 */
package com.bridetia.phaseout.online.screens;

import android.content.Context;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.Graphics;
import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.RectButton;
import com.bridetia.phaseout.Assets;
import com.bridetia.phaseout.Colors;
import com.bridetia.phaseout.PhaseOutGame;
import com.bridetia.phaseout.networking.models.ChatMessage;
import com.bridetia.phaseout.networking.models.User;
import com.bridetia.phaseout.networking.services.ChatService;
import com.bridetia.phaseout.online.ui.ChatScroll;
import com.bridetia.phaseout.ui.ChatBar;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatScreen extends Screen implements ChatBar.OnChatSubmitListener {
    /**
     * Screen to return to on back().
     */
    public Screen screen;
    Camera2D converter;
    Vector2 touchpoint;
    Graphics graphics;
    SpriteBatcher batcher;
    public ChatScroll scroll;
    boolean online;
    Button2 back;
    /**
     * Tint chosen from the current user's seat; stays null if the index is outside 0 to 3.
     */
    float color[];
    private ChatBar chatBar;
    private ChatService chatService;
    Button2 comment;
    private long gameId;

    List<InputEvents.TouchEvent> touchevents;

    public ChatScreen(Game game, com.bridetia.phaseout.networking.models.Game g, Screen screen) {
        super(game);
        chatBar = new ChatBar(game, this);
        // The bar is shown here and hidden in dispose(), so the two calls stay paired.
        chatBar.show();
        graphics = game.getGraphics();
        touchpoint = new Vector2();
        converter = new Camera2D(graphics, 80, 48);
        batcher = new SpriteBatcher(graphics, 600, true);
        // The scroll fills the space from the top of the chat bar up to y 43, under the header.
        // For example, a bar height of 10 gives y = 33, a centre at 26.5, and a span of 10 to 43.
        float off = chatBar.getGlHeight();
        float y = 43 - off;
        scroll = new ChatScroll(game, 80, 48, false, true,
                40, off + y / 2, 80, y);
        gameId = g.getId();
        chatService = ((PhaseOutGame) game).getRetrofit().create(ChatService.class);
        back = new RectButton(6, 3, 10, 4.5f, Assets.blueButton, Assets.bluePushed);
        comment = new RectButton(46, 3, 65, 6, Assets.bubble, Assets.bubble);

        this.screen = screen;
        switch (g.getPlayerIndex(User.getCurrentUserId(game))) {
            case 0:
                color = Colors.BLUE2;
                break;
            case 1:
                color = Colors.RED2;
                break;
            case 2:
                color = Colors.GREEN2;
                break;
            case 3:
                color = Colors.YELLOW2;
                break;
        }

        // Initialised before loadChat(), so the scroll is set up before that callback calls
        // populateChat().
        scroll.initialize(g, batcher);
        loadChat();
    }

    @Override
    public void onChatSubmitted(String text) {
        ((PhaseOutGame) game).ui.loadStart();
        // On success the loading indicator is not finished here. loadChat() starts its own load,
        // and its callback calls loadFinish().
        chatService.sendMessage(new ChatService.ChatRequest(text, gameId))
                .enqueue(new Callback<ChatMessage>() {
                    @Override
                    public void onResponse(Call<ChatMessage> call, Response<ChatMessage> response) {
                        if (response.isSuccessful()) {
                            loadChat();
                        } else {
                            ((PhaseOutGame) game).ui.loadFinish();
                            ((PhaseOutGame) game).ui.networkError();
                        }
                    }

                    @Override
                    public void onFailure(Call<ChatMessage> call, Throwable t) {
                        t.printStackTrace();
                        ((PhaseOutGame) game).ui.loadFinish();
                        ((PhaseOutGame) game).ui.networkError();
                    }
                });
    }

    public long getGameId() {
        return gameId;
    }

    public void loadChat() {
        ((PhaseOutGame) game).ui.loadStart();
        // Clears the per-game newMessages flag, kept in preferences named by the game id, as soon
        // as the thread is requested rather than when it arrives.
        game.getSharedPreferences(gameId + "", Context.MODE_PRIVATE).edit().putBoolean("newMessages", false).apply();
        chatService.getMessages(gameId)
                .enqueue(new Callback<ChatService.ChatThreadResponse>() {
                    @Override
                    public void onResponse(Call<ChatService.ChatThreadResponse> call, Response<ChatService.ChatThreadResponse> response) {
                        ((PhaseOutGame) game).ui.loadFinish();
                        if (response.isSuccessful()) {
                            // Each load hands the whole returned message list to the scroll.
                            List<ChatMessage> messages = response.body().getMessages();
                            scroll.populateChat(messages);
                        } else
                            ((PhaseOutGame) game).ui.networkError();
                    }

                    @Override
                    public void onFailure(Call<ChatService.ChatThreadResponse> call, Throwable t) {
                        t.printStackTrace();
                        ((PhaseOutGame) game).ui.loadFinish();
                        ((PhaseOutGame) game).ui.networkError();
                    }
                });
    }

    @Override
    public void update(float deltaTime) {
        touchevents = game.getInput().getTouchEvents();
        for (int i = 0; i < touchevents.size(); i++) {
            InputEvents.TouchEvent event = touchevents.get(i);
            touchpoint.set(event.x, event.y);
            converter.touchToWorld(touchpoint);
            // Touches are converted into the 80 by 48 world units before the scroll sees them.
            scroll.dispatch(event, touchpoint, deltaTime);
        }
        // The scroll updates every frame, even when there are no touches.
        scroll.update(deltaTime);

    }

    @Override
    public void present(float deltaTime) {
        GL10 gl = graphics.getGL();

        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        batcher.beginBatch(Assets.blackBg);
        batcher.drawSprite(40, 24, 80, 48, Assets.bgRegion);
        batcher.endBatch();

        batcher.beginBatch(Assets.buttonAtlas);

        // Grey header bar across the top, drawn wider than the 80-unit view, with its label
        // centred on it.
        batcher.drawSprite(40, 45.5f, 90, 5.5f, Assets.bar, new float[]{0.38f, 0.38f, 0.38f, 1});
        Assets.font.drawText(batcher, "PREVIOUS MESSAGES", 40, 45.5f, 3, 3);

        batcher.endBatch();

        // Drawn only once the scroll reports that it is initialised.
        if (scroll.isInitialized) {

            scroll.present();


        }
    }


    @Override
    public void pause() {

    }


    @Override
    public void resume() {
        GL10 gl = graphics.getGL();
        gl.glViewport(0, 0, graphics.getWidth(), graphics.getHeight());

        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Same 80 by 48 units as the Camera2D, so drawn positions and converted touches line up.
        gl.glOrthof(0, 80, 0, 48, -1, 1);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    }

    @Override
    public void dispose() {
        chatBar.hide();
    }

    @Override
    public boolean back() {
        // Going back to an online game resets that screen's state to 0 before it is shown again;
        // returning true marks the press as handled.
        if (screen instanceof OnlineGameScreen)
            ((OnlineGameScreen) screen).state = 0;
        game.setScreen(screen);
        return true;
    }
}
