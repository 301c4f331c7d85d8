/*
 * Carries a song's title, artist, lyrics-file path and audio path between activities.
 * writeToParcel packs the four fields into one string array in a fixed order, and CREATOR unpacks
 * that array by position, so the two orders must stay matched.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/** A song and its .lrc file, handed between activities as "lrc_object". */
public class LyricsInfo implements Parcelable {

    public String title;
    public String artist;
    public String lrcPath;
    public String songPath;

    public LyricsInfo(String title, String artist, String lrcPath, String songPath) {
        this.title = title;
        this.artist = artist;
        this.lrcPath = lrcPath;
        this.songPath = songPath;
    }

    public static final Creator<LyricsInfo> CREATOR = new Creator<LyricsInfo>() {
        @Override
        public LyricsInfo createFromParcel(Parcel in) {
            // Positions 0 to 3 follow the order writeToParcel uses, and null fields come back as
            // null elements.
            String[] fields = in.createStringArray();
            return new LyricsInfo(fields[0], fields[1], fields[2], fields[3]);
        }

        @Override
        public LyricsInfo[] newArray(int size) {
            return new LyricsInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[] {title, artist, lrcPath, songPath});
    }
}
