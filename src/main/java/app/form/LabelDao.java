package app.form;

import C5.d_2;

import com.quarivo.mobilepro.dap.store.entities.DapLabelEntity;

/**
 * Each call takes a d_2 completion and returns Object. In LabelDaoImpl, loadAll produces a List of
 * labels.
 */
public interface LabelDao {
	Object clearAll(d_2 $completion);

	Object loadAll(d_2 $completion);

	Object saveLabel(DapLabelEntity entity, d_2 $completion);
}
