/*
 * Supplies the Context binding from AppModule.getContext on each get(), so whatever Context the
 * module holds is what every view model receives once DoubleCheck caches it.
 */
package ca.brinera.mobile.di.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContextProvider implements Factory<Context> {
  private final AppModule module;

  public ContextProvider(AppModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provideContext(module);
  }

  public static ContextProvider create(AppModule module) {
    return new ContextProvider(module);
  }

  public static Context provideContext(AppModule instance) {
    return proxyProvideContext(instance);
  }

  /**
   * A null context throws NullPointerException at the first get(), not at build time.
   */
  public static Context proxyProvideContext(AppModule instance) {
    return Preconditions.checkNotNull(instance.getContext(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
