package ca.brinera.mobile.di.module

import android.content.Context
import ca.brinera.mobile.geofence.GeofenceManager
import ca.brinera.mobile.geofence.NetworkConnectionChecker
import ca.brinera.mobile.geofence.AesEncryptionProvider
import ca.brinera.mobile.device.EncryptionProvider
import ca.brinera.mobile.device.LocationProvider
import ca.brinera.mobile.device.NetworkProvider
import ca.brinera.mobile.store.CacheManager
import ca.brinera.mobile.store.DefaultPreferencesStore
import ca.brinera.mobile.store.EncryptedPreferencesStore
import ca.brinera.mobile.store.FileBitmapStore
import ca.brinera.mobile.store.api.AsyncValueStore
import ca.brinera.mobile.store.api.BitmapStore
import ca.brinera.mobile.store.api.KeyValueStore
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

/**
 * The core application module, which provides core app dependencies such as data and session
 * stores.
 */
@Module
class AppModule(private val context: Context) {
  /**
   * App passes itself here, so this is the application context and outlives any activity.
   */
  @Singleton @Provides fun getContext(): Context = context

  @Singleton
  @Provides
  fun provideEncryptionProvider(): EncryptionProvider {
    return AesEncryptionProvider(context)
  }

  @Singleton
  @Provides
  fun provideLocationProvider(): LocationProvider {
    return GeofenceManager(context)
  }

  @Singleton
  @Provides
  fun provideNetworkProvider(): NetworkProvider {
    return NetworkConnectionChecker(context)
  }

  @Singleton
  @Provides
  fun provideDataStore(): AsyncValueStore {
    // Calling provideEncryptionProvider() directly builds a new AesEncryptionProvider rather than reusing the
    // scoped instance Dagger injects.
    return CacheManager(context, provideEncryptionProvider())
  }

  @Singleton
  @Provides
  fun provideCacheStore(): KeyValueStore {
    return DefaultPreferencesStore(context)
  }

  @Singleton
  @Provides
  fun provideNetworkCacheStore(): KeyValueStore {
    // This is also a direct call, so this store gets its own AesEncryptionProvider instance.
    return EncryptedPreferencesStore(context, provideEncryptionProvider())
  }

  @Singleton
  @Provides
  fun provideBitmapStore(): BitmapStore {
    return FileBitmapStore(context)
  }
}
