/*
 * StandInServer: a stand-in for the app's back-end servers (product "papi", LMS, risk assessment, DAP
 * forms, Insight login), used for local runs and tests. It holds state in memory, starts from a seed
 * file, checks credentials, keeps what the app posts and answers lists from that and the seed.
 * Java 17, JDK only (com.sun.net.httpserver). No package, so it runs as a single source file:
 *
 *   java stubs/server/StandInServer.java <port> [seedfile]      (seed defaults to stubs/server/seed.json)
 *
 * It listens on 127.0.0.1:<port> only. A restart starts over from the seed.
 *
 * How the app is pointed at it: through data. GET /papi/tenant/code/{accessCode} returns the tenant
 * record, and every base URL in it points back at this server. The host comes from the request's Host
 * header, so with "adb reverse tcp:P tcp:P" the URLs are http://127.0.0.1:P. AppConfig keeps the record
 * and answers its getters from it:
 *   {"Id":1001, "Code":"DEMO", "Name":"Demo Company", "ProductName":"...", "SSOEnabled":false, "IsPureSSO":"No",
 *    "MaxLoginAttempts":5, "LockMinutes":15,
 *    "BaseUrl":      "http://127.0.0.1:P"       getBaseUrl() / baseUrl     (the code appends /papi, /lms, /ra)
 *    "ServerUrl":    "http://127.0.0.1:P"       getServerUrl() / serverUrl (/papi/sync, /data/list/, /files/view)
 *    "PapiBaseUrl", "SqlProviderUrl", "AttachmentBaseUrl" (ApiConfigHolder), "LmsBaseUrl", "RaBaseUrl": the same root
 *    "DapApiUrl":    "http://127.0.0.1:P/dapi"  getDapApiUrl(); "ApiUrl" = apiUrl; "ApiBaseUrl" = getApiBaseUrl()
 *    "ProductServiceURL", "DAPServiceURL", "MapiServiceURL": the same roots, for the endPoitns table
 *    "PublicKeyModulus", "PublicKeyExponent": base64 RSA key; SSOEnabled tenants log in with Algorithm "RSA"
 *    "OAuthLogin": null, or {"cliendId","loginUrl","logOutUrl","discoveryUrl","authTypeId","baseurl","domainNameUrl"}}
 *    (tenant SSO: its identity provider is this server's /oauth2/authorize, /oauth2/token and /logout, over HTTPS as AppAuth requires)
 * Every route is also served under the /dapi and /product22_1 prefixes, and with doubled or trailing slashes.
 *
 * Token (POST /papi/auth/, or POST /papi/v1/generatetoken with a token from /oauth2/token): "<base64url {"alg":"none"}>.<base64url claims>."
 * The claims are sub, UserId, unique_name, email, the hub user and tenant ids (under the claim names UserInfoParser reads), cid, iat, exp
 * and Authz {UserId, Groups, ModulePermissions [{ModuleId, PermissionsMask, Roles}]}. The token comes back
 * in the Authorization response header and as "Token" in the body. It is accepted raw or after "Bearer ",
 * and only while this server remembers issuing it. Other routes need it when the seed says RequireAuth.
 * Wrong password: 401 {"ErrorMessage":"InvalidCredentials"}. The app then posts /papi/user/loginattempt,
 * which counts failures. At MaxLoginAttempts the account locks for LockMinutes, and the reply is
 * "msgAccountCurrentlyLockedForWrongLoginAttempt:<yyyyMMdd'T'HHmmss'Z'>" (no colon inside, since the app splits on ':').
 * Errors use the shape {"HttpStatusCode","HttpStatus","ErrorMessage","StackTrace"}.
 * Permission masks per module, in users and the token: 1 view, 2 add, 4 update, 8 delete.
 */

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.interfaces.RSAPublicKey;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    static final Object LOCK = new Object();
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    static final DateTimeFormatter LOCK_STAMP = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'").withZone(ZoneOffset.UTC);
    static final ThreadLocal<String> BASE = new ThreadLocal<>();
    static String tlsBase;
    static final String[] PUBLIC = {"/papi/tenant/", "/papi/auth", "/papi/v1/generatetoken", "/papi/languages", "/papi/labels/login",
            "/papi/user/forgotpassword/", "/papi/user/forgotusername/", "/papi/device/register", "/papi/user/changepassword",
            "/papi/user/changetemppassword", "/papi/user/resetdata/", "/papi/user/userdata/", "/papi/user/loginattempt",
            "/papi/v1/version/forceupdate/", "/papi/user/name/", "/papi/v1/user/wrongloginattempt/", "/files/view/", "/insight/",
            "/cognos/", "/lms/player", "/standin/log", "/oauth2/", "/logout"};
    /** Entity type, key of the serial number the server gives a new record, its prefix. */
    static final String[][] SERIALS = {{"ReportIncident", "IncidentID", "INC-"}, {"AuditProgram", "AuditInternalId", "AUD-"},
            {"WellnessCheck", "WellnessId", "WC-"}, {"ActionItem", "ActionItemID", "AI-"}, {"FindingsList", "FindingId", "F-"}};
    /** Arrays the app requires in each list record. */
    static final Map<String, String[]> REQUIRED = Map.of(
            "BBSObservation", new String[]{"Behaviors", "IndividualsObserved", "Observers", "ActionItems"},
            "ReportIncident", new String[]{"ActionItems", "SummaryAttachments"},
            "AuditProgram", new String[]{"AuditSections", "FindingsList", "ActionItemList", "ActionItems"},
            "WellnessCheck", new String[]{"ActionsTaken", "BodyPartsOfConcern", "PreviouslyReportedWellnessChecks"});

    static Map<String, Object> seed;
    static final Map<String, Map<String, Map<String, Object>>> store = new HashMap<>();
    static final Map<String, List<Object>> deleted = new HashMap<>();
    static final Map<String, Map<String, Object>> batches = new HashMap<>();
    static final Map<String, Blob> files = new HashMap<>();
    static final Map<String, Map<String, Object>> sessions = new HashMap<>();
    static final Map<String, Integer> failures = new HashMap<>();
    static final Map<String, Long> lockedUntil = new HashMap<>();
    static final Map<String, String[]> resetTokens = new HashMap<>();
    static final Map<String, String> otherTokens = new HashMap<>();
    static final Map<String, Map<String, Object>> codes = new HashMap<>();
    static final Map<String, Map<String, Object>> dapData = new LinkedHashMap<>();
    static final Map<String, Map<String, Object>> dapDeleted = new LinkedHashMap<>();
    /** What the app posts that no list returns, and the mails sent (there is no mail server here): GET /standin/log reads it. */
    static final List<Object> log = new ArrayList<>();
    static long nextId = 5000;
    static String revision;
    static KeyPair rsa;
    static int port;

    record Blob(String name, byte[] data, Map<String, Object> meta) {}

    record Resp(int code, String type, byte[] body, Map<String, String> headers) {}

    public static void main(String[] args) throws Exception {
        port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        Path seedPath = Path.of(args.length > 1 ? args[1] : "stubs/server/seed.json");
        if (!Files.exists(seedPath) && args.length < 2) seedPath = Path.of("seed.json");
        seed = map(Json.parse(Files.readString(seedPath)));
        seed = map(resolve(seed, map(resolve(seed.get("Shared"), Map.of()))));
        for (Map.Entry<String, Object> e : map(seed.get("Records")).entrySet()) {
            for (Object rec : list(e.getValue())) saveRecord(null, e.getKey(), "Add", map(rec), null, true);
        }
        for (Object rec : list(map(seed.get("Dap")).get("Records"))) dapData.put(str(map(rec), "Uid"), map(rec));
        for (Map.Entry<String, Object> e : map(seed.get("Files")).entrySet()) {
            files.put(e.getKey(), new Blob(e.getKey(), Base64.getDecoder().decode(str(e.getValue())), M("Name", e.getKey())));
        }
        revision = now();
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        rsa = gen.generateKeyPair();
        // The report portal's client (app/insight/LoginManager) opens its service address over TLS only: the same routes
        // are served over HTTPS too, with a certificate made here. The key store doubles as the client's trust store.
        Path keys = Path.of(System.getProperty("java.io.tmpdir"), "standin-" + port + ".p12");
        Files.deleteIfExists(keys);
        new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-keystore", keys.toString(),
                "-storetype", "PKCS12", "-storepass", "standin", "-alias", "standin", "-keyalg", "RSA", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1", "-validity", "30").inheritIO().start().waitFor();
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(Files.newInputStream(keys), "standin".toCharArray());
        KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        km.init(store, "standin".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(km.getKeyManagers(), null, null);
        HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tls.setHttpsConfigurator(new HttpsConfigurator(ssl));
        tls.createContext("/", StandInServer::handle);
        tls.setExecutor(Executors.newFixedThreadPool(2));
        tls.start();
        tlsBase = "https://127.0.0.1:" + tls.getAddress().getPort();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StandInServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("StandInServer listening on http://127.0.0.1:" + port + " and " + tlsBase + " (seed " + seedPath + ", trust store " + keys + ")");
    }

    // ------------------------------------------------------------------------------------------------
    // HTTP plumbing

    static void handle(HttpExchange ex) throws IOException {
        Resp out;
        Req r = null;
        try {
            r = new Req(ex);
            synchronized (LOCK) {
                BASE.set(r.base);
                out = route(r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = error(500, "Internal Server Error", String.valueOf(e));
        }
        if (out == null) out = error(404, "Not Found", "No route for " + r.method + " " + r.path);
        System.out.println(Instant.now() + " " + (r == null ? "?" : r.method + " " + r.rawUri) + " -> " + out.code);
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", out.type);
        out.headers.forEach(h::set);
        ex.sendResponseHeaders(out.code, out.body.length == 0 ? -1 : out.body.length);
        if (out.body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out.body);
            }
        }
        ex.close();
    }

    static final class Req {
        final String method, path, lp, rawUri, base;
        final Map<String, String> q = new HashMap<>();
        final Headers h;
        final byte[] body;
        Map<String, Object> user;
        Long locationId;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod().toUpperCase();
            h = ex.getRequestHeaders();
            URI u = ex.getRequestURI();
            rawUri = u.toString();
            String p = u.getScheme() == null && u.getRawAuthority() != null ? "/" + u.getRawAuthority() + u.getRawPath() : u.getRawPath();
            p = p.replaceAll("/{2,}", "/");
            for (String pre : new String[]{"/product22_1", "/dapi"}) {
                if (p.toLowerCase().startsWith(pre + "/") || p.equalsIgnoreCase(pre)) p = p.substring(pre.length());
            }
            if (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
            path = p;
            lp = p.toLowerCase();
            if (u.getRawQuery() != null) {
                for (String kv : u.getRawQuery().split("&")) {
                    if (kv.isEmpty()) continue;
                    int i = kv.indexOf('=');
                    q.put(dec(i < 0 ? kv : kv.substring(0, i)).toLowerCase(), i < 0 ? "" : dec(kv.substring(i + 1)));
                }
            }
            body = ex.getRequestBody().readAllBytes();
            String host = h.getFirst("Host");
            base = "http://" + (host != null ? host : "127.0.0.1:" + port);
        }

        boolean at(String m, String p) { return method.equals(m) && lp.equals(p.toLowerCase()); }

        boolean under(String m, String p) { return method.equals(m) && lp.startsWith(p.toLowerCase()) && lp.length() > p.length(); }

        String rest(String p) { return dec(path.substring(p.length())); }

        String text() { return new String(body, StandardCharsets.UTF_8); }

        Object json() { return Json.parse(text()); }

        String qs(String k) { String v = q.get(k.toLowerCase()); return v == null || v.isEmpty() || v.equals("null") ? null : v; }

        String header(String k) { String v = h.getFirst(k); return v == null || v.isEmpty() ? null : v; }
    }

    static Resp ok(Object json) { return new Resp(200, "application/json; charset=utf-8", Json.write(json).getBytes(StandardCharsets.UTF_8), new HashMap<>()); }

    static Resp raw(int code, String type, byte[] body) { return new Resp(code, type, body, new HashMap<>()); }

    static Resp text(int code, String type, String body) { return raw(code, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8)); }

    static Resp error(int code, String status, String message) {
        Resp r = ok(M("HttpStatusCode", code, "HttpStatus", status, "ErrorMessage", message, "StackTrace", null));
        return new Resp(code, r.type, r.body, r.headers);
    }

    // ------------------------------------------------------------------------------------------------
    // Routing

    static Resp route(Req r) throws Exception {
        String token = r.header("Authorization");
        if (token != null && token.regionMatches(true, 0, "Bearer ", 0, 7)) token = token.substring(7).trim();
        Map<String, Object> s = token == null ? null : sessions.get(token);
        if (s != null && lng(s.get("Exp")) < Instant.now().getEpochSecond()) {
            sessions.remove(token);
            s = null;
        }
        if (s != null) r.user = userById(s.get("UserId"));
        if (r.user == null && Boolean.FALSE.equals(seed.get("RequireAuth"))) r.user = map(list(seed.get("Users")).get(0));
        String loc = r.header("LocationId");
        r.locationId = loc != null && lng(loc) > 0 ? Long.valueOf(lng(loc)) : r.user == null ? null : Long.valueOf(lng(r.user.get("Location")));
        boolean isPublic = false;
        for (String p : PUBLIC) isPublic |= r.lp.startsWith(p) || (r.lp + "/").equals(p);
        if (r.user == null && !isPublic && !Boolean.FALSE.equals(seed.get("RequireAuth"))) {
            return error(401, "Unauthorized", token == null ? "Missing required header 'Authorization'" : "Invalid or expired token");
        }
        Resp out = routeAccount(r);
        if (out == null) out = routeFoundation(r);
        if (out == null) out = routeOutbox(r);
        if (out == null) out = routeModules(r);
        if (out == null) out = routeDap(r);
        if (out == null && r.method.equals("GET") && map(seed.get("Static")).containsKey(r.lp)) out = ok(map(seed.get("Static")).get(r.lp));
        return out;
    }

    // ------------------------------------------------------------------------------------------------
    // Tenant, sign-in, user account

    static Resp routeAccount(Req r) throws Exception {
        if (r.under("GET", "/papi/tenant/code/")) {
            String code = r.rest("/papi/tenant/code/");
            for (Object t : list(seed.get("Tenants"))) if (same(map(t).get("AccessCode"), code)) return ok(tenantReply(map(t), r));
            return error(404, "Not Found", "msgInvalidAccessCode");
        }
        if (r.under("GET", "/papi/tenant/")) {
            String id = r.rest("/papi/tenant/");
            for (Object t : list(seed.get("Tenants"))) if (same(map(t).get("Id"), id)) return ok(tenantReply(map(t), r));
            return error(404, "Not Found", "Unknown tenant " + id);
        }
        if (r.at("POST", "/papi/auth")) {
            Map<String, Object> b = map(r.json());
            String name = str(b, "Username");
            String locked = lockMessage(name);
            if (locked != null) return error(401, "Unauthorized", locked);
            Map<String, Object> u = userByName(name);
            if (u == null || !passwordMatches(u, str(b, "Password"), str(b, "Algorithm"))) return error(401, "Unauthorized", "InvalidCredentials");
            return loginReply(u, r);
        }
        if (r.at("POST", "/papi/v1/generatetoken")) {
            // The identity provider's token (below) is taken only while it is one the provider issued.
            String who = otherTokens.getOrDefault(str(map(r.json()), "otoken"), "");
            if (!who.startsWith("idp:")) return error(401, "Unauthorized", "msgUnauthorizedMobileSSOUser");
            return loginReply(userById(who.substring(4)), r);
        }
        // The company's identity provider for single sign-on (tenant "OAuthLogin": baseurl = /oauth2/authorize, domainNameUrl =
        // /oauth2/token): a sign-in form that checks the user's password and sends the browser back to the app's redirect
        // with a code; the code (with its PKCE verifier) is exchanged once for an access token and an ID token.
        if (r.at("GET", "/oauth2/authorize") || r.at("POST", "/oauth2/authorize")) {
            Map<String, String> f = form(r.text());
            Map<String, Object> u = userByName(f.get("username"));
            if (u == null || !str(u, "Password").equals(f.get("password"))) {
                return text(200, "text/html", "<html><body><form method=\"post\"><input name=\"username\"><input name=\"password\" type=\"password\">"
                        + "<button>Sign in</button></form></body></html>");
            }
            String code = newToken();
            // The authorization request's response_type and scope are never read: any request
            // whose username and password match gets a code. An OAuth 2.0 authorization server, by
            // contrast, requires response_type=code and answers a missing or unsupported value
            // with an error.
            codes.put(code, M("UserId", u.get("Id"), "ClientId", r.qs("client_id"), "RedirectUri", r.qs("redirect_uri"),
                    "Challenge", r.qs("code_challenge"), "Nonce", r.qs("nonce")));
            Resp out = raw(302, "text/plain", new byte[0]);
            out.headers.put("Location", r.qs("redirect_uri") + "?code=" + code + "&state=" + URLEncoder.encode(first(r.qs("state"), ""), StandardCharsets.UTF_8));
            return out;
        }
        if (r.at("POST", "/oauth2/token")) {
            // grant_type is not read here, so any form that carries a valid code is exchanged. An
            // OAuth 2.0 token endpoint requires grant_type=authorization_code for this exchange.
            Map<String, String> f = form(r.text());
            Map<String, Object> c = codes.remove(String.valueOf(f.get("code")));
            String verifier = f.get("code_verifier");
            // A stored challenge is always checked as S256, the unpadded base64url SHA-256 of the
            // verifier, because code_challenge_method is neither kept nor read. A client that uses
            // the plain method, or sends no method (which PKCE treats as plain), therefore gets
            // invalid_grant here, where a PKCE server would compare the verifier as it is.
            if (c == null || !same(c.get("RedirectUri"), f.get("redirect_uri")) || !same(c.get("ClientId"), f.get("client_id"))
                    || (c.get("Challenge") != null && (verifier == null || !str(c, "Challenge").equals(
                    b64(MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII)), true))))) {
                Resp out = ok(M("error", "invalid_grant"));
                return new Resp(400, out.type, out.body, out.headers);
            }
            Map<String, Object> u = userById(c.get("UserId"));
            long nowSec = Instant.now().getEpochSecond();
            // The ID token has the header alg none and an empty signature part, whereas an OpenID
            // Connect provider signs its ID tokens. Its claims follow the usual set: iss is the
            // HTTPS address, sub is the username, aud is the client id, exp is one hour after iat,
            // and nonce is the one sent to the authorization request.
            String id = b64("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8), true) + "." + b64(Json.write(M("iss", tlsBase,
                    "sub", u.get("Username"), "aud", c.get("ClientId"), "email", u.get("Email"), "iat", nowSec, "exp", nowSec + 3600,
                    "nonce", c.get("Nonce"))).getBytes(StandardCharsets.UTF_8), true) + ".";
            String access = newToken();
            otherTokens.put(id, "idp:" + u.get("Id"));
            otherTokens.put(access, "idp:" + u.get("Id"));
            return ok(M("access_token", access, "id_token", id, "token_type", "Bearer", "expires_in", 3600));
        }
        if (r.at("GET", "/logout")) {
            // The provider's sign-out page ends its own session (this stand-in keeps none) and sends the browser back to the app.
            if (r.qs("client_id") == null || r.qs("logout_uri") == null) return error(400, "Bad Request", "client_id and logout_uri are required");
            Resp out = raw(302, "text/plain", new byte[0]);
            out.headers.put("Location", r.qs("logout_uri"));
            return out;
        }
        if (r.at("POST", "/papi/user/loginattempt")) {
            Map<String, Object> b = map(r.json());
            String name = String.valueOf(str(b, "UserName")).toLowerCase();
            log.add(M("LoginAttempt", b, "At", now()));
            if ("1".equals(str(b, "IsLoginSuccess"))) {
                failures.remove(name);
                return ok(M("Status", "Success"));
            }
            if (lockMessage(name) != null) return ok(M("Status", lockMessage(name)));
            int n = failures.merge(name, 1, Integer::sum);
            Map<String, Object> t = tenant();
            if (n >= lng(t.getOrDefault("MaxLoginAttempts", 5L))) {
                failures.remove(name);
                lockedUntil.put(name, Instant.now().getEpochSecond() + 60 * lng(t.getOrDefault("LockMinutes", 15L)));
                return ok(M("Status", lockMessage(name)));
            }
            return ok(M("Status", "msgEnterValidCredential"));
        }
        if (r.under("GET", "/papi/v1/user/wrongloginattempt/")) {
            String name = r.rest("/papi/v1/user/wrongloginattempt/").toLowerCase();
            return ok(M("UserName", name, "WrongLoginAttempts", failures.getOrDefault(name, 0), "MaxLoginAttempts",
                    tenant().getOrDefault("MaxLoginAttempts", 5L), "IsLocked", lockMessage(name) != null, "Status", lockMessage(name)));
        }
        if (r.under("GET", "/papi/user/name/") || r.under("GET", "/papi/user/forgotpassword/")) {
            String name = r.rest(r.lp.startsWith("/papi/user/name/") ? "/papi/user/name/" : "/papi/user/forgotpassword/");
            Map<String, Object> u = userByName(name);
            if (u == null) return ok(M("Status", "InvalidUserName"));
            String t = newToken();
            resetTokens.put(t, new String[]{str(u, "Username"), String.valueOf(Instant.now().getEpochSecond())});
            mail(str(u, "Email"), "?screenname=Changepass&token=" + t);
            return ok(M("Status", "EmailSentSuccessfully"));
        }
        if (r.under("GET", "/papi/user/forgotusername/")) {
            String email = r.rest("/papi/user/forgotusername/");
            for (Object o : list(seed.get("Users"))) {
                if (!same(map(o).get("Email"), email)) continue;
                String t = newToken();
                resetTokens.put(t, new String[]{str(map(o), "Username"), String.valueOf(Instant.now().getEpochSecond())});
                mail(email, "?screenname=login&token=" + t);
                return ok(M("Status", "Success"));
            }
            return ok(M("Status", "InvalidEmail"));
        }
        if (r.at("GET", "/standin/log")) {
            return ok(log);
        }
        if (r.at("POST", "/standin/lookup")) {
            // An administrator changes one value of the reference data served from the seed (a label, a lookup entry),
            // named by its path: {"Path": ["Labels", "9", "lblSettings"], "Value": "..."}; the answer holds the value it replaced.
            Map<String, Object> b = map(r.json());
            List<Object> path = list(b.get("Path"));
            Object at = seed;
            for (Object k : path.subList(0, path.size() - 1)) at = at instanceof List ? list(at).get((int) lng(k)) : map(at).get(str(k));
            Object key = path.get(path.size() - 1);
            return ok(M("Value", at instanceof List ? list(at).set((int) lng(key), b.get("Value")) : map(at).put(str(key), b.get("Value"))));
        }
        if (r.under("GET", "/papi/user/resetdata/") || r.under("GET", "/papi/user/userdata/")) {
            boolean reset = r.lp.startsWith("/papi/user/resetdata/");
            String[] t = resetTokens.get(r.rest(reset ? "/papi/user/resetdata/" : "/papi/user/userdata/"));
            String prefix = reset ? "msgResetPassword" : "msgForgotUserName";
            if (t == null) return ok(M("Description", prefix + "Invalid"));
            if (Instant.now().getEpochSecond() - Long.parseLong(t[1]) > 86400) return ok(M("Description", prefix + "Expired"));
            Map<String, Object> u = userByName(t[0]);
            return ok(M("Description", "Success", "UserId", u.get("Id"), "Username", u.get("Username")));
        }
        if (r.at("POST", "/papi/user/changepassword") || r.at("POST", "/papi/user/changetemppassword")) {
            Map<String, Object> b = map(r.json());
            boolean temp = r.lp.endsWith("changetemppassword");
            Map<String, Object> u = b.get("Username") != null ? userByName(str(b, "Username")) : userById(b.get("userId"));
            String[] t = b.get("Token") == null ? null : resetTokens.get(str(b, "Token"));
            boolean allowed = u != null && (t != null ? same(t[0], u.get("Username")) : same(u.get("Password"), b.get("OldPassword")));
            if (!allowed) return ok(M("Status", temp ? "msgPasswordFailure" : "Error"));
            if (same(u.get("Password"), b.get("Password"))) return ok(M("Status", "msgPasswordNotMatchedWithLast:1"));
            u.put("Password", str(b, "Password"));
            u.put("Status", "Active");
            u.put("AccessLevel", null); // a new password starts a new expiry period
            if (t != null) resetTokens.remove(str(b, "Token"));
            return ok(M("Status", "Saved"));
        }
        if (r.at("POST", "/papi/device/register")) {
            log.add(M("Device", r.json(), "At", now()));
            return ok(M("Status", "Success"));
        }
        if (r.at("GET", "/papi/user/icon")) {
            return r.user.get("Icon") == null ? error(404, "Not Found", "No icon") : ok(M("Content", r.user.get("Icon")));
        }
        if (r.at("POST", "/papi/user/icon")) {
            r.user.put("Icon", str(map(r.json()), "Content"));
            return ok(M("Status", "Success"));
        }
        if (r.at("POST", "/papi/user/saveuserlanguasepreference")) {
            Map<String, Object> b = map(r.json());
            for (Object l : list(seed.get("Languages"))) if (same(map(l).get("Id"), b.get("CultureId"))) r.user.put("LanguageCode", map(l).get("Code"));
            return ok(M("Status", "Success"));
        }
        if (r.at("GET", "/papi/user/getcurrentuserdetails")) {
            return ok(M("UserName", r.user.get("Username"), "Password", b64(str(r.user, "Password").getBytes(StandardCharsets.UTF_8), false)));
        }
        if (r.at("POST", "/insight/auth")) {
            Map<String, Object> b = map(r.json());
            Map<String, Object> global = map(map(seed.get("Settings")).get("0"));
            if (!same(global.get("ServiceUserName"), b.get("Username")) || !same(global.get("ServicePassword"), b.get("Password"))) {
                return error(401, "Unauthorized", "Wrong service credentials");
            }
            String t = newToken();
            otherTokens.put(t, "insight");
            Resp out = ok(M("Status", "Success"));
            out.headers.put("Authorization", t);
            return out;
        }
        if (r.at("POST", "/insight/session")) {
            Map<String, Object> b = map(r.json());
            Map<String, Object> u = userByName(str(b, "UserName"));
            if (!"insight".equals(otherTokens.get(r.header("Authorization"))) || u == null || !same(u.get("Password"), b.get("Password"))) {
                return error(401, "Unauthorized", "Invalid Insight session request");
            }
            String t = newToken();
            otherTokens.put(t, "cognos:" + u.get("Id"));
            return ok(M("LongLife", t));
        }
        if (r.at("GET", "/cognos/pmap/codepages/getloginsessions.html")) {
            String who = otherTokens.getOrDefault(first(r.qs("patID"), ""), "none");
            return text(200, "text/html", "<html><body><h1>Insight (stand-in)</h1><p>Session: " + who + "</p></body></html>");
        }
        return null;
    }

    static Map<String, Object> tenant() { return map(list(seed.get("Tenants")).get(0)); }

    static Map<String, Object> tenantReply(Map<String, Object> t, Req r) {
        Map<String, Object> o = new LinkedHashMap<>(t);
        o.put("Code", o.remove("AccessCode"));
        for (String k : new String[]{"BaseUrl", "ServerUrl", "PapiBaseUrl", "SqlProviderUrl", "AttachmentBaseUrl", "LmsBaseUrl", "RaBaseUrl",
                "ProductServiceURL", "MapiServiceURL"}) o.put(k, r.base);
        for (String k : new String[]{"DapApiUrl", "ApiUrl", "ApiBaseUrl", "DAPServiceURL"}) o.put(k, r.base + "/dapi");
        RSAPublicKey key = (RSAPublicKey) rsa.getPublic();
        o.put("PublicKeyModulus", b64(key.getModulus().toByteArray(), false));
        o.put("PublicKeyExponent", b64(key.getPublicExponent().toByteArray(), false));
        return o;
    }

    static String lockMessage(String name) {
        Long until = name == null ? null : lockedUntil.get(name.toLowerCase());
        if (until == null || until < Instant.now().getEpochSecond()) return null;
        return "msgAccountCurrentlyLockedForWrongLoginAttempt:" + LOCK_STAMP.format(Instant.ofEpochSecond(until));
    }

    static boolean passwordMatches(Map<String, Object> u, String sent, String algorithm) throws Exception {
        if (sent == null) return false;
        if ("RSA".equalsIgnoreCase(algorithm)) {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
            return same(u.get("Password"), new String(c.doFinal(Base64.getMimeDecoder().decode(sent)), StandardCharsets.UTF_8));
        }
        byte[] d = MessageDigest.getInstance("SHA-256").digest(str(u, "Password").getBytes(StandardCharsets.UTF_8));
        return String.format("%064x", new BigInteger(1, d)).equalsIgnoreCase(sent);
    }

    static Resp loginReply(Map<String, Object> u, Req r) {
        String status = str(u, "Status");
        if (status != null && !status.equals("Active")) return error(401, "Unauthorized", status);
        if (list(u.get("Locations")).isEmpty()) return error(401, "Unauthorized", "msgNoLocationScope");
        if (map(u.get("Permissions")).isEmpty()) return error(401, "Unauthorized", "msgNoPermission");
        failures.remove(str(u, "Username").toLowerCase());
        long nowSec = Instant.now().getEpochSecond();
        long exp = nowSec + 60 * lng(seed.getOrDefault("TokenMinutes", 480L));
        List<Object> perms = new ArrayList<>();
        map(u.get("Permissions")).forEach((m, mask) -> perms.add(M("ModuleId", lng(m), "PermissionsMask", mask, "Roles", u.get("Roles"))));
        Map<String, Object> oauth = map(tenant().get("OAuthLogin"));
        Map<String, Object> claims = M("sub", str(u, "Username"), "UserId", u.get("Id"), "unique_name", u.get("Username"), "email", u.get("Email"),
                "ideagen/hub_user_id", str(u, "Id"), "ideagen/hub_tenant_id", str(tenant(), "Id"), "cid", oauth.getOrDefault("clientId", "stand-in"),
                "iat", nowSec, "exp", exp, "Authz", M("UserId", u.get("Id"), "Groups", u.get("Groups"), "ModulePermissions", perms));
        String token = b64("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8), true) + "."
                + b64(Json.write(claims).getBytes(StandardCharsets.UTF_8), true) + ".";
        sessions.put(token, M("UserId", u.get("Id"), "Exp", exp));
        Map<String, Object> details = new LinkedHashMap<>();
        for (String k : new String[]{"Id", "Username", "FullName", "Email", "UserType", "EmployeePK", "LanguageCode", "AccessLevel", "Location"}) {
            details.put(k, u.get(k));
        }
        details.put("Picture", u.get("Icon"));
        details.put("DefaultLocation", locationById(u.get("Location")));
        Resp out = ok(M("UserDetails", details, "Token", token));
        out.headers.put("Authorization", token);
        return out;
    }

    // ------------------------------------------------------------------------------------------------
    // Foundation data

    static Resp routeFoundation(Req r) {
        if (r.at("GET", "/papi/labels") || r.at("GET", "/papi/labels/login")) {
            // Labels are the first language's; LabelTranslations holds another language's text by module and key, and a key
            // it lacks is served in the first language's text.
            Map<String, Object> translated = map(map(seed.get("LabelTranslations")).get(language(r)));
            List<Object> out = new ArrayList<>();
            long id = 1;
            for (Map.Entry<String, Object> m : map(seed.get("Labels")).entrySet()) {
                if (r.lp.endsWith("/login") && !m.getKey().equals("9")) continue;
                List<Object> labels = new ArrayList<>();
                for (Map.Entry<String, Object> l : map(m.getValue()).entrySet()) {
                    Object text = map(translated.get(m.getKey())).getOrDefault(l.getKey(), l.getValue());
                    labels.add(M("Id", id++, "Key", l.getKey(), "Description", text, "Module", lng(m.getKey())));
                }
                out.add(M("Id", lng(m.getKey()), "Labels", labels));
            }
            return ok(out);
        }
        if (r.at("GET", "/papi/languages")) return ok(seed.get("Languages"));
        if (r.at("GET", "/papi/user/locations")) {
            List<Object> out = new ArrayList<>();
            for (Object id : list(r.user.get("Locations"))) out.add(locationById(id));
            return ok(out);
        }
        if (r.at("GET", "/papi/modulemenus")) {
            List<Object> out = new ArrayList<>();
            for (Object o : list(seed.get("Modules"))) {
                Map<String, Object> m = new LinkedHashMap<>(map(o));
                long mask = mask(r.user, lng(m.get("Id")));
                if (mask == 0) continue;
                List<Object> sections = new ArrayList<>();
                for (Object so : list(m.get("Sections"))) {
                    Map<String, Object> sec = new LinkedHashMap<>(map(so));
                    List<Object> perms = new ArrayList<>();
                    for (Object p : list(sec.get("Permissions"))) {
                        List<Object> t = list(p);
                        perms.add(M("Id", t.get(0), "Permit", (mask >> lng(t.get(1)) & 1) == 1, "Description", t.get(2)));
                    }
                    sec.put("Permissions", perms);
                    sections.add(sec);
                }
                m.put("Sections", sections);
                out.add(m);
            }
            return ok(out);
        }
        if (r.under("GET", "/papi/settings/module/")) {
            long id = lng(r.rest("/papi/settings/module/"));
            List<Object> settings = new ArrayList<>();
            for (Map.Entry<String, Object> e : map(map(seed.get("Settings")).get(String.valueOf(id))).entrySet()) {
                // setting ids are unique over all modules: the app keys its settings table by Id alone
                settings.add(M("Id", id * 1000 + settings.size() + 1, "Key", e.getKey(), "Value", e.getValue()));
            }
            Object name = "Global";
            for (Object m : list(seed.get("Modules"))) if (lng(map(m).get("Id")) == id) name = map(m).get("Name");
            return ok(List.of(M("Id", id, "Name", name, "Settings", settings)));
        }
        if (r.at("GET", "/sqlprovider/data/fieldmapping")) {
            List<String> ids = List.of(String.valueOf(r.qs("ScreenIds")).split(","));
            List<Object> out = new ArrayList<>();
            for (Object f : list(seed.get("FieldMappings"))) if (ids.contains(str(map(f), "ScreenID"))) out.add(f);
            return ok(out);
        }
        if (r.at("GET", "/lookups/revisions")) return ok(M("formlist", revision, "translations", revision));
        if (r.at("GET", "/papi/v1/employees/employeelistbylocation")) {
            List<Object> out = new ArrayList<>();
            for (Object e : list(map(seed.get("Shared")).get("Employees"))) if (atLocation(map(e), r)) out.add(e);
            return ok(out);
        }
        if (r.at("GET", "/papi/v1/user/getusers")) {
            List<Object> byPermission = new ArrayList<>(), byLocation = new ArrayList<>();
            for (Object o : list(seed.get("Users"))) {
                Map<String, Object> u = map(o);
                if (r.locationId != null && list(u.get("Locations")).stream().noneMatch(l -> lng(l) == r.locationId)) continue;
                byLocation.add(M("Id", u.get("Id"), "IsActive", true, "Description", u.get("FullName")));
                for (Object m : list(seed.get("Modules"))) {
                    long mask = mask(u, lng(map(m).get("Id")));
                    for (Object s : list(map(m).get("Sections"))) {
                        for (Object p : list(map(s).get("Permissions"))) {
                            if ((mask >> lng(list(p).get(1)) & 1) == 1) {
                                byPermission.add(M("PermissionId", list(p).get(0), "Id", u.get("Id"), "IsActive", true, "Description", u.get("FullName"),
                                        "EmailId", u.get("Email"), "IncidentTypeId", 0));
                            }
                        }
                    }
                }
            }
            return ok(M("DefaultUsers", seed.getOrDefault("DefaultUsers", List.of()), "UsersByPermission", byPermission, "UsersByLocation", byLocation));
        }
        return null;
    }

    static Map<String, Object> userByName(String name) {
        for (Object u : list(seed.get("Users"))) if (same(map(u).get("Username"), name)) return map(u);
        return null;
    }

    static Map<String, Object> userById(Object id) {
        for (Object u : list(seed.get("Users"))) if (same(map(u).get("Id"), id)) return map(u);
        return null;
    }

    /** The language code a request is answered in: its Accept-Language where the seed lists it, else the user's saved one, else the first. */
    static String language(Req r) {
        String asked = first(r.header("Accept-Language"), "").split("[,;]")[0].trim();
        for (String code : new String[]{asked, r.user == null ? null : str(r.user, "LanguageCode")}) {
            for (Object l : list(seed.get("Languages"))) if (same(map(l).get("Code"), code)) return str(map(l), "Code");
        }
        return str(map(list(seed.get("Languages")).get(0)), "Code");
    }

    static Map<String, Object> locationById(Object id) {
        for (Object l : list(seed.get("Locations"))) if (same(map(l).get("Id"), id)) return map(l);
        return null;
    }

    static long mask(Map<String, Object> u, long module) { return u == null ? 0 : lng(map(u.get("Permissions")).get(String.valueOf(module))); }

    static boolean atLocation(Map<String, Object> rec, Req r) {
        Object l = rec.containsKey("LocationId") ? rec.get("LocationId") : rec.get("LocationID");
        return l == null || r.locationId == null || lng(l) == 0 || lng(l) == r.locationId;
    }

    // ------------------------------------------------------------------------------------------------
    // Outbox and attachments

    static Resp routeOutbox(Req r) {
        if (r.at("POST", "/papi/sync")) {
            Map<String, Object> b = map(r.json());
            String batchId = String.valueOf(str(b, "BatchId")).toUpperCase();
            List<Object> results = new ArrayList<>();
            for (Object o : list(b.get("Batch"))) results.add(applyEntity(r, map(o)));
            batches.put(batchId, M("BatchId", batchId, "Status", "Completed", "ErrorMessage", null, "Batch", results));
            return ok(M("BatchId", batchId, "Status", "Received", "ErrorMessage", null));
        }
        if (r.method.equals("GET") && r.lp.matches("/papi/sync/batch/[^/]+/status")) {
            Map<String, Object> st = batches.get(r.path.split("/")[4].toUpperCase());
            return st == null ? error(404, "Not Found", "Unknown batch") : ok(st);
        }
        if (r.under("DELETE", "/papi/sync/batch/")) {
            String id = r.rest("/papi/sync/batch/").toUpperCase();
            return batches.remove(id) == null ? error(404, "Not Found", "Unknown batch") : ok(M("BatchId", id, "Status", "Deleted"));
        }
        if ((r.method.equals("POST") || r.method.equals("PUT")) && r.under(r.method, "/papi/attachment/")) {
            String name = r.rest("/papi/attachment/");
            String uid = r.qs("Uid") != null ? r.qs("Uid") : UUID.randomUUID().toString();
            if (infected(r.body)) return ok(M("AttachmentId", 0, "StatusCode", 406, "Message", "msgFileInfected", "Path", ""));
            long id = nextId++;
            Map<String, Object> meta = M("Id", id, "Name", URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20"), "Description", name, "Size", r.body.length,
                    "Uid", uid, "DocumentUid", uid, "Type", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "", "CanDelete", true,
                    "StatusCode", 200, "Message", "", "SourceId", r.qs("SourceId"), "SourceTypeId", r.qs("SourceTypeId"),
                    "ParentSourceId", r.qs("ParentSourceId"), "CreatedDate", now());
            Blob blob = new Blob(name, r.body, meta);
            files.put(uid, blob);
            files.put(String.valueOf(id), blob);
            // source type 7: an audit question's attachment, its source the program question's key
            if ("7".equals(r.qs("SourceTypeId"))) for (Map<String, Object> p : records("AuditProgram")) for (Object s : listIn(p, "AuditSections"))
                for (Object q : listIn(map(s), "Questions")) if (same(map(q).get("ProgramQuestionPk"), r.qs("SourceId"))) listIn(map(q), "Attachments").add(meta);
            return ok(M("AttachmentId", id, "StatusCode", 200, "Message", "Success", "Path", r.base + "/files/download/" + uid));
        }
        if (r.under("DELETE", "/papi/attachment/")) {
            Blob blob = files.remove(r.rest("/papi/attachment/"));
            if (blob == null) return error(404, "Not Found", "Unknown attachment");
            files.remove(str(blob.meta, "Uid"));
            return ok(M("Status", "Deleted"));
        }
        if (r.under("POST", "/papi/dbexport/")) {
            files.put("dbexport/" + r.rest("/papi/dbexport/"), new Blob(r.rest("/papi/dbexport/"), r.body, M("CreatedDate", now())));
            return ok(M("Status", "Success"));
        }
        if (r.under("GET", "/files/download/") || r.under("GET", "/files/view/")) {
            String key = r.lp.startsWith("/files/view/") ? r.rest("/files/view/").replaceFirst("^[^/]*/", "") : r.rest("/files/download/");
            Blob blob = files.get(key);
            if (blob == null) return raw(404, "application/octet-stream", "       ".getBytes(StandardCharsets.US_ASCII));
            Resp out = raw(200, mime(blob.name), blob.data);
            out.headers.put("Content-Disposition", "attachment; filename=\"" + blob.name.replace("\"", "") + "\"");
            return out;
        }
        return null;
    }

    static boolean infected(byte[] body) { return new String(body, StandardCharsets.ISO_8859_1).contains("EICAR-STANDARD-ANTIVIRUS-TEST-FILE"); }

    static String mime(String name) {
        String n = String.valueOf(name).toLowerCase();
        return n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : n.endsWith(".pdf") ? "application/pdf"
                : n.endsWith(".txt") ? "text/plain" : "application/octet-stream";
    }

    /** Applies one outbox entry and gives its status item. */
    static Map<String, Object> applyEntity(Req r, Map<String, Object> item) {
        Object raw = item.get("Entity");
        Map<String, Object> e = raw instanceof String s ? map(Json.parse(s)) : map(raw);
        String type = String.valueOf(str(item, "EntityType")), action = String.valueOf(str(item, "Action"));
        int code = 200;
        String msg = "Success";
        Object updated = null;
        try {
            updated = switch (type) {
                case "AuditsQuestionAnswer" -> saveSection(r, e);
                case "AuditsFinding" -> saveChild(r, e, "FindingsList", action);
                case "AuditsActionItem" -> saveChild(r, e, "ActionItemList", action);
                case "AuditProgramVerificationAction" -> saveChild(r, e, "ProgramVerficationStatus", action);
                case "LinkActionItemstoFinding", "UnlinkActionItemstoFinding" -> link(e, type.startsWith("Link"));
                case "ActionItemEvent", "CalendarEvent" -> saveRecord(r, "ActionItem", action, e, str(item, "EntityId"), false);
                default -> saveRecord(r, type, action, e, str(item, "EntityId"), false);
            };
        } catch (NoSuchElementException x) {
            code = 404;
            msg = x.getMessage();
        }
        return M("EntryId", item.get("EntryId"), "EntityId", item.get("EntityId"), "ResponseCode", code, "Message", msg, "UpdatedJsonEntity", updated);
    }

    /** Adds, updates or deletes a top-level record of an entity type, keyed by Uid. */
    static Map<String, Object> saveRecord(Req r, String type, String action, Map<String, Object> e, String entityId, boolean fromSeed) {
        Map<String, Map<String, Object>> t = store.computeIfAbsent(type, k -> new LinkedHashMap<>());
        String uid = first(str(e, "Uid"), entityId);
        Map<String, Object> cur = uid == null ? null : t.get(uid);
        if (cur == null && lng(e.get("Id")) > 0 && !action.equals("Add")) {
            cur = t.values().stream().filter(x -> lng(x.get("Id")) == lng(e.get("Id"))).findFirst().orElse(null);
        }
        if (action.equalsIgnoreCase("Delete")) {
            if (cur == null) throw new NoSuchElementException("No " + type + " " + uid);
            t.remove(str(cur, "Uid"));
            deleted.computeIfAbsent(type, k -> new ArrayList<>()).add(cur.get("Id"));
            return M("Id", cur.get("Id"));
        }
        boolean added = cur == null;
        Map<String, Object> rec = added ? new LinkedHashMap<>() : cur;
        rec.putAll(e);
        rec.put("Uid", added ? first(uid, UUID.randomUUID().toString()) : cur.get("Uid"));
        if (added && (!fromSeed || lng(rec.get("Id")) <= 0)) rec.put("Id", nextId++);
        stamp(r, rec, added);
        serial(type, rec);
        // the app saves an incident only through its whole report form: that completes its detail report
        if (type.equals("ReportIncident") && action.equals("Update")) rec.put("DetailReportStatus", "1000");
        // the action item parser reads no value under these permission names: it takes them as absent
        if (type.equals("ActionItem")) rec.keySet().removeAll(List.of("CanUpdate", "CanStatusChange", "CanVerify", "CanDueDateEdit"));
        if (type.equals("ActionItem")) rec.put("EventID", str(rec, "Id"));
        if (type.equals("AuditProgram") && !rec.containsKey("ProgramVerficationStatus")) programStatuses(rec);
        // an item made in the calendar module is a calendar item (CalendarYN), as the seed's are; the app does not send the flag
        if (type.equals("ActionItem") && "Calendar".equals(rec.get("SourceModule"))) rec.putIfAbsent("CalendarYN", 1);
        t.put(str(rec, "Uid"), rec);
        return rec;
    }

    /**
     * A new audit program's status steps, as the back-end sets them from the audit module's first, questionnaire lock
     * and last program status settings (the app keeps the same steps when it creates one), the program at its first;
     * the app posts neither.
     */
    static void programStatuses(Map<String, Object> p) {
        Map<String, Object> set = map(map(seed.get("Settings")).get("11"));
        List<Object> steps = listIn(p, "ProgramVerficationStatus");
        for (String k : lng(p.get("LockQuestionnaireResponseYN")) == 1 ? List.of("CAFirstProgramStatus", "LockQuestionnaireStatusKeyValue", "CALastProgramStatus") : List.of("CAFirstProgramStatus", "CALastProgramStatus")) {
            for (Object o : list(map(map(seed.get("Static")).get("/papi/audits/lookups")).get("AuditProgramStatus"))) {
                if (same(map(o).get("Id"), set.get(k))) steps.add(M("Id", map(o).get("Id"), "Description", map(o).get("Description"), "ProgramUId", p.get("Uid"), "AuditId", p.get("Id"),
                        "LocationId", p.get("LocationId"), "SubTypeValueId", 0, "SubTypeDataId", 0, "Sequence", steps.size() + 1, "CanPerform", true, "IsActive", true));
            }
        }
        if (lng(p.get("ProgramStatusId")) <= 0 && !steps.isEmpty()) p.put("ProgramStatusId", map(steps.get(0)).get("Id"));
    }

    static void stamp(Req r, Map<String, Object> rec, boolean added) {
        for (String k : new String[]{"CanUpdate", "CanDelete", "CanView", "CanRead"}) rec.putIfAbsent(k, true);
        Map<String, Object> u = r == null ? null : r.user;
        // a seed record names the user who created it
        if (r == null && userById(rec.get("CreatedBy")) != null) rec.putIfAbsent("CreatedByName", userById(rec.get("CreatedBy")).get("FullName"));
        if (u == null) return;
        if (added) {
            rec.putIfAbsent("CreatedBy", u.get("Id"));
            rec.putIfAbsent("CreatedByName", u.get("FullName"));
            rec.putIfAbsent("CreatedDate", now());
            if (r.locationId != null && !rec.containsKey("LocationID")) rec.putIfAbsent("LocationId", r.locationId);
        }
        rec.put("UpdatedBy", u.get("Id"));
        rec.put("UpdatedByName", u.get("FullName"));
        rec.put("UpdatedDate", now());
        rec.put("UpdatedUTCDate", rec.get("UpdatedDate"));
    }

    static void serial(String type, Map<String, Object> rec) {
        for (String[] s : SERIALS) {
            if (s[0].equals(type) && (rec.get(s[1]) == null || str(rec, s[1]).isEmpty() || str(rec, s[1]).equals("0"))) rec.put(s[1], s[2] + rec.get("Id"));
        }
    }

    static Map<String, Object> findProgram(Map<String, Object> e) {
        for (Map<String, Object> p : records("AuditProgram")) {
            for (String k : new String[]{"ProgramUID", "AuditUid", "ParentUid", "ProgramUId"}) if (same(p.get("Uid"), e.get(k))) return p;
            for (String k : new String[]{"AuditId", "AuditProgramEntityId"}) if (lng(e.get(k)) > 0 && lng(e.get(k)) == lng(p.get("Id"))) return p;
        }
        throw new NoSuchElementException("No audit program for this entity");
    }

    /** Audit findings, audit action items and verification actions live inside their program. */
    static Map<String, Object> saveChild(Req r, Map<String, Object> e, String listKey, String action) {
        Map<String, Object> p = findProgram(e);
        List<Object> l = listIn(p, listKey);
        Map<String, Object> cur = null;
        for (Object o : l) if (same(map(o).get("Uid"), e.get("Uid")) || (lng(e.get("Id")) > 1 && lng(map(o).get("Id")) == lng(e.get("Id")))) cur = map(o);
        if (action.equalsIgnoreCase("Delete")) {
            if (cur == null) throw new NoSuchElementException("No " + listKey + " item " + e.get("Uid"));
            l.remove(cur);
            return M("Id", cur.get("Id"));
        }
        if (cur == null) {
            cur = new LinkedHashMap<>(e);
            cur.put("Id", nextId++);
            cur.putIfAbsent("Uid", UUID.randomUUID().toString());
            l.add(cur);
        } else {
            cur.putAll(e);
        }
        stamp(r, cur, false);
        serial(listKey, cur);
        stamp(r, p, false);
        return cur;
    }

    /**
     * An answered section: merges its QuestionAnswers into the program's AuditSections[].Questions. A section or question
     * answered for the first time is kept with its definition from the program's protocol (name, sequence, dependency,
     * free-text flag, answers), a program question key and its creation, as the back-end answers them; the app posts
     * only the answers.
     */
    static Map<String, Object> saveSection(Req r, Map<String, Object> e) {
        Map<String, Object> p = findProgram(e), protocol = map(seed.get("Protocols"));
        Map<String, Object> sec = null;
        for (Object o : listIn(p, "AuditSections")) if (lng(map(o).get("Id")) == lng(e.get("Id"))) sec = map(o);
        if (sec == null) {
            listIn(p, "AuditSections").add(sec = new LinkedHashMap<>());
            for (Object o : list(protocol.get("Sections"))) if (lng(map(o).get("Id")) == lng(e.get("Id")) && same(map(o).get("ProtocolId"), p.get("ProtocolId"))) sec.putAll(map(o));
        }
        for (Map.Entry<String, Object> x : e.entrySet()) if (!x.getKey().equals("QuestionAnswers") && !created(x)) sec.put(x.getKey(), x.getValue());
        sec.put("AuditId", p.get("Id"));
        for (Object qa : list(e.get("QuestionAnswers"))) {
            Map<String, Object> a = map(qa), q = null;
            for (Object o : listIn(sec, "Questions")) {
                if ((lng(a.get("Id")) > 0 && lng(map(o).get("Id")) == lng(a.get("Id"))) || same(map(o).get("ProgramQuestionPk"), a.get("ProgramQuestionPk"))) q = map(o);
            }
            if (q == null) {
                listIn(sec, "Questions").add(q = new LinkedHashMap<>());
                for (Object o : list(protocol.get("Questions"))) if (lng(map(o).get("Id")) == lng(a.get("Id")) && same(map(o).get("SectionId"), sec.get("Id"))) q.putAll(map(o));
                List<Object> answers = new ArrayList<>();
                for (Object o : list(protocol.get("Answers"))) if (same(map(o).get("QuestionId"), q.get("QuestionId"))) answers.add(o);
                q.put("AnswersList", answers);
                q.put("ProgramQuestionPk", nextId++);
            }
            for (Map.Entry<String, Object> x : a.entrySet()) if (!created(x) && !(x.getKey().equals("ProgramQuestionPk") && lng(x.getValue()) == 0)) q.put(x.getKey(), x.getValue());
            q.put("IsResponded", a.get("AnswerId") != null && lng(a.get("AnswerId")) != 0);
            // the answer's text, for the answer id the app posts
            for (Object o : list(q.get("AnswersList"))) if (a.get("Answer") == null && lng(map(o).get("Id")) == lng(a.get("AnswerId"))) q.put("Answer", map(o).get("Answer"));
            stamp(r, q, true);
        }
        stamp(r, sec, true);
        stamp(r, p, false);
        return M("Id", sec.get("Id"));
    }

    /** Whether x is a creation field (date, user) the app posts without its value: the server's stands. */
    static boolean created(Map.Entry<String, Object> x) {
        return x.getKey().startsWith("Created") && (x.getValue() == null || "".equals(x.getValue()));
    }

    static Map<String, Object> link(Map<String, Object> e, boolean link) {
        for (Map<String, Object> p : records("AuditProgram")) {
            for (Object f : listIn(p, "FindingsList")) {
                Map<String, Object> fi = map(f);
                if (!same(fi.get("Uid"), e.get("FindingUid")) && !(lng(e.get("FindingId")) > 0 && lng(fi.get("Id")) == lng(e.get("FindingId")))) continue;
                Set<Object> uids = new LinkedHashSet<>(list(fi.get("LinkedActionItemUIDs")));
                List<Object> given = new ArrayList<>(list(e.get("ActionItemUIDs")));
                if (e.get("ActionItemUid") != null) given.add(e.get("ActionItemUid"));
                if (link) uids.addAll(given); else uids.removeAll(given);
                fi.put("LinkedActionItemUIDs", new ArrayList<>(uids));
                return M("Id", fi.get("Id"), "AuditProgramEntityID", str(p, "Id"), "FindingEntityId", str(fi, "Id"),
                        "LinkedAllActionItemUIDs", String.join(",", uids.stream().map(String::valueOf).toList()));
            }
        }
        throw new NoSuchElementException("No finding " + e.get("FindingUid"));
    }

    static List<Map<String, Object>> records(String type) { return new ArrayList<>(store.getOrDefault(type, Map.of()).values()); }

    // ------------------------------------------------------------------------------------------------
    // Module lists: audits, incidents, BBS, wellness, LMS, risk assessment, calendar

    static Resp routeModules(Req r) throws Exception {
        if (r.at("GET", "/papi/audits/programs")) return moduleList(r, "AuditProgram", 11, "ProgramStartDate");
        if (r.at("GET", "/papi/ims/incidents")) return moduleList(r, "ReportIncident", 15, "IncidentDate");
        if (r.at("GET", "/papi/bbs/observations")) return moduleList(r, "BBSObservation", 21, "ObservationDate");
        if (r.at("GET", "/papi/wellness/data")) return moduleList(r, "WellnessCheck", 27, "AssessmentDate");
        // calendar action items (CalendarActionItemRepository): list with the module paging, and the
        // user's five most recently changed items for the landing's "Recent" row
        if (r.at("GET", "/papi/calendar/actionitems")) return moduleList(r, "ActionItem", 6, "ActionItemDueDate");
        if (r.at("GET", "/papi/calendar/recentactionitems")) {
            List<Map<String, Object>> all = new ArrayList<>();
            if ((mask(r.user, 6) & 1) == 1) for (Map<String, Object> rec : records("ActionItem")) if (atLocation(rec, r)) all.add(rec);
            all.sort(Comparator.<Map<String, Object>, String>comparing(x -> String.valueOf(first(str(x, "UpdatedDate"), str(x, "CreatedDate")))).reversed());
            int limit = (int) lng(first(r.qs("limit"), "5"));
            return ok(M("Data", new ArrayList<Object>(all.subList(0, Math.min(limit, all.size()))), "Deleted", deleted.getOrDefault("ActionItem", List.of())));
        }
        for (String[] byUid : new String[][]{{"/papi/v1/audits/programbyuid", "AuditProgram", "11"}, {"/papi/v1/ims/incidentbyuid", "ReportIncident", "15"},
                {"/papi/v1/bbs/observationbyuid", "BBSObservation", "21"}}) {
            if (!r.at("GET", byUid[0])) continue;
            Map<String, Object> rec = store.getOrDefault(byUid[1], Map.of()).get(r.qs("Uid"));
            List<Object> data = new ArrayList<>();
            if (rec != null && (mask(r.user, lng(byUid[2])) & 1) == 1) data.add(present(byUid[1], rec, lng(byUid[2])));
            return ok(M("Data", data, "Deleted", List.of(), "DeletedActionItems", List.of(), "isDeletedOrNoPermission", rec == null ? List.of(r.qs("Uid")) : List.of()));
        }
        if (r.at("GET", "/papi/audits/getprotocoldetails") || r.at("GET", "/papi/audits/getprotocoldetailsbyname")) {
            Map<String, Object> all = map(seed.get("Protocols"));
            List<Object> protocols = new ArrayList<>(), sections = new ArrayList<>(), questions = new ArrayList<>(), answers = new ArrayList<>();
            String name = r.qs("protocolName");
            long id = lng(r.qs("Id")), maxId = lng(first(r.qs("MaxId"), "0"));
            for (Object o : list(all.get("ProtocolList"))) {
                Map<String, Object> p = map(o);
                boolean hit = name != null ? str(p, "Description").toLowerCase().contains(name.toLowerCase()) : id > 0 ? lng(p.get("Id")) == id : lng(p.get("Id")) > maxId;
                // A refresh (lastSynced given) gets only the protocols changed since then.
                if (hit && r.qs("lastSynced") != null) hit = p.get("UpdatedDate") != null && str(p, "UpdatedDate").compareTo(r.qs("lastSynced")) > 0;
                if (hit) protocols.add(p);
            }
            Set<String> pIds = ids(protocols, "Id"), sIds, qIds;
            for (Object s : list(all.get("Sections"))) if (pIds.contains(str(map(s), "ProtocolId"))) sections.add(s);
            sIds = ids(sections, "Id");
            for (Object q : list(all.get("Questions"))) if (sIds.contains(str(map(q), "SectionId"))) questions.add(q);
            qIds = ids(questions, "QuestionId");
            for (Object a : list(all.get("Answers"))) if (qIds.contains(str(map(a), "QuestionId"))) answers.add(a);
            return ok(M("ProtocolList", protocols, "Sections", sections, "Questions", questions, "Answers", answers));
        }
        if (r.under("GET", "/papi/audits/gettemplates/")) {
            List<Object> out = new ArrayList<>();
            String id = r.rest("/papi/audits/gettemplates/"); // the id, or the Uid a create-audit link or QR code names
            for (Object t : list(seed.get("Templates"))) if (same(map(t).get("Id"), id) || same(map(t).get("Uid"), id)) out.add(t);
            return ok(M("Template", out));
        }
        if (r.under("GET", "/papi/audits/guidenotebyquestionpk/")) {
            // the app takes the note as a JSON string (it strips the quotes) and a missing one as null
            return ok(map(seed.get("GuideNotes")).get(r.rest("/papi/audits/guidenotebyquestionpk/")));
        }
        if (r.at("GET", "/papi/audits/findinglistbyactionitemuid")) {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> p : records("AuditProgram")) {
                for (Object f : list(p.get("FindingsList"))) {
                    if (list(map(f).get("LinkedActionItemUIDs")).stream().anyMatch(u -> same(u, r.qs("ActionItemuid")))) out.add(f);
                }
            }
            return ok(M("AIFindingCount", out.size(), "AIFindings", out));
        }
        if (r.at("GET", "/papi/audits/getauditfindingcapadtlsforai")) {
            for (Map<String, Object> p : records("AuditProgram")) {
                if (lng(p.get("Id")) != lng(r.qs("Auditid"))) continue;
                for (Object f : list(p.get("FindingsList"))) {
                    Map<String, Object> fi = map(f);
                    if (lng(fi.get("Id")) != lng(r.qs("FindingID")) && !same(fi.get("FindingId"), r.qs("FindingID"))) continue;
                    StringBuilder s = new StringBuilder("Finding \"" + fi.get("FindingTitle") + "\" in audit " + p.get("AuditInternalId") + ": "
                            + first(str(fi, "FindingDescription"), "no description") + ".\n\nCorrective action: " + first(str(fi, "CorrectiveActionTitle"), "none recorded"));
                    for (Map<String, Object> a : records("ActionItem")) {
                        if (list(fi.get("LinkedActionItemUIDs")).stream().anyMatch(u -> same(u, a.get("Uid")))) s.append("\n- ").append(a.get("ActionItemTitle"));
                    }
                    return ok(List.of(M("Summary", s.toString())));
                }
            }
            return ok(List.of());
        }
        if (r.at("POST", "/papi/ims/submitinjuryclaim") || r.at("POST", "/papi/ims/submitvehicleclaim")) {
            boolean injury = r.lp.endsWith("submitinjuryclaim");
            for (Map<String, Object> inc : records("ReportIncident")) {
                List<Object> parts = new ArrayList<>();
                if (injury) for (Object emp : list(inc.get("EmployeeDetails"))) parts.addAll(list(map(emp).get("InjuryDetails")));
                else parts.addAll(list(inc.get("VehicleDetails")));
                for (Object o : parts) {
                    if (!same(map(o).get("Uid"), r.qs("Uid"))) continue;
                    map(o).put("ClaimStatus", "Submitted");
                    map(o).put(injury ? "SubmitWCCYN" : "VehicleClaimYN", injury ? (Object) true : 1000);
                    if (!injury) map(o).put("ClaimSubmittedDate", first(r.qs("Date"), now()));
                    stamp(r, inc, false);
                    return ok(M("Status", "Success"));
                }
            }
            return error(404, "Not Found", "No claim part " + r.qs("Uid"));
        }
        if (r.under("GET", "/papi/wellness/previouscheck/")) {
            String emp = r.rest("/papi/wellness/previouscheck/");
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> w : records("WellnessCheck")) {
                if (!same(w.get("EmployeeId"), emp)) continue;
                out.add(M("Id", w.get("Id"), "EmployeeId", w.get("EmployeeId"), "Description", w.get("WellnessId")));
            }
            return ok(M("PreviouslyReportedWellness", out));
        }
        if (r.at("GET", "/papi/wellness/getweekelyinvolvedemployees")) {
            String weekAgo = ISO.format(Instant.now().minusSeconds(7 * 86400));
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map<String, Object> w : records("WellnessCheck")) {
                if (cmpDate(str(w, "AssessmentDate"), weekAgo) < 0 || !atLocation(w, r)) continue;
                Object name = null;
                for (Object e : list(map(seed.get("Shared")).get("Employees"))) if (same(map(e).get("Id"), w.get("EmployeeId"))) name = map(e).get("Description");
                out.put(str(w, "EmployeeId"), M("Id", w.get("EmployeeId"), "Description", name));
            }
            return ok(M("InvolvedEmployees", new ArrayList<>(out.values())));
        }
        if (r.at("GET", "/lms/sessions/trainingprograms") || r.at("GET", "/lms/sessions/mytrainings")) {
            boolean mine = r.lp.endsWith("mytrainings");
            Map<String, Object> lms = map(seed.get("Lms"));
            List<Map<String, Object>> outcomes = new ArrayList<>();
            for (Map<String, Object> o : records("SessionOutcome")) if (atLocation(o, r) && (!mine || same(o.get("EmployeeId"), r.user.get("EmployeePK")))) outcomes.add(o);
            outcomes = page(r, outcomes, "ActualDate");
            Map<String, Object> data = new LinkedHashMap<>();
            for (String k : new String[]{"Courses", "Assignments", "Employees", "AssignmentPlans", "Instructors", "CertificateSettings", "CertificateRecipients"}) {
                if (mine && (k.equals("AssignmentPlans") || k.equals("Instructors"))) continue;
                List<Object> l = new ArrayList<>(list(lms.get(k)));
                if (mine && k.equals("Employees")) l.removeIf(e -> !same(map(e).get("EmployeePk"), r.user.get("EmployeePK")));
                for (Map<String, Object> o : outcomes) if (k.startsWith("Certificate")) l.addAll(list(o.get(k)));
                data.put(k, l);
            }
            data.put("OutComes", outcomes);
            return ok(M("Data", data, "Deleted", deleted.getOrDefault("SessionOutcome", List.of())));
        }
        if (r.at("POST", "/lms/sessions/employeeicons")) {
            List<Object> out = new ArrayList<>();
            for (Object pk : list(r.json())) {
                for (Object u : list(seed.get("Users"))) {
                    if (same(map(u).get("EmployeePK"), pk) && map(u).get("Icon") != null) out.add(M("EmployeePk", pk, "Icon", map(u).get("Icon"), "CreatedDate", now()));
                }
            }
            return ok(out);
        }
        if (r.at("GET", "/lms/sessions/vtatoken")) {
            String id = r.qs("OutcomeId");
            if (records("SessionOutcome").stream().noneMatch(o -> same(o.get("Id"), id))) return error(404, "Not Found", "No outcome " + id);
            String t = newToken();
            otherTokens.put(t, "vta:" + id + ":" + r.user.get("Id"));
            return text(200, "text/plain", t);
        }
        if (r.lp.equals("/lms/player")) {
            String form = r.text(), t = form.startsWith("token=") ? dec(form.substring(6).split("&")[0]) : r.qs("token");
            String who = t == null ? null : otherTokens.remove(t);
            if (who == null || !who.startsWith("vta:")) return text(401, "text/html", "<html><body><h1>Session expired</h1></body></html>");
            return text(200, "text/html", "<html><body><h1>Course " + r.qs("CourseId") + " (stand-in player)</h1><p>Outcome " + who.split(":")[1] + ", PrimeKey "
                    + r.qs("PrimeKey") + "</p></body></html>");
        }
        if (r.at("POST", "/ra/assessments/assessments")) return ok(M("Data", searchAssessments(map(r.json()))));
        if (r.at("GET", "/ra/assessments/assessmentreport")) {
            for (Object o : list(seed.get("RiskAssessments"))) {
                Map<String, Object> a = map(o);
                if (lng(a.get("Id")) != lng(r.qs("assessmentId"))) continue;
                List<String> lines = new ArrayList<>(List.of("Assessment " + a.get("JSAID") + "   Date " + a.get("AssessmentDate") + "   Status " + a.get("AssessmentStatus"),
                        "Report " + first(r.qs("reportPath"), "Assessment") + ", language " + first(r.qs("language"), "English"), "", first(str(a, "Description"), ""), "", "Hazards:"));
                for (Object h : list(a.get("Hazards"))) lines.add("  - " + map(h).get("Title") + ": " + first(str(map(h), "Description"), ""));
                lines.add("");
                lines.add("Action items:");
                for (Object ai : list(a.get("ActionItems"))) lines.add("  - " + map(ai).get("Title") + " (due " + map(ai).get("DueDate") + ")");
                Resp out = raw(200, "application/pdf", pdf(str(a, "Title"), lines));
                out.headers.put("Content-Disposition", "attachment; filename=\"Assessment_" + a.get("Id") + ".pdf\"");
                return out;
            }
            return error(404, "Not Found", "No assessment " + r.qs("assessmentId"));
        }
        if (r.at("POST", "/papi/calendar/dapactionitemlistbysourceuids")) {
            Set<String> uids = new LinkedHashSet<>();
            for (Object u : list(r.json())) uids.add(String.valueOf(u).toLowerCase());
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> a : records("ActionItem")) {
                for (String k : new String[]{"SourceUID", "RecordUid", "ParentSourceUID"}) {
                    if (a.get(k) != null && uids.contains(str(a, k).toLowerCase())) {
                        out.add(a);
                        break;
                    }
                }
            }
            return ok(M("Data", out, "Deleted", deleted.getOrDefault("ActionItem", List.of())));
        }
        return null;
    }

    static Set<String> ids(List<Object> l, String key) {
        Set<String> s = new LinkedHashSet<>();
        for (Object o : l) s.add(str(map(o), key));
        return s;
    }

    /** A standard list reply: Data (with embedded action items and attachments), Deleted, DeletedActionItems. */
    static Resp moduleList(Req r, String type, long module, String dateKey) {
        List<Map<String, Object>> all = new ArrayList<>();
        if ((mask(r.user, module) & 1) == 1) for (Map<String, Object> rec : records(type)) if (atLocation(rec, r)) all.add(rec);
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> rec : page(r, all, dateKey)) data.add(present(type, rec, module));
        return ok(M("Data", data, "Deleted", deleted.getOrDefault(type, List.of()), "DeletedActionItems", deleted.getOrDefault("ActionItem", List.of()),
                "isDeletedOrNoPermission", List.of()));
    }

    static Map<String, Object> present(String type, Map<String, Object> rec, long module) {
        Map<String, Object> o = new LinkedHashMap<>(rec);
        // What the app posted may hold nulls; a list answers without them, as the seed does.
        o.values().removeIf(v -> v == null);
        if (type.equals("BBSObservation")) {
            // A posted observation's behaviours get the attributes the server keeps for them, as the seed's have.
            List<Object> behaviors = new ArrayList<>();
            for (Object x : list(o.get("Behaviors"))) {
                Map<String, Object> bh = new LinkedHashMap<>(map(x));
                bh.putIfAbsent("HideNAColumn", "No");
                bh.putIfAbsent("Permission", M("Add", true, "Delete", true, "Update", true, "View", true, "ViewPercentNo", true));
                behaviors.add(bh);
            }
            o.put("Behaviors", behaviors);
            // the server works out its work area's status (1000 active, 1001 inactive) and how much of it is done: the share of rated behaviours
            boolean active = list(map(map(seed.get("Static")).get("/papi/bbs/lookups")).get("WorkAreas")).stream()
                    .anyMatch(w -> lng(map(w).get("Id")) == lng(o.get("WorkAreaId")) && Boolean.TRUE.equals(map(w).get("IsActive")));
            o.putIfAbsent("WorkAreaStatus", active ? 1000 : 1001);
            long rated = behaviors.stream().filter(x -> lng(map(x).get("Safe")) + lng(map(x).get("Risk")) + lng(map(x).get("NA")) > 0).count();
            o.putIfAbsent("CompletePercentage", behaviors.isEmpty() ? 0 : rated * 100 / behaviors.size());
        }
        for (String k : REQUIRED.getOrDefault(type, new String[0])) if (!(o.get(k) instanceof List)) o.put(k, new ArrayList<>());
        List<Object> items = new ArrayList<>(list(o.get("ActionItems")));
        for (Map<String, Object> a : records("ActionItem")) {
            if (same(a.get("SourceUID"), rec.get("Uid")) || same(a.get("ParentSourceUID"), rec.get("Uid"))
                    || (same(a.get("SourceID"), rec.get("Id")) && lng(a.get("ModuleID")) == module)) items.add(a);
        }
        o.put("ActionItems", items);
        String attKey = type.equals("ReportIncident") ? "SummaryAttachments" : "Attachments";
        List<Object> atts = new ArrayList<>(list(o.get(attKey)));
        Set<Object> seen = new LinkedHashSet<>();
        for (Blob b : files.values()) {
            // an audit question's file (source type 7) is its question's, listed under it
            if ((same(b.meta.get("SourceId"), rec.get("Id")) || same(b.meta.get("SourceId"), rec.get("Uid"))) && !"7".equals(b.meta.get("SourceTypeId")) && seen.add(b.meta.get("Uid"))) {
                Map<String, Object> m = new LinkedHashMap<>(b.meta);
                m.put("ModuleId", module);
                atts.add(m);
            }
        }
        o.put(attKey, atts);
        return o;
    }

    /**
     * The list paging every module uses: dateFrom+dateTo is a window; dateTo(+Id)+limit is the page
     * older than (dateTo, Id), newest first; dateFrom(+Id)+limit is the page newer than (dateFrom, Id).
     * lastSynced is accepted and not used: a window always comes back whole.
     */
    static List<Map<String, Object>> page(Req r, List<Map<String, Object>> all, String dateKey) {
        String from = r.qs("dateFrom"), to = r.qs("dateTo");
        Long id = r.qs("Id") == null ? null : lng(r.qs("Id"));
        int limit = (int) lng(first(r.qs("limit"), "0"));
        Comparator<Map<String, Object>> order = Comparator.<Map<String, Object>, String>comparing(x -> String.valueOf(str(x, dateKey))).thenComparing(x -> lng(x.get("Id")));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> rec : all) {
            String d = String.valueOf(str(rec, dateKey));
            long rid = lng(rec.get("Id"));
            boolean keep;
            if (from != null && to != null) keep = cmpDate(d, from) >= 0 && cmpDate(d, to) <= 0;
            else if (to != null) keep = cmpDate(d, to) < 0 || (cmpDate(d, to) == 0 && (id == null || rid < id));
            else if (from != null) keep = cmpDate(d, from) > 0 || (cmpDate(d, from) == 0 && (id == null || rid > id));
            else keep = true;
            if (keep) out.add(rec);
        }
        out.sort(from != null && to == null ? order : order.reversed());
        return limit > 0 && out.size() > limit ? new ArrayList<>(out.subList(0, limit)) : out;
    }

    /** Compares two dates or timestamps on the length of the shorter one, so "2024-01-31" equals any time that day. */
    static int cmpDate(String a, String b) {
        if (a == null || b == null) return a == null ? -1 : 1;
        int n = Math.min(a.length(), b.length());
        return a.substring(0, n).compareTo(b.substring(0, n));
    }

    static List<Object> searchAssessments(Map<String, Object> b) {
        String text = first(str(b, "AssessmentText"), "").toLowerCase();
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Object o : list(seed.get("RiskAssessments"))) {
            Map<String, Object> a = map(o);
            StringBuilder all = new StringBuilder(a.get("JSAID") + " " + a.get("Title") + " " + a.get("Description"));
            for (Object h : list(a.get("Hazards"))) all.append(' ').append(map(h).get("Title"));
            boolean keep = all.toString().toLowerCase().contains(text);
            for (String[] f : new String[][]{{"AssessmentTypes", "AssessmentTypeId"}, {"WorkAreas", "WorkAreaId"}, {"Tasks", "TaskId"}, {"JobClassifications", "JobClassificationId"}}) {
                List<Object> want = list(b.get(f[0]));
                keep &= want.isEmpty() || want.stream().anyMatch(w -> same(w, a.get(f[1])));
            }
            List<Object> depts = list(b.get("Departments"));
            keep &= depts.isEmpty() || list(a.get("Departments")).stream().anyMatch(d -> depts.stream().anyMatch(w -> same(w, d)));
            // The app sends Status 0 and AssessmentDate "" for "any".
            keep &= lng(b.get("Status")) == 0 || same(b.get("Status"), a.get("AssessmentStatus"));
            keep &= first(str(b, "AssessmentDate"), "").isEmpty() || cmpDate(str(a, "AssessmentDate"), str(b, "AssessmentDate")) == 0;
            keep &= b.get("Datefrom") == null || cmpDate(str(a, "AssessmentDate"), str(b, "Datefrom")) >= 0;
            if (b.get("DateTo") != null) {
                int c = cmpDate(str(a, "AssessmentDate"), str(b, "DateTo"));
                keep &= c < 0 || (c == 0 && (b.get("Id") == null || lng(a.get("Id")) < lng(b.get("Id"))));
            }
            if (keep) hits.add(a);
        }
        hits.sort(Comparator.<Map<String, Object>, String>comparing(x -> str(x, "AssessmentDate")).thenComparing(x -> lng(x.get("Id"))).reversed());
        int limit = (int) lng(first(str(b, "Limit"), "100"));
        return new ArrayList<>(hits.subList(0, Math.min(limit, hits.size())));
    }

    // ------------------------------------------------------------------------------------------------
    // DAP (configurable forms); the same paths answer with and without the /dapi prefix

    static Resp routeDap(Req r) {
        Map<String, Object> dap = map(seed.get("Dap"));
        if (r.at("GET", "/forms")) {
            List<Object> out = new ArrayList<>();
            for (Object f : list(dap.get("Forms"))) {
                Map<String, Object> form = dapForm(r, map(f)), o = new LinkedHashMap<>();
                for (String k : new String[]{"Uid", "Title", "Code", "Hash", "ListTitle", "IsReadonly", "Icon", "IconType", "UserPermissions", "CreatedBy",
                        "CreatedByFullName", "CreatedDate", "UpdatedDate", "NaturalIndex", "ModuleId", "IsSystemApp", "IsDeleted"}) o.put(k, form.get(k));
                if (map(o.get("UserPermissions")).get("CanReadForm") == Boolean.TRUE) out.add(o);
            }
            return ok(M("Data", out, "Deleted", List.of()));
        }
        if (r.under("GET", "/forms/")) {
            Map<String, Object> f = formByUid(r.rest("/forms/"));
            return f == null ? error(404, "Not Found", "No form " + r.rest("/forms/")) : ok(dapForm(r, f));
        }
        if (r.under("GET", "/views/")) {
            List<Object> out = new ArrayList<>();
            for (Object v : list(map(dap.get("Views")).get(r.rest("/views/")))) {
                Map<String, Object> view = new LinkedHashMap<>(map(v));
                view.put("UId", view.get("Uid"));
                view.put("FormUId", view.get("FormUid"));
                out.add(view);
            }
            return ok(out);
        }
        if (r.at("GET", "/data/list")) {
            String formUid = r.qs("formUid");
            List<Map<String, Object>> all = new ArrayList<>();
            if ((mask(r.user, 75) & 1) == 1) for (Map<String, Object> d : dapData.values()) if (same(d.get("FormUid"), formUid) && atLocation(d, r)) all.add(d);
            for (Map<String, Object> d : all) d.putIfAbsent("UpdatedDate", d.get("CreatedDate"));
            List<Object> data = new ArrayList<>();
            for (Map<String, Object> d : page(r, all, "UpdatedDate")) data.add(dapRecord(r, d));
            List<Object> gone = new ArrayList<>();
            for (Map.Entry<String, Map<String, Object>> e : dapDeleted.entrySet()) {
                if (same(e.getValue().get("FormUid"), formUid) && (r.qs("dateFrom") == null || cmpDate(str(e.getValue(), "DeletedDate"), r.qs("dateFrom")) >= 0)) gone.add(e.getKey());
            }
            return ok(M("Data", data, "Deleted", gone));
        }
        if (r.at("POST", "/data/search")) {
            Map<String, Object> b = map(r.json());
            String query = first(str(b, "Query"), "").toLowerCase();
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> d : dapData.values()) {
                if (b.get("FormUid") != null && !same(d.get("FormUid"), b.get("FormUid"))) continue;
                if (Json.write(d.get("Values")).toLowerCase().contains(query)) out.add(M("FormUid", d.get("FormUid"), "Uid", d.get("Uid")));
            }
            return ok(out);
        }
        if (r.method.equals("GET") && r.lp.matches("/data/[^/]+/[^/]+")) {
            Map<String, Object> d = dapData.get(r.path.split("/")[3]);
            return d == null || (mask(r.user, 75) & 1) == 0 ? text(200, "application/json", "") : ok(dapRecord(r, d));
        }
        if (r.at("POST", "/lookups/getlookupsbyname")) {
            Map<String, Object> system = new LinkedHashMap<>(), custom = new LinkedHashMap<>();
            for (Object o : list(r.json())) {
                String name = str(map(o), "Name");
                if (!Boolean.TRUE.equals(map(o).get("IsSystemDefined"))) {
                    if (map(dap.get("CustomLookups")).containsKey(name)) custom.put(name, map(dap.get("CustomLookups")).get(name));
                } else if ("Users".equalsIgnoreCase(name)) {
                    List<Object> l = new ArrayList<>();
                    for (Object u : list(seed.get("Users"))) l.add(M("Id", map(u).get("Id"), "Name", map(u).get("FullName"), "Email", map(u).get("Email")));
                    system.put(name, l);
                } else if ("Locations".equalsIgnoreCase(name)) {
                    List<Object> l = new ArrayList<>();
                    for (Object x : list(seed.get("Locations"))) l.add(M("Id", map(x).get("Id"), "Name", map(x).get("Name"), "Code", map(x).get("Code")));
                    system.put(name, l);
                } else {
                    system.put(name, map(dap.get("SystemLookups")).getOrDefault(name, List.of()));
                }
            }
            return ok(M("SystemDefined", system, "CustomDefined", custom));
        }
        if (r.at("GET", "/lookups/metadata")) return ok(dap.getOrDefault("Metadata", Map.of()));
        if (r.at("GET", "/translations")) {
            Map<String, Object> all = map(dap.get("Translations"));
            String lang = language(r);
            return ok(M("Translations", all.containsKey(lang) ? all.get(lang) : all.get("en-us")));
        }
        if (r.at("POST", "/stats")) {
            List<Object> events = list(r.json());
            log.add(M("Stats", events, "At", now()));
            return ok(M("Received", events.size()));
        }
        if (r.at("POST", "/reports/emailmeacopy")) {
            Map<String, Object> b = map(r.json());
            System.out.println("  mail to " + r.user.get("Email") + ": copy of document " + b.get("DocumentUid"));
            log.add(M("EmailCopy", b.get("DocumentUid"), "To", r.user.get("Email"), "At", now()));
            return ok(M("Status", "Sent"));
        }
        if (r.at("POST", "/reports/export/pdf")) {
            Map<String, Object> b = map(r.json()), doc = map(b.get("Document")), form = formByUid(first(str(b, "FormUid"), str(doc, "FormUid")));
            Map<String, Object> labels = new HashMap<>();
            for (Object s : list(form == null ? null : form.get("Sections"))) {
                for (Object c : list(map(s).get("Controls"))) labels.put(str(map(c), "Uid"), map(map(map(c).get("Properties")).get("Label")).get("Text"));
            }
            List<String> lines = new ArrayList<>(List.of("Document " + first(str(b, "DocumentUid"), str(doc, "Uid")), ""));
            Map<String, Object> stored = dapData.get(first(str(b, "DocumentUid"), str(doc, "Uid")));
            for (Object v : list((doc.isEmpty() && stored != null ? stored : doc).get("Values"))) {
                lines.add(labels.getOrDefault(str(map(v), "ControlUid"), str(map(v), "ControlUid")) + ": " + Json.write(map(v).get("Value")).replaceAll("^\"|\"$", ""));
            }
            return raw(200, "application/pdf", pdf(form == null ? "Form" : str(form, "Title"), lines));
        }
        if (r.at("POST", "/files/upload")) {
            String uid = first(r.qs("Uid"), r.header("Uid"));
            if (infected(r.body)) return ok(List.of(M("FileId", "", "StatusCode", 406)));
            String fileId = "F" + nextId++, name = first(r.header("FileName"), uid);
            Blob blob = new Blob(name, r.body, M("Uid", uid, "FileId", fileId, "ParentUid", first(r.qs("ParentUid"), r.header("ParentUid")),
                    "ControlUid", first(r.qs("ControlUid"), r.header("ControlUid")), "FormUid", r.header("FormUid"), "Name", name, "Size", r.body.length));
            files.put(uid, blob);
            files.put(fileId, blob);
            return ok(List.of(M("FileId", fileId, "StatusCode", 200)));
        }
        if (r.at("DELETE", "/files")) {
            List<Object> gone = new ArrayList<>();
            for (Object uid : list(r.json())) {
                Blob b = files.remove(String.valueOf(uid));
                if (b != null) files.remove(str(b.meta, "FileId"));
                if (b != null) gone.add(uid);
            }
            return ok(M("Deleted", gone));
        }
        if (r.under("DELETE", "/files/cancel/")) {
            Blob b = files.remove(r.rest("/files/cancel/"));
            if (b == null) return error(404, "Not Found", "No upload " + r.rest("/files/cancel/"));
            files.remove(str(b.meta, "Uid"));
            return ok(M("Status", "Cancelled"));
        }
        if (r.at("POST", "/sync/new")) {
            Map<String, Object> b = map(r.json());
            String batchId = String.valueOf(str(b, "BatchId"));
            List<Object> results = new ArrayList<>();
            for (Object o : list(b.get("Batch"))) results.add(dapApply(r, map(o)));
            Map<String, Object> st = M("Status", "Completed", "Uid", batchId, "BatchId", batchId, "Batch", results);
            batches.put("DAP:" + batchId.toUpperCase(), st);
            return ok(st);
        }
        if (r.method.equals("GET") && r.lp.matches("/sync/batch/[^/]+/status")) {
            Map<String, Object> st = batches.get("DAP:" + r.path.split("/")[3].toUpperCase());
            return st == null ? error(404, "Not Found", "Unknown batch") : ok(st);
        }
        return null;
    }

    static String dapValue(Map<String, Object> record, Object controlUid) {
        for (Object v : list(record.get("Values"))) if (same(map(v).get("ControlUid"), controlUid)) return Json.write(map(v).get("Value"));
        return null;
    }

    static Map<String, Object> formByUid(String uid) {
        for (Object f : list(map(seed.get("Dap")).get("Forms"))) if (same(map(f).get("Uid"), uid)) return map(f);
        return null;
    }

    /** A form with the caller's permissions (module 75 mask) and a hash of its definition. */
    static Map<String, Object> dapForm(Req r, Map<String, Object> f) {
        Map<String, Object> o = new LinkedHashMap<>(f);
        long m = mask(r.user, 75);
        o.put("UserPermissions", M("CanReadForm", (m & 1) != 0, "CanReadData", (m & 1) != 0, "CanShareForm", (m & 1) != 0, "CanCreateData", (m & 2) != 0,
                "CanUpdateForm", (m & 4) != 0, "CanDeleteForm", (m & 8) != 0));
        o.put("Hash", Integer.toHexString(Json.write(f).hashCode()));
        o.putIfAbsent("ModuleId", 75);
        o.putIfAbsent("IsSystemApp", false);
        o.putIfAbsent("IsDeleted", false);
        o.putIfAbsent("CreatedDate", revision);
        return o;
    }

    static Map<String, Object> dapRecord(Req r, Map<String, Object> d) {
        Map<String, Object> o = new LinkedHashMap<>(d);
        long m = mask(r.user, 75);
        boolean own = same(d.get("CreatedBy"), r.user.get("Id"));
        o.put("UserPermissions", M("CanUpdateData", (m & 4) != 0 || own, "CanDeleteData", (m & 8) != 0 || own, "CopyOfCanUpdateData", (m & 4) != 0 || own));
        return o;
    }

    static Map<String, Object> dapApply(Req r, Map<String, Object> item) {
        Object raw = item.get("Entity");
        Map<String, Object> e = raw instanceof String s ? map(Json.parse(s)) : map(raw);
        String uid = first(str(e, "Uid"), str(item, "EntityId")), action = String.valueOf(str(item, "Action"));
        Map<String, Object> out = M("EntityId", item.get("EntityId"), "EntryId", item.get("EntryId"), "ResponseCode", 200, "Message", "Success");
        Map<String, Object> cur = dapData.get(uid);
        if (action.equalsIgnoreCase("Delete")) {
            if (cur == null) return put(out, "ResponseCode", 404, "Message", "No record " + uid);
            dapData.remove(uid);
            dapDeleted.put(uid, M("FormUid", cur.get("FormUid"), "DeletedDate", now(), "DeletedBy", r.user.get("Id")));
            return put(out, "UpdatedJsonEntity", M("Uid", uid, "FormUid", cur.get("FormUid"), "DeletedDate", now()));
        }
        Map<String, Object> form = formByUid(first(str(e, "FormUid"), cur == null ? null : str(cur, "FormUid")));
        if (form == null) return put(out, "ResponseCode", 404, "Message", "No form " + e.get("FormUid"));
        // a form's unique controls: another record of the form with the same values refuses the save
        List<Object> unique = list(map(form.get("UniqueConfig")).get("UniqueControls"));
        for (Map<String, Object> o : unique.isEmpty() ? List.<Map<String, Object>>of() : dapData.values()) {
            if (same(o.get("FormUid"), form.get("Uid")) && !same(o.get("Uid"), uid)
                    && unique.stream().allMatch(c -> String.valueOf(dapValue(o, c)).equals(dapValue(e, c)))) return put(out, "ResponseCode", 409, "Message", "Data already exists");
        }
        Map<String, Object> rec = cur == null ? new LinkedHashMap<>() : cur;
        rec.putAll(e);
        rec.put("Uid", uid);
        if (cur == null) {
            rec.putIfAbsent("CreatedBy", r.user.get("Id"));
            // the app posts a new record's creator name empty; a back-end fills it from the posting user
            if (rec.get("CreatedByFullName") == null || "".equals(rec.get("CreatedByFullName"))) rec.put("CreatedByFullName", r.user.get("FullName"));
            rec.putIfAbsent("CreatedDate", now());
            rec.putIfAbsent("FormVersion", form.getOrDefault("Version", 1L));
        }
        if (lng(rec.get("LocationId")) == 0 && r.locationId != null) rec.put("LocationId", r.locationId);
        rec.put("UpdatedBy", r.user.get("Id"));
        rec.put("UpdatedByFullName", r.user.get("FullName"));
        rec.put("UpdatedDate", now());
        dapData.put(uid, rec);
        dapDeleted.remove(uid);
        return put(out, "UpdatedJsonEntity", dapRecord(r, rec));
    }

    // ------------------------------------------------------------------------------------------------
    // A small PDF writer: Helvetica text, 50 lines a page

    static byte[] pdf(String title, List<String> lines) {
        List<String> all = new ArrayList<>();
        for (String l : lines) {
            String s = String.valueOf(l);
            do {
                all.add(s.substring(0, Math.min(95, s.length())));
                s = s.length() > 95 ? s.substring(95) : "";
            } while (!s.isEmpty());
        }
        List<String> objs = new ArrayList<>(List.of("<< /Type /Catalog /Pages 2 0 R >>", "", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"));
        StringBuilder kids = new StringBuilder();
        int pages = Math.max(1, (all.size() + 49) / 50);
        for (int p = 0; p < pages; p++) {
            StringBuilder c = new StringBuilder("BT /F1 10 Tf 14 TL 50 800 Td");
            if (p == 0) c.append(" /F1 16 Tf (").append(pdfText(title)).append(") Tj /F1 10 Tf 0 -28 Td");
            for (String l : all.subList(p * 50, Math.min(all.size(), p * 50 + 50))) c.append(" (").append(pdfText(l)).append(") Tj T*");
            c.append(" ET");
            kids.append(objs.size() + 1).append(" 0 R ");
            objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (objs.size() + 2) + " 0 R >>");
            objs.add("<< /Length " + c.length() + " >>\nstream\n" + c + "\nendstream");
        }
        objs.set(1, "<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pages + " >>");
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objs.size(); i++) {
            offsets.add(out.length());
            out.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objs.size() + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) out.append(String.format("%010d 00000 n \n", o));
        out.append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    static String pdfText(String s) {
        StringBuilder b = new StringBuilder();
        for (char ch : String.valueOf(s).toCharArray()) b.append(ch == '(' || ch == ')' || ch == '\\' ? "\\" + ch : ch < 32 || ch > 255 ? "?" : String.valueOf(ch));
        return b.toString();
    }

    // ------------------------------------------------------------------------------------------------
    // JSON and small helpers

    static final class Json {
        private final String s;
        private int i;

        private Json(String s) { this.s = s; }

        static Object parse(String text) {
            if (text == null || text.isBlank()) return null;
            Json p = new Json(text);
            Object v = p.value();
            p.ws();
            if (p.i < p.s.length()) throw p.err("trailing text");
            return v;
        }

        private IllegalArgumentException err(String m) { return new IllegalArgumentException("JSON: " + m + " at " + i); }

        private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        private boolean eat(char c) {
            ws();
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) { if (!eat(c)) throw err("expected '" + c + "'"); }

        private Object value() {
            ws();
            if (i >= s.length()) throw err("unexpected end");
            char c = s.charAt(i);
            if (eat('{')) {
                Map<String, Object> m = new LinkedHashMap<>();
                if (eat('}')) return m;
                do {
                    ws();
                    String k = string();
                    expect(':');
                    m.put(k, value());
                } while (eat(','));
                expect('}');
                return m;
            }
            if (eat('[')) {
                List<Object> l = new ArrayList<>();
                if (eat(']')) return l;
                do l.add(value()); while (eat(','));
                expect(']');
                return l;
            }
            if (c == '"') return string();
            for (String w : new String[]{"true", "false", "null"}) {
                if (s.startsWith(w, i)) {
                    i += w.length();
                    return w.equals("null") ? null : Boolean.valueOf(w);
                }
            }
            int st = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(st, i);
            if (n.isEmpty()) throw err("unexpected '" + c + "'");
            return n.matches("-?\\d{1,18}") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
        }

        private String string() {
            if (s.charAt(i++) != '"') throw err("expected string");
            StringBuilder b = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                char x = s.charAt(i++);
                switch (x) {
                    case 'n' -> b.append('\n');
                    case 't' -> b.append('\t');
                    case 'r' -> b.append('\r');
                    case 'b' -> b.append('\b');
                    case 'f' -> b.append('\f');
                    case 'u' -> {
                        b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                    }
                    default -> b.append(x);
                }
            }
            return b.toString();
        }

        static String write(Object o) {
            StringBuilder b = new StringBuilder();
            write(o, b);
            return b.toString();
        }

        private static void write(Object o, StringBuilder b) {
            if (o == null) b.append("null");
            else if (o instanceof Double d) b.append(d % 1 == 0 && Math.abs(d) < 1e15 ? String.valueOf(d.longValue()) : d.toString());
            else if (o instanceof Number || o instanceof Boolean) b.append(o);
            else if (o instanceof Map<?, ?> m) {
                b.append('{');
                boolean firstItem = true;
                for (Map.Entry<?, ?> e : m.entrySet()) {
                    if (!firstItem) b.append(',');
                    firstItem = false;
                    quote(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                }
                b.append('}');
            } else if (o instanceof Collection<?> c) {
                b.append('[');
                boolean firstItem = true;
                for (Object x : c) {
                    if (!firstItem) b.append(',');
                    firstItem = false;
                    write(x, b);
                }
                b.append(']');
            } else quote(String.valueOf(o), b);
        }

        /** Writes a string; "{base}" in seed text becomes this server's address as the client sees it, "{tls}" its HTTPS one. */
        private static void quote(String s, StringBuilder b) {
            if (s.contains("{base}") && BASE.get() != null) s = s.replace("{base}", BASE.get());
            s = s.replace("{tls}", tlsBase);
            b.append('"');
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c == '\n') b.append("\\n");
                else if (c == '\r') b.append("\\r");
                else if (c == '\t') b.append("\\t");
                else if (c < 32) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }

    /** Replaces seed strings "@Name" with the list Shared.Name, and "{today}", "{today-3}", "{today+7}" with that date. */
    static Object resolve(Object o, Map<String, Object> shared) {
        if (o instanceof String s && s.startsWith("@") && shared.containsKey(s.substring(1))) return shared.get(s.substring(1));
        if (o instanceof String s && s.contains("{today")) {
            Matcher m = Pattern.compile("\\{today([+-]\\d+)?}").matcher(s);
            return m.replaceAll(x -> LocalDate.now(ZoneOffset.UTC).plusDays(x.group(1) == null ? 0 : Long.parseLong(x.group(1).replace("+", ""))).toString());
        }
        if (o instanceof Map<?, ?> m) {
            Map<String, Object> out = new LinkedHashMap<>();
            m.forEach((k, v) -> out.put(String.valueOf(k), resolve(v, shared)));
            return out;
        }
        if (o instanceof List<?> l) {
            List<Object> out = new ArrayList<>();
            for (Object x : l) out.add(resolve(x, shared));
            return out;
        }
        return o;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) { return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>(); }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) { return o instanceof List ? (List<Object>) o : new ArrayList<>(); }

    static List<Object> listIn(Map<String, Object> m, String k) {
        if (!(m.get(k) instanceof List)) m.put(k, new ArrayList<>());
        return list(m.get(k));
    }

    static Map<String, Object> M(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(String.valueOf(kv[i]), kv[i + 1]);
        return m;
    }

    static Map<String, Object> put(Map<String, Object> m, Object... kv) {
        m.putAll(M(kv));
        return m;
    }

    static String str(Object o) { return o == null ? null : o instanceof Double d && d % 1 == 0 ? String.valueOf(d.longValue()) : String.valueOf(o); }

    static String str(Map<String, Object> m, String k) { return str(m.get(k)); }

    static long lng(Object o) {
        if (o instanceof Number n) return n.longValue();
        try {
            return Long.parseLong(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean same(Object a, Object b) { return a != null && b != null && str(a).equalsIgnoreCase(str(b)); }

    static String first(String a, String b) { return a != null && !a.isEmpty() ? a : b; }

    static String now() { return ISO.format(Instant.now()); }

    static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    /** The fields of a form body (application/x-www-form-urlencoded). */
    static Map<String, String> form(String body) {
        Map<String, String> f = new HashMap<>();
        for (String kv : body.split("&")) if (kv.contains("=")) f.put(dec(kv.substring(0, kv.indexOf('='))), dec(kv.substring(kv.indexOf('=') + 1)));
        return f;
    }

    static String newToken() { return UUID.randomUUID().toString().replace("-", ""); }

    static void mail(String to, String link) {
        System.out.println("  mail to " + to + ": " + link);
        log.add(M("Mail", to, "Link", link, "At", now()));
    }

    static String b64(byte[] b, boolean url) { return url ? Base64.getUrlEncoder().withoutPadding().encodeToString(b) : Base64.getEncoder().encodeToString(b); }
}
