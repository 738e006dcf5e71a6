/*
 * Implements the MxSoundPlayer methods over a shared SoundPool, holding one loaded sample id and
 * the stream id of its latest play. start() stops the previous stream before playing again, so
 * each object tracks one stream. Pause, seek, position, duration and play-end calls do nothing or
 * return 0 or false. An id of 0 means no sample, and the methods that use the pool check id before
 * calling it.
 */
package com.syvito.android_jni.mx;

import android.media.SoundPool;

public class CustomSoundPool implements MxSoundPlayer {
    private String fname;
    private boolean looping;
    private boolean playing;
    private SoundPool spool;
    private int id = 0;
    private int streamId = 0;
    
    public CustomSoundPool(SoundPool spool) {
        this.playing = false;
        this.looping = false;
        this.spool = spool;
    }

    /**
     * The stored id belongs to the earlier pool; onAppResume loads fname again into whichever pool
     * is set here.
     */
    public void setSoundPool(SoundPool spool) {
        this.spool = spool;
    }

    public void start() {
        if (this.id != 0) {
            if (this.playing) {
                this.spool.stop(this.streamId);
            }
            // Loop count -1 repeats without end and 0 plays once, at full volume on both sides,
            // priority 1 and normal rate.
            this.streamId = this.spool.play(this.id, 1.0f, 1.0f, 1, this.looping ? -1 : 0, 1.0f);
            this.playing = true;
        }
    }

    /**
     * The seek position is ignored.
     */
    public void start(int seek) {
        start();
    }

    public void stop() {
        if (this.id != 0) {
            this.spool.stop(this.streamId);
            this.playing = false;
        }
    }

    public void pause() {
    }

    public void pauseOnly() {
    }

    public void seekTo(int seek) {
    }

    public int getCurrentPosition() {
        return 0;
    }

    public int getDuration() {
        return 0;
    }

    public void reset() {
        if (this.id > 0) {
            this.spool.stop(this.streamId);
            this.spool.unload(this.id);
        }
        this.id = 0;
        this.playing = false;
        this.looping = false;
        this.fname = null;
    }

    /**
     * Unlike reset, keeps fname.
     */
    public void release() {
        if (this.id > 0) {
            this.spool.stop(this.streamId);
            this.spool.unload(this.id);
        }
        this.id = 0;
        this.playing = false;
        this.looping = false;
    }

    /**
     * Only clears the flag; the stream in the pool is not stopped here.
     */
    public void onAppPause() {
        this.playing = false;
    }

    public void onAppResume() {
        if (this.id > 0) {
            // Reloads from fname and replaces id. The looping flag is kept for the next start.
            this.id = this.spool.load(this.fname, 0);
            if (this.looping) {
                setLooping(this.looping);
            }
        }
    }

    public boolean isPlaying() {
        return this.playing;
    }

    /**
     * Stores the sample id from load; when an id is set, setLooping(false) clears the looping
     * flag.
     */
    public boolean open(String fname) {
        this.fname = fname;
        this.id = this.spool.load(fname, 0);
        if (this.id >= 0) {
            setLooping(false);
            return true;
        }
        return false;
    }

    /**
     * Changes the latest stream at once, and start() reads the flag for the next stream.
     */
    public void setLooping(boolean looping) {
        if (this.id != 0) {
            this.looping = looping;
            this.spool.setLoop(this.streamId, looping ? -1 : 0);
        }
    }

    public boolean isPlayEnd() {
        return false;
    }

    public void clearPlayEnd() {
    }

    public String getFilename() {
        return this.fname;
    }

    /**
     * Changes only the current stream's volume; start() always plays at 1.0.
     */
    public void setVolume(float volume) {
        if (this.id != 0) {
            this.spool.setVolume(this.streamId, volume, volume);
        }
    }

    public void setStartType(int type) {
    }
}
