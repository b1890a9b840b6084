package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube player library's player, under the short name the code calls it by (the
 * library is served by no registry, and no YouTube service plays video here): it keeps the video
 * the code gives it and the listeners it registers; with nothing to fetch the video from, it never
 * reports a load.
 */
public final class c_2 {
    /** Told when the player has been made. */
    public interface b_2 {
        void a(c_2 player, boolean wasRestored);
    }

    /** Told when playback starts. */
    public interface c_3 {
        void a();
    }

    /** Told of the video's state: loaded, ad started, video started, video ended. */
    public interface d_2 {
        void a();

        void b();

        void c();

        void d();
    }

    private String videoId;
    private boolean playing;
    private boolean fullscreenButton = true;
    private c_3 playbackListener;
    private d_2 stateListener;

    /** Loads the given video; without a YouTube service nothing arrives, so no listener is called. */
    public void a(String videoId) {
        this.videoId = videoId;
        playing = false;
    }

    public void a(c_3 listener) {
        playbackListener = listener;
    }

    public void a(d_2 listener) {
        stateListener = listener;
    }

    /** Plays the loaded video, when there is one. */
    public void a() {
        playing = videoId != null;
        if (playing && playbackListener != null) {
            playbackListener.a();
        }
    }

    /** Pauses playback. */
    public void b() {
        playing = false;
    }

    /** Hides the fullscreen button. */
    public void c() {
        fullscreenButton = false;
    }

    public String getVideoId() {
        return videoId;
    }

    public boolean isPlaying() {
        return playing;
    }
}
