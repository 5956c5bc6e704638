/*
 * Parses a JSON array with Gson into an ArrayList, building a List type from the given element
 * type since T alone is erased at runtime.
 */
package ca.brinera.mobile.dialog

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * Utility functions to handle JSON objects.
 */
class JsonUtils {

    companion object {

        fun <T> parseList(type: Type, jsonData: String, gson: Gson): ArrayList<T> {
            val valueType = TypeToken.getParameterized(List::class.java, type)
            return gson.fromJson<ArrayList<T>>(jsonData, valueType.type)
        }

    }

}
