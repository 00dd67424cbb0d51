package com.LorreLio.potobase.postcard2.model;

import android.content.SharedPreferences;

import com.LorreLio.potobase.base.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The template ids of each poster tag, in the order the server lists them, kept in the
 * "post_tags" preferences. A tag's entry is the text {ids:[3,1,2]}; the same text is what the
 * server's queryDownloadStatus takes.
 */
public class PostTagUtils {

    private static final String PREFS = "post_tags";
    private static final String EMPTY = "{ids:[]}";

    private static SharedPreferences prefs() {
        return ResourceUtils.getPreferences(PREFS);
    }

    /**
     * The ids stored for the tag; empty when none are.
     */
    public static List<Integer> get(String tag) {
        return parse(get(tag, false));
    }

    /**
     * The stored text for the tag. A tag with nothing stored gives null when nullIfMissing, else
     * the text of an empty list.
     */
    public static String get(String tag, boolean nullIfMissing) {
        return prefs().getString(tag, nullIfMissing ? null : EMPTY);
    }

    /**
     * Replaces the tag's ids.
     */
    public static void update(String tag, List<Integer> ids) {
        prefs().edit().putString(tag, format(ids)).apply();
    }

    /**
     * Appends the ids the tag does not hold yet, keeping the order of both lists.
     */
    public static synchronized void merge(String tag, List<Integer> ids) {
        List<Integer> merged = get(tag);
        for (Integer id : ids) {
            if (!merged.contains(id)) {
                merged.add(id);
            }
        }
        update(tag, merged);
    }

    /**
     * The ids of a server page, in its order.
     */
    public static List<Integer> getIds(PostCardInfoListEntity entity) {
        List<Integer> ids = new ArrayList<>();
        if (entity != null && entity.list != null) {
            for (PostCardInfoEntity info : entity.list) {
                ids.add(info.realmGet$id());
            }
        }
        return ids;
    }

    private static String format(List<Integer> ids) {
        StringBuilder sb = new StringBuilder("{ids:[");
        for (int i = 0; i < ids.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(ids.get(i));
        }
        return sb.append("]}").toString();
    }

    private static List<Integer> parse(String text) {
        List<Integer> ids = new ArrayList<>();
        int start = text.indexOf('[');
        int end = text.lastIndexOf(']');
        if (start < 0 || end <= start) {
            return ids;
        }
        for (String item : text.substring(start + 1, end).split(",")) {
            item = item.trim();
            if (!item.isEmpty()) {
                ids.add(Integer.valueOf(item));
            }
        }
        return ids;
    }
}
