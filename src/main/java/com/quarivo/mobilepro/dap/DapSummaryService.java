package com.quarivo.mobilepro.dap;

import C5.d_2;

import android.content.Context;

import com.quarivo.mobilepro.dap.ui.summery.EmailCopyData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Summary, form and email operations keyed by document id. Progress and email status are exposed
 * as observable holders.
 */
public interface DapSummaryService {
  void copyEmailContent(EmailCopyData data, K5.l_2 formCallback);

  Object saveSummary(String documentId, d_2 continuation);

  /**
   * fragmentManager may be null, because the default path passes null.
   */
  Object downloadFormContent(String text, androidx.fragment.app.u_2 fragmentManager, d_2 continuation);

  Object checkFormStatus(String documentId, d_2 continuation);

  Object deleteSummary(String documentId, d_2 continuation);

  Object fetchFormStatus(String documentId, d_2 continuation);

  Object loadSummary(String documentId, d_2 continuation);

  /**
   * The three booleans are positional, so callers must keep their order.
   */
  void openDocument(String documentId, String formId, boolean firstFlag, androidx.fragment.app.u_2 fragmentManager, boolean secondFlag, boolean thirdFlag);

  void initialize(Context context);

  androidx.lifecycle.r_2 observeEmailStatus();

  androidx.lifecycle.r_2 observeProgress();

  void sendEmailCopy(EmailCopyData data, K5.l_2 formCallback);

  void showSummaryDialog(ArrayList items, String title, String message, androidx.fragment.app.u_2 fragmentManager, HashMap values, ArrayList extras);

  void uploadAttachments(List attachments, K5.a_2 onComplete);

  abstract class DefaultImpls {
    // The fragment manager defaults to null when omitted.
    public static Object downloadFormContent$default(DapSummaryService service, String text, androidx.fragment.app.u_2 fragmentManager, d_2 continuation, int mask, Object handler) {
      if (handler != null) {
        throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: downloadFormContent");
      } else {
        // Bit 2 stands for fragmentManager, the second parameter. text and continuation are always
        // passed through unchanged.
        if ((mask & 2) != 0) {
          fragmentManager = null;
        }

        return service.downloadFormContent(text, fragmentManager, continuation);
      }
    }
  }
}
