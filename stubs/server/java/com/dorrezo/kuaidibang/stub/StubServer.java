package com.dorrezo.kuaidibang.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * STAND-IN for the app's server (URLS.HEAD), which can't be had here. It serves
 * /index.php?r=route (GET query or POST form) on 127.0.0.1 from in-memory state and seeded data,
 * answering {"code":"1","data":...} as the app parses it, plus the files that replies name.
 * start() runs one per JVM and points the app at it through the system property
 * "kuaidibang.server", which URLS reads; it also stands in for the courier-query site
 * (URLS.KUAIDI, setting "kuaidibang.kuaidi").
 */
public class StubServer {

    /** One route: returns the reply object, serialized as JSON. */
    public interface Route {
        Object handle(Req req) throws Exception;
    }

    /** A request's parameters (query and form merged) and uploaded files. */
    public static class Req {
        public final Map<String, String> params = new HashMap<String, String>();
        public final Map<String, byte[]> files = new HashMap<String, byte[]>();
        /** The request's path, for routes served by path (see page()). */
        public String path;
        StubServer server;

        public String get(String key) {
            return params.get(key);
        }

        /** The user whose token the request carries, or null. */
        public User user() {
            return server.userByToken(get("token"));
        }
    }

    public static class User {
        public final String id;
        public final String phone;
        public String password;
        public final String token;
        /** Profile fields as the replies name them (nickname, photo, photo_small, company, ...). */
        public final Map<String, String> info = new LinkedHashMap<String, String>();

        User(String id, String phone, String password) {
            this.id = id;
            this.phone = phone;
            this.password = password;
            this.token = "tk" + id + phone;
            info.put("id", id);
            info.put("phone", phone);
            info.put("nickname", phone);
            info.put("photo", "/files/avatar.png");
            info.put("photo_small", "/files/avatar.png");
            info.put("huanxin_uname", "kuaidi_kdyapp_user_" + phone);
            info.put("huanxin_pwd", "hx" + phone);
        }
    }

    private static StubServer sInstance;

    private final HttpServer http;
    private final Map<String, Route> routes = new HashMap<String, Route>();
    private final Map<String, Route> pages = new HashMap<String, Route>();
    /** Files served under their path, such as /files/avatar.png. */
    public final Map<String, byte[]> files = new HashMap<String, byte[]>();
    public final List<User> users = new ArrayList<User>();
    private final Gson gson = new Gson();

    /** What user/Android answers; versionCode 0: no version published, the check is refused. */
    public int versionCode = 1;
    public String isMandatory = "0";
    /** The update link when not this server's own file, e.g. on another host. */
    public String apkPath;
    /** Set by tests: each reply waits this many milliseconds, as over a slow network. */
    public volatile long delay;
    /** Set by tests: while true every request fails with status 500, as a server that is down. */
    public volatile boolean down;

    public static synchronized StubServer start() throws IOException {
        if (sInstance == null) {
            sInstance = new StubServer();
            System.setProperty("kuaidibang.server", sInstance.url());
            System.setProperty("kuaidibang.kuaidi", sInstance.url());
        }
        return sInstance;
    }

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        files.put("/files/avatar.png", placeholder(new Color(0x1E88E5)));
        addUser("13800000001", "123456").info.put("nickname", "张三");
        addUser("13800000002", "123456").info.put("nickname", "李四");
        AccountRoutes.register(this);

        // register
        RegisterRoutes.register(this);

        // me
        MeRoutes.register(this);

        // express query
        ExpressRoutes.register(this);

        // SMS
        SmsRoutes.register(this);

        // wallet
        AlipayRoutes.register(this);

        // customers
        CustomerRoutes.register(this);

        // another user's profile; dynamics, likes and comments
        ProfileRoutes.register(this);
        DynamicRoutes.register(this);

        // messages
        MessageRoutes.register(this);

        // posting dynamics, follows and fans
        PostFollowRoutes.register(this);

        // news
        NewsRoutes.register(this);

        // contacts
        ContactRoutes.register(this);

        // home
        HomeRoutes.register(this);

        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void route(String name, Route route) {
        routes.put(name, route);
    }

    /** A route for the paths that start with prefix, whatever r says. */
    public void page(String prefix, Route route) {
        pages.put(prefix, route);
    }

    public synchronized User addUser(String phone, String password) {
        User user = new User(String.valueOf(users.size() + 1), phone, password);
        users.add(user);
        return user;
    }

    public synchronized User userByPhone(String phone) {
        for (User u : users) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    public synchronized User userById(String id) {
        for (User u : users) {
            if (u.id.equals(id)) {
                return u;
            }
        }
        return null;
    }

    public synchronized User userByToken(String token) {
        for (User u : users) {
            if (u.token.equals(token)) {
                return u;
            }
        }
        return null;
    }

    /** {"code":"1","data":data} */
    public static Map<String, Object> ok(Object data) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("code", "1");
        reply.put("data", data == null ? new HashMap<String, Object>() : data);
        return reply;
    }

    /** {"code":code,"msg":msg} */
    public static Map<String, Object> fail(String code, String msg) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("code", code);
        reply.put("msg", msg);
        return reply;
    }

    /** A small solid PNG, the placeholder behind every image path. */
    public static byte[] placeholder(Color color) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private void serve(HttpExchange ex) throws IOException {
        byte[] body;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            Thread.sleep(delay);
            if (down) {
                throw new IllegalStateException("down");
            }
            String path = ex.getRequestURI().getPath();
            byte[] file;
            synchronized (this) {
                file = files.get(path);
            }
            if (file != null) {
                body = file;
                type = path.endsWith(".html") ? "text/html; charset=utf-8"
                        : path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png";
            } else {
                Req req = new Req();
                req.server = this;
                parseQuery(ex.getRequestURI().getRawQuery(), req.params);
                byte[] in = readAll(ex.getRequestBody());
                String contentType = ex.getRequestHeaders().getFirst("Content-Type");
                if (contentType != null && contentType.startsWith("multipart/form-data")) {
                    Multipart.parse(in, contentType, req);
                } else {
                    parseQuery(new String(in, StandardCharsets.UTF_8), req.params);
                }
                req.path = path;
                Route route = routes.get(req.get("r"));
                for (Map.Entry<String, Route> page : pages.entrySet()) {
                    if (path.startsWith(page.getKey())) {
                        route = page.getValue();
                    }
                }
                if (route == null) {
                    status = 404;
                    body = gson.toJson(fail("0", "no route " + req.get("r"))).getBytes(StandardCharsets.UTF_8);
                } else {
                    Object reply;
                    synchronized (this) {
                        reply = route.handle(req);
                    }
                    body = (reply instanceof String ? (String) reply : gson.toJson(reply)).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseQuery(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }
}
