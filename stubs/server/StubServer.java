// Stand-in for the app's server (moviesite.example PHP scripts and cinema-data.example static files), which
// cannot be had here. It serves every call of mysqlData on a loopback port from its own small data set
// (beside this file: cities.csv, each city of the app's city lists with its position, and data.json: cinemas,
// movies, weekly program, TV airings, charts),
// computing each answer from the request: distances from a city or a GPS position, days relative to today,
// search text, filters and paging. What the app sends (contact form, error reports, grades, reminders) is
// kept in memory. Point the app at it with ActivityIntro.sUrlPrefix = StubServer.start().prefix().
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Requests reach handle, which reads the form body, cuts the path after /android/de/ and lets
 * route pick a builder by script name. The builders read the JSON loaded at construction without
 * changing it. They find cinemas by distance from a city or point and expand the weekly program
 * into Showing objects dated from today. After start only received changes, and it is guarded by
 * synchronizing on it.
 */
public class StubServer {
    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter YMD_HMS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** Days ahead that the cinemas' program runs, today included. */
    static final int PROGRAM_DAYS = 7;

    private static StubServer running;

    private final HttpServer http;
    private final JSONArray cinemas, movies, program, tv;
    /** Every city of the app's city lists, by id. */
    private final Map<Integer, JSONObject> cities = new LinkedHashMap<>();
    private final JSONObject charts;
    /** What the app sent, by script name ("contactUs", "reportError", "storeGrades", "addMovieRating"). */
    public final Map<String, List<Map<String, String>>> received = new HashMap<>();

    /** Starts the server once for this class loader and returns it. */
    public static synchronized StubServer start() throws IOException, JSONException {
        // Port 0 lets the system choose a free loopback port; the one instance is shared by every
        // later caller, so data sent in one test stays in received.
        if (running == null) running = new StubServer(0);
        return running;
    }

