/*
 * Maps one row of the OktaDetails table to an object with nullable client, URL and auth type
 * fields. The Cursor constructor reads each column, and getValues writes the same fields into
 * ContentValues after the base entity's own values. The companion uses the same column names to
 * build the create, select and delete SQL. For the create statement, getColumnsWithTypeArray
 * supplies each column's SQL type before the base entity adds its own columns.
 */
package com.quarivo.mobilepro.data.common

import android.content.ContentValues
import android.database.Cursor

import com.quarivo.mobilepro.data.base.BaseEntity

class OktaLoginEntity : BaseEntity {
    var clientId: String? = null
    var redirectLoginUrl: String? = null
    var domainNameUrl: String? = null
    var redirectLogoutUrl: String? = null
    var discoveryUrl: String? = null
    /**
     * Starts at 0 for a new object, but the Cursor constructor replaces it with whatever dbToLong
     * returns.
     */
    var authTypeId: Long? = 0
    var baseUrl: String? = null

    public override fun getTableName(): String
        = OktaLoginEntity.Companion.TABLE_NAME

    constructor() {
    }

    constructor(cursor: Cursor) : super(cursor) {
        this.clientId = dbToString(cursor, COLUMN_CLIENT_ID)
        this.redirectLoginUrl =
            dbToString(cursor, COLUMN_REDIRECT_LOGIN_URL)
        this.redirectLogoutUrl =
            dbToString(cursor, COLUMN_REDIRECT_LOGOUT_URL)
        this.discoveryUrl = dbToString(cursor, COLUMN_DISCOVERY_URL)
        this.authTypeId =
            dbToLong(cursor, COLUMN_AUTH_TYPE_ID)
        this.baseUrl = dbToString(cursor, COLUMN_BASE_URL)
        this.domainNameUrl =  dbToString(cursor, COLUMN_DOMAIN_NAME_URL)
    }

    override fun getValues(values: ContentValues) {
        super.getValues(values)

        values.put(COLUMN_CLIENT_ID, clientId)
        values.put(COLUMN_REDIRECT_LOGIN_URL, redirectLoginUrl)
        values.put(COLUMN_REDIRECT_LOGOUT_URL, redirectLogoutUrl)
        values.put(COLUMN_DISCOVERY_URL, discoveryUrl)
        values.put(COLUMN_AUTH_TYPE_ID, authTypeId)
        values.put(COLUMN_BASE_URL, baseUrl)
        values.put(COLUMN_DOMAIN_NAME_URL, domainNameUrl)
    }

    companion object {
        /**
         * table name
         */
        const val TABLE_NAME: String = "OktaDetails"

        /**
         * These strings are the stored column names, so they must match the columns of any table
         * already created with them.
         */
        val COLUMN_CLIENT_ID: String = "cliendId"
        val COLUMN_REDIRECT_LOGIN_URL: String = "loginUrl"
        val COLUMN_REDIRECT_LOGOUT_URL: String = "logOutUrl"
        val COLUMN_DISCOVERY_URL: String = "discoveryUrl"
        val COLUMN_AUTH_TYPE_ID: String = "authTypeId"
        val COLUMN_BASE_URL: String = "baseurl"
        val COLUMN_DOMAIN_NAME_URL: String = "domainNameUrl"

        /**
         * Uses ContentValues as a map from column name to SQL type. This entity's columns are put
         * first, and then the base entity adds its own.
         */
        protected fun getColumnsWithTypeArray(pairs: ContentValues) {
            pairs.put(COLUMN_CLIENT_ID, "TEXT")
            pairs.put(COLUMN_REDIRECT_LOGIN_URL, "TEXT")
            pairs.put(COLUMN_REDIRECT_LOGOUT_URL, "TEXT")
            pairs.put(COLUMN_DISCOVERY_URL, "TEXT")
            pairs.put(COLUMN_AUTH_TYPE_ID, "INTEGER")
            pairs.put(COLUMN_BASE_URL, "TEXT")
            pairs.put(COLUMN_DOMAIN_NAME_URL, "TEXT")
            BaseEntity.getColumnsWithTypeArray(pairs)
        }

        val selectStatement: String
            get() = String.format("select * from %s", TABLE_NAME)

        val createStatement: String
            get() {
                val pairs = ContentValues()

                OktaLoginEntity.Companion.getColumnsWithTypeArray(pairs)

                return BaseEntity.composeCreateStatement(TABLE_NAME, pairs)
            }

        val clearStatement: String
            get() = String.format("delete from %s", TABLE_NAME)
    }
}
