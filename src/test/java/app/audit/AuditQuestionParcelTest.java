package app.audit;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.quarivo.mobilepro.data.audits.AuditQuestionEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An audit question passed on in a parcel keeps its EntityId, which its answers, findings and updates are keyed by. */
@RunWith(RobolectricTestRunner.class)
public class AuditQuestionParcelTest {
    @Test
    public void questionKeepsItsEntityIdThroughAParcel() {
        AuditQuestionEntity question = new AuditQuestionEntity();
        question.EntityId = "7d3e0c1a-5b2f-4e8a-9c61-0f2d4b8a1e55";
        question.QuestionTitle = "Are the fire doors shut?";
        Parcel parcel = Parcel.obtain();
        question.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        AuditQuestionEntity restored = AuditQuestionEntity.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(question.EntityId, restored.EntityId);
        assertEquals(question.QuestionTitle, restored.QuestionTitle);
    }
}
