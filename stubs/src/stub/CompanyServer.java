/*
 * CompanyServer: a small stand-in for the company server that the app talks to, for tests and
 * local runs. The real server can't be had here, so this one answers the endpoints that the app's
 * Retrofit interfaces call (RemoteAuthService, PayStatementsService, WebPunchRepository,
 * PersonalInfoService), with the JSON names of the app's models.
 *
 * It does the work itself, with no canned answers: its state lives in memory, loaded from a data
 * file (stubs/company-data.json); it issues random access and refresh tokens with an expiry,
 * checks the bearer token on every API call, answers each user's own data, stores what the app
 * posts, computes pages, run ranges, totals and year-to-date amounts from the statements, and
 * writes each statement's PDF from that statement's data.
 *
 * Start:      java -cp CLASSES:gson.jar:openpdf.jar stub.CompanyServer PORT [DATA_FILE]
 * In-process: new CompanyServer(CompanyServer.loadData(path)).start(0) returns the bound port.
 *
 * Wire formats: local date-times go out as "yyyy-MM-dd'T'HH:mm:ss.000000" (no zone), token
 * expiries as RFC 1123 ("EEE, dd MMM yyyy HH:mm:ss GMT"), the server clock (api/info UtcNow) as
 * ISO 8601 UTC. Paths are matched case-insensitively. Refusals other than OAuth errors and 401
 * carry their message as plain text, which the app shows as it is.
 */
package stub;

import com.google.gson.*;
import com.lowagie.text.*;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Supplier;

public final class CompanyServer {

    /** The word AuthenticationViewModel.checkPortal looks for in the portal page. */
    static final String PORTAL_MARKER = "avanti";

