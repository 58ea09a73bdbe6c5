/*
 * Keeps every texture, region, font and sound the game draws or plays in static fields, so any
 * screen can reach them without passing objects around. load builds the always-needed assets and
 * then calls loadOnline, while the other load methods each create an optional texture only when
 * asked. reload re-reads every texture that currently exists, using null checks and the
 * parseLoaded flag to skip the rest, and replaces all nine sounds with new objects. reload
 * therefore depends on load having run first. The playSound overloads put every sound through the
 * GameState.soundEnabled switch.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.Sound;
import com.bridetia.badlogic.framework.SoundGroup;
import com.bridetia.badlogic.gl.Font;
import com.bridetia.badlogic.gl.Texture;
import com.bridetia.badlogic.gl.TextureRegion;

public class Assets {

       public static Sound shuffle;
       public static Sound snap;
       public static Sound flip;
       public static Sound select;
       public static Sound click;
       public static Sound win;
       public static Sound notification;
       public static Sound newChat;
       public static Sound whoosh;
       public static Texture buttonAtlas, blackBg, blackRound, onlineMenu, blackRect, blueBg, gameAtlas, settings, chatAtlas;
       public static TextureRegion crown, flag, design, ex, plus, designStroke, redButton, redPushed, 
       		blueButton, bluePushed, greenButton, greenPushed, gear, 
       		shadow, fade, check, zapButton, cardUp, cardDown, glow, glowCircle,
       		logoLarge, redCircle, redCirclePushed, greenCircle, smallBar,
       		bar, load, tab, largeBar, parseOutline, whiteBubble, longTab, facebook, twitter;
       public static TextureRegion circle, glare, trophy, speaker, sound,
       		blueCircle, blueCirclePushed, greenCirclePushed, shadowCircle;
       public static TextureRegion menuBar, border, outline, blueChat, blueChatPress, chat, chatPushed, chatCircle;
       public static TextureRegion triangle, eqTriangle, bubble, box, bgRegion;
       public static Font font;
       public static Texture glowAtlas, blueBox;
       public static TextureRegion boxRegion;
       /**
        * Set to true only by loadOnline, and never reset to false in this class; reload tests it
        * before touching onlineMenu.
        */
       public static boolean parseLoaded;
       
       
       public static void load(Game game) {
              
              // These optional textures are nulled so that reload skips them until their own load
              // methods run again. chatAtlas is not cleared here, because reload treats a null
              // blueBg as meaning the whole game group is absent.
              gameAtlas = null;
              blueBg = null;
              settings = null;
              blackBg = null;
              blackRound = null;
              blackRect = null;
              
              // The three textures must exist before the regions below are cut from them.
              buttonAtlas = new Texture(game, "ButtonAtlas.png");
              glowAtlas = new Texture(game, "GlowAtlas.png");
              blueBox = new Texture(game, "Rectangle.png");
              
              // reload re-reads buttonAtlas in place but never rebuilds these regions, so they
              // keep pointing at the same Texture object across reloads.
              trophy = new TextureRegion(buttonAtlas, 0, 0, 51, 75);
              glare = new TextureRegion(buttonAtlas, 57, 0, 51, 75);
              speaker = new TextureRegion(buttonAtlas, 196, 207, 25, 37);
              sound = new TextureRegion(buttonAtlas, 225, 210, 17, 30);
              circle = new TextureRegion(buttonAtlas, 112, 150, 55, 55);
              smallBar = new TextureRegion(buttonAtlas, 1, 165, 96, 34);
              bar = new TextureRegion(buttonAtlas, 1, 210, 181, 31);
              blueCircle = new TextureRegion(buttonAtlas, 65, 78, 65, 65);
              blueCirclePushed = new TextureRegion(buttonAtlas, 0, 78, 65, 65);
              facebook = new TextureRegion(buttonAtlas, 338, 0, 22, 47);
              twitter = new TextureRegion(buttonAtlas, 295, 1, 37, 47);
              crown = new TextureRegion(buttonAtlas, 367, 11, 46, 27);
              flag = new TextureRegion(buttonAtlas, 370, 48, 41, 55);
              design = new TextureRegion(buttonAtlas, 418, 0, 94, 89);
              designStroke = new TextureRegion(buttonAtlas, 414, 114, 98, 93);
              // Each plain button and its pushed state share a row and sit one width apart. For
              // example, red is at x 0 and pushed red is at x 125, both at y 258 with size 125 by
              // 44.
              redButton = new TextureRegion(buttonAtlas, 0, 258, 125, 44);
              redPushed = new TextureRegion(buttonAtlas, 125, 258, 125, 44);
              greenButton = new TextureRegion(buttonAtlas, 250, 258, 125, 44);
              greenPushed = new TextureRegion(buttonAtlas, 375, 258, 125, 44);
              blueButton = new TextureRegion(buttonAtlas, 250, 214, 125, 44);
              bluePushed = new TextureRegion(buttonAtlas, 375, 214, 125, 44);
              redCircle = new TextureRegion(buttonAtlas, 160, 66, 65, 65);
              redCirclePushed = new TextureRegion(buttonAtlas, 225, 66, 65, 65);
              greenCircle = new TextureRegion(buttonAtlas, 160, 0, 65, 65);
              greenCirclePushed = new TextureRegion(buttonAtlas, 225, 0, 65, 65);
              shadow = new TextureRegion(buttonAtlas, 250, 168, 125, 44);
              shadowCircle = new TextureRegion(buttonAtlas, 292, 66, 65, 65);
              gear = new TextureRegion(buttonAtlas, 178, 140, 50, 50);
              
              glow = new TextureRegion(glowAtlas, 0, 0, 119, 152);
              glowCircle = new TextureRegion(glowAtlas, 128, 0, 132, 134);
              logoLarge = new TextureRegion(glowAtlas, 132, 138, 380, 374);
              menuBar = new TextureRegion(glowAtlas, 0, 182, 52, 330);
              fade = new TextureRegion(glowAtlas, 292, 76, 127, 13);
              load = new TextureRegion(glowAtlas, 57, 261, 64, 64);
              
              // This single region spans the whole blueBox texture. The dialog screens stretch it
              // both as a tinted full-screen shade and as the dialog panel.
              boxRegion = new TextureRegion(blueBox, 0, 0, 500, 296);
              
              // The font takes its glyphs from buttonAtlas, so text has to be drawn inside a batch
              // begun on buttonAtlas, as both dialog screens do.
              font = new Font(buttonAtlas, 0, 308, 15, 34, 51, 32);
              
              // reload repeats these nine file names, so any change here must be copied there or
              // the sound will change after a reload.
              click = game.getAudio().newSound("snap03.ogg");
              snap = game.getAudio().newSound("drop 4.ogg");
              select = game.getAudio().newSound("drop 1.ogg");
              flip = game.getAudio().newSound("flip hard 3.ogg");
              shuffle = game.getAudio().newSound("shuffle 1.ogg");
              whoosh = game.getAudio().newSound("flip 1.ogg");
              win = game.getAudio().newSound("win 1.ogg");
              notification = game.getAudio().newSound("notification.ogg");
              newChat = game.getAudio().newSound("chat.ogg");
              
              // Because load ends here, onlineMenu and parseLoaded are always set once load
              // returns.
              loadOnline(game);
       }
       
       /**
        * Calling this again replaces onlineMenu with a new Texture and re-cuts its five regions
        * from it.
        */
       public static void loadOnline(Game game) {
              onlineMenu = new Texture(game, "Online.png");
              bgRegion = new TextureRegion(onlineMenu, 0, 0, 800, 480);
              tab = new TextureRegion(onlineMenu, 1, 482, 279, 30);
              largeBar = new TextureRegion(onlineMenu, 806, 437, 216, 59);
              parseOutline = new TextureRegion(onlineMenu, 881, 1, 142, 150);
              zapButton = new TextureRegion(onlineMenu, 826, 263, 198, 81);
              parseLoaded = true;
       }
       
       /**
        * loadRound, loadRect and loadBlack each create one texture with no regions. A non-null
        * field is the only thing reload checks before reloading it.
        */
       public static void loadRound(Game game) {
              blackRound = new Texture(game, "MenuRounded.png");
       }
       
       public static void loadRect(Game game) {
              blackRect = new Texture(game, "MenuRect.png");
       }
       
       public static void loadBlack(Game game) {
              blackBg = new Texture(game, "BlackBg.png");
       }
       
       /**
        * longTab is cut from the new settings texture, so it is only valid after this call.
        */
       public static void loadSettings(Game game) {
              settings = new Texture(game, "Settings.png");
              longTab = new TextureRegion(settings, 821, 0, 202, 62);
       }
       
       /**
        * reload checks only blueBg, then reloads gameAtlas and chatAtlas without their own null
        * checks, so all three must be set together here.
        */
       public static void loadGame(Game game) {
              gameAtlas = new Texture(game, "GameAtlas.png");
              chatAtlas = new Texture(game, "ChatAtlas.png");
              blueBg = new Texture(game, "BlueBg.png");
              
              // Card faces and their overlays share one 80 by 114 cell size. The face-up cell is
              // at the origin, the face-down cell sits directly below it, and border and outline
              // fill the next column.
              cardDown = new TextureRegion(gameAtlas, 0, 114, 80, 114);
              cardUp = new TextureRegion(gameAtlas, 0, 0, 80, 114);
              border = new TextureRegion(gameAtlas, 80, 0, 80, 114);
              outline = new TextureRegion(gameAtlas, 80, 114, 80, 114);
              
              check = new TextureRegion(gameAtlas, 295, 0, 51, 50);
              ex = new TextureRegion(gameAtlas, 346, 0, 51, 50);
              plus = new TextureRegion(gameAtlas, 182, 201, 46, 46);
              
              bubble = new TextureRegion(chatAtlas, 4, 0, 267, 76);
              whiteBubble = new TextureRegion(chatAtlas, 4, 76, 267, 76);
              triangle = new TextureRegion(chatAtlas, 198, 212, 35, 28);
              eqTriangle = new TextureRegion(chatAtlas, 195, 171, 41, 21);
              box = new TextureRegion(chatAtlas, 125, 177, 38, 13);
              chat = new TextureRegion(chatAtlas, 428, 0, 83, 67);
              chatPushed = new TextureRegion(chatAtlas, 428, 71, 83, 67);
              blueChat = new TextureRegion(chatAtlas, 326, 0, 83, 67);
              blueChatPress = new TextureRegion(chatAtlas, 326, 71, 83, 67);
              chatCircle = new TextureRegion(chatAtlas, 450, 152, 55, 55);
              
       }
       
       /**
        * buttonAtlas, glowAtlas, blueBox and the nine sounds are used without null checks, so this
        * fails if load has not run.
        */
       public static void reload(Game game) {
              // A single test on blueBg guards all three textures created by loadGame.
              if(blueBg != null) {
                     gameAtlas.reload();
                     blueBg.reload();
                     chatAtlas.reload();
              }
              buttonAtlas.reload();
              glowAtlas.reload();
              
              if(blackRound != null) blackRound.reload();
              if(blackRect != null) blackRect.reload();
              if(blackBg != null) blackBg.reload();
              blueBox.reload();
              if(Assets.settings != null) Assets.settings.reload();
              // This relies on the parseLoaded flag rather than a null check, which holds because
              // only loadOnline sets the flag and it assigns onlineMenu first.
              if(parseLoaded) Assets.onlineMenu.reload();
              // Unlike the textures, sounds are disposed and then created again, so each field
              // ends up holding a new Sound object. Any reference to an old Sound kept elsewhere
              // now points to a disposed one.
              click.dispose();
              snap.dispose();
              select.dispose();
              flip.dispose();
              shuffle.dispose();
              whoosh.dispose();
              win.dispose();
              notification.dispose();
              newChat.dispose();
              click = game.getAudio().newSound("snap03.ogg");
              snap = game.getAudio().newSound("drop 4.ogg");
              select = game.getAudio().newSound("drop 1.ogg");
              flip = game.getAudio().newSound("flip hard 3.ogg");
              shuffle = game.getAudio().newSound("shuffle 1.ogg");
              whoosh = game.getAudio().newSound("flip 1.ogg");
              win = game.getAudio().newSound("win 1.ogg");
              notification = game.getAudio().newSound("notification.ogg");
              newChat = game.getAudio().newSound("chat.ogg");
              
       }
       
       /**
        * Returns the value from sound.play. When sound is switched off it returns 0 and plays
        * nothing.
        */
       public static int playSound(Sound sound, float volume) {
              if(GameState.soundEnabled) return sound.play(volume);
              return 0;
       }
       
       /**
        * Uses full volume, 1.0, through the gated overload above.
        */
       public static int playSound(Sound sound) {
              return playSound(sound, 1.0f);
       }
       
       /**
        * Applies the same GameState.soundEnabled gate to a SoundGroup, always at volume 1.0.
        */
       public static int playSound(SoundGroup sound) {
              if(GameState.soundEnabled) return sound.play(1.0f);
              return 0;
       }
       
    
}
