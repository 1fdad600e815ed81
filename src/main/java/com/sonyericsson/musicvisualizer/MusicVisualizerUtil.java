/*
 * Loads the media data a music visualizer draws from: timed lyrics from a lyric file stored beside
 * a track, album cover art as square bitmaps or raw pixel byte arrays, and SMFMF version and bytes
 * from the MediaExtraStore provider, plus small helpers for random numbers, storage-path matching
 * and duration text. Cover art arrives either through a content URI built from an album id, when
 * MusicVisualizerGenieUtil.isWALKMAN is true, or through the ALBUM_ART file path in the MediaStore
 * albums table. Both routes end in a bitmap sized by COVERART_SIZE, which convertBitmapToArray
 * flattens into bytes, with the default_album drawable as the fallback. Bitmap ownership moves
 * along the chain: resizeBitmap recycles its input, so a bitmap must not be used after it is
 * passed there.
 */
package com.sonyericsson.musicvisualizer;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;

import com.sonyericsson.mediaextra.provider.MediaExtraStore;
import com.sonyericsson.mediaproxy.content.ContentResolverWrapper;
import com.sonyericsson.mediaproxy.content.factory.ContentResolverWrapperFactory;
import com.sonyericsson.musicvisualizer.util.MusicVisualizerDebugUtil;
import com.sonyericsson.musicvisualizer.util.MusicVisualizerGenieUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Vector;

/**
 * Declares no mutable fields and every method is static, so the helpers share nothing between
 * calls beyond what the content resolver, the file system and the debug utility hold.
 */
public class MusicVisualizerUtil {
    /**
     * Together with SEC_PER_MINUTE, turns a lyric timestamp of minutes and fractional seconds into
     * milliseconds in readLyricsFromFile.
     */
    private static final int MIL_SEC = 1000;
    private static final int SEC_PER_MINUTE = 60;
    private static final int DEFAULT_TIME = -1;
    private static final String TAG = "MusicVisualizerUtil";

    /**
     * Returns an int from min to max, both ends included. For example, max 4 and min 0 give
     * floor(r * 5) with r in [0, 1), so 0 to 4. fetchCoverArt calls it with max = row count - 1
     * and min 0 to choose a cursor position.
     */
    public static int getRandom(int max, int min) {
        int ret ;

        //Random (Min<=x<=Max)
        // x=floor(Math.random()*(Max-Min+1))+Min;
        ret = (int)Math.floor(Math.random()*(max-min+1))+min;

        return ret;
    }

