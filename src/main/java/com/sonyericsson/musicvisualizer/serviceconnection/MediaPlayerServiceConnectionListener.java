package com.sonyericsson.musicvisualizer.serviceconnection;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Listener interface for MediaPlayerServiceConnection to notify updates.
 */
public interface MediaPlayerServiceConnectionListener {
    /**
     * Called when the connection to the service is established or lost.
     * @param connected If <code>true</code> connected, otherwise not.
     */
    public void onNotifyConnected(boolean connected);

    /**
     * Called when the IS_PLAYING state is updated to
     * MediaPlayerServiceConnection.
     * @param isPlaying If the state is playing.
     */
    public void onPlayingStateUpdated(boolean isPlaying);

    /**
     * Called when the track name is updated to MediaPlayerServiceConnection.
     * @param trackName Name of the track.
     */
    public void onTrackNameUpdated(String trackName);

    /**
     * Called when the information is updated to ArtistName.
     * @param artistName Name of the Artist.
     */
    public void onArtistNameUpdated(String artistName);

    /**
     * Called when the AlbumId is updated to MediaPlayerServiceConnection.
     * @param albumId ID for the album.
     */
    public void onAlbumIdUpdated(int albumId);

    /**
     * Called when the AlbumName is updated to MediaPlayerServiceConnection.
     * @param albumName Name of the album.
     */
    public void onAlbumNameUpdated(String albumName);

    /**
     * Called when the track URI is updated to MediaPlayerServiceConnection.
     * @param trackUri URI for the track.
     */
    public void onTrackUriUpdated(Uri trackUri);

    /**
     * Called when the track duration is updated.
     * @param duration Duration of the track.
     */
    public void onDurationUpdated(long duration);

    /**
     * Called when track playing position updated.
     * @param position Playing position of the track.
     */
    public void onPositionUpdated(long position);

    /**
     * Called when the track info is updated.
     * @param artistName Artist name of the current song.
     * @param trackName Track name of the current song.
     */
    public void onTrackInfoUpdated(String artistName, String trackName);

    /**
     * Called when PluginIcon update with a Bitmap file.
     * @param pluginBitmap Plugin icon's bitmap image.
     */
    public void onPluginIconUpdated(Bitmap pluginBitmap);

    /**
     * Called when updating music view with album image.
     * @param albumBitmap Bitmap image of the album.
     */
    public void onAlbumArtUpdated(Bitmap albumBitmap);

    /**
     * Called when the queue position of the current track is updated.
     * @param queuePos Position in the queue.
     */
    public void onQueuePositionUpdated(int queuePos);
}
