/*
 * Models one card, which is either a number card with a value and a color or a special card, wild
 * or skip, marked by a negative type. Position and size live in a Rectangle, and the getters read
 * the centre point back from it. name and tag give short text labels, and toString gives a
 * readable form. The three nested comparators sort a hand by value, by color and then value, or by
 * on-screen x.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.math.Rectangle;

import java.util.Comparator;

public class Card {
       
       /**
        * Negative types mark special cards. Number cards keep the default type 0, and special
        * cards keep value 0 and color 0, so the comparators separate the two kinds through these
        * defaults.
        */
       public static final int TYPE_WILD = -1, TYPE_SKIP = -2;
       public static final int COLOR_RED = 1, COLOR_BLUE = 2, COLOR_GREEN = 3, COLOR_YELLOW = 4;
       
       public int value;
       public int type;
       public int color;
       public float angle;
       public String name;
       public String tag;
       public Rectangle bounds;
       /**
        * These are static, so every card shares them. Changing them only affects the bounds of
        * cards created afterwards.
        */
       public static float height = 11.5f, width = 7.5f;
       
       public Card(int type) {
              angle = 0f;
              this.type = type;
              bounds = new Rectangle(0, 0, width, height);
              name = getType();
              // Any type other than wild or skip leaves tag null, and name null as well, since
              // getType returns null.
              if(type == TYPE_WILD) tag = "W";
              else if(type == TYPE_SKIP) tag = "S";
       }
       
       
       public Card(int value, int color) {
              angle = 0f;
              this.value = value;
              this.color = color;
              
              bounds = new Rectangle(0, 0, width, height);
              // The value becomes both name and tag as text, so a value of 7 gives "7".
              name = "" + value;
              tag = name;
       }
       
       public void setPosition(float x, float y) {
              bounds.set(x,  y);
       }
       
       public void setPosition(float x, float y, float width, float height) {
              setPosition(x,  y);
              setDimensions(width, height);
       }
       
       public void setDimensions(float width, float height) {
              bounds.setDimensions(width, height);
       }
       
       public float getX() {
              return bounds.center.x;
       }
       
       public float getY() {
              return bounds.center.y;
       }
       
       public float getWidth() {
              return bounds.width;
       }
       
       public float getHeight() {
              return bounds.height;
       }
       
       /**
        * Returns null for color 0, which is the color every special card has.
        */
       public String getColor() {
              switch(color) {
                     case COLOR_RED:
                           return "RED";
                     case COLOR_BLUE:
                           return "BLUE";
                     case COLOR_GREEN:
                           return "GREEN";
                     case COLOR_YELLOW:
                           return "YELLOW";
              }
              return null;
       }
       
       public String getType() {
              switch(type) {
                     case TYPE_WILD:
                           return "WILD";
                     case TYPE_SKIP:
                           return "SKIP";
              }
              return null;
       }
       
       /**
        * Color is checked first, and only a colorless card falls through to its type. The appended
        * Object.toString makes two otherwise equal cards print differently.
        */
       public String toString() {
              String str = "";
              switch(color) {
              case COLOR_RED:
                    str = "red " + value;
                    break;
              case COLOR_BLUE:
                    str = "blue " + value;
                    break;
              case COLOR_GREEN:
                    str = "green " + value;
                    break;
              case COLOR_YELLOW:
                    str = "yellow " + value;
                    break;
              default:
                    switch(type) {
                    case TYPE_WILD:
                           str = "wild card";
                           break;
                    case TYPE_SKIP:
                           str = "skip card";
                           break;
                    default:
                           str = "error";
                    }
                    break;
              }
              
              return str + " " + super.toString();
       }
       
       public static class ValueComparator implements Comparator<Card> {
              public int compare(Card a, Card b) {
                     // The type breaks ties. For example, skip against wild gives -2 - (-1) = -1,
                     // so skip sorts first, and both sort before a number card of the same value,
                     // whose type is 0.
                     int difference = a.value - b.value;
                     if(difference == 0) 
                           return a.type - b.type;
                     return difference;
              }
       }
       
       public static class ColorComparator implements Comparator<Card> {
              public int compare(Card a, Card b) {
                     
                     // Special cards have color 0, so they group ahead of red, which is 1. Within
                     // a color the order is by value, then by type.
                     int difference = a.color - b.color;
                     if(difference == 0) {
                           difference = a.value - b.value;
                           if(difference == 0) {
                                  return a.type - b.type;
                           } else return difference;
                     } else return difference;
              }
       }
       
       public static class XComparator implements Comparator<Card> {
              @Override
              public int compare(Card a, Card b) {
                     // The x values are scaled by 10 before truncation, so gaps under 0.1 count as
                     // equal. For example, 32.5 against 32.45 gives (int)0.5, which is 0.
                     return (int) (10 * a.getX() - 10 * b.getX());
              }
       }

}
