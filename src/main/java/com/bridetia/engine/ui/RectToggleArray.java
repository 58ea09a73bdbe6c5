/*
 * A row of rectangular toggle buttons in which each index keeps its own state, advancing by one on
 * each completed click. It reuses RectArray's single moving rectangle for hit tests, so a click on
 * a given index toggles that index only while the rectangle sits over it. All indices share the
 * per-state normal and pushed images, and getRegion chooses among them from the index's state and
 * pressed flag.
 */
package com.bridetia.engine.ui;

import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.gl.TextureRegion;
import com.bridetia.badlogic.math.OverlapTester;
import com.bridetia.badlogic.math.Vector2;

public class RectToggleArray extends RectArray {
    
    /**
     * Holds one entry per button, and all entries start at 0.
     */
    int[] state;
    int size;
    TextureRegion[] regions; //not pressed
    TextureRegion[] regionPushed; //pressed

    public RectToggleArray(float initX, float initY, float width, float height, float dx, float dy,
            int size, int count, TextureRegion buttonBlank, TextureRegion buttonPushed) {
        super(initX, initY, width, height, dx, dy, count, buttonBlank, buttonPushed);
        
        state = new int[count];
        this.size = size;
        regions = new TextureRegion[size];
        regionPushed = new TextureRegion[size];
        // The image slot for state 0 comes from the inherited button and buttonPushed fields,
        // because setRegions numbers states from 1.
        setRegions(1, button, this.buttonPushed);
    }
    
    public RectToggleArray(float initX, float initY, float width, float height, float dx, float dy,
            int count, TextureRegion buttonBlank, TextureRegion buttonPushed) {
        // Uses two states by default.
        this(initX, initY, width, height, dx, dy, 2, count, buttonBlank, buttonPushed);
    }
    
    public RectToggleArray(float initX, float initY, float width, float height, float dx, float dy,
            int size, int count, TextureRegion buttonBlank, TextureRegion buttonPushed,
            TextureRegion buttonBlank2, TextureRegion buttonPushed2) {
        this(initX, initY, width, height, dx, dy, size, count, buttonBlank, buttonPushed);
        setRegions(2, buttonBlank2, buttonPushed2);
    }
    
    public RectToggleArray(float initX, float initY, float width, float height, float dx, float dy,
            int count, TextureRegion buttonBlank, TextureRegion buttonPushed,
            TextureRegion buttonBlank2, TextureRegion buttonPushed2) {
        this(initX, initY, width, height, dx, dy, 2, count, buttonBlank, buttonPushed);
        // Fills the images for state 1, which is setRegions number 2.
        setRegions(2, buttonBlank2, buttonPushed2);
    }

    public void setRegions(int state, TextureRegion normal, TextureRegion pushed) {
        regions[state-1] = normal;
        regionPushed[state-1] = pushed;
    }

    @Override
    public boolean isClicked(InputEvents.TouchEvent event, Vector2 touchPoint, int index) {

        if (event.type == 0) {
            // Inside the rectangle a type 0 event arms only this index and, unlike RectArray,
            // leaves the shared region field alone.
            if (OverlapTester.pointInRectangle(bounds, touchPoint))
                isPressed[index] = true;
        } else if (event.type == 1) {
            // A type 1 event inside, after this index was armed, clears the flag and advances the
            // index's state; otherwise the flag is only cleared.
            if (OverlapTester.pointInRectangle(bounds, touchPoint) && isPressed[index]) {
                isPressed[index] = false;
                toggle(index);
                return true;
            } else {
                isPressed[index] = false;
            }
        }
        return false;
    }

    public void toggle(int index) {
        state[index]++;
        // With size 3, state 2 increments to 3 and wraps to 0.
        if (state[index] > size-1)
            state[index] -= size;
    }

    public void setState(int state, int index) {
        this.state[index] = state;
    }
    
    /**
     * true stores 1 and false stores 0; getStateBool reads the value back the same way.
     */
    public void setState(boolean state, int index) {
        if (state) {
            this.state[index] = 1;
        } else {
            this.state[index] = 0;
        }
    }

    public int getState(int index) {
        return state[index];
    }
    
    public boolean getStateBool(int index) {
        return (state[index] == 1);
    }

    @Override
    public TextureRegion getRegion(int index) {
        // Searches downward from the index's state to the nearest non-null region, so state 1 with
        // slot 1 empty uses slot 0.
        if (isPressed[index]) {
            region = regionPushed[state[index]];
            int n = 0;
            while (region == null) {
                n++;
                region = regionPushed[state[index]-n];
            }
        } else {
            region = regions[state[index]];
            int n = 0;
            while (region == null) {
                n++;
                region = regions[state[index]-n];
            }
        }
        return region;
    }
}