    /** Local date-times: the zero fraction lets them parse under either of the app's ISO patterns. */
    private static final DateTimeFormatter WIRE_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'.000000'");
    /** The ".expires" format of OAuth token answers. */
    private static final DateTimeFormatter TOKEN_DATE =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);
    private static final String JSON = "application/json; charset=utf-8";
    private static final String TEXT = "text/plain; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";

    /** The JSON fields of the app's Employee model; the rest of an employee record stays server-side. */
    private static final List<String> EMPLOYEE_FIELDS = List.of("EmpNo", "UserName", "GivenName", "Surname",
            "Initial", "Address1", "Address2", "City", "Province", "Country", "Postal", "BirthDate", "SeniorityDate",
            "FirstLanguage", "Gender", "PhoneType1", "PhoneType2", "PhoneType3", "PhoneType4", "PhoneNumber1",
            "PhoneNumber2", "PhoneNumber3", "PhoneNumber4", "Email", "Email1", "Email2", "Email3", "Email4", "Email5",
            "EmailType1", "EmailType2", "EmailType3", "EmailType4", "EmailType5");

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** One login: begun by a password grant, given a company by a refresh grant, ended by logout. */
    private static final class Session {
        final String user;
        String company, access, refresh;
        boolean pinDone, answersDone;
        Instant expires;

        Session(String user) { this.user = user; }
    }

    private record Reply(int status, String type, byte[] body) {
        Reply(int status, String type, String body) {
            this(status, type, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A reply other than the normal one, thrown from anywhere in a handler. */
    private static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final transient Reply reply;

        Failure(Reply reply) {
            super(null, null, false, false);
            this.reply = reply;
        }
    }

    private record Request(String method, String path, Map<String, String> query, String body, String bearer) {
        String param(String name) {
            return query.entrySet().stream().filter(e -> e.getKey().equalsIgnoreCase(name))
                    .map(Map.Entry::getValue).findFirst().orElse(null);
        }
    }

    private final JsonObject data;
    private final Map<String, Session> byAccess = new HashMap<>();
    private final Map<String, Session> byRefresh = new HashMap<>();
    private final List<String> requestLog = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private ExecutorService executor;
    private byte[] logo;

    /** The server works on its own copy of data; change it while running through {@link #update}. */
    public CompanyServer(JsonObject data) { this.data = data.deepCopy(); }

    public static JsonObject loadData(Path file) throws IOException {
        return JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: stub.CompanyServer PORT [DATA_FILE]   (PORT 0 takes a free port)");
            System.exit(2);
        }
        Path file = Path.of(args.length > 1 ? args[1] : "stubs/company-data.json");
        CompanyServer server = new CompanyServer(loadData(file));
        server.start(Integer.parseInt(args[0]));
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Company server stand-in on " + server.url() + " (data " + file + "); set the app up with ["
                + server.url() + "]");
        System.out.flush();
    }

    /** Starts on 127.0.0.1; port 0 takes a free port. Returns the bound port. */
    public synchronized int start(int port) throws IOException {
        if (http != null) throw new IllegalStateException("already started");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "company-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    public synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        executor.shutdownNow();
        http = null;
    }

    /** The bound port, or -1 when stopped. */
    public synchronized int port() { return http == null ? -1 : http.getAddress().getPort(); }

    /** "http://127.0.0.1:PORT", the server URL to give the app (in brackets, the code's raw-URL form). */
    public String url() { return "http://127.0.0.1:" + port(); }

    /** The live state. Read it freely; change it while running only through {@link #update}. */
    public JsonObject data() { return data; }

    /** Runs change on the live state under the server's lock, e.g. to cancel a run or refuse the portal. */
    public synchronized void update(Consumer<JsonObject> change) {
        change.accept(data);
        logo = null;
    }

    /** Makes every access token issued so far expired on the server's side (refresh tokens stay good). */
    public synchronized void expireAccessTokens() {
        Instant past = Instant.now().minusSeconds(1);
        byAccess.values().forEach(s -> s.expires = past);
    }

    /** "METHOD /path?query" of every request so far, oldest first. */
    public synchronized List<String> requests() { return new ArrayList<>(requestLog); }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String bearer = auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7)
                    ? auth.substring(7).trim() : null;
            String query = ex.getRequestURI().getRawQuery();
            Request r = new Request(ex.getRequestMethod().toUpperCase(Locale.ROOT), ex.getRequestURI().getPath(),
                    parseForm(query), body, bearer);
            synchronized (this) {
                requestLog.add(r.method + " " + r.path + (query == null ? "" : "?" + query));
                try {
                    reply = route(r);
                } catch (Failure f) {
                    reply = f.reply;
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply(500, TEXT, "Internal error: " + e);
        }
        if (reply.type != null) ex.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.status == 401) ex.getResponseHeaders().set("WWW-Authenticate", "Bearer");
        boolean empty = reply.body == null || reply.body.length == 0;
        ex.sendResponseHeaders(reply.status, empty ? -1 : reply.body.length);
        if (!empty) ex.getResponseBody().write(reply.body);
        ex.close();
    }

    private Reply route(Request r) {
        String p = r.path.toLowerCase(Locale.ROOT).replaceAll("/+$", "");
        boolean get = r.method.equals("GET");
        return switch (p) {
            case "" -> only(r, "GET", this::portal);
            case "/content/images/apps/android/logo.png" -> only(r, "GET", () -> new Reply(200, "image/png", logo()));
            case "/api/info" -> only(r, "GET", this::info);
            case "/api/settings" -> only(r, "GET", () -> json(obj(data, "globalSettings")));
            case "/api/token" -> only(r, "POST", () -> token(parseForm(r.body)));
            case "/api/logout" -> only(r, "POST", () -> logout(r));
            case "/api/authentication" ->
                    only(r, "GET POST", () -> get ? json(authAction(session(r, false))) : postAuthentication(r));
            case "/api/user/setup" -> only(r, "GET", () -> userSetup(r));
            case "/api/user/photo" -> only(r, "GET", () -> photo(session(r, true)));
            case "/api/paystatements" -> only(r, "GET", () -> payStatements(r));
            case "/api/paystatements/cancelled" -> only(r, "GET", () -> cancelledRuns(r));
            case "/api/paystatement" -> only(r, "GET", () -> json(details(statement(r))));
            case "/api/paystatement/pdf" -> only(r, "GET", () -> new Reply(200, "application/pdf", pdf(statement(r))));
            case "/api/webpunch" -> only(r, "GET POST", () -> get ? lastPunch(r) : postPunch(r));
            case "/api/webpunch/allowed" ->
                    only(r, "GET", () -> json(new JsonPrimitive(bool(user(session(r, true).user), "WebPunchAllowed"))));
            case "/api/personalinfo" -> only(r, "GET PUT",
                    () -> get ? json(employeeJson(employee(session(r, true)))) : saveEmployee(r));
            case "/api/personalinfo/photo" ->
                    only(r, "POST DELETE", () -> changePhoto(r));
            default -> new Reply(404, TEXT, "No such resource: " + r.path);
        };
    }

    private static Reply only(Request r, String methods, Supplier<Reply> answer) {
        if (!List.of(methods.split(" ")).contains(r.method)) {
            throw new Failure(new Reply(405, TEXT, "Method " + r.method + " is not allowed on " + r.path));
        }
        return answer.get();
    }

    private static Reply json(JsonElement e) { return new Reply(200, JSON, GSON.toJson(e)); }
    private static Failure fail(int status, String message) { return new Failure(new Reply(status, TEXT, message)); }
    private static Reply noContent() { return new Reply(204, null, (byte[]) null); }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : s == null ? new String[0] : s.split("&")) {
            int i = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            m.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static JsonObject bodyJson(Request r) {
        try {
            JsonElement e = JsonParser.parseString(r.body);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ignored) {
            // refused below
        }
        throw fail(400, "The request body must be a JSON object.");
    }

    // ---------------------------------------------------------------- JSON helpers

    /** A JSON object from key, value pairs (strings, numbers, booleans, JSON elements, null). */
    private static JsonObject jo(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    /** o's value at key; null when o or the value is missing or JSON null. */
    private static JsonElement get(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e;
    }

    private static JsonObject obj(JsonObject o, String key) {
        return get(o, key) instanceof JsonObject j ? j : null;
    }

    private static JsonArray arr(JsonObject o, String key) {
        return get(o, key) instanceof JsonArray a ? a : new JsonArray();
    }

    private static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> list = new ArrayList<>();
        a.forEach(e -> list.add(e.getAsJsonObject()));
        return list;
    }

    private static String str(JsonObject o, String key) {
        return get(o, key) == null ? null : get(o, key).getAsString();
    }

    private static String str(JsonObject o, String key, String orElse) {
        return get(o, key) == null ? orElse : get(o, key).getAsString();
    }

    private static boolean bool(JsonObject o, String key) {
        return get(o, key) instanceof JsonPrimitive p && p.getAsBoolean();
    }

    private static boolean present(JsonObject o, String key) { return get(o, key) != null; }

    private static BigDecimal num(JsonObject o, String key) {
        return get(o, key) == null ? BigDecimal.ZERO : get(o, key).getAsBigDecimal();
    }

    private static BigDecimal money(BigDecimal v) { return v.setScale(2, RoundingMode.HALF_UP); }
    private static int run(JsonObject statement) { return statement.get("RunNumber").getAsInt(); }

    /** "yyyy-MM-dd[THH:mm:ss[.fraction][zone]]" to the wire form, keeping the wall time and dropping any zone. */
    static String wireDate(String s) {
        if (s == null || s.isBlank()) return null;
        String t = s.trim().replace(' ', 'T');
        try {
            return LocalDateTime.parse(t.length() == 10 ? t + "T00:00:00" : t.substring(0, 19)).format(WIRE_DATE);
        } catch (RuntimeException e) {
            throw fail(400, "Not a date: " + s);
        }
    }

    // ---------------------------------------------------------------- portal, info, logo

    private Reply portal() {
        if (bool(data, "portalRefuses")) return new Reply(403, HTML, "<html><body>Access denied</body></html>");
        return new Reply(200, HTML, "<!DOCTYPE html><html><head><title>Employee portal</title></head><body>"
                + "<h1>Employee portal</h1><form class=\"" + PORTAL_MARKER + "\" method=\"post\"><input name=\"username\">"
                + "<input name=\"password\" type=\"password\"><button>Log in</button></form></body></html>");
    }

    private Reply info() {
        Instant now = Instant.now().plusSeconds(num(data, "clockOffsetSeconds").longValue());
        return json(jo("ApiVersion", data.get("apiVersion").getAsInt(),
                "UtcNow", DateTimeFormatter.ISO_INSTANT.format(now.truncatedTo(ChronoUnit.MILLIS))));
    }

    private byte[] logo() {
        if (logo == null) {
            BufferedImage img = new BufferedImage(240, 80, BufferedImage.TYPE_INT_RGB);
            var g = img.createGraphics();
            g.setColor(Color.decode(str(data, "logoColor", "#1E5AA8")));
            g.fillRect(0, 0, 240, 80);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new IllegalStateException(e); }
            logo = out.toByteArray();
        }
        return logo;
    }

    // ---------------------------------------------------------------- tokens and authentication

    private String newToken() {
        byte[] b = new byte[32];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private static Reply oauthError(String error, String description) {
        return new Reply(400, JSON, GSON.toJson(jo("error", error, "error_description", description)));
    }

    private JsonObject user(String name) { return obj(obj(data, "users"), name); }

    /** The user's companies: company code to employee number. */
    private JsonObject companiesOf(Session s) {
        JsonObject c = obj(user(s.user), "Companies");
        return c == null ? new JsonObject() : c;
    }

    /** True once the session has given a second factor (the PIN or the answers), or its user needs none. */
    private boolean authDone(Session s) {
        JsonObject u = user(s.user);
        return s.pinDone || s.answersDone || (!u.has("AuthenticatorPin") && arr(u, "SecurityQuestions").isEmpty());
    }

    private Reply token(Map<String, String> form) {
        String grant = form.getOrDefault("grant_type", "");
        Session s;
        if (grant.equals("password")) {
            String name = obj(data, "users").keySet().stream()
                    .filter(k -> k.equalsIgnoreCase(form.getOrDefault("username", "").trim())).findFirst().orElse(null);
            if (name == null || !str(user(name), "Password", "").equals(form.get("password"))) {
                return oauthError("invalid_grant", "The user name or password is incorrect.");
            }
            s = new Session(name);
            s.refresh = newToken();
            byRefresh.put(s.refresh, s);
        } else if (grant.equals("refresh_token")) {
            s = byRefresh.get(form.get("refresh_token"));
            if (s == null) return oauthError("invalid_grant", "The refresh token is invalid or was revoked.");
            String company = form.get("company");
            if (company != null && !company.isBlank()) {
                if (!companiesOf(s).has(company)) return oauthError("invalid_request", "Unknown company: " + company);
                if (!authDone(s)) return oauthError("access_denied", "The authentication is not complete.");
                s.company = company;
                user(s.user).addProperty("LastCompany", company);
            }
        } else {
            return oauthError("unsupported_grant_type", "Unsupported grant type: " + grant);
        }
        if (s.access != null) byAccess.remove(s.access);
        s.access = newToken();
        long lifetime = data.has("tokenLifetimeSeconds") ? data.get("tokenLifetimeSeconds").getAsLong() : 3600;
        Instant now = Instant.now();
        s.expires = now.plusSeconds(lifetime);
        byAccess.put(s.access, s);
        JsonObject t = jo("access_token", s.access, "token_type", "bearer", "expires_in", lifetime,
                "refresh_token", s.refresh, "userName", s.user);
        if (s.company != null) t.addProperty("as:company", s.company);
        t.addProperty(".issued", TOKEN_DATE.format(now));
        t.addProperty(".expires", TOKEN_DATE.format(s.expires));
        return json(t);
    }

    /** The bearer token's session: 401 when missing, unknown or expired; 403 before the login is complete. */
    private Session session(Request r, boolean needCompany) {
        Session s = r.bearer == null ? null : byAccess.get(r.bearer);
        if (s == null || !Instant.now().isBefore(s.expires)) {
            throw new Failure(new Reply(401, JSON, GSON.toJson(jo("Message", "Authorization has been denied."))));
        }
        if (needCompany && !authDone(s)) throw fail(403, "The authentication is not complete.");
        if (needCompany && s.company == null) throw fail(403, "No company is selected.");
        return s;
    }

    /** What the session's user still must do (AuthAction: either factor will do), and the companies to choose from. */
    private JsonObject authAction(Session s) {
        JsonObject u = user(s.user);
        boolean ask = !arr(u, "SecurityQuestions").isEmpty() && !authDone(s);
        JsonArray questions = new JsonArray();
        if (ask) {
            for (JsonObject q : objects(arr(u, "SecurityQuestions"))) {
                questions.add(jo("Answer", null, "QuestionId", q.get("QuestionId"), "Question", q.get("Question")));
            }
        }
        JsonObject companies = new JsonObject();
        for (String code : companiesOf(s).keySet()) {
            companies.addProperty(code, str(obj(obj(data, "companies"), code), "Name"));
        }
        return jo("Pin", null, "SetupAuthenticator", bool(u, "SetupAuthenticator"),
                "AuthenticatorRequired", u.has("AuthenticatorPin") && !authDone(s),
                "SetupSecurityQuestion", bool(u, "SetupSecurityQuestion"), "SecurityQuestionsRequired", ask,
                "SecurityQuestions", questions, "LastCompany", str(u, "LastCompany"), "Companies", companies,
                "AllowUserToSelectMultiFactorAuth", false);
    }

    /** Checks the posted PIN and/or security answers; answers what is still to do. */
    private Reply postAuthentication(Request r) {
        Session s = session(r, false);
        JsonObject u = user(s.user);
        JsonObject body = bodyJson(r);
        if (bool(body, "AuthenticatorRequired")) {
            if (!u.has("AuthenticatorPin")) throw fail(400, "No authenticator is set up for this user.");
            if (!present(body, "Pin") || body.get("Pin").getAsLong() != u.get("AuthenticatorPin").getAsLong()) {
                throw fail(400, "The PIN is not valid.");
            }
            s.pinDone = true;
        }
        if (bool(body, "SecurityQuestionsRequired")) {
            Map<Integer, String> given = new HashMap<>();
            for (JsonObject a : objects(arr(body, "SecurityQuestions"))) {
                if (present(a, "QuestionId")) given.put(a.get("QuestionId").getAsInt(), str(a, "Answer"));
            }
            for (JsonObject q : objects(arr(u, "SecurityQuestions"))) {
                String answer = given.get(q.get("QuestionId").getAsInt());
                if (answer == null || !answer.trim().equalsIgnoreCase(str(q, "Answer", "").trim())) {
                    throw fail(400, "One or more answers are not correct.");
                }
            }
            s.answersDone = true;
        }
        return json(authAction(s));
    }

    /** Revokes the posted refresh token (LogoutRequest). No bearer needed: holding the token is enough. */
    private Reply logout(Request r) {
        String token = str(bodyJson(r), "Token");
        if (token == null || token.isBlank()) throw fail(400, "The token to revoke is missing.");
        Session s = byRefresh.remove(token);
        if (s != null && s.access != null) byAccess.remove(s.access);
        return json(new JsonObject());
    }

    // ---------------------------------------------------------------- user setup, employee, photo

    private JsonObject company(Session s) { return obj(obj(data, "companies"), s.company); }

    private JsonObject settings(Session s) {
        JsonObject settings = obj(company(s), "Settings");
        return settings == null ? new JsonObject() : settings;
    }

    private JsonObject employee(Session s) {
        JsonObject e = obj(obj(obj(data, "employees"), s.company), str(companiesOf(s), s.company));
        if (e == null) throw fail(404, "No employee record for this user in company " + s.company + ".");
        return e;
    }

    private static JsonObject employeeJson(JsonObject e) {
        JsonObject o = new JsonObject();
        for (String f : EMPLOYEE_FIELDS) {
            JsonElement v = e.get(f);
            if (f.endsWith("Date") && v != null && !v.isJsonNull()) v = new JsonPrimitive(wireDate(v.getAsString()));
            o.add(f, v == null ? JsonNull.INSTANCE : v.deepCopy());
        }
        return o;
    }

    private static String employeeName(JsonObject e) {
        return (str(e, "GivenName", "") + " " + str(e, "Surname", "")).trim();
    }

    private static void stampResponsibility(JsonArray menu, String responsibility) {
        for (JsonObject item : objects(menu)) {
            if (!item.has("Responsibility")) item.addProperty("Responsibility", responsibility);
            stampResponsibility(arr(item, "Children"), responsibility);
        }
    }

    /** UserSetup for the token's user and company; the menu items get the user's responsibility level. */
    private Reply userSetup(Request r) {
        Session s = session(r, true);
        JsonObject u = user(s.user);
        JsonObject c = company(s);
        JsonObject e = employee(s);
        JsonArray menu = arr(c, "Menu").deepCopy();
        stampResponsibility(menu, str(u, "Responsibility"));
        int precision = c.has("PayRatePrecision") ? c.get("PayRatePrecision").getAsInt() : 2;
        String key = UUID.nameUUIDFromBytes((s.user + "/" + s.company).getBytes(StandardCharsets.UTF_8)).toString();
        return json(jo("UserClass", str(u, "UserClass"), "UserName", s.user,
                "UserGroups", arr(u, "UserGroups").deepCopy(), "Key", key, "EmployeeName", employeeName(e),
                "EmpNo", str(e, "EmpNo"), "Menu", menu,
                "Settings", settings(s).deepCopy(), "DateAndTimeFormat", str(c, "DateAndTimeFormat"),
                "DateFormat", str(c, "DateFormat"), "PayRateMask", "00." + "0".repeat(precision),
                "PayRatePrecision", precision));
    }

    /** PhotoData of the token's employee; 204 when there is none. */
    private Reply photo(Session s) {
        JsonObject p = obj(employee(s), "Photo");
        return p == null ? noContent() : json(jo("ContentType", str(p, "ContentType"), "Data", str(p, "Data")));
    }

    /** Stores the posted Employee fields (not EmpNo/UserName), as the company settings allow. */
    private Reply saveEmployee(Request r) {
        Session s = session(r, true);
        JsonObject e = employee(s);
        JsonObject body = bodyJson(r);
        if (!bool(settings(s), "ChangePersonalData")) throw fail(400, "Personal data can't be changed.");
        for (String f : EMPLOYEE_FIELDS) {
            if (f.equals("EmpNo") || f.equals("UserName") || !body.has(f)) continue;
            JsonElement v = body.get(f);
            e.add(f, f.endsWith("Date") && !v.isJsonNull() ? new JsonPrimitive(wireDate(v.getAsString()))
                    : v.deepCopy());
        }
        return json(employeeJson(e));
    }

    /** Stores the posted PhotoData, or removes the photo on DELETE, as the company settings allow. */
    private Reply changePhoto(Request r) {
        Session s = session(r, true);
        JsonObject e = employee(s);
        if (!bool(settings(s), "EnablePictureChange")) throw fail(400, "The picture can't be changed.");
        if (r.method.equals("DELETE")) {
            e.add("Photo", JsonNull.INSTANCE);
            return noContent();
        }
        JsonObject body = bodyJson(r);
        e.add("Photo", jo("ContentType", str(body, "ContentType", "image/jpeg"), "Data", str(body, "Data").replaceAll("\\s", "")));
        return noContent();
    }

    // ---------------------------------------------------------------- pay statements

    /** The token's employee's statements in run order. */
    private List<JsonObject> statements(Session s) {
        JsonObject e = employee(s);
        List<JsonObject> list = objects(arr(e, "PayStatements"));
        list.sort(Comparator.comparingInt(CompanyServer::run));
        return list;
    }

    private static Integer intParam(Request r, String name) {
        String v = r.param(name);
        try {
            return v == null || v.isBlank() ? null : Integer.valueOf(v.trim());
        } catch (NumberFormatException ex) {
            throw fail(400, "The " + name + " parameter must be a number.");
        }
    }

    /** A line's Amount, or for an earning without one, Units times Rate. */
    private static BigDecimal amount(JsonObject line) {
        return line.has("Amount") ? num(line, "Amount") : money(num(line, "Units").multiply(num(line, "Rate")));
    }

    /** Total of one kind of lines: Earnings, Benefits (taxable plus non-taxable) or Deductions. */
    private static BigDecimal sum(JsonObject st, String kind) {
        BigDecimal total = BigDecimal.ZERO;
        for (JsonObject l : objects(arr(st, kind))) {
            total = total.add(kind.equals("Benefits") ? num(l, "Taxable").add(num(l, "NonTaxable")) : amount(l));
        }
        return money(total);
    }

    private static BigDecimal netPay(JsonObject st) { return sum(st, "Earnings").subtract(sum(st, "Deductions")); }

    /** PayStatement summaries without the cancelled runs: those after "run" if given, in "desc" order, paged. */
    private Reply payStatements(Request r) {
        Session s = session(r, true);
        JsonObject e = employee(s);
        Integer after = intParam(r, "run");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject st : statements(s)) {
            if (!bool(st, "Cancelled") && (after == null || run(st) > after)) list.add(st);
        }
        if (Boolean.parseBoolean(r.param("desc"))) Collections.reverse(list);
        int skip = Math.max(0, Objects.requireNonNullElse(intParam(r, "skip"), 0));
        int take = Math.max(0, Objects.requireNonNullElse(intParam(r, "take"), Integer.MAX_VALUE));
        JsonArray out = new JsonArray();
        list.stream().skip(skip).limit(take).forEach(st -> out.add(jo("BankNo", str(e, "BankNo"),
                "Benefits", sum(st, "Benefits"), "ChequeDate", wireDate(str(st, "ChequeDate")),
                "ChequeNo", str(st, "ChequeNo"), "Deductions", sum(st, "Deductions"), "Earnings", sum(st, "Earnings"),
                "EmpNo", str(e, "EmpNo"), "KeyExtension", 0, "NetPay", netPay(st),
                "PayEndingDate", wireDate(str(st, "PayEndingDate")), "RunNumber", run(st))));
        return json(out);
    }

    /** Run numbers between minRun and maxRun (both included, each optional) of the cancelled statements. */
    private Reply cancelledRuns(Request r) {
        Session s = session(r, true);
        Integer min = intParam(r, "minRun");
        Integer max = intParam(r, "maxRun");
        JsonArray out = new JsonArray();
        for (JsonObject st : statements(s)) {
            boolean inRange = (min == null || run(st) >= min) && (max == null || run(st) <= max);
            if (bool(st, "Cancelled") && inRange) out.add(run(st));
        }
        return json(out);
    }

    /** The statement named by the run parameter, with the session and all the employee's statements. */
    private record Found(Session session, JsonObject statement, List<JsonObject> all) {
    }

    private Found statement(Request r) {
        Session s = session(r, true);
        Integer run = intParam(r, "run");
        if (run == null) throw fail(400, "The run parameter is required.");
        List<JsonObject> all = statements(s);
        JsonObject st = all.stream().filter(o -> run(o) == run).findFirst()
                .orElseThrow(() -> fail(404, "No pay statement for run " + run + "."));
        return new Found(s, st, all);
    }

    private static String year(JsonObject st) {
        return str(st, "ChequeDate", str(st, "PayEndingDate", "")).substring(0, 4);
    }

    /**
     * PayStatementDetails: CompanyName, Address1-4, PayEndingDate, EmployeeLocation, Deposits, Earnings,
     * Benefits, Deductions. Year-to-date amounts add up the employee's statements of the same year up to this run,
     * cancelled ones left out; a code paid earlier in the year but not in this statement comes as a YtdOnly line.
     * Without Deposits in the data, the net pay goes to the employee's BankAccount.
     */
    private JsonObject details(Found f) {
        JsonObject st = f.statement;
        JsonObject c = company(f.session);
        JsonObject e = employee(f.session);
        JsonObject d = jo("CompanyName", str(c, "Name"), "Address1", str(c, "Address1"),
                "Address2", str(c, "Address2"), "Address3", str(c, "Address3"), "Address4", str(c, "Address4"),
                "PayEndingDate", wireDate(str(st, "PayEndingDate")), "EmployeeLocation", str(e, "Location"));
        JsonArray deposits = new JsonArray();
        for (JsonObject dep : st.has("Deposits") ? objects(arr(st, "Deposits"))
                : List.of(jo("DepositAmount", netPay(st), "BankAccount", str(e, "BankAccount")))) {
            deposits.add(jo("DepositAmount", money(num(dep, "DepositAmount")), "BankAccount", str(dep, "BankAccount")));
        }
        d.add("Deposits", deposits);

        List<JsonObject> ytd = f.all.stream().filter(o -> run(o) <= run(st) && year(o).equals(year(st))
                && (o == st || !bool(o, "Cancelled"))).toList();
        for (String kind : List.of("Earnings", "Benefits", "Deductions")) {
            boolean earning = kind.equals("Earnings"), benefit = kind.equals("Benefits");
            Map<String, JsonObject> first = new LinkedHashMap<>();  // code -> its first line this year
            Map<String, BigDecimal[]> totals = new HashMap<>();     // code -> year-to-date amount, units/non-taxable
            for (JsonObject o : ytd) {
                for (JsonObject l : objects(arr(o, kind))) {
                    first.putIfAbsent(str(l, "Code"), l);
                    BigDecimal[] t = totals.computeIfAbsent(str(l, "Code"),
                            k -> new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO});
                    t[0] = t[0].add(benefit ? num(l, "Taxable") : amount(l));
                    t[1] = t[1].add(num(l, earning ? "Units" : "NonTaxable"));
                }
            }
            Map<String, JsonObject> current = new HashMap<>();
            objects(arr(st, kind)).forEach(l -> current.put(str(l, "Code"), l));
            JsonArray lines = new JsonArray();
            first.forEach((code, firstLine) -> {
                JsonObject l = current.get(code);
                JsonObject src = l != null ? l : firstLine;
                BigDecimal[] t = totals.get(code);
                String abbrev = str(src, "Abbrev", code);
                JsonObject o = jo("Code", code, "Abbrev", abbrev, "Desc", str(src, "Desc"));
                if (!benefit) o.addProperty("CodeAndAbbrev", code + " - " + abbrev);
                o.addProperty("CodeAndDesc", code + " - " + str(src, "Desc"));
                if (earning) {
                    o = merge(o, jo("TaskDesc", "", "UnitCode", "H", "UnitCodeName", "Hours",
                            "Units", money(num(l, "Units")).toPlainString(), "Rate", num(src, "Rate").doubleValue(),
                            "Amount", money(l == null ? BigDecimal.ZERO : amount(l)), "YtdAmount", money(t[0]),
                            "YtdUnit", money(t[1]), "RecordCount", l == null ? 0 : 1));
                } else if (benefit) {
                    o = merge(o, jo("BenefitTaxableAmount", money(num(l, "Taxable")),
                            "BenefitNonTaxableAmount", money(num(l, "NonTaxable")),
                            "BenefitYtdTaxableAmount", money(t[0]), "BenefitYtdNonTaxableAmount", money(t[1]),
                            "IsTaxable", num(src, "Taxable").signum() != 0));
                } else {
                    o = merge(o, jo("Amount", money(num(l, "Amount")), "YtdAmount", money(t[0])));
                }
                o.addProperty("YtdOnly", l == null);
                lines.add(o);
            });
            d.add(kind, lines);
        }
        return d;
    }

    private static JsonObject merge(JsonObject a, JsonObject b) {
        b.entrySet().forEach(en -> a.add(en.getKey(), en.getValue()));
        return a;
    }

    /** The statement's PDF, written from its details plus the employee and the cheque. */
    private byte[] pdf(Found f) {
        JsonObject d = details(f);
        JsonObject e = employee(f.session);
        JsonObject st = f.statement;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document doc = new Document(PageSize.LETTER, 36, 36, 36, 36);
        PdfWriter.getInstance(doc, out);
        doc.addTitle("Pay statement " + run(st));
        doc.open();
        Font title = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 16);
        Font bold = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 10);
        Font normal = FontFactory.getFont(FontFactory.HELVETICA, 10);
        doc.add(new Paragraph(str(d, "CompanyName"), title));
        for (int i = 1; i <= 4; i++) {
            if (!str(d, "Address" + i, "").isBlank()) doc.add(new Paragraph(str(d, "Address" + i), normal));
        }
        doc.add(new Paragraph("Pay statement - run " + run(st), bold));
        doc.add(new Paragraph("Employee: " + employeeName(e) + " (" + str(e, "EmpNo") + ")", normal));
        doc.add(new Paragraph("Location: " + str(d, "EmployeeLocation", ""), normal));
        doc.add(new Paragraph("Pay period ending: " + str(st, "PayEndingDate") + "    Cheque date: "
                + str(st, "ChequeDate", "") + "    Cheque no.: " + str(st, "ChequeNo", ""), normal));
        table(doc, "Earnings", arr(d, "Earnings"), bold, normal, "Desc Units Rate Amount YtdAmount",
                "Description", "Units", "Rate", "Amount", "YTD amount");
        table(doc, "Benefits", arr(d, "Benefits"), bold, normal,
                "Desc BenefitTaxableAmount BenefitNonTaxableAmount BenefitYtdTaxableAmount BenefitYtdNonTaxableAmount",
                "Description", "Taxable", "Non-taxable", "YTD taxable", "YTD non-taxable");
        table(doc, "Deductions", arr(d, "Deductions"), bold, normal, "Desc Amount YtdAmount",
                "Description", "Amount", "YTD amount");
        table(doc, "Deposits", arr(d, "Deposits"), bold, normal, "BankAccount DepositAmount", "Account", "Amount");
        doc.add(new Paragraph("Net pay: " + netPay(st).toPlainString(), title));
        doc.close();
        return out.toByteArray();
    }

    private static void table(Document doc, String caption, JsonArray rows, Font bold, Font normal, String keys,
                              String... heads) {
        doc.add(new Paragraph(caption, bold));
        PdfPTable t = new PdfPTable(heads.length);
        t.setWidthPercentage(100);
        t.setSpacingBefore(4);
        t.setSpacingAfter(10);
        for (String h : heads) t.addCell(new PdfPCell(new Phrase(h, bold)));
        String[] k = keys.split(" ");
        for (JsonObject row : objects(rows)) {
            for (int i = 0; i < k.length; i++) {
                PdfPCell cell = new PdfPCell(new Phrase(str(row, k[i], ""), normal));
                if (i > 0) cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                t.addCell(cell);
            }
        }
        doc.add(t);
    }

    // ---------------------------------------------------------------- web punch

    private Reply lastPunch(Request r) {
        JsonObject p = obj(employee(session(r, true)), "LastPunch");
        return p == null ? noContent() : json(p.deepCopy());
    }

    /** Stores the posted WebPunch as the employee's last punch; refuses a repeated direction. */
    private Reply postPunch(Request r) {
        Session s = session(r, true);
        JsonObject e = employee(s);
        if (!bool(user(s.user), "WebPunchAllowed")) throw fail(400, "Web punch is not allowed for this user.");
        JsonObject body = bodyJson(r);
        if (!present(body, "IsInPunch")) throw fail(400, "The punch direction (IsInPunch) is missing.");
        boolean in = body.get("IsInPunch").getAsBoolean();
        boolean located = present(body, "Latitude") && present(body, "Longitude");
        if (bool(settings(s), "WebPunchRequireLocationServices") && !located) {
            throw fail(400, "Your location is required to punch.");
        }
        JsonObject last = obj(e, "LastPunch");
        if (last != null && bool(last, "IsInPunch") == in) {
            throw fail(400, in ? "You are already punched in." : "You are already punched out.");
        }
        String when = str(body, "PunchDateTime");
        JsonObject p = jo("PunchDateTime", when == null ? LocalDateTime.now().format(WIRE_DATE) : wireDate(when),
                "Latitude", located ? body.get("Latitude") : null, "Longitude", located ? body.get("Longitude") : null,
                "IsInPunch", in, "IsBreak", bool(body, "IsBreak"));
        e.add("LastPunch", p);
        return json(p.deepCopy());
    }
}
