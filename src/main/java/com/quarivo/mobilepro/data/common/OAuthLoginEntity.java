/*
 * Maps one row of the OktaDetails table to an object holding seven sign-in settings, and maps it
 * back again. The Cursor constructor fills the fields from a query row. getValues writes them into
 * a ContentValues for an insert or update. Both call the BaseEntity version first, so the shared
 * columns travel with this class's own. The nested Companion exposes the column names and builds
 * the table's create, select and clear SQL.
 */
package com.quarivo.mobilepro.data.common;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;

import java.util.Arrays;

public final class OAuthLoginEntity extends BaseEntity {
    /**
     * Single holder through which callers reach the column names and SQL builders; the null marker
     * only selects the public constructor.
     */
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    public static final String TABLE_NAME = "OktaDetails";
    /**
     * Column names as stored in the table; the Cursor constructor, getValues and
     * getColumnsWithTypeArray all use these, so a change here moves all three at once.
     */
    private static final String COLUMN_AUTH_TYPE_ID = "authTypeId";
    private static final String COLUMN_BASE_URL = "baseurl";
    private static final String COLUMN_CLIENT_ID = "cliendId";
    private static final String COLUMN_DISCOVERY_URL = "discoveryUrl";
    private static final String COLUMN_DOMAIN_NAME_URL = "domainNameUrl";
    private static final String COLUMN_REDIRECT_LOGIN_URL = "loginUrl";
    private static final String COLUMN_REDIRECT_LOGOUT_URL = "logOutUrl";
    /**
     * Starts at 0 for an object built with the no-argument constructor; the Cursor constructor
     * replaces it with what dbToLong returns for the row.
     */
    private Long authTypeId = 0L;
    private String baseUrl;
    private String clientId;
    private String discoveryUrl;
    private String domainNameUrl;
    private String redirectLoginUrl;
    private String redirectLogoutUrl;

    public OAuthLoginEntity() {
    }

    /**
     * BaseEntity reads its shared columns from the current row first, then the seven columns below
     * are read by name; the cursor must already sit on a row.
     */
    public OAuthLoginEntity(Cursor cursor) {
        super(cursor);
        this.clientId = dbToString(cursor, COLUMN_CLIENT_ID);
        this.redirectLoginUrl = dbToString(cursor, COLUMN_REDIRECT_LOGIN_URL);
        this.redirectLogoutUrl = dbToString(cursor, COLUMN_REDIRECT_LOGOUT_URL);
        this.discoveryUrl = dbToString(cursor, COLUMN_DISCOVERY_URL);
        this.authTypeId = dbToLong(cursor, COLUMN_AUTH_TYPE_ID);
        this.baseUrl = dbToString(cursor, COLUMN_BASE_URL);
        this.domainNameUrl = dbToString(cursor, COLUMN_DOMAIN_NAME_URL);
    }

    public final Long getAuthTypeId() {
        return this.authTypeId;
    }

    public final String getBaseUrl() {
        return this.baseUrl;
    }

    public final String getClientId() {
        return this.clientId;
    }

    public final String getDiscoveryUrl() {
        return this.discoveryUrl;
    }

    public final String getDomainNameUrl() {
        return this.domainNameUrl;
    }

    public final String getRedirectLoginUrl() {
        return this.redirectLoginUrl;
    }

    public final String getRedirectLogoutUrl() {
        return this.redirectLogoutUrl;
    }

    @Override
    public void getValues(ContentValues contentValues) {
        super.getValues(contentValues);
        contentValues.put(COLUMN_CLIENT_ID, this.clientId);
        contentValues.put(COLUMN_REDIRECT_LOGIN_URL, this.redirectLoginUrl);
        contentValues.put(COLUMN_REDIRECT_LOGOUT_URL, this.redirectLogoutUrl);
        contentValues.put(COLUMN_DISCOVERY_URL, this.discoveryUrl);
        contentValues.put(COLUMN_AUTH_TYPE_ID, this.authTypeId);
        contentValues.put(COLUMN_BASE_URL, this.baseUrl);
        contentValues.put(COLUMN_DOMAIN_NAME_URL, this.domainNameUrl);
    }

