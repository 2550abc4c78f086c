package app.form;

import kotlin.coroutines.Continuation;

import com.quarivo.mobilepro.dap.store.entities.DapLabelEntity;

/**
 * Each call takes a Continuation completion and returns Object. In LabelDaoImpl, loadAll produces a List of
 * labels.
 */
public interface LabelDao {
	Object clearAll(Continuation $completion);

	Object loadAll(Continuation<? super java.util.List<DapLabelEntity>> $completion);

	Object saveLabel(DapLabelEntity entity, Continuation $completion);
}
