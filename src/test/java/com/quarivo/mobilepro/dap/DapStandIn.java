package com.quarivo.mobilepro.dap;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Reads what the stand-in server holds, as the app's server would answer it. */
final class DapStandIn {
    private DapStandIn() {
    }

    /** The stand-in's record list of the form, read as the demo user. */
    static String records(String formUid) throws Exception {
        String root = System.getProperty("mobilepro.tenant.root");
        byte[] hash = MessageDigest.getInstance("SHA-256").digest("demo123".getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) {
            hex.append(String.format("%02x", b));
        }
        HttpURLConnection auth = (HttpURLConnection) new URL(root + "/papi/auth/").openConnection();
        auth.setRequestMethod("POST");
        auth.setDoOutput(true);
        auth.setRequestProperty("Content-Type", "application/json");
        auth.getOutputStream().write(("{\"Username\":\"demo\",\"Password\":\"" + hex + "\",\"Algorithm\":\"SHA256\"}").getBytes(StandardCharsets.UTF_8));
        String token = auth.getHeaderField("Authorization");
        HttpURLConnection list = (HttpURLConnection) new URL(root + "/dapi/data/list/?formUid=" + formUid).openConnection();
        list.setRequestProperty("Authorization", token);
        return new String(list.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
