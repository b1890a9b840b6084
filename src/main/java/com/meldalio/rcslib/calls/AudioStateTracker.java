package com.meldalio.rcslib.calls;

import android.annotation.TargetApi;
import android.os.Build;
import android.telecom.CallAudioState;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class AudioStateTracker.
 */
@TargetApi(Build.VERSION_CODES.M)
public final class AudioStateTracker {

    /**
     * The current audio routing target (either EARPIECE, SPEAKER, WIRED HEADSET, BLUETOOTH).
     */
    private int route = CallAudioState.ROUTE_EARPIECE;

    /**
     * The current state of the microphone.
     */
    private boolean muted;

    /**
     * The current supported callAudioStateRoutes.
     */
    private SupportedRoutes supportedRoutes = new SupportedRoutes();

    /**
     * The listeners.
     */
    private List<AudioStateListener> listeners = new ArrayList<AudioStateListener>();

    /**
     * Gets the route.
     *
     * @return the route
     */
    public final int getRoute() {
        return route;
    }

    /**
     * Apply audio state.
     *
     * @param state the state
     */
    public final void applyAudioState(CallAudioState state) {
        int state_route = state.getRoute();
        if (this.route != state_route) {
            this.route = state_route;
            for (AudioStateListener listener : listeners) {
                listener.onRouteChanged(state_route);
            }
        }
        boolean state_muted = state.isMuted();
        if (this.muted != state_muted) {
            this.muted = state_muted;
            for (AudioStateListener listener : listeners) {
                listener.onMuteChanged(state_muted);
            }
        }
        int state_routeMask = state.getSupportedRouteMask();
        if (this.supportedRoutes.routeMask != state_routeMask) {
            this.supportedRoutes.routeMask = state_routeMask;
            for (AudioStateListener listener : listeners) {
                listener.onSupportedRoutesChanged(this.supportedRoutes);
            }
        }
    }

    /**
     * Adds the audio state listener.
     *
     * @param listener the listener
     */
    public final void addListener(AudioStateListener listener) {
        listeners.add(listener);
    }

    /**
     * Gets the supported routes.
     *
     * @return the supported routes
     */
    public final SupportedRoutes getSupportedRoutes() {
        return this.supportedRoutes;
    }

    /**
     * Removes the audio state listener.
     *
     * @param listener the listener
     */
    public final void removeListener(AudioStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * The listener interface for receiving audioState events.
     * Listeners are registered with {@link AudioStateTracker#addListener(AudioStateListener)}.
     */
    public interface AudioStateListener {

        /**
         * On route changed.
         *
         * @param route the route
         */
        void onRouteChanged(int route);

        /**
         * On supported routes changed.
         *
         * @param supportedRoutes the supported routes
         */
        void onSupportedRoutesChanged(SupportedRoutes supportedRoutes);

        /**
         * On mute changed.
         *
         * @param isMuted the is muted
         */
        void onMuteChanged(boolean isMuted);


    }

    /**
     * The SupportedRoutes.
     */
    public final static class SupportedRoutes {

        /** The route mask. */
        private int routeMask = CallAudioState.ROUTE_SPEAKER | CallAudioState.ROUTE_EARPIECE;

        /**
         * Checks if is route supported.
         *
         * @param route the route
         * @return true, if is route supported
         */
        private boolean isRouteSupported(int route) {
            return route == (routeMask & route);
        }

        /**
         * Supports bluetooth.
         *
         * @return true, if successful
         */
        public boolean supportsBluetooth() {
            return isRouteSupported(CallAudioState.ROUTE_BLUETOOTH);
        }

        /**
         * Supports speaker.
         *
         * @return true, if successful
         */
        public boolean supportsSpeaker() {
            return isRouteSupported(CallAudioState.ROUTE_SPEAKER);
        }

    }
}
