/*
 * Stand-in for the reader's content server, which can't be had here: a small HTTP server on 127.0.0.1 that answers
 * the paths of ContentApi (under /content/) from a content folder, computing each answer from what the folder
 * holds:
 *   issues/*.json                      one issue each: the fields of a ProvisionalItem, plus "tags" and "demo"
 *   teasers/<customer>/<catalog>.json  an issue's teasers: {"version": n, "teasers": [...]} (none: an empty list)
 *   issues/<customer>/<catalog>/catalog.xml  an issue's articles, also searched by the archive search
 *   pull_notification.json             {"id": n, "message": …}
 *   youtube/<playlist>.json            [{"video_id", "title", "description", "thumbnail"}]
 *   any other file (rss.xml, images)   served as it is
 * Start it with `ContentStandIn PORT FOLDER` (see the README); the app's resources point at port 8090.
 */
package standin.content;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ContentStandIn {

    private static final JsonAdapter<Object> JSON = new Moshi.Builder().build().adapter(Object.class);
    private static final Pattern ARTICLE = Pattern.compile(
            "<article(?:[^>]*?page=\"(\\d+)\")?[^>]*>.*?<title>(.*?)</title>.*?<content>(?:<!\\[CDATA\\[)?(.*?)(?:]]>)?</content>", Pattern.DOTALL);
    private static final Comparator<Map<String, Object>> BY_DATE = Comparator.comparing(ContentStandIn::published);

    private final HttpServer server;
    private final File folder;

    public static void main(String[] args) throws IOException {
        ContentStandIn standIn = new ContentStandIn(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("content stand-in on port " + standIn.port() + " serving " + standIn.folder);
    }

    public ContentStandIn(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/content/", this::serve);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getRawPath().substring("/content/".length()).split("/");
        Object answer;
        try {
            answer = answer(path, query(exchange));
        } catch (RuntimeException e) {
            answer = null;
        }
        byte[] body = answer == null ? new byte[0] : answer instanceof byte[] ? (byte[]) answer : JSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "application/octet-stream" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The request's query parameters, decoded. */
    public static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private Object answer(String[] path, Map<String, String> query) throws IOException {
        switch (path[0]) {
            case "provisionals":
                return provisionals(issues(titles(query), false), date(query.get("date")), intOf(query.get("count"), 10),
                        query.get("direction"), intOf(query.get("offset"), 0));
            case "related":
                return related(query);
            case "demo":
                return provisionalsOf(issues(List.of(query.get("title")), true));
            case "tiles":
                return tiles(titles(query));
            case "provisional":
                for (Map<String, Object> issue : issues(null, false)) {
                    if (path[1].equals(issue.get("customer")) && Integer.parseInt(path[2]) == number(issue.get("catalog"))) {
                        return provisionalsOf(List.of(issue));
                    }
                }
                return null;
            case "dates":
                return dates(titles(query));
            case "search":
                return search(query);
            case "pull_notification":
                return pullNotification(intOf(query.get("id"), 0));
            case "share":
                return ("token-" + Integer.toHexString((query.get("customer") + "/" + query.get("article")).hashCode()))
                        .getBytes(StandardCharsets.UTF_8);
            case "youtube":
                return playlistItems(query.get("playlistId"), intOf(query.get("maxResults"), 5));
            case "teasers":
                File teasers = new File(folder, "teasers/" + path[1] + "/" + path[2] + ".json");
                // an issue of the folder without teasers has an empty list
                return teasers.isFile() ? JSON.fromJson(Files.readString(teasers.toPath()))
                        : answer(new String[]{"provisional", path[1], path[2]}, query) != null ? Map.of("version", 0, "teasers", List.of()) : null;
            default:
                // any other file of the folder (the RSS feed, images, an issue's files) as it is
                File file = new File(folder, String.join("/", path));
                return file.isFile() && file.getCanonicalPath().startsWith(folder.getCanonicalPath()) ? Files.readAllBytes(file.toPath()) : null;
        }
    }

    /** Issues up to the date (newest first) or, paging "future", from it on (oldest first), past an offset on the date. */
    private Object provisionals(List<Map<String, Object>> issues, String date, int count, String direction, int offset) {
        boolean future = "future".equals(direction);
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> issue : issues) {
            int order = published(issue).compareTo(date);
            if (future ? order >= 0 : order <= 0) found.add(issue);
        }
        found.sort(future ? BY_DATE : BY_DATE.reversed());
        List<Map<String, Object>> page = new ArrayList<>();
        int skipped = 0;
        for (Map<String, Object> issue : found) {
            if (direction != null && published(issue).equals(date) && skipped < offset) {
                skipped++;
            } else if (page.size() < count) {
                page.add(issue);
            }
        }
        return provisionalsOf(page);
    }

    /** Issues of the titles carrying the tags (any of them, or all with tags_mode "and"), newest first. */
    private Object related(Map<String, String> query) throws IOException {
        List<String> tags = list(query.get("tags"));
        List<String> exclude = list(query.get("exclude"));
        boolean all = "and".equals(query.get("tags_mode"));
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> issue : issues(titles(query), false)) {
            List<?> issueTags = issue.get("tags") instanceof List ? (List<?>) issue.get("tags") : Collections.emptyList();
            boolean matches = all ? issueTags.containsAll(tags) : !Collections.disjoint(issueTags, tags);
            if (matches && !exclude.contains(issue.get("customer") + "/" + number(issue.get("catalog")))) found.add(issue);
        }
        found.sort(BY_DATE.reversed());
        return provisionalsOf(found.subList(0, Math.min(found.size(), intOf(query.get("limit"), 10))));
    }

    /** For each title, its newest issue. */
    private Object tiles(List<String> titles) throws IOException {
        List<Object> tiles = new ArrayList<>();
        for (String title : titles) {
            Map<String, Object> newest = null;
            for (Map<String, Object> issue : issues(List.of(title), false)) {
                if (newest == null || published(issue).compareTo(published(newest)) > 0) newest = issue;
            }
            Map<String, Object> tile = new LinkedHashMap<>();
            tile.put("title", title);
            if (newest != null) {
                Map<String, Object> provisional = provisional(newest);
                provisional.put("from_titles", true);
                tile.put("provisional", provisional);
            }
            tiles.add(tile);
        }
        return Map.of("titles", tiles);
    }

    /** The first and the last publication date of the titles' issues. */
    private Object dates(List<String> titles) throws IOException {
        List<Map<String, Object>> issues = issues(titles, false);
        issues.sort(BY_DATE);
        Map<String, Object> aggregates = new LinkedHashMap<>();
        if (!issues.isEmpty()) {
            aggregates.put("min_date", published(issues.get(0)));
            aggregates.put("max_date", published(issues.get(issues.size() - 1)));
        }
        return Map.of("aggregates", aggregates);
    }

    /**
     * The articles of the titles' issues (their catalog.xml) between the dates whose title or text holds the query,
     * newest first, 20 a page: {"next_offset": n or -1, "result_count": n, "results": [...]}.
     */
    private Object search(Map<String, String> query) throws IOException {
        String text = String.valueOf(query.get("query")).toLowerCase(Locale.ROOT);
        String from = query.getOrDefault("from", "");
        String to = query.getOrDefault("to", "");
        List<Map<String, Object>> issues = issues(titles(query).isEmpty() ? null : titles(query), false);
        issues.sort(BY_DATE.reversed());
        List<Object> hits = new ArrayList<>();
        for (Map<String, Object> issue : issues) {
            String date = published(issue);
            File xml = new File(folder, "issues/" + issue.get("customer") + "/" + number(issue.get("catalog")) + "/catalog.xml");
            if (!xml.isFile() || (!from.isEmpty() && date.compareTo(from) < 0) || (!to.isEmpty() && date.compareTo(to) > 0)) continue;
            Matcher article = ARTICLE.matcher(Files.readString(xml.toPath()));
            while (article.find()) {
                String title = article.group(2).trim();
                String content = article.group(3).replaceAll("<[^>]*>", " ").trim();
                if (title.toLowerCase(Locale.ROOT).contains(text) || content.toLowerCase(Locale.ROOT).contains(text)) {
                    Map<String, Object> hit = new LinkedHashMap<>();
                    hit.put("customer", issue.get("customer"));
                    hit.put("catalog", number(issue.get("catalog")));
                    hit.put("page", article.group(1) == null ? 1 : Integer.parseInt(article.group(1)));
                    hit.put("title", title);
                    hit.put("content", content);
                    hit.put("published", date.replace("-", ""));
                    hit.put("thumb", issue.get("cover_image_url"));
                    hits.add(hit);
                }
            }
        }
        int offset = intOf(query.get("offset"), 0);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("next_offset", offset + 20 < hits.size() ? offset + 20 : -1);
        answer.put("result_count", hits.size());
        answer.put("results", hits.subList(Math.min(offset, hits.size()), Math.min(offset + 20, hits.size())));
        return answer;
    }

    /** The folder's pull_notification.json ({"id": n, "message": …}) when it is newer than the one last shown; else nothing. */
    private Object pullNotification(int lastShown) throws IOException {
        File file = new File(folder, "pull_notification.json");
        if (file.isFile()) {
            Map<?, ?> notification = (Map<?, ?>) JSON.fromJson(Files.readString(file.toPath()));
            if (number(notification.get("id")) > lastShown) {
                return Map.of("id", number(notification.get("id")), "message", String.valueOf(notification.get("message")));
            }
        }
        return new byte[0];
    }

    /** The first videos of youtube/<playlist>.json (a list of {video_id, title, description, thumbnail}) as YouTube's playlistItems. */
    private Object playlistItems(String playlistId, int max) throws IOException {
        File file = new File(folder, "youtube/" + playlistId + ".json");
        if (playlistId == null || !file.isFile()) return null;
        List<Object> items = new ArrayList<>();
        for (Object video : (List<?>) JSON.fromJson(Files.readString(file.toPath()))) {
            // Any maxResults is taken as given and no API key is looked for, while YouTube's
            // playlistItems accepts only 0 to 50 and refuses a request without a key or an
            // authorized token; a maxResults of 0 here breaks before the first video and gives an
            // empty list.
            if (items.size() == max) break;
            Map<?, ?> v = (Map<?, ?>) video;
            Map<String, Object> snippet = new LinkedHashMap<>();
            snippet.put("title", v.get("title"));
            snippet.put("description", v.get("description"));
            snippet.put("resourceId", Map.of("videoId", v.get("video_id")));
            snippet.put("thumbnails", Map.of("default", Map.of("url", v.get("thumbnail"), "width", 120, "height", 90)));
            // Each item carries only a snippet with title, description, resourceId and one default
            // thumbnail, whereas YouTube's items also hold their own kind, etag and id, and the
            // snippet also holds fields such as publishedAt, channelId and position.
            items.add(Map.of("snippet", snippet));
        }
        // The answer holds only items: there is no kind, etag or pageInfo, and no nextPageToken
        // even when the file has more than max videos, and a pageToken parameter is never read, so
        // YouTube's paging past the first page cannot be exercised against this stub.
        return Map.of("items", items);
    }

    /** The issues of the titles (all when null), demo issues or not. */
    private List<Map<String, Object>> issues(List<String> titles, boolean demo) throws IOException {
        List<Map<String, Object>> issues = new ArrayList<>();
        File[] files = new File(folder, "issues").listFiles((dir, name) -> name.endsWith(".json"));
        if (files != null) Arrays.sort(files); // issues of one day in the order of their files' names
        for (File file : files == null ? new File[0] : files) {
            @SuppressWarnings("unchecked")
            Map<String, Object> issue = (Map<String, Object>) JSON.fromJson(Files.readString(file.toPath()));
            String title = issue.get("customer") + "/" + number(issue.get("folder_id"));
            if ((titles == null || titles.contains(title)) && demo == Boolean.TRUE.equals(issue.get("demo"))) {
                issues.add(issue);
            }
        }
        return issues;
    }

    private static Map<String, Object> provisionalsOf(List<Map<String, Object>> issues) {
        List<Object> provisionals = new ArrayList<>();
        for (Map<String, Object> issue : issues) provisionals.add(provisional(issue));
        return Map.of("provisionals", provisionals);
    }

    private static Map<String, Object> provisional(Map<String, Object> issue) {
        Map<String, Object> provisional = new LinkedHashMap<>(issue);
        provisional.remove("tags");
        provisional.remove("demo");
        return provisional;
    }

    private static String published(Map<String, Object> issue) {
        return String.valueOf(issue.get("publication_date"));
    }

    private static String date(String date) {
        if (date == null || date.equals("tomorrow")) {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(System.currentTimeMillis() + 86_400_000L));
        }
        return date;
    }

    private static List<String> titles(Map<String, String> query) {
        return list(query.get("titles"));
    }

    private static List<String> list(String commaSeparated) {
        return commaSeparated == null || commaSeparated.isEmpty() ? Collections.emptyList() : Arrays.asList(commaSeparated.split(","));
    }

    private static int intOf(String value, int otherwise) {
        return value == null || value.isEmpty() ? otherwise : Integer.parseInt(value);
    }

    private static long number(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(String.valueOf(value));
    }
}
