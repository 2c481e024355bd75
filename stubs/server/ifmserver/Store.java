// Replacement for the app's web service, which can't be had here: the records it keeps in memory.
// The HTTP side only does what the app's own calls do; the public methods below are the back-office
// steps (approval, payment, staff, ticket status, quotation, invoice, receipt) and are for tests only.
package ifmserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Store {
    /** The starting catalogue read from data.json (never written). */
    public final JSONObject catalogue;
    public final List<JSONObject> users = new ArrayList<>();
    public final List<JSONObject> properties = new ArrayList<>();
    public final List<JSONObject> tickets = new ArrayList<>();
    public final List<JSONObject> quotations = new ArrayList<>();
    public final List<JSONObject> invoices = new ArrayList<>();
    public final List<JSONObject> receipts = new ArrayList<>();
    public final List<JSONObject> feedback = new ArrayList<>();
    public final List<JSONObject> payments = new ArrayList<>();
    /** Uploaded files: stored path (as given in file_url) to bytes. */
    public final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Integer> counters = new HashMap<>();

    public Store(JSONObject catalogue) {
        this.catalogue = catalogue;
    }

    // ---- lookups ----

    public static boolean blank(String v) {
        return v == null || v.trim().isEmpty() || v.equals("null");
    }

    public static JSONObject find(List<JSONObject> list, String key, String value) {
        if (blank(value)) return null;
        for (JSONObject j : list) if (value.trim().equals(j.optString(key))) return j;
        return null;
    }

    public synchronized JSONObject user(String id) { return find(users, "id", id); }
    public synchronized JSONObject property(String id) { return find(properties, "prop_id", id); }
    public synchronized JSONObject ticket(String id) { return find(tickets, "ticket_id", id); }
    public synchronized JSONObject userByEmail(String email) {
        return blank(email) ? null : find(users, "email", email.trim().toLowerCase(Locale.ROOT));
    }

    JSONObject staff(String id) { return find(list(catalogue.optJSONArray("staff")), "id", id); }
    JSONObject ticketStatus(String id) { return find(list(catalogue.optJSONArray("ticket_statuses")), "id", id); }
    JSONObject material(String id) { return find(list(catalogue.optJSONArray("materials")), "mat_id", id); }

    synchronized String nextId(String kind) {
        return String.valueOf(counters.merge(kind, 1, Integer::sum));
    }

    // ---- back-office steps (tests) ----

    public synchronized JSONObject addUser(String name, String email, String phone, String password, String isYkMember) {
        JSONObject u = o("id", nextId("user"), "name", name, "email", email.trim().toLowerCase(Locale.ROOT),
                "phone", phone, "password", password, "auth_id", "", "is_ykmember", "1".equals(isYkMember) ? "1" : "0");
        users.add(u);
        return u;
    }

    /** "1" approves, "6" expires; "2" marks the package paid and records the payment. */
    public synchronized void setPaymentStatus(String propId, String status) {
        JSONObject p = need(property(propId), "property " + propId);
        if (status.equals("2")) {
            LocalDate start = LocalDate.now();
            String end = start.plusYears(1).toString();
            payments.add(o("pay_id", nextId("payment"), "kind", "property", "user_id", p.optString("user_id"),
                    "prop_id", p.optString("prop_id"), "property_name", p.optString("prop_name"),
                    "package_name", p.optString("plan_name"), "plan_start_date", start.toString(),
                    "plan_end_date", end, "pay_amount", p.optString("amount"), "pay_flag", "2", "created_date", now()));
            put(p, "expiry_date", end);
            put(p, "payment_history_count", String.valueOf(p.optInt("payment_history_count") + 1));
        }
        put(p, "payment_status", status);
    }

    /** Moves a ticket to a status of the ticket_statuses table; records work start/end dates. */
    public synchronized void setTicketStatus(String ticketId, String statusId) {
        JSONObject t = need(ticket(ticketId), "ticket " + ticketId);
        need(ticketStatus(statusId), "ticket status " + statusId);
        put(t, "ticket_status_id", statusId);
        if ((statusId.equals("4") || statusId.equals("3") || statusId.equals("7")) && t.optString("work_start_date").isEmpty())
            put(t, "work_start_date", now());
        if ((statusId.equals("3") || statusId.equals("7")) && t.optString("work_end_date").isEmpty())
            put(t, "work_end_date", now());
    }

    /** Assigns supervisor and engineer (staff ids); scheduleDate "yyyy-MM-dd HH:mm:ss" or null. A "New" ticket becomes "2". */
    public synchronized void assignStaff(String ticketId, String supervisorId, String engineerId, String scheduleDate) {
        JSONObject t = need(ticket(ticketId), "ticket " + ticketId);
        need(staff(supervisorId), "staff " + supervisorId);
        need(staff(engineerId), "staff " + engineerId);
        put(t, "supervisor_id", supervisorId);
        put(t, "engineer_id", engineerId);
        put(t, "schedule_date", scheduleDate == null ? "" : scheduleDate);
        if (t.optString("ticket_status_id").equals("1")) put(t, "ticket_status_id", "2");
    }

    /** Adds a work (supervisor) image to a ticket; returns its path. */
    public synchronized String addWorkImage(String ticketId, byte[] bytes) {
        JSONObject t = need(ticket(ticketId), "ticket " + ticketId);
        String path = "/uploads/tickets/" + ticketId + "/work" + nextId("work") + ".png";
        files.put(path, bytes);
        t.optJSONArray("work_files").put(o("file_url", path));
        return path;
    }

    /** materials: "mat_id:qty,mat_id:qty" or "". Status "0" (New). */
    public synchronized JSONObject addQuotation(String ticketId, double labour, String materials) {
        need(ticket(ticketId), "ticket " + ticketId);
        JSONArray mats = materials(materials);
        String id = nextId("quotation");
        JSONObject q = o("tq_id", id, "tq_number", "QT-" + (1000 + Integer.parseInt(id)), "ticket_id", ticketId,
                "created_date", now(), "status", "0", "labour", money(labour), "materials", mats,
                "amount", money(labour + materialSum(mats)), "reason_msg", "", "decided_date", "");
        quotations.add(q);
        return q;
    }

    /** Unpaid invoice (status "0"); discount and tax percentages come from catalogue.company. */
    public synchronized JSONObject addInvoice(String ticketId, double labour, double travel, String materials) {
        need(ticket(ticketId), "ticket " + ticketId);
        JSONObject c = catalogue.optJSONObject("company");
        double disc = Double.parseDouble(c.optString("discount_percent", "0"));
        double tax = Double.parseDouble(c.optString("tax_percent", "0"));
        JSONArray mats = materials(materials);
        double amount = labour + travel + materialSum(mats);
        double discAmt = amount * disc / 100, taxAmt = (amount - discAmt) * tax / 100;
        String id = nextId("invoice");
        JSONObject inv = o("ti_id", id, "ti_number", "INV-" + (1000 + Integer.parseInt(id)), "ticket_id", ticketId,
                "created_date", now(), "status", "0", "labour", money(labour), "travel_allowance", money(travel),
                "materials", mats, "amount", money(amount), "ti_discount", c.optString("discount_percent", "0"),
                "ti_discount_amt", money(discAmt), "tax", c.optString("tax_percent", "0"), "tax_amount", money(taxAmt),
                "total", money(amount - discAmt + taxAmt));
        invoices.add(inv);
        return inv;
    }

    /** Marks the ticket's latest invoice paid, records the payment and issues a receipt from it. */
    public synchronized JSONObject addReceipt(String ticketId, String paidBy) {
        JSONObject inv = need(latest(invoices, ticketId), "invoice of ticket " + ticketId);
        put(inv, "status", "1");
        JSONObject r = copy(inv);
        String id = nextId("receipt");
        put(r, "tr_id", id);
        put(r, "ti_number", "RC-" + (1000 + Integer.parseInt(id)));
        put(r, "created_date", now());
        put(r, "pay_by", paidBy);
        receipts.add(r);
        JSONObject t = ticket(ticketId);
        payments.add(o("pay_id", nextId("payment"), "kind", "ticket", "user_id", t.optString("userid"), "ticket_id", ticketId,
                "prop_id", t.optString("property_id"), "pay_amount", inv.optString("total"), "pay_flag", "2", "created_date", now()));
        return r;
    }

    // ---- helpers shared with the server ----

    static JSONObject latest(List<JSONObject> list, String ticketId) {
        JSONObject last = null;
        for (JSONObject j : list) if (j.optString("ticket_id").equals(ticketId)) last = j;
        return last;
    }

    JSONArray materials(String spec) {
        JSONArray a = new JSONArray();
        if (blank(spec)) return a;
        for (String part : spec.split(",")) {
            if (part.isBlank()) continue;
            String[] kv = part.trim().split(":");
            JSONObject m = need(material(kv[0]), "material " + kv[0]);
            a.put(o("mat_id", kv[0], "qty", kv.length > 1 ? kv[1] : "1", "met_name", m.optString("met_name"),
                    "mat_price", m.optString("mat_price")));
        }
        return a;
    }

    static double materialSum(JSONArray mats) {
        double s = 0;
        for (JSONObject m : list(mats)) s += Double.parseDouble(m.optString("qty")) * Double.parseDouble(m.optString("mat_price"));
        return s;
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%.3f", v);
    }

    static <T> T need(T v, String what) {
        if (v == null) throw new IllegalArgumentException("unknown " + what);
        return v;
    }

    static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) put(j, (String) kv[i], kv[i + 1]);
        return j;
    }

    static void put(JSONObject j, String k, Object v) {
        try {
            j.put(k, v == null ? "" : v);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject copy(JSONObject j) {
        return parse(j.toString());
    }

    static JSONObject parse(String s) {
        try {
            return new JSONObject(s);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static List<JSONObject> list(JSONArray a) {
        List<JSONObject> l = new ArrayList<>();
        if (a != null) for (int i = 0; i < a.length(); i++) if (a.optJSONObject(i) != null) l.add(a.optJSONObject(i));
        return l;
    }
}
