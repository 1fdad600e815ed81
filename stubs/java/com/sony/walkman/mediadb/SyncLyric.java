/*
 * Stand-in for the Walkman media database client (com.sony.walkman.mediadb), which the phone's
 * Walkman media database app supplies: a small working replacement on SQLite, with only the
 * members that GenieContentResolverWrapper and GenieSyncLyric call.
 */
package com.sony.walkman.mediadb;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The synchronized lyric of a medium, kept as LRC text: a line "[mm:ss.xx]text" each.
 */
public class SyncLyric {

    private static final Pattern LINE = Pattern.compile("\\[(\\d+):(\\d+(?:\\.\\d+)?)\\](.*)");

    /**
     * A line of the lyric and its play position.
     */
    public static class SyncLyricLine {
        private final String mValue;
        private final long mTime;

        SyncLyricLine(String value, long time) {
            mValue = value;
            mTime = time;
        }

        /** @return the text */
        public String getValue() {
            return mValue;
        }

        /** @return the play position in ms */
        public long getTime() {
            return mTime;
        }
    }

    final byte[] mData;

    SyncLyric(byte[] data) {
        mData = data;
    }

    /**
     * @return the lines in their order
     * @throws Lyric.InvalidDataException when a line is not an LRC line
     */
    public Iterator<SyncLyricLine> getSyncLyricLineIterator()
            throws Lyric.InvalidLicenseException, Lyric.InvalidDataException {
        List<SyncLyricLine> lines = new ArrayList<SyncLyricLine>();
        for (String line : new String(mData, StandardCharsets.UTF_8).split("\n")) {
            if (line.trim().isEmpty()) {
                continue;
            }
            Matcher matcher = LINE.matcher(line.trim());
            if (!matcher.matches()) {
                throw new Lyric.InvalidDataException();
            }
            long time = Long.parseLong(matcher.group(1)) * 60000
                    + Math.round(Double.parseDouble(matcher.group(2)) * 1000);
            lines.add(new SyncLyricLine(matcher.group(3), time));
        }
        return lines.iterator();
    }
}
