/*
 * Lays out a GIF sticker inside a container from the fractional frame of the PasterBasicElement
 * stored as the view's tag. setupView turns the frame's string fractions into pixel position,
 * size, rotation and horizontal mirroring. It also records the scaled size that the two getters
 * return, so those read 0 until setupView has run.
 */
package com.galranex.wawa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.common.util.StringUtils;
import com.galranex.wawa.model.paster.PasterBasicElement;

import pl.droidsonroids.gif.GifImageView;

public class GifView extends GifImageView {
    public static final String TAG = "GifView";

    private int mScaledWidth;
    private int mScaledHeight;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 根据 PasterBasicElement 设置自己的宽度和高度
     * 以及左边和顶边的边界
     * 最后设置角度, 如果是水平镜像, 进行镜像
     *
     * @param stickContainerWidth  容器的宽度
     * @param stickContainerHeight 容器的高度
     */
    public void setupView(int stickContainerWidth, int stickContainerHeight) {
        // The tag must already hold a PasterBasicElement, and its frame width and height strings
        // are parsed on every path, so they must be valid floats.
        PasterBasicElement sticker = (PasterBasicElement) this.getTag();
        int widthParent = stickContainerWidth;
        // Both axes are scaled by the container width, so the fractions refer to a square whose
        // side is the container's width.
        int heightParent = stickContainerWidth;

        int widthCurrentView = (int) (widthParent * Float.parseFloat(sticker.getFrame().getWidth()));
        int heightCurrentView = (int) (heightParent * Float.parseFloat(sticker.getFrame().getHeight()));

        int currentStickerLeftX;
        int currentStickerTopY;

        String stickeXPercent = sticker.getFrame().getX();
        String stickeYPercent = sticker.getFrame().getY();
        String centerXPercent = sticker.getFrame().getCenterX();
        String centerYPercent = sticker.getFrame().getCenterY();
        String widthPercent = sticker.getFrame().getWidth();
        String heightPercent = sticker.getFrame().getHeight();


        // Position comes from the centre if both centre values are set, else from the x/y corner,
        // else the sticker is centred. Each branch then subtracts half of (width minus the smaller
        // of width and height), shifting the square up when the container is shorter than it is
        // wide. Example: width 1000, height 800, centre 0.5/0.5 and size 0.2/0.2 give left
        // (0.5-0.1)*1000 = 400 and top 400 - (1000-800)/2 = 300.
        if (StringUtils.isEmpty(centerXPercent) == false && StringUtils.isEmpty(centerYPercent) == false) {
            currentStickerLeftX = (int) ((Float.parseFloat(centerXPercent) - Float.parseFloat(widthPercent) / 2) * widthParent);
            currentStickerTopY = (int) ((Float.parseFloat(centerYPercent) - Float.parseFloat(heightPercent) / 2) * heightParent) - (widthParent - (stickContainerHeight > widthParent ? widthParent : stickContainerHeight)) / 2;
        } else if (StringUtils.isEmpty(stickeXPercent) == false && StringUtils.isEmpty(stickeYPercent) == false) {
            currentStickerLeftX = (int) (Float.parseFloat(stickeXPercent) * widthParent);
            currentStickerTopY = (int) (Float.parseFloat(stickeYPercent) * heightParent) - (widthParent - (stickContainerHeight > widthParent ? widthParent : stickContainerHeight)) / 2;
        } else {
            currentStickerLeftX = (widthParent - widthCurrentView) / 2;
            currentStickerTopY = (heightParent - heightCurrentView) / 2 - (widthParent - (stickContainerHeight > widthParent ? widthParent : stickContainerHeight)) / 2;
        }


        // setLeft and setTop place the view directly; a later layout pass of the parent can move
        // it.
        this.setLeft(currentStickerLeftX);
        this.setTop(currentStickerTopY);


        this.mScaledWidth = (int) (Float.parseFloat(widthPercent) * widthParent);
        this.mScaledHeight = (int) (Float.parseFloat(heightPercent) * widthParent);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(this.mScaledWidth, this.mScaledHeight);


        this.setLayoutParams(layoutParams);

        // direction goes straight to setRotation, so it is read as degrees clockwise about the
        // view's pivot.
        this.setRotation(sticker.getFrame().getDirection());

        // try to flip the gif.
        if (sticker.getFrame().getSide() == 1) {
            this.setScaleX(-1f);

        }
    }

    public int getScaledHeight() {
        return mScaledHeight;
    }

    public int getScaledWidth() {
        return mScaledWidth;
    }
}
