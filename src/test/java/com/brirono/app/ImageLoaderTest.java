package com.brirono.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {
    private HttpServer server;
    private Application app;

    @Before
    public void startServer() throws Exception {
        System.setProperty("java.awt.headless", "true");
        final byte[] png = png();
        final byte[] gif = gif();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.equals("/red.png") ? png : path.equals("/two.gif") ? gif : null;
            exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        System.setProperty("jxly.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        System.clearProperty("jxly.server");
        server.stop(0);
    }

    @Test
    public void pngLandsInImageView() {
        final ImageView view = new ImageView(app);
        ImageLoader.with(app).load("https://img.app.example/red.png").into(view);
        waitFor(() -> view.getDrawable() instanceof BitmapHolderDrawable);
        Bitmap bitmap = ((BitmapHolderDrawable) view.getDrawable()).getBitmap();
        assertEquals(20, bitmap.getWidth());
        assertEquals(10, bitmap.getHeight());
        assertEquals(Color.RED, bitmap.getPixel(3, 3));
    }

    @Test
    public void gifLandsAsAnimatedDrawable() {
        final ImageView view = new ImageView(app);
        ImageLoader.with(app).load("https://img.app.example/two.gif").into(view);
        waitFor(() -> view.getDrawable() instanceof GifDrawable2);
        GifDrawable2 gif = (GifDrawable2) view.getDrawable();
        assertEquals(2, gif.getFrameCount());
        assertEquals(Color.RED, gif.getCurrentFrame().getPixel(1, 1));
        // the second frame follows after the first frame's delay
        gif.setVisible(true, false);
        gif.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals(Color.BLUE, gif.getCurrentFrame().getPixel(1, 1));
    }

    @Test
    public void circleCropLeavesCornersTransparent() {
        final AtomicReference<Bitmap> result = new AtomicReference<>();
        ImageLoader.with(app).load("https://img.app.example/red.png").asBitmap().circleCrop()
                .into(new ResourceTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        result.set(resource);
                    }
                });
        waitFor(() -> result.get() != null);
        Bitmap circle = result.get();
        assertEquals(10, circle.getWidth());
        assertEquals(10, circle.getHeight());
        assertEquals(0, Color.alpha(circle.getPixel(0, 0)));
        assertEquals(Color.RED, circle.getPixel(5, 5));
    }

    @Test
    public void notFoundReachesFailureAndKeepsPlaceholder() {
        final ImageView view = new ImageView(app);
        final AtomicReference<Exception> failure = new AtomicReference<>();
        ImageRequestBuilder<String> request = ImageLoader.with(app).load("https://img.app.example/missing.png");
        request.addListener(new ImageLoadListener<String, GifDrawable>() {
            @Override
            public boolean onException(Exception e, String model, ImageTarget<GifDrawable> target, boolean isFirstResource) {
                failure.set(e);
                return false;
            }

            @Override
            public boolean onResourceReady(GifDrawable resource, String model, ImageTarget<GifDrawable> target,
                                           boolean isFromMemoryCache, boolean isFirstResource) {
                fail("a 404 must not deliver a resource");
                return false;
            }
        });
        request.placeholder(android.R.color.holo_red_dark);
        request.into(view);
        waitFor(() -> failure.get() != null);
        assertTrue(failure.get().getMessage().contains("404"));
        assertNotNull(view.getDrawable());
        assertTrue(view.getDrawable() instanceof ColorDrawable);
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static BufferedImage filled(int width, int height, int rgb) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        return image;
    }

    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(filled(20, 10, 0xFF0000), "png", out);
        return out.toByteArray();
    }

    private static byte[] gif() throws Exception {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(ios);
            writer.prepareWriteSequence(null);
            writer.writeToSequence(new IIOImage(filled(8, 8, 0xFF0000), null, null), null);
            writer.writeToSequence(new IIOImage(filled(8, 8, 0x0000FF), null, null), null);
            writer.endWriteSequence();
        }
        return out.toByteArray();
    }
}
