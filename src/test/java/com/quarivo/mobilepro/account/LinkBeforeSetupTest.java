package com.quarivo.mobilepro.account;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import app.res2.ResourceIds;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A12, before setup: a link opened while no company is configured yet asks for the access code first and is not followed. */
@RunWith(RobolectricTestRunner.class)
public class LinkBeforeSetupTest {
    @Test
    public void linkAsksForTheAccessCodeFirst() throws Exception {
        AppDriver app = AppDriver.start().idle(500);
        app.open("https://mobilepro.example/?screenname=CREATENEARMISS").idle(1000);
        assertEquals("Please configure the Example app with your Access code and try again",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(ResourceIds.toastText)).getText().toString());
        app.find("accessCodeInput");
    }
}
