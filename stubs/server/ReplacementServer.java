// Replacement for the app's API servers and Google Places (not reachable here): serves their paths from stubs/server/seed.json and keeps created customers, bookings and redeems in memory.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import de.congrace.exp4j.CustomFunction;
import de.congrace.exp4j.ExpressionBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Start: {@code new ReplacementServer(0).start()} (0 = a free port), then point the app at
 * {@link #getUrl()} with the system property vlr.api.url. By hand: {@code main [port] [seed]}.
 * Other handlers are added with {@link #handle(String, HttpHandler)}.
 */
public class ReplacementServer {

    public static final String DEFAULT_SEED = "stubs/server/seed.json";
    private static final long DAY_MS = 24L * 3600 * 1000;
    private static final int DEALS_PER_PAGE = 3;

    private final HttpServer http;
    private final JsonObject seed;
    private final Map<Integer, JsonObject> customers = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new LinkedHashMap<>();
    private final Map<Long, JsonObject> bookings = new LinkedHashMap<>();
    private final Map<String, List<Integer>> redeemed = new LinkedHashMap<>();
    private int nextCustomerId = 1;
    private long nextBookingId = 1;

    public ReplacementServer(int port) throws IOException {
        this(port, DEFAULT_SEED);
    }

    public ReplacementServer(int port, String seedPath) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(seedPath), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        handle("/v2/", this::api);
        handle("/maps/api/place/", this::places);
        PushVendorHandlers.fromAppSettings(Paths.get("src/main/res/values/push.xml")).addTo(this);
    }

    public static void main(String[] args) throws IOException {
        ReplacementServer server = new ReplacementServer(args.length > 0 ? Integer.parseInt(args[0]) : 8001,
                args.length > 1 ? args[1] : DEFAULT_SEED).start();
        System.out.println("Replacement server on " + server.getUrl());
    }

    /** Serves every request whose path starts with the prefix. */
    public void handle(String pathPrefix, HttpHandler handler) {
        http.createContext(pathPrefix, exchange -> {
            try {
                handler.handle(exchange);
            } catch (RuntimeException e) {
                e.printStackTrace();
                error(exchange, 500, String.valueOf(e));
            } finally {
                exchange.close();
            }
        });
    }

    public ReplacementServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** Ends every customer session, as when the tokens expire: the next call answers 401. */
    public synchronized void expireTokens() {
        tokens.clear();
    }

    // ---- routing

    private synchronized void api(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        Matcher m;
        if (path.equals("/v2/city.json")) {
            JsonArray cities = new JsonArray();
            for (JsonElement c : seed.getAsJsonArray("cities")) cities.add(city(c.getAsJsonObject()));
            reply(ex, 200, wrap("City", cities));
        } else if ((m = match("/v2/city/(\\d+)\\.json", path)) != null) {
            JsonObject c = byId(seed.getAsJsonArray("cities"), m.group(1));
            if (c == null) error(ex, 404, "City not found");
            else reply(ex, 200, wrap("City", city(c)));
        } else if (path.equals("/v2/deal.json")) {
            deals(ex, query);
        } else if ((m = match("/v2/deal/(\\d+)\\.json", path)) != null) {
            JsonObject d = byId(seed.getAsJsonArray("deals"), m.group(1));
            if (d == null) error(ex, 404, "Deal not found");
            else reply(ex, 200, wrap("Deal", deal(d, query.get("expand"), query.get("picture_quality"))));
        } else if (path.equals("/v2/deals/selection.json")) {
            bestDeals(ex, query);
        } else if (path.equals("/v2/page.json")) {
            reply(ex, 200, wrap("PageGroup", seed.getAsJsonArray("pages")));
        } else if (path.equals("/v2/customer.json") && method.equals("POST")) {
            register(ex, query.get("redeem_code"));
        } else if (path.equals("/v2/customer/access_token.json") && method.equals("POST")) {
            login(ex);
        } else if ((m = match("/v2/customer/(\\d+)\\.json", path)) != null) {
            JsonObject c = customer(ex);
            if (c == null) return;
            if (c.get("id").getAsInt() != Integer.parseInt(m.group(1))) error(ex, 403, "Not your account");
            else {
                // the customer as the app stores it: with the token it signed in with
                JsonObject out = publicCustomer(c);
                out.addProperty("access_token", ex.getRequestHeaders().getFirst("X-CUSTOMER-TOKEN"));
                reply(ex, 200, wrap("Customer", out));
            }
        } else if (path.equals("/v2/booking.json") && method.equals("POST")) {
            book(ex);
        } else if (path.equals("/v2/booking.json")) {
            listBookings(ex, query);
        } else if ((m = match("/v2/booking/(\\d+)(/process|/clone|/authorize)?\\.json", path)) != null) {
            booking(ex, Long.parseLong(m.group(1)), m.group(2));
        } else if (path.equals("/v2/redeems.json") && method.equals("POST")) {
            redeem(ex);
        } else {
            error(ex, 404, "No such path: " + method + " " + path);
        }
    }

    // ---- catalogue

    private JsonObject city(JsonObject seedCity) {
        JsonObject c = seedCity.deepCopy();
        c.remove("sale_window");
        long[] window = saleWindow(seedCity);
        c.addProperty("deal_start_at", date(window[0]));
        c.addProperty("deal_end_at", date(window[1]));
        c.addProperty("expires_at", date(System.currentTimeMillis() + 3600 * 1000));
        int running = 0;
        for (JsonElement d : seed.getAsJsonArray("deals")) {
            JsonObject deal = d.getAsJsonObject();
            if (deal.get("city_id").getAsInt() == c.get("id").getAsInt() && "running".equals(deal.get("status").getAsString())) running++;
        }
        c.addProperty("deal_nb", running);
        return c;
    }

    private void deals(HttpExchange ex, Map<String, String> query) throws IOException {
        int cityId = intParam(query, "marketing_city_id", -1);
        int nights = intParam(query, "nb_night", 1);
        int page = Math.max(1, intParam(query, "page", 1));
        int perPage = Math.max(1, intParam(query, "per_page", DEALS_PER_PAGE));
        if (byId(seed.getAsJsonArray("cities"), String.valueOf(cityId)) == null) {
            error(ex, 404, "City not found");
            return;
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement d : seed.getAsJsonArray("deals")) {
            JsonObject deal = d.getAsJsonObject();
            if (deal.get("city_id").getAsInt() == cityId && deal.get("min_stay").getAsInt() <= nights
                    && nights <= deal.get("max_stay").getAsInt()) found.add(deal);
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(found.size(), page * perPage); i++) {
            JsonObject deal = deal(found.get(i), query.get("expand"), query.get("picture_quality"));
            deal.addProperty("position", i + 1);
            list.add(deal);
        }
        reply(ex, 200, paged("Deal", list, page, perPage, found.size()));
    }

    /** The running deals with the largest discount off their BAR, best first. */
    private void bestDeals(HttpExchange ex, Map<String, String> query) throws IOException {
        if (!"best_discount".equals(query.get("type"))) {
            error(ex, 400, "Unknown selection type");
            return;
        }
        List<JsonObject> running = new ArrayList<>();
        for (JsonElement d : seed.getAsJsonArray("deals")) {
            if ("running".equals(d.getAsJsonObject().get("status").getAsString())
                    && saleWindow(cityOf(d.getAsJsonObject()))[0] <= System.currentTimeMillis()) running.add(d.getAsJsonObject());
        }
        running.sort((a, b) -> Double.compare(discount(b), discount(a)));
        JsonArray list = new JsonArray();
        for (int i = 0; i < Math.min(seed.get("best_deals_count").getAsInt(), running.size()); i++) {
            JsonObject deal = deal(running.get(i), "deal.hotel.pictures,deal.hotel.address", query.get("picture_quality"));
            deal.addProperty("position", i + 1);
            list.add(deal);
        }
        reply(ex, 200, wrap("Deal", list));
    }

    private double discount(JsonObject deal) {
        return 1 - firstNightPrice(deal) / deal.get("bar").getAsDouble();
    }

    /** A deal as the app reads it: its city's sale window, the nights' dates, the hotel as expanded. */
    private JsonObject deal(JsonObject seedDeal, String expand, String quality) {
        JsonObject d = seedDeal.deepCopy();
        JsonObject city = cityOf(seedDeal);
        long[] window = saleWindow(city);
        long start = window[0];
        d.addProperty("start_at", date(start));
        d.addProperty("end_at", date(window[1]));
        d.addProperty("scheduled_date", day(start));
        JsonArray rules = d.getAsJsonArray("MultiNightRules");
        for (int i = 0; rules != null && i < rules.size(); i++) {
            rules.get(i).getAsJsonObject().addProperty("date", day(start + (i + 1) * DAY_MS));
        }
        JsonObject marketingCity = new JsonObject();
        marketingCity.addProperty("id", city.get("id").getAsInt());
        marketingCity.addProperty("name", city.get("name").getAsString());
        d.add("MarketingCity", marketingCity);
        JsonObject hotel = byId(seed.getAsJsonArray("hotels"), d.get("hotel_id").getAsString()).deepCopy();
        String e = expand == null ? "" : expand;
        if (!e.contains("deal.hotel.address")) hotel.remove("Address");
        if (!e.contains("deal.hotel.description")) hotel.remove("Description");
        if (!e.contains("deal.hotel.pictures")) {
            hotel.add("Pictures", new JsonArray());
        } else {
            for (JsonElement p : hotel.getAsJsonArray("Pictures")) {
                JsonObject picture = p.getAsJsonObject();
                picture.addProperty("base_url", picture.get("base_url").getAsString() + ("hd".equals(quality) ? "hd/" : "sd/"));
            }
        }
        d.add("Hotel", hotel);
        return d;
    }

    /** The first night's price: the discount formula, its {{placeholders}} filled from the deal, log = log10. */
    private double firstNightPrice(JsonObject deal) {
        long[] window = saleWindow(cityOf(deal));
        Map<String, String> values = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : deal.entrySet()) {
            if (e.getValue().isJsonPrimitive()) values.put(e.getKey(), e.getValue().getAsString());
        }
        values.put("timeEllapsed", String.valueOf(Math.max(0, System.currentTimeMillis() - window[0]) / 1000));
        values.put("timeTotal", String.valueOf((window[1] - window[0]) / 1000));
        Matcher m = Pattern.compile("\\{\\{\\s*(\\w+)\\s*\\}\\}").matcher(deal.get("discount_formula").getAsString());
        StringBuffer expression = new StringBuffer();
        while (m.find()) m.appendReplacement(expression, Matcher.quoteReplacement(values.getOrDefault(m.group(1), "0")));
        m.appendTail(expression);
        try {
            CustomFunction log10 = new CustomFunction("log") {
                @Override
                public double applyFunction(double... v) {
                    return Math.log10(v[0]);
                }
            };
            return new ExpressionBuilder(expression.toString()).withCustomFunction(log10).build().calculate();
        } catch (Exception e) {
            throw new IllegalStateException("Bad formula of deal " + deal.get("id"), e);
        }
    }

    /** Price of a stay: each further night keeps the first night's discount on that night's BAR. */
    private double stayPrice(JsonObject deal, int nights) {
        double first = firstNightPrice(deal);
        double price = first;
        JsonArray rules = deal.getAsJsonArray("MultiNightRules");
        for (int i = 2; i <= nights && rules != null && i - 2 < rules.size(); i++) {
            price += rules.get(i - 2).getAsJsonObject().get("bar").getAsDouble() * first / deal.get("bar").getAsDouble();
        }
        return round(price);
    }

    // ---- Google Places

    private synchronized void places(HttpExchange ex) throws IOException {
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        JsonObject body = new JsonObject();
        // Any key that is present and not empty is accepted in this stub, unlike Google Places,
        // which answers REQUEST_DENIED for a key that is not valid.
        if (query.get("key") == null || query.get("key").isEmpty()) {
            body.addProperty("status", "REQUEST_DENIED");
            body.addProperty("error_message", "This request needs an API key.");
            reply(ex, 200, body);
            return;
        }
        String path = ex.getRequestURI().getPath();
        if (path.equals("/maps/api/place/autocomplete/json")) {
            String input = fold(query.getOrDefault("input", ""));
            JsonArray predictions = new JsonArray();
            for (JsonObject city : knownPlaces()) {
                // Predictions come only from the seed's cities and places. A place matches when
                // its accent-folded, lower-cased name starts with the folded input, so input "zur"
                // matches a seed name "Zürich". Google Places predicts from its whole place
                // database and also matches words inside a name, not only its start.
                if (!input.isEmpty() && fold(city.get("name").getAsString()).startsWith(input)) {
                    // Each prediction carries only description, place_id and types, and types are
                    // always locality and political. Google Places predictions also carry fields
                    // such as matched_substrings, terms and structured_formatting, and give each
                    // place its own types.
                    JsonObject p = new JsonObject();
                    p.addProperty("description", city.get("name").getAsString() + ", " + city.get("country_name").getAsString());
                    p.addProperty("place_id", placeId(city));
                    JsonArray types = new JsonArray();
                    types.add("locality");
                    types.add("political");
                    p.add("types", types);
                    predictions.add(p);
                }
            }
            body.addProperty("status", predictions.size() > 0 ? "OK" : "ZERO_RESULTS");
            body.add("predictions", predictions);
        } else if (path.equals("/maps/api/place/details/json")) {
            JsonObject found = null;
            for (JsonObject place : knownPlaces()) {
                if (placeId(place).equals(query.get("placeid"))) found = place;
            }
            if (found == null) {
                body.addProperty("status", "NOT_FOUND");
            } else {
                JsonObject location = new JsonObject();
                location.add("lat", found.get("latitude"));
                location.add("lng", found.get("longitude"));
                JsonObject geometry = new JsonObject();
                geometry.add("location", location);
                // The result holds only name, place_id and geometry.location. Google Places
                // details also return fields such as formatted_address and address_components
                // unless the request narrows them with its fields parameter.
                JsonObject result = new JsonObject();
                result.addProperty("name", found.get("name").getAsString());
                result.addProperty("place_id", placeId(found));
                result.add("geometry", geometry);
                body.addProperty("status", "OK");
                body.add("result", result);
            }
        } else {
            body.addProperty("status", "INVALID_REQUEST");
            body.addProperty("error_message", "Unknown service " + path);
        }
        reply(ex, 200, body);
    }

    /** The deal cities, then the seed's places that are not deal cities. */
    private List<JsonObject> knownPlaces() {
        List<JsonObject> all = new ArrayList<>();
        for (String key : new String[]{"cities", "places"}) {
            if (seed.has(key)) for (JsonElement e : seed.getAsJsonArray(key)) all.add(e.getAsJsonObject());
        }
        return all;
    }

    private static String placeId(JsonObject place) {
        return place.has("id") ? "place-city-" + place.get("id").getAsInt() : "place-" + fold(place.get("name").getAsString()).replaceAll("\\W+", "-");
    }

    private static String fold(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    // ---- customers

    private void register(HttpExchange ex, String inviteCode) throws IOException {
        JsonObject in = body(ex).getAsJsonObject("Customer");
        String email = str(in, "email_address");
        String facebookId = str(in, "facebook_id");
        if (email == null && facebookId == null) {
            error(ex, 422, "An e-mail address or a Facebook account is needed");
            return;
        }
        if (facebookId == null && (str(in, "password") == null || str(in, "password").isEmpty())) {
            error(ex, 422, "A password is needed");
            return;
        }
        for (JsonObject c : customers.values()) {
            if ((email != null && email.equalsIgnoreCase(str(c, "email_address"))) || (facebookId != null && facebookId.equals(str(c, "facebook_id")))) {
                error(ex, 409, "This account already exists");
                return;
            }
        }
        JsonObject c = new JsonObject();
        int id = nextCustomerId++;
        c.addProperty("id", id);
        for (String key : new String[]{"email_address", "password", "first_name", "last_name", "facebook_id"}) {
            if (str(in, key) != null) c.addProperty(key, str(in, key));
        }
        String code = "VLR" + id + UUID.randomUUID().toString().substring(0, 4).toUpperCase(Locale.ROOT);
        c.addProperty("redeem_code", code);
        c.addProperty("redeem_code_share_url", "https://hotel-app.example/invite/" + code);
        c.addProperty("credit", "0.00");
        customers.put(id, c);
        if (inviteCode != null && !inviteCode.isEmpty()) applyCode(c, inviteCode);
        reply(ex, 201, wrap("Customer", signIn(c)));
    }

    private void login(HttpExchange ex) throws IOException {
        Map<String, String> f = form(readBody(ex));
        for (JsonObject c : customers.values()) {
            boolean byFacebook = f.get("facebook_id") != null && f.get("facebook_id").equals(str(c, "facebook_id"))
                    && f.get("access_token") != null && !f.get("access_token").isEmpty() && !"null".equals(f.get("access_token"));
            boolean byPassword = f.get("email_address") != null && f.get("email_address").equalsIgnoreCase(str(c, "email_address"))
                    && f.get("password") != null && f.get("password").equals(str(c, "password"));
            if (byFacebook || byPassword) {
                reply(ex, 200, wrap("Customer", signIn(c)));
                return;
            }
        }
        if (f.get("facebook_id") != null) error(ex, 404, "No customer has this Facebook account");
        else error(ex, 422, "Wrong e-mail address or password");
    }

    private JsonObject signIn(JsonObject customer) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, customer.get("id").getAsInt());
        JsonObject out = publicCustomer(customer);
        out.addProperty("access_token", token);
        return out;
    }

    private static JsonObject publicCustomer(JsonObject customer) {
        JsonObject out = customer.deepCopy();
        out.remove("password");
        return out;
    }

    /** The customer whose token the request carries; else answers 401 and returns null. */
    private JsonObject customer(HttpExchange ex) throws IOException {
        Integer id = tokens.get(ex.getRequestHeaders().getFirst("X-CUSTOMER-TOKEN"));
        if (id == null) {
            error(ex, 401, "Please sign in again");
            return null;
        }
        return customers.get(id);
    }

    // ---- bookings

    private void book(HttpExchange ex) throws IOException {
        JsonObject customer = customer(ex);
        if (customer == null) return;
        JsonObject in = body(ex).getAsJsonObject("Booking");
        if (str(customer, "email_address") == null) {
            error(ex, 403, "An e-mail address is needed to book");
            return;
        }
        JsonObject deal = in == null ? null : byId(seed.getAsJsonArray("deals"), str(in, "deal_id"));
        if (deal == null) {
            error(ex, 404, "Deal not found");
            return;
        }
        int nights = in.get("night_nb").getAsInt();
        if (nights < deal.get("min_stay").getAsInt() || nights > deal.get("max_stay").getAsInt()) {
            error(ex, 422, "This deal cannot be booked for " + nights + " nights");
            return;
        }
        JsonObject booking = newBooking(customer, deal, nights, "soldout".equals(deal.get("status").getAsString()) ? "canceled" : "hold");
        reply(ex, 201, wrap("Booking", booking));
    }

    private JsonObject newBooking(JsonObject customer, JsonObject deal, int nights, String status) {
        long id = nextBookingId++;
        JsonObject b = new JsonObject();
        b.addProperty("id", id);
        b.addProperty("customer_id", customer.get("id").getAsInt());
        b.addProperty("status", status);
        b.addProperty("night_nb", nights);
        b.addProperty("deal_id", deal.get("id").getAsInt());
        b.addProperty("currency", deal.get("currency").getAsString());
        double price = stayPrice(deal, nights);
        b.addProperty("price", money(price));
        b.addProperty("price_added_values", 0);
        b.addProperty("price_redeem", money(0));
        b.addProperty("price_total", money(price));
        JsonArray deals = new JsonArray();
        deals.add(deal(deal, "deal.hotel.pictures,deal.hotel.address,deal.hotel.description", "hd"));
        b.add("Deal", deals);
        JsonObject payment = new JsonObject();
        payment.addProperty("id", id);
        // No payment tried yet: "unauthorized" is a refused authorization, after which the app clones the booking.
        payment.addProperty("status", "pending");
        b.add("BookingPayment", payment);
        b.add("AddedValues", deal.getAsJsonArray("AddedValues").deepCopy());
        bookings.put(id, b);
        return b;
    }

    private void listBookings(HttpExchange ex, Map<String, String> query) throws IOException {
        JsonObject customer = customer(ex);
        if (customer == null) return;
        List<JsonObject> own = new ArrayList<>();
        for (JsonObject b : bookings.values()) {
            if (b.get("customer_id").getAsInt() == customer.get("id").getAsInt()) own.add(0, b);
        }
        int page = Math.max(1, intParam(query, "page", 1));
        int perPage = Math.max(1, intParam(query, "per_page", 10));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(own.size(), page * perPage); i++) list.add(own.get(i));
        reply(ex, 200, paged("Booking", list, page, perPage, own.size()));
    }

    /** One page of a list, with its Pagination. */
    private static JsonObject paged(String key, JsonArray list, int page, int perPage, int total) {
        JsonObject pagination = new JsonObject();
        pagination.addProperty("page", page);
        pagination.addProperty("per_page", perPage);
        pagination.addProperty("total", total);
        pagination.addProperty("total_pages", (total + perPage - 1) / perPage);
        JsonObject body = wrap(key, list);
        body.add("Pagination", pagination);
        return body;
    }

    private void booking(HttpExchange ex, long id, String action) throws IOException {
        if ("/authorize".equals(action)) {
            authorize(ex, id);
            return;
        }
        JsonObject customer = customer(ex);
        if (customer == null) return;
        JsonObject b = bookings.get(id);
        if (b == null || b.get("customer_id").getAsInt() != customer.get("id").getAsInt()) {
            error(ex, 404, "Booking not found");
            return;
        }
        if (action == null) {
            reply(ex, 200, wrap("Booking", b));
        } else if (action.equals("/clone")) {
            JsonObject in = body(ex);
            boolean ccPending = in.has("cc_pending") && in.get("cc_pending").getAsBoolean();
            JsonObject deal = byId(seed.getAsJsonArray("deals"), b.get("deal_id").getAsString());
            reply(ex, 201, wrap("Booking", newBooking(customer, deal, b.get("night_nb").getAsInt(), ccPending ? "cc_pending" : "hold")));
        } else {
            process(ex, customer, b, body(ex).getAsJsonObject("Booking"));
        }
    }

    /** Takes guest, card and added values; decides the payment from the card. */
    private void process(HttpExchange ex, JsonObject customer, JsonObject b, JsonObject in) throws IOException {
        if (!"hold".equals(str(b, "status")) && !"cc_pending".equals(str(b, "status")) && !"guest_filled".equals(str(b, "status"))) {
            error(ex, 409, "This booking is " + str(b, "status"));
            return;
        }
        JsonObject bookedDeal = b.getAsJsonArray("Deal").get(0).getAsJsonObject();
        long[] window = saleWindow(cityOf(bookedDeal));
        if (!date(window[0]).equals(str(bookedDeal, "start_at")) || window[0] > System.currentTimeMillis()) {
            // The sale the booking was made in is over, or not open yet.
            b.addProperty("status", "closed");
            reply(ex, 200, wrap("Booking", b));
            return;
        }
        JsonObject card = in.getAsJsonObject("BookingCreditCard");
        JsonObject guest = in.getAsJsonObject("BookingGuest").deepCopy();
        guest.addProperty("id", b.get("id").getAsLong());
        b.add("BookingGuest", guest);
        JsonObject deal = byId(seed.getAsJsonArray("deals"), b.get("deal_id").getAsString());
        JsonArray chosen = new JsonArray();
        double addedValues = 0;
        for (JsonElement a : deal.getAsJsonArray("AddedValues")) {
            JsonObject av = a.getAsJsonObject();
            boolean picked = false;
            for (JsonElement code : in.getAsJsonArray("AddedValues")) picked |= code.getAsString().equals(str(av, "code"));
            if (!av.get("optional").getAsBoolean() || picked) {
                chosen.add(av);
                if (!av.get("offered").getAsBoolean()) addedValues += av.getAsJsonObject("price_total").get("amount").getAsDouble();
            }
        }
        b.add("AddedValues", chosen);
        b.add("AddedValuesSummary", chosen);
        double price = b.get("price").getAsDouble() + addedValues;
        double redeem = Math.min(Double.parseDouble(str(customer, "credit")), price);
        b.addProperty("price_added_values", round(addedValues));
        b.addProperty("price_redeem", money(redeem));
        b.addProperty("price_total", money(price - redeem));
        JsonObject payment = b.getAsJsonObject("BookingPayment");
        String number = str(card, "number") == null ? "" : str(card, "number").replaceAll("\\s", "");
        if (!luhn(number) || expired(str(card, "expiration_date")) || str(card, "cvc") == null || !str(card, "cvc").matches("\\d{3,4}")) {
            b.addProperty("status", "refused");
            payment.addProperty("status", "payment_error");
        } else if (contains(seed.getAsJsonArray("cards_3d_secure"), number)) {
            String secret = UUID.randomUUID().toString();
            b.addProperty("status", "payment_pending");
            b.addProperty("secret_3ds", secret);
            payment.addProperty("status", "2factor_authorization_in_progress");
            String host = ex.getRequestHeaders().getFirst("Host");
            String page = "<html><body><p>3-D Secure check for " + money(price - redeem) + " " + str(b, "currency") + "</p>"
                    + "<form method=\"post\" action=\"http://" + host + "/v2/booking/" + b.get("id").getAsLong() + "/authorize.json\">"
                    + "<input type=\"hidden\" name=\"secret\" value=\"" + secret + "\"/>"
                    + "<input type=\"submit\" value=\"Confirm\"/>"
                    + "<input type=\"submit\" name=\"answer\" value=\"Refuse\"/></form></body></html>";
            b.addProperty("callbackHtml", Base64.getEncoder().encodeToString(page.getBytes(StandardCharsets.UTF_8)));
        } else {
            confirm(b);
        }
        JsonObject out = b.deepCopy();
        out.remove("secret_3ds");
        reply(ex, 200, wrap("Booking", out));
    }

    /** The 3-D Secure page's form posted back: authorizes the booking it was made for, or refuses it. */
    private void authorize(HttpExchange ex, long id) throws IOException {
        JsonObject b = bookings.get(id);
        Map<String, String> f = form(readBody(ex));
        if (b == null || str(b, "secret_3ds") == null || !str(b, "secret_3ds").equals(f.get("secret"))) {
            error(ex, 404, "No 3-D Secure check pending for this booking");
            return;
        }
        b.remove("secret_3ds");
        b.remove("callbackHtml");
        boolean refused = "Refuse".equals(f.get("answer"));
        if (refused) {
            b.addProperty("status", "refused");
            b.getAsJsonObject("BookingPayment").addProperty("status", "unauthorized");
        } else {
            confirm(b);
        }
        byte[] page = ("<html><body><p>Payment " + (refused ? "not " : "") + "authorized</p></body></html>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        ex.sendResponseHeaders(200, page.length);
        ex.getResponseBody().write(page);
    }

    private void confirm(JsonObject b) {
        b.addProperty("status", "confirmed");
        b.addProperty("confirmed_at", date(System.currentTimeMillis()));
        b.getAsJsonObject("BookingPayment").addProperty("status", "authorized");
        JsonObject customer = customers.get(b.get("customer_id").getAsInt());
        double credit = Double.parseDouble(str(customer, "credit")) - b.get("price_redeem").getAsDouble();
        customer.addProperty("credit", money(credit));
        JsonObject coupon = new JsonObject();
        coupon.addProperty("booking_id", b.get("id").getAsLong());
        coupon.addProperty("code", "C" + b.get("id").getAsLong() + "-" + UUID.randomUUID().toString().substring(0, 6).toUpperCase(Locale.ROOT));
        b.add("BookingCoupon", coupon);
    }

    static boolean luhn(String number) {
        if (!number.matches("\\d{12,19}")) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            sum += digit;
        }
        return sum % 10 == 0;
    }

    /** An expiry yyyy-MM (or MM/yy) whose month is over. */
    private static boolean expired(String expiry) {
        if (expiry == null) return true;
        Matcher m = Pattern.compile("(\\d{4})-(\\d{2})|(\\d{2})/(\\d{2})").matcher(expiry.trim());
        if (!m.matches()) return true;
        int year = m.group(1) != null ? Integer.parseInt(m.group(1)) : 2000 + Integer.parseInt(m.group(4));
        int month = Integer.parseInt(m.group(1) != null ? m.group(2) : m.group(3));
        java.util.Calendar now = java.util.Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        return year * 12 + month < now.get(java.util.Calendar.YEAR) * 12 + now.get(java.util.Calendar.MONTH) + 1;
    }

    // ---- redeem codes

    private void redeem(HttpExchange ex) throws IOException {
        JsonObject customer = customer(ex);
        if (customer == null) return;
        String code = form(readBody(ex)).get("code");
        JsonArray out = new JsonArray();
        JsonObject credited = code == null ? null : applyCode(customer, code.trim());
        if (credited != null) out.add(credited);
        reply(ex, 200, wrap("Redeem", out));
    }

    /** Credits the customer with a seed code or another customer's invite code, once per code. */
    private JsonObject applyCode(JsonObject customer, String code) {
        Double amount = null;
        for (JsonElement c : seed.getAsJsonArray("redeem_codes")) {
            if (c.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code)) amount = c.getAsJsonObject().get("amount").getAsDouble();
        }
        for (JsonObject other : customers.values()) {
            if (other != customer && code.equalsIgnoreCase(str(other, "redeem_code"))) amount = seed.get("invite_credit").getAsDouble();
        }
        List<Integer> used = redeemed.computeIfAbsent(code.toUpperCase(Locale.ROOT), k -> new ArrayList<>());
        int id = customer.get("id").getAsInt();
        if (amount == null || used.contains(id)) return null;
        used.add(id);
        customer.addProperty("credit", money(Double.parseDouble(str(customer, "credit")) + amount));
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("amount", money(amount));
        r.addProperty("customer_id", id);
        return r;
    }

    // ---- helpers

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static JsonObject byId(JsonArray items, String id) {
        for (JsonElement e : items) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static boolean contains(JsonArray items, String value) {
        for (JsonElement e : items) if (e.getAsString().equals(value)) return true;
        return false;
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static int intParam(Map<String, String> query, String key, int fallback) {
        try {
            return Integer.parseInt(query.get(key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    /**
     * A city's sale window {start, end}: deals sell from noon (UTC) to noon, unless the seed city
     * gives its own daily window (sale_window: opens_utc, hours). Outside its window a city's
     * sale is the next one.
     */
    private static long[] saleWindow(JsonObject city) {
        JsonObject own = city.getAsJsonObject("sale_window");
        long opens = own == null ? DAY_MS / 2 : LocalTime.parse(str(own, "opens_utc")).toSecondOfDay() * 1000L;
        long length = own == null ? DAY_MS : Math.round(own.get("hours").getAsDouble() * 3600 * 1000);
        long now = System.currentTimeMillis();
        long start = now - Math.floorMod(now, DAY_MS) + opens;
        if (start > now) start -= DAY_MS;
        if (start + length <= now) start += DAY_MS;
        return new long[]{start, start + length};
    }

    private JsonObject cityOf(JsonObject deal) {
        return byId(seed.getAsJsonArray("cities"), deal.get("city_id").getAsString());
    }

    private static String date(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    private static String day(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            out.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    private static String readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toString(StandardCharsets.UTF_8);
        }
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        String text = readBody(ex);
        return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    private static void error(HttpExchange ex, int status, String message) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("status", "error");
        body.addProperty("status_code", status);
        body.addProperty("message", message);
        reply(ex, status, body);
    }

    private static void reply(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
