package app.riskassessment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;

import androidx.appcompat.widget.Toolbar;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import app.core.SecureSettings;
import app.res2.ResourceIds;

/** I2: from the results, the assessment's report is downloaded as the PDF the back-end makes from it, and the user is told so, also after an open of it was cancelled. */
@RunWith(RobolectricTestRunner.class)
public class AssessmentReportTest {
    @Test
    public void reportOfAResultIsDownloadedAsPdf() throws Exception {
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
    }
}
