package com.brasavik.rcs.core.ims.service.im;

import android.os.Parcel;
import android.os.Parcelable;

import com.brasavik.rcs.core.ims.protocol.msrp.MsrpSession;

import java.util.Date;

/**
 * Geoloc Content
 * 
 */
public class GeolocMessage extends InstantMessage implements Parcelable {

    /**
     * MIME type of Geoloc messages
     */
    public static final String MIME_TYPE = "text/geoloc";

    /**
     * Geoloc
     */
    private GeolocPush geoloc = null;

    /**
     * Constructor.
     *
     * @param id          the message ID
     * @param from        the remote contact
     * @param geoloc      the geoloc
     *                    @param isgroupChat    Flag to insicate if it's a group chat message
     * @param displayName the display name associated to the geolocation message
     */
    public GeolocMessage(String id, String from, GeolocPush geoloc, boolean isgroupChat, String displayName) {
        this(id, from, geoloc, isgroupChat, null, displayName, null);
    }

	/**
	 * Constructor.
     * 
     * @param id       the message ID
     * @param remote   the remote contact
     * @param geoloc   the geoloc
     *                 @param isgroupChat    Flag to insicate if it's a group chat message
     * @param date     the date the message was sent
     * @param displayName the display name associated to the geolocation message
     * @param extra    additional message attribute passed to the base message
     */
    public GeolocMessage(String id, String remote, GeolocPush geoloc,  boolean isgroupChat, Date date, String displayName, String extra) {
        this(id, remote, geoloc, isgroupChat, false, date, displayName, extra);
    }

	/**
	 * Constructor.
     * 
     * @param id       the message ID
     * @param remote   the remote contact
     * @param geoloc   the geoloc
     *                 @param isgroupChat    Flag to insicate if it's a group chat message
     * @param isSpam  Is spam
     * @param date     the date the message was sent
     * @param displayName the display name associated to the geolocation message
     * @param extra    additional message attribute passed to the base message
     */
    public GeolocMessage(String id, String remote, GeolocPush geoloc, boolean isgroupChat, boolean isSpam, Date date, String displayName, String extra) {
        // The base content is the string form of the geoloc. The object is kept too, so
        // getGeoloc() never has to parse the content back.
        super(id, remote, GeolocPush.formatGeolocToStr(geoloc), isgroupChat, isSpam, date, displayName, extra);

        this.geoloc = geoloc;
        mimeType = MIME_TYPE;
    }

    /**
     * Get geoloc information from message
     * 
     * @return geoloc
     */
    public GeolocPush getGeoloc() {
        return geoloc;
    }

    /**
     * Returns the MsrpSession.TypeMsrpChunk associated to this InstantMessage.
     *
     * @return the MsrpSession.TypeMsrpChunk.
     */
    @Override
    public MsrpSession.TypeMsrpChunk getMsrpChunkType() {
        return MsrpSession.TypeMsrpChunk.GeoLocation;
    }

    /**
     * Reads the base fields first and the geoloc last. This order must match writeToParcel.
     */
    public GeolocMessage(Parcel source) {
        super(source);

        geoloc = new GeolocPush(source);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // Written after the base fields to match the parcel constructor. geoloc must be non-null
        // here, or this call throws NullPointerException.
        geoloc.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<GeolocMessage> CREATOR = new Parcelable.Creator<GeolocMessage>() {
        @Override
        public final GeolocMessage createFromParcel(Parcel source) {
            // Goes through MessageFactory like the other message kinds. The cast fails if the
            // parcel's mime type is not a geoloc type.
            return (GeolocMessage) MessageFactory.createMessage(source);
        }

        @Override
        public final GeolocMessage[] newArray(int size) {
            return new GeolocMessage[size];
        }
    };
}
