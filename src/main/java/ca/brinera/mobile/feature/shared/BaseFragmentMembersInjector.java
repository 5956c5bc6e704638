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

/**
 * Each static method sets one BaseViewModel field directly and checks nothing, so a null argument
 * is stored as null.
 */
public final class BaseFragmentMembersInjector implements d.b_2<BaseViewModel> {
  public BaseFragmentMembersInjector() {}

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
