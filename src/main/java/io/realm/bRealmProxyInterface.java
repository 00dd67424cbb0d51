// Accessor interface of the model b, implemented by its generated proxy.
package io.realm;

/** The accessors of b that bRealmProxy overrides. */
public interface bRealmProxyInterface {
    float realmGet$value();
    void realmSet$value(float value);
}
