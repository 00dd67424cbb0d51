// Accessor interface of the model LayoutConfig, implemented by its generated proxy.
package io.realm;

/** The accessors of LayoutConfig that LayoutConfigRealmProxy overrides. */
public interface LayoutConfigRealmProxyInterface {
    String realmGet$id();
    void realmSet$id(String value);
    int realmGet$type();
    void realmSet$type(int value);
    float realmGet$width();
    void realmSet$width(float value);
    float realmGet$height();
    void realmSet$height(float value);
    boolean realmGet$supportSpace();
    void realmSet$supportSpace(boolean value);
    boolean realmGet$keepRatio();
    void realmSet$keepRatio(boolean value);
    com.caverock.androidsvg.SimpleSVG realmGet$svg();
    void realmSet$svg(com.caverock.androidsvg.SimpleSVG value);
}
