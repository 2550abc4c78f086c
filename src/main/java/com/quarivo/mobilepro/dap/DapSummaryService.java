package com.quarivo.mobilepro.dap;

import kotlin.coroutines.Continuation;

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
  void copyEmailContent(EmailCopyData data, kotlin.jvm.functions.Function1 formCallback);

  Object saveSummary(String documentId, Continuation continuation);

  /**
   * fragmentManager may be null, because the default path passes null.
   */
  Object downloadFormContent(String text, androidx.fragment.app.FragmentManager fragmentManager, Continuation continuation);

  Object checkFormStatus(String documentId, Continuation continuation);

  Object deleteSummary(String documentId, Continuation continuation);

  Object fetchFormStatus(String documentId, Continuation continuation);

  Object loadSummary(String documentId, Continuation continuation);

  /**
   * The three booleans are positional, so callers must keep their order.
   */
  void openDocument(String documentId, String formId, boolean firstFlag, androidx.fragment.app.FragmentManager fragmentManager, boolean secondFlag, boolean thirdFlag);

  void initialize(Context context);

  androidx.lifecycle.LiveData observeEmailStatus();

  androidx.lifecycle.LiveData observeProgress();

  void sendEmailCopy(EmailCopyData data, kotlin.jvm.functions.Function1 formCallback);

  void showSummaryDialog(ArrayList items, String title, String message, androidx.fragment.app.FragmentManager fragmentManager, HashMap values, ArrayList extras);

  void uploadAttachments(List attachments, kotlin.jvm.functions.Function0 onComplete);

  abstract class DefaultImpls {
    // The fragment manager defaults to null when omitted.
    public static Object downloadFormContent$default(DapSummaryService service, String text, androidx.fragment.app.FragmentManager fragmentManager, Continuation continuation, int mask, Object handler) {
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
