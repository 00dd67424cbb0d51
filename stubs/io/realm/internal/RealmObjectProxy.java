// Stand-in for Realm's RealmObjectProxy (its engine is a native Android library that can't load on a JVM).
package io.realm.internal;

import io.realm.ProxyState;
import io.realm.RealmModel;

/** Implemented by the generated proxies; see NotUsed. */
public interface RealmObjectProxy extends RealmModel {

    void realm$injectObjectContext();

    ProxyState<?> realmGet$proxyState();

    /** A detached copy and the depth it was made at, while createDetachedCopy walks links. */
    class CacheData<E extends RealmModel> {
        public int minDepth;
        public final E object;

        public CacheData(int minDepth, E object) {
            this.minDepth = minDepth;
            this.object = object;
        }
    }
}
