package moneyserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.UUID;

/**
 * Replacement for the money-transfer server the app talks to, which can't be had: it listens on
 * loopback and answers the app's one-line requests (fields separated by tabs) from the accounts,
 * countries, services and prices of money-server-data.txt. It logs users in, quotes transfers,
 * makes transfers with an id and a status, and answers status checks.
 */
public final class MoneyServer implements AutoCloseable {
    public static final Path DATA = Paths.get("stubs/moneyserver/money-server-data.txt");

    private final Map<String, String[]> accounts = new HashMap<>();
    private final Map<String, BigDecimal> balances = new HashMap<>();
    private final Map<String, String[]> countries = new LinkedHashMap<>();
    private final Map<String, List<String>> services = new HashMap<>();
    private final Map<String, BigDecimal> prices = new HashMap<>();
    private final Map<Integer, Integer> statuses = new HashMap<>();
    private final Map<Integer, String> owners = new HashMap<>();
    private final ServerSocket serverSocket;
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
    private int nextId = 1001;

    public MoneyServer(int port, Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            switch (f[0]) {
                case "account":
                    accounts.put(f[1], f);
                    balances.put(f[1], new BigDecimal(f[4]));
                    break;
                case "country":
                    countries.put(f[1], f);
                    services.put(f[1], new ArrayList<>());
                    break;
                case "service":
                    services.get(f[1]).add(f[2] + ";" + f[3]);
                    break;
                default:
                    if (f.length == 2) prices.put(f[0], new BigDecimal(f[1]));
            }
        }
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "money-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static void main(String[] args) throws Exception {
        new MoneyServer(Integer.parseInt(args[0]), args.length > 1 ? Paths.get(args[1]) : DATA);
        Thread.currentThread().join();
    }

    private void accept() {
        try {
            while (true) {
                Socket client = serverSocket.accept();
                clients.add(client);
                Thread session = new Thread(() -> serve(client), "money-server-client");
                session.setDaemon(true);
                session.start();
            }
        } catch (IOException closed) {
            // closed
        }
    }

    /** One connection: the user it logged in as and its session id, then requests in turn. */
    private void serve(Socket client) {
        String user = null;
        String session = null;
        try (Socket socket = client;
             BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
             PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8)) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                String[] f = line.split("\t", -1);
                if (f[0].equals("LOGIN")) {
                    String[] account = accounts.get(f[1]);
                    if (account == null || !account[2].equals(f[2])) {
                        out.println("LOGIN\t-1\tInvalid user name or password");
                        continue;
                    }
                    user = f[1];
                    session = UUID.randomUUID().toString();
                    out.println("LOGIN\t0\t" + session + "\t" + account[3]);
                    StringBuilder list = new StringBuilder("COUNTRIES");
                    for (String[] c : countries.values()) list.append('\t').append(c[1]).append(';').append(c[2]).append(';').append(c[3]);
                    out.println(list);
                } else if (user == null || !(f[0].equals("STATUS") ? f[1].equals(session) : f[1].equals(user))) {
                    out.println("RETRY");
                } else if (f[0].equals("BANKS")) {
                    out.println("SERVICES\t" + String.join("\t", services.getOrDefault(f[3], List.of())));
                } else if (f[0].equals("QUOTE")) {
                    out.println(quote(user, f[3], f[4], f[5], f[6], f[8]));
                } else if (f[0].equals("TRANSFER")) {
                    out.println(transfer(user, f));
                } else if (f[0].equals("STATUS")) {
                    for (String id : f[4].split(",")) out.println(status(user, id));
                    out.println("STATUS_DONE");
                }
            }
        } catch (IOException ended) {
            // the client went
        }
    }

    private String quote(String user, String countryId, String type, String account, String amountText, String notify) {
        String[] cost = cost(user, countryId, type, account, amountText, notify);
        if (cost[0] == null) return "AMOUNT\t-1\tUnknown service\t\t";
        if (cost.length == 1) return "AMOUNT\t" + cost[0] + "\t\t\t";
        String currency = accounts.get(user)[3];
        return "AMOUNT\t0\tSend " + amountText + " " + currency + " by " + type + " (" + account + "). Total cost "
                + cost[1] + " " + currency + "\t" + cost[1] + "\t" + cost[2];
    }

    /** {error code} when the amount or balance is refused, {null} for an unknown service, else
     *  {"0", total cost, SMS cost}. */
    private synchronized String[] cost(String user, String countryId, String type, String account, String amountText,
                                       String notify) {
        BigDecimal amount;
        try {
            amount = new BigDecimal(amountText);
        } catch (NumberFormatException e) {
            return new String[]{"-10"};
        }
        if (amount.compareTo(prices.get("minimum")) < 0) return new String[]{"-8"};
        if (amount.compareTo(prices.get("maximum")) > 0) return new String[]{"-9"};
        if (!services.getOrDefault(countryId, List.of()).stream()
                .anyMatch(s -> s.startsWith(type + ";") && List.of(s.substring(type.length() + 1).split(",")).contains(account))) {
            return new String[]{null};
        }
        BigDecimal sms = notify.isEmpty() ? BigDecimal.ZERO : prices.get("sms");
        BigDecimal total = amount.add(prices.get("fee")).add(sms);
        if (total.compareTo(balances.get(user)) > 0) return new String[]{"-2"};
        return new String[]{"0", total.toPlainString(), sms.toPlainString()};
    }

    /** TRANSFER user password countryCode type account number amount notificationNumber. */
    private synchronized String transfer(String user, String[] f) {
        String countryId = null;
        for (String[] c : countries.values()) if (c[2].equals(f[3])) countryId = c[1];
        String[] cost = cost(user, countryId, f[4], f[5], f[7], f[8]);
        int id = nextId++;
        int status;
        String message;
        if (!f[6].matches("\\d{6,}")) {
            status = 0;
            message = "Transfer " + id + " failed: the number is not valid";
        } else if (cost.length != 3) {
            status = 0;
            message = "Transfer " + id + " failed: it was refused";
        } else {
            balances.put(user, balances.get(user).subtract(new BigDecimal(cost[1])));
            status = new BigDecimal(f[7]).compareTo(prices.get("pending_above")) > 0 ? 2 : 1;
            message = status == 2 ? "Transfer " + id + " is being processed" : "Transfer " + id + " to " + f[6] + " done";
        }
        statuses.put(id, status);
        owners.put(id, user);
        return "TRANSFER\t" + id + "\t" + status + "\t" + message;
    }

    /** A status check settles a pending transfer. */
    private synchronized String status(String user, String idText) {
        Integer id = idText.matches("\\d+") ? Integer.valueOf(idText) : null;
        if (id == null || !user.equals(owners.get(id))) return "TRANSFER\t" + idText + "\t0\tUnknown transfer";
        if (statuses.get(id) == 2) statuses.put(id, 1);
        return "TRANSFER\t" + id + "\t" + statuses.get(id) + "\tTransfer " + id + (statuses.get(id) == 1 ? " done" : " failed");
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
        for (Socket client : clients) client.close();
    }
}
