/*
 * Declares the operations, in Kotlin suspend form as seen from Java, for inserting, clearing and
 * reading lookups metadata.
 */
package app.form;

import com.quarivo.mobilepro.dap.store.entities.DapLookupsMetaDataEntity;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public abstract class LookupsMetaDataDao {

    public abstract Object insert(DapLookupsMetaDataEntity metadata, Continuation<? super Unit> continuation);

    public abstract Object deleteAll(Continuation<? super Unit> continuation);

    public abstract Object getMetaData(Continuation<? super DapLookupsMetaDataEntity> continuation);
}
