// STAND-IN: the SMS gateway stand-in of this project; it sends nothing (see README).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * STAND-IN for an SMS gateway, which can't be had here; it sends nothing. It takes the request that
 * SmsGateway.properties' request_URL template makes, keeps and prints each message it accepts and
 * answers "OK", and answers with the configured fail_text when the phone number is empty or not a
 * number. Start: mvn -q test-compile exec:java -Dexec.mainClass=stubs.SmsGatewayStub
 */
public class SmsGatewayStub {
    private final String phoneParameter;
    private final String textParameter;
    private final String failText;
    private final List<String[]> messages = new ArrayList<>();
    private HttpServer server;

    /** Learns from the request template which query parameters carry the phone number and the text. */
    public SmsGatewayStub(String requestTemplate, String failText) {
        Map<String, String> parameters = parameters(URI.create(requestTemplate.replace("%", "%25")).getRawQuery());
        String phone = null;
        String text = null;
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            if (parameter.getValue().equals("%phone_id%")) {
                phone = parameter.getKey();
            } else if (parameter.getValue().equals("%sms_text%")) {
                text = parameter.getKey();
            }
        }
        this.phoneParameter = phone;
        this.textParameter = text;
        this.failText = failText;
    }

    public static void main(String[] args) throws IOException {
        Properties settings = new Properties();
        try (InputStream in = SmsGatewayStub.class.getResourceAsStream("/com/cyvevex/sdk/utils/SmsGateway.properties")) {
            settings.load(in);
        }
        String template = settings.getProperty("request_URL");
        SmsGatewayStub gateway = new SmsGatewayStub(template, settings.getProperty("fail_text", "Error"));
        gateway.start(URI.create(template.replace("%", "%25")).getPort());
        System.out.println("SMS gateway stand-in for " + template);
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The accepted messages, each {phone number, text}. */
    public synchronized List<String[]> messages() {
        return new ArrayList<>(messages);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> parameters = parameters(exchange.getRequestURI().getRawQuery());
        String phone = parameters.getOrDefault(phoneParameter, "").trim();
        String answer;
        if (!phone.matches("\\+?[0-9]+")) {
            answer = failText + ": invalid phone number '" + phone + "'";
        } else {
            String text = parameters.getOrDefault(textParameter, "");
            synchronized (this) {
                messages.add(new String[] {phone, text});
            }
            System.out.println("SMS to " + phone + ": " + text);
            answer = "OK";
        }
        byte[] body = (answer + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parameters(String rawQuery) {
        Map<String, String> parameters = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                parameters.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return parameters;
    }
}
