// Generated-style accessor interface of the model IAPItem (field access through realmGet$/realmSet$).
package io.realm;

/** The accessors of IAPItem that its generated proxy overrides. */
public interface IAPItemRealmProxyInterface {
    float realmGet$price();
    float realmGet$discount();
    String realmGet$iapId();
    int realmGet$duration();
    void realmSet$price(float price);
    void realmSet$discount(float discount);
    void realmSet$iapId(String iapId);
    void realmSet$duration(int duration);
}
