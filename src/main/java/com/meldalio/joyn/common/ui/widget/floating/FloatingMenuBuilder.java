package com.meldalio.joyn.common.ui.widget.floating;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;

/**
 * Helper class to build menu items
 */
public final class FloatingMenuBuilder {
    private Config config;
    /**
     * One item per builder: every build method sets content on this same instance and returns it,
     * so a second build call replaces the first content.
     */
    private FloatingMenuItem item;

    /**
     * Creates a new builder with the given configuration
     *
     * @param config Configuration to set
     */
    private FloatingMenuBuilder(final Config config) {
        this.config = config;

        // The item is created here, so later Config.setAlignment calls only affect builders
        // created afterwards.
        item = new FloatingMenuItem(config.context, config.alignment, config.position);
        item.setBackgroundTint(config.backgroundTint);
        item.setRippleColor(config.rippleColor);
        item.setIconTint(config.iconTint);
    }

    /**
     * Creates a new floating menu builder with the given configuration
     *
     * @param config Configuration to set
     *
     * @return New builder
     */
    public static FloatingMenuBuilder create(final Config config) {
        return new FloatingMenuBuilder(config);
    }

    /**
     * Sets the item id
     *
     * @param id Item id to set
     *
     * @return Builder
     */
    public FloatingMenuBuilder setId(final int id) {
        // Setters act on the shared item directly, so calling them after a build still changes the
        // returned item.
        item.setItemId(id);

        return this;
    }

    /**
     * Builds the item with urgent content
     *
     * @return Menu item
     */
    public FloatingMenuItem build() {
        // The three build methods differ only in the content view attached.
        item.setContent(UrgentLabelContent.create(config.context));

        return item;
    }

    /**
     * Builds the item with image status content
     *
     * @param statusIcon     Icon to show
     * @param statusDrawable Status drawable used
     *
     * @return Menu item
     */
    public FloatingMenuItem buildWithIcon(final Bitmap statusIcon, final String statusDrawable) {
        item.setContent(ImageStatusContent.create(config.context, statusIcon, statusDrawable));

        return item;
    }

    /**
     * Builds the item with text status content
     *
     * @return Menu item
     */
    public FloatingMenuItem buildWithText(final String message) {
        item.setContent(TextContent.create(config.context, message));

        return item;
    }

    /**
     * Sets the icon resource
     *
     * @param resource Resource id to set
     *
     * @return Builder
     */
    public FloatingMenuBuilder setIconRes(@DrawableRes final int resource) {
        item.setIconRes(resource);

        return this;
    }

    /**
     * Configuration to create menu items
     */
    public static final class Config {
        private final Context context;
        private final int position;
        private final ColorStateList backgroundTint;
        private final int rippleColor;
        private final ColorStateList iconTint;
        /**
         * Mutable, unlike the other fields, so one config can be reused for different alignments.
         */
        private int alignment;

        /**
         * Creates a new config
         *
         * @param context         Context
         * @param alignment       Horizontal alignment
         * @param position        Position
         * @param backgroundTint  Background tint to use
         * @param rippleColor     Ripple color
         * @param iconTint        Icon tint color
         */
        public Config(final Context context, final int alignment, final int position, final ColorStateList backgroundTint,
                      final int rippleColor, final ColorStateList iconTint) {
            this.context = context;
            this.alignment = alignment;
            this.position = position;
            this.backgroundTint = backgroundTint;
            this.rippleColor = rippleColor;
            this.iconTint = iconTint;
        }

        /**
         * Sets the alignment
         *
         * @param alignment Horizontal alignment
         */
        public void setAlignment(int alignment) {
            this.alignment = alignment;
        }
    }
}
