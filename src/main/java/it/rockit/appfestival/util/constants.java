package it.rockit.appfestival.util;

/**
 * Keys shared by the app and the festival server's addresses. The server address is the setting
 * festival.server (a system property), read once when this class loads.
 */
public class constants {
    public static final String from_not = "from_not";
    public static final String link = "link";
    public static final String json = "json";
    public static final String new_post = "new_post";

    public static final String auth_pref = "auth";
    public static final String auth_id = "auth_id";
    public static final String auth_token = "auth_token";

    public static final String api_token = "appfestival-android";

    public static final String server = System.getProperty("festival.server", "https://app.example");
    public static final String api_login = server + "/ambientedata/login/";
    public static final String api_notifiche = server + "/ambientedata/notifiche/";
    public static final String api_paypal = server + "/ambientedata/paypal/";
    public static final String api_muro = server + "/ambientedata/muro/";
    public static final String api_programma = server + "/ambientedata/programma/";
    public static final String api_news = server + "/ambientedata/news/";
    public static final String api_artista = server + "/ambientedata/artista/";
    public static final String api_preferiti = server + "/ambientedata/preferiti/";
}
