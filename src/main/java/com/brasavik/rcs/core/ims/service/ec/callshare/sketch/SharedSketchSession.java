/*
 * Base for both directions of the standard shared sketch session. It registers the sketch ICSI tag
 * and service header with the drawing session base, accepts the sketch XML document type, and
 * converts drawing widths between local dp and values normalized to the canvas width in pixels. On
 * media failure it asks the enriched calling service to reconnect an accepted session and aborts
 * otherwise. Background colour and image changes go out through sendActions.
 */
package com.brasavik.rcs.core.ims.service.ec.callshare.sketch;

import android.util.TypedValue;

import com.brasavik.rcs.core.ims.network.sip.FeatureTags;
import com.brasavik.rcs.core.ims.service.ec.EnrichedCallingService;
import com.brasavik.rcs.core.ims.service.ec.callshare.CallShareDrawingSession;
import com.brasavik.rcs.core.ims.service.ec.callshare.actions.ActionsVersion;
import com.brasavik.rcs.core.ims.service.ec.callshare.actions.BackgroundColor;
import com.brasavik.rcs.core.ims.service.ec.callshare.actions.Image;
import com.brasavik.rcs.platform.AndroidFactory;
import com.brasavik.rcs.provider.ec.EnrichedCallLog;

/**
 * Shared sketch session.
 */
public abstract class SharedSketchSession extends CallShareDrawingSession {

    /**
     * Default share version.
     */
    public static final int DEFAULT_SHARE_VERSION = 1;

    /**
     * Canvas width in pixels. It stays 0 until setCanvasWidth is called, and while it is 0 or
     * negative every width decodes to 0 and encodes to "0".
     */
    private int canvasWidth;

    /**
     * Feature tag used during session initiation.
     */
    private static final String FEATURE_TAG = FeatureTags
            .asIcsiRef("urn%3Aurn-7%3A3gpp-service.ims.icsi.gsma.sharedsketch");

    /**
     * Service header.
     */
    private static final String SERVICE_HEADER_VALUE =
            "urn%3Aurn-7%3A3gpp-service.ims.icsi.gsma.sharedsketch";

    /**
     * Max image size accepted (KB).
     */
    public static final int MAX_IMAGE_SIZE = 500;

    /**
     * Builds the shared sketch session.
     *
     * @param imsService IMS service.
     * @param contact Contact Id.
     * @param callInfo Call log entry.
     */
    public SharedSketchSession(EnrichedCallingService imsService,
            String contact, final EnrichedCallLog.LogEntry callInfo) {
        super(imsService, contact, callInfo, FEATURE_TAG, SERVICE_HEADER_VALUE, DEFAULT_SHARE_VERSION);
        // Subclasses that call setAcceptTypes later replace this value.
        setAcceptTypes(SharedSketchInfoDocument.MIME_TYPE);
    }

