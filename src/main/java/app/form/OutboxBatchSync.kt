/*
 * Declares storage operations for outbox batches and their entities, plus a shared removal routine
 * that clears a batch's entities before the batch row itself.
 */
package app.form

import com.quarivo.mobilepro.dap.store.entities.outbox.DapOutboxBatch
import com.quarivo.mobilepro.dap.store.entities.outbox.DapOutboxEntity

/**
 * Abstracts outbox batch storage so withBatchTransaction's order stays the same for every
 * implementation.
 */
internal abstract class OutboxBatchSync {

    /**
     * This is the only non-suspending member, so implementations must return the list
     * synchronously on the caller's thread.
     */
    abstract fun getPendingBatches(): List<DapOutboxBatch>
    abstract suspend fun getBatchesByLocationAndUser(locationId: Int, userId: Int): List<DapOutboxBatch>
    abstract suspend fun insertBatch(batch: DapOutboxBatch)
    abstract suspend fun deleteBatch(batch: DapOutboxBatch)
    abstract suspend fun getNextBatchInStatus2Or3(): DapOutboxBatch?
    abstract suspend fun getNextBatchInStatus1Or5(): DapOutboxBatch?
    abstract suspend fun countBatches(batchStatus: Int, formId: String): Int

    abstract suspend fun insertEntity(entity: DapOutboxEntity)
    abstract suspend fun getEntitiesByBatchId(batchId: String): List<DapOutboxEntity>
    abstract suspend fun getEntitiesForBatch(batchId: String): List<DapOutboxEntity>
    abstract suspend fun deleteEntitiesByBatchId(batchId: String)

    open suspend fun withBatchTransaction(batch: DapOutboxBatch) {
        // If deleting the entities throws, the batch row itself is kept.
        deleteEntitiesByBatchId(batch.uid)
        // Reached only once the entity delete has returned; the method is open, so subclasses may
        // wrap both steps differently.
        deleteBatch(batch)
    }
}
