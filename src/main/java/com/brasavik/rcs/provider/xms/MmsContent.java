/*
 * Holds one part of an MMS (id, MIME type, data string and date) and carries it between processes
 * as a Parcelable. writeToParcel and the Parcel constructor must keep the same field order (id,
 * data, mimetype, date), because values are read back by position.
 */
package com.brasavik.rcs.provider.xms;

import android.os.Parcel;
import android.os.Parcelable;

public class MmsContent implements Parcelable{

	protected long id;
	
	protected String mimetype;
	
	protected String data;
	
	protected long date;
	
	public MmsContent(long id, String mimetype, String data, long date) {
		super();
		this.id = id;
		this.data = data;
		this.mimetype = mimetype;
		this.date = date;
	}
	
    /**
     * Package-private; it is reached through CREATOR when a Parcel is unmarshalled.
     */
    MmsContent(Parcel parcel) {
		id = parcel.readLong();
		data = parcel.readString();
		mimetype = parcel.readString();
		date = parcel.readLong();
	}

	public String getData() {
		return data;
	}
	
	public long getDate() {
		return date;
	}
	
	public long getId() {
		return id;
	}
	
	public String getMimeType() {
		return mimetype;
	}
	
	   public static final Creator<MmsContent> CREATOR = new Creator<MmsContent>() {
	        public final MmsContent createFromParcel(Parcel parcel) {
	        	return new MmsContent(parcel);
	        }
	        
	        public final MmsContent[] newArray(int size) {
	            return new MmsContent[size];
	        }
	    };

	/**
	 * 0 declares that the parcel holds no special objects such as file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel parcel, int arg1) {
		parcel.writeLong(id);
		parcel.writeString(data);
		parcel.writeString(mimetype);
		parcel.writeLong(date);
	}
}
