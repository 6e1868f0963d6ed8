/*
 * Exercises three tools directly: a Redis-backed cache built from host and port, a storage tool
 * rooted in a temporary directory that saves streams and re-encodes images as PNG with an optional
 * text watermark, and a background task started through the shared test app. The cache test needs
 * a Redis server reachable at REDIS_HOST. The task test uses HelloTask's static latch to hold the
 * first run open and its static counter to count runs.
 */
package bradaza.core;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import bradaza.core.conf.CacheConf;
import bradaza.core.tool.CacheTool;
import bradaza.core.tool.StorageTool;
import bradazatest.core.demo.hello.HelloTask;
import bradazatest.web.TestApp;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Jobs 12, 13 and 16: cache on the real redis-server (REDIS_HOST, default 127.0.0.1), storage and
 * background tasks.
 */
class ToolsTest {

    @Test
    void redisCacheKeepsStringsMapsAndLists() throws Exception {
        String host = System.getenv().getOrDefault("REDIS_HOST", "127.0.0.1");
        CacheTool cache = CacheTool.createWithConf(CacheConf.buildWithRedis(host, 6379, ""));
        // The nanoTime suffix keeps keys from clashing with those of earlier runs on the same
        // server.
        String key = "bradaza-test-" + System.nanoTime();
        cache.set(key, "v");
        assertEquals("v", cache.get(key));
        cache.mapAdd(key + "m", "a", "1");
        assertEquals("1", cache.mapGet(key + "m", "a"));
        assertEquals(Collections.singletonMap("a", "1"), cache.map(key + "m"));
        cache.listAdd(key + "l", "x");
        cache.listAdd(key + "l", "y");
        assertEquals(Arrays.asList("x", "y"), cache.list(key + "l"));
        // listGet is zero-based here: index 1 of [x, y] is y.
        assertEquals("y", cache.listGet(key + "l", 1));
        for (String name : new String[]{key, key + "m", key + "l"}) {
            cache.remove(name);
        }
        // After remove, a missing string reads as null and a missing list as empty.
        assertNull(cache.get(key));
        assertTrue(cache.list(key + "l").isEmpty());
    }

    @Test
    void storageSavesStreamsReencodesAndWatermarksImages() throws Exception {
        File directory = Files.createTempDirectory("storage").toFile();
        StorageTool storage = StorageTool.createWithDirectory(directory.getPath());
        String saved = storage.saveAs(new ByteArrayInputStream("abc".getBytes()), "a/b.txt");
        // saveAs returns the path of the written file, which is read back to check the bytes.
        assertEquals("abc", new String(Files.readAllBytes(new File(saved).toPath())));

        File jpg = new File(directory, "src.jpg");
        // A new TYPE_INT_RGB image is all black, 0xFF000000 per pixel, so any other colour later
        // has to come from the watermark.
        ImageIO.write(new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        BufferedImage png = ImageIO.read(new File(storage.saveAsPng(jpg.getPath(), "c/plain.png")));
        assertEquals(120, png.getWidth());
        BufferedImage marked = ImageIO.read(new File(storage.saveAsPng(jpg.getPath(), "c/marked.png", "bradaza")));
        assertEquals(80, marked.getHeight());
        // Either sampled pixel near the top left differs from black only if watermark text was
        // drawn over it.
        assertTrue(marked.getRGB(2, 12) != 0xFF000000 || marked.getRGB(5, 10) != 0xFF000000);

        // An empty watermark and a null storage directory both fail by exception.
        assertThrows(Exception.class, () -> storage.saveAsPng(jpg.getPath(), "d.png", ""));
        assertThrows(Exception.class, () -> StorageTool.createWithDirectory(null).saveAs(new ByteArrayInputStream(new byte[1]), "x"));
    }

    @Test
    void taskRunsOncePerGroupAndIdAndCanStartAgainAfterItEnds() throws Exception {
        TestApp.start();
        ServiceContext context = TestApp.module().createContext("/test");
        // A fresh latch for this test; the task's run blocks on it for up to ten seconds.
        HelloTask.Release = new CountDownLatch(1);
        assertTrue(new HelloTask().start(context, "t1").getSuccess());
        // Same group and id "t1" while the first run is still blocked, so this start is refused.
        assertFalse(new HelloTask().start(context, "t1").getSuccess());
        HelloTask.Release.countDown();
        // Retries every 100 ms for up to five seconds until the released task lets "t1" start
        // again.
        for (int index = 0; index < 50 && !new HelloTask().start(context, "t1").getSuccess(); index++) {
            Thread.sleep(100);
        }
        for (int index = 0; index < 50 && HelloTask.Runs.get() < 2; index++) {
            Thread.sleep(100);
        }
        // Runs is static, so exactly two holds only if no other HelloTask ran earlier in this JVM.
        assertEquals(2, HelloTask.Runs.get());
    }
}