    /**
     * Looks up one row of the MediaStore albums table by its _ID and returns that row's ALBUM_ART
     * path. Returns null when albumId is null, the query returns no cursor, or no row matches.
     */
    private static String getAlbumArtLocation(Context context, String albumId) {
        MusicVisualizerDebugUtil.checkTime(TAG);
        MusicVisualizerDebugUtil.showLog(TAG, "getAlbumArtLocation");
        String location = null;
        if (albumId != null) {
            try {
                // Use the album ID to create the album URI then use it
                // to request the album cursor
                String[] cursorCols = new String[] {
                        MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM_ART
                        };
                ContentResolverWrapper resolverWrapper =
                        ContentResolverWrapperFactory.getContentResolverWrapper(context);
                // The id is passed as a selection argument rather than joined into the selection
                // text, so the "=?" placeholder takes it as a value.
                Cursor albumCursor = resolverWrapper.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                        cursorCols,
                        MediaStore.Audio.Albums._ID + "=?",
                        new String[] { albumId },
                        null);
                if (albumCursor != null) {
                    if (albumCursor.moveToFirst()) {
                        // OK, now we have the cursor of a cover art.
                        // Get the album art path from the cursor
                        int columnIndex = albumCursor.getColumnIndexOrThrow(
                                MediaStore.Audio.Albums.ALBUM_ART);
                        // The path may itself be null when the album row has no art recorded;
                        // callers treat that the same as a missing album.
                        location = albumCursor.getString(columnIndex);
                        albumCursor.close();
                    }
                    else {
                        albumCursor.close();
                        return null;
                    }
                }
                else {
                    return null;
                }
            }
            catch (IllegalArgumentException ex) {
                // Reached when getColumnIndexOrThrow finds no ALBUM_ART column; location is still
                // null at this point, so null is returned.
                MusicVisualizerDebugUtil.showLog(TAG, "IllegalArgumentException");
            }
        }
        return location;
    }


    /**
     * Fills lyricData from the lyric file that shares the track's base name and returns the same
     * object. When fileName has no dot or no such file exists, both arrays are set to null. When
     * fileName is null, lyricData comes back unchanged.
     */
    public static UXMusicData.UXLyricData getLyricData(String fileName, UXMusicData.UXLyricData lyricData) {
        MusicVisualizerDebugUtil.checkTime(TAG);
        MusicVisualizerDebugUtil.showLog(TAG, "getLyricData");
        boolean useLyric;

        if (fileName != null) {
            //音楽ファイル名から拡張子を取り除いた文字列を作成
            String tempDirName;
            if (fileName.lastIndexOf(".") != -1) {

                // The cut is made at the last dot anywhere in the path. For example,
                // "/music/song.mp3" becomes "/music/song".
                tempDirName = fileName.substring(0, fileName.lastIndexOf("."));

                // まず同名のLRCファイルがあるか確認
                //同名の字幕ファイルの名前は　＊＊.mp3 に対して ＊＊.lrc

                if (isFileAvailable(fileName)) {
                    //ローカルLRCが存在
                    useLyric = true;
                    // Built the same way isFileAvailable builds the name it checks, so the file
                    // just found is the one opened.
                    String lrcFileName = tempDirName + MusicVisualizerInfo.LRC_SUFFIX;
                    //ローカルLRCを読み込む
                    lyricData = readLyricsFromFile(lyricData,useLyric,lrcFileName);
                }
                else {
                    // Both arrays are cleared so that a lyric left over from an earlier track is
                    // not shown for this one.
                    lyricData.lyricStringArray = null;
                    lyricData.lyricTimeArray = null;
                }
            }
            else {
                lyricData.lyricStringArray = null;
                lyricData.lyricTimeArray = null;
            }
        }
        return lyricData;
    }

    /**
     * Parses a file of timed lines into the parallel arrays lyricTimeArray and lyricStringArray.
     * useLyric false returns lyricData untouched; getLyricData always passes true. Only lines that
     * begin with "[" and contain "]" are kept; every other line is passed over.
     */
    private static UXMusicData.UXLyricData readLyricsFromFile(UXMusicData.UXLyricData lyricData, boolean useLyric, String fileName) {
        MusicVisualizerDebugUtil.checkTime(TAG);
        MusicVisualizerDebugUtil.showLog(TAG, "readLyricsFromFile");
        if (useLyric) {
            FileInputStream fis = null;
            InputStreamReader isr = null;
            BufferedReader br = null;
            try {
                File f = new File(fileName);
                if (f.exists()) {
                    MusicVisualizerDebugUtil.showLog(TAG, "lyric file exist");

                    // Both vectors gain an entry together, after all parsing that can throw, so
                    // they always hold the same count and index i in one matches index i in the
                    // other.
                    Vector<Long> timeVec = new Vector<Long>();
                    Vector<String> lyricVec = new Vector<String>();

                    fis = new FileInputStream(f);
                    isr = new InputStreamReader(fis, "UTF-8");
                    br = new BufferedReader(isr);

                    // Ends when readLine returns null, on a read error, or on a bracketed tag with
                    // no colon.
                    while (true) {
                        try {
                            String line = br.readLine();
                            if (line == null) {
                                break;
                            }

                            // UTF-8でエンコードし、デフォルト文字コードで再生成
                            line = new String(line.getBytes("UTF-8"));

                            //lrcファイル形式　[mm:ss:xx]xxxx[mm2:ss2:xx2]  mm=分　ss=秒　xx=1/100秒

                            //１　行頭にある　"[" "]"の位置を取得
                            int sbLeftIndex = line.indexOf("[");
                            // Only the first "]" matters, so in "[02:30:50]Hello[02:35:00]" the
                            // second tag stays part of the lyric text. Trace for
                            // "[02:30:50]Hello": timeString is "02:30:50", the first colon is at
                            // 2, minutes are 2, secondString "30:50" becomes "30.50", which is
                            // 30.5, and time is (2 * 60 + 30.5) * 1000 = 150500 ms, with lyric
                            // "Hello".
                            int sbRightIndex = line.indexOf("]");

                            //２　行頭のtime取得 line = "[*":"*"]..."
                            if (sbLeftIndex == 0 && sbRightIndex != -1) {

                                //３　先にtime取得 timeString = "mm:ss"
                                String timeString = line.substring(1, sbRightIndex);

                                //４　timeString = "mm:ss" を成分分解
                                int colonIndex = timeString.indexOf(":");
                                if (colonIndex == -1) {
                                    // This stops the whole read rather than skipping the line:
                                    // lines parsed before it are kept and every later line is
                                    // dropped.
                                    break;
                                }
                                //5 minuteInteger = mm 分(min)
                                int minuteInteger = Integer.parseInt(timeString.substring(0, colonIndex));

                                //6 secondString = "ss" or "ss:xx"
                                String secondString = timeString.substring(colonIndex + 1,timeString.length());

                                //7 "ss:xx" を "ss.xx" に置換
                                Float secondFloat = Float.parseFloat(secondString.replace(":", "."));

                                //8 ミリ秒数に変換
                                //   (分＊６０＋秒＋1/100秒)＊１０００
                                long time = (long)((minuteInteger * SEC_PER_MINUTE + secondFloat) * MIL_SEC);

                                //9 時刻を保存
                                timeVec.add(time);

                                //歌詞文章取得 ,line = "[mm:ss:xx]xxxx" の "]" 以降
                                String lyric = line.substring(sbRightIndex + 1, line.length());

                                //10 歌詞を保存
                                lyricVec.add(lyric);

                            }
                        } catch (IOException ex) {
                            // A read error ends reading; the lines already parsed are kept. A bad
                            // line (non-numeric minutes or seconds) is logged and skipped below.
                            MusicVisualizerDebugUtil.showLog(TAG, "ICException: " + ex.getMessage());
                            // Leaves the read loop; the entries collected so far still become the
                            // arrays below.
                            break;
                        } catch (NullPointerException ex) {
                            // This and the two catches that follow log the problem and continue
                            // with the next line, so one malformed line drops only itself.
                            MusicVisualizerDebugUtil.showLog(TAG, "NullPointerException: " + ex.getMessage());
                        } catch (IndexOutOfBoundsException ex) {
                            MusicVisualizerDebugUtil.showLog(TAG, "IndexOutOfBoundsException: " + ex.getMessage());
                        } catch (NumberFormatException ex) {
                            MusicVisualizerDebugUtil.showLog(TAG, "NumberFormatException: " + ex.getMessage());
                        }
                    }

                    // The arrays keep file order and are not sorted by time. An existing file with
                    // no usable line gives two empty arrays rather than null.
                    int numOfLyricRow = timeVec.size();
                    lyricData.lyricTimeArray = new long[numOfLyricRow];
                    lyricData.lyricStringArray = new String[numOfLyricRow];

                    for (int ct = 0; ct < numOfLyricRow; ct++) {
                        lyricData.lyricTimeArray[ct] = timeVec.elementAt(ct).longValue();
                        lyricData.lyricStringArray[ct] = lyricVec.elementAt(ct);
                    }
                }
                else {
                    // The file vanished between isFileAvailable and here; this is handled like a
                    // track with no lyrics.
                    MusicVisualizerDebugUtil.showLog(TAG, "lyric file not exist");
                    lyricData.lyricStringArray = null;
                    lyricData.lyricTimeArray = null;
                }
            } catch (UnsupportedEncodingException e) {
                // Only this failure clears the arrays. The FileNotFoundException and IOException
                // catches below leave whatever the arrays held before.
                lyricData.lyricStringArray = null;
                lyricData.lyricTimeArray = null;
                MusicVisualizerDebugUtil.showLog(TAG, "UnsupportedEncodingException: " + e.getMessage());
            } catch (FileNotFoundException e) {
                // File.exists passed, but opening can still fail, for example when the file cannot
                // be read.
                MusicVisualizerDebugUtil.showLog(TAG, "FileNotFoundException: " + e.getMessage());
            } catch (IOException e) {
                MusicVisualizerDebugUtil.showLog(TAG, "IOException: " + e.getMessage());
            } finally {
                try {
                    // Closed from the outermost reader inward. Each reference is null when
                    // construction stopped before it was created.
                    if (br != null)   br.close();
                    if (isr != null)  isr.close();
                    if (fis != null)  fis.close();
                } catch (IOException e) {
                    MusicVisualizerDebugUtil.showLog(TAG, "IOException: " + e.getMessage());
                }
            }
        }
        return lyricData;
    }

    /**
     * Reports whether a regular file named fileName up to its last dot plus LRC_SUFFIX exists.
     * Returns false for a null name or a name without a dot.
     */
    private static boolean isFileAvailable(String fileName) {
        //同名のLRCファイルが存在するかチェックするメソッド
        boolean ret = false;
        MusicVisualizerDebugUtil.checkTime(TAG);
        MusicVisualizerDebugUtil.showLog(TAG, "isFileAvailable");
        MusicVisualizerDebugUtil.showLog(TAG, "fileName: " +  fileName);
        String dirName;
        String tempFileName;

        if (fileName != null) {
            if (fileName.lastIndexOf(".") != -1) {
                dirName = fileName.substring(0, fileName.lastIndexOf("."));
                tempFileName = dirName + MusicVisualizerInfo.LRC_SUFFIX;

                File file = new File(tempFileName);
                // isFile already requires the path to exist and to be a regular file rather than a
                // directory.
                if (file.isFile() && file.exists()) {
                    //存在したらtrue
                    MusicVisualizerDebugUtil.showLog(TAG, "isFileAvailable return true: " + file.getAbsolutePath());
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * Decodes the image file at coverArtFileName and returns a new COVERART_SIZE square copy built
     * by getScaledAlbumArtBitmap. Returns null when the name is null or the file cannot be
     * decoded.
     */
    public static Bitmap getAlbumArtBitmap(String coverArtFileName) {
        MusicVisualizerDebugUtil.checkTime(TAG);
        MusicVisualizerDebugUtil.showLog(TAG, "getAlbumArtBitmap : coverArtFileName = " +  coverArtFileName);
        Bitmap tempBitmap = null;
        Bitmap scaledAlbumArtBitmap = null;

        if (coverArtFileName != null) {
            tempBitmap = BitmapFactory.decodeFile(coverArtFileName);
        }

        if (coverArtFileName != null && tempBitmap != null) {
            scaledAlbumArtBitmap = getScaledAlbumArtBitmap(tempBitmap);
            // The decoded full-size image is needed only as a source for the scaled copy, so it is
            // freed at once.
            tempBitmap.recycle();
        }
        else {
            MusicVisualizerDebugUtil.showLog(TAG, "null");
            scaledAlbumArtBitmap = null;
        }
        return scaledAlbumArtBitmap;
    }

    // ***** please care about memory usage *****
    // Fixed size of Bitmap. 128 * 128.
    // contentRect is a destination rectangle in canvas.
    // OUT : scaledAlbumArtBitmap ... Width 128 Height 128 ARGB_8888 FORMAT.
    public static Bitmap getScaledAlbumArtBitmap(Bitmap bitmap) {
        // The input bitmap is not recycled here; the caller still owns it. The result is a new
        // square bitmap that the caller must recycle.
        MusicVisualizerDebugUtil.checkTime(TAG);
        MusicVisualizerDebugUtil.showLog(TAG, "getScaledAlbumArtBitmap");

        // copy to ARGB_8888 format
        Bitmap albumArtBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        // Pixels that contentRect does not cover stay as createBitmap left them, which forms the
        // borders around art that is not square.
        Bitmap scaledAlbumArt = Bitmap.createBitmap(MusicVisualizerDefinition.COVERART_SIZE,
                MusicVisualizerDefinition.COVERART_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaledAlbumArt);

        Rect contentRect = new Rect(0, 0, MusicVisualizerDefinition.COVERART_SIZE,
                MusicVisualizerDefinition.COVERART_SIZE);

        // Art within 5% of square is stretched to fill the whole canvas. A 204x200 image (ratio
        // 1.02) fills it, while a 300x200 image (ratio 1.5) is fitted with calculateFitRect so its
        // shape is kept.
        float allowableShapeDiff = 0.05f;
        float aspectQuota = ((float)(albumArtBitmap.getWidth()) / albumArtBitmap.getHeight()) / 1.0f;

        if (aspectQuota > 1.0f + allowableShapeDiff || aspectQuota < 1.0f - allowableShapeDiff) {
            // If the image is not roughly square, keep its aspect quota
            // and calculate the drawing size inside the 128 * 128 texture.
            contentRect = calculateFitRect(albumArtBitmap.getWidth(), albumArtBitmap.getHeight(),
                    MusicVisualizerDefinition.COVERART_SIZE, MusicVisualizerDefinition.COVERART_SIZE);
        }

    // With a null source rect, the whole copy is scaled into contentRect; FILTER_BITMAP_FLAG
    // smooths the resampling.
    canvas.drawBitmap(albumArtBitmap, null, contentRect,
                          new Paint(Paint.FILTER_BITMAP_FLAG));

        // Only the ARGB_8888 working copy is freed; the caller's bitmap is left alone.
        albumArtBitmap.recycle();

        return scaledAlbumArt;
    }

    /**
     * Returns the largest rect with the source's aspect ratio that fits the canvas, centred along
     * the axis that has spare room.
     */
    private static Rect calculateFitRect(int srcWidth, int srcHeight,
            int canvasWidth, int canvasHeight) {
        Rect dstRect = null;

        float srcAspectQuota = (float)srcWidth / (float)srcHeight;
        float dstAspectQuota = (float)canvasWidth / (float)canvasHeight;

        if (srcAspectQuota > dstAspectQuota) {
            // Source wider than the canvas: full width, reduced height, centred vertically. For
            // 300x200 on 128x128 the ratio is 1.5, the height is (int)(128 / 1.5) = 85, top is
            // (128 - 85) / 2 = 21 and bottom is 106.
            int dstRectHeight = (int)((canvasWidth) / srcAspectQuota);

            dstRect = new Rect();
            dstRect.left = 0;
            dstRect.right = (canvasWidth) ;
            dstRect.top = (canvasHeight - dstRectHeight)  / 2;
            dstRect.bottom = dstRect.top + dstRectHeight;

            // bottom is raised to 1 only when it comes out as 0, which needs both top and the
            // computed height to be 0. This keeps the rect from collapsing to no rows.
            if (dstRect.bottom == 0) {
                dstRect.bottom = 1;
            }
        }
        else {
            // Source taller than or equal in shape to the canvas: full height, reduced width,
            // centred horizontally. For 100x200 on 128x128 the ratio is 0.5, the width is 64, left
            // is 32 and right is 96.
            int dstRectWidth = (int)((canvasHeight) * srcAspectQuota);

            dstRect = new Rect();
            dstRect.left = (canvasWidth - dstRectWidth) / 2;
            dstRect.right = dstRect.left + dstRectWidth;
            dstRect.top = 0;
            dstRect.bottom = (canvasHeight);
            if (dstRect.right == 0) {
                dstRect.right = 1;
            }
        }
        return dstRect;
    }

    /**
     * On the isWALKMAN route, returns the image decoded from the album art URI at its stored size
     * without scaling, or null when the stream cannot be opened or decoded. On the other route,
     * returns a COVERART_SIZE square from the ALBUM_ART path, or the default art when the id or
     * path is missing.
     */
    public static Bitmap getAlbumArtBitmap(Context context, String albumId) {
        MusicVisualizerDebugUtil.showLog(TAG, "getAlbumArtBitmap");

        Bitmap bitmap = null;
        if(MusicVisualizerGenieUtil.isWALKMAN(context)){
            // The album id is appended as text to ALBUM_ART_URI to form the address of this
            // album's image.
            final Uri albumartUri  = Uri.parse(MusicVisualizerDefinition.ALBUM_ART_URI + albumId);
            InputStream is = null;
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // A null inPreferredConfig lets BitmapFactory choose the config, and a sample size of
            // 1 decodes every pixel.
            opt.inPreferredConfig = null;
            opt.inSampleSize = 1;
            try {
                ContentResolverWrapper resolverWrapper =
                        ContentResolverWrapperFactory.getContentResolverWrapper(context);
                is = resolverWrapper.openInputStream(albumartUri);
                //InputStreamよりbitmap生成
                if (is != null) {
                    bitmap = BitmapFactory.decodeStream(is,null, opt);
                }

            }  catch (IllegalStateException e) {
                MusicVisualizerDebugUtil.showLog(TAG,"IllegalStateException"+ e.getMessage());
            } catch (FileNotFoundException e) {
                MusicVisualizerDebugUtil.showLog(TAG,"FileNotFoundException"+ e.getMessage());
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        MusicVisualizerDebugUtil.showLog(TAG,"IOException"+ e.getMessage());

                    }
                }
            }
        } else {
            // A known path whose file fails to decode still yields null here, because
            // getAlbumArtBitmap(String) returns null and no default is substituted on that branch.
            if (albumId != null) {
                String albumArtLocation = getAlbumArtLocation(context, albumId);
                MusicVisualizerDebugUtil.showLog(TAG, "albumart: " + albumArtLocation);
                        if (albumArtLocation != null) {
                            bitmap = getAlbumArtBitmap(albumArtLocation);
                        }
                        else {
                            bitmap = getDefaultAlbumArt(context);
                        }
            }
            else {
                bitmap = getDefaultAlbumArt(context);
            }
        }
        return bitmap;
    }

    /**
     * Builds the SMFMF URI by appending trackId to the provider's content URI, sets ttaState from
     * the stored version, and reads the raw bytes only when the version is 1 or 2.
     */
    public static UXMusicData.UXSmfmfData getSmfmfData(Context context, int trackId) {
        MusicVisualizerDebugUtil.checkTime(TAG);
        MusicVisualizerDebugUtil.showLog(TAG, "getSmfmfData");
        Uri smfmfUri = ContentUris.withAppendedId(MediaExtraStore.SmfmfInfo.EXTERNAL_CONTENT_URI, trackId);
        MusicVisualizerDebugUtil.showLog(TAG, "SMFMF URI: " + smfmfUri);
        UXMusicData.UXSmfmfData smfmfData = new UXMusicData.UXSmfmfData();
        // -1 comes back when no row, no cursor or a failed query leaves the initial value
        // unchanged, and so it means no data.
        int version = getSmfmfVersion(context, smfmfUri);
        MusicVisualizerDebugUtil.showLog(TAG, "version:: " + version);
        // Maps the provider's version to a state: -1 gives Version0, 1 gives Version1, 2 gives
        // Version2, and any other value, 0 included, gives VersionMinus1.
        switch(version) {
        case -1:
            smfmfData.ttaState = MusicVisualizerDefinition.UXTTAState.Version0;
            MusicVisualizerDebugUtil.showLog(TAG, "no SMFMF data");
            break;
        case 1:
            smfmfData.ttaState = MusicVisualizerDefinition.UXTTAState.Version1;
            MusicVisualizerDebugUtil.showLog(TAG, "ver1 SMFMF data");
            break;
        case 2:
            smfmfData.ttaState = MusicVisualizerDefinition.UXTTAState.Version2;
            MusicVisualizerDebugUtil.showLog(TAG, "ver2 SMFMF data");
            break;
        default:
            smfmfData.ttaState = MusicVisualizerDefinition.UXTTAState.VersionMinus1;
            MusicVisualizerDebugUtil.showLog(TAG, "Unknown SMFMF data");
            break;
        }
        // For any state other than Version1 or Version2, getSmfmfInfo returns null, so
        // smfmfByteArray is null.
        smfmfData.smfmfByteArray = getSmfmfInfo(context, smfmfData.ttaState, smfmfUri);
        return smfmfData;
    }

    /**
     * Reads the "version" column of the row at smfmfUri and returns it, or -1 when nothing is
     * found or the query fails.
     */
    private static int getSmfmfVersion(Context context, Uri smfmfUri) {
        MusicVisualizerDebugUtil.checkTime(TAG);
        MusicVisualizerDebugUtil.showLog(TAG, "getSmfmfVersion");
        MusicVisualizerDebugUtil.showLog(TAG, "smfmfUri: " + smfmfUri);
        int version = -1;
        Cursor cursor = null;
        String[] projection = {"version"};
        // A trackId of -1 appends "-1" to the URI, and then no query is made and -1 is returned.
        try {
            //audioID = -1の場合、ファイルが見つかりません
            if(!smfmfUri.toString().contains("-1")){
                ContentResolverWrapper resolverWrapper =
                        ContentResolverWrapperFactory.getContentResolverWrapper(context);
                cursor = resolverWrapper.query(smfmfUri, projection, null, null, null);
                if (cursor != null) {
                    // When several rows come back, the version of the last row is the one
                    // returned.
                    while (cursor.moveToNext()) {
                        int versionIndex = cursor.getColumnIndex("version");
                        MusicVisualizerDebugUtil.showLog(TAG, "versionIndex: " + versionIndex);
                        version = cursor.getInt(versionIndex);
                        MusicVisualizerDebugUtil.showLog(TAG, "version: " + version);
                    }
                }
                else {
                    MusicVisualizerDebugUtil.showLog(TAG, "Cursor is null");
                }
            }
        } catch (UnsupportedOperationException e) {
            MusicVisualizerDebugUtil.showLog(TAG, "UnsupportedOperationException: " + e.getMessage());
        } catch (IllegalArgumentException e) {
            MusicVisualizerDebugUtil.showLog(TAG, "IllegalArgumentException: " + e.getMessage());
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return version;
    }

    /**
     * Decodes the default_album drawable and returns a new COVERART_SIZE square copy of it. The
     * decoded original is recycled inside resizeBitmap, and the caller owns the copy.
     */
    public static Bitmap getDefaultAlbumArt(Context context) {
        MusicVisualizerDebugUtil.showLog(TAG, "getDefaultAlbumArt");
        Bitmap originalBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_album);
        MusicVisualizerDebugUtil.showLog(TAG, "originalBbitmap: " + originalBitmap.getWidth() + " " + originalBitmap.getHeight());

        //params:(横　,縦　)
        Bitmap resizedBitmap = resizeBitmap(originalBitmap,
                MusicVisualizerDefinition.COVERART_SIZE,
                MusicVisualizerDefinition.COVERART_SIZE);

        // The result is never the decoded resource itself, so recycling it cannot affect a later
        // call.
        return resizedBitmap;
    }

    /**
     * Returns a new bitmap of exactly width x height and always recycles originalBitmap. Each axis
     * is scaled on its own, so the aspect ratio is not kept. A null input throws
     * IllegalArgumentException.
     */
    public static Bitmap resizeBitmap(Bitmap originalBitmap, int width, int height) {
        MusicVisualizerDebugUtil.showLog(TAG, "resizeBitmap");
        if (originalBitmap == null) {
            throw new IllegalArgumentException("originalBitmap is null");
        }

        int originalBitmapWidth = originalBitmap.getWidth();;
        int originalBitmapHeight = originalBitmap.getHeight();
        Bitmap resizedBitmap = null;

        // An exact size match still makes a copy, so the recycle below never frees the bitmap that
        // is returned.
        if((originalBitmapWidth == width) && (originalBitmapHeight == height)){
            resizedBitmap = originalBitmap.copy(originalBitmap.getConfig(), false);
        }
        else{
            // For 256x128 resized to 128x128, scalex is 0.5 and scaley is 1.0; the image is
            // squeezed horizontally rather than cropped.
            float scalex = (float)width / originalBitmapWidth;
            float scaley = (float)height / originalBitmapHeight;
            Matrix matrix = new Matrix();
            matrix.postScale(scalex, scaley);

            resizedBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmapWidth, originalBitmapHeight, matrix, true);
        }

        // After this call the caller's reference is unusable, which is why getBitmapFromUri checks
        // isRecycled before recycling again.
        originalBitmap.recycle();

        MusicVisualizerDebugUtil.showLog(TAG, "resizeBitmap.getWidth(): " + resizedBitmap.getWidth());
        MusicVisualizerDebugUtil.showLog(TAG, "resizeBitmap.getHeight(): " + resizedBitmap.getHeight());

        return resizedBitmap;
    }

    /**
     * Copies a bitmap's pixels into a new array of COVERART_SIZE squared times RGBA_AS_BYTE bytes.
     * A missing, recycled or oversized bitmap is replaced by the default art. The caller's bitmap
     * is neither recycled nor changed.
     */
    public static byte[] convertBitmapToArray(Context context, Bitmap bitmap) {
        MusicVisualizerDebugUtil.showLog(TAG, "convertBitmapToArray");
        // The array is allocated at the full square size even when the bitmap is smaller.
        byte[] ret = new byte[MusicVisualizerDefinition.COVERART_SIZE
                * MusicVisualizerDefinition.COVERART_SIZE
                * MusicVisualizerDefinition.RGBA_AS_BYTE]; // 128 * 128 * 4 = 64KByte
        ByteBuffer byteBuffer = ByteBuffer.wrap(ret);

        if (bitmap != null && !(bitmap.isRecycled())) {
            // A smaller bitmap fills only the start of the array in its own row layout; the
            // remaining bytes stay zero.
            if (bitmap.getWidth() <= MusicVisualizerDefinition.COVERART_SIZE
                    && bitmap.getHeight() <= MusicVisualizerDefinition.COVERART_SIZE) {
                bitmap.copyPixelsToBuffer(byteBuffer);
            }
            else {
                // The default art stands in when the bitmap is too big for the fixed buffer, and
                // it is recycled after copying.
                Bitmap defaultAlbumBitmap = getDefaultAlbumArt(context);
                MusicVisualizerDebugUtil.showLog(TAG, "bitmap size: " +  defaultAlbumBitmap.getWidth()) ;
                defaultAlbumBitmap.copyPixelsToBuffer(byteBuffer);
                defaultAlbumBitmap.recycle();
            }
        }
        else {
            // The same default-art substitution for a null or already recycled input.
            Bitmap defaultAlbumBitmap = getDefaultAlbumArt(context);
            MusicVisualizerDebugUtil.showLog(TAG, "bitmap size: " +  defaultAlbumBitmap.getWidth()) ;
            defaultAlbumBitmap.copyPixelsToBuffer(byteBuffer);
        }
        return ret;
    }

    /**
     * Reads the whole stream at smfmfUri into a byte array, but only for Version1 or Version2; any
     * other state returns null without opening anything.
     */
    private static byte[] getSmfmfInfo(Context context, MusicVisualizerDefinition.UXTTAState state, Uri smfmfUri) {
        MusicVisualizerDebugUtil.checkTime(TAG);
        MusicVisualizerDebugUtil.showLog(TAG, "getSmfmfInfo");
        byte[] buff = null;
        MusicVisualizerDebugUtil.showLog(TAG, "state.ordinal(); " + state.ordinal());
        // The state check keeps the provider from being opened for tracks whose version showed no
        // data.
        if (state == MusicVisualizerDefinition.UXTTAState.Version1 || state == MusicVisualizerDefinition.UXTTAState.Version2) {
            MusicVisualizerDebugUtil.showLog(TAG, "v1 or v2 data");
            InputStream inStream = null;
            ByteArrayOutputStream bout = new ByteArrayOutputStream();;
            //ファイルからの読み込み用ストリーム
            try {
                ContentResolverWrapper resolverWrapper =
                        ContentResolverWrapperFactory.getContentResolverWrapper(context);
                // If the URI cannot be opened, FileNotFoundException skips the read and null is
                // returned.
                inStream = resolverWrapper.openInputStream(smfmfUri);
                if (inStream == null) {
                    MusicVisualizerDebugUtil.showLog(TAG, "inStream is null ");
                }
                if (inStream != null) {
                    //バイナリ読み込みをする。
                    try {
                        //バイナリを一時的に保存する配列（available()が0でも読み込めるようにする）
                        byte buf[] = new byte[Math.max(inStream.available(), 1024)];
                        // Each read may fill only part of buf, and only those len bytes are
                        // written, so a short read copies no stale data.
                        int len;
                        //読み込んだ文字数＝−１のときは読み込み終了
                        while ((len = inStream.read(buf)) != -1) {
                            //読み込んだ分だけメモリに書き出す
                            bout.write(buf, 0, len);
                        }
                    }
                    catch (IOException e) {
                        // Returning here still runs the finally block below, so the stream is
                        // closed.
                        MusicVisualizerDebugUtil.showLog(TAG, "IOException: " + e.getMessage());
                        // Data cut short by a read error is not passed on.
                        return null;
                    }
                    catch (NullPointerException ex) {
                        // Unlike an IOException, these two failures fall through, and the bytes
                        // gathered so far are returned.
                        MusicVisualizerDebugUtil.showLog(TAG, "NullPointerException: " + ex.getMessage());
                    }
                    catch (IndexOutOfBoundsException ex) {
                        MusicVisualizerDebugUtil.showLog(TAG, "IndexOutOfBoundsException: " + ex.getMessage());
                    }
                    //バイナリを返す
                    buff = bout.toByteArray();
                }
            }
            catch (FileNotFoundException e) {
                // null is returned when the provider has no stream for this id.
                MusicVisualizerDebugUtil.showLog(TAG, "FileNotFoundException: " + e.getMessage());
            } catch (NullPointerException e) {
                MusicVisualizerDebugUtil.showLog(TAG, "NullPointerException: " + e.getMessage());
            } finally {
                if (inStream != null) {
                    try {
                        //ファイルから読み込み用ストリームを閉じる
                        inStream.close();
                    } catch (IOException e) {
                        //閉じれなかった場合はエラーを出す
                        MusicVisualizerDebugUtil.showLog(TAG,"File InputStream close Error.");
                    }
                }
            }
        } else {
            MusicVisualizerDebugUtil.showLog(TAG, "No SMFMF data");
        }
        return buff;
    }

    /**
     * Decodes the image at uri at half resolution, then stretches it to a COVERART_SIZE square
     * with resizeBitmap. Returns null when the stream cannot be opened or decoded.
     */
    private static Bitmap getBitmapFromUri(Context context, Uri uri){
        MusicVisualizerDebugUtil.checkTime(TAG);
        MusicVisualizerDebugUtil.showLog(TAG, "getBitmapFromInputStream");

        Bitmap originalBitmap = null;
        Bitmap resizedBitmap = null;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // A sample size of 2 makes the decoder keep every second pixel on each axis, which cuts
        // decode memory to about a quarter before the resize.
        opt.inSampleSize = 2;
        // memory cost depends on inPreferredConfig format.
        // More detail, please see BitmapFactory.Options documentation.

        InputStream is = null;
        try {
            ContentResolverWrapper resolverWrapper =
                    ContentResolverWrapperFactory.getContentResolverWrapper(context);
            is = resolverWrapper.openInputStream(uri);
            //InputStreamよりbitmap生成
            if (is != null) {
                originalBitmap = BitmapFactory.decodeStream(is,null, opt);
                if(originalBitmap != null){
                    //リサイズ
                    resizedBitmap = resizeBitmap(originalBitmap,
                            MusicVisualizerDefinition.COVERART_SIZE,
                            MusicVisualizerDefinition.COVERART_SIZE);

                    // resizeBitmap has already recycled originalBitmap, so this test keeps recycle
                    // from running on it a second time.
                    if(!(originalBitmap.isRecycled()))originalBitmap.recycle();
                }
            } else {
                MusicVisualizerDebugUtil.showLog(TAG, "stream null");
            }
        }  catch (IllegalStateException e) {
            MusicVisualizerDebugUtil.showLog(TAG,"IllegalStateException"+ e.getMessage());
        } catch (FileNotFoundException e) {
            MusicVisualizerDebugUtil.showLog(TAG,"FileNotFoundException"+ e.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    MusicVisualizerDebugUtil.showLog(TAG,"IOException"+ e.getMessage());
                }
            }
        }

        MusicVisualizerDebugUtil.showLog(TAG, "getBitmapFromInputStream end");
        MusicVisualizerDebugUtil.checkTime(TAG);

        return resizedBitmap;
    }

    /**
     * Returns numOfRequest cover-art byte arrays for albums chosen at random, with repeats
     * allowed, or null when the albums query gives no cursor or no rows. An InterruptedException
     * from the sleep propagates to the caller, and the cursor is still closed.
     */
    public static UXMusicData.UXCoverArtData[] fetchCoverArt(Context context, int numOfRequest) throws InterruptedException{
        MusicVisualizerDebugUtil.checkTime(TAG);
        MusicVisualizerDebugUtil.showLog(TAG, "fetchCoverArt");
        MusicVisualizerDebugUtil.showLog(TAG, "numOfRequest: " + numOfRequest);
        ContentResolverWrapper resolverWrapper = null;
        UXMusicData.UXCoverArtData[] data = null;
        Bitmap bitmap = null;
        Bitmap prevBitmap = null;
        Cursor albumCursor = null;
        int totalnum;
        int position;
        try {
            String[] cursorCols = new String[] {
                    MediaStore.Audio.Albums._ID,MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ALBUM_ART
                    };
            resolverWrapper = ContentResolverWrapperFactory.getContentResolverWrapper(context);
            // No selection is given, so every album row is a candidate.
            albumCursor = resolverWrapper.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, cursorCols, null, null, null);
            if (albumCursor != null && albumCursor.moveToFirst()) {
                // OK, now we have the cursor of a cover art.
                totalnum = albumCursor.getCount();
                // prevBitmap is the fallback for entries whose album has no usable art, starting
                // with the default art. It also holds the one bitmap this method owns at any time.
                prevBitmap = getDefaultAlbumArt(context);
                data = new UXMusicData.UXCoverArtData[numOfRequest];
                // numOfRequest 0 gives an empty array, not null.
                for (int ct = 0; ct < numOfRequest; ct++){
                    data[ct] = new UXMusicData.UXCoverArtData();
                    // moveToFirst succeeded, so totalnum is at least 1 and position falls between
                    // 0 and totalnum - 1.
                    position = getRandom(totalnum - 1, 0);
                    // If the move fails, the entry keeps whatever the UXCoverArtData constructor
                    // set.
                    if(position >= 0 && albumCursor.moveToPosition(position)){
                        bitmap = getBitmapFromAlbumCursor(context, albumCursor);
                        if(bitmap != null){
                            data[ct].coverArtByteArray = convertBitmapToArray(context, bitmap);
                            if(!(prevBitmap.isRecycled())){
                                prevBitmap.recycle();
                            }
                            // The newest successful bitmap replaces the older one, which was
                            // recycled just above, so a later album without art repeats the last
                            // art that was shown.
                            prevBitmap = bitmap;
                        }else{                                  //ビットマップをデータ形式に変換
                            // convertBitmapToArray only reads prevBitmap, so it stays valid for
                            // the next entry.
                            data[ct].coverArtByteArray = convertBitmapToArray(context, prevBitmap);
                        }
                    }
                    // Each request pauses the thread for 20 ms, so a call lasts at least
                    // numOfRequest * 20 ms.
                    Thread.yield();
                    Thread.sleep(20);
                }
                // Frees the last bitmap this method owns; every entry has already been copied into
                // its byte array.
                if(prevBitmap != null && !(prevBitmap.isRecycled())){
                    prevBitmap.recycle();
                }
            }
        }finally{
            if(albumCursor != null){
                albumCursor.close();
            }
        }
        MusicVisualizerDebugUtil.checkTime(TAG);
        MusicVisualizerDebugUtil.showLog(TAG, "fetchCoverArt end");
        return data;
    }

    /**
     * Turns the current album row into a bitmap, or null. On the isWALKMAN route it uses the _ID
     * column with getBitmapFromUri, which stretches the art to a square. Otherwise it uses the
     * ALBUM_ART path with getAlbumArtBitmap, which keeps the art's shape.
     */
    private static Bitmap getBitmapFromAlbumCursor(Context context, Cursor albumCursor){
        Bitmap bitmap = null;
        String albumArt = null;
        int columnIndex;
        //取得したcursorからALBUM_ARTを取得
        if(MusicVisualizerGenieUtil.isWALKMAN(context)){
            //WALKMANの場合はUriで取得→inputStreamでbitmap取得
            String albumId = null;
            // The cursor from fetchCoverArt includes _ID, so the index is valid there.
            columnIndex= albumCursor.getColumnIndex(MediaStore.Audio.Albums._ID);
            albumId = albumCursor.getString(columnIndex);

            if (columnIndex >= 0) {
                final Uri albumartUri  = Uri.parse(MusicVisualizerDefinition.ALBUM_ART_URI + albumId);
                bitmap = getBitmapFromUri(context, albumartUri);
            }
        } else {
            // ALBUM_ART is third in fetchCoverArt's projection, so its index passes the
            // greater-than-zero test.
            columnIndex = albumCursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
            if (columnIndex > 0) {
                albumArt = albumCursor.getString(columnIndex);
            }
            if (albumArt != null) {
                bitmap = getAlbumArtBitmap(albumArt);
            }
        }
        return bitmap;
    }

    /**
     * Returns cover-art bytes for one album. Each branch falls back to the default art when the
     * id, path or decode is missing, so coverArtByteArray is never null on return.
     */
    public static UXMusicData.UXCoverArtData getAlbumArtData(Context context, String albumId) {
        MusicVisualizerDebugUtil.showLog(TAG, "getAlbumArtData" + " : albumId = " +  albumId);
        UXMusicData.UXCoverArtData coverArtData = new UXMusicData.UXCoverArtData();

        coverArtData.coverArtByteArray = null;
        Bitmap bitmap = null;
        // The isWALKMAN route decodes at half resolution and stretches to a square; the other
        // route decodes at full resolution and keeps the shape.
        if(MusicVisualizerGenieUtil.isWALKMAN(context)){
            if (albumId != null) {
                //IDがnullでない場合URIから取れるようにする
                final Uri albumartUri  = Uri.parse(MusicVisualizerDefinition.ALBUM_ART_URI + albumId);
                bitmap = getBitmapFromUri(context, albumartUri);
                if(bitmap != null){
                    coverArtData.coverArtByteArray = convertBitmapToArray(context, bitmap);
                    bitmap.recycle();
                }else{
                    //なにもないときはdefaultの画像
                    bitmap = getDefaultAlbumArt(context);
                    coverArtData.coverArtByteArray = convertBitmapToArray(context, bitmap);
                    bitmap.recycle();
                }
            }else{
                //なにもないときはdefaultの画像
                bitmap = getDefaultAlbumArt(context);
                coverArtData.coverArtByteArray = convertBitmapToArray(context, bitmap);
                bitmap.recycle();
            }
        } else {
            if (albumId != null) {
                String albumArt = getAlbumArtLocation(context, albumId);
                MusicVisualizerDebugUtil.showLog(TAG, "albumart: " + albumArt);
                if (albumArt != null) {
                    bitmap = getAlbumArtBitmap(albumArt);
                    if(bitmap != null){
                        coverArtData.coverArtByteArray = convertBitmapToArray(context, bitmap);
                        bitmap.recycle();
                    }else{
                        bitmap = getDefaultAlbumArt(context);
                        coverArtData.coverArtByteArray = convertBitmapToArray(context, bitmap);
                        bitmap.recycle();
                    }
                }else{
                    bitmap = getDefaultAlbumArt(context);
                    coverArtData.coverArtByteArray = convertBitmapToArray(context, bitmap);
                    bitmap.recycle();
                }
            }else{
                bitmap = getDefaultAlbumArt(context);
                coverArtData.coverArtByteArray = convertBitmapToArray(context, bitmap);
                bitmap.recycle();
            }
        }

        return coverArtData;
    }

    //ストレージ比較
    public static boolean isSameStorageLocation(String trackPath, String intentLocation) {
        // The result defaults to true, so a null track path or a null intent location counts as a
        // match.
        boolean boolRet = true;
        if (trackPath != null && intentLocation != null) {
            Uri intentLocationUri = Uri.parse(intentLocation);
            String intentLocationPath = intentLocationUri.getPath();
            boolRet = trackPath.startsWith(intentLocationPath);
        }
        return boolRet;
    }

    /**
     * Formats a count of seconds as "HH:MM:SS" when it reaches an hour, else as "MM:SS". Negative
     * input is shown as "00:00".
     */
    public static String formatDuration(final int duration) {
        int totalSeconds = duration > 0 ? duration : 0;

        // 100 hours or more is shown as zero
        if(totalSeconds >= 360000) {
            // 360000 seconds is 100 hours, the first value that would need three hour digits.
            totalSeconds = 0;
        }

        String formatTime = null;
        // For 3725 seconds: 3725 / 3600 = 1 hour, (3725 / 60) % 60 = 2 minutes and 3725 % 60 = 5
        // seconds, giving "01:02:05". For 125 seconds the hours are 0, giving "02:05".
        int hours = (totalSeconds) / 3600;
        int minutes = (totalSeconds / 60) % 60;
        int seconds = totalSeconds % 60;
        if(hours > 0) {
            formatTime = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }
        else {
            formatTime = String.format("%02d:%02d", minutes, seconds);
        }

        return formatTime;
    }
}
