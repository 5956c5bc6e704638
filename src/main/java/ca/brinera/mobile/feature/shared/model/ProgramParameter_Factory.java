package ca.brinera.mobile.feature.shared.model;

import d.c.b_2;

/**
 * newProgramParameter() and provideInstance() both construct a fresh ProgramParameter. Neither
 * caches it, even though create() returns one static factory.
 */
public final class ProgramParameter_Factory implements b_2<ProgramParameter> {
  private static final ProgramParameter_Factory INSTANCE = new ProgramParameter_Factory();

  public ProgramParameter_Factory() {}

  @Override
  public ProgramParameter get() {
    return provideInstance();
  }

  public static ProgramParameter provideInstance() {
    return new ProgramParameter();
  }

  public static ProgramParameter_Factory create() {
    return INSTANCE;
  }

  public static ProgramParameter newProgramParameter() {
    return new ProgramParameter();
  }
}
