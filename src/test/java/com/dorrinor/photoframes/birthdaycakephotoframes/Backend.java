/*
 * Builds the files a local BackendServer serves: a settings JSON with ad flags, per-screen
 * placements and one app entry, plus ring-shaped PNG icons and frames. Tests call settings, pass
 * the result to start, and hand the returned server to point, which repoints the app's global URLs
 * at it. writeRing encodes each PNG by hand through chunk.
 */
package com.dorrinor.photoframes.birthdaycakephotoframes;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import backend.BackendServer;

/** Makes a folder for the backend stand-in and starts it; runs and tests point the app at it. */
class Backend {
    /**
     * Each screen name is joined to four placement keys in settings, giving one placement per
     * screen and key.
     */
    static final String[] SCREENS = {"MainActivity", "FramesActivity", "TextActivity", "ShareActivity", "ViewFilesActivity", "DoneActivity"};

    /** Ad settings with AdMob and Facebook on, placements for every screen, one app and one icon. */
    static JSONObject settings() throws Exception {
        JSONObject result = new JSONObject();
        for (String flag : new String[]{"active_admob", "is_admob_banner", "is_admob_inter", "active_fb", "is_fb_banner", "is_fb_inter"}) {
            result.put(flag, true);
        }
        for (String flag : new String[]{"active_startapp", "is_startapp_banner", "is_startapp_inter", "is_admob_mrect", "is_admob_native",
                "is_admob_rewarded", "is_fb_mrect", "is_fb_native", "is_fb_hr_native", "return_ads", "auto_inter", "splash_ads",
                "is_startapp_mrect", "is_startapp_native"}) {
            result.put(flag, false);
        }
        result.put("admob_app_id", "admob-app").put("startapp_pub_id", "").put("startapp_app_id", "")
                .put("tiny_url", "https://short.example/cake").put("auto_time", 60).put("failed_request", 3);
        // 6 screens × 4 keys gives 24 entries, for example name "fb_inter_TextActivity" with id "
        // fb_inter_TextActivity-id ", spaces included.
        JSONArray placements = new JSONArray();
        for (String screen : SCREENS) {
            for (String key : new String[]{"admob_banner_", "admob_inter_", "fb_banner_", "fb_inter_"}) {
                placements.put(new JSONObject().put("placement_name", key + screen).put("placement_id", " " + key + screen + "-id "));
            }
        }
        result.put("placement_list", placements);
        JSONArray apps = new JSONArray().put(new JSONObject().put("app_image", " cake.png ").put("app_url", "https://apps.example/cake").put("app_name", "Cake"));
        JSONArray choose = new JSONArray().put(new JSONObject().put("multi_apps_id", 1).put("app_name", "Cake")
                .put("app_package", "com.example.cake").put("app_icon", "cake.png").put("is_trending", true).put("is_enable", true).put("is_delete", false));
        return new JSONObject().put("result", result).put("app_list", apps).put("choose_package", choose);
    }

    /** Writes settings, the icon cake.png and the named frame files into folder and serves it. */
    static BackendServer start(File folder, JSONObject settings, String... frames) throws IOException {
        // Both subfolders must exist before the streams below open, or FileOutputStream throws
        // FileNotFoundException.
        new File(folder, "icons").mkdirs();
        new File(folder, "frames").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "settings.json"))) {
            out.write(settings.toString().getBytes("UTF-8"));
        }
        writeRing(new File(folder, "icons/cake.png"), 64, 64, 0xFFE91E63);
        int[] colors = {0xFFFFC107, 0xFF03A9F4, 0xFF8BC34A, 0xFFE91E63};
        for (int i = 0; i < frames.length; i++) {
            // Colours cycle by index modulo 4, so a fifth frame reuses the first colour.
            writeRing(new File(folder, "frames/" + frames[i]), 300, 180, colors[i % colors.length]);
        }
        return new BackendServer(folder);
    }

    /** Points the app's address at server; the routes stay the ones the app made. */
    static BackendServer point(BackendServer server) {
        Global.baseApiUrl = server.baseUrl() + Global.baseApiUrl.substring(Global.baseUrl.length());
        Global.baseUrl = server.baseUrl();
        return server;
    }

    /** A PNG of a solid ring in color around a clear middle, stored uncompressed. */
    static void writeRing(File file, int width, int height, int color) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        // The border is an eighth of the shorter side: 22 px for 300×180 and 8 px for 64×64.
        // Middle pixels are 0, so they are fully transparent.
        int border = Math.min(width, height) / 8;
        for (int y = 0; y < height; y++) {
            // Every scanline opens with filter type 0 (none), followed by width × 4 RGBA bytes.
            raw.write(0);
            for (int x = 0; x < width; x++) {
                boolean ring = x < border || y < border || x >= width - border || y >= height - border;
                int argb = ring ? color : 0;
                // The ARGB int is written as R, G, B, then A, which matches colour type 6.
                raw.write(argb >> 16 & 255);
                raw.write(argb >> 8 & 255);
                raw.write(argb & 255);
                raw.write(argb >>> 24);
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        // NO_COMPRESSION still produces the zlib stream that IDAT needs. Closing the stream
        // finishes it before idat is read.
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(idat, new Deflater(Deflater.NO_COMPRESSION))) {
            deflater.write(raw.toByteArray());
        }
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            // IHDR holds width, height, bit depth 8, colour type 6 (RGBA), and compression, filter
            // and interlace set to 0.
            byte[] ihdr = ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[]{8, 6, 0, 0, 0}).array();
            chunk(out, "IHDR", ihdr);
            chunk(out, "IDAT", idat.toByteArray());
            chunk(out, "IEND", new byte[0]);
        }
    }

    /**
     * Writes one PNG chunk: the big-endian data length, the four-letter type, the data, and then
     * the CRC-32 over type plus data.
     */
    static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        out.writeInt(data.length);
        out.writeBytes(type);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data);
        // The int cast keeps the low 32 bits of the long CRC value, which is exactly the checksum.
        out.writeInt((int) crc.getValue());
    }
}
