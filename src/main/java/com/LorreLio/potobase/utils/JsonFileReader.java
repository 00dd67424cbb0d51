/*
 * Reads a whole text file and parses it with Gson, either into a class or into a generic Type; the
 * two methods differ only in which fromJson overload they call.
 */
package com.LorreLio.potobase.utils;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

public class JsonFileReader {
    /**
     * Lines are joined without their line breaks, which JSON tolerates outside string values.
     * Returns null if the file cannot be opened or read, and Gson also gives null for an empty
     * file. Gson parse errors are not caught and reach the caller.
     */
    public static <T> T readJson(File file, Class<T> clazz) {
        T t = null;
        try (FileInputStream fis = new FileInputStream(file);
             BufferedReader reader = new BufferedReader(new InputStreamReader(fis))) {
            String line = null;
            StringBuffer buffer = new StringBuffer();
            while (true) {
                if ((line = reader.readLine()) == null) {
                    break;
                }

                buffer.append(line);
            }

            Gson json = new Gson();
            t = json.fromJson(buffer.toString(), clazz);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return t;
    }

    /**
     * The Type form lets callers parse generic targets such as a List of some class, which a Class
     * object cannot express.
     */
    public static <T> T readJson(File file, Type type) {
        T t = null;
        try (FileInputStream fis = new FileInputStream(file);
             BufferedReader reader = new BufferedReader(new InputStreamReader(fis))) {
            String line = null;
            StringBuffer buffer = new StringBuffer();
            while (true) {
                if ((line = reader.readLine()) == null) {
                    break;
                }

                buffer.append(line);
            }

            Gson json = new Gson();
            t = json.fromJson(buffer.toString(), type);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return t;
    }
}
