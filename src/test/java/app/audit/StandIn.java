package app.audit;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Reads what the stand-in back-end holds, signed in as the demo user. */
final class StandIn {
    static String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("mobilepro.tenant.root") + path).openConnection();
        c.setRequestProperty("Authorization", token());
        return read(c.getInputStream());
    }

    /** The audit programs the back-end answers to the app's list request. */
    static String programs() throws Exception {
        return get("/papi/audits/Programs?&dateTo=2100-01-01&limit=100");
    }

    private static String token() throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-256").digest("demo123".getBytes(StandardCharsets.UTF_8));
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("mobilepro.tenant.root") + "/papi/auth/").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"Username\":\"demo\",\"Password\":\"" + String.format("%064x", new BigInteger(1, d)) + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        read(c.getInputStream());
        return c.getHeaderField("Authorization");
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        in.close();
        return out.toString(StandardCharsets.UTF_8);
    }
}
