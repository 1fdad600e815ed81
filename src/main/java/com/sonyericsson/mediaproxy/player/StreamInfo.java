package com.sonyericsson.mediaproxy.player;

/**
 * Container for Stream information.
 * @hide */
public class StreamInfo {

    private final String mLanguage;

    /**
     * Creates a new StreamInfo object.
     * @param lang A RFC 3066 valid language tag or
     * ISO 639-2/B & T valid language code,or metadata tag.
     */
    public StreamInfo(String lang) {
        // Null is rejected here, so getLanguage never returns null. An empty string is still
        // accepted and kept as given.
        if (lang == null) {
            throw new IllegalArgumentException("language cannot be null!");
        }
        mLanguage = lang;
    }

    /**
     * Gets valid language tag, code ,or special tag.
     * @return A RFC 3066 valid language tag or
     * ISO 639-2/B & T valid language code,or metadata tag.
     */
    public String getLanguage() {
        return mLanguage;
    }

}
