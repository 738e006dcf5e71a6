/*
 * Wraps one platform MediaPlayer in a state machine whose status field follows the player's
 * lifecycle, so calls made in the wrong state are ignored, queued or logged instead of reaching
 * the player. open() attaches an asset or file source. start() prepares asynchronously and records
 * the wanted action in asyncReq and the wanted position in requestSeek, and onPrepared carries
 * them out when preparation finishes. onAppPause frees the platform player but keeps the name, the
 * prior status and the position; onAppResume builds a new player, reopens the file and queues the
 * request that restores that status. onCompletion sets playEnd, which callers poll and clear.
 */
package com.syvito.android_jni.mx;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;

public class CustomMediaPlayer implements MxSoundPlayer, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * Request codes held in asyncReq while status is ST_PREPARING; onPrepared acts on the stored
     * code once and then resets it to REQ_NONE.
     */
    public static final int REQ_NONE = 0;
    public static final int REQ_PAUSE = 2;
    public static final int REQ_START = 1;
    public static final int REQ_STOP = 3;
    /**
     * Status codes held in status and statusBack. ST_APPPAUSED is not a platform state: it marks a
     * player freed by onAppPause and waiting for onAppResume.
     */
    public static final int ST_APPPAUSED = 9;
    public static final int ST_END = 0;
    public static final int ST_ERROR = -1;
    public static final int ST_IDOL = 1;
    public static final int ST_INITIALIZED = 2;
    public static final int ST_PAUSED = 6;
    public static final int ST_PLAYBACKCOMPLETED = 8;
    public static final int ST_PREPARED = 4;
    public static final int ST_PREPARING = 3;
    public static final int ST_STARTED = 5;
    public static final int ST_STOPPED = 7;
    private int asyncReq;
    private Context context;
    private String fname;
    /**
     * Set by onCompletion when non-looping playback ends; cleared by start, reset, release and
     * clearPlayEnd.
     */
    private boolean playEnd;
    /**
     * Position in milliseconds to seek to once preparation finishes, or -1 for none; onAppPause
     * also stores the current position here.
     */
    private int requestSeek;
    /**
     * When 1, start() passes seek 0 instead of -1; reset and release keep the value.
     */
    private int startType;
    private int status;
    /**
     * Status saved by onAppPause, which onAppResume uses to choose the state to rebuild; otherwise
     * ST_IDOL.
     */
    private int statusBack;
    private int streamType;
    /**
     * Set to null by release and onAppPause, so methods that touch it check for null first, except
     * onAppResume, which creates a new one.
     */
    private MediaPlayer mp = new MediaPlayer();

    /**
     * The stream type is kept so that onAppResume can apply it to the replacement player.
     */
    public CustomMediaPlayer(Context context, int streamType) {
        this.mp.setAudioStreamType(streamType);
        this.streamType = streamType;
        this.context = context;
        init();
    }

    /**
     * Sets the starting idle state and registers this object for prepare and completion callbacks;
     * onAppResume repeats the registration for its new player.
     */
    private void init() {
        this.fname = null;
        this.status = ST_IDOL;
        this.statusBack = ST_IDOL;
        this.asyncReq = REQ_NONE;
        this.playEnd = false;
        this.requestSeek = -1;
        this.startType = 0;
        this.mp.setOnPreparedListener(this);
        this.mp.setOnCompletionListener(this);
    }

    /**
     * Prepares a temporary player synchronously to read its duration in milliseconds, then
     * releases it; an IOException gives 0.
     */
    public static int getMediaFileDuration(Context context, String fname) {
        int dura = 0;
        MediaPlayer mp = new MediaPlayer();
        try {
            setDataSource(context, mp, fname);
            mp.prepare();
            dura = mp.getDuration();
            mp.release();
        } catch (IOException e) {
            mp.release();
        }
        return dura;
    }

    /**
     * Carries out the request queued while preparing. Both start and pause apply any pending seek
     * first. Pause leaves the player prepared, which start() and pause() treat as resumable. The
     * queue is cleared in every case.
     */
    public void onPrepared(MediaPlayer mp) {
        if (this.mp != null) {
            this.status = ST_PREPARED;
            if (this.asyncReq == REQ_START || this.asyncReq == REQ_PAUSE) {
                if (this.requestSeek >= 0) {
                    this.mp.seekTo(this.requestSeek);
                    this.requestSeek = -1;
                }
                if (this.asyncReq == REQ_START) {
                    this.mp.start();
                    this.status = ST_STARTED;
                }
            } else if (this.asyncReq == REQ_STOP) {
                this.mp.stop();
                this.status = ST_STOPPED;
            }
            this.asyncReq = REQ_NONE;
        }
    }

    /**
     * Status changes only from ST_STARTED, so a completion seen in any other state sets playEnd
     * without changing status. A looping player never marks an end.
     */
    public void onCompletion(MediaPlayer mp) {
        if (mp != null && !mp.isLooping()) {
            if (this.status == ST_STARTED) {
                this.status = ST_PLAYBACKCOMPLETED;
            }
            this.playEnd = true;
        }
    }

    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * Opens without preparing, leaving ST_INITIALIZED; the first start() then prepares.
     */
    public boolean open(String fname) {
        return open(fname, false);
    }

    /**
     * Names under "/assets/" are read from the app's assets; any other name is opened as a file
     * path.
     */
    private static boolean isAssets(String fname) {
        return fname.startsWith("/assets/");
    }

    /**
     * Drops the 8-character "/assets/" prefix, so "/assets/bgm.ogg" gives "bgm.ogg".
     */
    private static String getAssetsName(String fname) {
        return fname.subSequence(8, fname.length()).toString();
    }

    /**
     * For an asset, the descriptor's offset and declared length limit playback to that one entry
     * within the package. An IOException from either branch propagates to the caller.
     */
    private static void setDataSource(Context context, MediaPlayer mp, String fname) throws IOException {
        if (isAssets(fname)) {
            AssetFileDescriptor afd = context.getAssets().openFd(getAssetsName(fname));
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
            afd.close();
            return;
        }
        FileInputStream strm = new FileInputStream(fname);
        mp.setDataSource(strm.getFD());
        strm.close();
    }

    /**
     * Accepted only in idle state with a non-null name. When prepare is set, asynchronous
     * preparation starts at once. An IOException leaves ST_ERROR, and only reset() or release()
     * move the player out of that state.
     */
    private boolean open(String fname, boolean prepare) {
        if (this.mp != null && this.status == ST_IDOL && fname != null) {
            this.fname = fname;
            try {
                setDataSource(this.context, this.mp, fname);
                this.status = ST_INITIALIZED;
                if (prepare) {
                    this.status = ST_PREPARING;
                    this.mp.prepareAsync();
                }
                return true;
            } catch (IOException e) {
                this.status = ST_ERROR;
                return false;
            } catch (IllegalStateException e) {
                Log.w("MatrixEngine", "sound error:" + e);
                return false;
            }
        }
        return false;
    }

    /**
     * Acts as a toggle. A paused or prepared player resumes, a started one pauses, and a preparing
     * one queues a pause for onPrepared; other states are ignored.
     */
    public void pause() {
        if (this.mp != null) {
            if (this.status == ST_PAUSED || this.status == ST_PREPARED) {
                try {
                    this.mp.start();
                    this.status = ST_STARTED;
                    return;
                } catch (IllegalStateException e) {
                    Log.w("MatrixEngine", "sound error:" + e);
                    return;
                }
            }
            if (this.status == ST_STARTED) {
                try {
                    this.mp.pause();
                    this.status = ST_PAUSED;
                } catch (IllegalStateException e) {
                    Log.w("MatrixEngine", "sound error:" + e);
                }
            } else if (this.status == ST_PREPARING) {
                this.asyncReq = REQ_PAUSE;
            }
        }
    }

    /**
     * Same as pause() without the resume branch, so a paused or prepared player stays as it is.
     */
    public void pauseOnly() {
        if (this.mp != null) {
            if (this.status == ST_STARTED) {
                try {
                    this.mp.pause();
                    this.status = ST_PAUSED;
                } catch (IllegalStateException e) {
                    Log.w("MatrixEngine", "sound error:" + e);
                }
            } else if (this.status == ST_PREPARING) {
                this.asyncReq = REQ_PAUSE;
            }
        }
    }

    /**
     * Status becomes ST_STOPPED before mp.stop(), so it stays stopped even if stop() throws. While
     * preparing, the stop is queued instead and replaces any queued start or pause.
     */
    public void stop() {
        if (this.mp != null) {
            if (this.status == ST_PREPARED || this.status == ST_STARTED || this.status == ST_PAUSED || this.status == ST_PLAYBACKCOMPLETED) {
                this.status = ST_STOPPED;
                try {
                    this.mp.stop();
                    this.asyncReq = REQ_NONE;
                } catch (IllegalStateException e) {
                    Log.w("MatrixEngine", "sound error:" + e);
                }
            } else if (this.status == ST_PREPARING) {
                this.asyncReq = REQ_STOP;
            }
        }
    }

    /**
     * startType 1 gives start(0); any other value gives start(-1), which applies no seek.
     */
    public void start() {
        if (this.startType == 1) {
            start(0);
        } else {
            start(-1);
        }
    }

    /**
     * An initialized or stopped player is prepared asynchronously with a start queued, and a
     * preparing one only updates the queued request and seek. A prepared, started, paused or
     * completed player starts at once and seeks only if already playing, so start(0) on a paused
     * player resumes where it paused. Idle or error states start nothing. playEnd is cleared
     * unless the second prepareAsync fails.
     */
    public void start(int seek) {
        if (this.mp != null) {
            if (this.status != ST_STARTED && this.status != ST_PREPARED && this.status != ST_PLAYBACKCOMPLETED && this.status != ST_PAUSED) {
                if (this.status == ST_INITIALIZED || this.status == ST_STOPPED) {
                    this.asyncReq = REQ_START;
                    this.requestSeek = seek;
                    this.status = ST_PREPARING;
                    try {
                        this.mp.prepareAsync();
                    } catch (IllegalStateException e) {
                        // Player is in an unexpected state: reopen the file and prepare again
                        String fname = this.fname;
                        reset();
                        // open() needs ST_IDOL, which reset() has just set; if it fails, nothing
                        // is queued and the status stays idle or error.
                        if (open(fname, false)) {
                            this.asyncReq = REQ_START;
                            this.requestSeek = seek;
                            this.status = ST_PREPARING;
                            try {
                                this.mp.prepareAsync();
                            } catch (IllegalStateException e2) {
                                Log.w("MatrixEngine", "sound error:" + e2);
                                return;
                            }
                        }
                    }
                } else if (this.status == ST_PREPARING) {
                    this.asyncReq = REQ_START;
                    this.requestSeek = seek;
                }
            } else {
                if (this.mp.isPlaying() && seek >= 0) {
                    this.mp.seekTo(seek);
                }
                this.mp.start();
                this.status = ST_STARTED;
            }
            this.playEnd = false;
        }
    }

    /**
     * Seeks at once when prepared, started or paused; while preparing it replaces the pending seek
     * that onPrepared applies. Other states ignore the call.
     */
    public void seekTo(int seek) {
        if (this.mp != null) {
            if (this.status == ST_PREPARED || this.status == ST_STARTED || this.status == ST_PAUSED) {
                try {
                    this.mp.seekTo(seek);
                    return;
                } catch (IllegalStateException e) {
                    Log.w("MatrixEngine", "sound error:" + e);
                    return;
                }
            }
            if (this.status == ST_PREPARING) {
                this.requestSeek = seek;
            }
        }
    }

    /**
     * Returns 0 unless started, paused, stopped or completed, and also when the player has been
     * freed.
     */
    public int getCurrentPosition() {
        if (this.mp != null && (this.status == ST_STARTED || this.status == ST_PAUSED || this.status == ST_STOPPED || this.status == ST_PLAYBACKCOMPLETED)) {
            return this.mp.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Same as getCurrentPosition, but the duration is also read in ST_PREPARED.
     */
    public int getDuration() {
        if (this.mp != null && (this.status == ST_PREPARED || this.status == ST_STARTED || this.status == ST_PAUSED || this.status == ST_STOPPED || this.status == ST_PLAYBACKCOMPLETED)) {
            return this.mp.getDuration();
        }
        return 0;
    }

    /**
     * Returns the platform player to idle and clears all tracked state, including fname, so open()
     * must be called again. Does nothing while mp is null.
     */
    public void reset() {
        if (this.mp != null) {
            this.mp.reset();
            this.status = ST_IDOL;
            this.statusBack = ST_IDOL;
            this.asyncReq = REQ_NONE;
            this.playEnd = false;
            this.requestSeek = -1;
            this.fname = null;
        }
    }

    public void release() {
        // ST_END makes a second call a no-op. Afterwards open() fails and onAppPause ignores the
        // player.
        if (this.status != ST_END) {
            if (this.mp != null) {
                this.mp.release();
                this.mp = null;
            }
            this.fname = null;
            this.status = ST_END;
            this.statusBack = ST_IDOL;
            this.asyncReq = REQ_NONE;
            this.playEnd = false;
            this.requestSeek = -1;
        }
    }

    /**
     * Frees the platform player but keeps fname, the previous status (in statusBack) and, if
     * playing or paused, the position. ST_APPPAUSED makes a repeated call a no-op.
     */
    public void onAppPause() {
        switch (this.status) {
            case ST_END:
            case ST_APPPAUSED:
                return;
            default:
                if ((this.status == ST_PAUSED || this.status == ST_STARTED) && this.mp != null) {
                    // This position is applied by onPrepared after onAppResume through the
                    // REQ_START or REQ_PAUSE request it queues.
                    this.requestSeek = this.mp.getCurrentPosition();
                }
                if (this.mp != null) {
                    this.mp.release();
                    this.mp = null;
                }
                this.statusBack = this.status;
                this.status = ST_APPPAUSED;
                return;
        }
    }

    /**
     * Started resumes through REQ_START and paused comes back through REQ_PAUSE, both seeking to
     * the saved position. Prepared and completed are prepared again with no request. Preparing is
     * prepared again and keeps its queued request. Any other saved status, such as stopped, ends
     * at ST_INITIALIZED.
     */
    public void onAppResume() {
        if (this.status == ST_APPPAUSED) {
            this.mp = new MediaPlayer();
            this.mp.setAudioStreamType(this.streamType);
            this.status = ST_IDOL;
            this.mp.setOnPreparedListener(this);
            this.mp.setOnCompletionListener(this);
            // Success leaves ST_INITIALIZED. If fname is null (paused while idle), open fails and
            // the status stays ST_IDOL.
            if (open(this.fname, false)) {
                switch (this.statusBack) {
                    case ST_PREPARING:
                        this.status = ST_PREPARING;
                        this.mp.prepareAsync();
                        break;
                    case ST_PREPARED:
                        this.status = ST_PREPARING;
                        this.asyncReq = REQ_NONE;
                        this.mp.prepareAsync();
                        break;
                    case ST_STARTED:
                        this.asyncReq = REQ_START;
                        this.status = ST_PREPARING;
                        this.mp.prepareAsync();
                        break;
                    case ST_PAUSED:
                        this.asyncReq = REQ_PAUSE;
                        this.status = ST_PREPARING;
                        this.mp.prepareAsync();
                        break;
                    case ST_PLAYBACKCOMPLETED:
                        this.asyncReq = REQ_NONE;
                        this.status = ST_PREPARING;
                        this.mp.prepareAsync();
                        break;
                }
                this.statusBack = ST_IDOL;
            }
        }
    }

    /**
     * Returns false when mp is null, and also when the platform player throws, after logging.
     */
    public boolean isPlaying() {
        if (this.mp != null) {
            try {
                return this.mp.isPlaying();
            } catch (IllegalStateException e) {
                Log.w("MatrixEngine", "sound error:" + e);
            }
        }
        return false;
    }

    /**
     * Ignored while mp is null, that is, after release or onAppPause.
     */
    public void setLooping(boolean looping) {
        if (this.mp != null) {
            this.mp.setLooping(looping);
        }
    }

    public boolean isPlayEnd() {
        return this.playEnd;
    }

    public void clearPlayEnd() {
        this.playEnd = false;
    }

    public String getFilename() {
        return this.fname;
    }

    public void setVolume(float volume) {
        if (this.mp != null) {
            this.mp.setVolume(volume, volume);
        }
    }

    /**
     * Only the value 1 changes what start() does.
     */
    public void setStartType(int type) {
        this.startType = type;
    }
}
