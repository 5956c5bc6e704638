/*
 * Dagger factory for ProgramParameter. It has no dependencies, so get(), provideInstance() and
 * newProgramParameter() all just construct a new object.
 */
package ca.brinera.mobile.feature.shared.model;

import dagger.internal.Factory;

public final class ProgramParameter_Factory implements Factory<ProgramParameter> {
  private static final ProgramParameter_Factory INSTANCE = new ProgramParameter_Factory();

  public ProgramParameter_Factory() {}

  @Override
  public ProgramParameter get() {
    return provideInstance();
  }

  public static ProgramParameter provideInstance() {
    return new ProgramParameter();
  }

  /**
   * Returns the eagerly built INSTANCE, which is safe to share because the factory holds no
   * fields.
   */
  public static ProgramParameter_Factory create() {
    return INSTANCE;
  }

  public static ProgramParameter newProgramParameter() {
    return new ProgramParameter();
  }
}
