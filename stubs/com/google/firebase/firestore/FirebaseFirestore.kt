// Small working replacement for Cloud Firestore (not served): documents live in memory, seeded
// from the JSON file that the system property "firestore.data" names, shaped as
// { "collection": { "documentId": { "field": value, ... } } }. Queries really order, reads map
// fields onto classes by name, and updates apply plain values, increments and array changes.
package com.google.firebase.firestore

import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class IgnoreExtraProperties

class FirebaseFirestore private constructor() {

    internal val store: MutableMap<String, MutableMap<String, MutableMap<String, Any?>>> = load()

    fun collection(path: String): CollectionReference = CollectionReference(this, path)

    internal fun documents(path: String) = store.getOrPut(path) { LinkedHashMap() }

    internal fun log(message: String) {
        if (loggingEnabled) Log.d("Firestore", message)
    }

    companion object {
        const val DATA_PROPERTY = "firestore.data"
        private var loggingEnabled = false
        private var instance: FirebaseFirestore? = null

        @JvmStatic
        fun getInstance(): FirebaseFirestore {
            if (instance == null) {
                instance = FirebaseFirestore()
            }
            return instance as FirebaseFirestore
        }

        @JvmStatic
        fun setLoggingEnabled(enabled: Boolean) {
            loggingEnabled = enabled
        }

        private fun load(): MutableMap<String, MutableMap<String, MutableMap<String, Any?>>> {
            val path = System.getProperty(DATA_PROPERTY) ?: return LinkedHashMap()
            val type = object : TypeToken<LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, Any?>>>>() {}.type
            return Gson().fromJson(File(path).readText(), type)
        }
    }
}

open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val path: String,
    private val orderField: String? = null,
    private val direction: Direction = Direction.ASCENDING
) {

    enum class Direction { ASCENDING, DESCENDING }

    /**
     * Replaces any earlier ordering, where Firestore would add this field as a further sort key.
     */
    fun orderBy(field: String, direction: Direction): Query = Query(firestore, path, field, direction)

    fun get(): Task<QuerySnapshot> {
        firestore.log("get $path ordered by $orderField $direction")
        var documents = firestore.documents(path).map { (id, data) -> DocumentSnapshot(id, LinkedHashMap(data)) }
        // Only number values are kept, so documents whose field holds strings or other types are
        // dropped, while Firestore would include them and order them by type.
        if (orderField != null) {
            // As Firestore does, documents without the field are left out of an ordered query.
            documents = documents.filter { it.data!![orderField] is Number }
                .sortedBy { (it.data!![orderField] as Number).toDouble() }
            if (direction == Direction.DESCENDING) documents = documents.reversed()
        }
        // The task is already complete, unlike Firestore, whose get() completes later.
        return Tasks.forResult(QuerySnapshot(documents))
    }
}

class CollectionReference internal constructor(firestore: FirebaseFirestore, path: String) : Query(firestore, path) {
    fun document(id: String): DocumentReference = DocumentReference(firestore, path, id)
}

class DocumentReference internal constructor(
    private val firestore: FirebaseFirestore,
    private val path: String,
    val id: String
) {

    fun get(): Task<DocumentSnapshot> {
        firestore.log("get $path/$id")
        return Tasks.forResult(DocumentSnapshot(id, firestore.documents(path)[id]?.let { LinkedHashMap(it) }))
    }

    /** Fails, changing nothing, when the document does not exist. */
    fun update(data: Map<String, Any>): Task<Void> {
        firestore.log("update $path/$id $data")
        val document = firestore.documents(path)[id]
            ?: return Tasks.forException(IllegalStateException("NOT_FOUND: $path/$id"))
        for ((field, value) in data) {
            // Field names are taken as single keys, while Firestore reads a dotted name as a path
            // into nested fields.
            document[field] = if (value is FieldValue) value.apply(document[field]) else value
        }
        return Tasks.forResult(null)
    }
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>)

class DocumentSnapshot internal constructor(val id: String, internal val data: Map<String, Any?>?) {

    /** Null when the document does not exist; fields map onto properties of the same name. */
    fun <T> toObject(valueType: Class<T>): T? = data?.let { gson.fromJson(gson.toJsonTree(it), valueType) }

    private companion object {
        val gson = Gson()
    }
}

abstract class FieldValue private constructor() {

    internal abstract fun apply(current: Any?): Any?

    companion object {
        @JvmStatic
        fun increment(l: Long): FieldValue = object : FieldValue() {
            override fun apply(current: Any?): Any? = ((current as? Number)?.toLong() ?: 0L) + l
        }

        @JvmStatic
        fun arrayUnion(vararg elements: Any): FieldValue = object : FieldValue() {
            override fun apply(current: Any?): Any? {
                val list = ArrayList((current as? List<*>).orEmpty())
                elements.filter { it !in list }.forEach { list.add(it) }
                return list
            }
        }

        @JvmStatic
        fun arrayRemove(vararg elements: Any): FieldValue = object : FieldValue() {
            override fun apply(current: Any?): Any? = (current as? List<*>).orEmpty().filter { it !in elements }
        }
    }
}
