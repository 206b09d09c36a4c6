// Stand-in for the app's backend (not reachable here): a small HTTP server on a local port that
// serves, from the folder it is given, the ad settings (POST /<ads path>/<package>), the frame list
// (POST /<frames path>) and the files themselves (GET /<folder><path>). The folder holds
// settings.json ({"result": {...settings, "placement_list": [...]}, "app_list": [...],
// "choose_package": [...]}), icons/ and frames/. Paths that the app keeps hidden travel hidden in
// the app's own scheme: this server encodes them; nothing decodes.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BackendServer {
    /** The app's scheme for hidden values: AES-CBC, blocks padded with spaces, written in hex. */
    static final String KEY = "SBODT0K2F0S69HlD", IV = "t0AJ8G4J5BZ6cUw8";
    /** Its routes, which the app's resources name. */
    static final String ADS_PATH = "/ads/", FRAMES_PATH = "/frames", FILES_PATH = "/uploads/";
    final File folder;
    final HttpServer server;
    /** The path of every request, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    /** Serves folder on a free local port. */
    public BackendServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base address, ending in a slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static String hide(String value) {
        try {
            byte[] text = value.getBytes(StandardCharsets.UTF_8);
            byte[] padded = Arrays.copyOf(text, (text.length + 15) / 16 * 16);
            Arrays.fill(padded, text.length, padded.length, (byte) ' ');
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(), "AES"), new IvParameterSpec(IV.getBytes()));
            StringBuilder hex = new StringBuilder();
            for (byte b : cipher.doFinal(padded)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The names of the frame files, sorted. */
    protected List<String> frameNames() {
        String[] names = new File(folder, "frames").list();
        List<String> list = names == null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(names));
        Collections.sort(list);
        return list;
    }

    JSONObject adSettings() throws Exception {
        JSONObject answer = new JSONObject(new String(Files.readAllBytes(new File(folder, "settings.json").toPath()), StandardCharsets.UTF_8));
        JSONArray apps = answer.optJSONArray("choose_package");
        for (int i = 0; apps != null && i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            app.put("app_icon_url", hide("icons/" + app.getString("app_icon")));
        }
        return answer.put("success", 1);
    }

    JSONObject frameList() throws Exception {
        List<String> names = frameNames();
        if (names.isEmpty()) {
            return new JSONObject().put("success", 0).put("msg", "No frames for this app yet");
        }
        JSONArray frames = new JSONArray();
        for (int i = 0; i < names.size(); i++) {
            frames.put(new JSONObject().put("frame_id", String.valueOf(i + 1))
                    .put("frame_name", names.get(i)).put("frame_path", hide("frames/" + names.get(i))));
        }
        return new JSONObject().put("success", 1).put("frames", frames);
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        int status = 200;
        byte[] body;
        try {
            if (path.startsWith(ADS_PATH)) {
                body = adSettings().toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.equals(FRAMES_PATH)) {
                body = frameList().toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith(FILES_PATH) && new File(folder, path.substring(FILES_PATH.length())).isFile()) {
                body = Files.readAllBytes(new File(folder, path.substring(FILES_PATH.length())).toPath());
            } else {
                status = 404;
                body = "Not found".getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
