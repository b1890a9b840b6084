package com.meldalio.joyn.malmal.ui;

import android.support.annotation.ColorInt;

import com.meldalio.joyn.malmal.MalmalSize;
import com.meldalio.joyn.malmal.MalmalTool;

/**
 * Painting settings.
 */
public interface PaintingSettings {

    /**
     * Set color.
     * @param color New color.
     */
    void setColor(@ColorInt int color);

    /**
     * Get current color.
     * @return Current color.
     */
    @ColorInt
    int getColor2();

    /**
     * Set size.
     * @param size New Malmal size.
     */
    void setSize(MalmalSize size);

    /**
     * Get current size.
     * @return Currently selected malmal size.
     */
    MalmalSize getSize2();

    /**
     * Set tool.
     * @param tool New tool.
     */
    void setTool(MalmalTool tool);

    /**
     * Get current malmal tool.
     * @return Currently selected malmal tool.
     */
    MalmalTool getTool();

}
