/*
 * Shows a vertically scrolling list of online games as fixed-height tiles, and turns a touch
 * release on a tile into a game selection on the owning join screen. initialize supplies the list
 * and sizes the scroll area to one tile per game. Each update then works out, from the scroll
 * frustum, the first and last visible tile indices and the top y of the first one. present and
 * dispatch both walk only that index range, stepping down one tile height per row and moving the
 * shared bounds rectangle onto each row before they draw or hit-test it. Nothing is drawn until
 * initialize has run.
 */
package com.bridetia.phaseout.online.ui;

import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.gl.ScrollBox;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.gl.TextureRegion;
import com.bridetia.badlogic.math.OverlapTester;
import com.bridetia.badlogic.math.Rectangle;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.phaseout.Assets;
import com.bridetia.phaseout.Colors;
import com.bridetia.phaseout.networking.models.Game;
import com.bridetia.phaseout.online.screens.JoinGameScreen;

import java.util.ArrayList;
import java.util.List;

public class JoinScroller extends ScrollBox {

    /**
     * Replaced as a whole by initialize and indexed directly by the visible range, so end must
     * stay below its size.
     */
    private List<Game> games = new ArrayList<>();

    JoinGameScreen parent;

    /**
     * Set when the last list given to initialize had no games; present then draws a placeholder
     * message and update skips the range calculation.
     */
    boolean empty;

    float[] tile2Color = {0.89f, 0.89f, 0.89f, 1};
    float[] tileColor = {0.6f, 0.6f, 0.6f, 1};
    /**
     * Badge colour chosen per row from a player count; when the count is not 2, 3 or 4 it keeps
     * the previous row's value.
     */
    float[] color;

    /**
     * Height of one tile in world units; the list height, the visible-range arithmetic and the
     * per-row step all depend on it.
     */
    float tileHeight = 10;
    float timeSize = 1.85f;

    /**
     * Inclusive range of visible game indices; start = 0 with end = -1 makes every row loop run
     * zero times until setBoundaries has run.
     */
    int start;
    int end = -1;
    /**
     * Top edge of the tile at index start; rows run downward from y = 0, so this is zero or
     * negative.
     */
    float startY;
    public boolean initialized;

    /**
     * One rectangle reused for every row: only its position is moved per row, and its width and
     * height stay as set in the constructor.
     */
    Rectangle bounds;

    public JoinScroller( com.bridetia.badlogic.framework.Game game,  float x,  float y, boolean horizontal, boolean vertical, float areaWidth, float areaHeight, float startWidth, float startHeight, JoinGameScreen parent)
    {
        super( game,  x,  y, horizontal, vertical, areaWidth,  areaHeight,  startWidth,  startHeight);
        this.parent = parent;

        // Full-width hit box one tile high; its x never changes afterwards, because every later
        // set passes center.x back in.
        bounds = new Rectangle( startWidth/2, -startHeight/2, startWidth, tileHeight );
        setVerSize( startHeight );
    }

    /**
     * Must run before present draws anything; it resets the visible range so that no row is drawn
     * with indices left over from an earlier list.
     */
    public void initialize(List<Game> games)
    {
        this.games = games;
        empty = true;
        start = 0;
        end = -1;
        if(this.games.size() > 0)
        {
        	empty = false;
        	// The scrollable height is one tileHeight per game, so 7 games give 70 units.
        	setVerSize( games.size() * tileHeight );
        }
    	initialized = true;
    }

    @Override
    public void dispatch( InputEvents.TouchEvent event, Vector2 touch, float deltaTime )
    {
    	// type 1 is a touch release
    	if( !moving && hasFocus && event.type == 1 )
    	{
    		// Rows are rebuilt from startY exactly as the draw loop places them, so the hit areas
    		// line up with the drawn tiles.
    		float nextY = startY;
    		
    		for( int i = start; i < end + 1; i++ )
            {
    			bounds.set( bounds.center.x, nextY - tileHeight/2 );
                // The touch y is offset by the frustum bottom so it is compared in the scrolled
                // list's coordinates.
                if( OverlapTester.pointInRectangle( bounds, touch.x, touch.y + frustum.lowerLeft.y ) )
                {
                	Assets.playSound( Assets.click );
                    // i is the game's position in the list passed to initialize.
                    parent.selectGame( i );
                }
                nextY -= tileHeight;
            }
        }
        // The base class still receives every event, including a release handled above, so its
        // scrolling state keeps updating.
        super.dispatch( event, touch, deltaTime );
    }

    @Override
    public void update( float delta )
    {
        super.update( delta );
        if( !empty )
        {
            // Runs every frame so the drawn range follows the scroll position.
            setBoundaries();
        }
    }

