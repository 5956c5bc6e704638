package ca.brinera.mobile.feature.shared;

import android.content.Context;

import ca.brinera.mobile.feature.shared.model.CompanySettings;
import ca.brinera.mobile.feature.shared.model.GlobalSettings;
import ca.brinera.mobile.feature.shared.model.ProgramParameter;
import ca.brinera.mobile.store.api.AsyncValueStore;
import ca.brinera.mobile.store.api.BitmapStore;
import ca.brinera.mobile.store.api.KeyValueStore;
import ca.brinera.mobile.device.LocationProvider;
import ca.brinera.mobile.device.NetworkProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Each static method sets one BaseViewModel field directly and checks nothing, so a null argument
 * is stored as null.
 */
public final class BaseFragmentMembersInjector implements MembersInjector<BaseViewModel> {
  private final Provider<Context> contextProvider;
  private final Provider<ProgramParameter> programParameterProvider;
  private final Provider<GlobalSettings> globalSettingsProvider;
  private final Provider<CompanySettings> companySettingsProvider;
  private final Provider<KeyValueStore> localSessionStoreProvider;
  private final Provider<KeyValueStore> sessionStoreProvider;
  private final Provider<AsyncValueStore> preferencesStoreProvider;
  private final Provider<BitmapStore> cacheStoreProvider;
  private final Provider<NetworkProvider> apiServiceProvider;
  private final Provider<LocationProvider> locationProvider;

  public BaseFragmentMembersInjector(Provider<Context> contextProvider,
      Provider<ProgramParameter> programParameterProvider,
      Provider<GlobalSettings> globalSettingsProvider,
      Provider<CompanySettings> companySettingsProvider,
      Provider<KeyValueStore> localSessionStoreProvider,
      Provider<KeyValueStore> sessionStoreProvider,
      Provider<AsyncValueStore> preferencesStoreProvider,
      Provider<BitmapStore> cacheStoreProvider,
      Provider<NetworkProvider> apiServiceProvider,
      Provider<LocationProvider> locationProvider) {
    this.contextProvider = contextProvider;
    this.programParameterProvider = programParameterProvider;
    this.globalSettingsProvider = globalSettingsProvider;
    this.companySettingsProvider = companySettingsProvider;
    this.localSessionStoreProvider = localSessionStoreProvider;
    this.sessionStoreProvider = sessionStoreProvider;
    this.preferencesStoreProvider = preferencesStoreProvider;
    this.cacheStoreProvider = cacheStoreProvider;
    this.apiServiceProvider = apiServiceProvider;
    this.locationProvider = locationProvider;
  }

  @Override
  public void injectMembers(BaseViewModel instance) {
    injectContext(instance, contextProvider.get());
    injectProgramParameter(instance, programParameterProvider.get());
    injectGlobalSettings(instance, globalSettingsProvider.get());
    injectCompanySettings(instance, companySettingsProvider.get());
    injectLocalSessionStore(instance, localSessionStoreProvider.get());
    injectSessionStore(instance, sessionStoreProvider.get());
    injectPreferencesStore(instance, preferencesStoreProvider.get());
    injectCacheStore(instance, cacheStoreProvider.get());
    injectApiService(instance, apiServiceProvider.get());
    injectLocationProvider(instance, locationProvider.get());
  }

  public static void injectContext(BaseViewModel instance, Context context) {
    instance.context = context;
  }

  /**
   * The parameter and field names differ here: sessionStore goes into securePreferences, and
   * localSessionStore (below) goes into preferences.
   */
  public static void injectSessionStore(BaseViewModel instance, KeyValueStore sessionStore) {
    instance.securePreferences = sessionStore;
  }

  public static void injectProgramParameter(BaseViewModel instance,
      ProgramParameter programParameter) {
    instance.startParam = programParameter;
  }

  public static void injectGlobalSettings(BaseViewModel instance, GlobalSettings globalSettings) {
    instance.globalSettings = globalSettings;
  }

  public static void injectCompanySettings(BaseViewModel instance,
      CompanySettings companySettings) {
    instance.companySettings = companySettings;
  }

  public static void injectLocalSessionStore(BaseViewModel instance,
      KeyValueStore localSessionStore) {
    instance.preferences = localSessionStore;
  }

  /**
   * preferencesStore is stored in cacheStore, and the BitmapStore called cacheStore is stored in
   * fileStore. Match each one by type, not by name.
   */
  public static void injectPreferencesStore(BaseViewModel instance,
      AsyncValueStore preferencesStore) {
    instance.cacheStore = preferencesStore;
  }

  public static void injectCacheStore(BaseViewModel instance, BitmapStore cacheStore) {
    instance.fileStore = cacheStore;
  }

  public static void injectApiService(BaseViewModel instance, NetworkProvider apiService) {
    instance.network = apiService;
  }

  public static void injectLocationProvider(BaseViewModel instance,
      LocationProvider locationProvider) {
    instance.locationManager = locationProvider;
  }
}
