// Accessor interface of the model SvgCircle, implemented by its generated proxy.
package io.realm;

/** The accessors of SvgCircle that SvgCircleRealmProxy overrides. */
public interface SvgCircleRealmProxyInterface {
    int realmGet$weight();
    void realmSet$weight(int value);
    float realmGet$x();
    void realmSet$x(float value);
    float realmGet$y();
    void realmSet$y(float value);
    float realmGet$rx();
    void realmSet$rx(float value);
    float realmGet$ry();
    void realmSet$ry(float value);
}