    public void setBoundaries()
    {
        start = 0;
        end = -1;

        // Top of the view. Rows sit below y = 0, so dividing a y by -tileHeight gives a row index.
        float currentSpot = frustum.lowerLeft.y + frustum.height;
        // For a frustum from y = -35 to -5: start = (int)(5/10) = 0 and end = (int)(35/10) = 3, so
        // rows 0 to 3 are drawn.
        start = (int)( currentSpot / -tileHeight );
        // All three branches give -tileHeight * start, which is the top y of row start.
        if( start == 0 ) startY = 0;
        else if( start == 1 ) startY = -tileHeight;
        else startY = -(tileHeight * start);

        end = (int)( frustum.lowerLeft.y / -tileHeight );
        // Clamp so that the last index never passes the end of the list when the view reaches
        // below the final tile.
        if( end >= games.size() ) end = games.size() - 1;
    }

    @Override
    public void present()
    {
        // Skips all drawing, including the base class's, until a list has been given.
        if( !initialized ) return;

        // Rows are drawn between super.present and super.restore.
        super.present();

        SpriteBatcher batcher = parent.batcher;

        batcher.beginBatch( Assets.buttonAtlas );
        if( empty )
        {
            Assets.font.drawText( batcher, "NO GAMES FOUND" , 40, -4, 2.5f, 3 );
        }
        else dark( batcher );
        batcher.endBatch();

        super.restore();
    }

