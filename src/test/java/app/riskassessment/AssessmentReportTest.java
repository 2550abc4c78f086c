package app.riskassessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quarivo.mobilepro.AppDriver;
import com.quarivo.mobilepro.attachments.AttachmentFlow;
import com.quarivo.mobilepro.data.riskassessment.SearchResultEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import app.core.SecureSettings;
import app.riskassessment.attachment.RiskAssessmentListFragment;
import app.res2.ResourceIds;

/** I2: from the results, the assessment's report is downloaded as the PDF the back-end makes from it, and the user is told so, also after an open of it was cancelled. */
@RunWith(RobolectricTestRunner.class)
public class AssessmentReportTest {
    @Test
    public void reportOfAResultIsDownloadedAsPdf() throws Exception {
        AttachmentFlow.deviceStorage(); // the report's folder lies in the device storage that the app shares its files from
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        // the user has allowed the app to write to the device storage
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.tap("Risk Assessment").until("Search", 10);
        SearchRiskAssessmentsTest.firstInput(app.activity().getWindow().getDecorView()).setText("Forklift");
        app.idle(500);
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(ResourceIds.menuSearch, 0);
        // the user first opens the report and cancels while it is fetched
        app.until("openImageButton", 15).tap("openImageButton");
        ShadowDialog.getLatestDialog().findViewById(com.quarivo.mobilepro.R.id.cancelButton).performClick();
        app.idle(3000);
        app.until("downloadImageButton", 15).tap("downloadImageButton").idle(3000);
        // saved as the title and id with only letters, digits and spaces kept
        File pdf = new File(SecureSettings.riskAssessmentDirectory, "Forklift loading at dock 2901.pdf");
        assertTrue(pdf + " missing", pdf.exists());
        String text = new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1");
        assertTrue(text.startsWith("%PDF") && text.contains("JSA-901"));
        assertEquals("The risk assessment report was downloaded.", ShadowToast.getTextOfLatestToast());

        // the server sent the assessment without its date: e-mailing its report names no date
        SearchResultEntity result = results(app).get(0);
        set(result, "assessmentDate", null);
        app.tap("emailImageButton").idle(1000);
        Intent mail = app.sentOut.isEmpty() ? null : app.sentOut.get(app.sentOut.size() - 1);
        assertTrue(String.valueOf(app.sentOut), mail != null && Intent.ACTION_SEND.equals(mail.getAction())
                && mail.getStringExtra(Intent.EXTRA_TEXT).contains("Assessment Date: \n"));
    }

    private static java.util.List<SearchResultEntity> results(AppDriver app) throws Exception {
        for (Fragment f : ((FragmentActivity) app.activity()).getSupportFragmentManager().getFragments()) {
            if (f instanceof RiskAssessmentListFragment) {
                Field field = RiskAssessmentListFragment.class.getDeclaredField("searchResults");
                field.setAccessible(true);
                return (java.util.List<SearchResultEntity>) field.get(f);
            }
        }
        throw new AssertionError("no results screen");
    }

    /** Sets a field of the result as the server's JSON would have filled it. */
    private static void set(SearchResultEntity result, String name, Object value) throws Exception {
        Field field = SearchResultEntity.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(result, value);
    }
}
