package app.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.textfield.TextInputLayout;
import com.quarivo.mobilepro.AppDriver;
import com.quarivo.mobilepro.ui.components.audit.AuditQuestion;
import com.quarivo.mobilepro.ui.components.audit.AuditSection;

import java.lang.reflect.Field;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

import app.res2.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** C3: an audit of the list opens its questionnaire: its section and, in it, the question with the answer and comment given. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class PerformAuditTest {
    @Test
    public void auditOpensItsSectionsAndQuestions() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        app.tap("Audits").until("manageAuditsLayout", 10).tap("manageAuditsLayout");
        ManageAuditsTest.showProgram(app, "Quarterly fire safety audit");
        app.touch("Quarterly fire safety audit").until("Exits", 15);
        app.touch("Exits").until("1 Are all exits clear?", 15);
        // the question carries the back-end's answer and comment; the section its program status
        assertTrue(app.screen(), app.shows("Pallets at exit 3") && app.shows("In progress"));

        // the section comment drops the forbidden characters of a pasted text and keeps the rest; once the
        // questionnaire is closed its question rows leave no finding receivers behind
        AuditSection section = find(app.activity().findViewById(android.R.id.content), AuditSection.class);
        TextInputLayout comment = (TextInputLayout) section.findViewById(ResourceIds.commentViewWrapper);
        comment.getEditText().setText("Ramp <left> open/shut");
        assertEquals("Ramp left openshut", comment.getEditText().getText().toString());
        // the question comment likewise
        TextInputLayout questionComment = (TextInputLayout) find(section.getRootView(), AuditQuestion.class).findViewById(ResourceIds.comments_layout);
        questionComment.getEditText().setText("Cone <3> moved\\back");
        assertEquals("Cone 3 movedback", questionComment.getEditText().getText().toString());

        assertTrue(receivers().containsKey("Finding_Delete"));
        app.back().idle(1000).back().idle(1000);
        assertFalse(app.screen(), app.shows("1 Are all exits clear?"));
        assertFalse(receivers().containsKey("Finding_Delete") || receivers().containsKey("Finding_Retain"));
    }

    private static Map<?, ?> receivers() throws Exception {
        Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        return (Map<?, ?>) actions.get(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()));
    }

    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
