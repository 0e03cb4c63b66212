/*
 * Checks that Image.fromJson reads a picture's url, size and cache key into the values its getters
 * return.
 */
package net.norderio.androidapps.definition;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImageTest {

    @Test
    public void pictureWithoutSizeOrCacheKey() throws Exception {
        Image image = Image.fromJson(new JSONObject("{\"url\":\"https://api.example/p/1.jpg\",\"cache\":null}"));
        // With no width or height in the JSON, both getters give 1.
        assertEquals(1, image.getWidth());
        assertEquals(1, image.getHeight());
        assertEquals("https://api.example/p/1.jpg", image.getFullUrl());
    }

    @Test
    public void cacheKeyIsAppendedAsQuery() throws Exception {
        Image image = Image.fromJson(new JSONObject("{\"url\":\"a.png\",\"cache\":\"v=3\",\"width\":640,\"height\":480}"));
        assertEquals(640, image.getWidth());
        // The cache value is added to the url after a '?', so "a.png" with "v=3" gives
        // "a.png?v=3".
        assertEquals("a.png?v=3", image.getFullUrl());
        // Built from a url that already holds queries, getUrl keeps only the part before the first
        // '?'.
        assertEquals("a.png", new Image("a.png?v=3?x").getUrl());
    }
}
