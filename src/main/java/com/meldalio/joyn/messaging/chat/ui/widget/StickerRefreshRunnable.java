/*
 * Runnable that makes the given sticker view load its bitmap again when it runs.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

/**
 * Обработчик обновления стикеров.
 */
final class StickerRefreshRunnable implements Runnable {

    final StickerView stickerView;

    StickerRefreshRunnable(StickerView stickerView) {
        this.stickerView = stickerView;
    }

    @Override
    public void run() {
        stickerView.loadBitmap();
    }
}
