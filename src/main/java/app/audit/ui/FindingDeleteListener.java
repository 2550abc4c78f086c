/*
 * Handles confirmation of deleting a finding for one audit question. It flags the question and
 * broadcasts Finding_Delete carrying the question's ProgramQuestionPK, or else its EntityId. It
 * then deletes the matching finding rows and schedules FindingDeleteRefreshTask one second later
 * to refresh the fragment's question controls.
 */
package app.audit.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quarivo.mobilepro.data.audits.AuditFindingEntity;
import com.quarivo.mobilepro.data.audits.AuditQuestionEntity;

import app.core.DatabaseManager;

class FindingDeleteListener implements DialogInterface.OnClickListener {
    final AuditModuleDetailFragment fragment;

    final AuditQuestionEntity question;

    FindingDeleteListener(AuditModuleDetailFragment fragment, AuditQuestionEntity question) {
        this.fragment = fragment;
        this.question = question;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (question != null) {
            question.IsQuestionFindingDeleteYN = Boolean.TRUE;

            Intent findingIntent = new Intent("Finding_Delete");
            // A PK of 0 counts as missing, so the EntityId is sent instead; with neither, the
            // broadcast carries no extra.
            if (question.ProgramQuestionPK != null && question.ProgramQuestionPK != 0) {
                findingIntent.putExtra("Finding_Delete", String.valueOf(question.ProgramQuestionPK));
            } else if (question.EntityId != null) {
                findingIntent.putExtra("Finding_Delete", question.EntityId);
            }

            LocalBroadcastManager.getInstance(fragment.getContext()).sendBroadcast(findingIntent);

            // Rows are deleted by EntityId when the PK is null or 0.
            if (question.ProgramQuestionPK != null && question.ProgramQuestionPK != 0) {
                DatabaseManager.getInstance().execSql(AuditFindingEntity.deleteByProgramQuestionPK(question.ProgramQuestionPK));
            } else {
                DatabaseManager.getInstance().execSql(AuditFindingEntity.deleteByQuestionEntityId(question.EntityId));
            }

            (new Handler()).postDelayed(new FindingDeleteRefreshTask(this), 1000L);
        }
    }
}
