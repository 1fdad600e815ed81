/*
 * Stand-in for the phone's media-extra provider contract (com.sonyericsson.mediaextra), which
 * holds what the Android media store lacks: SMF/MF data, yomi (reading) of album and artist
 * names, audio info and artist images. Only the URIs that the code names.
 */
package com.sonyericsson.mediaextra.provider;

import android.net.Uri;

/**
 * The media-extra provider's tables.
 */
public final class MediaExtraStore {

    /** The provider's authority. */
    public static final String AUTHORITY = "com.sonyericsson.mediaextra";

    private static final String EXTERNAL = "content://" + AUTHORITY + "/external/";

    private MediaExtraStore() {
    }

    /** Extra information of audio tracks. */
    public static final class AudioInfo {
        public static final Uri EXTERNAL_CONTENT_URI = Uri.parse(EXTERNAL + "audioinfo");
    }

    /** Yomi of album names: album_id, album_yomi. */
    public static final class AlbumYomi {
        public static final Uri EXTERNAL_CONTENT_URI = Uri.parse(EXTERNAL + "albumyomi");
    }

    /** Yomi of artist names: artist_id, artist_yomi. */
    public static final class ArtistYomi {
        public static final Uri EXTERNAL_CONTENT_URI = Uri.parse(EXTERNAL + "artistyomi");
    }

    /** SMF/MF data of a track, by track id: version, and the bytes through openInputStream. */
    public static final class SmfmfInfo {
        public static final Uri EXTERNAL_CONTENT_URI = Uri.parse(EXTERNAL + "smfmfinfo");
    }

    /** Artist images, by artist id: _data. */
    public static final class ArtistImageInfo {
        public static final Uri EXTERNAL_CONTENT_URI = Uri.parse(EXTERNAL + "artistfaceinfo");
    }
}
