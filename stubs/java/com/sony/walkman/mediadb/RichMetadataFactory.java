/*
 * Stand-in for the Walkman media database client (com.sony.walkman.mediadb), which the phone's
 * Walkman media database app supplies: a small working replacement on SQLite, with only the
 * members that GenieContentResolverWrapper and GenieSyncLyric call.
 */
package com.sony.walkman.mediadb;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Makes the rich metadata that is stored with media.
 */
public class RichMetadataFactory {

    RichMetadataFactory() {
    }

    /** @return cover art of an image file's bytes */
    public static CoverArt createCoverArt(byte[] data) {
        return new CoverArt(data);
    }

    /** @return cover art of an image file, or null when it cannot be read */
    public static CoverArt createCoverArt(String path) {
        try {
            return new CoverArt(Files.readAllBytes(Paths.get(path)));
        } catch (IOException e) {
            return null;
        }
    }

    /** @return SMF/MF data of version 1 */
    public static Smfmf createSmfmf(byte[] data) {
        return new Smfmf(data, null);
    }
}