    public final void setAuthTypeId(Long authTypeId) {
        this.authTypeId = authTypeId;
    }

    public final void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public final void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public final void setDiscoveryUrl(String discoveryUrl) {
        this.discoveryUrl = discoveryUrl;
    }

    public final void setDomainNameUrl(String domainNameUrl) {
        this.domainNameUrl = domainNameUrl;
    }

    public final void setRedirectLoginUrl(String redirectLoginUrl) {
        this.redirectLoginUrl = redirectLoginUrl;
    }

    public final void setRedirectLogoutUrl(String redirectLogoutUrl) {
        this.redirectLogoutUrl = redirectLogoutUrl;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Only delegates to the private constructor; the argument is ignored.
         */
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final String getCOLUMN_AUTH_TYPE_ID() {
            return OAuthLoginEntity.COLUMN_AUTH_TYPE_ID;
        }

        public final String getCOLUMN_BASE_URL() {
            return OAuthLoginEntity.COLUMN_BASE_URL;
        }

        public final String getCOLUMN_CLIENT_ID() {
            return OAuthLoginEntity.COLUMN_CLIENT_ID;
        }

        public final String getCOLUMN_DISCOVERY_URL() {
            return OAuthLoginEntity.COLUMN_DISCOVERY_URL;
        }

        public final String getCOLUMN_DOMAIN_NAME_URL() {
            return OAuthLoginEntity.COLUMN_DOMAIN_NAME_URL;
        }

        public final String getCOLUMN_REDIRECT_LOGIN_URL() {
            return OAuthLoginEntity.COLUMN_REDIRECT_LOGIN_URL;
        }

        public final String getCOLUMN_REDIRECT_LOGOUT_URL() {
            return OAuthLoginEntity.COLUMN_REDIRECT_LOGOUT_URL;
        }

        public final String getClearStatement() {
            // Gives delete from OktaDetails; the one-element array copy only supplies TABLE_NAME
            // as the single format argument.
            return String.format("delete from %s", Arrays.copyOf(new Object[]{OAuthLoginEntity.TABLE_NAME}, 1));
        }

        /**
         * Maps each column name to its SQLite type, with authTypeId as INTEGER and the other six
         * as TEXT, then lets BaseEntity add the shared columns.
         */
        protected final void getColumnsWithTypeArray(ContentValues contentValues) {
            contentValues.put(getCOLUMN_CLIENT_ID(), "TEXT");
            contentValues.put(getCOLUMN_REDIRECT_LOGIN_URL(), "TEXT");
            contentValues.put(getCOLUMN_REDIRECT_LOGOUT_URL(), "TEXT");
            contentValues.put(getCOLUMN_DISCOVERY_URL(), "TEXT");
            contentValues.put(getCOLUMN_AUTH_TYPE_ID(), "INTEGER");
            contentValues.put(getCOLUMN_BASE_URL(), "TEXT");
            contentValues.put(getCOLUMN_DOMAIN_NAME_URL(), "TEXT");
            // adds the columns shared by all entities
            BaseEntity.getColumnsWithTypeArray(contentValues);
        }

        /**
         * Builds the types into a fresh map and passes it with the table name to
         * composeCreateStatement, so the table definition follows getColumnsWithTypeArray.
         */
        public final String getCreateStatement() {
            ContentValues contentValues = new ContentValues();
            getColumnsWithTypeArray(contentValues);
            return BaseEntity.composeCreateStatement(OAuthLoginEntity.TABLE_NAME, contentValues);
        }

        public final String getSelectStatement() {
            // Rows from this query carry every column, so each can be passed to the Cursor
            // constructor.
            return String.format("select * from %s", Arrays.copyOf(new Object[]{OAuthLoginEntity.TABLE_NAME}, 1));
        }
    }
}
