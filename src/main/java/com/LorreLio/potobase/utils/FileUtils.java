/*
 * Copies the bytes of one file into another in 1 KB chunks and reports success as a boolean
 * instead of throwing.
 */
package com.LorreLio.potobase.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    /**
     * Bytes are read from dest and written to src. Returns false when dest is null, missing or not
     * a regular file, when the target's parent folders cannot be created, or when the copy fails.
     */
    public static boolean copyFile(File dest, File src, boolean cover) {
        boolean result = false;

        if (dest != null && dest.exists() && dest.isFile()) {
            // A missing target gets its parent folders created first. An existing target is
            // deleted only when cover is true, and opening the output stream truncates it in
            // either case.
            if (src != null && !src.exists()) {
                if (!src.getParentFile().exists()) {
                    if (!src.getParentFile().mkdirs()) return false;
                }
            } else if (cover) {
                src.delete();
            }

            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                fis = new FileInputStream(dest);
                fos = new FileOutputStream(src);

                byte[] buff = new byte[1024];
                int count = -1;
                while ((count = fis.read(buff)) != -1) {
                    fos.write(buff, 0, count);
                }

                result = true;

            } catch (FileNotFoundException e) {
                // 复制失败, 返回false
            } catch (IOException e) {
                // 复制失败, 返回false
            } finally {
                // Both streams are closed here whether the copy succeeded or not; result stays
                // false after any read or write error.
                try {
                    if (fos != null) fos.close();
                    if (fis != null) fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        return result;
    }
}
