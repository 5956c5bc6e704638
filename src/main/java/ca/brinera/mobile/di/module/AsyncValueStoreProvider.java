/*
 * Supplies the AsyncValueStore binding by calling AppModule.provideDataStore on each get(), with
 * no caching of its own; the component wraps it in DoubleCheck to share one instance.
 */
package ca.brinera.mobile.di.module;

import ca.brinera.mobile.store.api.AsyncValueStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AsyncValueStoreProvider implements Factory<AsyncValueStore> {
  private final AppModule module;

  public AsyncValueStoreProvider(AppModule module) {
    this.module = module;
  }

  @Override
  public AsyncValueStore get() {
    return provideAsyncValueStore(module);
  }

  public static AsyncValueStoreProvider create(AppModule module) {
    return new AsyncValueStoreProvider(module);
  }

  public static AsyncValueStore provideAsyncValueStore(AppModule instance) {
    return proxyProvideAsyncValueStore(instance);
  }

  /**
   * A null from provideDataStore becomes a NullPointerException carrying the message below,
   * instead of a null reaching an injected member.
   */
  public static AsyncValueStore proxyProvideAsyncValueStore(AppModule instance) {
    return Preconditions.checkNotNull(instance.provideDataStore(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
