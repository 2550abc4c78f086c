package app.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Query parameters an upload or delete request adds to its URL (HttpClient.ApiCallback.addParams).
 * Values are kept as given: callers that need a value encoded encode it themselves, so the
 * query string is appended without encoding it again.
 */
public class RequestParams {

    private final List<String[]> params = new ArrayList<>();

    public void add(String key, String value) {
        if (key != null && value != null) {
            params.add(new String[]{key, value});
        }
    }

    public boolean isEmpty() {
        return params.isEmpty();
    }

    /**
     * "key=value" pairs joined with '&', in the order they were added.
     */
    @Override
    public String toString() {
        StringBuilder query = new StringBuilder();
        for (String[] param : params) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(param[0]).append('=').append(param[1]);
        }
        return query.toString();
    }
}
