/*
 * Dagger members injector for App. injectMembers takes a ProgramParameter from the provider on
 * each call and writes it into the App's programParameter field through the static
 * bindProgramParameter, which can also be called directly with a value that already exists.
 */
package ca.brinera.mobile;

import ca.brinera.mobile.feature.shared.model.ProgramParameter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProgramParameterBinder implements MembersInjector<App> {
    private final Provider<ProgramParameter> programParameterProvider;

    public ProgramParameterBinder(Provider<ProgramParameter> programParameterProvider) {
        this.programParameterProvider = programParameterProvider;
    }

    @Override
    public void injectMembers(App instance) {
        bindProgramParameter(instance, programParameterProvider.get());
    }

    public static void bindProgramParameter(final App target, final ProgramParameter programParameter) {
        target.programParameter = programParameter;
    }
}
