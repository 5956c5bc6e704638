/*
 * Builds and holds the app's object graph. A Builder takes the required AppModule, initialize
 * wraps one factory per dependency in DoubleCheck, and the inject methods push those dependencies
 * into six view model types and App. Every provider is a DoubleCheck, so each dependency is
 * created on first use and that same instance goes to every target this component injects. The six
 * view model paths set the same ten members in the same order through
 * BaseViewModelMembersInjector, while App receives only the program parameter. A component exists
 * only through builder().appModule(...).build().
 */
package ca.brinera.mobile.di.component;

import android.content.Context;

import ca.brinera.mobile.App;
import ca.brinera.mobile.ProgramParameterBinder;
import ca.brinera.mobile.di.module.AppModule;
import ca.brinera.mobile.di.module.AsyncValueStoreProvider;
import ca.brinera.mobile.di.module.BitmapStoreProvider;
import ca.brinera.mobile.di.module.CacheStoreProvider;
import ca.brinera.mobile.di.module.ContextProvider;
import ca.brinera.mobile.di.module.LocationProviderFactory;
import ca.brinera.mobile.di.module.NetworkCacheStoreProvider;
import ca.brinera.mobile.di.module.NetworkProviderFactory;
import ca.brinera.mobile.device.LocationProvider;
import ca.brinera.mobile.device.NetworkProvider;
import ca.brinera.mobile.feature.home.HomeViewModel;
import ca.brinera.mobile.feature.paystatements.PayStatementsViewModel;
import ca.brinera.mobile.feature.personalinfo.PersonalInfoViewModel;
import ca.brinera.mobile.feature.shared.AuthenticationViewModel;
import ca.brinera.mobile.feature.shared.BaseViewModelMembersInjector;
import ca.brinera.mobile.feature.shared.model.CompanySettings;
import ca.brinera.mobile.feature.shared.model.CompanySettings_Factory;
import ca.brinera.mobile.feature.shared.model.GlobalSettings;
import ca.brinera.mobile.feature.shared.model.GlobalSettings_Factory;
import ca.brinera.mobile.feature.shared.model.ProgramParameter;
import ca.brinera.mobile.feature.shared.model.ProgramParameter_Factory;
import ca.brinera.mobile.feature.support.SupportViewModel;
import ca.brinera.mobile.feature.webpunch.WebPunchViewModel;
import ca.brinera.mobile.store.api.AsyncValueStore;
import ca.brinera.mobile.store.api.BitmapStore;
import ca.brinera.mobile.store.api.KeyValueStore;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerAppComponent implements AppComponent {
  /**
   * Every field is set once in initialize and only read afterwards. Each holds a DoubleCheck,
   * which keeps one instance per component; concurrent first calls to get() still produce a single
   * instance.
   */
  private Provider<Context> contextProvider;

  private Provider<ProgramParameter> programParameterProvider;

  private Provider<GlobalSettings> globalSettingsProvider;

  private Provider<CompanySettings> companySettingsProvider;

  /**
   * Both KeyValueStore fields share a type, so only the field name shows which module method backs
   * each one: this field uses provideCacheStore and the next uses provideNetworkCacheStore.
   */
  private Provider<KeyValueStore> cacheStoreProvider;

  private Provider<KeyValueStore> networkCacheStoreProvider;

  /**
   * Backed by AppModule.provideDataStore and delivered through injectCacheStore, so the member
   * named cache store holds this AsyncValueStore, not cacheStoreProvider's KeyValueStore. Likewise
   * the bitmap store goes to injectFileStore and locationProvider goes to injectLocationManager.
   */
  private Provider<AsyncValueStore> asyncValueStoreProvider;

  private Provider<BitmapStore> bitmapStoreProvider;

  private Provider<NetworkProvider> networkProvider;

  private Provider<LocationProvider> locationProvider;

  /**
   * Reached only from Builder.build, which has already checked that the module is set, so
   * initialize reads builder.module without its own null check.
   */
  private DaggerAppComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Only wraps factories and never calls get, so no AppModule method runs here. A null-returning
   * or throwing module method shows up later, at the first get() that needs that dependency.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    this.contextProvider =
        DoubleCheck.provider(ContextProvider.create(builder.module));
    // ProgramParameter, GlobalSettings and CompanySettings come from their own factories rather
    // than from the module, so they do not depend on AppModule. DoubleCheck still gives each one a
    // single instance.
    this.programParameterProvider =
        DoubleCheck.provider(ProgramParameter_Factory.create());
    this.globalSettingsProvider =
        DoubleCheck.provider(GlobalSettings_Factory.create());
    this.companySettingsProvider =
        DoubleCheck.provider(CompanySettings_Factory.create());
    this.cacheStoreProvider = DoubleCheck.provider(CacheStoreProvider.create(builder.module));
    this.networkCacheStoreProvider = DoubleCheck.provider(NetworkCacheStoreProvider.create(builder.module));
    this.asyncValueStoreProvider = DoubleCheck.provider(AsyncValueStoreProvider.create(builder.module));
    this.bitmapStoreProvider = DoubleCheck.provider(BitmapStoreProvider.create(builder.module));
    this.networkProvider = DoubleCheck.provider(NetworkProviderFactory.create(builder.module));
    this.locationProvider = DoubleCheck.provider(LocationProviderFactory.create(builder.module));
  }

  /**
   * Each public entry point required by AppComponent delegates to a private helper and drops the
   * returned value, which is the same object that was passed in.
   */
  @Override
  public void inject(AuthenticationViewModel target) {
    injectSharedFeature(target);
  }

  @Override
  public void inject(PayStatementsViewModel target) {
    injectPayStatements(target);
  }

  @Override
  public void inject(PersonalInfoViewModel target) {
    injectPersonalInfo(target);
  }

  @Override
  public void inject(WebPunchViewModel target) {
    injectWebPunch(target);
  }

  @Override
  public void inject(SupportViewModel target) {
    injectSupport(target);
  }

  @Override
  public void inject(HomeViewModel target) {
    injectHome(target);
  }

  @Override
  public void inject(App target) {
    injectApp(target);
  }

  /**
   * The first get() on any provider creates and caches its value. For example, the second view
   * model injected receives the very same Context, stores and providers as the first.
   */
  private AuthenticationViewModel injectSharedFeature(AuthenticationViewModel instance) {
    BaseViewModelMembersInjector.injectContext(instance, contextProvider.get());
    BaseViewModelMembersInjector.injectStartParam(instance, programParameterProvider.get());
    BaseViewModelMembersInjector.injectGlobalSettings(instance, globalSettingsProvider.get());
    BaseViewModelMembersInjector.injectCompanySettings(instance, companySettingsProvider.get());
    // preferences take the cache-store binding and securePreferences take the network-cache
    // binding. Swapping these two lines still compiles, because both are
    // KeyValueStore.
    BaseViewModelMembersInjector.injectPreferences(instance, cacheStoreProvider.get());
    BaseViewModelMembersInjector.injectSecurePreferences(instance, networkCacheStoreProvider.get());
    BaseViewModelMembersInjector.injectCacheStore(instance, asyncValueStoreProvider.get());
    BaseViewModelMembersInjector.injectFileStore(instance, bitmapStoreProvider.get());
    BaseViewModelMembersInjector.injectNetwork(instance, networkProvider.get());
    BaseViewModelMembersInjector.injectLocationManager(instance, locationProvider.get());
    return instance;
  }

  /**
   * Same ten steps as injectSharedFeature. A change to the set of injected members has to be
   * repeated in all six helpers to reach every view model.
   */
  private PayStatementsViewModel injectPayStatements(PayStatementsViewModel instance) {
    BaseViewModelMembersInjector.injectContext(instance, contextProvider.get());
    BaseViewModelMembersInjector.injectStartParam(instance, programParameterProvider.get());
    BaseViewModelMembersInjector.injectGlobalSettings(instance, globalSettingsProvider.get());
    BaseViewModelMembersInjector.injectCompanySettings(instance, companySettingsProvider.get());
    BaseViewModelMembersInjector.injectPreferences(instance, cacheStoreProvider.get());
    BaseViewModelMembersInjector.injectSecurePreferences(instance, networkCacheStoreProvider.get());
    BaseViewModelMembersInjector.injectCacheStore(instance, asyncValueStoreProvider.get());
    BaseViewModelMembersInjector.injectFileStore(instance, bitmapStoreProvider.get());
    BaseViewModelMembersInjector.injectNetwork(instance, networkProvider.get());
    BaseViewModelMembersInjector.injectLocationManager(instance, locationProvider.get());
    return instance;
  }

  private PersonalInfoViewModel injectPersonalInfo(PersonalInfoViewModel instance) {
    BaseViewModelMembersInjector.injectContext(instance, contextProvider.get());
    BaseViewModelMembersInjector.injectStartParam(instance, programParameterProvider.get());
    BaseViewModelMembersInjector.injectGlobalSettings(instance, globalSettingsProvider.get());
    BaseViewModelMembersInjector.injectCompanySettings(instance, companySettingsProvider.get());
    BaseViewModelMembersInjector.injectPreferences(instance, cacheStoreProvider.get());
    BaseViewModelMembersInjector.injectSecurePreferences(instance, networkCacheStoreProvider.get());
    BaseViewModelMembersInjector.injectCacheStore(instance, asyncValueStoreProvider.get());
    BaseViewModelMembersInjector.injectFileStore(instance, bitmapStoreProvider.get());
    BaseViewModelMembersInjector.injectNetwork(instance, networkProvider.get());
    BaseViewModelMembersInjector.injectLocationManager(instance, locationProvider.get());
    return instance;
  }

  private WebPunchViewModel injectWebPunch(WebPunchViewModel instance) {
    BaseViewModelMembersInjector.injectContext(instance, contextProvider.get());
    BaseViewModelMembersInjector.injectStartParam(instance, programParameterProvider.get());
    BaseViewModelMembersInjector.injectGlobalSettings(instance, globalSettingsProvider.get());
    BaseViewModelMembersInjector.injectCompanySettings(instance, companySettingsProvider.get());
    BaseViewModelMembersInjector.injectPreferences(instance, cacheStoreProvider.get());
    BaseViewModelMembersInjector.injectSecurePreferences(instance, networkCacheStoreProvider.get());
    BaseViewModelMembersInjector.injectCacheStore(instance, asyncValueStoreProvider.get());
    BaseViewModelMembersInjector.injectFileStore(instance, bitmapStoreProvider.get());
    BaseViewModelMembersInjector.injectNetwork(instance, networkProvider.get());
    BaseViewModelMembersInjector.injectLocationManager(instance, locationProvider.get());
    return instance;
  }

  private SupportViewModel injectSupport(SupportViewModel instance) {
    BaseViewModelMembersInjector.injectContext(instance, contextProvider.get());
    BaseViewModelMembersInjector.injectStartParam(instance, programParameterProvider.get());
    BaseViewModelMembersInjector.injectGlobalSettings(instance, globalSettingsProvider.get());
    BaseViewModelMembersInjector.injectCompanySettings(instance, companySettingsProvider.get());
    BaseViewModelMembersInjector.injectPreferences(instance, cacheStoreProvider.get());
    BaseViewModelMembersInjector.injectSecurePreferences(instance, networkCacheStoreProvider.get());
    BaseViewModelMembersInjector.injectCacheStore(instance, asyncValueStoreProvider.get());
    BaseViewModelMembersInjector.injectFileStore(instance, bitmapStoreProvider.get());
    BaseViewModelMembersInjector.injectNetwork(instance, networkProvider.get());
    BaseViewModelMembersInjector.injectLocationManager(instance, locationProvider.get());
    return instance;
  }

  private HomeViewModel injectHome(HomeViewModel instance) {
    BaseViewModelMembersInjector.injectContext(instance, contextProvider.get());
    BaseViewModelMembersInjector.injectStartParam(instance, programParameterProvider.get());
    BaseViewModelMembersInjector.injectGlobalSettings(instance, globalSettingsProvider.get());
    BaseViewModelMembersInjector.injectCompanySettings(instance, companySettingsProvider.get());
    BaseViewModelMembersInjector.injectPreferences(instance, cacheStoreProvider.get());
    BaseViewModelMembersInjector.injectSecurePreferences(instance, networkCacheStoreProvider.get());
    BaseViewModelMembersInjector.injectCacheStore(instance, asyncValueStoreProvider.get());
    BaseViewModelMembersInjector.injectFileStore(instance, bitmapStoreProvider.get());
    BaseViewModelMembersInjector.injectNetwork(instance, networkProvider.get());
    BaseViewModelMembersInjector.injectLocationManager(instance, locationProvider.get());
    return instance;
  }

  /**
   * App gets only the program parameter. Because programParameterProvider caches, App and every
   * injected view model share one ProgramParameter instance.
   */
  private App injectApp(App instance) {
    ProgramParameterBinder.bindProgramParameter(instance, programParameterProvider.get());
    return instance;
  }

  /**
   * Collects the one required input. build may be called more than once; each call makes a new
   * component with its own cached instances over the same module.
   */
  public static final class Builder {
    private AppModule module;

    private Builder() {
    }

    /**
     * Fails fast with IllegalStateException when appModule was never called, and the message names
     * AppModule's canonical name.
     */
    public AppComponent build() {
      if (module == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(this);
    }

    public Builder appModule(AppModule module) {
      // Rejects null immediately with NullPointerException, so build's check only catches the
      // never-set case. A second call replaces the earlier module.
      this.module = Preconditions.checkNotNull(module);
      return this;
    }
  }
}
