/*
 * STAND-IN for the wallet server, which is not in this repository: a small working replacement
 * that creates orders, keeps them in memory and answers their status. It confirms no payment, so
 * a stored order stays PENDING. Every reply is {"statuscode": CODE, "status": TEXT-or-OBJECT}.
 * Not part of the app; the tests start it in-process. Run it alone with
 *   java stubs/server/walletserver/WalletServer.java [port]      (default port 8080)
 */
package walletserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class WalletServer {
    public static final int DEFAULT_PORT = 8080;
    /** Relative path of the status check, handed to the app as an order's callback. */
    public static final String STATUS_PATH = "api/upi/status";
    private static final Pattern ORDER_ID = Pattern.compile("\"orderId\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    /** The orders created so far, by order id: the form fields each was created with. */
    public final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    private final AtomicInteger lastId = new AtomicInteger();
    private final HttpServer server;

    public WalletServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // The Load screen's and the "Using UPI" screen's create-order paths (common.AppConstants).
        server.createContext("/api/tez/create_order", this::createOrder);
        server.createContext("/api/upi/create_order", this::createOrder);
        server.createContext("/" + STATUS_PATH, this::status);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        WalletServer server = new WalletServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Wallet server stand-in on http://127.0.0.1:" + server.port() + "/");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Form fields: user_key or token, wallet_type (main / dmr), amount (a positive number). */
    private void createOrder(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body(exchange).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        String credential = form.getOrDefault("user_key", form.getOrDefault("token", ""));
        String walletType = form.getOrDefault("wallet_type", "");
        BigDecimal amount;
        try {
            amount = new BigDecimal(form.getOrDefault("amount", "").trim());
        } catch (NumberFormatException e) {
            amount = BigDecimal.ZERO;
        }
        if (credential.isBlank()) {
            reply(exchange, "FAILED", quote("Invalid user credential"));
        } else if (!walletType.equals("main") && !walletType.equals("dmr")) {
            reply(exchange, "FAILED", quote("Invalid wallet type: " + walletType));
        } else if (amount.signum() <= 0) {
            reply(exchange, "FAILED", quote("Invalid amount: " + form.getOrDefault("amount", "")));
        } else {
            String orderId = "ORD" + lastId.incrementAndGet();
            String amountText = amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
            form.put("amount", amountText);
            orders.put(orderId, form);
            String query = "pay?pa=wallet@upi&pn=Wallet&tr=" + orderId + "&am=" + amountText + "&cu=INR";
            String data = "{\"intPermit\":\"1\",\"bhim_link\":" + quote("upi://" + query)
                    + ",\"phonepe_link\":" + quote("phonepe://" + query)
                    + ",\"paytm_link\":" + quote("paytmmp://" + query)
                    + ",\"gpay_link\":" + quote("tez://upi/" + query)
                    + ",\"amazonpay_link\":" + quote("amazonpay://" + query)
                    + ",\"cred_link\":" + quote("credpay://upi/" + query)
                    + ",\"qr_image\":" + quote("upi://" + query) + "}";
            reply(exchange, "ORDERID", "{\"orderid\":" + quote(orderId) + ",\"deeplink\":" + quote("upi://" + query)
                    + ",\"callback\":" + quote(STATUS_PATH) + ",\"data\":" + data + "}");
        }
    }

    /** JSON body {"orderId": id}: a stored order is PENDING, any other id FAILED. */
    private void status(HttpExchange exchange) throws IOException {
        Matcher matcher = ORDER_ID.matcher(body(exchange));
        String orderId = matcher.find() ? matcher.group(1) : "";
        Map<String, String> order = orders.get(orderId);
        if (order == null) {
            reply(exchange, "FAILED", quote("No order " + orderId));
        } else {
            reply(exchange, "PENDING", quote("Order " + orderId + " of INR " + order.get("amount")
                    + " is pending: no payment is confirmed yet"));
        }
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, String code, String statusJson) throws IOException {
        byte[] bytes = ("{\"statuscode\":" + quote(code) + ",\"status\":" + statusJson + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }
}
