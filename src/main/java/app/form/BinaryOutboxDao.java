package app.form;

import C5.d_2;

import com.quarivo.mobilepro.dap.store.entities.outbox.DapBinaryOutboxEntity;

/**
 * BinaryOutboxDaoImpl extends this and supplies every method. All results come back as untyped
 * Object.
 */
public abstract class BinaryOutboxDao {
    public abstract Object insert(DapBinaryOutboxEntity dapBinaryOutboxEntity, d_2 continuation);

    public abstract Object delete(DapBinaryOutboxEntity dapBinaryOutboxEntity, d_2 continuation);

    public abstract Object getByLocationAndUser(Long locationId, int userId, d_2 continuation);

    public abstract Object getPendingUploads(d_2 continuation);
}
