package com.LorreLio.potobase.utils.font;

/**
 * Makes a readable font name from a font file name: the folder and extension are dropped, "_" and
 * "-" become spaces, and a space goes before each capital that follows a lower-case letter. For
 * example "fonts/OpenSans_Bold.ttf" gives "Open Sans Bold".
 */
public class FileNameParser {

    public static String parseName(String fileName) {
        String name = fileName.substring(fileName.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        name = name.replace('_', ' ').replace('-', ' ');
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (i > 0 && Character.isUpperCase(c) && Character.isLowerCase(name.charAt(i - 1))) {
                sb.append(' ');
            }
            sb.append(c);
        }
        return sb.toString().replaceAll(" +", " ");
    }
}
