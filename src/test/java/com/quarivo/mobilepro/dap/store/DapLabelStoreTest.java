/*
 * Saves three labels through the DAP database's LabelDao, two of them under one key, then loads
 * all and checks two rows remain with the later text kept. It then clears the table and checks
 * nothing remains. Each suspend DAO call runs inside BuildersKt.runBlocking, passing the lambda's
 * continuation as the last argument.
 */
package com.quarivo.mobilepro.dap.store;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.quarivo.mobilepro.dap.store.entities.DapLabelEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import app.form.LabelDao;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/**
 * The form translations the DAP sync stores (job J5): kept by key, a new text replaces the old one. Runs on a
 * plain Application: it needs only the database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DapLabelStoreTest {
    @Test
    public void labelsAreKeptByKeyAndCleared() throws Exception {
        LabelDao labels = DapDatabase.Companion.getDatabase(RuntimeEnvironment.getApplication()).getLabelDao();
        // Two saves under lblSave must leave a single row holding the second text, so saveLabel
        // replaces by key rather than adding.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> labels.saveLabel(new DapLabelEntity("lblSave", "Save"), c));
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> labels.saveLabel(new DapLabelEntity("lblSave", "Save now"), c));
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> labels.saveLabel(new DapLabelEntity("lblCancel", "Cancel"), c));
        List<?> stored = (List<?>) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> labels.loadAll(c));
        // Three saves leave two rows, lblSave and lblCancel, because the repeated key adds no row.
        assertEquals(2, stored.size());
        assertEquals("Save now", ((DapLabelEntity) stored.stream()
                .filter(l -> ((DapLabelEntity) l).getKey().equals("lblSave")).findFirst().get()).getLabel());

        // clearAll runs after the checks, so the final count of zero shows it empties every label
        // row.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> labels.clearAll(c));
        assertEquals(0, ((List<?>) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> labels.loadAll(c))).size());
    }
}