    /**
     * Same row layout as dark, but on a lighter bar with grey text, and the badge shows and is
     * coloured by joined players only.
     */
    public void light( SpriteBatcher batcher )
    {
        float nextY = startY;
        for( int i = start; i < end + 1 ; i++ )
        {
            // Work out how long ago the game was created
            Game game = games.get(i);
            int days = -1;
            int hours = -1;

            // Whole hours since creation, by integer division: 50 hours sets days = 2 and leaves
            // hours at -1, while anything under 24 sets hours and leaves days at -1.
            int ago = (int)((System.currentTimeMillis() - game.getCreated().getTime())/3600000);
            if( ago >= 24 ) days = ago/24;
            else hours = ago;

            // Pick the tile color from the player count
            int players = game.getPlayers().size();
            switch( players ){
            case 2:
                color = Colors.BLUE;
                break;
            case 3:
                color = Colors.RED;
                break;
            case 4:
                color = Colors.GREEN;
                break;
            }

            bounds.set(  bounds.center.x, nextY - tileHeight/2 );

            // Draw the thin long rectangle
            batcher.drawSprite( 40, bounds.center.y, 90, tileHeight*1.1f, Assets.bar, new float[]{ tile2Color[0], tile2Color[2], tile2Color[2], tile2Color[3] } );
            batcher.drawSprite( 6, bounds.center.y, 10.008f, 9.78f, Assets.designStroke );

            // Draw the player tile block
            batcher.drawSprite( 6, bounds.center.y, 9.6f, 9.360001f, Assets.design, new float[]{ color[0], color[1], color[2], color[3] } );

            // Draw the player number
            Assets.font.drawText( batcher, "" + players, 6, bounds.center.y + 1.4f, 2.6f, 3 );

            Assets.font.drawText( batcher, "PLYRS.", 6.5f, bounds.center.y - 1.4f, 1.7f, 3 );

            Assets.font.drawText( batcher, "CREATED BY " + game.getCreator().getDisplayName(), bounds.lowerLeft.x + 15, bounds.center.y + 1.5f, 2f, 0.4f, 0.4f, 0.4f, 1, 1 );

            // Only one of days and hours is set, so at most one label matches; a negative hour
            // count matches none.
            if( days > 1 ) Assets.font.drawText(  batcher, days + " DAYS AGO", bounds.lowerLeft.x + 15, bounds.center.y - 1.5f, timeSize, 0.4f, 0.4f, 0.4f, 1, 1 );
            else if( days == 1 ) Assets.font.drawText( batcher, "1 DAY AGO", bounds.lowerLeft.x + 15, bounds.center.y - 1.5f, timeSize, 0.4f, 0.4f, 0.4f, 1, 1 );
            else if( hours > 1 ) Assets.font.drawText( batcher, hours + " HOURS AGO", bounds.lowerLeft.x + 15, bounds.center.y - 1.5f, timeSize, 0.4f, 0.4f, 0.4f, 1, 1 );
            else if( hours == 1 ) Assets.font.drawText( batcher, "1 HOUR AGO", bounds.lowerLeft.x + 15, bounds.center.y - 1.5f, timeSize, 0.4f, 0.4f, 0.4f, 1, 1 );
            else if( hours == 0 ) Assets.font.drawText( batcher, "LESS THAN AN HOUR AGO", bounds.lowerLeft.x + 15, bounds.center.y - 1.5f, timeSize, 0.4f, 0.4f, 0.4f, 1, 1 );

            Assets.font.drawText( batcher, "/", 76, bounds.center.y + 0.55f, 2.2f, 90, 0.5f, 0.5f, 0.5f, 1, 3 );
            Assets.font.drawText( batcher, "\\", 76, bounds.center.y - 0.55f, 2.2f, 90, 0.5f, 0.5f, 0.5f, 1, 3 );

            // Darkens the row under the initial press point while the list has focus and is not
            // scrolling.
            if(hasFocus && !moving && OverlapTester.pointInRectangle( bounds, initial.x, initial.y + frustum.lowerLeft.y ) )batcher.drawSprite( 40, bounds.center.y, 90, tileHeight*1.1f, Assets.bar, new float[]{ 0.25f, 0.25f, 0.25f, 0.2f } );

            nextY -= tileHeight;
        }
    }
    
    
    /**
     * The row painter that present uses. The badge shows total seats, meaning joined players plus
     * open seats, and its colour is chosen from that total.
     */
    public void dark( SpriteBatcher batcher )
    {
        float nextY = startY;
        for( int i = start; i < end + 1 ; i++ )
        {
            // Work out how long ago the game was created
            Game game = games.get(i);
            int days = -1;
            int hours = -1;

            int ago = (int)((System.currentTimeMillis() - game.getCreated().getTime())/3600000);
            if( ago >= 24 ) days = ago/24;
            else hours = ago;

            // Pick the tile color from the total seat count
            int currentPlayers = game.getPlayers().size();
            // For example, 2 joined players and 1 open seat give 3, which draws a red badge
            // reading 3.
            int totalPlayers = currentPlayers + game.getOpenSeats();
            switch( totalPlayers ){
            case 2:
                color = Colors.BLUE;
                break;
            case 3:
                color = Colors.RED;
                break;
            case 4:
                color = Colors.GREEN;
                break;
            }

            bounds.set(  bounds.center.x, nextY - tileHeight/2 );

            // Draw the thin long rectangle
            batcher.drawSprite( 40, bounds.center.y, 90, tileHeight*1.1f, Assets.bar, new float[]{ tileColor[0], tileColor[2], tileColor[2], tileColor[3] } );
            batcher.drawSprite( 6, bounds.center.y, 10.008f, 9.78f, Assets.designStroke );

            // Draw the player tile block
            batcher.drawSprite( 6, bounds.center.y, 9.6f, 9.360001f, Assets.design, new float[]{ color[0], color[1], color[2], color[3] } );

            // Draw the player number
            Assets.font.drawText( batcher, "" + totalPlayers, 6, bounds.center.y + 1.4f, 2.6f, 3 );

            float secondX = 6.5f;
            Assets.font.drawText( batcher, "PLYRS.", secondX, bounds.center.y - 1.4f, 1.7f, 3 );

            Assets.font.drawText( batcher, "CREATED BY " + game.getCreator().getDisplayName(), bounds.lowerLeft.x + 15, bounds.center.y + 1.5f, 2f, 1 );
            
            if( days > 1 ) Assets.font.drawText(  batcher, days + " DAYS AGO", bounds.lowerLeft.x + 15, bounds.center.y - 1.5f, timeSize, 1 );
            else if( days == 1 ) Assets.font.drawText( batcher, "1 DAY AGO", bounds.lowerLeft.x + 15, bounds.center.y - 1.5f, timeSize, 1 );
            else if( hours > 1 ) Assets.font.drawText( batcher, hours + " HOURS AGO", bounds.lowerLeft.x + 15, bounds.center.y - 1.5f, timeSize, 1 );
            else if( hours == 1 ) Assets.font.drawText( batcher, "1 HOUR AGO", bounds.lowerLeft.x + 15, bounds.center.y - 1.5f, timeSize, 1 );
            else if( hours == 0 ) Assets.font.drawText( batcher, "LESS THAN AN HOUR AGO", bounds.lowerLeft.x + 15, bounds.center.y - 1.5f, timeSize, 1 );

            Assets.font.drawText( batcher, "/", 76, bounds.center.y + 0.55f, 2.2f, 90, 3 );
            Assets.font.drawText( batcher, "\\", 76, bounds.center.y - 0.55f, 2.2f, 90, 3 );

            if(hasFocus && !moving && OverlapTester.pointInRectangle( bounds, initial.x, initial.y + frustum.lowerLeft.y ) )batcher.drawSprite( 40, bounds.center.y, 90, tileHeight*1.1f, Assets.bar, new float[]{ 0.25f, 0.25f, 0.25f, 0.2f } );

            // The next row's top is one tile lower.
            nextY -= tileHeight;
        }
    }
}
