/*
 * Serializable description of a single paster: ID, image URL, GIF and visual flags, and a Frame
 * holding its geometry. initial turns this object into a copy of another element and gives it a
 * fresh Frame, so later edits to this element's frame do not reach the target's frame.
 */
package com.galranex.wawa.model.paster;

import java.io.Serializable;

public class PasterBasicElement implements Serializable {

    private String ID;
    private String imgURL;
    private boolean isGif;
    private boolean isVisual;
    private Frame frame;


    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getImgURL() {
        return imgURL;
    }

    public void setImgURL(String imgURL) {
        this.imgURL = imgURL;
    }

    public Frame getFrame() {
        return frame;
    }

    public void setFrame(Frame frame) {
        this.frame = frame;
    }

    public boolean isVisual() {
        return isVisual;
    }

    public void setIsVisual(boolean isVisual) {
        this.isVisual = isVisual;
    }

    public boolean isGif() {
        return isGif;
    }

    public void setIsGif(boolean isGif) {
        this.isGif = isGif;
    }

    /**
     * Requires target and target.getFrame() to be non-null. this.frame is replaced before the
     * target's frame is read, so a null target frame throws a NullPointerException that leaves
     * this element with an empty new Frame and its other fields unchanged.
     */
    public void initial(PasterBasicElement target){
        this.frame =new Frame();
        this.frame.setDirection(target.getFrame().getDirection());
        this.frame.setCenterX(target.getFrame().getCenterX());
        this.frame.setCenterY(target.getFrame().getCenterY());
        this.frame.setHeight(target.getFrame().getHeight());
        this.frame.setSide(target.getFrame().getSide());
        this.frame.setWidth(target.getFrame().getWidth());
        this.frame.setX(target.getFrame().getX());
        this.frame.setY(target.getFrame().getY());
        this.setID(target.getID());
        this.setImgURL(target.getImgURL());
        this.setIsGif(target.isGif());
        this.setIsVisual(target.isVisual());
    }

}
