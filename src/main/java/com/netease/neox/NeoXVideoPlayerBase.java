/*
 * Wraps one MediaPlayer on behalf of an engine object known by a native handle. openVideo replaces
 * any earlier player, points the new one at a file and starts asynchronous preparation, and
 * onPrepared then starts playback. m_player and m_handle are changed under the instance lock in
 * openVideo and destroy, and m_handle goes back to 0 when an open fails or the player is
 * destroyed. The rotation is only stored here, for a subclass to read.
 */
package com.netease.neox;

import android.app.Activity;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;

/**
 * A video player the engine drives: the engine opens a video with its native handle, the video
 * plays once prepared, and the subclass shows it. m_handle is 0 while no video is open.
 */
public class NeoXVideoPlayerBase implements MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener {
    private static final String TAG = "NeoXVideoPlayer";

    protected Activity m_context;
    protected MediaPlayer m_player = null;
    protected long m_handle = 0;
    private int m_rotation = Surface.ROTATION_0;

    public NeoXVideoPlayerBase(Activity context) {
        m_context = context;
    }

    /**
     * Opens the video at path for the engine object behind handle and starts preparing it; it
     * plays once prepared. A video opened before is released. False when the path can't be read.
     */
    public synchronized boolean openVideo(long handle, String path) {
        // Releasing first keeps at most one player alive, so calling openVideo again never leaks
        // the previous one.
        if (m_player != null) {
            m_player.release();
        }
        m_player = new MediaPlayer();
        m_player.setOnPreparedListener(this);
        m_player.setOnVideoSizeChangedListener(this);
        try {
            m_player.setDataSource(path);
        } catch (IOException e) {
            Log.e(TAG, "cannot open " + path, e);
            m_player.release();
            m_player = null;
            // The handle is cleared on failure, so a failed open leaves the object looking as if
            // no video is open.
            m_handle = 0;
            return false;
        }
        // The handle is set only after the data source is accepted.
        m_handle = handle;
        // prepareAsync returns at once, so true means preparation began, not that the video is
        // playing; playback starts later in onPrepared.
        m_player.prepareAsync();
        return true;
    }

    /** One of Surface.ROTATION_0, _90, _180, _270. */
    public void setRotation(int type) {
        m_rotation = type;
    }

    public int getRotation() {
        return m_rotation;
    }

    /** Stops and releases the video; touches are no longer reported for the handle. */
    void destroy() {
        synchronized (this) {
            m_handle = 0;
            if (m_player != null) {
                m_player.release();
                m_player = null;
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        Log.i(TAG, "video size " + width + "x" + height);
    }
}
