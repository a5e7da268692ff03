/*
 * Stand-in for the e-voucher back-end that the app calls over HTTP (servlets under /front/ and
 * /e_voucher_front_office/, chart pages under /EVOUCHER_BACKOFFICE/), which cannot be had.
 * Plain JDK: com.sun.net.httpserver on 127.0.0.1, all state in memory (terminals, catalogue,
 * vouchers per command, balances and ledger, top-ups, telecollected vouchers, sub-vendors and
 * preparations). The configuration it hands out points the app back at 127.0.0.1 and its own port.
 * Run: java stubs/server/evoucher/server/BackOffice.java <port> [IMEI ...]  (or class evoucher.server.BackOffice);
 * each IMEI, the ANDROID_ID that the first-use dialog shows, is registered as a terminal.
 */
package evoucher.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackOffice {

    public static final String HOST = "127.0.0.1";
    public static final String DISTRIBUTOR = "DIST";
    // Public half of the app's voucher-code key (the app holds d and n in RSA.PRIVATE_KEY / RSA.MODULUS)
    static final BigInteger E = BigInteger.valueOf(65537);
    static final BigInteger N = new BigInteger(Base64.getDecoder().decode(
            "AJHEWkOn8gARHCPRV/2fYiXbpg62ueJ0gCIQMszoWjiqiGUaXm0QOjRE/UKdksM6MCbwNTfpNCa3ZuwKJ4ZUm4s="));
    static final long START_BALANCE = 10000;
    static final int MAX_DOWNLOAD = 9, MAX_PRINT = 10, MAX_BEFORE_TELECOLLECT = 50, MAX_STOCK = 100;
    static final double VOUCHER_RATE = 0.02, TOPUP_RATE = 0.03;
    static final String T_CREDIT = "Augmentation de compte", T_STOCK = "Consommation de stock",
            T_TOPUP = "Consommation de topup", T_COMMISSION = "commission apply";
    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"),
            DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd"), FR = DateTimeFormatter.ofPattern("dd/MM/yyyy"),
            PICKED = DateTimeFormatter.ofPattern("yyyy-M-d"); // pre_preparation_etat's date pickers: 2026-1-5

    static class Product { int id, amount, op, stock; String name, instruction, categorie; }
    static class Terminal { int id, vendor; String imei, name; long solde; double commission; List<String[]> subVendors = new ArrayList<>(); }
    static class Voucher { int id; Product p; String serial, code, expiry, soldAt; Terminal t; }
    static class Entry { Terminal t; LocalDateTime date; String type; double amount, newAmount; Product p; int qty; }
    static class Topup { int id, response; long amount; String phone, message; Product p; }
    static class Preparation { int id, qty; Terminal t; String[] sub; Product p; LocalDateTime date; String status; }

    final Map<Integer, String> operators = new LinkedHashMap<>();
    final Map<Integer, Product> products = new LinkedHashMap<>();
    final Map<String, Terminal> byImei = new HashMap<>();
    final Map<Integer, Terminal> byId = new HashMap<>();
    final Map<Integer, Voucher> vouchers = new HashMap<>();
    final Map<String, List<Voucher>> commands = new HashMap<>();
    final Map<String, Topup> topups = new HashMap<>();
    final List<Entry> ledger = new ArrayList<>();
    final Map<Integer, Preparation> preparations = new LinkedHashMap<>();
    final SecureRandom random = new SecureRandom();
    int nextVoucher = 100001, nextPreparation = 1;
    HttpServer http;
    ExecutorService pool;

    public BackOffice() {
        String[] ops = {"OOREDOO", "DJEZZY", "MOBILIS", "ALGERIETELECOM", "IMADRASSA"};
        for (int i = 0; i < ops.length; i++) operators.put(i + 1, ops[i]);
        add(1, 1, "*200*code#", "_OOREDOO_", 100, 200, 500, 1000, 2000);
        add(6, 2, "*710*code#", "_DJEZZY_", 100, 200, 500, 1200, 2300);
        // the offline sale screen (vente_OHligne) names these three by id: 94, 198, 199
        product(94, DISTRIBUTOR + "_ALGERIETELECOM_IDOOMFIX_PARTICULIER_250", 250, 4, "le 1500");
        product(198, DISTRIBUTOR + "_ALGERIETELECOM_IDOOMFIX_PARTICULIER_500", 500, 4, "le 1500");
        product(199, DISTRIBUTOR + "_ALGERIETELECOM_IDOOMFIX_PARTICULIER_1000", 1000, 4, "le 1500");
        add(13, 4, "le 1500", "_ALGERIETELECOM_IDOOMFIX_PROFESSIONEL_", 250, 500, 1000);
        add(20, 4, "le 1500", "_ALGERIETELECOM_IDOOMADSL_PARTICULIER_", 500, 1000, 2000, 3000);
        add(24, 4, "le 1500", "_ALGERIETELECOM_IDOOMADSL_PROFESSIONEL_", 500, 1000, 2000, 3000);
        add(30, 4, "le 1500", "_ALGERIETELECOM_4GLTE_INTERNET_", 500, 1000, 2500, 3500, 6500);
        add(35, 4, "le 1500", "_ALGERIETELECOM_4GLTE_VOIX_", 200, 500, 1000, 2000);
        add(40, 5, "www.imadrassa.dz", "_IMADRASSA_IMADRASSA_", 1000, 2000, 5000);
        product(43, DISTRIBUTOR + "_IMADRASSA_SOSOUSTED_1000", 1000, 5, "www.imadrassa.dz");
        add(73, 3, "*111*code#", "_MOBILIS_", 100, 200, 500, 1000);
        product(80, DISTRIBUTOR + "_TOPUP_OOREDOO_FLEXY", 0, 1, "");
        product(86, DISTRIBUTOR + "_TOPUP_OOREDOO_PASS_1000", 1000, 1, "");
        product(81, DISTRIBUTOR + "_TOPUP_DJEZZY_FLEXY", 0, 2, "");
        product(82, DISTRIBUTOR + "_TOPUP_MOBILIS_ARSSELLI", 0, 3, "");
        product(83, DISTRIBUTOR + "_TOPUP_PF_OOREDOO_FACTURE", 0, 1, "");
        product(84, DISTRIBUTOR + "_TOPUP_PF_DJEZZY_FACTURE", 0, 2, "");
        product(85, DISTRIBUTOR + "_TOPUP_PF_MOBILIS_FACTURE", 0, 3, "");
    }

    private void add(int firstId, int op, String instruction, String suffix, int... amounts) {
        for (int i = 0; i < amounts.length; i++) product(firstId + i, DISTRIBUTOR + suffix + amounts[i], amounts[i], op, instruction);
    }

    private void product(int id, String name, int amount, int op, String instruction) {
        Product p = new Product();
        p.id = id; p.name = name; p.amount = amount; p.op = op; p.instruction = instruction;
        p.categorie = name.contains("TOPUP_PF") ? "TOPUP_PF" : name.contains("TOPUP") ? "TOPUP_RECHARGEMENT" : "VOUCHER";
        p.stock = p.categorie.equals("VOUCHER") ? 1000 : 0;
        products.put(id, p);
    }

    /** Registers a terminal by the IMEI (ANDROID_ID) it sends at first use; returns its id_Tpe. */
    public synchronized int registerTerminal(String imei) {
        Terminal t = byImei.get(imei);
        if (t != null) return t.id;
        t = new Terminal();
        t.id = byId.size() + 1; t.vendor = 100 + t.id; t.imei = imei; t.name = "PDV " + t.id;
        t.subVendors.add(new String[]{String.valueOf(t.vendor * 10 + 1), "Kiosque A" + t.id});
        t.subVendors.add(new String[]{String.valueOf(t.vendor * 10 + 2), "Kiosque B" + t.id});
        byImei.put(imei, t); byId.put(t.id, t);
        move(t, T_CREDIT, START_BALANCE, null, 0, LocalDateTime.now());
        return t.id;
    }

    public synchronized long balance(int idTpe) { return byId.get(idTpe).solde; }

    /** The clear 14-digit code the server issued for a voucher, or null. */
    public synchronized String clearCode(int idVoucher) { Voucher v = vouchers.get(idVoucher); return v == null ? null : v.code; }

    /** Telecollected vouchers: idVoucher -> print time first reported. */
    public synchronized Map<Integer, String> telecollected() {
        Map<Integer, String> m = new TreeMap<>();
        for (Voucher v : vouchers.values()) if (v.soldAt != null) m.put(v.id, v.soldAt);
        return m;
    }

    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(HOST, port), 50);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    public static void main(String[] args) throws IOException {
        BackOffice b = new BackOffice();
        for (int i = 1; i < args.length; i++) System.out.println("Terminal " + b.registerTerminal(args[i]) + " : IMEI " + args[i]);
        b.start(Integer.parseInt(args[0]));
        System.out.println("Back-office on http://" + HOST + ":" + b.port() + "/");
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String answer;
        boolean utf8 = false, html = false;
        try {
            Map<String, String> q = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), q);
            if ("POST".equalsIgnoreCase(ex.getRequestMethod()))
                parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), q);
            String path = ex.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            boolean servlet = path.equals("/front/" + name) || path.equals("/e_voucher_front_office/" + name);
            synchronized (this) {
                if (path.startsWith("/EVOUCHER_BACKOFFICE/canvasjs-1.9.6/examples/")) {
                    answer = chart(name, q); html = true;
                } else if (!servlet) {
                    answer = null;
                } else switch (name) {
                    case "tpe_configuration_sender": answer = configuration(q); break;
                    case "tpe_command_sender": case "tpe_commande_resender": answer = command(q); break;
                    case "tpe_telecollect_packet": answer = telecollect(q); break;
                    case "topup_sender": case "Topup_resender": answer = topup(q); break;
                    case "tpe_online_stock": answer = onlineStock(q); break;
                    case "getRapportTransactions": answer = transactions(q); break;
                    case "getReportsCommission": answer = commissions(q); break;
                    case "Compared_report": answer = compared(q); break;
                    case "tpe_list_undervendorServlet": answer = underVendors(q); break;
                    case "prepareCommandeAllStepsServlet": answer = prepare(q); utf8 = true; break;
                    case "GetEtaTPrepationServlet": answer = preparationStates(q); utf8 = true; break;
                    case "PrepareCommandeDetailsHistoryServlet": answer = preparationDetails(q); break;
                    default: answer = null;
                }
            }
        } catch (RuntimeException e) {
            answer = "1";
        }
        int status = answer == null ? 404 : 200;
        if (answer == null) answer = "Not found";
        byte[] body = (utf8 ? answer : ascii(answer)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (html ? "text/html" : "text/plain") + "; charset=UTF-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    private static void parse(String s, Map<String, String> q) {
        if (s == null) return;
        for (String token : s.split("&")) {
            if (token.isEmpty()) continue;
            int i = token.indexOf('=');
            q.put(decode(i < 0 ? token : token.substring(0, i)), i < 0 ? "" : decode(token.substring(i + 1)));
        }
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
    }

    // Non-ASCII characters only appear inside JSON strings or text: send them as \\u escapes / entities
    private static String ascii(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) sb.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        return sb.toString();
    }

    private Terminal terminal(Map<String, String> q) {
        try { return byId.get(Integer.valueOf(q.get("id_TPE").trim())); } catch (RuntimeException e) { return null; }
    }

    private static int num(Map<String, String> q, String key) { return Integer.parseInt(q.get(key).trim()); }

    private static LocalDate date(String s, DateTimeFormatter f) { return LocalDate.parse(s.trim(), f); }

    private String account(Terminal t) {
        return obj("solde global", String.valueOf(t.solde), "solde commission", money(t.commission));
    }

    private static String money(double d) { return String.format(Locale.ROOT, "%.2f", d); }

    private static String amount(double d) { return d == Math.rint(d) ? String.valueOf((long) d) : money(d); }

    private void move(Terminal t, String type, double amount, Product p, int qty, LocalDateTime when) {
        Entry e = new Entry();
        e.t = t; e.date = when; e.type = type; e.amount = amount; e.p = p; e.qty = qty;
        if (type.equals(T_COMMISSION)) { t.commission += amount; e.newAmount = t.commission; }
        else { t.solde += type.equals(T_CREDIT) ? (long) amount : -(long) amount; e.newAmount = t.solde; }
        ledger.add(e);
    }

    // ---------------------------------------------------------------- E1 configuration

    private String configuration(Map<String, String> q) {
        String imei = q.get("IMEI");
        if (imei == null || imei.isEmpty() || q.get("Serial_number") == null) return "1 Parametre faux";
        Terminal t = byImei.get(imei);
        if (t == null) return "0 TPE inexistant";
        String port = String.valueOf(port());
        String cfg = obj("id_Tpe", t.id, "id_Vendor", t.vendor, "dns_Server_1", HOST, "dns_Server_2", HOST,
                "ip_Server_1", HOST, "ip_Server_2", HOST, "port_Server_1", port, "port_Server_2", port,
                "max_printed_voucher_once", MAX_PRINT, "max_downloaded_voucher_once", MAX_DOWNLOAD,
                "max_printed_voucher_before_tellecollect", MAX_BEFORE_TELECOLLECT, "max_voucher", MAX_STOCK,
                "name_Vendor", t.name, "application_version", "1.0");
        List<String> ops = new ArrayList<>(), prods = new ArrayList<>();
        operators.forEach((id, n) -> ops.add(obj("idOperator", id, "nameOperator", n)));
        for (Product p : products.values())
            prods.add(obj("idProduct", p.id, "nameProduct", p.name, "amountProduct", p.amount, "idOperator", p.op,
                    "idDistributor", 1, "rechargeInstruction", p.instruction));
        String dist = obj("idDistributor", 1, "nameDistributor", DISTRIBUTOR, "advertising_message", "Merci de votre confiance");
        return arr(List.of(obj("CONFIGURATION", raw(arr(List.of(cfg)))), obj("OPERATOR", raw(arr(ops))),
                obj("DISTRIBUTOR", raw(arr(List.of(dist)))), obj("PRODUCT_CARD_TYPE", raw(arr(prods))),
                obj("account", raw(account(t)), "solde global", String.valueOf(t.solde), "solde commission", money(t.commission))));
    }

    // ---------------------------------------------------------------- E2 commands

    private String command(Map<String, String> q) {
        int n, cmd, idProduct;
        try { n = num(q, "Nb_Voucher"); cmd = num(q, "id_cmd_tpe"); idProduct = num(q, "Id_Product"); }
        catch (RuntimeException e) { return "1 Faux parametres"; }
        Terminal t = terminal(q);
        if (t == null || !String.valueOf(t.vendor).equals(q.get("id_Vendor"))) return "2 Terminal inactif ou non identifie";
        String key = t.id + ":" + cmd;
        List<Voucher> delivered = commands.get(key);
        if (delivered == null) {
            Product p = products.get(idProduct);
            if (p == null || !p.categorie.equals("VOUCHER") || n < 1 || n > MAX_DOWNLOAD) return "1 Faux parametres";
            if (p.stock < n) return "0 Stock insuffisant";
            if (t.solde < (long) p.amount * n) return "5 Solde insuffisant";
            delivered = new ArrayList<>();
            LocalDateTime now = LocalDateTime.now();
            for (int i = 0; i < n; i++) delivered.add(issue(p, t, now));
            p.stock -= n;
            move(t, T_STOCK, (double) p.amount * n, p, n, now);
            move(t, T_COMMISSION, p.amount * n * VOUCHER_RATE, p, n, now);
            commands.put(key, delivered);
        }
        List<String> vs = new ArrayList<>();
        for (Voucher v : delivered)
            vs.add(obj("idVoucher", String.valueOf(v.id), "serialNumber", v.serial, "rechargeCode", encrypt(v.code), "expirationDate", v.expiry));
        return arr(List.of(obj("TAG_DELIVERY", raw(arr(List.of(obj("date_Transaction", LocalDateTime.now().format(DT)))))),
                obj("VOUCHER", raw(arr(vs))), obj("account", raw(account(t)))));
    }

    private Voucher issue(Product p, Terminal t, LocalDateTime now) {
        Voucher v = new Voucher();
        v.id = nextVoucher++; v.p = p; v.t = t;
        v.serial = String.format("SN%010d", v.id);
        do { v.code = String.format("%07d%07d", random.nextInt(10000000), random.nextInt(10000000)); }
        while (vouchers.values().stream().anyMatch(o -> o.code.equals(v.code)));
        v.expiry = now.toLocalDate().plusYears(1).format(DAY);
        vouchers.put(v.id, v);
        return v;
    }

    /** The code's digits are read as hexadecimal, as RSA.decrypt gives them back (toString(16)). */
    public static String encrypt(String code) {
        return Base64.getEncoder().encodeToString(new BigInteger(code, 16).modPow(E, N).toByteArray());
    }

    // ---------------------------------------------------------------- E3 telecollect

    @SuppressWarnings("unchecked")
    private String telecollect(Map<String, String> q) {
        Terminal t = terminal(q);
        if (t == null) return "0 TPE inexistant";
        List<Map<String, Object>> sold = new ArrayList<>();
        try {
            for (Object part : (List<Object>) new Json(q.get("Telcollect_Packet")).value()) {
                Object list = ((Map<String, Object>) part).get("VOUCHER_TELECOLLECT");
                if (list != null) sold.addAll((List<Map<String, Object>>) list);
            }
            for (Map<String, Object> s : sold) {
                Voucher v = vouchers.get(Integer.valueOf((String) s.get("idVoucher")));
                if (v == null || v.t != t) return "0 Voucher inconnu";
            }
        } catch (RuntimeException e) {
            return "0 Paquet invalide";
        }
        for (Map<String, Object> s : sold) {
            Voucher v = vouchers.get(Integer.valueOf((String) s.get("idVoucher")));
            if (v.soldAt == null) v.soldAt = String.valueOf(s.get("impressionDate"));
        }
        return "1";
    }

    // ---------------------------------------------------------------- E4 top-up

    private String topup(Map<String, String> q) {
        Terminal t = terminal(q);
        int id;
        long amount;
        String phone = q.get("topup_phone_number");
        Product p;
        try { id = num(q, "id_topup"); amount = num(q, "topup_amount"); p = products.get(num(q, "id_Product")); }
        catch (RuntimeException e) { return topupAnswer(t, 3, "Parametres invalides"); }
        if (t == null || !String.valueOf(t.vendor).equals(q.get("id_Vendor"))) return topupAnswer(null, 1, "Terminal non reconnu");
        String key = t.id + ":" + id;
        Topup old = topups.get(key);
        if (old != null && old.p == p && old.amount == amount && old.phone.equals(phone))
            return topupAnswer(t, old.response, old.message);
        Topup tp = new Topup();
        tp.id = id; tp.p = p; tp.amount = amount; tp.phone = String.valueOf(phone);
        if (p == null || !p.categorie.startsWith("TOPUP")) { tp.response = 2; tp.message = "Offre inconnue"; }
        else if (amount < 1 || amount > 100000 || (p.amount > 0 && amount != p.amount)) { tp.response = 3; tp.message = "Montant invalide"; }
        else if (phone == null || !phone.matches("0[567]\\d{8}")) { tp.response = 7; tp.message = "Num\u00e9ro invalide"; }
        else if (!operators.get(p.op).equals(new String[]{"OOREDOO", "MOBILIS", "DJEZZY"}[phone.charAt(1) - '5'])) {
            tp.response = 8; tp.message = "Ce num\u00e9ro n'est pas " + operators.get(p.op);
        } else if (t.solde < amount) { tp.response = 6; tp.message = "Solde insuffisant"; }
        else {
            LocalDateTime now = LocalDateTime.now();
            move(t, T_TOPUP, amount, p, 1, now);
            move(t, T_COMMISSION, amount * TOPUP_RATE, p, 1, now);
            tp.response = 4; tp.message = "Recharge effectu\u00e9e : " + amount + " DA au " + phone;
        }
        topups.put(key, tp);
        return topupAnswer(t, tp.response, tp.message);
    }

    private String topupAnswer(Terminal t, int response, String message) {
        if (t == null) return obj("response", response, "message", message);
        return obj("response", response, "message", message, "sold_global", String.valueOf(t.solde), "sold_commission", money(t.commission));
    }

    // ---------------------------------------------------------------- E5 online stock

    private String onlineStock(Map<String, String> q) {
        if (terminal(q) == null) return "0 TPE inexistant";
        List<String> items = new ArrayList<>();
        for (Product p : products.values())
            if (p.categorie.equals("VOUCHER")) items.add(obj("namePCT", p.name, "amountPCT", String.valueOf(p.stock)));
        return arr(items);
    }

    // ---------------------------------------------------------------- E6 / E7 / E8 reports

    private List<Entry> entries(Terminal t, int vendor, LocalDate from, LocalDate to) {
        List<Entry> list = new ArrayList<>();
        for (Entry e : ledger) {
            LocalDate d = e.date.toLocalDate();
            if ((t == null ? e.t.vendor == vendor : e.t == t) && !d.isBefore(from) && !d.isAfter(to)) list.add(e);
        }
        return list;
    }

    private String transactions(Map<String, String> q) {
        Terminal t = terminal(q);
        if (t == null) return "0 TPE inexistant";
        List<Entry> list;
        try { list = entries(t, 0, date(q.get("dateDebut"), FR), date(q.get("dateFin"), FR)); }
        catch (RuntimeException e) { return "1 Parametre faux"; }
        String type = q.get("typeTransaction");
        List<String> items = new ArrayList<>();
        for (Entry e : list)
            if (type == null || type.equals(e.type))
                items.add(obj("tansAmount", amount(e.amount), "dateTrans", e.date.format(DT), "typeTrans", e.type,
                        "newAmount", amount(e.newAmount), "id_tpe", String.valueOf(t.id)));
        return arr(items);
    }

    private String commissions(Map<String, String> q) {
        Terminal t = terminal(q);
        if (t == null) return "0 TPE inexistant";
        Map<LocalDate, Double> days = new TreeMap<>();
        try {
            for (Entry e : entries(t, 0, date(q.get("date_start"), FR), date(q.get("date_end"), FR)))
                if (e.type.equals(T_COMMISSION)) days.merge(e.date.toLocalDate(), e.amount, Double::sum);
        } catch (RuntimeException e) { return "1 Parametre faux"; }
        List<String> items = new ArrayList<>();
        days.forEach((d, c) -> items.add(obj("commission", money(c), "date End", d.format(DAY))));
        return arr(items);
    }

    /** Sales (voucher commands and top-ups) of a vendor, grouped as the report type asks. */
    private List<Map<String, Object>> sales(int vendor, LocalDate from, LocalDate to, String type, boolean daily) {
        Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
        boolean global = type == null || type.equals("null");
        String valueKey = global || type.equals("CA_VENTE_SOLDE") ? "CA_VENTE_SOLDE" : "QUANTITY";
        if (!global && !type.equals("CA_VENTE_SOLDE") && !type.equals("QUANTITY")) throw new IllegalArgumentException(type);
        for (Entry e : entries(null, vendor, from, to)) {
            if (!e.type.equals(T_STOCK) && !e.type.equals(T_TOPUP)) continue;
            String day = daily ? e.date.toLocalDate().format(DAY) : from.format(DAY) + " / " + to.format(DAY);
            Map<String, Object> g = groups.computeIfAbsent((global ? "" : e.p.id) + "|" + day, k -> new LinkedHashMap<>());
            if (global) g.put("ID_UNDER_VENDOR_FK", String.valueOf(vendor));
            else { g.put("ID_PRODUCT", String.valueOf(e.p.id)); g.put("PRODUCT_NAME", e.p.name); }
            double v = valueKey.equals("QUANTITY") ? e.qty : e.amount;
            g.merge(valueKey, v, (a, b) -> (Double) a + (Double) b);
            g.put("DATE_TRANS", day);
        }
        return new ArrayList<>(groups.values());
    }

    private String compared(Map<String, String> q) {
        Terminal t = null;
        for (Terminal x : byId.values()) if (String.valueOf(x.vendor).equals(q.get("id_Vendor"))) t = x;
        if (t == null) return "0 Vendeur inexistant";
        List<Map<String, Object>> rows;
        try {
            rows = sales(t.vendor, date(q.get("date_debut"), FR), date(q.get("date_fin"), FR), q.get("type_rapport"),
                    "DATE_TRANS".equals(q.get("type_periode")) || "null".equals(q.get("type_rapport")));
        } catch (RuntimeException e) { return "1 Parametre faux"; }
        List<String> items = new ArrayList<>();
        for (Map<String, Object> r : rows) {
            List<Object> kv = new ArrayList<>();
            r.forEach((k, v) -> { kv.add(k); kv.add(v instanceof Double ? amount((Double) v) : v); });
            items.add(obj(kv.toArray()));
        }
        return arr(items);
    }

    // ---------------------------------------------------------------- E9 / E10 chart pages

    private String chart(String page, Map<String, String> q) {
        List<Map<String, Object>> rows;
        String title;
        if (page.equals("basic-column-chart.jsp")) {
            rows = new ArrayList<>();
            for (Terminal t : byId.values()) rows.addAll(sales(t.vendor, LocalDate.of(2000, 1, 1), LocalDate.of(2999, 12, 31), "QUANTITY", false));
            title = "Ventes par produit";
        } else {
            String type = page.equals("pdvcahich.jsp") ? "null" : page.endsWith("q.jsp") ? "QUANTITY" : "CA_VENTE_SOLDE";
            Terminal t = null;
            for (Terminal x : byId.values()) if (x.name.equals(q.get("VendorName"))) t = x;
            if (t == null || !page.matches("(pdvcahich|hichpdvca|hichca|hichpdvq|hichq)\\.jsp")) return null;
            LocalDate from, to;
            try { from = date(q.get("date_debut"), DAY); to = date(q.get("date_fin"), DAY); }
            catch (RuntimeException e) { return "<html><body>Dates invalides</body></html>"; }
            rows = sales(t.vendor, from, to, type, page.contains("pdv"));
            title = (type.equals("QUANTITY") ? "Quantit&eacute;s vendues" : "Chiffre d'affaires") + " - " + t.name
                    + " du " + from.format(FR) + " au " + to.format(FR);
        }
        double max = 1;
        for (Map<String, Object> r : rows) for (Object v : r.values()) if (v instanceof Double) max = Math.max(max, (Double) v);
        StringBuilder sb = new StringBuilder("<html><head><meta name=\"viewport\" content=\"width=device-width\"></head><body><h3>")
                .append(title).append("</h3><table>");
        if (rows.isEmpty()) sb.append("<tr><td>Aucune vente</td></tr>");
        for (Map<String, Object> r : rows) {
            double v = r.containsKey("QUANTITY") ? (Double) r.get("QUANTITY") : (Double) r.get("CA_VENTE_SOLDE");
            Object label = r.containsKey("PRODUCT_NAME") ? r.get("PRODUCT_NAME") : "PDV " + r.get("ID_UNDER_VENDOR_FK");
            sb.append("<tr><td>").append(r.get("DATE_TRANS")).append("</td><td>").append(label)
                    .append("</td><td><div style=\"background:#3a7;height:14px;width:").append((int) (200 * v / max))
                    .append("px\"></div></td><td>").append(amount(v)).append("</td></tr>");
        }
        return sb.append("</table></body></html>").toString().replaceAll("[^\\x00-\\x7f]", "?");
    }

    // ---------------------------------------------------------------- E11 - E14 preparations

    private Terminal vendor(Map<String, String> q) {
        for (Terminal x : byId.values()) if (String.valueOf(x.vendor).equals(q.get("id_Vendor"))) return x;
        return null;
    }

    private String underVendors(Map<String, String> q) {
        Terminal t = vendor(q);
        if (t == null) return "0 Vendeur inexistant";
        List<String> subs = new ArrayList<>(), names = new ArrayList<>();
        for (Product p : products.values()) if (p.categorie.equals("VOUCHER")) names.add(obj("nameProduct", p.name));
        List<Object> byName = new ArrayList<>();
        for (String[] s : t.subVendors) {
            subs.add(obj("idVendor", s[0], "nameVendor", s[1]));
            byName.add(s[1]); byName.add(raw(arr(names)));
        }
        return obj("underVendor", raw(arr(subs)), "product", raw(obj(byName.toArray())));
    }

    private String prepare(Map<String, String> q) {
        Terminal t = vendor(q);
        if (t == null) return "Commer\u00e7ant inconnu";
        String[] sub = null;
        for (String[] s : t.subVendors) if (s[0].equals(q.get("UndervendorName"))) sub = s;
        if (sub == null) return "Sous-commer\u00e7ant inconnu";
        Product p;
        int qty;
        try { p = products.get(num(q, "Product")); qty = num(q, "quantite"); }
        catch (RuntimeException e) { return "Param\u00e8tres invalides"; }
        if (p == null || !p.categorie.equals("VOUCHER")) return "Produit non disponible";
        if (qty < 1) return "Quantit\u00e9 invalide";
        if (p.stock < qty) return "Stock insuffisant";
        p.stock -= qty;
        Preparation pr = new Preparation();
        pr.id = nextPreparation++; pr.t = t; pr.sub = sub; pr.p = p; pr.qty = qty; pr.date = LocalDateTime.now();
        pr.status = "Termin\u00e9e";
        preparations.put(pr.id, pr);
        return "Pr\u00e9paration n\u00b0" + pr.id + " effectu\u00e9e : " + qty + " voucher(s) pour " + sub[1];
    }

    private String preparationStates(Map<String, String> q) {
        Terminal t = vendor(q);
        if (t == null) return "0 Vendeur inexistant";
        String prod = q.getOrDefault("id_Product", ""), sub = q.getOrDefault("underVendor", "");
        String from = q.getOrDefault("dateBegin", ""), to = q.getOrDefault("dateEnd", "");
        List<String> items = new ArrayList<>();
        for (Preparation pr : preparations.values()) {
            LocalDate day = pr.date.toLocalDate();
            if (pr.t != t || !(prod.isEmpty() || prod.equals(String.valueOf(pr.p.id))) || !(sub.isEmpty() || sub.equals(pr.sub[0]))
                    || (!from.isEmpty() && day.isBefore(date(from, PICKED))) || (!to.isEmpty() && day.isAfter(date(to, PICKED)))) continue;
            items.add(obj("idPreparation", String.valueOf(pr.id), "Fournisseur", t.name, "Commercant", pr.sub[1],
                    "Date", pr.date.format(DT), "Status", pr.status));
        }
        return arr(items);
    }

    private String preparationDetails(Map<String, String> q) {
        Preparation pr;
        try { pr = preparations.get(num(q, "id_prepartion")); } catch (RuntimeException e) { return "1 Parametre faux"; }
        if (pr == null) return "0 Preparation inexistante";
        return "Preparation " + pr.id + "\nProduit : " + pr.p.name + "\nQuantite : " + pr.qty + "\nCommercant : " + pr.sub[1]
                + "\nDate : " + pr.date.format(DT) + "\nStatut : Terminee";
    }

    // ---------------------------------------------------------------- JSON

    static final class Raw { final String s; Raw(String s) { this.s = s; } }

    static Raw raw(String s) { return new Raw(s); }

    static String obj(Object... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            if (i > 0) sb.append(',');
            sb.append(quote(String.valueOf(kv[i]))).append(':');
            Object v = kv[i + 1];
            sb.append(v instanceof Raw ? ((Raw) v).s : v instanceof Number ? v.toString() : quote(String.valueOf(v)));
        }
        return sb.append('}').toString();
    }

    static String arr(List<String> items) { return "[" + String.join(",", items) + "]"; }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    /** Minimal JSON reader for the telecollect packet: objects, arrays, strings, numbers, true/false/null. */
    static final class Json {
        final String s; int i;
        Json(String s) { this.s = s.trim(); }

        Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++; ws();
                if (s.charAt(i) == '}') { i++; return m; }
                do { ws(); String k = string(); ws(); expect(':'); m.put(k, value()); ws(); } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != '}') throw new IllegalArgumentException("}");
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++; ws();
                if (s.charAt(i) == ']') { i++; return l; }
                do { l.add(value()); ws(); } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != ']') throw new IllegalArgumentException("]");
                return l;
            }
            if (c == '"') return string();
            int start = i;
            while (i < s.length() && "{}[],: \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            String w = s.substring(start, i);
            if (w.equals("null")) return null;
            if (w.equals("true") || w.equals("false")) return Boolean.valueOf(w);
            return Double.valueOf(w);
        }

        String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c != '\\') { sb.append(c); continue; }
                c = s.charAt(i++);
                if (c == 'u') { sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                else sb.append(c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c);
            }
            return sb.toString();
        }

        void expect(char c) { if (s.charAt(i++) != c) throw new IllegalArgumentException(String.valueOf(c)); }

        void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }
    }
}
