/*
 * Extends a row of circular buttons so that each button moves through a fixed number of states,
 * one step per completed tap, with a normal and a pushed image for each state. isClicked arms a
 * button on a type 0 event inside the circle and calls toggle on a matching type 1 event.
 * getRegion then picks the image from that button's state and its pressed flag.
 */
package com.bridetia.engine.ui;

import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.gl.TextureRegion;
import com.bridetia.badlogic.math.OverlapTester;
import com.bridetia.badlogic.math.Vector2;

public class CircleToggleArray extends CircleArray {
    
    /**
     * Holds one state per button, indexed like isPressed; toggle keeps each value in the range 0
     * to size-1.
     */
    int[] state;
    /**
     * The number of states each button cycles through, which is also the length of both region
     * arrays.
     */
    int size;
    TextureRegion[] regions; //not pushed
    TextureRegion[] regionPushed; //pushed
    
    public CircleToggleArray(float initX, float initY, float radius, float dx, float dy, int size, int count,
            TextureRegion normal, TextureRegion pushed) {
        super(initX, initY, radius, dx, dy, count, normal, pushed);
        state = new int[count];
        this.size = size;
        regions = new TextureRegion[size];
        regionPushed = new TextureRegion[size];
        // setRegions takes a 1-based state number, so this fills slot 0, the starting state, from
        // the inherited button and buttonPushed fields.
        setRegions(1, button, buttonPushed);
    }
    
    public CircleToggleArray(float initX, float initY, float radius, float dx, float dy, int count,
            TextureRegion normal, TextureRegion pushed) {
        // With no size given, each button toggles between two states.
        this(initX, initY, radius, dx, dy, 2, count, normal, pushed);
    }
    
    public CircleToggleArray(float initX, float initY, float radius, float dx, float dy, int size, int count,
            TextureRegion normal, TextureRegion pushed, TextureRegion normal2, TextureRegion pushed2) {
        this(initX, initY, radius, dx, dy, size, count, normal, pushed);
        setRegions(2, normal2, pushed2);
    }
    
    public CircleToggleArray(float initX, float initY, float radius, float dx, float dy, int count,
            TextureRegion normal, TextureRegion pushed, TextureRegion normal2, TextureRegion pushed2) {
        this(initX, initY, radius, dx, dy, 2, count, normal, pushed);
        setRegions(2, normal2, pushed2);
    }
    
    public void setRegions(int state, TextureRegion normal, TextureRegion pushed) {
        regions[state-1] = normal;
        regionPushed[state-1] = pushed;
    }
    
    @Override
    public boolean isClicked(InputEvents.TouchEvent event, Vector2 touchPoint, int index) {
        // Event types other than 0 and 1 leave the pressed flags unchanged and return false.
        if (event.type == 0) {
            if (OverlapTester.pointInCircle(bounds, touchPoint))
                isPressed[index] = true;
        } else if (event.type == 1){
            // A type 1 event counts as a click only if it lands inside after this same index was
            // armed; in every case the flag is cleared.
            if (OverlapTester.pointInCircle(bounds, touchPoint) && isPressed[index]) {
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
        // Wraps back to 0 after the last state, so with size 3 the states run 0, 1, 2, 0.
        state[index]++;
        if (state[index] > size-1)
            state[index] -= size;
    }
    
    public void setState(int state, int index) {
        this.state[index] = state;
    }
    
    /**
     * Maps true to 1 and false to 0, matching getStateBool, which is true only for state 1; state
     * 2 of a three-state button reads as false.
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
        if (isPressed[index]) {
            region = regionPushed[state[index]];
            int n = 0;
            // An empty slot falls back to the nearest lower state that has a region, so state 2
            // with slots 1 and 2 empty shows slot 0.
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
