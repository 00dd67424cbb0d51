// Generated-style accessor interface of the model SimpleSVG (field access through realmGet$/realmSet$).
package io.realm;

/** The accessors of SimpleSVG that its generated proxy overrides. */
public interface SimpleSVGRealmProxyInterface {
    float realmGet$left();
    void realmSet$left(float value);
    float realmGet$right();
    void realmSet$right(float value);
    float realmGet$top();
    void realmSet$top(float value);
    float realmGet$bottom();
    void realmSet$bottom(float value);
    RealmList<com.caverock.androidsvg.SvgRect> realmGet$mSvgRects();
    void realmSet$mSvgRects(RealmList<com.caverock.androidsvg.SvgRect> value);
    RealmList<com.caverock.androidsvg.SvgCircle> realmGet$mSvgCircles();
    void realmSet$mSvgCircles(RealmList<com.caverock.androidsvg.SvgCircle> value);
    RealmList<com.caverock.androidsvg.SvgPath> realmGet$mSvgPaths();
    void realmSet$mSvgPaths(RealmList<com.caverock.androidsvg.SvgPath> value);
}
