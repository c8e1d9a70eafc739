package it.android.demi.elettronica.api;

import okhttp3.ResponseBody;

import retrofit2.Call;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * YourlsApiInterface - interfaccia per le API YOURLS (URL shortener).
 *
 * Definisce i metodi per la creazione di short link tramite il servizio YOURLS.
 */
public interface YourlsApiInterface {

    /**
     * Crea un short link chiamando l'API YOURLS.
     *
     * @param action L'azione da eseguire (solitamente "shorturl")
     * @param url L'URL lungo da abbreviare
     * @param format Il formato di risposta (solitamente "json")
     * @param signature Il token di firma per l'autenticazione API YOURLS
     * @return Call<YourlsResponse> per raccogliere la risposta
     */
    @FormUrlEncoded
    @POST("yourls-api.php")
    Call<YourlsResponse> shortenUrl(
            @Field("action") String action,
            @Field("url") String url,
            @Field("format") String format,
            @Field("signature") String signature
    );

    /**
     * Crea un short link con keyword e titolo custom.
     *
     * @param action L'azione da eseguire (solitamente "shorturl")
     * @param url L'URL lungo da abbreviare
     * @param format Il formato di risposta (solitamente "json")
     * @param signature Il token di firma per l'autenticazione API YOURLS
     * @param keyword Keyword custom da usare nell'URL (opzionale)
     * @param title Titolo custom per il link (opzionale)
     * @return Call<YourlsResponse> per raccogliere la risposta
     */
    @FormUrlEncoded
    @POST("yourls-api.php")
    Call<YourlsResponse> shortenUrl(
            @Field("action") String action,
            @Field("url") String url,
            @Field("format") String format,
            @Field("signature") String signature,
            @Field("keyword") String keyword,
            @Field("title") String title
    );

    /**
     * Crea un short link restituendo il corpo grezzo della risposta
     * (senza parsing JSON).
     *
     * @param action L'azione da eseguire (solitamente "shorturl")
     * @param url L'URL lungo da abbreviare
     * @param format Il formato di risposta (solitamente "json")
     * @param signature Il token di firma per l'autenticazione API YOURLS
     * @return Call<ResponseBody> per raccogliere il corpo della risposta
     */
    @FormUrlEncoded
    @POST("yourls-api.php")
    Call<ResponseBody> shortenUrlSimple(
            @Field("action") String action,
            @Field("url") String url,
            @Field("format") String format,
            @Field("signature") String signature
    );
}
