/*
 * A rectangular button that cycles through size states, one per completed click, with a normal and
 * a pushed image for each state. The region arrays are indexed by state, but setRegions takes
 * 1-based state numbers. isClicked arms on a type 0 event inside the bounds and calls toggle on a
 * matching type 1 event. getRegion then draws from the current state and the pressed flag.
 */
package com.bridetia.engine.ui;

import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.gl.TextureRegion;
import com.bridetia.badlogic.math.OverlapTester;
import com.bridetia.badlogic.math.Vector2;

public class RectToggle extends RectButton {

    /**
     * Starts at 0; toggle keeps it in the range 0 to size-1, but setState stores any value without
     * checking it.
     */
    int state;
    int size;
    TextureRegion[] regions; //not pushed
    TextureRegion[] regionPushed; //pushed

    public RectToggle() {
        // Defaults to two states when no size is given.
        size = 2;
        regions = new TextureRegion[size];
        regionPushed = new TextureRegion[size];
        // Copies whatever button and buttonPushed hold at this point into state slot 0.
        setRegions(1, button, buttonPushed);
    }

    public RectToggle(float initX, float initY, float width, float height, int size,
            TextureRegion regionBlank, TextureRegion pushed) {
        super(initX, initY, width, height, regionBlank, pushed);

        this.size = size;
        regions = new TextureRegion[size];
        regionPushed = new TextureRegion[size];
        setRegions(1, button, buttonPushed);
    }
    
    public RectToggle(float initX, float initY, float width, float height,
            TextureRegion regionBlank, TextureRegion pushed) {
        this(initX, initY, width, height, 2, regionBlank, pushed);
    }
    
    public RectToggle(float initX, float initY, float width, float height, int size,
            TextureRegion regionBlank, TextureRegion regionPushed, TextureRegion regionBlank2,
            TextureRegion regionPushed2) {
        super(initX, initY, width, height, regionBlank, regionPushed);
        
        this.size = size;
        regions = new TextureRegion[size];
        // The this prefix is needed because the regionPushed parameter hides the field of the same
        // name.
        this.regionPushed = new TextureRegion[size];
        setRegions(1, button, buttonPushed);
        setRegions(2, regionBlank2, regionPushed2);
    }
    
    public RectToggle(float initX, float initY, float width, float height,
            TextureRegion regionBlank, TextureRegion regionPushed, TextureRegion regionBlank2,
            TextureRegion regionPushed2) {
        this(initX, initY, width, height, 2, regionBlank, regionPushed, regionBlank2, regionPushed2);
    }
    
    public void setRegions(int state, TextureRegion normal, TextureRegion pushed) {
        regions[state-1] = normal;
        regionPushed[state-1] = pushed;
    }

    @Override
    public boolean isClicked(InputEvents.TouchEvent event, Vector2 touchPoint) {

        // Unlike RectButton.isClicked, this never writes the region field; getRegion works out the
        // image instead.
        if (event.type == 0) {
            if (OverlapTester.pointInRectangle(bounds, touchPoint))
                isPressed = true;
        } else if (event.type == 1) {
            if (OverlapTester.pointInRectangle(bounds, touchPoint) && isPressed) {
                isPressed = false;
                toggle();
                return true;
            } else {
                isPressed = false;
            }
        }
        return false;
    }

    public void toggle() {
        // With size 2, state 0 becomes 1, then 2 wraps back to 0.
        state += 1;
        if (state > size-1)
            state -= size;
    }

    @Override
    public TextureRegion getRegion() {
        // A null slot falls back to the nearest lower state, so states without their own images
        // reuse the last one set; with size 4 and only slots 0 and 1 filled, state 3 shows slot 1.
        int n = state;
        if (isPressed) {
            region = regionPushed[n];
            while (region == null) {
                n--;
                region = regionPushed[n];
            }
        } else {
            region = regions[n];
            while (region == null) {
                n--;
                region = regions[n];
            }
        }
        return region;
    }

    public void setState(int state) {
        this.state = state;
    }
    
    public void setState(boolean state) {
        if (state) {
            this.state = 1;
        } else {
            this.state = 0;
        }
    }

    public int getState() {
        return state;
    }
    
    /**
     * True only when the state is exactly 1; any other value, including 2 or higher, reads as
     * false.
     */
    public boolean getStateBool() {
        return (state == 1);
    }
}
