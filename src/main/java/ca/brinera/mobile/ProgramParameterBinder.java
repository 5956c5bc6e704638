package ca.brinera.mobile;

import ca.brinera.mobile.feature.shared.model.ProgramParameter;

/**
 * Assigns the parameter to the target's field as given, with no null check.
 */
public final class ProgramParameterBinder implements d.b_2<App> {
    public static void bindProgramParameter(final App target, final ProgramParameter programParameter) {
        target.programParameter = programParameter;
    }
}
