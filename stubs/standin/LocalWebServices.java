// Stand-in for two web services this machine cannot reach: the Elastic Email v2 send endpoint
// (https://api.elasticemail.com/v2/email/send) and the Dropbox API v2 calls the app makes (files/upload and
// files/get_thumbnail on content.dropboxapi.com, users/get_current_account and files/create_folder_v2 on
// api.dropboxapi.com).
// install() routes those hosts here through a java.net.URLStreamHandlerFactory; every other URL keeps its
// default handler. Mails are recorded, and Dropbox files stored, under folder() (system property standin.dir,
// else a new temporary folder), so every class loader in the JVM sees the same records.
package standin;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class LocalWebServices {

    private static final List<String> HOSTS = Arrays.asList("api.elasticemail.com", "api.dropboxapi.com", "content.dropboxapi.com");
    /**
     * Every get_current_account call gets this fixed account, whatever token it carries; Dropbox
     * answers for the account the token belongs to.
     */
    private static final String ACCOUNT = "{\"account_id\":\"dbid:AAStandInAccount0000000000000000000\","
            + "\"name\":{\"given_name\":\"Stand\",\"surname\":\"In\",\"familiar_name\":\"Stand\",\"display_name\":\"Stand In\",\"abbreviated_name\":\"SI\"},"
            + "\"email\":\"standin@example.com\",\"email_verified\":true,\"disabled\":false,\"locale\":\"en\","
            + "\"referral_link\":\"https://db.tt/standin\",\"is_paired\":false,\"account_type\":{\".tag\":\"basic\"},"
            + "\"root_info\":{\".tag\":\"user\",\"root_namespace_id\":\"1\",\"home_namespace_id\":\"1\"}}";
    private static boolean installed;

    /** Routes the two services' hosts to this stand-in; later calls, from any class loader, do nothing. */
    public static synchronized void install() throws IOException {
        if (installed) return;
        final URL system = new URL("https://localhost/");
        try {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    return openConnection(u, null);
                }

                @Override
                protected URLConnection openConnection(URL u, Proxy proxy) throws IOException {
                    if (HOSTS.contains(u.getHost())) return new Exchange(u);
                    URL other = new URL(system, u.toExternalForm());
                    return proxy == null ? other.openConnection() : other.openConnection(proxy);
                }
            });
        } catch (Error alreadyInstalled) {
        }
        installed = true;
    }

    public static synchronized File folder() {
        if (System.getProperty("standin.dir") == null) {
            try {
                System.setProperty("standin.dir", Files.createTempDirectory("standin").toString());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return new File(System.getProperty("standin.dir"));
    }

    /** The folder that stands for the Dropbox account's root. */
    public static File dropboxFolder() {
        return new File(folder(), "dropbox");
    }

    /** Every mail sent so far, oldest first, each with the form fields it was posted with. */
    public static List<Properties> mails() throws IOException {
        String[] names = new File(folder(), "mail").list();
        List<Properties> mails = new ArrayList<>();
        if (names == null) return mails;
        Arrays.sort(names);
        for (String name : names) {
            Properties mail = new Properties();
            try (InputStream in = new FileInputStream(new File(folder(), "mail/" + name))) {
                mail.load(in);
            }
            mails.add(mail);
        }
        return mails;
    }

    /** One request to the served hosts, answered from memory when its response is first read. */
    static class Exchange extends HttpURLConnection {
        private final ByteArrayOutputStream body = new ByteArrayOutputStream();
        private final Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        private byte[] answer;

        Exchange(URL url) {
            super(url);
        }

        @Override
        public void connect() {
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }

        @Override
        public OutputStream getOutputStream() {
            return body;
        }

        @Override
        public int getResponseCode() throws IOException {
            answer();
            return responseCode;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            answer();
            return new ByteArrayInputStream(answer);
        }

        @Override
        public InputStream getErrorStream() {
            return answer == null || responseCode < 400 ? null : new ByteArrayInputStream(answer);
        }

        @Override
        public Map<String, List<String>> getHeaderFields() {
            return headers;
        }

        private void answer() throws IOException {
            if (answer != null) return;
            String endpoint = url.getHost() + url.getPath();
            // Any form posted here is stored and answered as a success with random ids; Elastic
            // Email checks the API key and the fields before sending.
            if (endpoint.equals("api.elasticemail.com/v2/email/send")) {
                Properties mail = new Properties();
                for (String field : body.toString("UTF-8").split("&")) {
                    int i = field.indexOf('=');
                    mail.setProperty(URLDecoder.decode(field.substring(0, i), "UTF-8"), URLDecoder.decode(field.substring(i + 1), "UTF-8"));
                }
                File dir = new File(folder(), "mail");
                dir.mkdirs();
                try (OutputStream out = new FileOutputStream(new File(dir, System.currentTimeMillis() + "-" + System.nanoTime() + ".properties"))) {
                    mail.store(out, null);
                }
                respond(200, "{\"success\":true,\"data\":{\"transactionid\":\"" + UUID.randomUUID() + "\",\"messageid\":\"" + UUID.randomUUID() + "\"}}");
            } else if (endpoint.equals("api.dropboxapi.com/2/users/get_current_account")) {
                respond(200, ACCOUNT);
            } else if (endpoint.equals("api.dropboxapi.com/2/files/create_folder_v2")) {
                // The autorename argument is ignored, so a taken path always gives a conflict;
                // Dropbox picks a free name when autorename is true.
                File folder = find(arg("path"));
                if (folder.exists()) {
                    String conflict = folder.isDirectory() ? "folder" : "file";
                    respond(409, "{\"error_summary\":\"path/conflict/" + conflict + "/\",\"error\":{\".tag\":\"path\",\"path\":{\".tag\":\"conflict\",\"conflict\":{\".tag\":\"" + conflict + "\"}}}}");
                } else if (!folder.mkdirs()) {
                    respond(409, "{\"error_summary\":\"path/conflict/file_ancestor/\",\"error\":{\".tag\":\"path\",\"path\":{\".tag\":\"conflict\",\"conflict\":{\".tag\":\"file_ancestor\"}}}}");
                } else {
                    respond(200, "{\"metadata\":" + metadata(folder) + "}");
                }
            } else if (endpoint.equals("content.dropboxapi.com/2/files/upload")) {
                // Mode and autorename are ignored, and an existing file is overwritten; Dropbox's
                // default mode, add, does not overwrite an existing file.
                String path = arg("path");
                File file = find(path);
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), body.toByteArray());
                respond(200, metadata(file));
            } else if (endpoint.equals("content.dropboxapi.com/2/files/get_thumbnail")) {
                String path = arg("path");
                File file = find(path);
                BufferedImage image = file.isFile() ? ImageIO.read(file) : null;
                if (!file.isFile()) {
                    respond(409, "{\"error_summary\":\"path/not_found/\",\"error\":{\".tag\":\"path\",\"path\":{\".tag\":\"not_found\"}}}");
                } else if (image == null) {
                    respond(409, "{\"error_summary\":\"unsupported_image/\",\"error\":{\".tag\":\"unsupported_image\"}}");
                } else {
                    // Any wNhM size is accepted and the format argument is ignored, so the result
                    // is always JPEG; Dropbox takes only its fixed size list and can also return
                    // PNG. A 2048x1536 image at w1024h768 scales by min(1, 0.5, 0.5) to 1024x768.
                    Matcher size = Pattern.compile("w(\\d+)h(\\d+)").matcher(arg("size") == null ? "w64h64" : arg("size"));
                    size.find();
                    double scale = Math.min(1, Math.min(Double.parseDouble(size.group(1)) / image.getWidth(), Double.parseDouble(size.group(2)) / image.getHeight()));
                    int w = (int) Math.max(1, Math.round(image.getWidth() * scale)), h = (int) Math.max(1, Math.round(image.getHeight() * scale));
                    BufferedImage thumbnail = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                    Graphics2D g = thumbnail.createGraphics();
                    g.drawImage(image, 0, 0, w, h, null);
                    g.dispose();
                    ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                    ImageIO.write(thumbnail, "jpg", jpeg);
                    headers.put("Dropbox-API-Result", Collections.singletonList(metadata(file)));
                    responseCode = 200;
                    answer = jpeg.toByteArray();
                }
            } else {
                respond(400, "Unknown API function: " + url.getPath());
            }
        }

        private void respond(int code, String text) throws IOException {
            headers.put("Content-Type", Collections.singletonList(code == 400 ? "text/plain; charset=utf-8" : "application/json"));
            responseCode = code;
            answer = text.getBytes("UTF-8");
        }

        /** A top-level string field of the Dropbox-API-Arg header, or of the JSON body of a call that has none. */
        private String arg(String name) throws IOException {
            String json = getRequestProperty("Dropbox-API-Arg");
            JsonParser p = new JsonFactory().createParser(json != null ? json : body.toString("UTF-8"));
            while (p.nextToken() != null) {
                if (p.getCurrentToken() == JsonToken.FIELD_NAME && name.equals(p.getCurrentName()) && p.nextToken() == JsonToken.VALUE_STRING)
                    return p.getText();
            }
            return null;
        }
    }

    /** The stored file for a Dropbox path; like Dropbox, names match whatever their case. */
    private static File find(String path) {
        File file = dropboxFolder();
        for (String part : path.split("/")) {
            if (part.isEmpty()) continue;
            File next = new File(file, part);
            String[] names = file.list();
            if (names != null) for (String name : names) if (name.equalsIgnoreCase(part)) next = new File(file, name);
            file = next;
        }
        return file;
    }

    private static String metadata(File file) {
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        date.setTimeZone(TimeZone.getTimeZone("UTC"));
        String display = dropboxFolder().toURI().relativize(file.toURI()).getPath().replaceAll("/$", "");
        // The id is a hash of the lower-case path, so it changes when a file is moved or renamed;
        // a Dropbox id stays with its file.
        String common = "\"name\":" + quote(file.getName()) + ",\"id\":\"id:" + Integer.toHexString(display.toLowerCase().hashCode())
                + "\",\"path_lower\":" + quote("/" + display.toLowerCase()) + ",\"path_display\":" + quote("/" + display);
        if (file.isDirectory()) return "{\".tag\":\"folder\"," + common + "}";
        return "{\".tag\":\"file\"," + common + ",\"client_modified\":\"" + date.format(new Date(file.lastModified())) + "\",\"server_modified\":\""
                + date.format(new Date(file.lastModified())) + "\",\"rev\":\"" + String.format("%012x", file.lastModified()) + "\",\"size\":" + file.length() + "}";
    }

    private static String quote(String s) {
        StringBuilder q = new StringBuilder("\"");
        for (char c : s.toCharArray()) q.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return q.append('"').toString();
    }
}
