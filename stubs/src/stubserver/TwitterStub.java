package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the part of Twitter's REST API 1.1 that the app calls through twitter4j: posting
 * a status as the account that the request's OAuth access token belongs to (accounts from
 * stubs/data/accounts.tsv), and the home timeline, newest first. twitter4j reaches it through its
 * setting twitter4j.restBaseURL pointing at StubServer's /1.1/.
 */
final class TwitterStub {

    private static final Pattern TOKEN = Pattern.compile("oauth_token=\"([^\"]*)\"");

    private final List<String[]> accounts;
    private final List<String> statuses = new ArrayList<>();
    private long nextId = 1;

    TwitterStub(List<String[]> accounts) {
        this.accounts = accounts;
    }

    synchronized void handle(HttpExchange exchange, String resource) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        Matcher token = TOKEN.matcher(auth == null ? "" : auth);
        String[] account = null;
        // Unlike Twitter, which checks the whole OAuth signature, only the token is matched
        // against the account rows.
        if (token.find()) {
            String value = URLDecoder.decode(token.group(1), StandardCharsets.UTF_8);
            for (String[] row : accounts) {
                if (row[0].equals(value)) {
                    account = row;
                }
            }
        }
        if (account == null) {
            StubServer.send(exchange, 401, "application/json",
                    "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
        } else if (resource.equals("statuses/update.json") && exchange.getRequestMethod().equals("POST")) {
            String text = StubServer.query(StubServer.body(exchange)).get("status");
            // Unlike Twitter, duplicate or over-long texts are accepted.
            String status = status(nextId++, text == null ? "" : text, account);
            statuses.add(0, status);
            StubServer.send(exchange, 200, "application/json", status);
        } else if (resource.equals("statuses/home_timeline.json")) {
            // Every stored status is sent, whoever posted it and whatever the count; Twitter sends
            // only the user's and followed accounts' tweets, 20 by default.
            StubServer.send(exchange, 200, "application/json", "[" + String.join(",", statuses) + "]");
        } else {
            StubServer.send(exchange, 404, "application/json",
                    "{\"errors\":[{\"code\":34,\"message\":\"Sorry, that page does not exist.\"}]}");
        }
    }

    private static String status(long id, String text, String[] account) {
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return "{\"id\":" + id + ",\"id_str\":\"" + id + "\",\"text\":" + StubServer.quote(text)
                + ",\"created_at\":\"" + format.format(new Date()) + "\",\"user\":{\"id\":" + account[1]
                + ",\"id_str\":\"" + account[1] + "\",\"name\":" + StubServer.quote(account[2])
                + ",\"screen_name\":" + StubServer.quote(account[3]) + "}}";
    }
}
