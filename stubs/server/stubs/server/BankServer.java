/*
 * Stand-in for the bank's server, which can't be had here. It listens on 127.0.0.1 and serves
 * every path that the app's IRestApiCall_ calls (JSON over POST) and the captcha image, and does
 * the work for real: its own RSA key pair, captcha text drawn into a PNG and checked, SMS codes
 * generated, printed on its console and kept, registrations, session keys and tokens it issues
 * and checks, bad-login counting, card PINs with a time to live, and the customers, cards and app
 * version of bank-data.properties beside it.
 *
 * Alone: java ... stubs.server.BankServer [port [data file]]; it prints its port. Tests: start(0),
 * baseUrl(), lastSms(customerId), captchaText(uuid), setAppVersion(..), reset(), stop().
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class BankServer {

    public static final String DATA = "bank-data.properties";
    private static final String OK = "0000";
    /** Base64 length of one RSA-2048 block: the client key comes as two of them. */
    private static final int RSA_BLOCK = 344;

    private final Path dataFile;
    private final SecureRandom random = new SecureRandom();
    private final KeyPair keyPair;
    private HttpServer http;

    private Properties data;
    private String ver;
    private boolean forceUpdate;
    private String url;
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, Registration> registrations = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();
    private final Map<String, String> cardSms = new HashMap<>();
    private final Map<String, Boolean> cardEnabled = new HashMap<>();
    private final Map<String, String> pins = new HashMap<>();
    private final Map<String, Long> pinExpiry = new HashMap<>();

    /** One installed app of a customer, under the uuid it registered with. */
    private static class Registration {
        String customerId;
        String smsCode;
        PublicKey clientKey;
        String otpKey;
        String tranPass;
        String localPass;
        String ibOtpKey;
        int badLogins;
    }

    private static class Session {
        final Registration reg;
        final byte[] key;
        long expires;

        Session(Registration reg, byte[] key) {
            this.reg = reg;
            this.key = key;
        }
    }

    private static class Unauthorized extends RuntimeException {
    }

    /** Uses the bank-data.properties beside this class. */
    public BankServer() {
        this(null);
    }

    public BankServer(Path dataFile) {
        this.dataFile = dataFile;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048, random);
            keyPair = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        reset();
    }

    public static void main(String[] args) throws IOException {
        BankServer server = new BankServer(args.length > 1 ? Paths.get(args[1]) : null);
        int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Bank server stand-in listening on port " + port);
        System.out.println("Start the app against it with -Dotp.base_url=" + server.baseUrl());
    }

    // ---- API for tests and main

    /** Starts on the given port of 127.0.0.1 (0: a free one) and returns the port. */
    public synchronized int start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return port();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The app's base_url for this server (otp.base_url), ending with "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** Forgets every registration, session, code and PIN and reads the data file again. */
    public synchronized void reset() {
        data = new Properties();
        try (Reader reader = new InputStreamReader(openData(), StandardCharsets.UTF_8)) {
            data.load(reader);
        } catch (IOException e) {
            throw new IllegalStateException("Can not read " + DATA, e);
        }
        ver = data.getProperty("app.ver");
        forceUpdate = Boolean.parseBoolean(data.getProperty("app.forceUpdate"));
        url = data.getProperty("app.url");
        captchas.clear();
        registrations.clear();
        sessions.clear();
        lastSms.clear();
        cardSms.clear();
        pins.clear();
        pinExpiry.clear();
        cardEnabled.clear();
        for (String customer : list("customers"))
            for (String card : list("customer." + customer + ".cards"))
                cardEnabled.put(card, Boolean.parseBoolean(data.getProperty("card." + card + ".enable")));
    }

    /** What checkAppVerOTP announces from now on. */
    public synchronized void setAppVersion(String ver, boolean forceUpdate) {
        this.ver = ver;
        this.forceUpdate = forceUpdate;
    }

    /** The last SMS code sent to a customer (activation or card activation), or null. */
    public synchronized String lastSms(String customerId) {
        return lastSms.get(customerId);
    }

    /** The text of the captcha last drawn for a uuid and not yet checked, or null. */
    public synchronized String captchaText(String uuid) {
        return captchas.get(uuid);
    }

    /** The internet-bank OTP key last issued to a customer, or null: the bank checks passwords with it. */
    public synchronized String ibOtpKey(String customerId) {
        for (Registration reg : registrations.values())
            if (customerId.equals(reg.customerId) && reg.ibOtpKey != null)
                return reg.ibOtpKey;
        return null;
    }

    /** The OTP key of a customer's registration, or null: the bank's other apps encrypt a call's code with it. */
    public synchronized String otpKey(String customerId) {
        for (Registration reg : registrations.values())
            if (customerId.equals(reg.customerId) && reg.otpKey != null)
                return reg.otpKey;
        return null;
    }

    /** Ends every login, so the next call with a token answers 401. */
    public synchronized void expireSessions() {
        sessions.clear();
    }

    /** The bank blocks (false) or unblocks a card; a blocked card gets no PIN until it is activated again. */
    public synchronized void setCardEnabled(String cardNo, boolean enable) {
        cardEnabled.put(cardNo, enable);
    }

    /** Whether code is the PIN last issued for the card and still alive. */
    public synchronized boolean isPinValid(String cardNo, String code) {
        Long expiry = pinExpiry.get(cardNo);
        return code != null && code.equals(pins.get(cardNo)) && expiry != null && expiry > System.currentTimeMillis();
    }

    // ---- HTTP

    private InputStream openData() throws IOException {
        if (dataFile != null)
            return Files.newInputStream(dataFile);
        InputStream in = BankServer.class.getResourceAsStream(DATA);
        return in != null ? in : Files.newInputStream(Paths.get("stubs/server/stubs/server", DATA));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/captcha/OTP/")) {
                byte[] png = captcha(path.substring("/captcha/OTP/".length()));
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.getResponseHeaders().set("Cache-Control", "no-store");
                exchange.sendResponseHeaders(200, png.length);
                exchange.getResponseBody().write(png);
                return;
            }
            JsonObject answer;
            try {
                JsonElement body = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                synchronized (this) {
                    answer = answer(path, body.isJsonObject() ? body.getAsJsonObject() : new JsonObject());
                }
            } catch (Unauthorized e) {
                exchange.sendResponseHeaders(401, -1);
                return;
            }
            if (answer == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] json = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(200, json.length);
            exchange.getResponseBody().write(json);
        } catch (RuntimeException | GeneralSecurityException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private JsonObject answer(String path, JsonObject req) throws GeneralSecurityException {
        switch (path) {
            case "/mobile/checkAppVerOTP":
                JsonObject version = ok();
                version.addProperty("ver", ver);
                version.addProperty("forceUpdate", forceUpdate);
                version.addProperty("url", url);
                return version;
            case "/register/indexOTP":
                return register(req);
            case "/register/activateOTP":
                return activate(req);
            case "/mobile/setLocalPassOTP":
                return setLocalPass(req);
            case "/mobile/loginOTP":
                return login(req);
            case "/mobile/badLoginOTP":
                Registration reg = registrations.get(str(req, "uuid"));
                if (reg == null)
                    return gone();
                JsonObject bad = ok();
                bad.addProperty("shouldRegister", countBadLogin(reg));
                return bad;
            case "/mobile/logoutOTP":
                session(req);
                sessions.remove(str(req, "token"));
                return ok();
            case "/mobile/getCardsOTP":
                return cards(session(req));
            case "/mobile/getPinOTP":
                return pin(session(req), str(req, "card"));
            case "/mobile/reqVerifyOTP":
                return reqVerifySms(session(req), str(req, "card"));
            case "/mobile/activateCardOTP":
                return activateCard(session(req), str(req, "card"), str(req, "sms"));
            case "/register/activateIbOTP":
                Session session = session(req);
                session.reg.ibOtpKey = randomDigits(20);
                JsonObject ib = ok();
                ib.addProperty("key", aes(Cipher.ENCRYPT_MODE, session.key, session.reg.ibOtpKey));
                return ib;
            case "/mobile/changeLocalPassOTP":
                Registration owner = session(req).reg;
                if (!owner.localPass.equals(str(req, "oldLocalPass")))
                    return error("1007", "The app password is wrong");
                if (str(req, "newLocalPass").isEmpty())
                    return error("1003", "The password is empty");
                owner.localPass = str(req, "newLocalPass");
                return ok();
            default:
                return null;
        }
    }

    // ---- registration and login

    private JsonObject register(JsonObject req) throws GeneralSecurityException {
        String uuid = str(req, "uuid");
        String captcha = captchas.remove(uuid);
        if (captcha == null || !captcha.equals(str(req, "captcha").trim()))
            return error("1001", "The captcha answer is wrong");
        String customerId = str(req, "customerId").trim();
        if (customerId.isEmpty())
            return error("1002", "The customer id is empty");
        if (str(req, "pass").isEmpty())
            return error("1003", "The password is empty");
        String password = data.getProperty("customer." + customerId + ".password");
        String legalId = data.getProperty("customer." + customerId + ".legalId", "");
        if (password == null || !password.equals(str(req, "pass")) || !legalId.equals(openUserId(uuid, str(req, "userId"))))
            return error("1006", "The customer id or password is not valid");
        Registration old = registrations.get(uuid);
        sessions.values().removeIf(s -> s.reg == old);
        Registration reg = new Registration();
        reg.customerId = customerId;
        reg.smsCode = sendSms(customerId, "activation code");
        registrations.put(uuid, reg);
        JsonObject answer = ok();
        answer.addProperty("uuid", uuid);
        answer.addProperty("publickey", encode(aes(Cipher.ENCRYPT_MODE, smsKey(reg.smsCode), keyPair.getPublic().getEncoded())));
        return answer;
    }

    /**
     * Opens the legal id as the app's AppUtils.encryptUserId sends it: AES with the SHA-256 of
     * the request's uuid. Empty for a natural person; null when it does not open.
     */
    private static String openUserId(String uuid, String userId) {
        if (userId.isEmpty())
            return "";
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest(uuid.getBytes(StandardCharsets.UTF_8));
            return new String(aes(Cipher.DECRYPT_MODE, key, decode(userId)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private JsonObject activate(JsonObject req) throws GeneralSecurityException {
        Registration reg = registrations.get(str(req, "uuid"));
        if (reg == null)
            return gone();
        if (reg.smsCode == null || !reg.smsCode.equals(str(req, "activationcode")))
            return error("1008", "The activation code is wrong");
        String blocks = str(req, "publickey");
        try {
            byte[] first = rsa(Cipher.DECRYPT_MODE, keyPair.getPrivate(), decode(blocks.substring(0, RSA_BLOCK)));
            byte[] second = rsa(Cipher.DECRYPT_MODE, keyPair.getPrivate(), decode(blocks.substring(RSA_BLOCK)));
            byte[] encoded = Arrays.copyOf(first, first.length + second.length);
            System.arraycopy(second, 0, encoded, first.length, second.length);
            reg.clientKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
        } catch (GeneralSecurityException | RuntimeException e) {
            return error("1008", "The activation code is wrong");
        }
        reg.smsCode = null;
        reg.localPass = null;
        reg.badLogins = 0;
        reg.otpKey = randomDigits(40);
        reg.tranPass = randomDigits(8);
        return keys(ok(), reg, randomBytes(32));
    }

    /** Adds the session key (RSA with the client key) and what it opens (AES with it). */
    private JsonObject keys(JsonObject answer, Registration reg, byte[] sessionKey) throws GeneralSecurityException {
        answer.addProperty("sessionkey", encode(rsa(Cipher.ENCRYPT_MODE, reg.clientKey, sessionKey)));
        answer.addProperty("otpKey", aes(Cipher.ENCRYPT_MODE, sessionKey, reg.otpKey));
        answer.addProperty("tranPass", aes(Cipher.ENCRYPT_MODE, sessionKey, reg.tranPass));
        answer.addProperty("clientNo", data.getProperty("customer." + reg.customerId + ".clientNo"));
        answer.addProperty("username", data.getProperty("customer." + reg.customerId + ".name"));
        return answer;
    }

    private JsonObject setLocalPass(JsonObject req) {
        Registration reg = registrations.get(str(req, "uuid"));
        if (reg == null || reg.clientKey == null)
            return gone();
        if (reg.localPass != null)
            return error("1011", "The app password is already set");
        if (str(req, "localPass").isEmpty())
            return error("1003", "The password is empty");
        reg.localPass = str(req, "localPass");
        return ok();
    }

    private JsonObject login(JsonObject req) throws GeneralSecurityException {
        Registration reg = registrations.get(str(req, "uuid"));
        if (reg == null || reg.localPass == null)
            return gone();
        if (!reg.localPass.equals(str(req, "localPass")))
            return countBadLogin(reg) ? gone() : error("1007", "The app password is wrong");
        reg.badLogins = 0;
        sessions.values().removeIf(s -> s.reg == reg);
        Session session = new Session(reg, randomBytes(32));
        String token = UUID.randomUUID().toString();
        sessions.put(token, session);
        touch(session);
        JsonObject answer = keys(ok(), reg, session.key);
        answer.addProperty("token", token);
        answer.addProperty("shouldRegister", "false");
        answer.addProperty("validitytime", tokenMillis() / 1000);
        return answer;
    }

    /** Counts a failed app password; past the limit the registration is dropped (true). */
    private boolean countBadLogin(Registration reg) {
        reg.badLogins++;
        if (reg.badLogins <= Integer.parseInt(data.getProperty("badLogin.limit", "3")))
            return false;
        registrations.values().remove(reg);
        sessions.values().removeIf(s -> s.reg == reg);
        return true;
    }

    private Session session(JsonObject req) {
        Session session = sessions.get(str(req, "token"));
        if (session == null || session.expires < System.currentTimeMillis()) {
            sessions.remove(str(req, "token"));
            throw new Unauthorized();
        }
        touch(session);
        return session;
    }

    private void touch(Session session) {
        session.expires = System.currentTimeMillis() + tokenMillis();
    }

    private long tokenMillis() {
        return Long.parseLong(data.getProperty("token.minutes", "10")) * 60_000L;
    }

    // ---- cards

    private JsonObject cards(Session session) {
        JsonArray result = new JsonArray();
        for (String cardNo : list("customer." + session.reg.customerId + ".cards")) {
            JsonObject card = new JsonObject();
            card.addProperty("cardNo", cardNo);
            card.addProperty("typeCode", data.getProperty("card." + cardNo + ".type"));
            card.addProperty("typeTitle", data.getProperty("card." + cardNo + ".title"));
            card.addProperty("displayName", data.getProperty("card." + cardNo + ".name"));
            card.addProperty("enable", cardEnabled.get(cardNo));
            result.add(card);
        }
        JsonObject answer = ok();
        answer.add("result", result);
        return answer;
    }

    private boolean owns(Session session, String cardNo) {
        return list("customer." + session.reg.customerId + ".cards").contains(cardNo);
    }

    private JsonObject pin(Session session, String cardNo) throws GeneralSecurityException {
        if (!owns(session, cardNo))
            return error("1009", "The card is not found");
        if (!cardEnabled.get(cardNo))
            return error("1010", "The card is not activated");
        String code = randomDigits(6);
        long ttl = Long.parseLong(data.getProperty("pin.ttl", "60"));
        pins.put(cardNo, code);
        pinExpiry.put(cardNo, System.currentTimeMillis() + ttl * 1000);
        JsonObject answer = ok();
        answer.addProperty("code", aes(Cipher.ENCRYPT_MODE, session.key, code));
        answer.addProperty("ttl", ttl);
        return answer;
    }

    private JsonObject reqVerifySms(Session session, String cardNo) {
        if (!owns(session, cardNo))
            return error("1009", "The card is not found");
        cardSms.put(cardNo, sendSms(session.reg.customerId, "card " + cardNo + " activation code"));
        return ok();
    }

    private JsonObject activateCard(Session session, String cardNo, String sms) {
        if (!owns(session, cardNo))
            return error("1009", "The card is not found");
        if (!cardSms.containsKey(cardNo) || !cardSms.get(cardNo).equals(sms))
            return error("1008", "The activation code is wrong");
        cardSms.remove(cardNo);
        cardEnabled.put(cardNo, true);
        return ok();
    }

    // ---- captcha

    private synchronized byte[] captcha(String uuid) throws IOException {
        String text = randomDigits(5);
        captchas.put(uuid, text);
        BufferedImage image = new BufferedImage(150, 50, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 150, 50);
        for (int i = 0; i < 8; i++) {
            g.setColor(new Color(random.nextInt(0xFFFFFF)));
            g.drawLine(random.nextInt(150), random.nextInt(50), random.nextInt(150), random.nextInt(50));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 30));
        for (int i = 0; i < text.length(); i++) {
            g.setColor(new Color(random.nextInt(120), random.nextInt(120), random.nextInt(120)));
            g.drawString(text.substring(i, i + 1), 12 + i * 26, 36 + random.nextInt(9) - 4);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    // ---- helpers

    private String sendSms(String customerId, String what) {
        String code = randomDigits(6);
        lastSms.put(customerId, code);
        System.out.println("[bank server] SMS to customer " + customerId + ": " + what + " " + code);
        return code;
    }

    /** The AES key that the app's OtpCrypto.storeServerPublicKey makes of an SMS code. */
    private static byte[] smsKey(String code) {
        return String.format(Locale.US, "%016d", Integer.parseInt(code)).getBytes(StandardCharsets.UTF_8);
    }

    /** AES/ECB with PKCS#7 padding, as the app's AesCipher ("PKCS5Padding" is the JDK's name). */
    private static byte[] aes(int mode, byte[] key, byte[] input) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(input);
    }

    private static String aes(int mode, byte[] key, String text) throws GeneralSecurityException {
        return encode(aes(mode, key, text.getBytes(StandardCharsets.UTF_8)));
    }

    /** RSA/ECB/PKCS1Padding, as the app's RsaCipher. */
    private static byte[] rsa(int mode, Key key, byte[] input) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        return cipher.doFinal(input);
    }

    private static String encode(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    private static byte[] decode(String base64) {
        return Base64.getMimeDecoder().decode(base64);
    }

    private byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return bytes;
    }

    private String randomDigits(int length) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < length; i++)
            digits.append(random.nextInt(10));
        return digits.toString();
    }

    private List<String> list(String key) {
        String value = data.getProperty(key, "").trim();
        return value.isEmpty() ? List.of() : Arrays.asList(value.split("\\s*,\\s*"));
    }

    private static String str(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject error(String code, String title) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errorCode", code);
        answer.addProperty("errorTitle", title);
        return answer;
    }

    private static JsonObject ok() {
        return error(OK, "");
    }

    /** 1070: the registration is gone; the app must register again. */
    private static JsonObject gone() {
        return error("1070", "The registration is not valid; register again");
    }
}
