/*
 * Supplies the second KeyValueStore binding from AppModule.provideNetworkCacheStore on each get().
 * It has the same type as the cache store binding, so only the factory the component picks tells
 * the two apart.
 */
package ca.brinera.mobile.di.module;

import ca.brinera.mobile.store.api.KeyValueStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkCacheStoreProvider implements Factory<KeyValueStore> {
  private final AppModule module;

  public NetworkCacheStoreProvider(AppModule module) {
    this.module = module;
  }

  @Override
  public KeyValueStore get() {
    return provideNetworkCacheStore(module);
  }

  public static NetworkCacheStoreProvider create(AppModule module) {
    return new NetworkCacheStoreProvider(module);
  }

  public static KeyValueStore provideNetworkCacheStore(AppModule instance) {
    return proxyProvideNetworkCacheStore(instance);
  }

  /**
   * A null result throws NullPointerException; the component injects this store as
   * securePreferences.
   */
  public static KeyValueStore proxyProvideNetworkCacheStore(AppModule instance) {
    return Preconditions.checkNotNull(instance.provideNetworkCacheStore(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
