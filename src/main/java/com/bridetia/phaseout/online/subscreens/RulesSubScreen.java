/*
 * Shows a rules panel over a dimmed background, with a scrollable list built from a GameConfig and
 * an OK button, all placed in an 80 by 48 world space. The owner constructs it, passes options
 * either to the constructor or later through setOptions, and reads isActive. Update and present do
 * nothing until options is set. Each update converts every touch to world coordinates, clears
 * isActive when OK is clicked, and forwards the touch to the scroller.
 */
package com.bridetia.phaseout.online.subscreens;

import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.framework.SubScreen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.ScrollBox;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.RectButton;
import com.bridetia.phaseout.Assets;
import com.bridetia.phaseout.RulesScroller;
import com.bridetia.phaseout.networking.models.GameConfig;

import java.util.List;

public class RulesSubScreen extends SubScreen {
  GameConfig options;
  ScrollBox scroller;

  Camera2D converter;
  Vector2 touchpoint;

  public boolean isActive;
  Button2 ok;

  public RulesSubScreen(Screen screen, SpriteBatcher batcher, GameConfig options) {
    super(screen, batcher);
    // Maps raw screen touches into the same 80 by 48 units used for the button, the box and the
    // scroller.
    converter = new Camera2D(game.getGraphics(), 80, 48);
    touchpoint = new Vector2();
    // Relies on the game and batcher fields set by the superclass constructor, since the scroller
    // is built from them.
    setOptions(options);
    ok = new RectButton(40f, 7.7f, 11.5f, 5f, Assets.greenButton, Assets.greenPushed);
  }

  /**
   * Leaves options and scroller null, so update and present return early until setOptions is
   * called.
   */
  public RulesSubScreen(Screen screen, SpriteBatcher batcher) {
    super(screen, batcher);
    converter = new Camera2D(game.getGraphics(), 80, 48);
    touchpoint = new Vector2();
    ok = new RectButton(40f, 7.7f, 11.5f, 5f, Assets.greenButton, Assets.greenPushed);
  }

  public void setOptions(GameConfig options) {
    this.options = options;
    // Builds a new scroller on every call, so setting options again replaces the old scroller and
    // its state.
    scroller = new RulesScroller(game, 80, 48, false, true, 40, 24.3f, 52, 26.8f, options, batcher);
  }

  @Override
  public void update(float deltaTime) {
    if (options == null) return;

    List<InputEvents.TouchEvent> events = game.getInput().getTouchEvents();
    for (int i = 0; i < events.size(); i++) {
      InputEvents.TouchEvent event = events.get(i);

      touchpoint.set(event.x, event.y);
      // Converts touchpoint in place, which is why it is reset from the event on each pass.
      converter.touchToWorld(touchpoint);

      if (ok.isClicked(event, touchpoint)) {
        Assets.playSound(Assets.click);
        isActive = false;
      }

      // The scroller still receives a touch that also clicked OK.
      scroller.dispatch(event, touchpoint, deltaTime);
    }

    scroller.update(deltaTime);
  }

  @Override
  public void present(float deltaTime) {
    if (options == null) return;

    batcher.beginBatch(Assets.blueBox);
    // The dimming rectangle is 100 by 60, larger than the 80 by 48 world, so it covers the whole
    // view behind the box.
    batcher.drawSprite(40, 24, 100, 60, Assets.boxRegion, new float[]{0, 0, 0, 0.7f}); // dim background
    batcher.drawSprite(39, 24, 60, 40, Assets.boxRegion); // actual box
    batcher.endBatch();

    scroller.present();

    batcher.beginBatch(Assets.buttonAtlas);
    Assets.font.drawText(batcher, "RULES", 40, 40, 3.5f, 3);
    batcher.drawSprite(ok.getX(), ok.getY(), ok.getWidth(), ok.getHeight(), ok.region);
    Assets.font.drawText(batcher, "OK", ok.getX(), ok.getY(), ok.getHeight() * 0.5f, 3);
    batcher.endBatch();

    batcher.beginBatch(Assets.glowAtlas);
    batcher.endBatch();
  }
}
