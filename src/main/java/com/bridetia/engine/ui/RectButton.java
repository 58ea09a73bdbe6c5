/*
 * A single rectangular button whose hit area is a Rectangle placed by its center. The position and
 * size setters write straight through to bounds. isClicked turns a press followed by a release
 * inside the rectangle into one click, and getRegion picks the pushed or normal image from the
 * pressed flag.
 */
package com.bridetia.engine.ui;

import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.gl.TextureRegion;
import com.bridetia.badlogic.math.OverlapTester;
import com.bridetia.badlogic.math.Rectangle;
import com.bridetia.badlogic.math.Vector2;

public class RectButton extends Button2 {
    
    /**
     * Public, so code outside the class can read or move the hit area directly; it starts empty at
     * the origin.
     */
    public Rectangle bounds = new Rectangle(0, 0, 0, 0);
    
    public RectButton() {
        
    }
    
    //Sets center and dimensions
    public RectButton(float cx, float cy, float width, float height, TextureRegion buttonBlank, TextureRegion buttonPushed) {
        this();
        // The center is set before the size, through the overridden set.
        this.setDimensions(cx, cy, width, height);
        this.setRegions(buttonBlank, buttonPushed);
    }

    @Override
    public void set(Vector2 position) {
        bounds.set(position);
    }

    @Override
    public void set(float x, float y) {
        bounds.set(x, y);
    }
    
    //Internal method
    public void setDimensions(float width, float height) {
        bounds.setDimensions(width, height);
    }
    
    //Sets center and dimensions
    public void setDimensions(float cx, float cy, float width, float height) {
        this.set(cx, cy);
        this.setDimensions(width, height);
    }

    @Override
    public void setX(float x) {
        bounds.set(x, getY());
    }

    @Override
    public void setY(float y) {
        bounds.set(getX(), y);
    }

    @Override
    public float getX() {
        return bounds.center.x;
    }

    @Override
    public float getY() {
        return bounds.center.y;
    }

    @Override
    public float getWidth() {
        return bounds.width;
    }

    @Override
    public float getHeight() {
        return bounds.height;
    }

    @Override
    public boolean isClicked(InputEvents.TouchEvent event, Vector2 touchPoint) {
        // A type 0 event arms the button only when it falls inside the rectangle; event types
        // other than 0 and 1 do nothing.
        if (event.type == 0) {
            if (OverlapTester.pointInRectangle(bounds, touchPoint)) {
                isPressed = true;
                region = buttonPushed;
            }
        } else if (event.type == 1){
            // Returns true only when a type 1 event lands inside after an earlier press inside; a
            // release outside cancels the press without a click.
            if (OverlapTester.pointInRectangle(bounds, touchPoint) && isPressed) {
                isPressed = false;
                region = button;
                return true;
            } else {
                isPressed = false;
                region = button;
            }
        }
        return false;
    }

    @Override
    public TextureRegion getRegion() {
        // Reads isPressed rather than the region field, so the image always follows the pressed
        // flag.
        if (isPressed) {
            return buttonPushed;
        } else {
            return button;
        }
    }
}
