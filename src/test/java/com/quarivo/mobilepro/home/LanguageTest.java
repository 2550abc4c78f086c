package com.quarivo.mobilepro.home;

import static org.junit.Assert.assertEquals;

import com.quarivo.mobilepro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.core.LanguageManager;
import app.core.SecureSettings;

/** Settings, Language: the tenant's languages are listed; picking one and Done makes it the app's language and relabels the screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp") // a phone tall enough to show the whole drawer menu
public class LanguageTest {
    @Test
    public void pickingFrenchMakesItCurrent() throws Exception {
        AppDriver app = Drawer.open(AppDriver.loggedIn("demo", "demo123"), "Settings");
        app.tap("Language").until("Français", 10);
        Drawer.pickRow(app, "French");
        app.tap("Done").until("Langue", 10); // the settings screen, relabelled in French
        assertEquals("fr-fr", LanguageManager.getInstance().getCurrentLanguage().Code);
        assertEquals("fr-fr", SecureSettings.getInstance().getConfigValue("LastLanguage"));
        // back to English, as the stand-in keeps the user's choice for the next login
        app.tap("Langue").until("English", 10);
        Drawer.pickRow(app, "English");
        app.tap("Terminé").until("Language", 10);
        assertEquals("en-us", LanguageManager.getInstance().getCurrentLanguage().Code);
    }
}
