/*
 * A row of rectangular buttons that uses one shared Rectangle for hit testing and moves it from
 * button to button. The rectangle's center is the position that getX and getY report. updateBounds
 * steps it by hSpace and vSpace, and resetBounds returns it to initX and initY, so isClicked tests
 * whichever button the rectangle was last placed over.
 */
package com.bridetia.engine.ui;

import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.gl.TextureRegion;
import com.bridetia.badlogic.math.OverlapTester;
import com.bridetia.badlogic.math.Rectangle;
import com.bridetia.badlogic.math.Vector2;

public class RectArray extends ButtonArray {
    
    /**
     * Starts at the origin with zero size until set or setDimensions places it.
     */
    Rectangle bounds = new Rectangle(0, 0, 0, 0);
    
    public RectArray(float hSpace, float vSpace, int count, TextureRegion buttonBlank, TextureRegion buttonPushed) {
        super(hSpace, vSpace, count, buttonBlank, buttonPushed);
    }
    
    public RectArray(float initX, float initY, float width, float height, float dx, float dy, int count,
            TextureRegion buttonBlank, TextureRegion buttonPushed) {
        // dx and dy become the superclass's hSpace and vSpace, the step between neighbouring
        // buttons.
        this(dx, dy, count, buttonBlank, buttonPushed);
        this.initX = initX;
        this.initY = initY;
        // initX and initY are stored first so that resetBounds can move back to this starting
        // center.
        setDimensions(this.initX, this.initY, width, height);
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
        // Keeps the current center y by reading it back before moving the rectangle.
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
    public boolean isClicked(InputEvents.TouchEvent event, Vector2 touchPoint, int index) {
        // region is a single field, so a press or release on any index changes the image for the
        // whole array, while isPressed tracks each button on its own.
        if (event.type == 0) {
            if (OverlapTester.pointInRectangle(bounds, touchPoint)) {
                isPressed[index] = true;
                region = buttonPushed;
            }
        } else if (event.type == 1){
            if (OverlapTester.pointInRectangle(bounds, touchPoint) && isPressed[index]) {
                isPressed[index] = false;
                region = button;
                return true;
            } else {
                isPressed[index] = false;
                region = button;
            }
        }
        return false;
    }

    @Override
    public void updateBounds() {
        // Moves one step from the current center; for example, center 100,50 with hSpace 40 and
        // vSpace 0 becomes 140,50.
        bounds.set(getX()+hSpace, getY()+vSpace);
    }

    @Override
    public void resetBounds() {
        bounds.set(initX, initY);
    }
}
