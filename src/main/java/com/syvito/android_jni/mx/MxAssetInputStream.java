/*
 * Wraps an asset stream with its own 100 KB buffer and tracks an absolute position, so callers can
 * ask for file size, position and end of file and can seek. Reads and skips consume buf and refill
 * it through updateBuffer when it runs dry, while curGlobalPos counts the bytes delivered or
 * skipped. mark and reset work only within the current buffer, because every refill clears the
 * mark. fileSize is whatever available() reported right after opening.
 */
package com.syvito.android_jni.mx;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public class MxAssetInputStream extends InputStream {

    private static final int BUFSIZE = 100 * 1024;
    
    private InputStream in;
    
    /**
     * availableBufSize is the byte count of the last fill, or -1 once the source has ended;
     * curBufPos is the next unread index in buf, and markBufPos is -1 while no mark is valid.
     */
    private int fileSize;
    private int curGlobalPos;
    private int curBufPos;
    private int markBufPos;
    private byte buf[];
    private int availableBufSize;
    
    public MxAssetInputStream(AssetManager assetManager, String path) throws IOException {
        super();
        
        buf = new byte[BUFSIZE];
        curGlobalPos = 0;
        curBufPos = 0;
        markBufPos = 0;
        availableBufSize = -1;
        
        in = assetManager.open(path);
        fileSize = in.available();
        // The first fill happens here, so reads can start at once.
        availableBufSize = in.read(buf);
    }

    public int getFileSize() {
        return fileSize;
    }
    
    public boolean isEof() {
        // End of file is reached once the source runs out or the position reaches the size seen at
        // open.
        return (availableBufSize < 0 || curGlobalPos >= fileSize);
    }

    public int read() throws IOException {
        while (availableBufSize >= 0) {
            int curAvailableSize = availableBufSize - curBufPos;
            if (curAvailableSize > 0) {
                int result = buf[curBufPos++];
                curGlobalPos++;
                // buf holds signed bytes; adding 256 maps e.g. -1 to 255, so the result lies in 0
                // to 255.
                return (result >= 0) ? result : result + 256;
            } else {
                updateBuffer();
            }
        }
        
        return -1;
    }
    
    public int available() throws IOException {
        return fileSize - curGlobalPos;
    }
    
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }
    
    private void updateBuffer() throws IOException {
        availableBufSize = in.read(buf);
        curBufPos = 0;
        markBufPos = -1;
    }
    
    /**
     * Copies from buf, refilling it as needed, until len bytes are copied or the source ends; e.g.
     * len 150 KB with 100 KB left in buf copies 100 KB, refills, then copies 50 KB. Returns -1
     * only when nothing was copied.
     */
    public int read(byte[] b, int off, int len) throws IOException {
        if (in == null) {
            throw new IOException();
        }

        int lastpos = off;
        
        while (availableBufSize >= 0) {
            int curAvailableSize = availableBufSize - curBufPos;
            // capacity is how many bytes b still needs.
            int capacity = (len + off) - lastpos;
            if (curAvailableSize >= capacity) {
                System.arraycopy(buf, curBufPos, b, lastpos, capacity);
                
                curGlobalPos += capacity;
                curBufPos += capacity;
                
                lastpos += capacity;
                return lastpos - off;
            } else {
                if (curAvailableSize > 0) {
                    System.arraycopy(buf, curBufPos, b, lastpos, curAvailableSize);
                    
                    curGlobalPos += curAvailableSize;
                    curBufPos += curAvailableSize;
                    
                    lastpos += curAvailableSize;
                    
                }
                
                updateBuffer();
            }
        }
        
        int readcount = lastpos - off;
        
        readcount = (readcount == 0 ? -1 : readcount);
        
        return readcount;
    }

    /**
     * Inside the buffer this only moves the cursors. Otherwise the rest of buf plus a skip on the
     * source is counted and buf is refilled; e.g. 30 bytes left and n of 100 skips 30 + 70.
     */
    public long skip(long n) throws IOException {
        if (in == null) {
            throw new IOException();
        }
        
        long skipped = 0;
        
        if (n >= 0 && availableBufSize >= 0) {
            int curAvailableSize = availableBufSize - curBufPos;
            if (curAvailableSize > n) {
                curGlobalPos += (int)n;
                curBufPos += (int)n;
                skipped = n;
            } else {
                skipped = curAvailableSize + (int)in.skip(n - curAvailableSize);
                curGlobalPos += (int)skipped;
                updateBuffer();
            }
        }
        
        return skipped;
    }
    
    public void close() throws IOException {
        if (in != null) {
            in.close();
        }
    }

    public void mark(int readlimit) {
        markBufPos = curBufPos;
    }
    
    public void reset() throws IOException {
        // updateBuffer sets the mark to -1, so reset fails after any refill since mark was called.
        if (markBufPos < 0) {
            throw new IOException();
        }
        
        // move the global position back by the bytes read since the mark
        curGlobalPos -= curBufPos - markBufPos;
        curBufPos = markBufPos;
    }
    
    public boolean markSupported() {
        return true;
    }

    /**
     * Forward seeks use skip. Backward seeks reset the source, skip pos bytes from where that
     * leaves it, set the position and refill buf.
     */
    public void seek(int pos) throws IOException {
        if (curGlobalPos != pos) {
            if (curGlobalPos < pos) {
                long diff = pos - curGlobalPos;
                if (skip(diff) != diff) {
                    throw new IOException();
                }
            } else {
                in.reset();
                if ((int)in.skip(pos) != pos) {
                    throw new IOException();
                }
                curGlobalPos = pos;
                updateBuffer();
            }
        }
    }
    
    public int getPos() throws IOException { return curGlobalPos; };
}
