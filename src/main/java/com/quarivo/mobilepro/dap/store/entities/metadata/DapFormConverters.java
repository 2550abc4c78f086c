/*
 * Converts dates to epoch milliseconds and UserPermissions to JSON text, each with a matching
 * reverse method. On the date side, null passes through as null. The Gson used for permissions is
 * fetched from the Koin root scope on first use and then reused.
 */
package com.quarivo.mobilepro.dap.store.entities.metadata;

import org.koin.core.Koin;

import org.koin.core.component.KoinComponent;

import com.google.gson.Gson;

import org.koin.mp.KoinPlatformTools;

import java.util.Date;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class DapFormConverters implements KoinComponent {
    private final Lazy gsonDelegate = LazyKt.lazy(KoinPlatformTools.INSTANCE.defaultLazyMode(), new DapFormConvertersGsonProvider(this, null, null));

    private final Gson getGson() {
        return (Gson) this.gsonDelegate.getValue();
    }

    public final Long fromDate(Date date) {
        if (date != null) {
            return Long.valueOf(date.getTime());
        }
        return null;
    }

    public final String fromUserPermissions(UserPermissions userPermissions) {
        // Gson writes a null argument as the text "null".
        return getGson().toJson(userPermissions);
    }

    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }

    public final Date toDate(Long time) {
        if (time != null) {
            return new Date(time.longValue());
        }
        return null;
    }

    public final UserPermissions toUserPermissions(String json) {
        // Gson returns null for a null input string, and malformed JSON makes fromJson throw
        // rather than return null.
        Object permissions = getGson().fromJson(json, UserPermissions.class);
        return (UserPermissions) permissions;
    }
}
