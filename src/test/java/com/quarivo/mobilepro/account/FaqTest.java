package com.quarivo.mobilepro.account;

import static org.junit.Assert.assertTrue;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login screen's FAQ link shows the answers; closing them returns to the login. */
@RunWith(RobolectricTestRunner.class)
public class FaqTest {
    @Test
    public void faqOpensFromTheLoginAndCloses() throws Exception {
        AppDriver app = AppDriver.start().idle(500).type("accessCodeInput", "DEMO").tap("submitButton").until("loginButton", 10);
        app.tap("faqLink").until("instructionView", 10);
        assertTrue(app.find("instructionView").isShown());
        app.tap("cancelButton").until("loginButton", 10);
    }
}
