/*
 * File helpers: a check that external storage is mounted for reading and writing, and a whole-file
 * copy through NIO channels that reports errors only by printing them.
 */
package com.LorreLio.potobase.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Storage Utility
 */
public class StorageUtils {

    /**
     * A read-only mount reports MEDIA_MOUNTED_READ_ONLY, so this returns false for it.
     */
    public static boolean isExternalStorageMounted(){
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Truncates and overwrites dstFile, then copies srcFile's full size in one transferTo call.
     * Failures are printed, not thrown, so the caller cannot tell a failed copy from a successful
     * one.
     */
    public static void copyFile(File srcFile, File dstFile) {
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        try {
            fileInputStream = new FileInputStream(srcFile);
            fileOutputStream = new FileOutputStream(dstFile);
            inputChannel = fileInputStream.getChannel();
            outputChannel = fileOutputStream.getChannel();
            inputChannel.transferTo(0, inputChannel.size(), outputChannel);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing a stream also closes the channel it produced, so the later channel close
            // calls act on channels that are already closed and do nothing.
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (inputChannel != null) {
                    inputChannel.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (outputChannel != null) {
                    outputChannel.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    private static final String[] resourceFolders = new String[]{
            "filters",
            "stickers",
            "fonts"
    };
}
