/*
 * Adapts AppModule's bitmap-store method to Dagger's Factory interface, so the component can build
 * the BitmapStore lazily from the module it was given.
 */
package ca.brinera.mobile.di.module;

import ca.brinera.mobile.store.api.BitmapStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Obtains the BitmapStore from AppModule.provideBitmapStore on every get(). Reuse depends on the
 * component's DoubleCheck wrapper.
 */
public final class BitmapStoreProvider implements Factory<BitmapStore> {
  private final AppModule module;

  public BitmapStoreProvider(AppModule module) {
    this.module = module;
  }

  @Override
  public BitmapStore get() {
    return provideBitmapStore(module);
  }

  public static BitmapStoreProvider create(AppModule module) {
    return new BitmapStoreProvider(module);
  }

  /**
   * Only forwards to the proxy method, where the module call and the null check happen, so a null
   * result throws NullPointerException at first use.
   */
  public static BitmapStore provideBitmapStore(AppModule instance) {
    return proxyProvideBitmapStore(instance);
  }

  public static BitmapStore proxyProvideBitmapStore(AppModule instance) {
    return Preconditions.checkNotNull(instance.provideBitmapStore(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
