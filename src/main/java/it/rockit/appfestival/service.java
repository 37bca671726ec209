/*
 * Keeps a bound Android service that holds the festival's data and the user session in memory and
 * talks to the backend over HTTP. Each network method queues a task on one shared single-thread
 * executor; the task builds form parameters, sends them with postj, parses the reply as JSON,
 * updates the in-memory maps where the call loads data, and reports to a serviceResult callback on
 * that worker thread. programma fills the days, artists, stages and schedule maps, and the
 * getProgramma_* views read from them, so it must finish before those views are used. Login
 * methods store the token and user id and persist them; loadauth restores them at startup.
 */
package it.rockit.appfestival;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import it.rockit.appfestival.util.Log;
import it.rockit.appfestival.util.constants;
import it.rockit.appfestival.util.param;
import it.rockit.appfestival.util.serviceResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activities reach this instance through MyBinder. Every map here is a LinkedHashMap, so iteration
 * keeps the order in which entries were first inserted.
 */
public class service extends Service {
    /**
     * One worker thread for every instance: queued requests run one at a time, in the order they
     * were submitted, so a later call sees whatever state an earlier one wrote.
     */
    static final ExecutorService tpe = Executors.newSingleThreadExecutor();
    /**
     * Shared blocking HTTP client with 60-second connect, write and read timeouts; its execute()
     * call blocks, which is why requests are only made from executor tasks.
     */
    static OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();
    /**
     * Handed to clients in onBind so they can get this service instance directly.
     */
    private final IBinder mBinder = new MyBinder();
    /**
     * Session token returned by a successful login or restored by loadauth; is_logged requires it
     * and id_utente to be non-null.
     */
    private String token = null;
    private String id_utente = null;
    /**
     * Stages keyed by id_palco, filled by programma; iteration order sets the order of stage
     * groups in getProgramma_perpalco.
     */
    Map<String, JSONObject> palchi = new LinkedHashMap<String, JSONObject>();
    /**
     * Artists keyed by id_artista; each object's "preferito" field is "0" when not a favourite and
     * holds the artist id otherwise.
     */
    Map<String, JSONObject> artisti = new LinkedHashMap<String, JSONObject>();
    /**
     * Schedule slots grouped by their "data" string; the keys are expected to match the entries of
     * giorni, which are used to look them up.
     */
    Map<String, ArrayList<JSONObject>> programma = new LinkedHashMap<String, ArrayList<JSONObject>>();
    /**
     * Day strings in the order the server sent them; the getProgramma_* methods take an index into
     * this list.
     */
    ArrayList<String> giorni = new ArrayList<String>();
    /**
     * Wall posts keyed by post id; muro and pubblica_muro only add or overwrite entries and never
     * clear the map.
     */
    Map<String, JSONObject> muro = new LinkedHashMap<String, JSONObject>();
    /**
     * News items keyed by id_news; like muro, only added to or overwritten.
     */
    Map<String, JSONObject> news = new LinkedHashMap<String, JSONObject>();

    /**
     * Returns artists whose de_nome contains the filter, ignoring case under Italian rules, sorted
     * by name. An empty filter leaves cerca null and returns every artist; for example, "ros"
     * becomes "ROS" and matches "Rossi". The sort uses plain String.compareTo, so it is
     * case-sensitive and puts uppercase letters before lowercase ones.
     */
    public ArrayList<JSONObject> getArtisti(String filtro) {
        ArrayList<JSONObject> out = new ArrayList<>();
        String cerca=filtro.length()==0?null:filtro.toUpperCase(Locale.ITALIAN);
        for (String id : artisti.keySet()) {
            JSONObject obj=artisti.get(id);
            if (null==cerca || obj.optString("de_nome").toUpperCase(Locale.ITALIAN).contains(cerca)) {
                out.add(obj);
            }
        }
        Collections.sort(out, new Comparator<JSONObject>() {
            public int compare(JSONObject s1, JSONObject s2) {
                return s1.optString("de_nome").compareTo(s2.optString("de_nome")) ;
            }
        });
        return out;
    }

