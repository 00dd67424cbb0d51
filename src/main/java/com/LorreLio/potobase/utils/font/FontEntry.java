package com.LorreLio.potobase.utils.font;

import android.content.Context;
import android.graphics.Typeface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A font file opened from the assets or from a path: its Typeface and the name written in the
 * font's own name table (the full name, else the family name). getName gives null when the file
 * carries no readable name.
 */
public class FontEntry {
    private final Typeface typeface;
    private final String name;

    private FontEntry(Typeface typeface, String name) {
        this.typeface = typeface;
        this.name = name;
    }

    /**
     * Returns null when the asset can't be read or is no font.
     */
    public static FontEntry fromAsset(Context context, String assetPath) {
        if (context == null || assetPath == null) return null;
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            InputStream in = context.getAssets().open(assetPath);
            try {
                return new FontEntry(typeface, readName(readAll(in)));
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null when the file can't be read or is no font.
     */
    public static FontEntry fromPath(String path) {
        if (path == null || !new File(path).exists()) return null;
        try {
            Typeface typeface = Typeface.createFromFile(path);
            InputStream in = new FileInputStream(path);
            try {
                return new FontEntry(typeface, readName(readAll(in)));
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public String getName() {
        return name;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static int u16(byte[] b, int at) {
        return ((b[at] & 0xff) << 8) | (b[at + 1] & 0xff);
    }

    private static long u32(byte[] b, int at) {
        return ((long) u16(b, at) << 16) | u16(b, at + 2);
    }

    /**
     * Reads the "name" table of a TrueType/OpenType file: name id 4 (full name) wins over id 1
     * (family). Windows (platform 3) names are UTF-16BE, Macintosh (platform 1) ones single-byte.
     */
    static String readName(byte[] font) {
        if (font.length < 12) return null;
        int numTables = u16(font, 4);
        int nameTable = -1;
        for (int i = 0; i < numTables; i++) {
            int rec = 12 + i * 16;
            if (rec + 16 > font.length) return null;
            if (font[rec] == 'n' && font[rec + 1] == 'a' && font[rec + 2] == 'm' && font[rec + 3] == 'e') {
                nameTable = (int) u32(font, rec + 8);
                break;
            }
        }
        if (nameTable < 0 || nameTable + 6 > font.length) return null;
        int count = u16(font, nameTable + 2);
        int strings = nameTable + u16(font, nameTable + 4);
        String full = null;
        String family = null;
        for (int i = 0; i < count; i++) {
            int rec = nameTable + 6 + i * 12;
            if (rec + 12 > font.length) break;
            int platform = u16(font, rec);
            int nameId = u16(font, rec + 6);
            int length = u16(font, rec + 8);
            int offset = strings + u16(font, rec + 10);
            if ((nameId != 1 && nameId != 4) || offset + length > font.length) continue;
            String value;
            try {
                if (platform == 3 || platform == 0) {
                    value = new String(font, offset, length, "UTF-16BE");
                } else if (platform == 1) {
                    value = new String(font, offset, length, "ISO-8859-1");
                } else {
                    continue;
                }
            } catch (java.io.UnsupportedEncodingException e) {
                continue;
            }
            if (nameId == 4 && full == null) full = value;
            if (nameId == 1 && family == null) family = value;
        }
        return full != null ? full : family;
    }
}
