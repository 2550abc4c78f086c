package app.wellness;

import static org.junit.Assert.assertTrue;


import com.quarivo.mobilepro.AppDriver;
import com.quarivo.mobilepro.data.wellness.WellnessEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import app.core.DatabaseManager;
import app.res2.ResourceIds;
import app.wellness2.WellnessManager;

/** H2: a single wellness check for one picked employee is saved, reaches the back-end and is listed with its number. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ReportWellnessCheckTest {
    @Test
    public void savedCheckIsNumberedByTheBackEnd() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("Wellness").until("manage_layout", 10).tap("manage_layout").until("WC-601", 20);
        // the list's sync also brings the location's employees the check is for; then the list's "perform check"
        Toolbar bar = (Toolbar) app.find("toolbar");
        bar.getMenu().performIdentifierAction(ResourceIds.menuSync, 0);
        app.idle(3000);
        bar.getMenu().performIdentifierAction(ResourceIds.menuPerformCheck, 0);
        app.until("filterable_input", 15);
        // the employee field (the first picker) opens its drop-down when it gets the focus
        app.pick(app.find("filterable_input"), "Dana Demo");
        bar.getMenu().performIdentifierAction(ResourceIds.actionSave, 0);
        app.idle(1000);
        // the outbox is sent every 10 s; the back-end numbers the check and the list shows its number
        for (int i = 0; i < 4 && !(ReportWellnessForEmployeesTest.numberedToday(app.screen()) && ReportWellnessForEmployeesTest.held(501)); i++) {
            ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
            app.idle(2000);
        }
        assertTrue(app.screen(), ReportWellnessForEmployeesTest.numberedToday(app.screen()) && ReportWellnessForEmployeesTest.held(501));
    }

    /**
     * Scrolling for newer checks works when the only stored check is a new one the back-end has not numbered yet
     * (Id 0). Another graphics mode gives the method a sandbox of its own.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newerChecksWhenOnlyANewCheckIsStored() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("Wellness").until("manage_layout", 10).tap("manage_layout").until("WC-601", 20).idle(3000);
        DatabaseManager.getInstance().execSql("delete from " + WellnessEntity.TABLE_NAME);
        WellnessEntity check = new WellnessEntity();
        check.Id = 0L;
        check.AssessmentDate = new Date();
        ArrayList<Object> rows = new ArrayList<>();
        rows.add(check);
        DatabaseManager.getInstance().insertAll(rows);
        WellnessManager.getInstance().syncNewerWellnessChecks();
        app.idle(2000);
        assertTrue(WellnessManager.getInstance().getWellnessCount() >= 1L);
    }
}
