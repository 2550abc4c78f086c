package incident.ui;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** D4: the summary of a vehicle incident whose driver asked for a vehicle claim offers the claim row; swiping it and confirming submits the claim to the back-end. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class SubmitVehicleClaimTest {
    @Test
    public void vehicleClaimIsSubmitted() throws Exception {
        String held = SubmitInjuryClaimTest.submitClaim("Delivery van scraped the gate post", "Claim");
        assertTrue(held, held.contains("\"ClaimStatus\":\"Submitted\""));
    }
}
