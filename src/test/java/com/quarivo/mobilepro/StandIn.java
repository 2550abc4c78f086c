package com.quarivo.mobilepro;

import org.json.JSONArray;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Asks the stand-in back-end what it holds, and posts to it as another device would, signed in as the demo user. */
public final class StandIn {
    private StandIn() {
    }

    /** The stand-in's answer to the demo user's request. */
    public static String get(String path) throws Exception {
        return new String(download(path), StandardCharsets.UTF_8);
    }

    /** The bytes the stand-in serves at this path to the demo user, or null while it has none. */
    public static byte[] download(String path) throws Exception {
        HttpURLConnection c = open(path);
        if (c.getResponseCode() != 200) {
            return null;
        }
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** Posts a JSON body as the demo user; the stand-in's answer. */
    public static String post(String path, String json) throws Exception {
        HttpURLConnection c = open(path);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** What the stand-in logged: the app's posts that no list returns, and the mails it sent. */
    public static JSONArray log() throws Exception {
        return new JSONArray(get("/standin/log"));
    }

    private static HttpURLConnection open(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("mobilepro.tenant.root") + path).openConnection();
        c.setRequestProperty("Authorization", token());
        return c;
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
        c.getInputStream().readAllBytes();
        return c.getHeaderField("Authorization");
    }
}
