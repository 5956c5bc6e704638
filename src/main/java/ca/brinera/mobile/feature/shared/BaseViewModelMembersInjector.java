/*
 * Fills the shared fields of a BaseViewModel from Dagger providers. The constructor keeps one
 * Provider per field; injectMembers calls get on each, in a fixed order, and hands the value to
 * the matching static method, which assigns it straight into the instance. Each static method can
 * also be called alone to set just its one field.
 */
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
public final class BaseViewModelMembersInjector implements MembersInjector<BaseViewModel> {
  private final Provider<Context> contextProvider;
  private final Provider<ProgramParameter> startParamProvider;
  private final Provider<GlobalSettings> globalSettingsProvider;
  private final Provider<CompanySettings> companySettingsProvider;
  private final Provider<KeyValueStore> preferencesProvider;
  private final Provider<KeyValueStore> securePreferencesProvider;
  private final Provider<AsyncValueStore> cacheStoreProvider;
  private final Provider<BitmapStore> fileStoreProvider;
  private final Provider<NetworkProvider> networkProvider;
  private final Provider<LocationProvider> locationProvider;

  /**
   * Both KeyValueStore providers share a type, so only argument order tells the plain preferences
   * from the secure ones; swapping them puts each store in the other's field.
   */
  public BaseViewModelMembersInjector(Provider<Context> contextProvider,
      Provider<ProgramParameter> startParamProvider,
      Provider<GlobalSettings> globalSettingsProvider,
      Provider<CompanySettings> companySettingsProvider,
      Provider<KeyValueStore> preferencesProvider,
      Provider<KeyValueStore> securePreferencesProvider,
      Provider<AsyncValueStore> cacheStoreProvider,
      Provider<BitmapStore> fileStoreProvider,
      Provider<NetworkProvider> networkProvider,
      Provider<LocationProvider> locationProvider) {
    // Providers are stored, not called; nothing is fetched until injectMembers.
    this.contextProvider = contextProvider;
    this.startParamProvider = startParamProvider;
    this.globalSettingsProvider = globalSettingsProvider;
    this.companySettingsProvider = companySettingsProvider;
    this.preferencesProvider = preferencesProvider;
    this.securePreferencesProvider = securePreferencesProvider;
    this.cacheStoreProvider = cacheStoreProvider;
    this.fileStoreProvider = fileStoreProvider;
    this.networkProvider = networkProvider;
    this.locationProvider = locationProvider;
  }

  @Override
  public void injectMembers(BaseViewModel instance) {
    // Each get happens once per injection; whether it yields a new object or a shared one depends
    // on how that provider is bound.
    injectContext(instance, contextProvider.get());
    injectStartParam(instance, startParamProvider.get());
    injectGlobalSettings(instance, globalSettingsProvider.get());
    injectCompanySettings(instance, companySettingsProvider.get());
    injectPreferences(instance, preferencesProvider.get());
    injectSecurePreferences(instance, securePreferencesProvider.get());
    injectCacheStore(instance, cacheStoreProvider.get());
    injectFileStore(instance, fileStoreProvider.get());
    injectNetwork(instance, networkProvider.get());
    injectLocationManager(instance, locationProvider.get());
  }

  public static void injectContext(BaseViewModel instance, Context context) {
    // The field is assigned directly, so it must be visible to this class, and no setter code
    // runs.
    instance.context = context;
  }

  public static void injectSecurePreferences(BaseViewModel instance, KeyValueStore securePreferences) {
    instance.securePreferences = securePreferences;
  }

  public static void injectStartParam(BaseViewModel instance,
      ProgramParameter startParam) {
    // startParam supplies the employee number removePhoto sends and is passed to
    // PersonalInfoService when PersonalInfoViewModel builds it.
    instance.startParam = startParam;
  }

  public static void injectGlobalSettings(BaseViewModel instance, GlobalSettings globalSettings) {
    instance.globalSettings = globalSettings;
  }

  public static void injectCompanySettings(BaseViewModel instance,
      CompanySettings companySettings) {
    // PersonalInfoViewModel reads companySettings for its photo, name and email rules, so it must
    // be set before those checks run.
    instance.companySettings = companySettings;
  }

  public static void injectPreferences(BaseViewModel instance,
      KeyValueStore preferences) {
    instance.preferences = preferences;
  }

  public static void injectCacheStore(BaseViewModel instance,
      AsyncValueStore cacheStore) {
    instance.cacheStore = cacheStore;
  }

  public static void injectFileStore(BaseViewModel instance, BitmapStore fileStore) {
    instance.fileStore = fileStore;
  }

  public static void injectNetwork(BaseViewModel instance, NetworkProvider network) {
    // network is what isOffline in PersonalInfoViewModel asks, so it must be set before any load
    // or save.
    instance.network = network;
  }

  public static void injectLocationManager(BaseViewModel instance,
      LocationProvider locationManager) {
    // The LocationProvider goes into the field named locationManager.
    instance.locationManager = locationManager;
  }
}
