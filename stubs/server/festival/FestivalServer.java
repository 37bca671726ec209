// Replacement for the festival's own server, which cannot be had here. It serves the app's API
// (constants.api_*: multipart POSTs with an op) from the data file festival.json beside this
// folder, keeps its users' state (sessions, devices, favourites, wall posts) while it runs, and
// serves the pictures in img/. It listens on 127.0.0.1 only.
// Run: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=festival.FestivalServer [-Dexec.args=PORT]
package festival;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All state lives in memory. rispondi is synchronized, so logins, favourite edits and new posts
 * from concurrent requests change dati, sessioni and dispositivi one at a time, and nothing is
 * written back to festival.json.
 */
public class FestivalServer {
    static final int PAGINA = 5;
    /**
     * Takes a part's field name; campi accepts the match only when it lies in the part's headers.
     */
    static final Pattern NOME = Pattern.compile("name=\"([^\"]*)\"");
    /**
     * Set only by avvia; main builds its own instance and leaves this null.
     */
    private static FestivalServer avviato = null;

    /**
     * Holds the port actually bound, so port 0 still gives a usable address; it is also the prefix
     * of every picture address.
     */
    public final String indirizzo;
    final File cartella;
    /**
     * Loaded once; new users, favourites and posts change this object only for the life of the
     * process.
     */
    public final JSONObject dati;
    /**
     * One object per aggiungitoken call, holding every field sent; repeats are appended, not
     * merged.
     */
    public final JSONArray dispositivi = new JSONArray();
    /**
     * Session token to user id; each login adds an entry, and none is removed.
     */
    public final Map<String, String> sessioni = new HashMap<>();

    public FestivalServer(File cartella, int porta) throws Exception {
        this.cartella = cartella;
        // Port 0 lets the system pick a free port; backlog 0 means the system default.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        indirizzo = "http://127.0.0.1:" + http.getAddress().getPort();
        dati = new JSONObject(new String(Files.readAllBytes(new File(cartella, "festival.json").toPath()), StandardCharsets.UTF_8));
        // Must come after indirizzo is set, because it prefixes picture names with it.
        assoluti(dati);
        http.createContext("/", this::gestisci);
        http.start();
    }

    /**
     * Starts one server for this process on a free port and points the app's server-address
     * setting (festival.server) at it.
     */
    public static synchronized FestivalServer avvia() throws Exception {
        if (avviato == null) {
            avviato = new FestivalServer(new File("stubs/server"), 0);
            System.setProperty("festival.server", avviato.indirizzo);
        }
        return avviato;
    }

