/*
 * Supplies GlobalSettings to Dagger. Each get() builds a new object through the no-argument
 * constructor, and create() reuses the single static factory.
 */
package ca.brinera.mobile.feature.shared.model;

import dagger.internal.Factory;

public final class GlobalSettings_Factory implements Factory<GlobalSettings> {
  private static final GlobalSettings_Factory INSTANCE = new GlobalSettings_Factory();

  public GlobalSettings_Factory() {}

  @Override
  public GlobalSettings get() {
    return provideInstance();
  }

  public static GlobalSettings provideInstance() {
    return new GlobalSettings();
  }

  public static GlobalSettings_Factory create() {
    return INSTANCE;
  }

  /**
   * Each call returns a new instance, so callers do not share state through this method.
   */
  public static GlobalSettings newGlobalSettings() {
    return new GlobalSettings();
  }
}
