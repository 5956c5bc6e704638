/*
 * Dagger factory that makes a new CompanySettings on every get(), with nothing to inject. create()
 * returns one shared factory instance, which holds no state of its own.
 */
package ca.brinera.mobile.feature.shared.model;

import dagger.internal.Factory;

public final class CompanySettings_Factory implements Factory<CompanySettings> {
  private static final CompanySettings_Factory INSTANCE = new CompanySettings_Factory();

  public CompanySettings_Factory() {}

  @Override
  public CompanySettings get() {
    return provideInstance();
  }

  public static CompanySettings provideInstance() {
    return new CompanySettings();
  }

  public static CompanySettings_Factory create() {
    return INSTANCE;
  }

  /**
   * Calls the same no-argument constructor as provideInstance, so both give independent new
   * objects.
   */
  public static CompanySettings newCompanySettings() {
    return new CompanySettings();
  }
}
