package app.audit;

import app.core.DatabaseManager;

import com.quarivo.mobilepro.data.audits.AuditFindingOwnersEntity;
import com.quarivo.mobilepro.data.iims.CommonLayoutEntity;

/**
 * Creates the tables the audit screens read that AuditManager's constructor does not list: the
 * finding owners catalog and the finding layout details (shared with incidents, whose manager may
 * not have run yet). Every create statement uses "if not exists".
 */
public class AuditTableHelper {

    private AuditTableHelper() {
    }

    public static void createTables() {
        DatabaseManager db = DatabaseManager.getInstance();
        db.execSql(AuditFindingOwnersEntity.getCreateStatement());
        db.execSql(CommonLayoutEntity.getCreateStatement());
    }
}
