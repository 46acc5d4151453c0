// Stand-in for the faucet server (https://faucet-server.example/faucet/login.php), which can't be had
// here: a small working replacement written from the app's calls in RichiestaHTTP. It keeps its
// accounts (coins, clicks, claim times, parents) in memory and answers each form's `service`.
// It speaks TLS with the key that the build puts in target/faucet.p12 (system property faucet.keystore).
// Start it with `java -cp target/classes faucet.FaucetServer` (port 443, so as root).
package faucet;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class FaucetServer {
    // date, hour, minutes and seconds, the four fields that RichiestaHTTP splits on '-'
    static final DateTimeFormatter CLAIM_TIME = DateTimeFormatter.ofPattern("yyyy/MM/dd-HH-mm-ss");
    static final int REWARD = 205;
    static final int PARENT_SHARE = 20;

    static class Account {
        String id, mail, password, wallet, parent, claimTime = "";
        int coins, cliks;
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private HttpServer http;

    public static FaucetServer start(int port) throws IOException {
        FaucetServer faucet = new FaucetServer();
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        faucet.http = https;
        faucet.http.createContext("/faucet/login.php", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            byte[] answer = faucet.answer(parseForm(body)).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        faucet.http.start();
        return faucet;
    }

    static SSLContext tls() throws IOException {
        char[] password = "faucet-server".toCharArray();
        try {
            KeyStore keys = KeyStore.getInstance(new File(System.getProperty("faucet.keystore", "target/faucet.p12")), password);
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), null, null);
            return tls;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start(443);
        System.out.println("Faucet server on 127.0.0.1:443");
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.ISO_8859_1),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.ISO_8859_1));
        }
        return form;
    }

    public synchronized String answer(Map<String, String> form) {
        Account account = accounts.get(form.getOrDefault("id", ""));
        switch (form.getOrDefault("service", "")) {
            case "signup":
                for (Account other : accounts.values())
                    if (other.mail.equals(form.get("mail")))
                        return "ERR";
                Account created = new Account();
                created.id = String.valueOf(accounts.size() + 1);
                created.mail = form.get("mail");
                created.password = form.get("password");
                created.wallet = form.get("wallet");
                created.parent = form.getOrDefault("code", "").replace("#", "");
                accounts.put(created.id, created);
                return "OK";
            case "login":
                for (Account user : accounts.values())
                    if (user.mail.equals(form.get("email")) && user.password.equals(form.get("password")))
                        return array(object("Id", user.id, "Coin", "" + user.coins, "Email", user.mail,
                                "Parent", user.parent, "CoinAddress", user.wallet, "Cliks", "" + user.cliks));
                return "null";
            case "getcoins":
                return account == null ? "null" : array(object("Coins", "" + account.coins));
            case "putcoins":
                if (account == null)
                    return "null";
                account.coins += REWARD;
                account.cliks++;
                account.claimTime = LocalDateTime.now().format(CLAIM_TIME);
                Account parent = accounts.get(form.getOrDefault("idparent", ""));
                if (parent != null)
                    parent.coins += PARENT_SHARE;
                return "OK";
            case "calculatedate":
                return account == null ? "null"
                        : array(object("Data", account.claimTime, "DataAttuale", LocalDateTime.now().format(CLAIM_TIME)));
            case "countRef":
                List<String> children = new ArrayList<>();
                for (Account child : accounts.values())
                    if (child.parent.equals(form.get("id")))
                        children.add(object("Id", child.id, "Email", child.mail, "Cliks", "" + child.cliks));
                return children.isEmpty() ? "null" : array(children.toArray(new String[0]));
            case "getpayoutdate":
                return array(object("DataPayOut", LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.SUNDAY)).toString()));
            default:
                return "null";
        }
    }

    static String array(String... objects) {
        return "[" + String.join(",", objects) + "]";
    }

    static String object(String... keysAndValues) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (i > 0)
                json.append(',');
            json.append(quote(keysAndValues[i])).append(':').append(quote(keysAndValues[i + 1]));
        }
        return json.append('}').toString();
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
