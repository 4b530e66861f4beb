/*
 * Holds one contact's name, id, a kind value, a ringtone string and a url, and can be passed
 * between components as a Parcelable. The setters return this so calls can be chained.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, or values
 * land in the wrong fields.
 */
package com.fensarix.ringtonemaker.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactItem implements Parcelable {

    /**
     * The read order must match writeToParcel exactly: name, id, kind, ringtone, url.
     */
    protected ContactItem(Parcel in) {
        name = in.readString();
        id = in.readLong();
        kind = in.readInt();
        ringtone = in.readString();
        url = in.readString();
    }

    /**
     * kind is not set here, so it keeps its default of 0 until setKind is called.
     */
    public ContactItem(String name, long id, String ringtone, String url) {
        this.name = name;
        this.id = id;
        this.ringtone = ringtone;
        this.url = url;
    }

    /**
     * All strings start as null and the numbers as 0. name, kind, url and ringtone have setters,
     * but id does not.
     */
    public ContactItem() {}

    private String name;
    private long id;
    private int kind;
    private String ringtone;
    private String url;

    public String getName() {
        return name;
    }

    public long getId() {
        return id;
    }

    public int getKind() {
        return kind;
    }

    public ContactItem setName(String name) {
        this.name = name;
        return this;
    }

    public ContactItem setKind(int kind) {
        this.kind = kind;
        return this;
    }

    public ContactItem setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public String getRingtone() {
        return ringtone;
    }

    public ContactItem setRingtone(String ringtone) {
        this.ringtone = ringtone;
        return this;
    }

    /**
     * createFromParcel and newArray only delegate to parseParcel and createArray.
     */
    public static final Creator<ContactItem> CREATOR = new Creator<ContactItem>() {

        public ContactItem[] createArray(int size) {
            return new ContactItem[size];
        }

        public ContactItem parseParcel(Parcel in) {
            return new ContactItem(in);
        }

        @Override
        public ContactItem createFromParcel(Parcel parcel) {
            return parseParcel(parcel);
        }

        @Override
        public ContactItem[] newArray(int size) {
            return createArray(size);
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(name);
        parcel.writeLong(id);
        parcel.writeInt(kind);
        parcel.writeString(ringtone);
        parcel.writeString(url);
    }
}
