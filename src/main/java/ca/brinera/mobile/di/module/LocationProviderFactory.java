/*
 * Bridges AppModule's location-provider method into a Factory the component can wrap. The stored
 * module is the one passed to create or the constructor, so the result comes from that component's
 * own AppModule.
 */
package ca.brinera.mobile.di.module;

import ca.brinera.mobile.device.LocationProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Obtains the LocationProvider from AppModule.provideLocationProvider on every get(). Caching is left to
 * the DoubleCheck wrapper in the component.
 */
public final class LocationProviderFactory implements Factory<LocationProvider> {
  private final AppModule module;

  public LocationProviderFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public LocationProvider get() {
    return provideLocationProvider(module);
  }

  public static LocationProviderFactory create(AppModule module) {
    return new LocationProviderFactory(module);
  }

  public static LocationProvider provideLocationProvider(AppModule instance) {
    return proxyProvideLocationProvider(instance);
  }

  /**
   * Throws NullPointerException with the message below if the module returns null; the component
   * hands the result to injectLocationManager.
   */
  public static LocationProvider proxyProvideLocationProvider(AppModule instance) {
    return Preconditions.checkNotNull(instance.provideLocationProvider(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
