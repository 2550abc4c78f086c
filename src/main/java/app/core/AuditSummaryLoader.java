/*
 * Fetches an AI-generated summary for one audit finding and reports it through Callback.
 * fetchSummary checks connectivity and sends a GET built from the configured base URL. The
 * completion handler takes the Summary text of the first array element, and parseResponse splits
 * it into a title and finding lines for onSummary.
 */
package app.core;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public final class AuditSummaryLoader {

    private final Callback callback;
    private final Context context;

    public interface Callback {

        void onSummary(String title, ArrayList<String> content);

        void onEmpty();

        void onError(String errorMessage);
    }

    public AuditSummaryLoader(Context context, Callback callback) {
        Intrinsics.checkNotNullParameter(context,  "context");
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.context = context;
        this.callback = callback;
    }

    /**
     * With no network, onError fires at once and no request is sent; otherwise this returns
     * immediately and the callback runs later.
     */
    public final void fetchSummary(long auditId, String auditFindingId) {
        Intrinsics.checkNotNullParameter( auditFindingId, "auditFindingId");
        boolean connected = HttpClient.getInstance().isNetworkAvailable();

        if (!connected) {
            callback.onError("No internet connection available");
        } else {
            // auditFindingId is appended as given, with no encoding; e.g. auditId 12 and "F7" give
            // "?Auditid=12&FindingID=F7".
            String url = "?Auditid=" +auditId +
                    "&FindingID=" +auditFindingId;
            String fullUrl = AppConfig.getInstance().getBaseUrl() + "/papi/audits/GetAuditFindingCAPADtlsforAI" + url;
            Timber.Forest.i("GenAI for Audit format: %s", fullUrl);
            HttpClient.getInstance().get(fullUrl, (HttpClient.ResponseCallback) (new HttpClient.ResponseCallback() {
                public void onResponse(int responseCode, String responseBody, String error) {
                    // Runs on the network thread; onComplete reports every outcome on the main thread.
                }

                public void onComplete(int responseCode, String responseBody, String error) {
                    Timber.Forest.i("GenAI for Audit response: %s", responseBody);

                    try {
                        // A non-200 status or a null body goes to onError; a 200 with an empty
                        // array goes to onEmpty.
                        if (responseCode == 200 && responseBody != null) {
                            JSONArray returnedArray = new JSONArray(responseBody);
                            if (returnedArray.length() > 0) {
                                JSONObject objReturned = returnedArray.getJSONObject(0);
                                // A missing Summary key becomes ""; parseResponse then returns
                                // [""], so onSummary gets an empty title and no findings, not
                                // onEmpty.
                                String reply = objReturned.has("Summary") ? objReturned.getString("Summary") : "";
                                ArrayList findings = AuditSummaryLoader.this.parseResponse(reply);
                                // Index 0 always exists because parseResponse always adds the
                                // summary entry first.
                                String summary = (String) findings.get(0);
                                findings.remove(0);
                                callback.onSummary(summary, findings);
                            } else {
                                callback.onEmpty();
                            }
                        } else {
                            callback.onError("We encountered a problem to load the data, please try again");
                        }
                    } catch (JSONException e) {
                        Timber.Forest.e(e, "JSON parsing error");
                        callback.onError("Invalid response format");
                    }

                }
            }));
        }

    }

    // The first paragraph is the summary; each non-blank line of the second paragraph is a finding.
    public final ArrayList<String> parseResponse(String responseData) {
        Intrinsics.checkNotNullParameter(responseData, "responseData");
        ArrayList auditFindingsList = new ArrayList();

        try {
            // Limit 0 means any number of pieces, and split always returns at least one, even for
            // "". Only pieces 0 and 1 are read: "Title\n\n- a\n\n- b" yields ["Title", "- a"], and
            // "- b" is dropped.
            List findingparts = StringsKt.split(responseData, new String[]{"\n\n"}, false, 0);
            auditFindingsList.add(StringsKt.trim((String) findingparts.get(0)).toString());
            if (findingparts.size() > 1) {
                Iterable lines = StringsKt.split((String) findingparts.get(1), new String[]{"\n"}, false, 0);


                for(Object element : lines) {
                    String line = (String)element;
                    Timber.Forest.i("AI response " + line.length() + ": %s",  line );
                    // Whitespace-only lines are skipped; kept lines are stored trimmed.
                    if (StringsKt.trim(line).toString().length() > 0) {
                        auditFindingsList.add(StringsKt.trim(line).toString());
                    }
                }
            }
        } catch (Resources.NotFoundException e) {
            throw new RuntimeException(e);
        }

        return auditFindingsList;
    }
}
