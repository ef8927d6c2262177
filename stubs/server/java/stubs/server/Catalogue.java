// Part of the replacement server for the shop's backend (see ReplacementServer): the catalogue read from
// shop-data.json (categories, products, collections, stand rooms, activities) and its queries.
package stubs.server;

import static stubs.server.J.a;
import static stubs.server.J.b;
import static stubs.server.J.d;
import static stubs.server.J.has;
import static stubs.server.J.i;
import static stubs.server.J.o;
import static stubs.server.J.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Built once from shop-data.json. The constructor edits the parsed JSON in place, so the maps, the
 * lists and the listings hand out those edited objects. Only standRoom, activity and shippingInfos
 * return deep copies.
 */
final class Catalogue {
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000). Load time minus n days gives product publish
     * stamps, and load time plus n days gives activity windows.
     */
    static final long DAY = 86_400_000L;

    final JsonObject data;
    final Map<String, JsonObject> products = new LinkedHashMap<>();
    /**
     * Holds file rooms keyed by standRoomId, plus one generated "cat-" room per roomless category.
     * A generated room replaces a file room with the same id.
     */
    final Map<String, JsonObject> rooms = new HashMap<>();
    final Map<String, JsonObject> collections = new HashMap<>();
    final List<JsonObject> activities = new ArrayList<>();
    /** category id -> the id itself and all ids below it */
    private final Map<String, Set<String>> scope = new HashMap<>();
    /** categories that name no stand room of their own (each gets a plain one, "cat-" + id) */
    private final List<JsonObject> roomless = new ArrayList<>();
    /** active products, hottest first: the default order of every listing */
    private final List<JsonObject> listed = new ArrayList<>();

    /**
     * The steps run in order. data must be assigned before expand reads sizeGuide from it.
     * Categories must run before the roomless loop. The roomless loop runs after the file rooms
     * and collections are loaded, so its generated entries win on an id clash.
     */
    Catalogue(String base) {
        String text;
        // A missing resource makes getResourceAsStream return null. readAllBytes then throws
        // NullPointerException, which is caught and rethrown as IllegalStateException.
        try (InputStream in = Catalogue.class.getResourceAsStream("/stubs/server/shop-data.json")) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("shop-data.json is missing from the class path", e);
        }
        // Every "{base}" in the raw text is replaced before parsing, so every URL in the data
        // points at the given base.
        data = J.parse(text.replace("{base}", base)).getAsJsonObject();
        long now = System.currentTimeMillis();
        int n = 0;
        for (JsonElement e : data.getAsJsonArray("products")) {
            // The nth product in file order is stamped n days before load. For example, the third
            // product (n = 2) gets now − 172,800,000 ms.
            JsonObject p = expand(e.getAsJsonObject(), base, now - DAY * n++);
            products.put(s(p, "productId"), p);
            if (active(p)) listed.add(p);
        }
        // List.sort is stable, so products with equal hotValue keep their file order.
        listed.sort(Comparator.comparingInt((JsonObject p) -> i(p, "hotValue")).reversed());
        // Each top-level category starts with an empty ancestor list.
        for (JsonElement e : data.getAsJsonArray("categories")) category(e.getAsJsonObject(), base, new ArrayList<>());
        for (JsonElement e : data.getAsJsonArray("standRooms")) rooms.put(s(e.getAsJsonObject(), "standRoomId"), e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("collections"))
            collections.put(s(e.getAsJsonObject(), "productCollectionId"), e.getAsJsonObject());
        for (JsonObject c : roomless) { // a category without its own stand room gets a plain one: its products under a category row
            String id = s(c, "standRoomId");
            // This collection has no productIds, so collectionProducts falls back to the category
            // and everything below it.
            collections.put(id, o("productCollectionId", id, "productCollectionTitle", s(c, "title"), "imageUrl", s(c, "categoryIcon"), "isFixed", 0,
                    "categoryId", s(c, "id")));
            // Type 200 room with a single showType 7 house and no items. Its productCollectionId
            // is the collection made just above, so standRoom pages that category's products.
            rooms.put(id, o("standRoomId", id, "standRoomTitle", s(c, "title"), "standRoomSubTitle", "", "standRoomType", 200, "categoryId", s(c, "id"),
                    "categoryLevel", i(c, "level"), "productCollectionId", id, "standHouses", List.of(o("standHouseId", id + "-categories", "showType", 7,
                            "standHouseTitle", "", "standHouseSubTitle", "", "sequence", 1, "colNumber", 1, "width", 750, "height", 300, "standHouseItems", List.of()))));
        }
        for (JsonElement e : data.getAsJsonArray("activities")) {
            JsonObject a = e.getAsJsonObject();
            // Windows are relative to load time. With startInDays −1 and endInDays 3, the activity
            // runs from one day before load until three days after.
            a.addProperty("activityBeginTime", now + DAY * i(a, "startInDays"));
            a.addProperty("activityEndTime", now + DAY * i(a, "endInDays"));
            activities.add(a);
        }
    }

    /**
     * Dimensions are fixed: a 600×800 original plus 200w and 450w variants addressed by a ?w=
     * query. Nothing is read from the real image.
     */
    static JsonObject image(String url) {
        return o("originalImg", url, "width", 600, "height", 800, "zipImgs", List.of(
                o("imgUrl", url + "?w=200", "size", "200w", "width", 200, "height", 267),
                o("imgUrl", url + "?w=450", "size", "450w", "width", 450, "height", 600)));
    }

    /** Fills in the wire fields the data file leaves out: sizes, price tiers, prices, images, size guide. */
    private JsonObject expand(JsonObject p, String base, long published) {
        String id = s(p, "productId"), img = base + "/img/" + id;
        // Each "prices" entry is [minQty, price] and is consumed here. The tiers get priceLevel 1,
        // 2, … in file order.
        JsonArray prices = p.remove("prices").getAsJsonArray(), tiers = new JsonArray();
        double origin = d(p, "originPrice");
        p.remove("originPrice");
        for (int k = 0; k < prices.size(); k++) {
            JsonArray t = prices.get(k).getAsJsonArray();
            // A tier ends one below the next tier's minQty, and the last tier ends at 99999. For
            // example, [[1,20],[10,18],[50,15]] gives tiers 1–9 at 20, 10–49 at 18 and 50–99999 at
            // 15.
            int max = k + 1 < prices.size() ? prices.get(k + 1).getAsJsonArray().get(0).getAsInt() - 1 : 99999;
            tiers.add(o("minQty", t.get(0).getAsInt(), "maxQty", max, "currentPrice", t.get(1).getAsDouble(),
                    "originPrice", origin, "priceLevel", k + 1));
        }
        p.add("productPrices", tiers);
        // currentPrice comes from the first tier and minPrice from the last tier. With no price
        // entry at all, tiers.get(0) throws IndexOutOfBoundsException.
        p.addProperty("currentPrice", d(tiers.get(0).getAsJsonObject(), "currentPrice"));
        p.addProperty("minPrice", d(tiers.get(tiers.size() - 1).getAsJsonObject(), "currentPrice"));
        p.addProperty("publishTimeStamp", published);
        if (!p.has("specialInstructions")) p.addProperty("specialInstructions", "");
        int k = 0;
        for (JsonElement e : p.getAsJsonArray("productColors")) {
            JsonObject c = e.getAsJsonObject();
            JsonArray sizes = new JsonArray();
            // The sizes object maps a size code to its stock. The code serves as both sizeCode and
            // sizeName, in the object's key order.
            for (Map.Entry<String, JsonElement> z : c.remove("sizes").getAsJsonObject().entrySet())
                sizes.add(o("sizeCode", z.getKey(), "sizeName", z.getKey(), "sizeStock", z.getValue().getAsInt()));
            // Colour images share the product prefix plus the lower-cased colour code. For
            // example, product P1 in colour RED gives base/img/P1-red.jpg, -icon.jpg and -1.jpg.
            String cimg = img + "-" + s(c, "colorCode").toLowerCase(Locale.ROOT);
            // Only the first colour in the list is marked as the default.
            c.addProperty("isDefault", k++ == 0 ? 1 : 0);
            c.addProperty("colorStatus", 100);
            c.add("colorSizes", sizes);
            c.add("colorIcon", image(cimg + "-icon.jpg"));
            c.add("colorMainImg", image(cimg + ".jpg"));
            c.add("colorDetailImgs", J.tree(List.of(image(cimg + "-1.jpg"))));
        }
        p.add("productShowImg", image(img + ".jpg"));
        p.add("productListImgs", J.tree(List.of(image(img + ".jpg"), image(img + "-2.jpg"))));
        p.add("productDetailImgs", J.tree(List.of(image(img + "-d1.jpg"))));
        // The same sizeGuide element from the data file is added to every product.
        p.add("sizeGuide", data.get("sizeGuide"));
        return p;
    }

    /**
     * Each child receives its own copy of parents, so siblings never see each other's ids.
     */
    private void category(JsonObject c, String base, List<String> parents) {
        String id = s(c, "id");
        // This must run before the defaults below, which give every category a standRoomId. After
        // that step, no category would look roomless.
        if (!c.has("standRoomId")) roomless.add(c);
        for (String[] kv : new String[][]{{"webUrl", ""}, {"displayTitle", s(c, "title")}, {"displaySubTitle", ""}, {"standRoomId", "cat-" + id},
                {"categoryIcon", base + "/img/cat-" + id + ".png"}})
            if (!c.has(kv[0])) c.addProperty(kv[0], kv[1]);
        if (!c.has("isDisplay")) c.addProperty("isDisplay", false);
        parents.add(id);
        // The id joins its own scope and the scope of each ancestor. For A > B > C this gives
        // scope[A] = {A,B,C}, scope[B] = {B,C} and scope[C] = {C}.
        for (String p : parents) scope.computeIfAbsent(p, x -> new LinkedHashSet<>()).add(id);
        if (!c.has("subCategories")) c.add("subCategories", new JsonArray());
        for (JsonElement e : c.getAsJsonArray("subCategories")) category(e.getAsJsonObject(), base, new ArrayList<>(parents));
    }

    /**
     * A missing productStatus reads as 0, so such a product counts as active.
     */
    static boolean active(JsonObject p) {
        return i(p, "productStatus") == 0;
    }

    /**
     * Returns null when no colour has the code. size accepts that null, so stock reaches −1
     * without its own null check.
     */
    JsonObject color(JsonObject p, String colorCode) {
        for (JsonElement e : p.getAsJsonArray("productColors"))
            if (s(e.getAsJsonObject(), "colorCode").equals(colorCode)) return e.getAsJsonObject();
        return null;
    }

    static JsonObject size(JsonObject color, String sizeCode) {
        if (color != null) for (JsonElement e : color.getAsJsonArray("colorSizes"))
            if (s(e.getAsJsonObject(), "sizeCode").equals(sizeCode)) return e.getAsJsonObject();
        return null;
    }

    /** Stock of one colour and size, or -1 when the product has no such colour or size. */
    int stock(JsonObject p, String colorCode, String sizeCode) {
        JsonObject z = size(color(p, colorCode), sizeCode);
        return z == null ? -1 : i(z, "sizeStock");
    }

    /** The unit price for a quantity, as the app counts it: the last tier with minQty <= qty, else the first tier. */
    static double tierPrice(JsonObject p, int qty) {
        JsonArray tiers = p.getAsJsonArray("productPrices");
        double price = d(tiers.get(0).getAsJsonObject(), "currentPrice");
        for (JsonElement t : tiers) if (i(t.getAsJsonObject(), "minQty") <= qty) price = d(t.getAsJsonObject(), "currentPrice");
        return price;
    }

    boolean inCategory(JsonObject p, String categoryId) {
        // An unknown category id yields an empty set, so no product matches it.
        return scope.getOrDefault(categoryId, Set.of()).contains(s(p, "categoryId"));
    }

    /** Active products of a category and the categories below it (all of them for an empty id). */
    List<JsonObject> category(String categoryId) {
        List<JsonObject> out = new ArrayList<>();
        // Keeps the hottest-first order of listed.
        for (JsonObject p : listed) if (categoryId.isEmpty() || inCategory(p, categoryId)) out.add(p);
        return out;
    }

    List<JsonObject> collectionProducts(JsonObject col) {
        // Collections without productIds fall back to a category. A missing categoryId reads as
        // "", which returns the whole active catalogue.
        if (!has(col, "productIds")) return category(s(col, "categoryId"));
        List<JsonObject> out = new ArrayList<>();
        // Explicit ids keep the collection's own order. Unknown and inactive ids are skipped.
        for (JsonElement e : col.getAsJsonArray("productIds")) {
            JsonObject p = products.get(e.getAsString());
            if (p != null && active(p)) out.add(p);
        }
        return out;
    }

    /** One listing request worked out: the facets of the whole set, the filtered and sorted matches, and the page asked for. */
    static final class Query {
        JsonArray facets;
        List<JsonObject> matches;
        JsonArray page = new JsonArray();
    }

    Query query(List<JsonObject> set, JsonObject body) {
        Query q = new Query();
        JsonArray groups = a(body, "filters");
        // Facets are counted over the whole set before filtering, so counts do not shrink as
        // facets are checked.
        q.facets = facets(set, groups);
        q.matches = new ArrayList<>();
        for (JsonObject p : set) if (passes(p, groups)) q.matches.add(p);
        int sort = i(body, "queryCondition");
        // queryCondition 2 sorts by ascending price and 3 by descending price. Any other value
        // keeps the incoming order.
        if (sort == 2 || sort == 3) {
            Comparator<JsonObject> byPrice = Comparator.comparingDouble(p -> d(p, "currentPrice"));
            q.matches.sort(sort == 2 ? byPrice : byPrice.reversed());
        }
        int start = has(body, "startIndex") ? i(body, "startIndex") : 0;
        int max = has(body, "maxNumber") ? i(body, "maxNumber") : q.matches.size();
        // The page covers indexes start to start + max − 1, cut at the end of the matches. For
        // example, start 30 and max 30 over 45 matches gives items 30–44. A negative start reads
        // from 0, but the end still counts from the given start.
        for (int k = Math.max(start, 0); k < Math.min(q.matches.size(), start + max); k++) q.page.add(q.matches.get(k));
        return q;
    }

    /**
     * The "color" group yields colour names. Any other group yields the size names across all
     * colours. The set makes a product count once per value.
     */
    private static Set<String> values(JsonObject p, String group) {
        Set<String> out = new LinkedHashSet<>();
        for (JsonElement c : p.getAsJsonArray("productColors")) {
            if (group.equals("color")) out.add(s(c.getAsJsonObject(), "colorName"));
            else for (JsonElement z : c.getAsJsonObject().getAsJsonArray("colorSizes")) out.add(s(z.getAsJsonObject(), "sizeName"));
        }
        return out;
    }

    private static boolean matches(JsonObject p, String group, JsonObject facet) {
        if (group.equals("price")) {
            double price = d(p, "currentPrice");
            String lo = s(facet, "startValue"), hi = s(facet, "endValue");
            // The lower bound is inclusive and the upper bound exclusive, and an empty bound is
            // open. For example, "50" with "" matches any price ≥ 50. A bound that is not a number
            // throws NumberFormatException.
            return (lo.isEmpty() || price >= Double.parseDouble(lo)) && (hi.isEmpty() || price < Double.parseDouble(hi));
        }
        // Groups other than price, color and size never match.
        return (group.equals("color") || group.equals("size")) && values(p, group).contains(s(facet, "value"));
    }

    /** Within a group any checked facet may match; every group with a checked facet must match. */
    private static boolean passes(JsonObject p, JsonArray groups) {
        for (JsonElement g : groups) {
            if (!g.isJsonObject()) continue;
            // Lower-casing lets "Color" or "PRICE" from the app reach matches. Because matches
            // rejects unknown groups, a checked facet in such a group filters out every product.
            String name = s(g.getAsJsonObject(), "name").toLowerCase(Locale.ROOT);
            boolean any = false, hit = false;
            for (JsonElement f : a(g.getAsJsonObject(), "facets")) {
                if (!f.isJsonObject() || !b(f.getAsJsonObject(), "isChecked")) continue;
                any = true;
                hit |= matches(p, name, f.getAsJsonObject());
            }
            // A group with no checked facet places no limit on the product.
            if (any && !hit) return false;
        }
        return true;
    }

    /**
     * A facet counts as selected when the app sent the same group (any case), value and startValue
     * with isChecked. Colour and size facets carry an empty startValue.
     */
    private static boolean checked(JsonArray groups, String group, String value, String start) {
        for (JsonElement g : groups)
            if (g.isJsonObject() && s(g.getAsJsonObject(), "name").equalsIgnoreCase(group))
                for (JsonElement f : a(g.getAsJsonObject(), "facets"))
                    if (f.isJsonObject() && b(f.getAsJsonObject(), "isChecked")
                            && s(f.getAsJsonObject(), "value").equals(value) && s(f.getAsJsonObject(), "startValue").equals(start)) return true;
        return false;
    }

    /** Colour and size values and the price ranges of a product set, with their counts. */
    private JsonArray facets(List<JsonObject> set, JsonArray groups) {
        JsonArray out = new JsonArray();
        for (String group : new String[]{"Color", "Size"}) {
            Map<String, Integer> counts = new LinkedHashMap<>();
            // Counts keep first-seen order. Each product adds at most one to a value, because
            // values deduplicates.
            for (JsonObject p : set) for (String v : values(p, group.toLowerCase(Locale.ROOT))) counts.merge(v, 1, Integer::sum);
            JsonArray facets = new JsonArray();
            counts.forEach((v, n) -> facets.add(o("valueType", 1, "value", v, "startValue", "", "endValue", "", "count", n,
                    "selected", checked(groups, group, v, "") ? 1 : 0)));
            // Colour and size use selectType 2, while price uses selectType 1.
            out.add(o("name", group, "selectType", 2, "facets", facets));
        }
        JsonArray ranges = new JsonArray();
        for (JsonElement r : data.getAsJsonArray("priceRanges")) {
            String lo = r.getAsJsonArray().get(0).getAsString(), hi = r.getAsJsonArray().get(1).getAsString();
            // Price ranges come from the data file as [lo, hi] pairs. An empty hi gives a label
            // such as "100+", and otherwise the label is "lo-hi".
            JsonObject f = o("valueType", 2, "value", hi.isEmpty() ? lo + "+" : lo + "-" + hi, "startValue", lo, "endValue", hi);
            int n = 0;
            for (JsonObject p : set) if (matches(p, "price", f)) n++;
            f.addProperty("count", n);
            f.addProperty("selected", checked(groups, "Price", s(f, "value"), lo) ? 1 : 0);
            ranges.add(f);
        }
        out.add(o("name", "Price", "selectType", 1, "facets", ranges));
        return out;
    }

    /** A product collection with one page of its (filtered, sorted) products. */
    JsonObject collection(String id, JsonObject body, Query[] outQuery) {
        JsonObject col = collections.get(id);
        // Unknown ids fail with errorCode 501.
        if (col == null) throw new J.Fail(501, "Product collection not found");
        Query q = query(collectionProducts(col), body);
        // outQuery lets standRoom get the facets back without running the query again.
        if (outQuery != null) outQuery[0] = q;
        return o("productCollectionId", id, "productCollectionTitle", s(col, "productCollectionTitle"), "imageUrl", s(col, "imageUrl"),
                "products", q.page, "productsCounts", q.matches.size(), "facets", q.facets,
                "maxNumber", has(body, "maxNumber") ? i(body, "maxNumber") : q.matches.size(), "isFixed", i(col, "isFixed"));
    }

    /** A stand room with its houses and, when it has one, its product collection paged as asked. */
    JsonObject standRoom(String id, JsonObject body) {
        JsonObject room = rooms.get(id);
        if (room == null) throw new J.Fail(501, "Stand room not found");
        // Works on a copy, so removing productCollectionId leaves the stored room intact for later
        // calls.
        JsonObject r = room.deepCopy();
        JsonElement col = r.remove("productCollectionId");
        Query[] q = new Query[1];
        if (col != null) r.add("productCollection", collection(col.getAsString(), body, q));
        // A room without a collection returns an empty facets array.
        return o("standRoom", r, "facets", q[0] == null ? new JsonArray() : q[0].facets);
    }

    /** The home room as queryInfos sends it: its houses and the first page (30, the app's page size) of its collection. */
    JsonObject indexRoom() {
        // Fails with 501 when the data has no room with the id "home".
        return standRoom("home", o("startIndex", 0, "maxNumber", 30)).getAsJsonObject("standRoom");
    }

    static boolean running(JsonObject a, long now) {
        // The start time is inclusive and the end time exclusive.
        return d(a, "activityBeginTime") <= now && now < d(a, "activityEndTime");
    }

    /** An activity as the app reads it, with its products (all of them, or the page given). */
    JsonObject activity(JsonObject a, JsonArray products) {
        JsonObject out = a.deepCopy();
        // Load-only fields are stripped from the copy. The stored activity keeps them for later
        // calls.
        for (String k : new String[]{"startInDays", "endInDays", "productIds", "categoryId"}) out.remove(k);
        // null means no page was given. All listed ids are then resolved, skipping unknown and
        // inactive products.
        if (products == null) {
            products = new JsonArray();
            for (JsonElement id : a.getAsJsonArray("productIds")) {
                JsonObject p = products(id.getAsString());
                if (p != null) products.add(p);
            }
        }
        out.add("products", products);
        return out;
    }

    /**
     * Returns the product only while it is active, and null otherwise.
     */
    private JsonObject products(String id) {
        JsonObject p = products.get(id);
        return p != null && active(p) ? p : null;
    }

    /**
     * The same lookup as activity, returned as a list so a caller can page it through query.
     */
    List<JsonObject> activityProducts(JsonObject a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement id : a.getAsJsonArray("productIds")) if (products(id.getAsString()) != null) out.add(products(id.getAsString()));
        return out;
    }

    /** Running activities, by activityOrder, split into banners (display 100) and the rest; only those tied to categoryId if given. */
    JsonObject[] runningActivities(String categoryId) {
        long now = System.currentTimeMillis();
        JsonArray banners = new JsonArray(), list = new JsonArray();
        // A sorted ordered stream is stable, so equal activityOrder values keep load order.
        activities.stream().sorted(Comparator.comparingInt(a -> i(a, "activityOrder"))).forEach(a -> {
            if (!running(a, now)) return;
            // Keeps an activity when categoryId is its own category or lies below it. An activity
            // without a categoryId reads as "" and is dropped whenever a category is given.
            if (categoryId != null && !scope.getOrDefault(s(a, "categoryId"), Set.of()).contains(categoryId)) return;
            (i(a, "activityDisplay") == 100 ? banners : list).add(activity(a, null));
        });
        // Index 0 holds the banners and index 1 the rest, each under "items".
        return new JsonObject[]{o("items", banners), o("items", list)};
    }

    JsonObject activityById(String id) {
        // Returns the stored object itself, not a copy. An unknown id fails with 501.
        for (JsonObject a : activities) if (s(a, "activityId").equals(id)) return a;
        throw new J.Fail(501, "Activity not found");
    }

    /** Shipping options for a country (those for every country included). */
    JsonArray shippingInfos(String countryCode) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("shippingInfos")) {
            String c = s(e.getAsJsonObject(), "country");
            // The country code is compared without regard to case. Entries are deep-copied, so
            // callers may edit the result.
            if (c.equals("*") || c.equalsIgnoreCase(countryCode)) out.add(e.deepCopy());
        }
        return out;
    }
}
