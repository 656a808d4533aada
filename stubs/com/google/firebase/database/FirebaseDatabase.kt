// Stand-in for Firebase Realtime Database (not served here): one in-memory tree of nested maps on
// this device, with value listeners called on the main thread.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.lang.reflect.Modifier

class FirebaseDatabase private constructor() {

    private class Registration(val path: List<String>, val listener: ValueEventListener, var last: Any?)

    private var root: Any? = null
    private val registrations = mutableListOf<Registration>()

    val reference: DatabaseReference get() = DatabaseReference(this, emptyList())

    internal fun write(changes: Map<List<String>, Any?>): Task<Void> {
        val toNotify = synchronized(this) {
            for ((path, value) in changes) root = put(root, path, normalize(value))
            registrations.mapNotNull { registration ->
                val current = read(registration.path)
                if (current == registration.last) null else {
                    registration.last = current
                    registration to current
                }
            }
        }
        toNotify.forEach { (registration, value) -> deliver(registration.listener, registration.path, value) }
        return Tasks.forResult(null)
    }

    /**
     * Data is delivered even where Firebase security rules would refuse it, and this stub never
     * calls onCancelled.
     */
    internal fun listen(path: List<String>, listener: ValueEventListener, keep: Boolean) {
        val value = synchronized(this) {
            read(path).also { if (keep) registrations.add(Registration(path, listener, it)) }
        }
        deliver(listener, path, value)
    }

    internal fun unlisten(path: List<String>, listener: ValueEventListener) {
        synchronized(this) { registrations.removeAll { it.path == path && it.listener === listener } }
    }

    // As with the real service, listeners hear about data on the main thread after the call that
    // caused it has returned (a screen that listens while it is being set up is drawn by then).
    private fun deliver(listener: ValueEventListener, path: List<String>, value: Any?) {
        Handler(Looper.getMainLooper()).post { listener.onDataChange(snapshot(path, value)) }
    }

    private fun snapshot(path: List<String>, value: Any?) = DataSnapshot(path.lastOrNull(), value)

    // A deep copy, so a snapshot does not change with later writes.
    private fun read(path: List<String>): Any? {
        var node = root
        for (key in path) node = (node as? Map<*, *>)?.get(key) ?: return null
        return copy(node)
    }

    private fun copy(node: Any?): Any? =
        if (node is Map<*, *>) node.entries.associateTo(mutableMapOf<String, Any?>()) { it.key as String to copy(it.value) } else node

    // Returns the node after the change; empty maps are dropped, as the real database keeps no empty nodes.
    @Suppress("UNCHECKED_CAST")
    private fun put(node: Any?, path: List<String>, value: Any?): Any? {
        if (path.isEmpty()) return value
        val map = node as? MutableMap<String, Any?> ?: mutableMapOf()
        val child = put(map[path[0]], path.drop(1), value)
        if (child == null) map.remove(path[0]) else map[path[0]] = child
        return if (map.isEmpty()) null else map
    }

    /**
     * A list is stored and read back as a map keyed "0", "1" and so on, unlike Firebase, which
     * gives array-like children back as a List.
     */
    private fun normalize(value: Any?): Any? = when (value) {
        null, is String, is Boolean -> value
        is Int, is Long, is Short, is Byte -> (value as Number).toLong()
        is Number -> value.toDouble()
        is Enum<*> -> value.name
        is Map<*, *> -> node(value.entries.map { it.key.toString() to it.value })
        is Collection<*> -> node(value.mapIndexed { index, item -> index.toString() to item })
        else -> node(fields(value))
    }

    private fun node(entries: List<Pair<String, Any?>>): MutableMap<String, Any?>? {
        val map = mutableMapOf<String, Any?>()
        for ((key, item) in entries) normalize(item)?.let { map[key] = it }
        return if (map.isEmpty()) null else map
    }

    // Other objects are stored as their instance fields.
    private fun fields(value: Any): List<Pair<String, Any?>> =
        generateSequence<Class<*>>(value.javaClass) { it.superclass }
            .takeWhile { it != Any::class.java }
            .flatMap { it.declaredFields.asSequence() }
            .filter { !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) && !it.isSynthetic }
            .map { it.isAccessible = true; it.name to it.get(value) }
            .toList()

    companion object {
        private var instance: FirebaseDatabase? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseDatabase = instance ?: FirebaseDatabase().also { instance = it }

        /** Empties the tree and drops all listeners (one JVM runs many tests). */
        @JvmStatic
        @Synchronized
        fun clear() {
            instance = null
        }
    }
}
