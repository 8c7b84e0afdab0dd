package com.valmefen.library.utility

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.reflect.TypeToken
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.Type
import java.nio.charset.Charset
import org.json.JSONArray
import org.json.JSONObject

/**
 * Gson 데이터 변환 유틸리티
 */
object JsonParserUtil {

    /**
     * ANY 타입 데이터를 JSONObject로 변환
     * @param map    원본데이터
     */
    fun mapToJson(map: Map<*, *>?): JSONObject? {
        if (map == null) return null
        return try {
            JSONObject().apply {
                for (entry in map.entries) {
                    val key = entry.key
                    // Keys are stringified, so a null key becomes "null" and keys whose strings
                    // are equal overwrite each other, the last one winning.
                    when (val value = entry.value) {
                        is Map<*, *> -> put(key.toString(), mapToJson(value))
                        is List<*> -> put(key.toString(), toJsonArray(value))
                        else -> put(key.toString(), value)
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("JsonParserUtil", "mapToJson error : ${e.printStackTrace()}")
            null
        }
    }

    /**
     * ANY 타입 데이터를 JSONArray로 변환
     * @param list    원본데이터
     */
    fun toJsonArray(list: List<*>): JSONArray? {
        return try {
            JSONArray().apply {
                for (any in list) {
                    val value = when (any) {
                        is List<*> -> toJsonArray(any)
                        is Map<*, *> -> mapToJson(any)
                        else -> any
                    }
                    put(value)
                }
            }
        } catch (e: Exception) {
            Log.e("JsonParserUtil", "toJsonArray error : ${e.printStackTrace()}")
            null
        }
    }

    /**
     * json 데이터를 Map<String, Any> 으로 변환
     * @param json    json 객체
     */
    private fun jsonToMap(json: JSONObject): Map<String, Any>? {
        return try {
            var retMap: Map<String, Any> = HashMap<String, Any>()

            if (json != JSONObject.NULL) {
                // If toMap fails, the empty map is returned instead of null.
                retMap = toMap(json) ?: retMap
            }
            retMap
        } catch (e: Exception) {
            Log.e("JsonParserUtil", "jsonToMap error : ${e.printStackTrace()}")
            null
        }
    }

    /**
     * json 데이터를 Map<String, Any> 으로 변환
     * @param json    json 객체
     */
    fun jsonToMap(json: Any?): Map<String, Any>? {
        return try {
            // A String must hold a JSON object; a top-level array or invalid text throws and
            // yields null, as does any other type, including null.
            when (json) {
                is JSONObject -> jsonToMap(json)
                is String -> jsonToMap(JSONObject(json))
                else -> null
            }
        } catch (e: Exception) {
            Log.e("JsonParserUtil", "jsonToMap error : ${e.printStackTrace()}")
            null
        }
    }

    /**
     * json 데이터를 List<Objcet> 으로 변환
     * @param array    json array 객체
     */
    fun toList(array: JSONArray): List<Any> {
        val list = ArrayList<Any>()
        try {
            for (i in 0 until array.length()) {
                // JSON null entries arrive as JSONObject.NULL and are kept as that value, not as
                // Kotlin null.
                var value: Any = array[i]
                if (value is JSONArray) {
                    value = toList(value)
                } else if (value is JSONObject) {
                    // If the nested conversion yields null, the cast throws and the catch below
                    // ends the loop, so the list holds only the elements before that point.
                    value = toMap(value) as Any
                }
                list.add(value)
            }
        } catch (e: Exception) {
            // The partly filled list is still returned; this method never returns null.
            Log.e("JsonParserUtil", "toList error : ${e.printStackTrace()}")
        }

        return list
    }

    /**
     * json 데이터를 Map<String, Object> 으로 변환
     * @param obj    json object 객체
     */
    private fun toMap(obj: JSONObject): Map<String, Any>? {
        return try {
            val map = HashMap<String, Any>()
            val keys = obj.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                var value = obj[key]
                if (value is JSONArray) {
                    value = toList(value)
                } else if (value is JSONObject) {
                    value = toMap(value)
                }
                map[key] = value
            }
            map
        } catch (e: Exception) {
            Log.e("JsonParserUtil", "toMap error : ${e.printStackTrace()}")
            null
        }
    }

    /**
     * json 스트링을 object 데이터로 변환
     * @param   json 지정
     */
    inline fun <reified T> fromJson(json:String?): T? {
        return try {
            // The anonymous TypeToken subclass keeps the full generic type of T, so a type such as
            // List<Foo> yields Foo elements instead of Gson's default map objects.
            val type = object : TypeToken<T?>() {}.type
            // A null json becomes an empty string, which Gson reads as no content, giving null;
            // malformed JSON throws and is caught, also giving null.
            Gson().fromJson<T>(json ?: "", type)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * json 스트링을 object 데이터로 변환
     * @param   map 지정
     */
    inline fun <reified T> fromJson(map: Map<String, Any>): T {
        val type = object : TypeToken<T?>() {}.type
        return Gson().fromJson(Gson().toJsonTree(map), type)
    }

    /**
     * 지정된 경로의 asset 데이터를 스트링으로 반환
     * @param   fileName 지정
     */
    fun getAssetJsonData(context: Context, fileName: String): String? {
        return try {
            val inputStream: InputStream = context.assets.open(fileName)
            val size = inputStream.available()
            val dataBuf = ByteArray(size)
            inputStream.read(dataBuf)
            inputStream.close()
            val jsonValue = String(dataBuf, Charset.forName("UTF-8"))

            jsonValue
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }


    /**
     * 지정된 경로의 asset 데이터를 지정한 오브젝트 타입으로 반환
     * @param context        context
     * @param fileName    assets 파일명
     * @return               지정타입으로 리턴
     */
    inline fun <reified T> getDataObject(context: Context, fileName: String): T {
        val jsonValue = getAssetJsonData(context, fileName)

        val type: Type = object : TypeToken<T>() {}.type

        // Parse errors are not caught here and reach the caller.
        return Gson().fromJson(jsonValue, type)
    }

    /**
     * 지정된 경로의 asset 데이터를 지정한 오브젝트 타입으로 반환(TypeAdapter 적용)
     * @param context        context
     * @param fileName    assets 파일명
     * @param deserializer    TypeAdapter
     */
    inline fun <reified T> getDataObject(context: Context, fileName: String, deserializer: JsonDeserializer<T>): T {
        val builder = GsonBuilder()
        // The deserializer is keyed to the erased class of T, so it applies when the requested
        // type is exactly that class.
        val gson = builder.registerTypeAdapter(T::class.java, deserializer).create()

        val jsonValue = getAssetJsonData(context, fileName)
        val type: Type = object : TypeToken<T>() {}.type
        return gson.fromJson(jsonValue, type)
    }
}
