// Stand-in for Make My Money's web service (a game's server, which can't be had here).
// It answers the app's calls (GET connection_url + NAME, parameters in the query string) as shared/DESIGN.md
// describes, on loopback, with its players kept in memory and its questions and rewards read from
// questions.tsv and rewards.tsv beside this file. Register prints the verification code that the real
// service would email.
// Run from the project's folder: java stubs/server/WebService.java [port]
// (by default the port of connection_url in src/main/res/values/strings.xml).
package stubs.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebService {

    static final Path HOME = Paths.get("stubs", "server");
    static final int POINTS_PER_CLAIM = 10;
    static final int GAMES_PER_DAY = 30;

    static class Player {
        String uid;
        String email;
        String code;
        int points;
        LocalDate gameDay;
        int games;
    }

    private final List<String[]> questions = read("questions.tsv");
    private final List<String[]> rewards = read("rewards.tsv");
    private final Map<String, Player> players = new HashMap<>();
    private final Random random = new Random();
    private int lastUid = 1000;

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : defaultPort());
        System.out.println("Make My Money web service stand-in on http://localhost:"
                + server.getAddress().getPort() + "/");
    }

    // The port of connection_url, the app's address of its web service
    static int defaultPort() throws IOException {
        String strings = Files.readString(Paths.get("src", "main", "res", "values", "strings.xml"));
        Matcher matcher = Pattern.compile("\"connection_url\">[^<]*:(\\d+)/").matcher(strings);
        if (!matcher.find()) {
            throw new IOException("connection_url has no port");
        }
        return Integer.parseInt(matcher.group(1));
    }

    public static HttpServer start(int port) throws IOException {
        WebService service = new WebService();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String reply = service.call(path.substring(path.lastIndexOf('/') + 1),
                    query(exchange.getRequestURI().getRawQuery()));
            byte[] body = (reply == null ? "No such method" : reply).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] nameValue = pair.split("=", 2);
                params.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    static List<String[]> read(String file) {
        List<String[]> rows = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(HOME.resolve(file))) {
                if (!line.isBlank() && !line.startsWith("#")) {
                    rows.add(line.split("\t"));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + HOME.resolve(file), e);
        }
        return rows;
    }

    synchronized String call(String name, Map<String, String> params) {
        Player player = players.get(params.getOrDefault("uid", ""));
        switch (name) {
            case "Register":
                return register(params);
            case "VerifyCode":
                return verifyCode(params.getOrDefault("email", ""), params.getOrDefault("code", ""));
            case "EligibleForNextGame":
                return String.valueOf(grantGame(player));
            case "GetQuestions":
                return question(params.getOrDefault("level", ""));
            case "UpdateUserPoints":
                if (player != null) {
                    player.points += POINTS_PER_CLAIM;
                }
                return player == null ? "0" : String.valueOf(player.points);
            case "GetUserPoints":
                return player == null ? "0" : String.valueOf(player.points);
            case "GetAllRewards":
                return rewardList(null);
            case "GetAllRewardsByCountry":
                return rewardList(params.getOrDefault("countryid", ""));
            case "GetRewardById":
                return rewardDetail(reward(params.get("rewardid")));
            case "NewTransaction":
                return String.valueOf(redeem(player, reward(params.get("rewardid"))));
            default:
                return null;
        }
    }

    String register(Map<String, String> params) {
        for (String field : new String[]{"fullname", "email", "mobile", "os", "countryid"}) {
            if (params.getOrDefault(field, "").isEmpty()) {
                return "0";
            }
        }
        String email = params.get("email");
        for (Player player : players.values()) {
            if (player.email.equalsIgnoreCase(email)) {
                return "0";
            }
        }
        Player player = new Player();
        player.uid = String.valueOf(++lastUid);
        player.email = email;
        player.code = String.format("%06d", random.nextInt(1000000));
        players.put(player.uid, player);
        System.out.println("Verification code for " + email + ": " + player.code);
        return player.uid;
    }

    String verifyCode(String email, String code) {
        for (Player player : players.values()) {
            if (player.email.equalsIgnoreCase(email) && player.code.equals(code)) {
                return player.uid;
            }
        }
        return "0";
    }

    boolean grantGame(Player player) {
        if (player == null) {
            return false;
        }
        if (!LocalDate.now().equals(player.gameDay)) {
            player.gameDay = LocalDate.now();
            player.games = 0;
        }
        if (player.games >= GAMES_PER_DAY) {
            return false;
        }
        player.games++;
        return true;
    }

    // One question as the app parses it: fields in this order, "," written as "@@" and ":" as "$$"
    // in the texts, and RightAnswer a bare number followed by a comma
    String question(String level) {
        List<String[]> ofLevel = new ArrayList<>();
        for (String[] row : questions) {
            if (row[0].equals(level)) {
                ofLevel.add(row);
            }
        }
        if (ofLevel.isEmpty()) {
            return "0";
        }
        String[] row = ofLevel.get(random.nextInt(ofLevel.size()));
        StringBuilder json = new StringBuilder("{\"QuestionId\":" + (questions.indexOf(row) + 1));
        String[] names = {"Question", "Answer1", "Answer2", "Answer3", "Answer4"};
        for (int i = 0; i < names.length; i++) {
            json.append(",\"").append(names[i]).append("\":")
                    .append(quote(row[i + 1].replace(",", "@@").replace(":", "$$")));
        }
        return json.append(",\"RightAnswer\":").append(row[6]).append(",\"Level\":").append(level).append("}")
                .toString();
    }

    String[] reward(String rewardId) {
        for (String[] row : rewards) {
            if (row[0].equals(rewardId)) {
                return row;
            }
        }
        return null;
    }

    String rewardList(String countryId) {
        StringBuilder json = new StringBuilder("[");
        for (String[] row : rewards) {
            if (countryId == null || row[1].equals(countryId)) {
                json.append(json.length() > 1 ? "," : "").append("{\"RewardId\":").append(row[0])
                        .append(",\"Name\":").append(quote(row[2])).append(",\"Points\":").append(row[3]).append("}");
            }
        }
        return json.append("]").toString();
    }

    String rewardDetail(String[] row) {
        if (row == null) {
            return "0";
        }
        return "{\"RewardId\":" + row[0] + ",\"Name\":" + quote(row[2]) + ",\"Points\":" + row[3]
                + ",\"Description\":" + quote(row[4]) + "}";
    }

    boolean redeem(Player player, String[] reward) {
        if (player == null || reward == null || player.points < Integer.parseInt(reward[3])) {
            return false;
        }
        player.points -= Integer.parseInt(reward[3]);
        return true;
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
