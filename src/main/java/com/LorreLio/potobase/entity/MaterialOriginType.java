package com.LorreLio.potobase.entity;

/**
 * Where a material bundle comes from.
 */
public class MaterialOriginType {
    public enum OriginType {
        /** shipped in the app's assets */
        ORIGIN_ASSET,
        /** unpacked into a local folder */
        ORIGIN_FILE,
        /** listed by the server, not yet downloaded */
        ORIGIN_SERVER
    }
}
