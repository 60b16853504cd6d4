package com.fensania.bianjie.utils

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonParser

object GsonUtils {
    private val gson = Gson()

    /**
     * Reads a JSON array of clazz; null, "" and "null" (what a stored null list becomes) give an
     * empty list.
     */
    @JvmStatic
    fun <T> fromJsonArray(json: String?, clazz: Class<T>): List<T> {
        if (json.isNullOrEmpty() || json == "null") return emptyList()
        val array: JsonArray = JsonParser().parse(json).asJsonArray
        return array.map { gson.fromJson(it, clazz) }
    }
}
