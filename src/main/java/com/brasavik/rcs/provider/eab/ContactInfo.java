/*
 * Holds what is known of one contact: its RCS status, registration state and capabilities. A
 * contact with no stored row gets the public constructor's defaults (no info, unknown
 * registration, empty capabilities). ContactsManager builds an instance from a contact_info row
 * through the package constructor. writeToParcel and the Parcel constructor carry the four fields
 * in the same order, so an instance can be passed in a Parcel and rebuilt by CREATOR.
 */
package com.brasavik.rcs.provider.eab;

import android.os.Parcel;
import android.os.Parcelable;

import com.brasavik.rcs.core.ims.service.capability.Capabilities;

/**
 * What the RCS service knows of a contact: its RCS status, registration state and capabilities
 */
public class ContactInfo implements Parcelable {

    /**
     * RCS status
     */
    public static final int RCS_CAPABLE = 0;
    /**
     * isRcsContact counts every code other than NOT_RCS and NO_INFO as an RCS relation, so a code
     * added here is treated as one unless it is excluded there too.
     */
    public static final int NOT_RCS = 1;
    public static final int RCS_REVOKED = 3;
    public static final int RCS_BLOCKED = 4;
    public static final int RCS_PENDING_OUT = 5;
    public static final int RCS_PENDING = 6;
    public static final int RCS_CANCELED = 7;
    /**
     * Default of a new instance and of the rcs_status column in contact_info.
     */
    public static final int NO_INFO = 8;

    /**
     * Registration state
     */
    public static final int REGISTRATION_STATUS_OFFLINE = 0;
    public static final int REGISTRATION_STATUS_ONLINE = 1;
    public static final int REGISTRATION_STATUS_UNKNOWN = 2;

    private String contact;

    private int rcsStatus = NO_INFO;

    /**
     * Same default as the registration_state column, so a stored row without a state reads back as
     * unknown.
     */
    private int registrationState = REGISTRATION_STATUS_UNKNOWN;

    private Capabilities capabilities;

    public ContactInfo(String contact) {
        this.contact = contact;
        this.capabilities = new Capabilities();
        // None were read from the contact yet
        this.capabilities.setTimestamp(0);
    }

    /**
     * Used for a stored row. A row with no capabilities blob gives null here, which is replaced by
     * an empty Capabilities object.
     */
    ContactInfo(String contact, int rcsStatus, int registrationState, Capabilities capabilities) {
        this.contact = contact;
        this.rcsStatus = rcsStatus;
        this.registrationState = registrationState;
        this.capabilities = capabilities != null ? capabilities : new Capabilities();
    }

    /**
     * Reads the fields in writeToParcel's order. Capabilities written as null read back as null
     * here, unlike in the package constructor.
     */
    private ContactInfo(Parcel source) {
        contact = source.readString();
        rcsStatus = source.readInt();
        registrationState = source.readInt();
        capabilities = source.readParcelable(Capabilities.class.getClassLoader());
    }

    public String getContact() {
        return contact;
    }

    public int getRcsStatus() {
        return rcsStatus;
    }

    public int getRegistrationState() {
        return registrationState;
    }

    public void setRegistrationState(int registrationState) {
        this.registrationState = registrationState;
    }

    public Capabilities getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(Capabilities capabilities) {
        this.capabilities = capabilities;
    }

    /**
     * Has the contact an RCS relation with the user: any status but not RCS and no info
     */
    public boolean isRcsContact() {
        // For example RCS_PENDING (6) or RCS_BLOCKED (4) give true, while NOT_RCS (1) and NO_INFO
        // (8) give false.
        return rcsStatus != NOT_RCS && rcsStatus != NO_INFO;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contact);
        dest.writeInt(rcsStatus);
        dest.writeInt(registrationState);
        dest.writeParcelable(capabilities, flags);
    }

    public static final Parcelable.Creator<ContactInfo> CREATOR = new Parcelable.Creator<ContactInfo>() {
        @Override
        public ContactInfo createFromParcel(Parcel source) {
            return new ContactInfo(source);
        }

        @Override
        public ContactInfo[] newArray(int size) {
            return new ContactInfo[size];
        }
    };

    @Override
    public String toString() {
        return "contact=" + contact + ", rcsStatus=" + rcsStatus + ", registrationState=" + registrationState
                + ", capabilities=" + capabilities;
    }
}
