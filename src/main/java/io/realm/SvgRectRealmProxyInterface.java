// Generated-style accessor interface of the model SvgRect (field access through realmGet$/realmSet$).
package io.realm;

/** The accessors of SvgRect that its generated proxy overrides. */
public interface SvgRectRealmProxyInterface {
    int realmGet$weight();
    void realmSet$weight(int value);
    float realmGet$rx();
    void realmSet$rx(float value);
    float realmGet$ry();
    void realmSet$ry(float value);
    float realmGet$left();
    void realmSet$left(float value);
    float realmGet$right();
    void realmSet$right(float value);
    float realmGet$top();
    void realmSet$top(float value);
    float realmGet$bottom();
    void realmSet$bottom(float value);
}
