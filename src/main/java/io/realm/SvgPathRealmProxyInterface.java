// Accessor interface of the model SvgPath, implemented by its generated proxy.
package io.realm;

/** The accessors of SvgPath that SvgPathRealmProxy overrides. */
public interface SvgPathRealmProxyInterface {
    int realmGet$weight();
    void realmSet$weight(int value);
    byte[] realmGet$commands();
    void realmSet$commands(byte[] value);
    RealmList<com.caverock.androidsvg.b> realmGet$coords();
    void realmSet$coords(RealmList<com.caverock.androidsvg.b> value);
}
