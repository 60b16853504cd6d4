/*
 * Stand-in for Realm (io.realm), which no registry serves and which needs native code and a Gradle
 * bytecode step: the members this app calls. Objects are kept by class and primary key, as JSON in
 * one file under the app's files folder, and handed out as the same instances until they change.
 */
package io.realm

import android.content.Context
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import java.io.File

/**
 * Unlike Realm, nothing here is managed or confined to a thread: stored objects are the caller's
 * own instances, kept in one map per class and written out as JSON, and every handle is the same
 * shared instance.
 */
abstract class RealmObject

class Realm private constructor() {
    private var open = 0

    fun interface Transaction {
        fun execute(realm: Realm)
    }

    class RealmQuery<E : RealmObject>(private val clazz: Class<E>) {
        fun findFirst(): E? = synchronized(Realm) { objects(clazz).values.firstOrNull() }
    }

    fun <E : RealmObject> where(clazz: Class<E>): RealmQuery<E> {
        checkOpen()
        return RealmQuery(clazz)
    }

    /**
     * A block that throws skips save but leaves its changes in memory, whereas Realm cancels the
     * transaction.
     */
    fun executeTransaction(transaction: Transaction) {
        checkOpen()
        synchronized(Realm) {
            transaction.execute(this)
            save()
        }
    }

    /**
     * Realm returns a managed copy and throws outside a transaction; here the object itself is
     * stored with no transaction check, as in delete.
     */
    fun <E : RealmObject> copyToRealmOrUpdate(obj: E): E {
        val key = primaryKey(obj.javaClass) ?: throw IllegalArgumentException("${obj.javaClass.name} has no @PrimaryKey")
        objects(obj.javaClass)[key.get(obj)?.toString() ?: ""] = obj
        return obj
    }

    fun delete(clazz: Class<out RealmObject>) {
        objects(clazz).clear()
    }

    fun close() {
        checkOpen()
        open--
    }

    private fun checkOpen() = check(open > 0) { "This Realm instance has already been closed" }

    companion object {
        private var file: File? = null
        private var store: MutableMap<String, MutableMap<String, RealmObject>>? = null
        private val instance = Realm()
        private val gson: Gson = GsonBuilder().setExclusionStrategies(object : ExclusionStrategy {
            override fun shouldSkipField(f: FieldAttributes) = f.getAnnotation(Ignore::class.java) != null
            override fun shouldSkipClass(clazz: Class<*>) = false
        }).create()

        @JvmStatic
        fun init(context: Context) = synchronized(this) {
            file = File(context.filesDir, "default.realm.json")
            store = null
        }

        @JvmStatic
        fun getDefaultInstance(): Realm = synchronized(this) {
            checkNotNull(file) { "Call Realm.init(Context) before using Realm" }
            instance.open++
            instance
        }

        private fun primaryKey(clazz: Class<*>) =
            clazz.declaredFields.firstOrNull { it.isAnnotationPresent(PrimaryKey::class.java) }?.apply { isAccessible = true }

        @Suppress("UNCHECKED_CAST")
        private fun <E : RealmObject> objects(clazz: Class<E>): MutableMap<String, E> =
            load().getOrPut(clazz.name) { LinkedHashMap() } as MutableMap<String, E>

        private fun load(): MutableMap<String, MutableMap<String, RealmObject>> {
            store?.let { return it }
            val loaded = LinkedHashMap<String, MutableMap<String, RealmObject>>()
            val f = file!!
            if (f.exists()) {
                val tables: Map<String, Map<String, JsonObject>> =
                    gson.fromJson(f.readText(), object : TypeToken<Map<String, Map<String, JsonObject>>>() {}.type)
                for ((className, rows) in tables) {
                    val clazz = Class.forName(className)
                    loaded[className] = rows.mapValuesTo(LinkedHashMap()) { gson.fromJson(it.value, clazz) as RealmObject }
                }
            }
            store = loaded
            return loaded
        }

        private fun save() {
            file!!.writeText(gson.toJson(load()))
        }
    }
}
