/*
 * Stand-in for the Ximalaya open SDK (com.ximalaya.ting.android.opensdk): an album. CommonRequest
 * fills it from the stand-in catalogue (stubs/data/catalogue.json, field = key). Parcelable, since
 * the screens pass it in Bundles; its track list is not parcelled.
 */
package com.ximalaya.ting.android.opensdk.model.album;

import android.os.Parcel;
import android.os.Parcelable;

import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.ArrayList;
import java.util.List;

public class Album implements Parcelable {

    private long id;
    private String albumTitle;
    private int categoryId;
    private String albumTags;
    private String albumIntro;
    private String coverUrlLarge;
    private Announcer announcer;
    private long includeTrackCount;
    private List<Track> tracks = new ArrayList<>();

    public Album() {
    }

    protected Album(Parcel in) {
        id = in.readLong();
        albumTitle = in.readString();
        categoryId = in.readInt();
        albumTags = in.readString();
        albumIntro = in.readString();
        coverUrlLarge = in.readString();
        String nickname = in.readString();
        announcer = nickname != null ? new Announcer(nickname) : null;
        includeTrackCount = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(albumTitle);
        dest.writeInt(categoryId);
        dest.writeString(albumTags);
        dest.writeString(albumIntro);
        dest.writeString(coverUrlLarge);
        // Only the announcer's nickname is parcelled, so after a round trip an announcer with a
        // null nickname comes back as no announcer at all; the SDK's announcer also carries more
        // fields, such as its id and avatar, which this stub lacks.
        dest.writeString(announcer != null ? announcer.getNickname() : null);
        dest.writeLong(includeTrackCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };

    public long getId() {
        return id;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public int getCategoryId() {
        return categoryId;
    }

    /** Comma-separated tag names. */
    public String getAlbumTags() {
        return albumTags;
    }

    public String getAlbumIntro() {
        return albumIntro;
    }

    public String getCoverUrlLarge() {
        return coverUrlLarge;
    }

    public Announcer getAnnouncer() {
        return announcer;
    }

    public long getIncludeTrackCount() {
        return includeTrackCount;
    }

    public List<Track> getTracks() {
        return tracks;
    }
}