    StubServer(int port) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8));
        List<String> rows = Files.readAllLines(Paths.get("stubs/server/cities.csv"), StandardCharsets.UTF_8);
        // The first row is a header and is skipped; the name is the sixth field, and the split
        // stops at six so a name may contain semicolons.
        for (String row : rows.subList(1, rows.size())) {
            String[] f = row.split(";", 6);
            cities.put(num(f[0]), obj("id", num(f[0]), "country", num(f[1]), "region", num(f[2]),
                    "lat", Double.parseDouble(f[3]), "lon", Double.parseDouble(f[4]), "name", f[5]));
        }
        cinemas = data.getJSONArray("cinemas");
        movies = data.getJSONArray("movies");
        program = data.getJSONArray("program");
        tv = data.getJSONArray("tv");
        charts = data.getJSONObject("charts");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    /** The value for ActivityIntro.sUrlPrefix. */
    public String prefix() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public List<Map<String, String>> received(String script) {
        synchronized (received) {
            return received.computeIfAbsent(script, k -> new CopyOnWriteArrayList<>());
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] reply;
        int status = 200;
        try {
            Map<String, String> p = form(ex.getRequestBody());
            String path = ex.getRequestURI().getPath();
            // Everything up to and including /android/de/ is dropped, so both PHP names and
            // data/... paths match in route; a path without that segment gives indexOf -1, which
            // drops its first eleven characters.
            Object answer = route(path.substring(path.indexOf("/android/de/") + "/android/de/".length()), p);
            if (answer == null) {
                status = 404;
                reply = new byte[0];
            } else {
                reply = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        // A length of -1 tells HttpServer that no body follows, which the 404 case needs.
        ex.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply);
        }
    }

    static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // Only the request body is read, so parameters in a query string are ignored.
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        Map<String, String> p = new HashMap<>();
        for (String pair : buf.toString("UTF-8").split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return p;
    }

    Object route(String script, Map<String, String> p) throws JSONException {
        Matcher m;
        if ((m = Pattern.compile("data/movies/(\\d+)\\.data").matcher(script)).matches()) return movieInfo(num(m.group(1)));
        if ((m = Pattern.compile("data/movies/videos/(\\d+)\\.data").matcher(script)).matches()) return movieVideos(num(m.group(1)));
        if ((m = Pattern.compile("data/movies/reviews/(\\d+)\\.data").matcher(script)).matches()) return movieReviews(num(m.group(1)));
        if ((m = Pattern.compile("data/movies/reviewsEn/(\\d+)\\.data").matcher(script)).matches()) return movieReviewsEn(num(m.group(1)));
        if ((m = Pattern.compile("data/movies/hasSchedule/(\\d+)\\.data").matcher(script)).matches()) return hasSchedule(num(m.group(1)), 0);
        if ((m = Pattern.compile("data/movies/previewed-(\\d)(\\w*)\\.data").matcher(script)).matches()) return previewed(num(m.group(1)));
        if ((m = Pattern.compile("data/movies/top10/top-(\\d+)\\.data").matcher(script)).matches()) return chart(m.group(1));
        if ((m = Pattern.compile("data/cinemas/all/(\\d+)/(\\d+)\\.data").matcher(script)).matches())
            return cinemasOfCity(num(m.group(2)), num(m.group(1)));
        switch (script) {
            case "data/last/reviews.data": return latestReviews();
            case "data/last/videos.data": return latestVideos(false);
            case "data/last/videosOther.data": return latestVideos(true);
            case "getCurrentDate.php":
                return arr(obj("date", obj("currentDate", LocalDateTime.now().format(YMD_HMS), "o", 1)));
            case "getFavorites.php": return favorites(p);
            case "getClosestCity.php": return closestCity(num(p.get("langID")));
            case "getCityCoordinates.php": {
                JSONObject city = cities.get(num(p.get("cityID")));
                return city == null ? new JSONArray() : arr(obj("lat", city.getString("lat"), "lon", city.getString("lon")));
            }
            case "getCinemaFavorites.php": return favoriteCinemas(p.get("favorites"));
            case "getGPSDataIOS2.php": return gps(p);
            case "getSearchCinemas.php": return searchCinemas(p);
            case "getSearchMovies.php": return searchMovies(p);
            case "getCinemaInfo_newDroid.php": return cinemaInfo(p);
            case "getMoviesCinemaLong_ios3.php":
            case "getMoviesCinemaGrid_ios3.php": return moviesInCinemas(p);
            case "getMoviesCinemaLongFav.php": return favoriteMovies(p);
            case "hasMovieSchedule.php": return hasSchedule(num(p.get("movieID")), num(p.get("cityID")));
            case "getMovieInfoScheduleSingleDates4.php": return scheduleDates(p);
            case "getMovieInfoScheduleSingle3.php": return scheduleOfDay(p);
            case "getMovieTV.php": return movieTV(num(p.get("id")));
            case "getMovieVideoReviews.php": return movieVideoReviews(num(p.get("m")));
            case "getBuyTicketUrl.php": return ticketUrl(num(p.get("stID")));
            case "getTVGuideLong.php": return tvGuide(p);
            case "getTVMovies.php": return tvToday(p.get("fs"));
            case "getVodMovies2.php": return vodOfMonth(p.get("fm"), 0, Integer.MAX_VALUE, null, 0);
            case "getVodMoviesList2.php":
                return vodOfMonth(p.get("fm"), num(p.get("s")), num(p.get("l")), p.get("gID"), num(p.get("fI")));
            case "getHomeNew.php": return homeNew(num(p.get("langID")));
            case "getWidgetNew.php": return widgetNew(num(p.get("langID")));
            case "getHomeVideoRev.php": return videoReviews(p.get("s"), true);
            case "getVideoReviews.php": return videoReviews(p.get("s"), false);
            case "contactUs.php":
                keep("contactUs", p);
                return arr(obj("i", "1"));
            case "reportError.php":
            case "storeGrades.php":
            case "addMovieRating.php":
                keep(script.substring(0, script.length() - 4), p);
                return new JSONArray();
        }
        return null;
    }

    private void keep(String script, Map<String, String> p) {
        received(script).add(p);
    }

    // ---- data helpers ----

    static int num(String s) {
        try {
            // Parses through double and truncates, so "12.9" gives 12; null, empty or unparsable
            // text gives 0, which the filters below treat as no bound.
            return s == null || s.isEmpty() ? 0 : (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JSONObject obj(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static JSONArray arr(Object... items) {
        JSONArray a = new JSONArray();
        for (Object o : items) a.put(o);
        return a;
    }

    static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    static JSONObject byId(JSONArray a, int id) throws JSONException {
        for (JSONObject o : list(a)) if (o.getInt("id") == id) return o;
        return null;
    }

    static Set<Integer> ids(String commaList) {
        Set<Integer> s = new HashSet<>();
        if (commaList != null)
            for (String part : commaList.split(",")) if (num(part.trim()) != 0) s.add(num(part.trim()));
        return s;
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // Haversine distance on a 6371 km sphere, rounded to two decimals; the same rounded value
        // decides the maxKm cut in near.
        return Math.round(6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * 100) / 100.0;
    }

    JSONObject cityOf(JSONObject cinema) throws JSONException {
        return cities.get(cinema.getInt("city"));
    }

    int countryOf(JSONObject cinema) throws JSONException {
        return cityOf(cinema).getInt("country");
    }

    /** Cinemas within km of a point, nearest first, each with its distance under "_d". */
    List<JSONObject> near(double lat, double lon, double maxKm) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject c : list(cinemas)) {
            double d = km(lat, lon, c.getDouble("lat"), c.getDouble("lon"));
            // Copies the cinema before adding _d, so the shared data is not changed between
            // requests.
            if (d <= maxKm) found.add(new JSONObject(c.toString()).put("_d", d));
        }
        found.sort(Comparator.comparingDouble(c -> c.optDouble("_d")));
        return found;
    }

    List<JSONObject> nearCity(int cityID, int distance) throws JSONException {
        JSONObject city = cities.get(cityID);
        return city == null ? new ArrayList<>() : near(city.getDouble("lat"), city.getDouble("lon"), distance);
    }

    /** An open-air season's first ("from") or last ("to") day as "dd.MM.", or "" when unknown. */
    static String season(JSONObject cinema, String end) throws JSONException {
        if (cinema.has(end + "Days")) return LocalDate.now().plusDays(cinema.getInt(end + "Days")).format(DateTimeFormatter.ofPattern("dd.MM."));
        return cinema.optString(end);
    }

    /** Puts an open-air cinema's season under "of" and "ot", with none standing for an unknown day. */
    static void putSeason(JSONObject o, JSONObject cinema, Object none) throws JSONException {
        if (cinema.getInt("openAir") <= 0) return;
        o.put("of", season(cinema, "from").isEmpty() ? none : season(cinema, "from"));
        o.put("ot", season(cinema, "to").isEmpty() ? none : season(cinema, "to"));
    }

    /** 1 when the cinema has showings in the program, else 0. */
    int hasProgram(JSONObject cinema) throws JSONException {
        return showings(Collections.singleton(cinema.getInt("id")), null).isEmpty() ? 0 : 1;
    }

    /** The rows of one page: from the row offset, at most size of them. */
    static JSONArray page(List<JSONObject> rows, int offset, int size) {
        JSONArray page = new JSONArray();
        // The long sum keeps offset + size from overflowing when size is Integer.MAX_VALUE; a size
        // of 0 gives an empty page.
        for (int i = offset; i < rows.size() && i < (long) offset + size; i++) page.put(rows.get(i));
        return page;
    }

    LocalDate releaseOf(JSONObject movie) throws JSONException {
        return LocalDate.now().plusDays(movie.getInt("release"));
    }

    /** New this week: released since the last Thursday, the usual start day. */
    boolean newThisWeek(JSONObject movie) throws JSONException {
        LocalDate thursday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.THURSDAY));
        LocalDate release = releaseOf(movie);
        // For example, on a Saturday the window runs from the Thursday two days before through
        // today; a release later than today is not new.
        return !release.isBefore(thursday) && !release.isAfter(LocalDate.now());
    }

    static final String[] GENRES_DE = {"", "Action", "Abenteuer", "Animation", "Biografie", "Komödie", "Krimi", "Doku", "Drama", "Familien", "Fantasy",
            "Film noir", "Historien", "Horror", "Independ.", "Musik", "Musical", "Mystery", "Romantik", "Sci-Fi", "Kurzfilm",
            "Sportfilm", "Thriller", "Kriegsfilm", "Western"};
    static final String[] GENRES_EN = {"", "Action", "Adventure", "Animation", "Biography", "Comedy", "Crime", "Documentary", "Drama", "Family", "Fantasy",
            "Film noir", "History", "Horror", "Independ.", "Music", "Musical", "Mystery", "Romance", "Sci-Fi", "Short",
            "Sport", "Thriller", "War", "Western"};

    String genres(JSONObject movie, boolean english) throws JSONException {
        StringBuilder s = new StringBuilder();
        JSONArray g = movie.getJSONArray("genres");
        for (int i = 0; i < g.length(); i++) s.append(i > 0 ? ", " : "").append((english ? GENRES_EN : GENRES_DE)[g.getInt(i)]);
        return s.toString();
    }

    boolean hasGenre(JSONObject movie, String genreIDs) throws JSONException {
        Set<Integer> wanted = ids(genreIDs);
        if (wanted.isEmpty()) return true;
        JSONArray g = movie.getJSONArray("genres");
        for (int i = 0; i < g.length(); i++) if (wanted.contains(g.getInt(i))) return true;
        return false;
    }

    boolean imdbAtLeast(JSONObject movie, int min) throws JSONException {
        return min <= 0 || Double.parseDouble(movie.getString("imdb")) >= min;
    }

    /** A movie object with the keys of the lists: id, titles under t and t4..t6, poster flags and year. */
    JSONObject movieRow(JSONObject movie) throws JSONException {
        String title = movie.getString("title");
        return obj("mID", movie.getInt("id"), "t", title, "t4", title, "t5", title, "t6", title, "hI", 1, "iID", 0,
                "y", movie.getInt("year"), "oT", movie.getString("orig"), "gn", genres(movie, false), "gN", genres(movie, false), "p", movie.getInt("year"));
    }

    // ---- the program of the cinemas ----

    /** One showing of the weekly program. */
    class Showing {
        JSONObject cinema, movie;
        LocalDate day;
        String time, version;
        int dayIndex, timeIndex;

        boolean is3d() { return version.contains("3D"); }
        boolean isOV() { return version.contains("OV"); }
        boolean isOmU() { return version.contains("OmU"); }
        boolean past() { return LocalDateTime.of(day, LocalTime.parse(time)).isBefore(LocalDateTime.now()); }
        int hour() { return Integer.parseInt(time.substring(0, 2)); }
        int booking() throws JSONException { return cinema.getInt("booking"); }
        /** The showtime id sent back by readTicketUrl: cinema, movie, day and time packed in one number. */
        int id() throws JSONException {
            // Example: cinema 12, movie 345, day 3 and time 1 give 12345031. ticketUrl unpacks it,
            // which holds while movie ids stay below 1000 and a program entry has at most ten
            // times.
            return cinema.getInt("id") * 1000000 + movie.getInt("id") * 1000 + dayIndex * 10 + timeIndex;
        }

        /** Version spinner position: 0 all, 1 2D, 2 3D, 3 OmU, 4 OV, 5 OmU or OV, 6 2D and OV, 7 3D and OV. */
        boolean matchesVersion(int type) {
            switch (type) {
                case 1: return !is3d();
                case 2: return is3d();
                case 3: return isOmU();
                case 4: return isOV();
                case 5: return isOmU() || isOV();
                case 6: return !is3d() && isOV();
                case 7: return is3d() && isOV();
                default: return true;
            }
        }

        /** 0 = no bound on either side; an end hour counts up to the end of that hour. */
        boolean inHours(int from, int to) {
            return (from <= 0 || hour() >= from) && (to <= 0 || hour() < to);
        }

        /** openAir as the app sends it: "1" only open-air cinemas, "2" none of them. */
        boolean matchesOpenAir(int openAir) throws JSONException {
            boolean air = cinema.getInt("openAir") > 0;
            // Any other value, including 0, accepts every cinema.
            return openAir == 1 ? air : openAir != 2 || !air;
        }
    }

    /** All showings of the program on the given days (null: every day of the program). */
    List<Showing> showings(Set<Integer> cinemaIDs, LocalDate onlyDay) throws JSONException {
        List<Showing> all = new ArrayList<>();
        LocalDate today = LocalDate.now();
        for (JSONObject entry : list(program)) {
            if (cinemaIDs != null && !cinemaIDs.contains(entry.getInt("cinema"))) continue;
            JSONObject cinema = byId(cinemas, entry.getInt("cinema"));
            JSONObject movie = byId(movies, entry.getInt("movie"));
            JSONArray times = entry.getJSONArray("times");
            for (int d = 0; d < PROGRAM_DAYS; d++) {
                LocalDate day = today.plusDays(d);
                // Days before the movie's release are skipped, so a movie with release 3 shows
                // from the fourth program day on.
                if ((onlyDay != null && !onlyDay.equals(day)) || day.isBefore(releaseOf(movie))) continue;
                for (int t = 0; t < times.length(); t++) {
                    Showing s = new Showing();
                    s.cinema = cinema;
                    s.movie = movie;
                    s.day = day;
                    s.dayIndex = d;
                    s.time = times.getString(t);
                    s.timeIndex = t;
                    s.version = entry.getString("v");
                    all.add(s);
                }
            }
        }
        // Times compare as strings, which orders correctly for zero-padded HH:mm.
        all.sort(Comparator.comparing((Showing s) -> s.day).thenComparing(s -> s.time));
        return all;
    }

    static LocalDate day(String yyyyMMdd) {
        return yyyyMMdd == null || yyyyMMdd.isEmpty() ? null : LocalDate.parse(yyyyMMdd, YMD);
    }

    static Set<Integer> idsOf(List<JSONObject> objects) throws JSONException {
        Set<Integer> s = new HashSet<>();
        for (JSONObject o : objects) s.add(o.getInt("id"));
        return s;
    }

    // ---- start, home and widgets ----

    JSONArray favorites(Map<String, String> p) throws JSONException {
        JSONArray out = new JSONArray();
        for (int id : ids(p.get("favorites"))) {
            JSONObject c = byId(cinemas, id);
            if (c == null) continue;
            out.put(obj("cinema", obj("cinemaID", id, "cinemaName", c.getString("name"), "adress", c.getString("street"),
                    "zip", c.getString("zip"), "city", cityOf(c).getString("name"), "lat", c.getDouble("lat"), "lon", c.getDouble("lon"))));
        }
        return out;
    }

    /** Without a position the closest city is the country's city with the most cinemas. */
    JSONArray closestCity(int langID) throws JSONException {
        Map<Integer, Integer> perCity = new HashMap<>();
        // Counts cinemas per city. Only a greater count replaces best, so ties keep the first city
        // in cities.csv order, and a country whose cities have no cinemas still gets its first
        // city.
        for (JSONObject c : list(cinemas)) perCity.merge(c.getInt("city"), 1, Integer::sum);
        JSONObject best = null;
        int most = -1;
        for (JSONObject city : cities.values()) {
            if (city.getInt("country") != langID) continue;
            int n = perCity.getOrDefault(city.getInt("id"), 0);
            if (n > most) {
                most = n;
                best = city;
            }
        }
        return best == null ? new JSONArray() : arr(obj("cID", best.getInt("id"), "rID", best.getInt("region")));
    }

    /** The movies in the program of the country's cinemas. */
    Set<Integer> inCountry(int langID) throws JSONException {
        Set<Integer> ids = new HashSet<>();
        for (JSONObject entry : list(program)) if (countryOf(byId(cinemas, entry.getInt("cinema"))) == langID) ids.add(entry.getInt("movie"));
        return ids;
    }

    /** Movies that started this week and play in the country. */
    List<JSONObject> newInCountry(int langID) throws JSONException {
        Set<Integer> playing = inCountry(langID);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : list(movies)) if (playing.contains(m.getInt("id")) && newThisWeek(m)) out.add(m);
        return out;
    }

    JSONArray homeNew(int langID) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject m : newInCountry(langID)) out.put(obj("t", m.getString("title"), "i", m.getInt("id")));
        return out;
    }

    /** Movies starting in the country from last week on, soonest first. */
    JSONArray widgetNew(int langID) throws JSONException {
        Set<Integer> country = inCountry(langID);
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject m : list(movies))
            if (country.contains(m.getInt("id")) && m.getInt("release") >= -7 && m.getInt("release") <= 14) l.add(m);
        l.sort(Comparator.comparingInt(m -> m.optInt("release")));
        JSONArray out = new JSONArray();
        for (JSONObject m : l)
            out.put(obj("mID", m.getInt("id"), "gN", genres(m, false) + " | " + releaseOf(m).format(DMY), "t", m.getString("title"),
                    "iID", 0, "hI", 1, "y", m.getInt("year")));
        return out;
    }

    // ---- cinemas ----

    JSONObject cinemaRow(JSONObject c, Double d) throws JSONException {
        JSONObject o = obj("cID", c.getInt("id"), "cN", c.getString("name"), "a", c.getString("street"), "z", c.getString("zip"),
                "c", cityOf(c).getString("name"), "o", c.getInt("openAir"), "f", c.getInt("free"), "p", c.getString("price"),
                "hS", hasProgram(c), "la", c.getDouble("lat"), "lo", c.getDouble("lon"));
        // Favorite cinemas have no reference point, so d is JSON null there.
        o.put("d", d == null ? JSONObject.NULL : d);
        putSeason(o, c, JSONObject.NULL);
        return o;
    }

    JSONArray cinemasOfCity(int cityID, int distance) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject c : nearCity(cityID, distance)) out.put(cinemaRow(c, c.getDouble("_d")));
        return out;
    }

    JSONArray favoriteCinemas(String favorites) throws JSONException {
        JSONArray out = new JSONArray();
        for (int id : ids(favorites)) {
            JSONObject c = byId(cinemas, id);
            if (c != null) out.put(cinemaRow(c, null));
        }
        return out;
    }

    JSONArray gps(Map<String, String> p) throws JSONException {
        JSONArray found = new JSONArray();
        for (JSONObject c : near(Double.parseDouble(p.get("lat")), Double.parseDouble(p.get("lon")), num(p.get("distance")))) {
            JSONObject o = obj("cID", c.getInt("id"), "cN", c.getString("name"), "a", c.getString("street"), "zip", c.getString("zip"),
                    "city", cityOf(c).getString("name"), "d", c.getDouble("_d"), "o", c.getInt("openAir"));
            putSeason(o, c, JSONObject.NULL);
            found.put(o);
        }
        return arr(obj("cinemas", found));
    }

    /** Cinemas of the country whose name (filterName=1) or name or city matches, optionally near the city; paged. */
    JSONArray searchCinemas(Map<String, String> p) throws JSONException {
        String q = p.getOrDefault("search", "").toLowerCase(Locale.ROOT);
        boolean byDistance = num(p.get("filterDist")) == 1;
        boolean nameOnly = num(p.get("filterName")) == 1;
        // With filterDist the pool comes nearest first and keeps that order; otherwise it is every
        // cinema, sorted by name below.
        List<JSONObject> pool = byDistance ? nearCity(num(p.get("city")), num(p.get("dist"))) : list(cinemas);
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject c : pool) {
            if (countryOf(c) != num(p.get("langID"))) continue;
            boolean match = c.getString("name").toLowerCase(Locale.ROOT).contains(q)
                    || (!nameOnly && cityOf(c).getString("name").toLowerCase(Locale.ROOT).contains(q));
            if (match) hits.add(c);
        }
        if (!byDistance) hits.sort(Comparator.comparing(c -> c.optString("name")));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : hits) {
            JSONObject o = obj("i", c.getInt("id"), "n", c.getString("name"), "s", c.getString("street"), "ci", cityOf(c).getString("name"),
                    "d", c.optDouble("_d", 0), "o", c.getInt("openAir"), "hS", hasProgram(c));
            putSeason(o, c, "null");
            rows.add(o);
        }
        return arr(obj("cinemas", page(rows, num(p.get("p")), num(p.get("s")))));
    }

    /** Cinema details, the days of its program and each day's movies with their play times, filtered. */
    JSONArray cinemaInfo(Map<String, String> p) throws JSONException {
        JSONObject c = byId(cinemas, num(p.get("cinemaID")));
        if (c == null) return new JSONArray();
        JSONObject city = cityOf(c);
        JSONObject info = obj("name", c.getString("name"), "city", city.getString("name"), "adress", c.getString("street"),
                "zip", c.getString("zip"), "tel", c.getString("tel"), "url", c.getString("url"), "isOpenAir", c.getInt("openAir"),
                "lat", c.getDouble("lat"), "lon", c.getDouble("lon"), "p", c.getString("price"), "x", c.getString("info"),
                "e", c.getString("email"), "i", c.getString("image"), "s", c.getInt("seats"), "ri", city.getInt("region"),
                "cu", city.getString("name").toLowerCase(Locale.ROOT), "ku", c.getString("name").toLowerCase(Locale.ROOT).replace(' ', '-'));
        putSeason(info, c, "00.");
        Map<LocalDate, Map<Integer, JSONObject>> days = new LinkedHashMap<>();
        for (Showing s : showings(Collections.singleton(c.getInt("id")), null)) {
            // A showing is dropped unless it passes every filter the request carries; absent
            // parameters parse to 0 or null and let it through.
            if (!s.inHours(num(p.get("startHour")), num(p.get("endHour"))) || !s.matchesVersion(num(p.get("schType")))
                    || !hasGenre(s.movie, p.get("genreID")) || !imdbAtLeast(s.movie, num(p.get("fImdb")))
                    || ("1".equals(p.get("newWeek")) && !newThisWeek(s.movie))) continue;
            // Showings come sorted by day then time, so each day's map keeps movies in the order
            // of their first showing, and each ePT list is in time order.
            JSONObject m = days.computeIfAbsent(s.day, d -> new LinkedHashMap<>()).get(s.movie.getInt("id"));
            if (m == null) {
                m = obj("mID", s.movie.getInt("id"), "mN", s.movie.getString("title"), "g", genres(s.movie, false), "ePT", new JSONArray(),
                        "i", 0, "hI", 1, "wN", newThisWeek(s.movie) ? 1 : 0, "r", s.movie.getString("imdb"));
                days.get(s.day).put(s.movie.getInt("id"), m);
            }
            JSONObject time = obj("p", s.time, "3d", s.is3d() ? 1 : 0, "ov", s.isOV() ? 1 : 0, "om", s.isOmU() ? 1 : 0, "ba", s.booking());
            if (s.booking() == 1) time.put("si", s.id());
            m.getJSONArray("ePT").put(time);
        }
        JSONArray dates = new JSONArray();
        JSONObject schedule = new JSONObject();
        for (Map.Entry<LocalDate, Map<Integer, JSONObject>> e : days.entrySet()) {
            String d = e.getKey().format(DMY);
            dates.put(obj("d", d));
            schedule.put(d, new JSONArray(e.getValue().values()));
        }
        return arr(obj("cinemaInfo", info, "dates", dates, "schedule", schedule));
    }

    // ---- movie lists ----

    /** Movies playing near the city on the day ("" all days), after the filters, in the order of sortA. */
    JSONArray moviesInCinemas(Map<String, String> p) throws JSONException {
        Set<Integer> inRange = idsOf(nearCity(num(p.get("cityID")), num(p.get("distance"))));
        Set<Integer> fav = ids(p.get("filterCinemas"));
        if (!fav.isEmpty()) inRange.retainAll(fav);
        Set<Integer> onlyMovies = ids(p.get("filterMovies"));
        Map<Integer, JSONObject> found = new LinkedHashMap<>();
        for (Showing s : showings(inRange, day(p.get("day")))) {
            if (!s.inHours(num(p.get("startHour")), num(p.get("endHour"))) || !s.matchesVersion(num(p.get("schTypeA")))
                    || !s.matchesOpenAir(num(p.get("openAir")))) continue;
            JSONObject m = s.movie;
            if ((!onlyMovies.isEmpty() && !onlyMovies.contains(m.getInt("id"))) || !hasGenre(m, p.get("genreID"))
                    || !imdbAtLeast(m, num(p.get("fImdb"))) || ("1".equals(p.get("newWeek")) && !newThisWeek(m))) continue;
            found.put(m.getInt("id"), m);
        }
        List<JSONObject> l = new ArrayList<>(found.values());
        Comparator<JSONObject> order;
        // Half of sortA picks the key (0 title, 1 year, 2 imdb, 3 release, anything else title),
        // and an odd value reverses it; for example, 5 sorts by imdb, highest first.
        switch (num(p.get("sortA")) / 2) {
            case 1: order = Comparator.comparingInt(m -> m.optInt("year")); break;
            case 2: order = Comparator.comparingDouble(m -> m.optDouble("imdb")); break;
            case 3: order = Comparator.comparingInt(m -> m.optInt("release")); break;
            default: order = Comparator.comparing(m -> m.optString("title"));
        }
        l.sort(num(p.get("sortA")) % 2 == 1 ? order.reversed() : order);
        JSONArray out = new JSONArray();
        for (JSONObject m : l) out.put(listRow(m));
        return out;
    }

    JSONObject listRow(JSONObject m) throws JSONException {
        return obj("mID", m.getInt("id"), "mN", m.getString("title"), "g", genres(m, false), "i", 0, "wN", newThisWeek(m) ? 1 : 0,
                "hI", 1, "r", m.getString("imdb"), "y", m.getInt("year"));
    }

    JSONArray favoriteMovies(Map<String, String> p) throws JSONException {
        JSONArray out = new JSONArray();
        for (int id : ids(p.get("fm"))) {
            JSONObject m = byId(movies, id);
            if (m != null) out.put(listRow(m));
        }
        return out;
    }

    /** Every movie with its start in the country, by start date, each under its start-date separator. */
    JSONArray previewed(int langID) throws JSONException {
        Set<Integer> country = inCountry(langID);
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject m : list(movies)) if (country.contains(m.getInt("id"))) l.add(m);
        l.sort(Comparator.comparingInt(m -> m.optInt("release")));
        JSONArray out = new JSONArray();
        for (JSONObject m : l) out.put(listRow(m).put("rF", releaseOf(m).format(DMY)));
        return out;
    }

    JSONArray searchMovies(Map<String, String> p) throws JSONException {
        String q = p.getOrDefault("search", "").toLowerCase(Locale.ROOT);
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject m : list(movies))
            if (m.getString("title").toLowerCase(Locale.ROOT).contains(q) || m.getString("orig").toLowerCase(Locale.ROOT).contains(q)) hits.add(m);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject m : hits)
            rows.add(obj("i", m.getInt("id"), "t", m.getString("title"), "g", genres(m, false), "hI", 1, "hL", JSONObject.NULL,
                    "y", m.getInt("year"), "o", m.getString("orig")));
        return page(rows, num(p.get("p")), num(p.get("s")));
    }

    JSONArray chart(String id) throws JSONException {
        JSONArray out = new JSONArray();
        if (!charts.has(id)) return out;
        JSONArray ids = charts.getJSONArray(id);
        String updated = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).format(DMY);
        for (int i = 0; i < ids.length(); i++) out.put(movieRow(byId(movies, ids.getInt(i))).put("u", updated));
        return out;
    }

    // ---- one movie ----

    JSONArray movieInfo(int id) throws JSONException {
        JSONObject m = byId(movies, id);
        if (m == null) return new JSONArray();
        String title = m.getString("title");
        JSONObject mi = obj("hRv", m.getJSONArray("reviews").length() > 0 ? 1 : 0, "hRE", m.getJSONArray("reviewsEn").length() > 0 ? 1 : 0,
                "lt4", title, "lt5", title, "lt6", title, "ot", m.getString("orig"), "pY", m.getInt("year"), "d", m.getInt("minutes"),
                "gen", genres(m, false), "genE", genres(m, true), "imageID", m.getInt("id"), "iG", m.getString("imdb"),
                "imdbUrl", "https://imdb.example/title/" + id, "mG", m.getInt("meta"), "mL", "https://metacritic.example/movie/" + id,
                "rG", m.getInt("rotten"), "rL", "https://rottentomatoes.example/m/" + id, "dir", m.getString("director"),
                "cast", m.getString("cast"), "sD", m.getString("synopsis"), "fsk", m.getInt("fsk"), "aF", String.valueOf(m.getInt("fsk")),
                "cF1", String.valueOf(m.getInt("fsk")), "cF2", String.valueOf(Math.max(0, m.getInt("fsk") - 2)),
                "hSL", String.join(",", toStrings(m.getJSONArray("scenes"))));
        LocalDate release = releaseOf(m);
        mi.put("gR", release.minusDays(30).format(YMD)).put("gRF", release.minusDays(30).format(DMY));
        for (int lang = 4; lang <= 6; lang++) {
            mi.put("lR" + lang, release.format(DMY));
            mi.put("wn" + lang, newThisWeek(m) ? 1 : 0);
        }
        mi.put("lRr", release.format(DMY)).put("lRt", release.format(DMY));
        String[] providers = {"netflix", "prime", "disney"};
        String[] search = {"https://netflix.example/title/", "https://prime.example/detail/", "https://disney.example/movies/"};
        JSONObject vod = m.getJSONObject("vod");
        for (int v = 0; v < 3; v++) {
            boolean on = vod.has(providers[v]) && !vodStart(m, providers[v]).isAfter(LocalDate.now());
            mi.put("v" + (v + 1), on ? 1 : 0);
            if (on) mi.put("v" + (v + 1) + "u", search[v] + id);
        }
        JSONArray rew = new JSONArray();
        for (JSONObject a : list(m.getJSONArray("awards"))) {
            JSONArray wins = new JSONArray(), noms = new JSONArray();
            for (JSONObject w : list(a.getJSONArray("wins"))) wins.put(langKeys("cN", w.getString("cat")).put("nom", w.getString("nom")));
            for (JSONObject n : list(a.getJSONArray("noms"))) noms.put(langKeys("cN", n.getString("cat")));
            rew.put(langKeys("n", a.getString("name")).put("y", a.getInt("year")).put("rL", wins).put("nL", noms));
        }
        return arr(obj("mI", mi, "rew", rew, "tl", m.getString("trailer"), "tlOV", m.getString("trailerOV"),
                "ytID", id * 100, "ytOVID", id * 100 + 1, "c", m.getString("countries")));
    }

    static JSONObject langKeys(String key, String value) throws JSONException {
        return obj(key + "0", value, key + "4", value, key + "5", value, key + "6", value);
    }

    static List<String> toStrings(JSONArray a) throws JSONException {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.getString(i));
        return l;
    }

    /** hS: how many showings the movie has from today on, near the city when one is given. */
    JSONArray hasSchedule(int movieID, int cityID) throws JSONException {
        // With a city the count covers cinemas within a fixed 50 km; the data path passes 0 and
        // counts the whole program.
        Set<Integer> where = cityID > 0 ? idsOf(nearCity(cityID, 50)) : null;
        int n = 0;
        for (Showing s : showings(where, null)) if (s.movie.getInt("id") == movieID) n++;
        return arr(obj("hS", n));
    }

    /** The showings of a movie near the city (c, dis) or the GPS position (lat, lon), after the filters. */
    List<Showing> movieShowings(Map<String, String> p, LocalDate day) throws JSONException {
        // A GPS position is used only when no city c is given, and then with a radius of at least
        // 1 km.
        List<JSONObject> where = p.containsKey("lat") && num(p.get("c")) == 0
                ? near(Double.parseDouble(p.get("lat")), Double.parseDouble(p.get("lon")), Math.max(num(p.get("dis")), 1))
                : nearCity(num(p.get("c")), num(p.get("dis")));
        List<Showing> out = new ArrayList<>();
        for (Showing s : showings(idsOf(where), day))
            if (s.movie.getInt("id") == num(p.get("m")) && s.inHours(num(p.get("f")), num(p.get("t")))
                    && s.matchesVersion(num(p.get("tpdAnd"))) && s.matchesOpenAir(num(p.get("openAir")))) out.add(s);
        return out;
    }

    JSONArray scheduleDates(Map<String, String> p) throws JSONException {
        Set<LocalDate> days = new java.util.TreeSet<>();
        for (Showing s : movieShowings(p, null)) days.add(s.day);
        JSONArray dates = new JSONArray();
        for (LocalDate d : days) dates.put(obj("d", d.format(DMY)));
        return arr(obj("dates", dates));
    }

    JSONArray scheduleOfDay(Map<String, String> p) throws JSONException {
        Map<Integer, JSONObject> byCinema = new LinkedHashMap<>();
        JSONObject city = cities.get(num(p.get("c")));
        for (Showing s : movieShowings(p, day(p.get("d")))) {
            JSONObject c = byCinema.get(s.cinema.getInt("id"));
            if (c == null) {
                // Without a known city the position must be in the request; otherwise parseDouble
                // throws and handle answers 500.
                double d = city != null ? km(city.getDouble("lat"), city.getDouble("lon"), s.cinema.getDouble("lat"), s.cinema.getDouble("lon"))
                        : km(Double.parseDouble(p.get("lat")), Double.parseDouble(p.get("lon")), s.cinema.getDouble("lat"), s.cinema.getDouble("lon"));
                c = obj("cn", s.cinema.getString("name"), "c", s.cinema.getInt("id"), "f", s.is3d() ? 1 : 0, "cc", cityOf(s.cinema).getString("name"),
                        "d", d, "s", new JSONArray());
                byCinema.put(s.cinema.getInt("id"), c);
            }
            JSONObject t = obj("pt", s.time, "3d", s.is3d() ? 1 : 0, "ov", s.isOV() ? 1 : 0, "om", s.isOmU() ? 1 : 0,
                    "li", s.isOV() || s.isOmU() ? "en" : "de", "t", s.past() ? 0 : 1, "ba", s.booking());
            t.put("ls", s.isOmU() ? "de" : JSONObject.NULL);
            if (s.booking() == 1) t.put("si", s.id());
            c.getJSONArray("s").put(t);
        }
        List<JSONObject> l = new ArrayList<>(byCinema.values());
        l.sort(Comparator.comparingDouble(c -> c.optDouble("d")));
        return arr(obj("c", new JSONArray(l)));
    }

    JSONArray ticketUrl(int showtimeID) throws JSONException {
        JSONObject c = byId(cinemas, showtimeID / 1000000);
        if (c == null || c.getInt("booking") != 1) return new JSONArray();
        // Reverses Showing.id: the hundreds and tens digits give the day offset, and the last
        // digit gives the time index.
        LocalDate day = LocalDate.now().plusDays(showtimeID % 1000 / 10);
        return arr(obj("buyTicket", "https://" + c.getString("url") + "/tickets?movie=" + showtimeID / 1000 % 1000 + "&day=" + day.format(YMD)
                + "&show=" + showtimeID % 10));
    }

    JSONArray movieVideos(int id) throws JSONException {
        JSONObject m = byId(movies, id);
        JSONArray out = new JSONArray();
        if (m == null) return out;
        int n = 0;
        for (JSONObject v : list(m.getJSONArray("videos")))
            out.put(obj("tID", v.getInt("type"), "cl", v.getInt("lang"), "sl", 0, "t", v.getString("title"), "l", v.getString("len"),
                    "co", "vid" + id + "x" + n, "d", LocalDate.now().plusDays(v.getInt("days")).format(DMY), "i", id * 100 + 10 + n++));
        return out;
    }

    JSONArray movieReviews(int id) throws JSONException {
        JSONObject m = byId(movies, id);
        JSONArray out = new JSONArray();
        if (m == null) return out;
        for (JSONObject r : list(m.getJSONArray("reviews"))) {
            LocalDate d = LocalDate.now().plusDays(r.getInt("days"));
            out.put(obj("sN", "<b>" + r.getString("site") + "</b>", "rU", "reviews.example/" + id + "/" + r.getString("site").replace(' ', '-'),
                    "rD", d.format(DMY), "rG", r.getInt("grade"), "rt", d.format(YMD)));
        }
        return out;
    }

    JSONArray movieReviewsEn(int id) throws JSONException {
        JSONObject m = byId(movies, id);
        JSONArray out = new JSONArray();
        if (m == null) return out;
        for (JSONObject r : list(m.getJSONArray("reviewsEn")))
            out.put(obj("s", r.getString("site"), "u", "https://reviews-en.example/" + id, "r", r.getString("quote").isEmpty() ? JSONObject.NULL : r.getString("quote"),
                    "rD", releaseOf(m).format(DMY), "g", r.getInt("grade"), "rt", releaseOf(m).format(YMD)));
        return out;
    }

    JSONArray movieVideoReviews(int id) throws JSONException {
        JSONObject m = byId(movies, id);
        JSONArray out = new JSONArray();
        if (m == null) return out;
        int n = 0;
        for (JSONObject v : list(m.getJSONArray("videoReviews"))) {
            JSONObject o = obj("vi", v.getInt("site"), "d", Integer.parseInt(releaseOf(m).format(DateTimeFormatter.BASIC_ISO_DATE)),
                    "v", v.getInt("lang"), "vC", v.getString("code"), "vID", id * 100 + 50 + n++, "rD", releaseOf(m).format(DMY));
            o.put(v.getInt("lang") == 4 ? "rG" : "g", v.getInt("grade"));
            out.put(o);
        }
        return out;
    }

    // ---- latest reviews and videos ----

    JSONArray latestReviews() throws JSONException {
        List<JSONObject[]> all = new ArrayList<>();
        for (JSONObject m : list(movies)) for (JSONObject r : list(m.getJSONArray("reviews"))) all.add(new JSONObject[]{m, r});
        // days are offsets from today, so the largest value is the newest review.
        all.sort(Comparator.comparingInt((JSONObject[] a) -> a[1].optInt("days")).reversed());
        JSONArray out = new JSONArray();
        for (JSONObject[] a : all)
            out.put(movieRow(a[0]).put("u", LocalDate.now().plusDays(a[1].getInt("days")).format(DMY)).put("sN", a[1].getString("site"))
                    .put("rG", a[1].getInt("grade")));
        return out;
    }

    /** Trailers (others=false) or the other videos, newest first. */
    JSONArray latestVideos(boolean others) throws JSONException {
        List<JSONObject[]> all = new ArrayList<>();
        for (JSONObject m : list(movies)) {
            int n = 0;
            for (JSONObject v : list(m.getJSONArray("videos"))) {
                v = new JSONObject(v.toString()).put("_n", n++);
                // Type 0 is a trailer; _n keeps each video's position within its movie, so vC and
                // vID match those of movieVideos.
                if ((v.getInt("type") == 0) != others) all.add(new JSONObject[]{m, v});
            }
        }
        all.sort(Comparator.comparingInt((JSONObject[] a) -> a[1].optInt("days")).reversed());
        JSONArray out = new JSONArray();
        for (JSONObject[] a : all) {
            int id = a[0].getInt("id"), n = a[1].getInt("_n");
            JSONObject o = movieRow(a[0]).put("vC", "vid" + id + "x" + n).put("vID", id * 100 + 10 + n)
                    .put("u", LocalDate.now().plusDays(a[1].getInt("days")).format(DMY)).put("lID", a[1].getInt("lang") == 1 ? 4 : 1)
                    .put("clID", a[1].getInt("lang"));
            if (others) o.put("sT", a[1].getString("title")).put("cT", a[1].getInt("type"));
            out.put(o);
        }
        return out;
    }

    /** Video reviews of the sites listed in s ("3, 5"); home=true gives the short home-page rows. */
    JSONArray videoReviews(String siteList, boolean home) throws JSONException {
        Set<Integer> active = ids(siteList);
        JSONArray out = new JSONArray();
        for (JSONObject m : list(movies)) {
            int n = 0;
            for (JSONObject v : list(m.getJSONArray("videoReviews"))) {
                // vID is numbered before the site filter, so it matches movieVideoReviews for the
                // same review.
                int vID = m.getInt("id") * 100 + 50 + n++;
                if (!active.contains(v.getInt("site"))) continue;
                JSONObject o = movieRow(m).put("vC", v.getString("code")).put("vID", vID).put("vi", v.getInt("site"));
                if (!home) o.put("sD", releaseOf(m).format(DMY)).put("lID", v.getInt("lang"));
                out.put(o);
            }
        }
        return out;
    }

    // ---- TV ----

    List<JSONObject[]> airings(LocalDate from, LocalDate to) throws JSONException {
        List<JSONObject[]> l = new ArrayList<>();
        for (JSONObject a : list(tv)) {
            LocalDate d = LocalDate.now().plusDays(a.getInt("day"));
            if (!d.isBefore(from) && !d.isAfter(to)) l.add(new JSONObject[]{a, byId(movies, a.getInt("movie"))});
        }
        l.sort(Comparator.comparingInt((JSONObject[] a) -> a[0].optInt("day")).thenComparing(a -> a[0].optString("time")));
        return l;
    }

    JSONArray tvGuide(Map<String, String> p) throws JSONException {
        LocalDate today = LocalDate.now();
        LocalDate d = day(p.get("day"));
        // A given day shows only that day; otherwise the range runs from today through
        // PROGRAM_DAYS ahead, and h7=1 starts it seven days back.
        List<JSONObject[]> list = d != null ? airings(d, d) : airings("1".equals(p.get("h7")) ? today.minusDays(7) : today, today.plusDays(PROGRAM_DAYS));
        Set<Integer> stations = ids(p.get("filterStations"));
        String q = p.getOrDefault("srch", "").toLowerCase(Locale.ROOT);
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject[] a : list) {
            JSONObject air = a[0], m = a[1];
            LocalDate on = today.plusDays(air.getInt("day"));
            if ((!stations.isEmpty() && !stations.contains(air.getInt("station"))) || !hasGenre(m, p.get("genreID"))
                    || !imdbAtLeast(m, num(p.get("fImdb"))) || (num(p.get("yFrom")) > 0 && m.getInt("year") < num(p.get("yFrom")))
                    || (num(p.get("yTo")) > 0 && m.getInt("year") > num(p.get("yTo"))) || (num(p.get("mt")) > 0 && m.getInt("kind") != num(p.get("mt")))
                    || (num(p.get("lng")) > 0 && m.getInt("country") != num(p.get("lng")))
                    || (!q.isEmpty() && !m.getString("title").toLowerCase(Locale.ROOT).contains(q))
                    || ("1".equals(p.get("today")) && LocalDateTime.of(on, LocalTime.parse(air.getString("time"))).isBefore(LocalDateTime.now())))
                continue;
            hits.add(obj("mID", m.getInt("id"), "t", m.getString("title"), "g", genres(m, false), "sID", air.getInt("station"),
                    "dd", air.getInt("day") == 0 ? 0 : air.getInt("day") == 1 ? 1 : 2, "pD", on.format(DMY), "pT", air.getString("time"),
                    "i", 0, "hI", 1, "y", m.getInt("year"), "r", m.getString("imdb")));
        }
        return page(hits, num(p.get("p")), num(p.get("s")));
    }

    JSONArray tvToday(String stationList) throws JSONException {
        Set<Integer> stations = ids(stationList);
        JSONArray out = new JSONArray();
        for (JSONObject[] a : airings(LocalDate.now(), LocalDate.now()))
            if (stations.isEmpty() || stations.contains(a[0].getInt("station"))) out.put(movieRow(a[1]));
        return out;
    }

    JSONArray movieTV(int id) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject[] a : airings(LocalDate.now(), LocalDate.now().plusDays(PROGRAM_DAYS)))
            if (a[1].getInt("id") == id) {
                LocalDate d = LocalDate.now().plusDays(a[0].getInt("day"));
                out.put(obj("s", a[0].getInt("station"), "p", d.format(DMY) + " " + a[0].getString("time"),
                        "t", d.format(YMD) + " " + a[0].getString("time") + ":00"));
            }
        return out;
    }

    // ---- streaming ----

    static final String[] VOD_COLUMNS = {"netflixDe", "primeDe", "disney"};
    static final String[] VOD_KEYS = {"netflix", "prime", "disney"};

    /** Streaming start: the first of the month the data gives, counted from this month. */
    LocalDate vodStart(JSONObject m, String provider) throws JSONException {
        // The vod value is a month offset: 0 gives the first of this month, and -2 the first of
        // the month two months ago.
        return YearMonth.now().plusMonths(m.getJSONObject("vod").getInt(provider)).atDay(1);
    }

    /**
     * Movies that start streaming in the year and month of the filter the app builds
     * ("(netflixDe=1 AND (YEAR(netflixDeStart) = 2025 AND MONTH(netflixDeStart) = 3)) OR (...)"), on its providers.
     */
    JSONArray vodOfMonth(String filter, int offset, int length, String genreIDs, int minImdb) throws JSONException {
        Map<String, YearMonth> wanted = new HashMap<>();
        Matcher clause = Pattern.compile("(\\w+)=1 AND \\(YEAR\\(\\w+\\) = (\\d+) AND MONTH\\(\\w+\\) = (\\d+)\\)").matcher(filter == null ? "" : filter);
        while (clause.find()) wanted.put(clause.group(1), YearMonth.of(Integer.parseInt(clause.group(2)), Integer.parseInt(clause.group(3))));
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject m : list(movies)) {
            if (!hasGenre(m, genreIDs) || !imdbAtLeast(m, minImdb)) continue;
            JSONObject row = null;
            for (int v = 0; v < 3; v++) {
                YearMonth month = wanted.get(VOD_COLUMNS[v]);
                if (month == null || !m.getJSONObject("vod").has(VOD_KEYS[v])) continue;
                LocalDate start = vodStart(m, VOD_KEYS[v]);
                // A movie gives one row however many of its providers match; each match sets its v
                // flag, and fd comes from the first matching provider.
                if (!YearMonth.from(start).equals(month)) continue;
                if (row == null) row = movieRow(m).put("g", genres(m, false)).put("mN", m.getString("title")).put("i", 0)
                        .put("wN", 0).put("r", m.getString("imdb")).put("fd", start.format(YMD));
                row.put("v" + (v + 1), 1);
            }
            if (row != null) hits.add(row);
        }
        hits.sort(Comparator.comparing(r -> r.optString("fd")));
        return page(hits, offset, length);
    }
}
