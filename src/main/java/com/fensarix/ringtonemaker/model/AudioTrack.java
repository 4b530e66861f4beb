package com.fensarix.ringtonemaker.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable value object for one sound file. It travels between screens as the "media" and
 * "media_selected" extras.
 */
public class AudioTrack implements Parcelable {

    /**
     * The read order must match writeToParcel exactly: name, title, artist, path, duration, id,
     * music.
     */
    protected AudioTrack(Parcel in) {
        name = in.readString();
        title = in.readString();
        artist = in.readString();
        path = in.readString();
        duration = in.readLong();
        id = in.readLong();
        music = in.readInt() != 0;
    }

    /**
     * For a plain file: the title is the name, and duration, id and music keep their defaults.
     */
    public AudioTrack(String name, String artist, String path) {
        this(name, name, artist, path, 0, 0, false);
    }

    /**
     * id is the media store's _id, or 0 for a file the media store has not seen.
     */
    public AudioTrack(String name, String title, String artist, String path, long duration, long id, boolean music) {
        this.name = name;
        this.title = title;
        this.artist = artist;
        this.path = path;
        this.duration = duration;
        this.id = id;
        this.music = music;
    }

    private String name;
    private String title;
    private String artist;
    private String path;
    private long duration;
    private long id;
    private boolean music;

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getPath() {
        return path;
    }

    /**
     * In milliseconds, as the media store keeps it.
     */
    public long getDuration() {
        return duration;
    }

    public boolean isMusic() {
        return music;
    }

    public static final Creator<AudioTrack> CREATOR = new Creator<AudioTrack>() {
        @Override
        public AudioTrack createFromParcel(Parcel parcel) {
            return new AudioTrack(parcel);
        }

        @Override
        public AudioTrack[] newArray(int size) {
            return new AudioTrack[size];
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
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(name);
        parcel.writeString(title);
        parcel.writeString(artist);
        parcel.writeString(path);
        parcel.writeLong(duration);
        parcel.writeLong(id);
        parcel.writeInt(music ? 1 : 0);
    }
}
