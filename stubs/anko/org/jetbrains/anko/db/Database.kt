/*
 * Stand-in for Anko's SQLite DSL (org.jetbrains.anko:anko-sqlite), which no registry serves.
 * Only the calls this project makes, over android.database.sqlite. The {name} placeholders of a
 * where clause become bound parameters (?), never text pasted into the SQL.
 */
package org.jetbrains.anko.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The use here holds this helper's lock for the whole call and never closes the database, unlike
 * Anko's, which counts nested calls and closes the database when the outermost one returns.
 */
abstract class ManagedSQLiteOpenHelper(
    ctx: Context,
    name: String?,
    factory: SQLiteDatabase.CursorFactory? = null,
    version: Int = 1
) : SQLiteOpenHelper(ctx, name, factory, version) {

    /** Runs [f] on the writable database; calls are serialised on this helper. */
    fun <T> use(f: SQLiteDatabase.() -> T): T = synchronized(this) { writableDatabase.f() }
}

class SqlType(val definition: String) {
    operator fun plus(modifier: SqlTypeModifier) = SqlType("$definition ${modifier.modifier}")
}

class SqlTypeModifier(val modifier: String)

val INTEGER = SqlType("INTEGER")
val REAL = SqlType("REAL")
val TEXT = SqlType("TEXT")
val BLOB = SqlType("BLOB")

val PRIMARY_KEY = SqlTypeModifier("PRIMARY KEY")
val NOT_NULL = SqlTypeModifier("NOT NULL")
val UNIQUE = SqlTypeModifier("UNIQUE")

enum class SqlOrderDirection { ASC, DESC }

fun SQLiteDatabase.createTable(tableName: String, ifNotExists: Boolean = false, vararg columns: Pair<String, SqlType>) {
    val exists = if (ifNotExists) "IF NOT EXISTS " else ""
    val definitions = columns.joinToString(", ") { "`${it.first}` ${it.second.definition}" }
    execSQL("CREATE TABLE $exists`$tableName` ($definitions)")
}

fun SQLiteDatabase.dropTable(tableName: String, ifExists: Boolean = false) {
    execSQL("DROP TABLE ${if (ifExists) "IF EXISTS " else ""}`$tableName`")
}

fun SQLiteDatabase.insert(tableName: String, vararg values: Pair<String, Any?>): Long =
    insert(tableName, null, values.toContentValues())

fun SQLiteDatabase.replace(tableName: String, vararg values: Pair<String, Any?>): Long =
    replace(tableName, null, values.toContentValues())

fun SQLiteDatabase.delete(tableName: String, whereClause: String = "", vararg args: Pair<String, Any>): Int {
    val (where, bound) = bindNamedArgs(whereClause, args)
    return delete(tableName, where.ifEmpty { null }, bound)
}

fun SQLiteDatabase.update(tableName: String, vararg values: Pair<String, Any?>) =
    UpdateQueryBuilder(this, tableName, values.toContentValues())

fun SQLiteDatabase.select(tableName: String, vararg columns: String) =
    SelectQueryBuilder(this, tableName, columns)

class UpdateQueryBuilder(private val db: SQLiteDatabase, private val table: String, private val values: ContentValues) {
    private var where: String? = null
    private var args: Array<String>? = null

    fun whereArgs(select: String, vararg args: Pair<String, Any>): UpdateQueryBuilder {
        val (clause, bound) = bindNamedArgs(select, args)
        where = clause
        this.args = bound
        return this
    }

    fun exec(): Int = db.update(table, values, where, args)
}

class SelectQueryBuilder(private val db: SQLiteDatabase, private val table: String, private val columns: Array<out String>) {
    private var where: String? = null
    private var args: Array<String>? = null
    private val orderBy = ArrayList<String>()

    fun whereArgs(select: String, vararg args: Pair<String, Any>): SelectQueryBuilder {
        val (clause, bound) = bindNamedArgs(select, args)
        where = clause
        this.args = bound
        return this
    }

    /** A where clause with plain ? placeholders, bound to [args] in order. */
    fun whereSimple(select: String, vararg args: String): SelectQueryBuilder {
        where = select
        this.args = arrayOf(*args)
        return this
    }

    fun orderBy(value: String, direction: SqlOrderDirection = SqlOrderDirection.ASC): SelectQueryBuilder {
        orderBy.add("$value $direction")
        return this
    }

    fun <T> exec(f: Cursor.() -> T): T =
        db.query(table, columns, where, args, null, null, orderBy.joinToString(", ").ifEmpty { null }).use { it.f() }
}

/** "key = {key}" with ("key" to v) becomes "key = ?" with [v]: a value is bound once per placeholder. */
private fun bindNamedArgs(clause: String, args: Array<out Pair<String, Any>>): Pair<String, Array<String>?> {
    // Every value is bound as its toString() text, so SQLite compares it as a string unless the
    // column's affinity converts it, where Anko pastes a number into the SQL as a literal.
    val named = args.toMap()
    val bound = ArrayList<String>()
    val where = Regex("\\{([^}]+)}").replace(clause) {
        val value = named[it.groupValues[1]] ?: throw IllegalArgumentException("No value for ${it.value}")
        bound.add(value.toString())
        "?"
    }
    return where to (if (bound.isEmpty()) null else bound.toTypedArray())
}

private fun Array<out Pair<String, Any?>>.toContentValues() = ContentValues().also { values ->
    forEach { (key, value) ->
        when (value) {
            null -> values.putNull(key)
            is Boolean -> values.put(key, value)
            is Byte -> values.put(key, value)
            is ByteArray -> values.put(key, value)
            is Double -> values.put(key, value)
            is Float -> values.put(key, value)
            is Int -> values.put(key, value)
            is Long -> values.put(key, value)
            is Short -> values.put(key, value)
            is String -> values.put(key, value)
            else -> throw IllegalArgumentException("Unsupported value type for $key: ${value.javaClass.name}")
        }
    }
}