    @Override
    protected ActionsVersion getActionsVersion() {
        // A fresh anonymous version object is built on each call. Its width format reads
        // getCanvasWidth() at use time, so reconnect sessions that delegate to their parent
        // convert with the parent's width.
        return new ActionsVersion.CprActionsVersion() {

            @Override
            public DrawingWidthFormat getDrawingWidthFormat() {
                return new DrawingWidthFormat() {

                    @Override
                    public float decode(String value) {
                        if (getCanvasWidth() <= 0) {
                            return 0.0f;
                        }

                        try {
                            // Example: value "0.01" with a 1080 px canvas gives 10.8 px, and at a
                            // display density of 2.0 that is 5.4 dp.
                            float px = Float.parseFloat(value) * getCanvasWidth();
                            float dp = px / AndroidFactory.getApplicationContext().getResources().getDisplayMetrics().density;

                            if (logger.isActivated()) {
                                logger.debug(new StringBuilder()
                                        .append("Decoding drawing format from ")
                                        .append(value)
                                        .append(" normalized (")
                                        .append(px)
                                        .append(" px) to dp ")
                                        .append(dp)
                                        .toString());
                            }

                            return dp;
                        } catch (Exception e) {
                            // A value that does not parse, or any other error here, decodes to 0
                            // instead of failing the action.
                            return 0.0f;
                        }
                    }

                    @Override
                    public String encode(float dp) {
                        // Non-positive widths are sent as "0" without conversion.
                        if (getCanvasWidth() <= 0 || dp <= 0) {
                            return "0";
                        }
                        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, AndroidFactory.getApplicationContext().getResources()
                                .getDisplayMetrics());
                        // Inverse of decode: 5.4 dp at density 2.0 is 10.8 px, and 10.8 / 1080
                        // gives about 0.01.
                        float normalized = px / getCanvasWidth();

                        if (logger.isActivated()) {
                            logger.debug(new StringBuilder()
                                    .append("Encoding drawing format from ")
                                    .append(dp)
                                    .append(" dp (")
                                    .append(px)
                                    .append(" px) to normalized value ")
                                    .append(normalized)
                                    .toString());
                        }

                        return String.valueOf(normalized);
                    }
                };
            }
        };
    }

    /**
     * Reconnect subclasses override this to return the parent session's width.
     */
    public int getCanvasWidth() {
        return canvasWidth;
    }

    @Override
    protected String getSessionMessageMimeType() {
        return SharedSketchInfoDocument.MIME_TYPE;
    }

    @Override
    protected void handleMediaSessionFailed() {
        // A failure seen while the session is already being torn down is ignored, so no reconnect
        // or second abort starts.
        if (isSessionInterrupted()) {
            // The session is being terminated.
            return;
        }

        if (logger.isActivated()) {
            logger.debug("Media session failure handling");
        }

        // Only an accepted invitation leads to a reconnect attempt; the reconnect session
        // constructors throw if the parent's isReconnectAllowed() is false.
        if (isInvitationAccepted()) {
            // The invitation have being accepted.
            if (logger.isActivated()) {
                logger.debug("Initiate a session reconnect.");
            }

            try {
                // Initiate a session reconnect.
                getImsService().getImsModule().getEnrichedCallingService()
                        .reconnectCallSharedSketch(this);
            } catch (Exception e) {
                // The session cannot be reconnected by some reason.
                if (logger.isActivated()) {
                    logger.warn("Not possible reconnect. Aborting session.", e);
                }

                // If the reconnect request throws, the session falls back to the same system abort
                // as a session that was never accepted.
                abortSession(TERMINATION_BY_SYSTEM);
            }
        } else {
            // The invitation have not being accepted.
            if (logger.isActivated()) {
                logger.debug("Session is not accepted. Aborting session.");
            }

            abortSession(TERMINATION_BY_SYSTEM);
        }
    }

    /**
     * Sends background color to remote party.
     *
     * @param colorAsArgb Color represented as ARGB values.
     */
    public void sendBackgroundColor(final int colorAsArgb) {
        sendActions(new BackgroundColor(colorAsArgb));
    }

    /**
     * Reconnect subclasses override this with an empty body, so their width comes only from the
     * parent session.
     */
    public void setCanvasWidth(int canvasWidth) {
        logger.debug("Set canvas width (px): " + canvasWidth);

        this.canvasWidth = canvasWidth;
    }

    /**
     * Sets session Image.
     *
     * @param image Image bytes.
     * @throws Exception If the image is empty or its size is not supported.
     */
    public void setImage(final byte[] image) throws Exception {
        // The size check uses integer division. 511999 bytes gives 499 KB and passes, while 512000
        // bytes gives 500 KB and is rejected, as is a null or empty array.
        if (image == null || image.length == 0 || (image.length / 1024) >= MAX_IMAGE_SIZE) {
            throw new Exception("Unsupported file size.");
        }

        sendActions(new Image(image));
    }
}