    public static void main(String[] args) throws Exception {
        FestivalServer s = new FestivalServer(new File("stubs/server"), args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Festival server on " + s.indirizzo + " (start the app with -Dfestival.server=" + s.indirizzo + ")");
    }

    // pic, fb_pic and qr name files in img/: they become this server's addresses
    private void assoluti(Object o) throws JSONException {
        if (o instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) o).length(); i++) assoluti(((JSONArray) o).get(i));
        } else if (o instanceof JSONObject) {
            JSONObject j = (JSONObject) o;
            for (Iterator<String> k = j.keys(); k.hasNext(); ) {
                String key = k.next();
                if (key.equals("pic") || key.equals("fb_pic") || key.equals("qr")) {
                    j.put(key, indirizzo + "/img/" + j.getString(key));
                } else {
                    assoluti(j.get(key));
                }
            }
        }
    }

    /**
     * Existing files under /img/ are sent as they are, and calls under /ambientedata/<api> get
     * JSON; anything else, a missing picture included, gets 404 with no body.
     */
    private void gestisci(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] out;
            int code = 200;
            // File(parent, child) joins the slash-led path under cartella, so /img/logo.png reads
            // stubs/server/img/logo.png.
            if (path.startsWith("/img/") && new File(cartella, path).isFile()) {
                out = Files.readAllBytes(new File(cartella, path).toPath());
            } else if (path.startsWith("/ambientedata/")) {
                // For /ambientedata/login the split gives "", ambientedata and login, so api is
                // login; a bare /ambientedata/ has no third element and ends in the catch.
                out = rispondi(path.split("/")[2], campi(ex)).toString().getBytes(StandardCharsets.UTF_8);
            } else {
                code = 404;
                out = new byte[0];
            }
            // A length of -1 tells HttpExchange there is no body; 0 would mean a chunked body.
            ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        } catch (Exception e) {
            // Any failure, a JSON or number error from rispondi included, is logged, and the
            // exchange is closed instead of answered.
            e.printStackTrace();
            ex.close();
        }
    }

    // the fields of a multipart/form-data body
    static Map<String, String> campi(HttpExchange ex) throws Exception {
        Map<String, String> out = new HashMap<>();
        String tipo = ex.getRequestHeaders().getFirst("Content-Type");
        // ISO-8859-1 maps each byte to one char, so splitting cannot damage multibyte text; each
        // value is turned back into UTF-8 below.
        String corpo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        // Without a boundary the map is empty, so rispondi finds no session and answers res 0.
        if (tipo == null || !tipo.contains("boundary=")) return out;
        String confine = "--" + tipo.substring(tipo.indexOf("boundary=") + 9).replace("\"", "");
        for (String parte : corpo.split(Pattern.quote(confine))) {
            int inizio = parte.indexOf("\r\n\r\n");
            Matcher m = NOME.matcher(parte);
            // This skips the preamble and the closing -- piece, which have no blank line, and any
            // part whose only name="…" is inside its value.
            if (inizio < 0 || !m.find() || m.start() > inizio) continue;
            // This drops the CRLF before the next delimiter: headers, a blank line, then
            // logingoogle and CRLF give logingoogle. A repeated name keeps its last value.
            String valore = parte.substring(inizio + 4, parte.length() - 2);
            out.put(m.group(1), new String(valore.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return out;
    }

    synchronized JSONObject rispondi(String api, Map<String, String> f) throws JSONException {
        // A missing op becomes "", which matches no op test; programma ignores op.
        String op = f.containsKey("op") ? f.get("op") : "";
        if (api.equals("login") && op.equals("logingoogle")) return accedi("google_id", f.get("google_id"));
        // Facebook logins arrive as fbtoken but are stored and matched as fb_token.
        if (api.equals("login") && op.equals("loginfb")) return accedi("fb_token", f.get("fbtoken"));

        // the user's session token is token_utente where token is the device's push token
        String token = f.containsKey("token_utente") ? f.get("token_utente") : f.get("token");
        String id = f.containsKey("id_utente") ? f.get("id_utente") : f.get("id");
        // The token must map to exactly this id and the user must still exist. A token issued to
        // user 3 and sent with id 4 gives res 0, and an unknown token maps to null, which never
        // equals id.
        JSONObject utente = id != null && id.equals(sessioni.get(token)) ? trova("utenti", "id", id) : null;
        if (utente == null) return new JSONObject().put("res", 0);
        JSONObject ok = new JSONObject().put("res", 1);
        // This is the user's own array in dati, so the favourite changes below persist.
        JSONArray preferiti = utente.getJSONArray("preferiti");

        if (api.equals("login") && (op.equals("testtoken") || op.equals("clickmappa"))) return ok;
        if (api.equals("notifiche") && op.equals("aggiungitoken")) {
            dispositivi.put(new JSONObject(f));
            return ok;
        }
        if (api.equals("programma")) {
            JSONArray artisti = new JSONArray();
            for (int i = 0; i < dati.getJSONArray("artisti").length(); i++) {
                // Works on a copy, so the added preferito, the artist id or "0", never reaches
                // dati.
                JSONObject a = new JSONObject(dati.getJSONArray("artisti").getJSONObject(i).toString());
                artisti.put(a.put("preferito", preferito(preferiti, a.getString("id_artista"))));
            }
            return ok.put("giorni", dati.get("giorni")).put("artisti", artisti).put("palchi", dati.get("palchi"))
                    .put("programma", dati.get("programma"));
        }
        if (api.equals("artista") && op.equals("schedaartista")) {
            JSONObject artista = trova("artisti", "id_artista", f.get("id_artista"));
            // An unknown or missing id_artista gives res 0.
            if (artista == null) return new JSONObject().put("res", 0);
            JSONArray programma = new JSONArray();
            for (int i = 0; i < dati.getJSONArray("programma").length(); i++) {
                JSONObject p = dati.getJSONArray("programma").getJSONObject(i);
                // Keeps only this artist's slots, each with its date, its start time and the name
                // of the stage found by id_palco.
                if (!p.getString("id_artista").equals(artista.getString("id_artista"))) continue;
                programma.put(new JSONObject().put("data", p.get("data")).put("data_inizio", p.get("data_inizio"))
                        .put("de_nome", trova("palchi", "id_palco", p.getString("id_palco")).get("de_nome")));
            }
            return ok.put("artista", artista).put("programma", programma)
                    .put("is_pref", preferito(preferiti, artista.getString("id_artista")));
        }
        if (api.equals("preferiti") && trova("artisti", "id_artista", f.get("id_artista")) != null) {
            // Adding an artist who is already a favourite matches neither branch and falls through
            // to the final res 0.
            if (op.equals("aggiungipreferito") && preferito(preferiti, f.get("id_artista")).equals("0")) {
                preferiti.put(f.get("id_artista"));
                return ok;
            }
            if (op.equals("rimuovipreferito")) {
                // Walks backwards so remove(i) does not skip the next element; removing an absent
                // artist still answers res 1.
                for (int i = preferiti.length() - 1; i >= 0; i--) {
                    if (preferiti.getString(i).equals(f.get("id_artista"))) preferiti.remove(i);
                }
                return ok;
            }
        }
        if (api.equals("muro") && op.equals("lista_post")) {
            // newest first; with from_id, the page older than that post
            JSONArray posts = dati.getJSONArray("posts"), pagina = new JSONArray();
            // Reads from the end of the array. With ids 1 to 12 stored in order, no from_id gives
            // 12 to 8, from_id 8 gives 7 to 3, and from_id 3 gives 2 and 1.
            for (int i = posts.length() - 1; i >= 0 && pagina.length() < PAGINA; i--) {
                // getInt also reads ids stored as strings, as new posts are; a non-numeric from_id
                // throws.
                if (f.get("from_id") == null || posts.getJSONObject(i).getInt("id") < Integer.parseInt(f.get("from_id"))) {
                    pagina.put(posts.getJSONObject(i));
                }
            }
            // An empty later page gives res 0; an empty first page is still res 1.
            return pagina.length() == 0 && f.get("from_id") != null ? new JSONObject().put("res", 0) : ok.put("posts", pagina);
        }
        if (api.equals("muro") && op.equals("invio_post") && f.get("testo") != null && f.get("testo").trim().length() > 0) {
            JSONArray posts = dati.getJSONArray("posts");
            // The last post's id plus one, so 12 gives "13"; with no posts the first id is 1.
            int nuovo = posts.length() == 0 ? 1 : posts.getJSONObject(posts.length() - 1).getInt("id") + 1;
            JSONObject post = new JSONObject().put("id", String.valueOf(nuovo)).put("de_nome", utente.get("de_nome"))
                    .put("de_testo", f.get("testo")).put("fb_pic", utente.get("fb_pic"))
                    .put("data_update", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            posts.put(post);
            return ok.put("posts", new JSONArray().put(post));
        }
        if (api.equals("news") && op.equals("listanews")) return ok.put("news", dati.get("news"));
        if (api.equals("paypal") && op.equals("listatransazioni")) return ok.put("data", utente.getJSONArray("gettoni"));
        // Any other api and op pair, or a failed test above, answers res 0 without err_code.
        return new JSONObject().put("res", 0);
    }

    // a known account gets a new session; a new one becomes a new user first
    private JSONObject accedi(String campo, String valore) throws JSONException {
        // A missing or empty identity gives res 0 without err_code.
        if (valore == null || valore.length() == 0) return new JSONObject().put("res", 0);
        JSONObject utente = trova("utenti", campo, valore);
        if (utente == null) {
            JSONArray utenti = dati.getJSONArray("utenti");
            // The count plus one: with three users the new one gets 4.
            String id = String.valueOf(utenti.length() + 1);
            // New users get an email and no disabilitato flag, so err_code 7 and 8 below come only
            // from users in festival.json.
            utente = new JSONObject().put("id", id).put(campo, valore).put("de_nome", "Utente " + id)
                    .put("email", "utente" + id + "@example.invalid").put("fb_pic", indirizzo + "/img/avatar.png")
                    .put("preferiti", new JSONArray()).put("gettoni", new JSONArray());
            utenti.put(utente);
        }
        if (utente.optBoolean("disabilitato")) return new JSONObject().put("res", 0).put("err_code", 7);
        if (utente.optString("email").length() == 0) return new JSONObject().put("res", 0).put("err_code", 8);
        // Each login issues a fresh token; the user's earlier tokens stay valid.
        String token = UUID.randomUUID().toString();
        sessioni.put(token, utente.getString("id"));
        return new JSONObject().put("res", 1).put("token", token).put("id", utente.getString("id"));
    }

    /**
     * Returns the first match itself, not a copy; optString gives "" for a missing field, so a
     * null valore never matches.
     */
    private JSONObject trova(String lista, String campo, String valore) throws JSONException {
        JSONArray a = dati.getJSONArray(lista);
        for (int i = 0; i < a.length(); i++) {
            if (a.getJSONObject(i).optString(campo).equals(valore)) return a.getJSONObject(i);
        }
        return null;
    }

    // the artist's id when it is one of the user's favourites, else "0"
    private static String preferito(JSONArray preferiti, String id_artista) throws JSONException {
        for (int i = 0; i < preferiti.length(); i++) {
            if (preferiti.getString(i).equals(id_artista)) return id_artista;
        }
        return "0";
    }
}
