/*
 * Reads just enough of a content file's header to find its stage width and height. The Context
 * overload opens either an asset, for names starting with "/assets/", or a plain file, and hands
 * the stream to the stream overload. That overload checks an 11-byte signature, skips fixed header
 * bytes and an optional platform header, then reads property records directly or through a zlib
 * inflater. readStageSize walks one-byte property ids until both sizes are found, and read errors
 * or unknown formats yield null instead of an exception.
 */
package com.syvito.android_jni.mx;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

public class MxCheckStageSize {
    
    /**
     * One-byte ids read from the stream; the IDPub_Property_ ids are values found inside a
     * property block.
     */
    private static final int IDPub_Property = 0;
    
    private static final int IDPub_ZLibData = 17;
    private static final int IDPub_ZLibData2 = 18;
    private static final int IDPub_RangeCoder = 19;     // RangeCoder
    
    private static final int IDPub_SectorFormatVersion = 250;
    private static final int IDPub_ScriptIntFormat = 251;
    private static final int IDPub_ScriptFloatFormat = 252;
    private static final int IDPub_ScriptUnicode = 253;
    private static final int IDPub_ContentsUnicode = 254;
    private static final int IDPub_ContentFixedFormat = 249;
    
    private static final int IDPub_Property_ScreenWidth = 16;
    private static final int IDPub_Property_ScreenHeight = 17;
    
    private static final int IDPub_PlatformHeader = 192;
    
    private static final int MXE_ANDROID_CHECKER_COUNT = 64;
    
    public static int[] getStageSize(Context context, String filename) {
        int[] result = null;
        
        try {
            InputStream in = null;
            
            // e.g. "/assets/a.mxr" opens asset "a.mxr", since the substring drops the 8-character
            // prefix.
            if (filename.startsWith("/assets/")) {
                in = context.getAssets().open(filename.substring(8));
            } else {
                in = new FileInputStream(filename);
            }
            
            if (in != null) {
                result = getStageSize(in);
            }
            
            in.close();
        } catch (java.io.IOException e) { }
        
        return result;
    }
    
    /**
     * Consumes bytes from in without closing it; the caller owns the stream.
     */
    public static int[] getStageSize(InputStream in) {
        int[] result = null;
        
        try {
            // Both accepted signatures are 11 characters long; a short read leaves zero bytes in
            // header, so the comparison fails and the result stays null.
            byte header[] = new byte[11];
            in.read(header, 0, 11);
            String headerStr = new String(header);
            
            if (headerStr.equals("DIGILOCAPLY") || headerStr.equals("MXENGINEMXR")) {
                // After the signature, 12 bytes are skipped and the next byte is a chunk id; a
                // platform header chunk is passed over by 81 more bytes before the real chunk id.
                in.skip(12);
                
                int chankID = in.read();
                if (chankID == IDPub_PlatformHeader) {
                    in.skip(81);
                    chankID = in.read();
                }
                
                // This first switch handles property and single-zlib chunks at once and maps the
                // other known ids to local codes 2 and 3 for the second switch; any other id
                // becomes 0, which the second switch has no case for, so result stays null.
                switch (chankID) {
                    case IDPub_Property:
                        result = readStageSize(in);
                        break;
                        
                    case IDPub_ZLibData:
                        // The chunk length is read only to move past it.
                        readChankSize(in);
                        // Closing it frees its inflater and closes in, which the caller closes next anyway.
                        try (InflaterInputStream zin = new InflaterInputStream(in)) {
                            result = readStageSize(zin);
                        }
                        break;
                        
                    case IDPub_ZLibData2:
                        chankID = 2;
                        break;
                        
                    case IDPub_RangeCoder:
                        chankID = 3;
                        break;
                        
                    default:
                        chankID = 0;
                        break;
                }
                
                switch (chankID) {
                    case 2:
                        // Here 4 fixed bytes are skipped before the compressed data, in place of a
                        // variable-length size.
                        in.skip(4);
                        try (InflaterInputStream zin = new InflaterInputStream(in)) {
                            result = readStageSize(zin);
                        }
                        break;
                        
                    case 3:
                        // not implemented
                        break;
                }
            }
        } catch (java.io.IOException e) { }
        
        return result;
    }
    
    /**
     * Lengths below 0x80 fit in the lead byte; otherwise three more bytes follow, low byte first,
     * with the lead's low 7 bits as the top byte, e.g. lead 0x81 then 0x10, 0x00, 0x00 gives
     * 0x01000010. Returns -1 if the stream ends first.
     */
    private static int readChankSize(InputStream in) throws java.io.IOException {
        int result = -1;
        int lead = in.read();
        if (lead < 0x80) {
            result = lead;
        } else {
            int byte0 = in.read();
            if (byte0 == -1) {
            } else {
                int byte1 = in.read();
                if (byte1 == -1) {
                } else {
                    int byte2 = in.read();
                    if (byte2 == -1) {
                    } else {
                        result = byte0 + (byte1 << 8) + (byte2 << 16) + ((lead & 0x7f) << 24);
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Little-endian 32-bit value, e.g. bytes 0x40, 0x01, 0x00, 0x00 give 320; end of stream
     * throws, which getStageSize turns into null.
     */
    private static int readInt(InputStream in) throws java.io.IOException {
        int result = 0;
        
        for (int i = 0; i < 4; ++i) {
            int e = in.read();
            if (e == -1) {
                throw new java.io.IOException();
            }
            result += e << i * 8;
        }
        
        return result;
    }
    
    /**
     * Loops until both sizes are non-zero, so a width or height read as 0 keeps it going. Version
     * and format ids are each followed by one byte that is skipped, ContentFixedFormat has no
     * payload, and any other id, including -1 at end of stream, stops the loop with a null result.
     */
    private static int[] readStageSize(InputStream in) throws java.io.IOException {
        int[] result = null;
        
        int screenWidth = 0;
        int screenHeight = 0;
        boolean error = false;
        
        while (!error && (screenWidth == 0 || screenHeight == 0)) {
            switch (in.read()) {
              // Screen Width
                case IDPub_Property_ScreenWidth:
                    screenWidth = readInt(in);
                    break;
                    
              // Screen Height
                case IDPub_Property_ScreenHeight:
                    screenHeight = readInt(in);
                    break;
                    
              // skip 1 byte
                case IDPub_SectorFormatVersion:
                case IDPub_ScriptIntFormat:
                case IDPub_ScriptFloatFormat:
                case IDPub_ScriptUnicode:
                case IDPub_ContentsUnicode:
                    in.skip(1);
                    break;
                    
              // skip
                case IDPub_ContentFixedFormat:
                    break;
                    
                default:
                    error = true;
                    break;
            }
        }
        
        if (!error) {
            if (screenWidth != 0 && screenHeight != 0) {
                result = new int[2];
                result[0] = screenWidth;
                result[1] = screenHeight;
            }
        }
        
        return result;
    }
}
