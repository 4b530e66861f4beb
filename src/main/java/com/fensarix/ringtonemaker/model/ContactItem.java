package com.fensarix.ringtonemaker.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable value object whose setters return this for chaining.
 */
public class ContactItem implements Parcelable {

    /**
     * The read order must match writeToParcel exactly: name, length, kind, path, url.
     */
    protected ContactItem(Parcel in) {
        name = in.readString();
        length = in.readLong();
        kind = in.readInt();
        path = in.readString();
        url = in.readString();
    }

    /**
     * kind keeps its default of 0 with this constructor.
     */
    public ContactItem(String name, long length, String path, String url) {
        this.name = name;
        this.length = length;
        this.path = path;
        this.url = url;
    }

    public ContactItem() {}

    private String name;
    private long length;
    private int kind;
    private String path;
    private String url;

    public String getName() {
        return name;
    }

    public long getLength() {
        return length;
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

    public String getPath() {
        return path;
    }

    public ContactItem setPath(String path) {
        this.path = path;
        return this;
    }

    /**
     * Raw Creator, so createFromParcel and newArray return Object; the typed helpers do the actual
     * work.
     */
    public static final Creator<ContactItem> CREATOR = new Creator() {

        public ContactItem[] createArray(int size) {
            return new ContactItem[size];
        }

        public ContactItem parseParcel(Parcel in) {
            return new ContactItem(in);
        }

        @Override
        public Object createFromParcel(Parcel parcel) {
            return parseParcel(parcel);
        }

        @Override
        public Object[] newArray(int i) {
            return createArray(i);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This field order is the parcel layout read back by the Parcel constructor, so change both
     * together.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeLong(length);
        parcel.writeInt(kind);
        parcel.writeString(path);
        parcel.writeString(url);
    }
}
