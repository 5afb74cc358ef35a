/*
 * Stand-in for the app's two outside web services, the readings service (api.readings.example)
 * and the breviary service (api2.prayer-service.example), which can't be reached here. It is not
 * the real service and knows no liturgy: each answer is built from the request (the route, the
 * date, the hour) in the shape the app parses. The app reaches it as an HTTP proxy
 * (http.proxyHost=127.0.0.1, http.proxyPort=PORT), so the addresses in the app stay as they are.
 *
 * Start: java stubs/ServiceStub.java PORT
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServiceStub {
    private static final String[] HOURS = {"Wezwanie", "Godzina czytań", "Jutrznia", "Modlitwa przedpołudniowa",
            "Modlitwa południowa", "Modlitwa popołudniowa", "Nieszpory", "Kompleta"};
    private static final Pattern COMMENT = Pattern.compile("/api/readings/([^/]+)/comment");
    private static final Pattern DATE = Pattern.compile("(?:^|&)date=([^&]*)");
    private static final DateTimeFormatter POLISH = DateTimeFormatter.ofPattern("EEEE, d MMMM yyyy", new Locale("pl"));

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", ServiceStub::handle);
        server.start();
        System.out.println("ServiceStub listening on 127.0.0.1:" + args[0]);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        String query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
        Matcher comment = COMMENT.matcher(path);
        Matcher dateParam = DATE.matcher(query);
        String date = dateParam.find() ? dateParam.group(1) : "";
        try {
            if (path.equals("/api/saint")) {
                String day = day(date);
                send(exchange, 200, "{\"name\":" + json("patrona dnia " + day)
                        + ",\"text\":" + json("Tekst zastępczy o świętym, którego wspomina się " + day + ".")
                        + ",\"url\":" + json("http://api.readings.example/saint/" + date) + "}");
            } else if (comment.matches()) {
                String day = day(comment.group(1));
                send(exchange, 200, "{\"title\":" + json("Komentarz do czytań: " + day)
                        + ",\"text\":" + json("Tekst zastępczy komentarza do czytań na " + day + ".")
                        + ",\"author\":" + json("Autor zastępczy")
                        + ",\"source_text\":" + json("Źródło: usługa zastępcza") + "}");
            } else if (path.equals("/api/breviary")) {
                String day = day(date);
                StringBuilder hours = new StringBuilder();
                for (String hour : HOURS) {
                    hours.append(hours.length() == 0 ? "" : ",")
                            .append(json("<b>" + hour + "</b><br>" + day + "<br>Tekst zastępczy tej godziny."));
                }
                send(exchange, 200, "[{\"hours\":[" + hours + "]}]");
            } else {
                send(exchange, 404, "{\"error\":\"not found\"}");
            }
        } catch (DateTimeParseException e) {
            send(exchange, 400, "{\"error\":\"date must be YYYY-MM-DD\"}");
        }
    }

    // "czwartek, 17 grudnia 2026"; throws for a date that isn't YYYY-MM-DD
    private static String day(String date) {
        return LocalDate.parse(date).format(POLISH);
    }

    private static String json(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
