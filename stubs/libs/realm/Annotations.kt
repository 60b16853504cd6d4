/*
 * Stand-in for Realm's annotations (io.realm.annotations): the key a stored object is kept by, and
 * the fields that are not stored.
 */
package io.realm.annotations

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class PrimaryKey

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Ignore
