/*
 * Checks the stores AppModule provides on Robolectric: the preferences cache for primitives and
 * Gson JSON, the encrypted preferences store, the database cache with plain, encrypted and list
 * values, and bitmap files kept by directory. Each test takes its store from one module built on
 * the test's application and reads back what it wrote. In places it also reads the raw storage to
 * see that encrypted values do not hold the plain text.
 */
package ca.brinera.mobile.store

import android.content.Context
import android.graphics.Bitmap
import ca.brinera.mobile.di.module.AppModule
import ca.brinera.mobile.feature.shared.model.Directory
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The stores the app creates through AppModule. */
@RunWith(RobolectricTestRunner::class)
class StoresTest {
  private val app = RuntimeEnvironment.getApplication()
  private val module = AppModule(app)

  /**
   * Closes the database that the cache test opens through DefaultDatabase, after every test.
   */
  @After
  fun closeDatabase() = DefaultDatabase.close()

  @Test
  fun preferencesStoreKeepsPrimitivesAndJson() {
    val store = module.provideCacheStore()
    // Primitives are typed by class objects such as Integer.TYPE, while the list needs a full
    // generic Type taken from TypeToken.
    val listType = object : TypeToken<List<String>>() {}.type
    store.put("count", Integer.TYPE, 7)
    store.put("flag", java.lang.Boolean.TYPE, true)
    store.put("names", listType, listOf("a", "b"))
    assertEquals(7, store.get("count", Integer.TYPE, 0))
    assertEquals(true, store.get("flag", java.lang.Boolean.TYPE, false))
    assertEquals(listOf("a", "b"), store.get<List<String>>("names", listType, null))
    // Putting null clears the key, so the next read falls back to the given default.
    store.put<List<String>>("names", listType, null)
    assertEquals(listOf("x"), store.get("names", listType, listOf("x")))
  }

  @Test
  fun secureStoreEncryptsAndReadsAfterRestart() {
    module.provideNetworkCacheStore().put("token", String::class.java, "secret-value")
    val raw = app.getSharedPreferences("SecurePreferencesStore", Context.MODE_PRIVATE).getString("token", null)!!
    // The preferences file holds only a transformed value, never the plain text.
    assertFalse(raw.contains("secret-value"))
    // A new module stands for the next process: the key kept in the preferences still reads the value.
    val restarted = AppModule(app).provideNetworkCacheStore()
    // The default passed to get comes back only for a key that was never written.
    assertEquals("secret-value", restarted.get("token", String::class.java, "none"))
    assertEquals("none", restarted.get("missing", String::class.java, "none"))
  }

  @Test
  fun cacheDatabaseStoresPlainEncryptedAndListValues() = runBlocking(Dispatchers.IO) {
    // The database calls run inside runBlocking on Dispatchers.IO rather than on the test's main
    // thread.
    val cache = module.provideDataStore()
    cache.insertValue("plain", String::class.java, "value")
    cache.insertValue("hidden", String::class.java, "value", encrypt = true)
    // A list is stored with its element class and collectionType, and getList reads it back in the
    // same order.
    cache.insertValue("runs", Integer::class.java, listOf(3, 1, 2), collectionType = List::class.java)
    assertEquals("value", cache.getValue<String>("plain", String::class.java)!!.first)
    assertEquals("value", cache.getValue<String>("hidden", String::class.java)!!.first)
    // Read straight from the DAO, the encrypted row's stored value does not contain the plain
    // text.
    assertFalse(DefaultDatabase.getDatabase(app)!!.cacheDao().findByKey("hidden")!!.value.contains("value"))
    assertEquals(listOf(3, 1, 2), cache.getList<Int>("runs", Integer::class.java)!!.first)
    // After clear, a read gives null rather than an empty result.
    cache.clear()
    assertNull(cache.getValue<String>("plain", String::class.java))
  }

  @Test
  fun bitmapFilesWriteReadAndClear() {
    val store = module.provideBitmapStore()
    assertTrue(store.putBitmap(Directory.PHOTOS, "me.png", Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888)))
    assertEquals(4, store.getBitmap(Directory.PHOTOS, "me.png")!!.width)
    // Clearing succeeds and empties the app's private directory named by the Directory value.
    assertTrue(store.clearDirectory(Directory.PHOTOS))
    assertNull(store.getBitmap(Directory.PHOTOS, "me.png"))
    assertTrue(app.getDir(Directory.PHOTOS.value, Context.MODE_PRIVATE).listFiles()!!.isEmpty())
  }
}
