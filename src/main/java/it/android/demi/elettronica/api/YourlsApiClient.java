package it.android.demi.elettronica.api;

import android.content.Context;

import it.android.demi.elettronica.utils.ByteUtils;
import it.android.demi.elettronica.utils.IntentUtil;

import okhttp3.OkHttpClient;

import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * YourlsApiClient — client per il servizio di URL shortener YOURLS.
 *
 * Fornisce un'interfaccia semplificata per la creazione di short link
 * tramite l'API YOURLS.
 */
public class YourlsApiClient {

    private static final String BASE_URL = "https://go.example/";

    /**
     * Signature token per l'autenticazione API YOURLS nascosta tramite XOR.
     */
    private static final byte[] yourlsObfuscatedToken = {
    };

    private static String yourlsSignatureToken = null;
    private static Retrofit retrofit = null;
    private static YourlsApiInterface yourlsApiInterface = null;

    /**
     * Interfaccia callback per la ricezione del link abbreviato.
     */
    public interface ShortLinkCallback {
        /**
         * Chiamato al successo della generazione del short link
         * @param shortUrl l'URL abbreviato ricevuto
         */
        void onShortLinkReceived(String shortUrl);

        /**
         * Chiamato in caso di errore nella generazione del short link
         */
        void onShortLinkFailed();
    }

    /**
     * Crea una sola volta (per indirizzo del server) il client Retrofit e l'interfaccia YOURLS.
     */
    private static YourlsApiInterface getInternalYourlsApiInterface(Context context) {
        // Rebuilt when the server setting has changed
        if (retrofit != null && !retrofit.baseUrl().toString().equals(IntentUtil.serverUrl(context, BASE_URL))) {
            retrofit = null;
            yourlsApiInterface = null;
        }
        if (yourlsApiInterface == null) {
            if (retrofit == null) {
                // Interceptor di logging con livello NONE
                HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                logging.setLevel(HttpLoggingInterceptor.Level.NONE); // nessun log
                final OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
                httpClient.addInterceptor(logging);

                retrofit = new Retrofit.Builder()
                        .baseUrl(IntentUtil.serverUrl(context, BASE_URL))
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(httpClient.build())
                        .build();
            }
            yourlsApiInterface = retrofit.create(YourlsApiInterface.class);
        }
        return yourlsApiInterface;
    }


    /**
     * Genera un short link per l'URL fornito.
     *
     * @param context per l'indirizzo del server (IntentUtil.serverUrl)
     * @param url l'URL da abbreviare
     * @param callback il callback per ricevere il risultato
     */
    public static void getShortUrl(Context context, String url, ShortLinkCallback callback) {
        if (url == null || url.isEmpty()) {
            if (callback != null) {
                callback.onShortLinkFailed();
            }
            return;
        }

        YourlsApiInterface apiInterface = getInternalYourlsApiInterface(context);
        String signature = getYourlsSignatureToken();

        Call<YourlsResponse> call = apiInterface.shortenUrl("shorturl", url, "json", signature);

        call.enqueue(new Callback<YourlsResponse>() {
            @Override
            public void onResponse(Call<YourlsResponse> call, Response<YourlsResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    YourlsResponse yourlsResponse = response.body();

                    if ("success".equalsIgnoreCase(yourlsResponse.getStatus()) && yourlsResponse.getShortUrl() != null) {
                        if (callback != null) {
                            callback.onShortLinkReceived(yourlsResponse.getShortUrl());
                        }
                    } else {
                        if (callback != null) {
                            callback.onShortLinkFailed();
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onShortLinkFailed();
                    }
                }
            }

            @Override
            public void onFailure(Call<YourlsResponse> call, Throwable t) {
                if (callback != null) {
                    callback.onShortLinkFailed();
                }
            }
        });
    }

    /**
     * Recupera il client API YOURLS per operazioni personalizzate.
     *
     * @return l'interfaccia API YOURLS
     */
    public static YourlsApiInterface getYourlsApiInterface(Context context) {
        return getInternalYourlsApiInterface(context);
    }

    /**
     * Decodifica la signature token YOURLS per l'autenticazione.
     *
     * @return il token di firma decodificato
     */
    private static String getYourlsSignatureToken() {
        if (yourlsSignatureToken != null) {
            return yourlsSignatureToken;
        }

        final byte[] secret = ByteUtils.decode("".getBytes(), 0);
        final byte[] secretBytes = (new String(secret)).getBytes();
        final byte[] tokenBytes = new byte[yourlsObfuscatedToken.length];
        for (int i = 0; i < yourlsObfuscatedToken.length; i++) {
            tokenBytes[i] = (byte) (yourlsObfuscatedToken[i] ^ secretBytes[i % secretBytes.length]);
        }

        yourlsSignatureToken = new String(tokenBytes);
        return yourlsSignatureToken;
    }
}
