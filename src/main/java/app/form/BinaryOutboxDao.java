/*
 * Abstract data-access contract for DapBinaryOutboxEntity rows. It covers an insert, a delete, a
 * list query by location and user, and a single pending-upload lookup. Each method takes a
 * Continuation and returns an untyped Object.
 */
package app.form;

import kotlin.coroutines.Continuation;

import com.quarivo.mobilepro.dap.store.entities.outbox.DapBinaryOutboxEntity;

public abstract class BinaryOutboxDao {
    public abstract Object insert(DapBinaryOutboxEntity dapBinaryOutboxEntity, Continuation continuation);

    public abstract Object delete(DapBinaryOutboxEntity dapBinaryOutboxEntity, Continuation continuation);

    public abstract Object getByLocationAndUser(Long locationId, int userId, Continuation<? super java.util.List<DapBinaryOutboxEntity>> continuation);

    public abstract Object getPendingUploads(Continuation<? super DapBinaryOutboxEntity> continuation);
}
