// Replacement for the app's web service, which can't be had here: a small HTTP server on 127.0.0.1
// that answers the paths the app calls (WebService/, YKWebService/, webservice.php, app/, payment
// pages and image paths) from the records kept in Store and the catalogue in data.json.
package ifmserver;

import static ifmserver.Store.blank;
import static ifmserver.Store.list;
import static ifmserver.Store.o;
import static ifmserver.Store.put;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ReplacementServer {
    private final HttpServer http;
    private final Store store;
    private final JSONObject cat;

    record Part(String name, String filename, byte[] data) {}

    record Reply(int code, String type, byte[] body) {}

    private ReplacementServer(int port, String dataPath) throws IOException {
        cat = Store.parse(new String(Files.readAllBytes(Paths.get(dataPath)), StandardCharsets.UTF_8));
        store = new Store(cat);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "replacement-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    public static ReplacementServer start(int port) throws IOException {
        return start(port, "stubs/server/data.json");
    }

    public static ReplacementServer start(int port, String dataPath) throws IOException {
        return new ReplacementServer(port, dataPath);
    }

    public String base() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    public Store store() { return store; }

    public void stop() { http.stop(0); }

    public static void main(String[] args) throws Exception {
        ReplacementServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089, args.length > 1 ? args[1] : "stubs/server/data.json");
        System.out.println(s.base());
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            Map<String, String> p = new HashMap<>();
            List<Part> files = new ArrayList<>();
            form(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
            if (ct.startsWith("multipart/") && b.find()) multipart(body, b.group(1), p, files);
            else if (body.length > 0) form(new String(body, StandardCharsets.UTF_8), p);
            synchronized (store) {
                r = route(ex.getRequestURI().getPath(), p, files);
            }
        } catch (Exception e) {
            r = json(500, fail("Server error: " + e));
        }
        ex.getResponseHeaders().set("Content-Type", r.type());
        ex.sendResponseHeaders(r.code(), r.body().length == 0 ? -1 : r.body().length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(r.body());
        }
    }

    static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    /** Text parts go into p; parts with a file name, or named images<N>, into files. */
    static void multipart(byte[] body, String boundary, Map<String, String> p, List<Part> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), gap = {'\r', '\n', '\r', '\n'};
        for (int pos = indexOf(body, delim, 0); pos >= 0; ) {
            int start = pos + delim.length + 2, next = indexOf(body, delim, start), head = indexOf(body, gap, start);
            if (start > body.length || body[start - 2] == '-' || next < 0 || head < 0 || head > next) break;
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
            String name = attr(headers, "name"), filename = attr(headers, "filename");
            if (name != null && (filename != null || name.matches("images\\d+"))) files.add(new Part(name, filename, data));
            else if (name != null) p.put(name, new String(data, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    static String attr(String headers, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    static Reply json(int code, Object body) {
        return new Reply(code, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    static Reply html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h2>"
                + esc(title) + "</h2>" + body + "</body></html>";
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static JSONObject fail(String message) { return o("status", "fail", "message", message); }

    static JSONObject ok(String message) { return o("status", "success", "message", message); }

    // ---- routing ----

    private static final List<String> YK_PATHS = List.of("Category", "GeneralProblems", "CreateTickets");

    private Reply route(String path, Map<String, String> p, List<Part> files) {
        if (path.startsWith("/images/")) return new Reply(200, "image/png", png(path));
        if (path.startsWith("/uploads/")) {
            byte[] f = store.files.get(path);
            String type = path.endsWith(".png") ? "image/png" : path.endsWith(".gif") ? "image/gif" : "image/jpeg";
            return f == null ? json(404, fail("No such file.")) : new Reply(200, type, f);
        }
        if (path.equals("/webservice.php")) return json(200, website(p.get("opt")));
        if (path.equals("/app/invoice") || path.equals("/app/receipt")) return billPage(path.substring(5), p.get("id"));
        if (path.equals("/app/quotation")) return quotationPage(p.get("id"), p.get("qid"));
        // In this stub a payment page takes no payment and only shows a notice, so a return from
        // it leaves CheckPaymentIsSuccess answering "Payment not received" unless test code has
        // recorded the payment in Store.
        if (path.startsWith("/EBenefitPayment/") || path.startsWith("/Payment/"))
            return html("Payment not available", "<p>Online payment is not available in this service. No payment has been taken.</p>");
        boolean yk = path.startsWith("/YKWebService/");
        String name = path.substring(path.indexOf('/', 1) + 1);
        if (yk ? !YK_PATHS.contains(name) : !path.startsWith("/WebService/")) return json(404, fail("Unknown path " + path));
        return json(200, switch (name) {
            case "Login" -> login(p);
            case "Register" -> register(p);
            case "Changepassword" -> changePassword(p);
            // Here a reset request only checks that the e-mail belongs to a stored user: no
            // message is sent and nothing is stored, and the password stays as it was.
            case "Forgot" -> store.userByEmail(p.get("username")) == null ? fail("No account is registered with this e-mail.")
                    : ok("Your password reset request has been received.");
            case "Profile" -> profile(p.get("id"));
            case "EditProfile" -> editProfile(p);
            case "Properties" -> properties(p.get("id"));
            case "CreateProperties" -> createProperty(p);
            case "Editproperties" -> editProperty(p);
            case "Deleteproperties" -> deleteProperty(p.get("id"));
            case "HouseTypes" -> cat.optJSONArray("house_types");
            case "Packages" -> o("is_ykmember", memberFlag(p.get("mem_id")), "packages", packages(p.get("is_yk")));
            case "PackageFeatures" -> packageFeatures();
            case "Createpropertypackage" -> bookPackage(p, false);
            case "Updatepropertypackage" -> bookPackage(p, true);
            case "Category" -> categories(yk);
            case "GeneralProblems" -> defects(yk, p.get("catid"));
            case "CreateTickets" -> createTicket(p, files, yk);
            case "ServiceRequest" -> guestRequest(p, files);
            case "Update_ticket_gallery" -> updateGallery(p, files);
            case "MyTickets" -> myTickets(p.get("id"));
            case "TicketSummery" -> ticketSummary(p.get("ticket_id"));
            case "CancelTicket" -> cancelTicket(p);
            case "FeedBackQuestions" -> cat.optJSONArray("feedback_questions");
            case "SaveFeedback" -> saveFeedback(p);
            case "Quatationlist" -> quotationList(p.get("id"));
            case "quotation" -> quotationDoc(p.get("ticketid"), p.get("qid"));
            case "Qareject" -> answerQuotation(p);
            case "Invoice" -> billDoc("invoice", p.get("ticketid"));
            case "Receipt" -> billDoc("receipt", p.get("ticketid"));
            case "CheckPaymentIsSuccess" -> checkPayment(p);
            // Card payment, renewal and upgrade always fail in this stub, whatever the form holds,
            // so no package is ever paid for over HTTP; a property reaches payment_status "2" only
            // through Store.
            case "Payment", "Renewal", "Upgrade" -> fail("Card payment is not available in this service. No payment has been taken.");
            case "TransactionHistory" -> history(p.get("user_id"));
            case "Offers" -> cat.optJSONArray("offers");
            default -> fail("Unknown path " + path);
        });
    }

    private static String v(Map<String, String> p, String k) {
        return blank(p.get(k)) ? "" : p.get(k).trim();
    }

    // ---- users ----

    private JSONObject login(Map<String, String> p) {
        JSONObject u = store.userByEmail(p.get("email"));
        if (u == null) return fail("No account is registered with this e-mail.");
        if (!u.optString("password").equals(p.get("password"))) return fail("Wrong password.");
        return loggedIn("Login successful.", u);
    }

    private JSONObject register(Map<String, String> p) {
        for (String k : List.of("name", "email", "mobile", "password")) if (blank(p.get(k))) return fail("Please fill in " + k + ".");
        if (!p.get("email").contains("@")) return fail("Please enter a valid e-mail.");
        if (store.userByEmail(p.get("email")) != null) return fail("This e-mail is already registered.");
        return loggedIn("Registration successful.", store.addUser(v(p, "name"), p.get("email"), v(p, "mobile"), p.get("password"), "0"));
    }

    private static JSONObject loggedIn(String message, JSONObject u) {
        return o("status", "success", "message", message, "userid", u.optString("id"), "is_ykmember", u.optString("is_ykmember"),
                "name", u.optString("name"));
    }

    private JSONObject changePassword(Map<String, String> p) {
        JSONObject u = store.user(p.get("id"));
        if (u == null) return fail("Unknown user.");
        if (!u.optString("password").equals(p.get("oldpassword"))) return fail("The old password is wrong.");
        if (blank(p.get("newpassword"))) return fail("Please enter a new password.");
        put(u, "password", p.get("newpassword"));
        return ok("Password changed.");
    }

    private JSONObject profile(String id) {
        JSONObject u = store.user(id);
        return u == null ? fail("Unknown user.") : o("status", "success", "name", u.optString("name"), "email", u.optString("email"),
                "phone", u.optString("phone"), "auth_id", u.optString("auth_id"));
    }

    private JSONObject editProfile(Map<String, String> p) {
        JSONObject u = store.user(p.get("id"));
        if (u == null) return fail("Unknown user.");
        if (blank(p.get("name"))) return fail("Please enter your name.");
        put(u, "name", v(p, "name"));
        if (!blank(p.get("mobile"))) put(u, "phone", v(p, "mobile"));
        return ok("Profile saved.");
    }

    private String memberFlag(String userId) {
        JSONObject u = store.user(userId);
        return u == null ? "0" : u.optString("is_ykmember");
    }

    // ---- properties and packages ----

    private JSONArray properties(String userId) {
        JSONArray a = new JSONArray();
        for (JSONObject pr : store.properties) if (pr.optString("user_id").equals(userId)) a.put(pr);
        return a;
    }

    private static final String[][] PROPERTY_FIELDS = {{"address", "prop_address"}, {"mobile", "prop_mobile"},
        {"no_of_rooms", "no_of_rooms"}, {"prop_location", "prop_location"}, {"amenities", "amenities"}, {"villa_no", "villa_no"},
        {"road_no", "road_no"}, {"block_no", "block_no"}, {"area", "area"}, {"latitude", "latitude"}, {"longitude", "longitude"}};

    /** Copies the form fields sent onto a property; returns an error text or null. */
    private String fillProperty(JSONObject pr, Map<String, String> p) {
        for (String[] f : PROPERTY_FIELDS) if (p.get(f[0]) != null && !p.get(f[0]).equals("null")) put(pr, f[1], p.get(f[0]).trim());
        String name = !blank(p.get("prop_name")) ? p.get("prop_name") : "fromeditproperity".equals(p.get("name")) ? null : p.get("name");
        if (!blank(name)) put(pr, "prop_name", name.trim());
        if (pr.optString("prop_name").isEmpty()) return "Please enter the property name.";
        if (p.containsKey("type") || pr.optString("prop_type").isEmpty()) {
            JSONObject ht = Store.find(list(cat.optJSONArray("house_types")), "pt_id", p.get("type"));
            if (ht == null) return "Please choose a house type.";
            put(pr, "prop_type", ht.optString("pt_id"));
            put(pr, "propertype", ht.optString("pt_type"));
        }
        if (pr.optString("prop_address").isEmpty()) put(pr, "prop_address", joinAddress(pr));
        return null;
    }

    private static String joinAddress(JSONObject j) {
        return String.join(" ", j.optString("villa_no"), j.optString("road_no"), j.optString("block_no"), j.optString("area")).trim();
    }

    private JSONObject createProperty(Map<String, String> p) {
        JSONObject u = store.user(p.get("id"));
        if (u == null) return fail("Please log in again.");
        JSONObject pr = o("prop_id", "", "user_id", u.optString("id"), "prop_name", "", "prop_type", "", "propertype", "",
                "created_date", Store.now(), "status", "1", "payment_status", "5", "packages", "", "plan_id", "", "plan_name", "",
                "plan_desc", "", "amount", "0", "renewal", "0", "expiry_date", "", "payment_history_count", "0",
                "is_ykproperty", "1".equals(p.get("is_ykproperty")) ? "1" : "0");
        for (String[] f : PROPERTY_FIELDS) put(pr, f[1], "");
        String err = fillProperty(pr, p);
        if (err != null) return fail(err);
        put(pr, "prop_id", store.nextId("property"));
        store.properties.add(pr);
        return o("status", "success", "message", "Your property has been successfully registered.", "prop_id", pr.optString("prop_id"));
    }

    private JSONObject editProperty(Map<String, String> p) {
        JSONObject pr = store.property(p.get("id"));
        if (pr == null) return fail("Unknown property.");
        JSONObject draft = Store.copy(pr);
        String err = fillProperty(draft, p);
        if (err != null) return fail(err);
        for (String k : draft.keySet()) put(pr, k, draft.opt(k));
        return o("status", "success", "message", "Property updated.", "prop_id", pr.optString("prop_id"));
    }

    private JSONObject deleteProperty(String id) {
        JSONObject pr = store.property(id);
        if (pr == null) return fail("Unknown property.");
        if (!List.of("0", "5").contains(pr.optString("payment_status"))) return fail("A property with an active package can't be deleted.");
        store.properties.remove(pr);
        return ok("Successfully deleted");
    }

    private JSONArray packages(String isYk) {
        return cat.optJSONObject("packages").optJSONArray("1".equals(isYk) ? "1" : "0");
    }

    private JSONArray packageFeatures() {
        JSONArray a = new JSONArray();
        for (JSONObject pk : list(packages("0")))
            for (JSONObject f : list(pk.optJSONArray("feature")))
                a.put(o("pack_id", pk.optString("pack_id"), "categoryname", f.optString("cat_name"), "packagename", pk.optString("package_name"),
                        "price", pk.optString("price"), "featurecount", f.optString("call_count")));
        return a;
    }

    /** Createpropertypackage (change=false) books a package; Updatepropertypackage changes it (member properties only). Both await approval. */
    private JSONObject bookPackage(Map<String, String> p, boolean change) {
        JSONObject pr = store.property(p.get("proid"));
        if (pr == null || !pr.optString("user_id").equals(p.get("mem_id"))) return fail("Unknown property.");
        if (blank(p.get("pac_id"))) return fail("Please choose a package.");
        JSONObject pk = Store.find(list(packages(pr.optString("is_ykproperty"))), "pack_id", p.get("pac_id"));
        if (pk == null) return fail("Unknown package.");
        boolean unbooked = List.of("0", "5").contains(pr.optString("payment_status"));
        if (!change && !unbooked) return fail("This property already has a package. Please use upgrade or renewal.");
        if (change && !pr.optString("is_ykproperty").equals("1")) return fail("A package change for this property needs a payment.");
        if (change && unbooked) return fail("This property has no approved package to change.");
        JSONArray feats = new JSONArray();
        for (JSONObject f : list(pk.optJSONArray("feature"))) {
            boolean limited = f.optString("limited").equals("yes");
            feats.put(o("feature_id", f.optString("cat_id"), "feature_name", f.optString("cat_name"), "total_call", f.optString("call_count"),
                    "remaining_call", limited ? f.optString("call_count") : "0", "limited", limited ? "yes" : "no"));
        }
        put(pr, "packages", o("package_id", pk.optString("pack_id"), "package_name", pk.optString("package_name"), "feature", feats));
        put(pr, "plan_id", pk.optString("pack_id"));
        put(pr, "plan_name", pk.optString("package_name"));
        put(pr, "plan_desc", pk.optString("plan_desc"));
        put(pr, "amount", pk.optString("price"));
        put(pr, "payment_status", "0");
        return ok(change ? "Your package change has been sent to our team for approval."
                : "Thank you for your request. Your request is under approval process with our team.");
    }

    // ---- categories and tickets ----

    private JSONObject categories(boolean yk) {
        JSONObject set = cat.optJSONObject("categories").optJSONObject(yk ? "YKWebService" : "WebService");
        return o("status", "success", "datas1", rows(set.optJSONArray("datas1"), "1"), "datas2", rows(set.optJSONArray("datas2"), "2"));
    }

    /** Catalogue rows completed with the row_defaults (division, created/updated by and date) the app requires. */
    private JSONArray rows(JSONArray src, String group) {
        JSONArray a = new JSONArray();
        for (JSONObject r : list(src)) {
            JSONObject row = Store.copy(cat.optJSONObject("row_defaults"));
            if (group != null) put(row, "grop_id", group);
            for (String k : r.keySet()) put(row, k, r.opt(k));
            a.put(row);
        }
        return a;
    }

    private JSONArray defects(boolean yk, String catId) {
        JSONArray a = new JSONArray();
        for (JSONObject d : list(cat.optJSONObject("defects").optJSONArray(yk ? "YKWebService" : "WebService")))
            if (d.optString("scat_cat_id").equals(catId)) a.put(d);
        return rows(a, null);
    }

    /** A category or defect by id, looked up in the given service's list first, then in the other. */
    private JSONObject catalogueRow(String kind, String key, String id, String service) {
        for (String set : List.of(service, "WebService", "YKWebService")) {
            JSONObject s = cat.optJSONObject(kind);
            for (JSONArray l : kind.equals("defects") ? List.of(s.optJSONArray(set))
                    : List.of(s.optJSONObject(set).optJSONArray("datas1"), s.optJSONObject(set).optJSONArray("datas2"))) {
                JSONObject row = Store.find(list(l), key, id);
                if (row != null) return row;
            }
        }
        return null;
    }

    /** Common part of CreateTickets and ServiceRequest: a new ticket in status "1" (New), with its uploads. */
    private JSONObject newTicket(Map<String, String> p, List<Part> files, String userId, String propId, String service) {
        JSONObject c = catalogueRow("categories", "cat_id", p.get("categoryid"), service);
        JSONArray problems = new JSONArray();
        for (String id : v(p, "ids").split(",")) {
            JSONObject d = catalogueRow("defects", "scat_id", id.trim(), service);
            if (d != null) problems.put(o("tq_name", d.optString("scat_title")));
        }
        if (!blank(p.get("otherproblem"))) problems.put(o("tq_name", v(p, "otherproblem")));
        String id = store.nextId("ticket");
        JSONObject t = o("ticket_id", id, "ticket_number", "TK-" + (10000 + Integer.parseInt(id)), "userid", userId, "property_id", propId,
                "categoryid", c.optString("cat_id"), "cat_name", c.optString("cat_name"), "problems", problems,
                "description", v(p, "description"), "created_date", Store.now(), "ticket_status_id", "1", "is_gust", v(p, "is_gust"),
                "is_ykticket", "1".equals(p.get("is_ykticket")) ? "1" : "0", "source", v(p, "source"), "service", service,
                "user_files", new JSONArray(), "work_files", new JSONArray(), "supervisor_id", "", "engineer_id", "",
                "schedule_date", "", "work_start_date", "", "work_end_date", "", "ticket_feedback", "0", "rating_number", "0");
        keepUploads(t, files);
        store.tickets.add(t);
        return t;
    }

    private void keepUploads(JSONObject t, List<Part> files) {
        for (Part f : files) {
            if (!f.name().startsWith("images") || f.data().length == 0) continue;
            String fn = f.filename() == null ? "" : f.filename().toLowerCase(Locale.ROOT);
            String ext = fn.matches(".*\\.(png|gif|jpe?g|webp)") ? fn.substring(fn.lastIndexOf('.') + 1) : "jpg";
            String path = "/uploads/tickets/" + t.optString("ticket_id") + "/" + store.nextId("upload") + "-" + f.name() + "." + ext;
            store.files.put(path, f.data());
            t.optJSONArray("user_files").put(o("file_url", path));
        }
    }

    private JSONObject createTicket(Map<String, String> p, List<Part> files, boolean yk) {
        JSONObject u = store.user(p.get("userid")), pr = store.property(p.get("property_id"));
        if (u == null) return fail("Please log in again.");
        if (pr == null || !pr.optString("user_id").equals(u.optString("id"))) return fail("Please choose one of your properties.");
        if (catalogueRow("categories", "cat_id", p.get("categoryid"), "WebService") == null) return fail("Please choose a category.");
        if (blank(p.get("description"))) return fail("Please describe the problem.");
        JSONObject t = newTicket(p, files, u.optString("id"), pr.optString("prop_id"), yk ? "YKWebService" : "WebService");
        String charged = List.of("2", "3", "5").contains(t.optString("is_gust")) ? " Charges apply to this request." : "";
        JSONObject pk = pr.optJSONObject("packages");
        if (t.optString("is_gust").equals("0") && pk != null)
            for (JSONObject f : list(pk.optJSONArray("feature")))
                if (f.optString("feature_id").equals(t.optString("categoryid")) && f.optString("limited").equals("yes") && f.optInt("remaining_call") > 0)
                    put(f, "remaining_call", String.valueOf(f.optInt("remaining_call") - 1));
        return ok("Your request " + t.optString("ticket_number") + " has been registered. Our team will contact you shortly." + charged);
    }

    private JSONObject guestRequest(Map<String, String> p, List<Part> files) {
        if (catalogueRow("categories", "cat_id", p.get("categoryid"), "WebService") == null) return fail("Please choose a category.");
        if (blank(p.get("description"))) return fail("Please describe the problem.");
        if (blank(p.get("name")) || blank(p.get("mobile")) && blank(p.get("email"))) return fail("Please give your name and a mobile number or e-mail.");
        Map<String, String> q = new HashMap<>(p);
        q.put("is_ykticket", "0");
        JSONObject t = newTicket(q, files, "", "", "WebService"), guest = o("phone", v(p, "mobile"), "prop_type", v(p, "type"));
        for (String k : List.of("name", "email", "prop_name", "no_of_rooms", "amenities", "prop_location", "villa_no", "road_no",
                "block_no", "area", "latitude", "longitude")) put(guest, k, v(p, k));
        put(guest, "prop_address", blank(p.get("address")) ? joinAddress(guest) : v(p, "address"));
        put(t, "guest", guest);
        return ok("Thank you. Your request " + t.optString("ticket_number") + " has been registered; our team will call you.");
    }

    private JSONObject updateGallery(Map<String, String> p, List<Part> files) {
        JSONObject t = store.ticket(p.get("id"));
        if (t == null || !t.optString("userid").equals(p.get("userid"))) return fail("Unknown ticket.");
        keepUploads(t, files);
        return ok("Saved successfully");
    }

    /** The ticket's user, or for a guest request the guest's contact and property details. */
    private JSONObject owner(JSONObject t) {
        JSONObject u = store.user(t.optString("userid"));
        return u != null ? u : t.optJSONObject("guest") != null ? t.optJSONObject("guest") : new JSONObject();
    }

    private JSONObject prop(JSONObject t) {
        JSONObject pr = store.property(t.optString("property_id"));
        return pr != null ? pr : owner(t);
    }

    private JSONObject status(JSONObject t) {
        return store.ticketStatus(t.optString("ticket_status_id"));
    }

    private JSONObject staff(JSONObject t, String role) {
        JSONObject s = store.staff(t.optString(role));
        return s == null ? new JSONObject() : s;
    }

    private JSONArray myTickets(String userId) {
        JSONArray a = new JSONArray();
        for (int i = store.tickets.size() - 1; i >= 0; i--) {
            JSONObject t = store.tickets.get(i), sup = staff(t, "supervisor_id");
            if (!t.optString("userid").equals(userId) || blank(userId)) continue;
            List<String> pb = new ArrayList<>();
            for (JSONObject q : list(t.optJSONArray("problems"))) pb.add(q.optString("tq_name"));
            a.put(o("ticket_number", t.optString("ticket_number"), "ticket_id", t.optString("ticket_id"),
                    "supervisername", sup.optString("firstname"), "created_date", listDate(t.optString("created_date")),
                    "current_status", status(t).optString("name"), "category", t.optString("cat_name"), "sup_phone", sup.optString("phone"),
                    "gen_pbm", pb.isEmpty() ? t.optString("description") : String.join(", ", pb), "cur_status_clr", status(t).optString("color")));
        }
        return a;
    }

    static String listDate(String stamp) {
        return LocalDateTime.parse(stamp, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd hh:mm a", Locale.ENGLISH));
    }

    private JSONObject ticketSummary(String id) {
        JSONObject t = store.ticket(id);
        if (t == null) return fail("Unknown ticket.");
        JSONObject st = status(t), eng = staff(t, "engineer_id");
        String start = t.optString("work_start_date"), end = t.optString("work_end_date"), sched = t.optString("schedule_date");
        JSONArray quots = new JSONArray();
        for (JSONObject q : store.quotations)
            if (q.optString("ticket_id").equals(t.optString("ticket_id")))
                quots.put(o("tq_number", q.optString("tq_number"), "created_date", q.optString("created_date"), "paid_amount", q.optString("amount"),
                        "ticket_id", q.optString("ticket_id"), "tq_id", q.optString("tq_id"), "status", q.optString("status")));
        return o("status", "success",
                "greeting_message", "Dear " + owner(t).optString("name") + ", thank you for your request " + t.optString("ticket_number")
                        + ". Its status is " + st.optString("name") + ".",
                "ticket_work", o("work_start_date", start, "work_start_time", start.isEmpty() ? "" : start.substring(11),
                        "work_end_date", end.isEmpty() ? "null" : end, "work_end_time", end.isEmpty() ? "null" : end.substring(11)),
                "ticket_schedule", sched.isEmpty() ? "" : o("schedule_date", sched.substring(0, 10),
                        "schedule_time", sched.length() > 11 ? sched.substring(11) : "09:00:00", "comments", "Visit by " + eng.optString("firstname")),
                "ticket", o("created_date", t.optString("created_date"), "ticket_number", t.optString("ticket_number"),
                        "description", t.optString("description"), "ticket_status_id", t.optString("ticket_status_id"),
                        "ticket_status_color", st.optString("color"), "is_ykticket", t.optString("is_ykticket")),
                "ticket_property", o("prop_location", prop(t).optString("prop_location")), "ticket_category", o("cat_name", t.optString("cat_name")),
                "ticket_problems", t.optJSONArray("problems"), "ticket_attachment", t.optJSONArray("work_files"),
                "ticket_user_attachment", t.optJSONArray("user_files"), "ticket_status", st.optString("name"),
                "rating_number", t.optString("rating_number"), "ticket_engg_name", eng.optString("firstname"), "ticket_engg_id", eng.optString("id"),
                "ticket_feedback", t.optString("ticket_feedback"), "ticket_invoice", Store.latest(store.invoices, id) == null ? "0" : "1",
                "ticket_receipt", Store.latest(store.receipts, id) == null ? "0" : "1", "ticket_quotations", quots);
    }

    private JSONObject cancelTicket(Map<String, String> p) {
        JSONObject t = store.ticket(p.get("ticket_id"));
        if (t == null || !t.optString("userid").equals(p.get("userid"))) return fail("Unknown ticket.");
        if (!List.of("1", "2").contains(t.optString("ticket_status_id"))) return fail("This request can no longer be cancelled.");
        put(t, "ticket_status_id", "5");
        return ok("Your request " + t.optString("ticket_number") + " has been cancelled.");
    }

    private JSONObject saveFeedback(Map<String, String> p) {
        JSONObject t = store.ticket(p.get("ticket_id"));
        String rating = blank(p.get("rating")) ? "0" : v(p, "rating");
        if (t == null || !t.optString("userid").equals(p.get("user_id"))) return fail("Unknown ticket.");
        if (!List.of("3", "7").contains(t.optString("ticket_status_id"))) return fail("Feedback can be given once the work is completed.");
        if (t.optString("ticket_feedback").equals("1")) return fail("Feedback has already been given for this request.");
        if (blank(p.get("comments"))) return fail("Please enter your comments.");
        if (!rating.matches("[0-5]")) return fail("Rating must be from 0 to 5.");
        String[] qs = v(p, "question_id").split(","), as = v(p, "answer").split(",");
        JSONArray answers = new JSONArray();
        for (int i = 0; i < qs.length; i++) if (!qs[i].isBlank()) answers.put(o("question_id", qs[i].trim(), "answer", i < as.length ? as[i].trim() : ""));
        store.feedback.add(o("fb_id", store.nextId("feedback"), "ticket_id", t.optString("ticket_id"), "user_id", p.get("user_id"),
                "answers", answers, "comments", v(p, "comments"), "rating", rating, "created_date", Store.now()));
        put(t, "ticket_feedback", "1");
        put(t, "rating_number", rating);
        return ok("Thank you for your feedback.");
    }

    // ---- quotations, invoices, receipts, payments ----

    private JSONArray quotationList(String userId) {
        JSONArray a = new JSONArray();
        for (int i = store.quotations.size() - 1; i >= 0; i--) {
            JSONObject q = store.quotations.get(i), t = store.ticket(q.optString("ticket_id"));
            if (t == null || blank(userId) || !t.optString("userid").equals(userId)) continue;
            JSONObject sup = staff(t, "supervisor_id");
            a.put(o("ticket_number", t.optString("ticket_number"), "ticket_id", t.optString("ticket_id"), "supervisername", sup.optString("firstname"),
                    "created_date", q.optString("created_date"), "current_status", status(t).optString("name"), "category", t.optString("cat_name"),
                    "sup_phone", sup.optString("phone"), "cur_status_clr", status(t).optString("color"),
                    "approval_flag", q.optString("status").equals("0") ? "0" : "1", "status", q.optString("status"), "q_id", q.optString("tq_id")));
        }
        return a;
    }

    private JSONObject company() {
        JSONObject c = cat.optJSONObject("company");
        return o("ci_owner_name", c.optString("ci_owner_name"), "ci_name", c.optString("ci_name"));
    }

    private static JSONObject person(JSONObject staff) {
        return staff == null ? null : o("firstname", staff.optString("firstname"), "designation", staff.optString("designation"));
    }

    /** The quotation answer; for an unknown one, the same shape with pay_amount "" (the app shows "NO QUOTATION"). */
    private JSONObject quotationDoc(String ticketId, String qid) {
        JSONObject q = blank(qid) ? Store.latest(store.quotations, blank(ticketId) ? "-" : ticketId) : Store.find(store.quotations, "tq_id", qid);
        if (q != null && !blank(ticketId) && !q.optString("ticket_id").equals(ticketId)) q = null;
        JSONObject t = q == null || store.ticket(q.optString("ticket_id")) == null ? new JSONObject() : store.ticket(q.optString("ticket_id"));
        if (q == null) q = o("tq_number", "", "created_date", Store.now(), "tq_id", "", "status", "0", "amount", "");
        JSONObject who = owner(t), pr = prop(t), c = cat.optJSONObject("company");
        boolean found = !q.optString("tq_id").isEmpty(), accepted = q.optString("status").equals("1");
        JSONArray mats = new JSONArray();
        for (JSONObject m : list(q.optJSONArray("materials"))) mats.put(o("mat_qty", m.optString("qty"), "mat_id", m.optString("mat_id")));
        JSONObject doc = o("status", found ? "success" : "fail", "to_phone", who.optString("phone"), "pay_amount", q.optString("amount"),
                "name", who.optString("name"), "pay_amount_word", found ? words(q.optString("amount")) : "", "to_add", pr.optString("prop_address"),
                "inspection", !found ? "" : o("status", accepted ? "1" : "0", "company_or_memb_name", who.optString("name"),
                        "approved_date", accepted ? q.optString("decided_date") : ""),
                "inspectedBy", !found ? "" : person(store.staff(c.optString("inspector_id"))),
                "approvedBy", !accepted ? "" : person(store.staff(c.optString("approver_id"))),
                "quotation_materials", mats, "ticket_problems", t.has("problems") ? t.optJSONArray("problems") : new JSONArray(),
                "ticket", o("ticket_number", t.optString("ticket_number"), "property", o("name", pr.optString("prop_name"),
                        "prop_location", pr.optString("prop_location"), "prop_address", pr.optString("prop_address"))),
                "category", o("cat_name", t.optString("cat_name")), "CompanyInfo", company(),
                "quotation", o("tq_number", q.optString("tq_number"), "created_date", q.optString("created_date"), "tq_id", q.optString("tq_id"),
                        "status", q.optString("status")));
        if (!found) put(doc, "message", "No quotation for this request.");
        return doc;
    }

    private JSONObject answerQuotation(Map<String, String> p) {
        JSONObject q = Store.find(store.quotations, "tq_id", p.get("arid"));
        String a = v(p, "acceptandre");
        if (q == null) return fail("Unknown quotation.");
        if (!a.equals("1") && !a.equals("2")) return fail("Please accept or reject the quotation.");
        if (!q.optString("status").equals("0")) return fail("This quotation has already been answered.");
        put(q, "status", a);
        put(q, "reason_msg", v(p, "reason_msg"));
        put(q, "decided_date", Store.now());
        return ok(a.equals("1") ? "Quotation accepted." : "Quotation rejected.");
    }

    /** Invoice or Receipt answer; for a ticket without one, the same shape with pay_amount "" and zero amounts. */
    private JSONObject billDoc(String kind, String ticketId) {
        JSONObject t = store.ticket(ticketId) == null ? new JSONObject() : store.ticket(ticketId);
        JSONObject r = Store.latest(kind.equals("invoice") ? store.invoices : store.receipts, t.optString("ticket_id", "-"));
        JSONObject who = owner(t), team = staff(t, t.optString("engineer_id").isEmpty() ? "supervisor_id" : "engineer_id");
        JSONArray mats = new JSONArray();
        for (JSONObject m : list(r == null ? null : r.optJSONArray("materials")))
            mats.put(o("met_spend_amount", m.optString("qty"), "mat_price", m.optString("mat_price"), "material", o("met_name", m.optString("met_name"))));
        JSONObject body = o("created_date", r == null ? Store.now() : r.optString("created_date"));
        for (String k : List.of("ti_number", "ti_discount", "tax", "status", "amount", "ti_discount_amt", "travel_allowance", "labour", "tax_amount"))
            put(body, k, r != null ? r.optString(k) : k.equals("ti_number") ? "" : "0");
        String start = t.optString("work_start_date");
        JSONObject doc = o("status", r == null ? "fail" : "success", "to_phone", who.optString("phone"), "pay_amount", r == null ? "" : r.optString("total"),
                "name", who.optString("name"), "pay_amount_word", r == null ? "" : words(r.optString("total")), "to_add", prop(t).optString("prop_address"),
                kind + "_materials", mats, "ticket", o("ticket_number", t.optString("ticket_number")), kind, body, "CompanyInfo", company(),
                "work_detail", start.isEmpty() ? "" : o("work_start_date", start, "work_end_date", t.optString("work_end_date"),
                        "team", o("team_name", team.optString("team_name"))));
        if (kind.equals("receipt")) put(doc, "ticket_receipt_pay_by", r == null ? "" : r.optString("pay_by"));
        if (r == null) put(doc, "message", "No " + kind + " for this request.");
        return doc;
    }

    /** Reports a payment only when test code has recorded it in the store; nothing over HTTP pays. */
    private JSONObject checkPayment(Map<String, String> p) {
        JSONObject unpaid = fail("Payment not received. Online payment is not available in this service.");
        if ("ticket".equals(p.get("flag"))) {
            JSONObject inv = Store.latest(store.invoices, v(p, "property_or_ticket_id"));
            return inv != null && inv.optString("status").equals("1") ? ok("Payment received for invoice " + inv.optString("ti_number") + ".") : unpaid;
        }
        int paid = 0;
        for (String id : v(p, "property_or_ticket_id").split(",")) {
            if (id.isBlank()) continue;
            JSONObject pr = store.property(id);
            if (pr == null || !pr.optString("payment_status").equals("2")) return unpaid;
            String before = v(p, "payment_history_count");
            if (!blank(p.get("updateorrenew")) && pr.optInt("payment_history_count") <= (before.matches("\\d{1,9}") ? Integer.parseInt(before) : 0))
                return unpaid;
            paid++;
        }
        return paid == 0 ? unpaid : ok("Payment received. Thank you.");
    }

    private JSONArray history(String userId) {
        JSONArray a = new JSONArray();
        for (JSONObject pay : store.payments) if (pay.optString("kind").equals("property") && pay.optString("user_id").equals(userId)) a.put(pay);
        return a;
    }

    // ---- company pages and HTML views ----

    private Object website(String opt) {
        JSONArray blog = cat.optJSONArray("blog");
        if ("about".equals(opt)) return o("data", cat.optString("about"));
        if ("service".equals(opt)) return o("service", cat.optJSONArray("services"), "blog", o("title", blog.optJSONObject(0).optString("title")));
        return "blog".equals(opt) ? blog : fail("Unknown page.");
    }

    private Reply billPage(String kind, String ticketId) {
        JSONObject d = billDoc(kind, ticketId), b = d.optJSONObject(kind);
        List<String> lines = new ArrayList<>();
        for (JSONObject m : list(d.optJSONArray(kind + "_materials")))
            lines.add(m.optJSONObject("material").optString("met_name") + " x " + m.optString("met_spend_amount") + " at " + m.optString("mat_price"));
        lines.add("Labour " + b.optString("labour") + ", travel " + b.optString("travel_allowance") + ", discount " + b.optString("ti_discount_amt")
                + ", tax " + b.optString("tax_amount"));
        lines.add(b.optString("status").equals("1") ? "Paid" : "Not paid");
        return docPage((kind.equals("invoice") ? "Invoice " : "Receipt ") + b.optString("ti_number"), d, lines);
    }

    private Reply quotationPage(String ticketId, String qid) {
        JSONObject d = quotationDoc(ticketId, qid), q = d.optJSONObject("quotation");
        List<String> lines = new ArrayList<>();
        for (JSONObject pb : list(d.optJSONArray("ticket_problems"))) lines.add(pb.optString("tq_name"));
        for (JSONObject m : list(d.optJSONArray("quotation_materials"))) {
            JSONObject mat = store.material(m.optString("mat_id"));
            lines.add((mat == null ? m.optString("mat_id") : mat.optString("met_name")) + " x " + m.optString("mat_qty"));
        }
        lines.add(List.of("Awaiting your answer", "Accepted", "Rejected").get(Integer.parseInt(q.optString("status"))));
        return docPage("Quotation " + q.optString("tq_number"), d, lines);
    }

    private static Reply docPage(String title, JSONObject d, List<String> lines) {
        if (d.optString("pay_amount").isEmpty()) return html(d.optString("message"), "");
        StringBuilder s = new StringBuilder("<p>" + esc(d.optJSONObject("CompanyInfo").optString("ci_name")) + "</p><p>To: " + esc(d.optString("name"))
                + ", " + esc(d.optString("to_add")) + "</p><p>Ticket " + esc(d.optJSONObject("ticket").optString("ticket_number")) + "</p><ul>");
        for (String l : lines) s.append("<li>").append(esc(l)).append("</li>");
        return html(title, s + "</ul><p><b>Total BD " + esc(d.optString("pay_amount")) + "</b> (" + esc(d.optString("pay_amount_word")) + ")</p>");
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static final String[] ONES = {"zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine", "ten", "eleven",
        "twelve", "thirteen", "fourteen", "fifteen", "sixteen", "seventeen", "eighteen", "nineteen"};
    private static final String[] TENS = {"", "", "twenty", "thirty", "forty", "fifty", "sixty", "seventy", "eighty", "ninety"};

    /** An amount such as "25.500" in words: "twenty five and 500 fils". */
    static String words(String amount) {
        long fils = Math.round(Double.parseDouble(amount) * 1000);
        return words(fils / 1000) + (fils % 1000 > 0 ? " and " + fils % 1000 + " fils" : "");
    }

    static String words(long n) {
        if (n < 20) return ONES[(int) n];
        if (n < 100) return TENS[(int) (n / 10)] + (n % 10 > 0 ? " " + ONES[(int) (n % 10)] : "");
        if (n < 1000) return ONES[(int) (n / 100)] + " hundred" + (n % 100 > 0 ? " and " + words(n % 100) : "");
        long scale = n < 1_000_000 ? 1000 : 1_000_000;
        return words(n / scale) + (scale == 1000 ? " thousand" : " million") + (n % scale > 0 ? " " + words(n % scale) : "");
    }

    // ---- catalogue images ----

    /** A 64x64 solid-colour PNG whose colour is derived from the path. */
    static byte[] png(String seed) {
        // Every /images/ path is answered with a picture generated here rather than a stored one:
        // a 64x64 square of one colour derived from the path's hash. The same path always gives
        // the same colour, and the picture carries no content of the catalogue item.
        int rgb = (seed.hashCode() & 0x7f7f7f) | 0x404040, side = 64;
        byte[] raw = new byte[side * (1 + 3 * side)];
        for (int i = 0; i < raw.length; i++) {
            int x = i % (1 + 3 * side);
            raw[i] = x == 0 ? 0 : (byte) (rgb >> (8 * (2 - (x - 1) % 3)));
        }
        try {
            ByteArrayOutputStream z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
                d.write(raw);
            }
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(side).putInt(side).put((byte) 8).put((byte) 2).array());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
