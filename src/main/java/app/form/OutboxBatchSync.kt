package app.form

import com.quarivo.mobilepro.dap.store.entities.outbox.DapOutboxBatch
import com.quarivo.mobilepro.dap.store.entities.outbox.DapOutboxEntity

/**
 * Abstracts outbox batch storage and upload so processBatch's order stays the same for every
 * implementation.
 */
internal abstract class OutboxBatchSync {

    abstract fun getPendingBatches(): List<DapOutboxBatch>
    abstract suspend fun fetchBatches(offset: Int, limit: Int): List<DapOutboxBatch>
    abstract suspend fun saveBatch(batch: DapOutboxBatch)
    abstract suspend fun deleteBatch(batchUid: String)
    abstract suspend fun findBatch(batchUid: String): DapOutboxBatch?
    abstract suspend fun deleteAllBatches()
    abstract suspend fun countPending(): Int

    abstract suspend fun saveEntity(entity: DapOutboxEntity)
    abstract suspend fun uploadChunk(chunkSize: Int, batchUid: String)
    abstract suspend fun uploadBatch(batch: DapOutboxBatch)
    abstract suspend fun markBatchSent(batchUid: String)

    open suspend fun processBatch(batch: DapOutboxBatch) {
        // If the upload throws, markBatchSent is never reached and the batch is not marked as
        // sent.
        uploadBatch(batch)
        markBatchSent(batch.uid)
    }
}
