/*
 * Supplies the KeyValueStore bound as the cache store, calling AppModule.provideCacheStore anew on
 * every get(); sharing comes only from the component's DoubleCheck.
 */
package ca.brinera.mobile.di.module;

import ca.brinera.mobile.store.api.KeyValueStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CacheStoreProvider implements Factory<KeyValueStore> {
  private final AppModule module;

  public CacheStoreProvider(AppModule module) {
    this.module = module;
  }

  @Override
  public KeyValueStore get() {
    return provideCacheStore(module);
  }

  public static CacheStoreProvider create(AppModule module) {
    return new CacheStoreProvider(module);
  }

  public static KeyValueStore provideCacheStore(AppModule instance) {
    return proxyProvideCacheStore(instance);
  }

  /**
   * A null from the module throws NullPointerException here. The component injects this store as
   * preferences.
   */
  public static KeyValueStore proxyProvideCacheStore(AppModule instance) {
    return Preconditions.checkNotNull(instance.provideCacheStore(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
