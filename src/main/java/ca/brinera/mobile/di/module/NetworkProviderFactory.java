/*
 * Bridges AppModule's network-provider method into a Factory for the component. create and the
 * constructor only store the module, so nothing is built until the first get().
 */
package ca.brinera.mobile.di.module;

import ca.brinera.mobile.device.NetworkProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Obtains the NetworkProvider from AppModule.provideNetworkProvider on every get(). One shared
 * instance comes from the component's DoubleCheck wrapper.
 */
public final class NetworkProviderFactory implements Factory<NetworkProvider> {
  private final AppModule module;

  public NetworkProviderFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public NetworkProvider get() {
    return provideNetworkProvider(module);
  }

  public static NetworkProviderFactory create(AppModule module) {
    return new NetworkProviderFactory(module);
  }

  public static NetworkProvider provideNetworkProvider(AppModule instance) {
    return proxyProvideNetworkProvider(instance);
  }

  /**
   * Throws NullPointerException carrying the message below when the module returns null. Once
   * DoubleCheck caches a non-null result, this path is not reached again for that component.
   */
  public static NetworkProvider proxyProvideNetworkProvider(AppModule instance) {
    return Preconditions.checkNotNull(instance.provideNetworkProvider(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