    /**
     * Returns the wall posts newest first, treating each key as an integer id and sorting in
     * descending order. For example, keys "7", "12" and "3" come out as 12, 7, 3, whereas a string
     * sort would put "7" first. A key that is not a number makes parseInt throw.
     */
    public JSONArray getMuro() {
        JSONArray out=new JSONArray();
        String keys[] = muro.keySet().toArray(new String[muro.keySet().size()]);
        java.util.Arrays.sort(keys, new java.util.Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return Integer.valueOf(Integer.parseInt(rhs)).compareTo(Integer.parseInt(lhs));
            }
        });
        for (String s : keys) {
            out.put(muro.get(s));
        }
        return out;
    }

    /**
     * True once at least one post has been stored; an empty server reply leaves this false.
     */
    public boolean isMuroLoaded() {
        return muro.size()>0;
    }

    /**
     * Returns news sorted by their data_update string in descending order. This is a text
     * comparison, so it matches time order only when every date has the same zero-padded format.
     */
    public JSONArray getNews() {
        JSONArray out=new JSONArray();
        String keys[] = news.keySet().toArray(new String[news.keySet().size()]);
        java.util.Arrays.sort(keys, new java.util.Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return news.get(rhs).optString("data_update").compareTo(news.get(lhs).optString("data_update"));
            }
        });
        for (String s : keys) {
            out.put(news.get(s));
        }
        return out;
    }

    /**
     * True once at least one news item has been stored by news().
     */
    public boolean isNewsLoaded() {
        return news.size()>0;
    }

    /**
     * Joins key=value pairs for a query string, skipping null entries and entries whose value is
     * null or empty. The "&" depends on whether the iterator has another item, not on whether that
     * item is written. For example, [a=1, b=2] gives "a=1&b=2". Values come from getValue() and
     * are appended as they are.
     */
    public static String encode_forGET(ArrayList<param> items){
        Iterator<param> i=items.iterator();
        StringBuilder torq=new StringBuilder("");
        while(i.hasNext()){
            param p=i.next();
            if(p!=null){
                if(p.getValue()!=null && p.getValue().length()>=1){
                    torq.append(p.getKey());
                    torq.append("=");
                    torq.append(p.getValue());
                    if(i.hasNext()){
                        torq.append("&");
                    }
                }
            }
        }
        return torq.toString();
    }

    public ArrayList<String> getGiorni(){
        return giorni;
    }

    /**
     * Sends a blocking multipart form POST and returns the response body as a string, or null if
     * any exception occurs. The api_token field is always added first, then each param using its
     * unescaped value, and then any headers. Because it blocks, callers in this class run it
     * inside executor tasks.
     */
    public static String postj(final String url, @Nullable final ArrayList<param> params, @Nullable ArrayList<param> header) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("api_token", constants.api_token);

        if (params != null && params.size() > 0) {
            for (param p : params) {
                Log.info(p.getKey());
                builder.addFormDataPart(p.getKey(), p.getValue_noescape());
            }
        }

        Request.Builder requestBuilder = new Request.Builder().url(url);

        if (header != null && header.size() > 0) {
            for (param p : header) {
                Log.info(p.getKey()+": "+p.getKey());
                requestBuilder.addHeader(p.getKey(), p.getValue_noescape());
            }
        }

        Request request = requestBuilder.post(builder.build()).build();
        try {
            Log.info(url);
            Response response = client.newCall(request).execute();
            String out = response.body().string();
            Log.info(out);
            return out;
        } catch (Exception e) {
            Log.error(e);
            return null;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Local binder that returns the enclosing service, so a bound activity in the same process can
     * call its methods directly.
     */
    public class MyBinder extends Binder {
        public service getService() {
            return service.this;
        }
    }

    /**
     * Logs in with the given token under op "loginfb". Only when the reply has res equal to 1 are
     * the token and id stored and saved to preferences. The callback receives the parsed JSON in
     * both success and failure cases, so the caller must check res itself. A null body from postj
     * makes the parse throw, and the error then goes to the callback.
     */
    public void login(final String fbtoken, final serviceResult res){
        tpe.execute(new Runnable() {
            public void run() {
                ArrayList<param> params = new ArrayList<param>();
                params.add(new param("fbtoken", fbtoken));
                params.add(new param("op", "loginfb"));
                String body = postj(constants.api_login, params, null);
                try {
                    JSONObject json = new JSONObject(body);
                    // optInt gives 0 when res is missing, so a reply without it never updates the
                    // session.
                    if(json.optInt("res")==1 && json.optString("token")!=null){
                        token=json.optString("token");
                        id_utente=json.optString("id");
                        salvaauth();
                    }
                    if (res != null) {
                        res.res(null, json);
                    }
                } catch (JSONException e) {
                    Log.error(e);
                    if (res != null) {
                        res.res(new Exception("no json"), null);
                    }
                } catch (Exception e) {
                    Log.error(e);
                    if (res != null) {
                        res.res(e, null);
                    }
                }
            }
        });
    }

    /**
     * Google variant of login: same flow and same storage rule, with google_token and google_id
     * sent under op "logingoogle".
     */
    public void login_google(final String google_token,final String google_id, final serviceResult res){
        tpe.execute(new Runnable() {
            public void run() {
                ArrayList<param> params = new ArrayList<param>();
                params.add(new param("google_token", google_token));
                params.add(new param("google_id", google_id));
                params.add(new param("op", "logingoogle"));
                String body = postj(constants.api_login, params, null);
                try {
                    JSONObject json = new JSONObject(body);
                    if(json.optInt("res")==1 && json.optString("token")!=null){
                        token=json.optString("token");
                        id_utente=json.optString("id");
                        salvaauth();
                    }
                    if (res != null) {
                        res.res(null, json);
                    }
                } catch (JSONException e) {
                    Log.error(e);
                    if (res != null) {
                        res.res(new Exception("no json"), null);
                    }
                } catch (Exception e) {
                    Log.error(e);
                    if (res != null) {
                        res.res(e, null);
                    }
                }
            }
        });
    }

    /**
     * Asks the server to validate the stored token and id under op "testtoken". When no session is
     * loaded, it returns at once and the callback is never called, so callers must not wait on it
     * in that case.
     */
    public void test_login(final serviceResult serviceResult) {
        if(!is_logged()){
            return;
        }
        tpe.execute(new Runnable() {
            public void run() {
                ArrayList<param> params = new ArrayList<param>();
                params.add(new param("token", service.this.token));
                params.add(new param("id", id_utente));
                params.add(new param("op", "testtoken"));
                String body = postj(constants.api_login, params, null);
                try {
                    JSONObject json = new JSONObject(body);
                    if (serviceResult != null) {
                        serviceResult.res(null, json);
                    }
                } catch (JSONException e) {
                    Log.error(e);
                    if (serviceResult != null) {
                        serviceResult.res(new Exception("no json"), null);
                    }
                } catch (Exception e) {
                    Log.error(e);
                    if (serviceResult != null) {
                        serviceResult.res(e, null);
                    }
                }
            }
        });
    }

    /**
     * Gets the Firebase device token, subscribes to the news topic, then registers the token with
     * the notifications endpoint together with the OS, OS version, app version and ISO-3 language.
     * If there is no device token yet, the callback gets (null, null) and nothing is sent.
     */
    public void deviceToken(final serviceResult res) {
        tpe.execute(new Runnable() {
            public void run() {
                // This local variable hides the session token field, so the session token is read
                // below as service.this.token.
                String token = FirebaseInstanceId.getInstance().getToken();
                if(token==null){
                    if (res != null) {
                        res.res(null, null);
                    }
                    return;
                }
                // The topic name comes from a string resource.
                FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.news_channel));

                ArrayList<param> params = new ArrayList<param>();
                params.add(new param("token_utente", service.this.token));
                params.add(new param("id_utente", id_utente));
                params.add(new param("os", "1"));
                params.add(new param("versione_os", Build.VERSION.RELEASE));
                params.add(new param("token", token));
                params.add(new param("versione_app", "3.0.4"));
                params.add(new param("op", "aggiungitoken"));
                params.add(new param("lingua", Locale.getDefault().getISO3Language()));

                String body = postj(constants.api_notifiche, params, null);
                try {
                    JSONObject json = new JSONObject(body);
                    if (res != null) {
                        res.res(null, json);
                    }
                } catch (JSONException e) {
                    Log.error(e);
                    if (res != null) {
                        res.res(new Exception("no json"), null);
                    }
                } catch (Exception e) {
                    Log.error(e);
                    if (res != null) {
                        res.res(e, null);
                    }
                }
            }
        });
    }

    /**
     * Fetches the user's transaction list from the payments endpoint under op "listatransazioni"
     * and passes the JSON to the callback without storing anything.
     */
    public void listagettoni(final serviceResult res) {
        tpe.execute(new Runnable() {
            public void run() {
                ArrayList<param> params = new ArrayList<param>();
                params.add(new param("token", token));
                params.add(new param("id_utente", id_utente));
                params.add(new param("op", "listatransazioni"));

                String body = postj(constants.api_paypal, params, null);
                try {
                    JSONObject json = new JSONObject(body);
                    if (res != null) {
                        res.res(null, json);
                    }
                } catch (JSONException e) {
                    Log.error(e);
                    if (res != null) {
                        res.res(new Exception("no json"), null);
                    }
                } catch (Exception e) {
                    Log.error(e);
                    if (res != null) {
                        res.res(e, null);
                    }
                }
            }
        });
    }

    /**
     * Publishes a text post to the wall. When res is 1, the posts array in the reply is merged
     * into muro by id, so getMuro includes the new post without a reload. If res is 1 but "posts"
     * is missing, the loop throws and the callback receives that exception.
     */
    public void pubblica_muro(final String testo, final serviceResult res) {
        tpe.execute(new Runnable() {
            public void run() {
                ArrayList<param> params = new ArrayList<param>();
                params.add(new param("token", token));
                params.add(new param("id_utente", id_utente));
                params.add(new param("op", "invio_post"));
                params.add(new param("testo", testo));

                String body = postj(constants.api_muro, params, null);
                try {
                    JSONObject json = new JSONObject(body);
                    if (json.optInt("res",0)==1) {
                        //inietto in muro il nuovo
                        JSONArray posts=json.optJSONArray("posts");
                        int l=posts.length();
                        for(int i=0;i<l;i++){
                            JSONObject post=posts.optJSONObject(i);
                            String id_post=post.optString("id");
                            muro.put(id_post,post);
                        }
                    }
                    if (res != null) {
                        res.res(null, json);
                    }
                } catch (JSONException e) {
                    Log.error(e);
                    if (res != null) {
                        res.res(new Exception("no json"), null);
                    }
                } catch (Exception e) {
                    Log.error(e);
                    if (res != null) {
                        res.res(e, null);
                    }
                }
            }
        });
    }

    /**
     * Downloads the whole festival programme. When res is 1, it clears and rebuilds giorni,
     * artisti, palchi and programma, in that order. The getProgramma_* and artist lookup methods
     * depend on these maps being filled by this call. A missing array or field throws partway
     * through, which can leave the earlier collections rebuilt and the later ones cleared or
     * partly filled.
     */
    public void programma(final serviceResult res) {
        tpe.execute(new Runnable() {
            public void run() {
                ArrayList<param> params = new ArrayList<param>();
                params.add(new param("token", token));
                params.add(new param("id_utente", id_utente));

                String body = postj(constants.api_programma, params, null);
                try {
                    JSONObject json = new JSONObject(body);
                    if (json.optInt("res",0)==1) {
                        JSONArray tmp=json.optJSONArray("giorni");
                        int l=tmp.length();
                        giorni.clear();
                        for(int i=0;i<l;i++){
                            giorni.add(tmp.getString(i));
                        }
                        tmp=json.optJSONArray("artisti");
                        l=tmp.length();
                        // Clearing discards any local favourite toggles; the "preferito" values
                        // from the reply replace them.
                        artisti.clear();
                        for(int i=0;i<l;i++){
                            JSONObject obj=tmp.getJSONObject(i);
                            String id=obj.getString("id_artista");
                            artisti.put(id,obj);
                        }
                        tmp=json.optJSONArray("palchi");
                        l=tmp.length();
                        palchi.clear();
                        for(int i=0;i<l;i++){
                            JSONObject obj=tmp.getJSONObject(i);
                            String id=obj.getString("id_palco");
                            palchi.put(id,obj);
                        }
                        tmp=json.optJSONArray("programma");
                        l=tmp.length();
                        programma.clear();
                        // Groups slots by their "data" field, keeping server order within each
                        // day. For example, slots with data A, B, A give A → [slot1, slot3] and B
                        // → [slot2].
                        for(int i=0;i<l;i++){
                            JSONObject obj=tmp.getJSONObject(i);
                            ArrayList<JSONObject> lista_giorno=programma.get(obj.getString("data"));
                            if(lista_giorno==null){
                                lista_giorno=new ArrayList<JSONObject>();
                            }
                            lista_giorno.add(obj);
                            programma.put(obj.getString("data"),lista_giorno);
                        }
                    }
                    if (res != null) {
                        res.res(null, json);
                    }
                } catch (JSONException e) {
                    Log.error(e);
                    if (res != null) {
                        res.res(new Exception("no json"), null);
                    }
                } catch (Exception e) {
                    Log.error(e);
                    if (res != null) {
                        res.res(e, null);
                    }
                }
            }
        });
    }

    /**
     * Loads one page of wall posts under op "lista_post", optionally starting from from_id, and
     * merges them into muro by post id. Existing entries are kept, so repeated calls build up the
     * map, and a post seen again replaces the older copy. Here res is compared as the string "1",
     * which optString also produces from the number 1.
     */
    public void muro(@Nullable final String from_id, final serviceResult res) {
        tpe.execute(new Runnable() {
            public void run() {
                ArrayList<param> params = new ArrayList<param>();
                params.add(new param("token", token));
                params.add(new param("id_utente", id_utente));
                params.add(new param("op", "lista_post"));
                if(from_id!=null){
                    params.add(new param("from_id", from_id));
                }

                String body = postj(constants.api_muro, params, null);
                try {
                    JSONObject json = new JSONObject(body);

                    if (json.optString("res").equals("1")) {
                        JSONArray posts=json.optJSONArray("posts");
                        int l=posts.length();
                        for(int i=0;i<l;i++){
                            JSONObject post=posts.optJSONObject(i);
                            String id_post=post.optString("id");
                            muro.put(id_post,post);
                        }
                    }

                    if (res != null) {
                        res.res(null, json);
                    }
                } catch (JSONException e) {
                    Log.error(e);
                    if (res != null) {
                        res.res(new Exception("no json"), null);
                    }
                } catch (Exception e) {
                    Log.error(e);
                    if (res != null) {
                        res.res(e, null);
                    }
                }
            }
        });
    }

    /**
     * Loads news under op "listanews" and merges each item into the news map by id_news; entries
     * already stored are never removed.
     */
    public void news(final serviceResult res) {
        tpe.execute(new Runnable() {
            public void run() {
                ArrayList<param> params = new ArrayList<param>();
                params.add(new param("token", token));
                params.add(new param("id_utente", id_utente));
                params.add(new param("op", "listanews"));

                String body = postj(constants.api_news, params, null);
                try {
                    JSONObject json = new JSONObject(body);

                    if (json.optString("res").equals("1")) {
                        JSONArray posts=json.optJSONArray("news");
                        int l=posts.length();
                        for(int i=0;i<l;i++){
                            JSONObject post=posts.optJSONObject(i);
                            String id_post=post.optString("id_news");
                            news.put(id_post,post);
                        }
                    }

                    if (res != null) {
                        res.res(null, json);
                    }
                } catch (JSONException e) {
                    Log.error(e);
                    if (res != null) {
                        res.res(new Exception("no json"), null);
                    }
                } catch (Exception e) {
                    Log.error(e);
                    if (res != null) {
                        res.res(e, null);
                    }
                }
            }
        });
    }

    /**
     * Reports a map click under op "clickmappa", using "id" as the key for the user id as
     * test_login does; the reply is only passed on to the callback.
     */
    public void clickmappa(final serviceResult res) {
        tpe.execute(new Runnable() {
            public void run() {
                ArrayList<param> params = new ArrayList<param>();
                params.add(new param("token", token));
                params.add(new param("id", id_utente));
                params.add(new param("op", "clickmappa"));
                String body = postj(constants.api_login, params, null);
                try {
                    JSONObject json = new JSONObject(body);
                    if (res != null) {
                        res.res(null, json);
                    }
                } catch (JSONException e) {
                    Log.error(e);
                    if (res != null) {
                        res.res(new Exception("no json"), null);
                    }
                } catch (Exception e) {
                    Log.error(e);
                    if (res != null) {
                        res.res(e, null);
                    }
                }
            }
        });
    }

    /**
     * Requests one artist's detail sheet and passes it to the callback; the artisti map is not
     * updated.
     */
    public void artista(final String id_artista, final serviceResult res) {
        tpe.execute(new Runnable() {
            public void run() {
                ArrayList<param> params = new ArrayList<param>();
                params.add(new param("token", token));
                params.add(new param("id_utente", id_utente));
                params.add(new param("id_artista", id_artista));
                params.add(new param("op", "schedaartista"));
                String body = postj(constants.api_artista, params, null);
                try {
                    JSONObject json = new JSONObject(body);
                    if (res != null) {
                        res.res(null, json);
                    }
                } catch (JSONException e) {
                    Log.error(e);
                    if (res != null) {
                        res.res(new Exception("no json"), null);
                    }
                } catch (Exception e) {
                    Log.error(e);
                    if (res != null) {
                        res.res(e, null);
                    }
                }
            }
        });
    }

    /**
     * Reads the name from the cached artist map. It needs programma to have loaded that id; an
     * unknown id gives null and the call then throws.
     */
    public String getNomeArtista(String id){
        JSONObject arti=artisti.get(id);
        return arti.optString("de_nome");
    }

    /**
     * Same lookup for stages, with an empty string when the stage has no name.
     */
    public String getNomePalco(String id){
        JSONObject palco=palchi.get(id);
        return palco.optString("de_nome","");
    }

    public String getPicArtista(String id){
        JSONObject arti=artisti.get(id);
        return arti.optString("pic");
    }

    /**
     * Any value other than "0" counts as a favourite, including a missing field, because optString
     * returns "" for it.
     */
    public boolean isPrefArtista(String id){
        JSONObject arti=artisti.get(id);
        return !arti.optString("preferito").equals("0");
    }

    /**
     * Flips the artist's favourite flag in memory first, then queues the server call. The local
     * flag is set to the artist id or to "0" and stays as set whatever the server answers. The op
     * sent is chosen from the flag value read before the flip, so it matches the change that was
     * just made. If writing to the JSON object fails, nothing is sent and no callback is called.
     */
    public void togglePreferiti(final String id_artista,final serviceResult res) {
        final JSONObject arti=artisti.get(id_artista);
        final boolean removepref;
        String i=arti.optString("preferito");
        try {
            if (i.equals("0")) {
                arti.put("preferito", id_artista);
                removepref=false;
            } else {
                arti.put("preferito", "0");
                removepref=true;
            }
            // The object taken from the map is the one changed in place; putting it back only
            // reasserts the same mapping.
            artisti.put(id_artista, arti);

            tpe.execute(new Runnable() {
                public void run() {
                    ArrayList<param> params = new ArrayList<param>();
                    params.add(new param("token", token));
                    params.add(new param("id_utente", id_utente));
                    params.add(new param("id_artista", id_artista));
                    if (removepref) {
                        params.add(new param("op", "rimuovipreferito"));
                    } else {
                        params.add(new param("op", "aggiungipreferito"));
                    }
                    String body = postj(constants.api_preferiti, params, null);
                    try {
                        JSONObject json = new JSONObject(body);
                        if (res != null) {
                            res.res(null, json);
                        }
                    } catch (JSONException e) {
                        Log.error(e);
                        if (res != null) {
                            res.res(new Exception("no json"), null);
                        }
                    } catch (Exception e) {
                        Log.error(e);
                        if (res != null) {
                            res.res(e, null);
                        }
                    }
                }
            });
        }catch (JSONException e){
            Log.error(e);
        }

    }

    /**
     * Builds a list for one day grouped by stage, in the order of palchi. Each group begins with a
     * {"palco": stage} entry, followed by {"programma": slot} entries in schedule order. A stage
     * header is added at the first slot of that stage that day, before the filter is checked, so a
     * stage whose slots are all filtered out still appears with no slots. A stage with no slots
     * that day is left out.
     */
    public ArrayList<LinkedHashMap<String, JSONObject>> getProgramma_perpalco(int giorno,String filtro){
        ArrayList<LinkedHashMap<String, JSONObject>> out=new ArrayList<>();
        if(null!=filtro){
            filtro=filtro.toLowerCase(Locale.ITALIAN);
        }
        for (String id_palco:palchi.keySet()){
            LinkedHashMap<String, JSONObject> mapp= new LinkedHashMap<>();
            mapp.put("palco",palchi.get(id_palco));

            // giorno indexes giorni, so it must lie between 0 and giorni.size()-1, and that day
            // must have an entry in programma.
            ArrayList<JSONObject> prog_giorno=programma.get(giorni.get(giorno));
            int l=prog_giorno.size();
            for(int i=0;i<l;i++){
                JSONObject obj=prog_giorno.get(i);
                if(obj.optString("id_palco").equals(id_palco)){
                    // Setting mapp to null after the first match makes sure the header is added
                    // only once per stage.
                    if(mapp!=null){
                        out.add(mapp);
                        mapp=null;
                    }
                    if (null == filtro) {
                        LinkedHashMap<String, JSONObject> mapi= new LinkedHashMap<>();
                        mapi.put("programma",obj);
                        out.add(mapi);
                    } else if(getNomeArtista(obj.optString("id_artista")).toLowerCase(Locale.ITALIAN).contains(filtro)){
                        LinkedHashMap<String, JSONObject> mapi= new LinkedHashMap<>();
                        mapi.put("programma",obj);
                        out.add(mapi);
                    }
                }
            }
        }
        return out;
    }

    /**
     * Returns one day's slots by favourite artists only, each as a {"programma": slot} entry,
     * optionally filtered by a lowercase artist-name substring. They are sorted by data_inizio and
     * then by artist name.
     */
    public ArrayList<LinkedHashMap<String, JSONObject>> getProgramma_perpreferito(int giorno,String filtro){
        ArrayList<LinkedHashMap<String, JSONObject>> out=new ArrayList<>();
        if(null!=filtro){
            filtro=filtro.toLowerCase(Locale.ITALIAN);
        }
        ArrayList<JSONObject> prog_giorno=programma.get(giorni.get(giorno));
        int l=prog_giorno.size();
        for(int i=0;i<l;i++){
            JSONObject obj=prog_giorno.get(i);
            // The favourite test uses the cached artist map, so a local toggle in togglePreferiti
            // changes this list at once.
            if(!artisti.get(obj.optString("id_artista")).optString("preferito").equals("0")){
                if (null == filtro) {
                    LinkedHashMap<String, JSONObject> mapi= new LinkedHashMap<>();
                    mapi.put("programma",obj);
                    out.add(mapi);
                } else if(getNomeArtista(obj.optString("id_artista")).toLowerCase(Locale.ITALIAN).contains(filtro)){
                    LinkedHashMap<String, JSONObject> mapi= new LinkedHashMap<>();
                    mapi.put("programma",obj);
                    out.add(mapi);
                }
            }

        }

        // data_inizio is compared as text, so order follows time only when the values share one
        // fixed format. Slots with the same start time fall back to the artist name.
        Collections.sort(out, new Comparator<LinkedHashMap<String, JSONObject>>() {
            public int compare(LinkedHashMap<String, JSONObject> s1, LinkedHashMap<String, JSONObject> s2) {
                JSONObject p1=s1.get("programma");
                JSONObject p2=s2.get("programma");
                int prima=p1.optString("data_inizio").compareTo(p2.optString("data_inizio"));
                if(prima!=0){
                    return prima;
                }
                return getNomeArtista(p1.optString("id_artista")).compareTo(getNomeArtista(p2.optString("id_artista")));
            }
        });
        return out;
    }

    /**
     * Same as the favourites view but keeps every slot of the day, so a null filter returns the
     * whole day sorted by start time and then by artist name.
     */
    public ArrayList<LinkedHashMap<String, JSONObject>> getProgramma_perorario(int giorno,String filtro){
        ArrayList<LinkedHashMap<String, JSONObject>> out=new ArrayList<>();
        if(null!=filtro){
            filtro=filtro.toLowerCase(Locale.ITALIAN);
        }
        ArrayList<JSONObject> prog_giorno=programma.get(giorni.get(giorno));
        int l=prog_giorno.size();
        for(int i=0;i<l;i++){
            JSONObject obj=prog_giorno.get(i);
            if (null == filtro) {
                LinkedHashMap<String, JSONObject> mapi= new LinkedHashMap<>();
                mapi.put("programma",obj);
                out.add(mapi);
            } else if(getNomeArtista(obj.optString("id_artista")).toLowerCase(Locale.ITALIAN).contains(filtro)){
                LinkedHashMap<String, JSONObject> mapi= new LinkedHashMap<>();
                mapi.put("programma",obj);
                out.add(mapi);
            }
        }
        Collections.sort(out, new Comparator<LinkedHashMap<String, JSONObject>>() {
            public int compare(LinkedHashMap<String, JSONObject> s1, LinkedHashMap<String, JSONObject> s2) {
                JSONObject p1=s1.get("programma");
                JSONObject p2=s2.get("programma");
                int prima=p1.optString("data_inizio").compareTo(p2.optString("data_inizio"));
                if(prima!=0){
                    return prima;
                }
                return getNomeArtista(p1.optString("id_artista")).compareTo(getNomeArtista(p2.optString("id_artista")));
            }
        });
        return out;
    }

    /**
     * Only checks that both values are present; whether the token is still valid is tested by
     * test_login.
     */
    public boolean is_logged() {
        return id_utente!=null && token!=null;
    }

    /**
     * Writes the id and token to private preferences synchronously with commit(), on the caller's
     * thread, and only when both are set.
     */
    private void salvaauth() {
        if(is_logged()){
            SharedPreferences.Editor edit=getSharedPreferences(constants.auth_pref,MODE_PRIVATE).edit();
            edit.putString(constants.auth_id,id_utente);
            edit.putString(constants.auth_token,token);
            edit.commit();
        }
    }

    /**
     * Builds the payment page address with the URL-encoded id and token. The rnd value falls
     * between 0 and 19999. It returns null only if UTF-8 encoding is reported as unsupported.
     */
    public String getGettoniUrl() {
        try {
            // rnd keeps the page from being served from cache
            return "https://app.example/ambientedata/paypal/?id_utente="+URLEncoder.encode(id_utente,"UTF-8")
                    +"&token="+URLEncoder.encode(token,"UTF-8")+"&rnd="+new Random().nextInt(20000);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Restores the id and token saved by salvaauth. Missing keys give null, which leaves is_logged
     * false; calling this before test_login lets a saved session be checked.
     */
    public void loadauth(){
        SharedPreferences rets=getSharedPreferences(constants.auth_pref,MODE_PRIVATE);
        id_utente=rets.getString(constants.auth_id,null);
        token=rets.getString(constants.auth_token,null);
    }

}
