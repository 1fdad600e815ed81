/*
 * Maps a file path or URI to a MIME type string by its last extension, and PlayerSwitcher uses the
 * result to decide whether a source goes to WalkmanPlayer. getMimeType strips any query, takes the
 * last path segment and looks up the lowercased text after its last dot in a fixed static table,
 * without opening the file. It returns null for null input, for a string with no '/' or for an
 * extension missing from the table. It returns "application/unknown" when the last segment is
 * empty or has no dot.
 */
package com.sonyericsson.mediaproxy.player.walkmanplayer;

import java.util.Map;
import java.util.TreeMap;

/**
 * MIME conversion class which evaluates the specified filename or URI and 
 * returns the corresponding MIME type. 
 */
final class ExtensionMimeConverter {
    /**
     * Extension keys are kept lowercase because getMimeType lowercases the extension before the
     * lookup, so a key added in upper case would never match.
     */
    private static final String FILEEXT_STR_WAV = "wav";

    private static final String FILEEXT_STR_MP3 = "mp3";

    private static final String FILEEXT_STR_OMA = "oma";

    private static final String FILEEXT_STR_MP4 = "mp4";

    private static final String FILEEXT_STR_M4A = "m4a";

    private static final String FILEEXT_STR_3GP = "3gp";

    private static final String FILEEXT_STR_MNV = "mnv";

    private static final String FILEEXT_STR_MNV_TMP = "mnv_tmp";

    private static final String FILEEXT_STR_WMV = "wmv";

    private static final String FILEEXT_STR_WMA = "wma";

    private static final String FILEEXT_STR_AAC = "aac";

    private static final String FILEEXT_STR_M2TS = "m2ts";

    private static final String FILEEXT_STR_AVI = "avi";
    
    private static final String FILEEXT_STR_MGV = "mgv";

    private static final String FILEEXT_STR_ODF = "odf";

    private static final String FILEEXT_STR_O4A = "o4a";

    private static final String FILEEXT_STR_O4V = "o4v";

    private static final String FILEEXT_STR_MPG = "mpg";

    /**
     * Several extensions share one MIME value in the table below; for example both "m4a" and "3gp"
     * map to "audio/mp4".
     */
    private static final String MIME_STR_AUDIO_WAV = "audio/wav";

    private static final String MIME_STR_AUDIO_MPG = "audio/mpeg";

    private static final String MIME_STR_AUDIO_OMA = "audio/x-sony-oma";

    private static final String MIME_STR_VIDEO_MPEG = "video/mp4";

    private static final String MIME_STR_AUDIO_M4A = "audio/mp4";

    private static final String MIME_STR_VIDEO_MNV = "video/vnd.sony.mnv";

    private static final String MIME_STR_VIDEO_WMV = "video/x-ms-wmv";

    private static final String MIME_STR_AUDIO_WMA = "audio/x-ms-wma";

    private static final String MIME_STR_AUDIO_AAC = "audio/aac";

    private static final String MIME_STR_VIDEO_M2TS = "video/vnd.dlna.mpeg-tts";

    private static final String MIME_STR_VIDEO_AVI = "video/avi";

    private static final String MIME_STR_APPLICATION_ODEKAKE = "application/vnd.odekake.drm";

    private static final String MIME_STR_APPLICATION_UNKNOWN = "application/unknown";

    private static final char QUERY_DIVISION_CHAR = '?';

    /**
     * Create a suitable MIME type from a filename or URI. Resources with
     * 'file://' or '/'-separator are supported. This method does not open file.
     *
     * @param fileOrUri the string of filename of uri.
     * @return suitable MIME type or null.
     */
    static String getMimeType(String fileOrUri) {

        String mime = null;

        if (fileOrUri != null) {
            // Only a '?' after position 0 cuts the string, so "/m/a.mp3?x=1" becomes "/m/a.mp3"
            // while a leading '?' is left in place.
            int v = fileOrUri.indexOf(QUERY_DIVISION_CHAR);
            if (v > 0) {
                fileOrUri = fileOrUri.substring(0, v);
            }

            int slashIndex = fileOrUri.lastIndexOf("/");

            // invalid string : e.g.abc?
            if (slashIndex == -1) {
                // A string with no '/' gives null rather than the unknown type, and callers that
                // test for null treat it as unsupported.
                return null;
            }

            // A trailing slash, as in "/music/", leaves an empty last segment, and that case is
            // reported as the unknown type.
            if (slashIndex + 1 == fileOrUri.length()) {
                // return unknown MIME type
                return MIME_STR_APPLICATION_UNKNOWN;
            }

            // The segment keeps its leading '/', and searching only it for the last dot ignores
            // dots in earlier parts: "/a.b/track" has no dot after its last '/' and gives
            // "application/unknown".
            String im = fileOrUri.substring(slashIndex);

            int dotIndex = im.lastIndexOf(".");
            if (dotIndex == -1) {
                // return unknown MIME type
                return MIME_STR_APPLICATION_UNKNOWN;
            }

            // Example: "/Music/Song.MP3" gives im "/Song.MP3" and ext "MP3", looked up as "mp3" to
            // give "audio/mpeg". "mpg" is in the table with the value "application/unknown", so it
            // still returns non-null.
            String ext = im.substring(dotIndex + 1, im.length());

            mime = mimeMap.get(ext.toLowerCase());

        }
        return mime;
    }

    /**
     * The table is filled by an instance initializer of an anonymous TreeMap subclass, and the
     * serialVersionUID is there because TreeMap is Serializable. Lookups are case-sensitive, and
     * any extension not put here yields null.
     */
    private static final Map<String, String> mimeMap = new TreeMap<String, String>() {
        private static final long serialVersionUID = 1L;
        {
            put(FILEEXT_STR_WAV, MIME_STR_AUDIO_WAV);
            put(FILEEXT_STR_MP3, MIME_STR_AUDIO_MPG);
            put(FILEEXT_STR_OMA, MIME_STR_AUDIO_OMA);
            put(FILEEXT_STR_MP4, MIME_STR_VIDEO_MPEG);
            put(FILEEXT_STR_M4A, MIME_STR_AUDIO_M4A);
            put(FILEEXT_STR_3GP, MIME_STR_AUDIO_M4A);
            put(FILEEXT_STR_MNV, MIME_STR_VIDEO_MNV);
            put(FILEEXT_STR_MNV_TMP, MIME_STR_VIDEO_MNV);
            put(FILEEXT_STR_WMV, MIME_STR_VIDEO_WMV);
            put(FILEEXT_STR_WMA, MIME_STR_AUDIO_WMA);
            put(FILEEXT_STR_AAC, MIME_STR_AUDIO_AAC);
            put(FILEEXT_STR_M2TS, MIME_STR_VIDEO_M2TS);
            put(FILEEXT_STR_AVI, MIME_STR_VIDEO_AVI);
            put(FILEEXT_STR_MGV, MIME_STR_VIDEO_MPEG);
            put(FILEEXT_STR_ODF, MIME_STR_APPLICATION_ODEKAKE);
            put(FILEEXT_STR_O4A, MIME_STR_APPLICATION_ODEKAKE);
            put(FILEEXT_STR_O4V, MIME_STR_APPLICATION_ODEKAKE);
            put(FILEEXT_STR_MPG, MIME_STR_APPLICATION_UNKNOWN);
        }
    };

    /**
     * Never instantiated; only the static method is used.
     */
    private ExtensionMimeConverter() {
    }

}
