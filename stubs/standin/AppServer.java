// STAND-IN for the app's own server (sign-in, licence, orders, payment confirmation, update file). See the comment on the class.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * STAND-IN for the app's own server (sign-in, licence, orders, payment confirmation, update file),
 * which can't be had. Listens on 127.0.0.1 only.
 * <ul>
 * <li>POST, any path: one {@code <Msg Cmd="..">} message in, one out.
 *   q用户登录IA (sign-in and licence) is always refused; q获取订单MP answers a new, unpaid order;
 *   q确认支付MP is refused ("订单未支付") unless a test's own call to markPaid named that order;
 *   any other command is refused ("未知命令").</li>
 * <li>GET: the file at that path under the directory given at start, e.g. /jichu/VersionInfo.xml.</li>
 * </ul>
 * Start: {@code java -cp <classes> standin.AppServer [port] [dir]}, defaults 18642 and stubs/www.
 */
public final class AppServer {
    public static final int DEFAULT_PORT = 18642;

    private final HttpServer http;
    private final File root;
    private final Set<String> paidOrders = ConcurrentHashMap.newKeySet();
    private final AtomicInteger orderCount = new AtomicInteger();

    private AppServer(int port, File root) throws IOException {
        this.root = root;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    public static AppServer start(int port, File root) throws IOException {
        AppServer server = new AppServer(port, root);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** For tests only: the payment of this order counts as received. */
    public void markPaid(String tradeNo) {
        paidOrders.add(tradeNo);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File root = new File(args.length > 1 ? args[1] : "stubs/www");
        start(port, root);
        System.out.println("Stand-in server on http://127.0.0.1:" + port + "/ serving " + root.getAbsolutePath());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            if ("POST".equals(exchange.getRequestMethod())) {
                String reply = answer(in.readAllBytes());
                send(exchange, reply == null ? 400 : 200, reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8));
            } else {
                File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
                boolean inside = file.getPath().startsWith(root.getCanonicalPath() + File.separator);
                if (inside && file.isFile()) {
                    send(exchange, 200, Files.readAllBytes(file.toPath()));
                } else {
                    send(exchange, 404, new byte[0]);
                }
            }
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The reply to one request message, or null when the request can't be read. */
    private String answer(byte[] request) {
        Element msg;
        try {
            msg = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(request)).getDocumentElement();
        } catch (Exception e) {
            return null;
        }
        String cmd = msg.getAttribute("Cmd");
        Map<String, String> out = new LinkedHashMap<>();
        switch (cmd) {
            case "q用户登录IA":
                out.put("Error", "授权服务不可用");
                return reply(cmd + "失败", out);
            case "q获取订单MP":
                String tradeNo = "SI-" + orderCount.incrementAndGet();
                out.put("订单信息", "out_trade_no=\"" + tradeNo + "\"&subject=\"" + firstItemName(msg)
                        + "\"&total_fee=\"0.01\"");
                out.put("Type", "新订单");
                return reply(cmd + "成功", out);
            case "q确认支付MP":
                if (paidOrders.contains(field(msg, "订单号"))) {
                    return reply(cmd + "成功", out);
                }
                out.put("Error", "订单未支付");
                return reply(cmd + "失败", out);
            default:
                out.put("Error", "未知命令");
                return reply(cmd + "失败", out);
        }
    }

    private static String field(Element msg, String name) {
        for (Node n = msg.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (name.equals(n.getNodeName())) {
                return n.getTextContent();
            }
        }
        return "";
    }

    private static String firstItemName(Element msg) {
        org.w3c.dom.NodeList names = msg.getElementsByTagName("Name");
        return names.getLength() > 0 ? names.item(0).getTextContent() : "";
    }

    private static String reply(String cmd, Map<String, String> fields) {
        StringBuilder xml = new StringBuilder("<?xml version='1.0' encoding='UTF-8' ?><Msg Cmd=\"")
                .append(escape(cmd)).append("\">");
        for (Map.Entry<String, String> e : fields.entrySet()) {
            xml.append('<').append(e.getKey()).append('>').append(escape(e.getValue()))
                    .append("</").append(e.getKey()).append('>');
        }
        return xml.append("</Msg>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
