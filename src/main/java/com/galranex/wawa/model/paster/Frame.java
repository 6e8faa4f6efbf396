package com.galranex.wawa.model.paster;

import java.io.Serializable;

/**
 * Position of a paster: x, y, width, height, centerX and centerY are fractions of the container
 * width kept as Strings; direction is the rotation in degrees, side 1 means mirrored.
 */
public class Frame implements Serializable {

    private String x;
    private String y;
    private String width;
    private String height;
    private String centerX;
    private String centerY;
    private int direction;
    private int side;

    public String getX() {
        return x;
    }

    public void setX(String x) {
        this.x = x;
    }

    public String getY() {
        return y;
    }

    public void setY(String y) {
        this.y = y;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getCenterX() {
        return centerX;
    }

    public void setCenterX(String centerX) {
        this.centerX = centerX;
    }

    public String getCenterY() {
        return centerY;
    }

    public void setCenterY(String centerY) {
        this.centerY = centerY;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getSide() {
        return side;
    }

    public void setSide(int side) {
        this.side = side;
    }
}
