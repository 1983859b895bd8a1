/*
 * Tests JsonParser on nested generic lists, numbers sent as strings and strings sent as numbers,
 * missing and unknown fields, and a class with no no-argument constructor, and checks that bad
 * input ends in JsonParseException. It also checks that TypeToken gives back a platform generic
 * type equal to the original. Reply, Item, Both and Twins exist only to give the parser generic,
 * long, double, boolean and String fields to bind. Every conversion uses a new JsonParser, so no
 * parser state carries from one call to the next.
 */
package com.brirono.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brirono.app.entity.ShopPkgCacheData;
import com.brirono.app.entity.UserCenterItemBean;
import com.brirono.app.entity.UserUnlockBean;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {

    /** A server reply of the usual shape: code, msg and a generic payload. */
    static class Reply<T> {
        private int code;
        private String msg = "none";
        private T data;
    }

    static class Item {
        private long id;
        private double price;
        private String name;
        private boolean locked;
    }

    static class Both<A, B> {
        private A first;
        private B second;
    }

    static class Twins<T> {
        /**
         * T appears twice here, so binding Twins<Item> must replace both type arguments of Both,
         * making first and second each an Item.
         */
        private Both<T, T> both;
    }

    @Test
    public void nestedListRoundTripsAsDressCacheStoresIt() {
        UserUnlockBean bean = new UserUnlockBean();
        // The angle brackets, ampersand and quotes show that the text is escaped on the way out
        // and read back unchanged.
        bean.setName("Spring <set> & \"hat\"");
        bean.setPackageId("12");
        bean.setData(Arrays.asList(new UserCenterItemBean("1", "101", "http://x/1.png"),
                new UserCenterItemBean("2", "102", null)));
        List<UserUnlockBean> list = new ArrayList<>();
        list.add(bean);

        String json = new JsonParser().toJson(list);
        // Null fields are left out.
        assertTrue(json, !json.contains("thumb\":null") && !json.contains("type"));

        Type listType = new TypeToken<List<UserUnlockBean>>() {
        }.getType();
        List<UserUnlockBean> back = new JsonParser().fromJson(json, listType);
        assertEquals(1, back.size());
        assertEquals("Spring <set> & \"hat\"", back.get(0).getName());
        assertEquals("12", back.get(0).getPackageId());
        assertNull(back.get(0).getType());
        assertEquals(2, back.get(0).getData().size());
        assertEquals("102", back.get(0).getData().get(1).getDressupId());
        assertEquals("http://x/1.png", back.get(0).getData().get(0).getThumb());
        // Writing the parsed list again gives exactly the same text, so field order and the
        // dropping of nulls are stable across a round trip.
        assertEquals(json, new JsonParser().toJson(back));

        // A class with no no-argument constructor is filled as well.
        List<ShopPkgCacheData> cache = new JsonParser().fromJson("[{\"packageId\":\"7\",\"newtip\":\"1\"}]",
                new TypeToken<List<ShopPkgCacheData>>() {
                }.getType());
        assertEquals("7", cache.get(0).getPackageId());
        // DressCache reads "null" when its file is missing.
        assertNull(new JsonParser().fromJson("null", listType));
    }

    @Test
    public void numbersAsStringsStringsAsNumbersAndMissingFields() throws Exception {
        Type type = new TypeToken<Reply<List<Item>>>() {
        }.getType();
        Reply<List<Item>> reply = new JsonParser().fromJson(
                "{\"code\":\"0\",\"data\":[{\"id\":\"1700000000000\",\"price\":\"2.5\",\"name\":12,\"extra\":{\"a\":[1]}},"
                        + "{\"id\":3,\"locked\":true}]}", type);
        assertEquals(0, reply.code);
        // msg is missing from the JSON: the class's own default stays.
        assertEquals("none", reply.msg);
        assertEquals(1700000000000L, reply.data.get(0).id);
        assertEquals(2.5, reply.data.get(0).price, 0);
        // The JSON number 12 goes into a String field and comes out as "12".
        assertEquals("12", reply.data.get(0).name);
        assertEquals(3, reply.data.get(1).id);
        assertTrue(reply.data.get(1).locked);

        // With the raw Reply class, data's T is unbound; only code and msg are present in the
        // JSON, so only they are filled.
        Reply<?> other = new JsonParser().fromJson("{\"code\":401,\"msg\":\"token expired\"}", Reply.class);
        assertEquals(401, other.code);
        assertEquals("token expired", other.msg);

        // A type variable used twice in one field's type is bound in both places.
        Twins<Item> twins = new JsonParser().fromJson("{\"both\":{\"first\":{\"id\":1},\"second\":{\"id\":2}}}",
                new TypeToken<Twins<Item>>() {
                }.getType());
        assertEquals(2, twins.both.second.id);
        // The platform's own nested generic type is the same type once canonical.
        Type entry = ((ParameterizedType) Map.class.getMethod("entrySet").getGenericReturnType()).getActualTypeArguments()[0];
        assertEquals(TypeToken.get(entry).getType(), entry);
        assertEquals(entry.hashCode(), TypeToken.get(entry).getType().hashCode());
    }

    @Test
    public void malformedJsonThrowsJsonParseException() {
        // The four cases are a truncated object, an HTML body, a non-numeric string for the int
        // code, and an array with a trailing comma.
        for (String bad : new String[] {"{\"code\":", "<html>502</html>", "{\"code\":\"abc\"}", "[1,]"}) {
            try {
                new JsonParser().fromJson(bad, Reply.class);
                fail("no exception for " + bad);
            } catch (JsonParseException expected) {
                // What the callers catch.
            }
        }
    }
}
