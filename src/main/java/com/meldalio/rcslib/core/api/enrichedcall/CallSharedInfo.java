package com.meldalio.rcslib.core.api.enrichedcall;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.brasavik.rcs.core.ims.service.im.GeolocPush;

/**
 * Parcelable Call Shared Info.
 *
 */
@SuppressWarnings("WeakerAccess")
public class CallSharedInfo implements Parcelable {
    /**
     * Item types.
     *
     */
    @SuppressWarnings({"WeakerAccess", "PointlessArithmeticExpression"})
    public static final class ItemType {
        /**
         * Geoloc.
         */
        public static final int GEOLOC = 1 + 0;
        /**
         * File URI.
         */
        public static final int URI = 1 + 1;
        /**
         * Valid File.
         */
        public static final int FILE = 1 + 2;

        // The order is part of the parcel format. The zero-based index written by writeToParcel is
        // looked up here: 0 is GEOLOC, 1 is URI, 2 is FILE. Reordering or inserting entries
        // changes how stored parcels are read back.
        private static final int[] ALL_VALUES = {GEOLOC, URI, FILE};

        /**
         * Obtains the list containing all item types.
         *
         * @return an array of item types.
         */
        public static int[] values() {
            // A copy is returned so callers cannot reorder the table used when unparcelling.
            return ALL_VALUES.clone();
        }
    }

    /**
     * A basic notion of file which can contain a URI or
     * a geoloc.
     *
     */
    public static class Item implements Parcelable {
        private int type;

        private Uri uri;

        private GeolocPush geoloc;

        /**
         * Creates a new item.
         *
         * @param type Item type.
         * @param uri URI.
         */
        public Item(int type, Uri uri) {
            super();

            this.type = type;
            this.uri = uri;
        }

        /**
         * Creates a Geoloc item.
         *
         * @param geoloc Geoloc info.
         */
        public Item(GeolocPush geoloc) {
            super();

            this.type = ItemType.GEOLOC;
            this.geoloc = geoloc;
        }

        /**
         * Parcel layout is an int index (type - 1) followed by one parcelable. An index outside
         * 0..2 throws ArrayIndexOutOfBoundsException.
         */
        private Item(Parcel in) {
            super();

            // For example, an index of 1 read here becomes URI (2).
            this.type = ItemType.values()[in.readInt()];

            if (this.type == ItemType.GEOLOC) {
                this.geoloc = in.readParcelable(GeolocPush.class.getClassLoader());
            } else {
                // URI and FILE items both carry their data as a URI.
                this.uri = in.readParcelable(Uri.class.getClassLoader());
            }
        }

        /**
         * Used by the parcel creator.
         */
        Item(Parcel in, byte unused) {
            // The byte argument only selects this constructor for ItemCreator.
            this(in);
        }

        /**
         * Obtains the item type.
         *
         * @return Item type. e.g. {@link ItemType#GEOLOC}
         */
        @SuppressWarnings("WeakerAccess")
        public final int getType() {
            return this.type;
        }

        /**
         * Obtain the item Geoloc information.
         *
         * @return Geoloc info if item type is {@link ItemType#GEOLOC}, null otherwise.
         */
        @SuppressWarnings("WeakerAccess")
        public final GeolocPush getGeoloc() {
            return this.geoloc;
        }

        /**
         * Obtains item URI.
         *
         * @return URI if item type is {@link ItemType#FILE} or {@link ItemType#URI} null otherwise.
         */
        @SuppressWarnings("WeakerAccess")
        public final Uri getUri() {
            return this.uri;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The type is written minus one to match the index lookup on reading; for example,
            // FILE (3) is written as 2.
            dest.writeInt(this.type - 1);
            // Only one object is written. A GEOLOC item drops its uri and any other type drops its
            // geoloc.
            dest.writeParcelable((this.type == ItemType.GEOLOC) ? this.geoloc : this.uri, flags);
        }

        public static final Creator<Item> CREATOR = new ItemCreator();
    }

    /**
     * Stays null when built with the no-argument constructor.
     */
    private Item[] items;

    /**
     * Creates a new call shared information.
     *
     */
    @SuppressWarnings("WeakerAccess")
    public CallSharedInfo() {
        super();
    }

    /**
     * Creates a new call shared info.
     *
     * @param items items.
     */
    public CallSharedInfo(Item[] items) {
        super();

        this.items = items;
    }

    private CallSharedInfo(Parcel in) {
        super();

        // The length written first sizes the array that readTypedArray fills.
        this.items = new Item[in.readInt()];
        in.readTypedArray(this.items, Item.CREATOR);
    }

    /**
     * Used by the parcel creator.
     */
    CallSharedInfo(Parcel in, byte unused) {
        this(in);
    }

    /**
     * Obtain CallSharedInfo items
     *
     * @return the items
     */
    public final Item[] getItems() {
        // The stored array itself is returned, so changes to it are visible in this instance.
        return this.items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "Contents=" + TextUtils.join(",", (items != null) ? items : new Item[0]);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null items array is counted as length 0.
        dest.writeInt((items != null) ? items.length : 0);
        dest.writeTypedArray((items != null) ? items : new Item[0], Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
    }

    public static final Creator<CallSharedInfo> CREATOR = new CallSharedInfoCreator();
}
