/*
 * Maps the shortener's JSON reply into plain fields through Gson's @SerializedName keys, with the
 * nested link details held in UrlData. YourlsApiClient counts a call as successful only when
 * getStatus equals "success", ignoring case, and getShortUrl is non-null.
 */
package it.android.demi.elettronica.api;

import com.google.gson.annotations.SerializedName;

/**
 * YourlsResponse — modello per la risposta JSON di YOURLS.
 *
 * Rappresenta la struttura di una risposta MINIMAL da YOURLS quando format=json:
 * {
 *   "status": "success",
 *   "message": "text",
 *   "statusCode": 200,
 *   "title": "title"
 * }
 */
public class YourlsResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    /**
     * This is a primitive int, so a reply without statusCode leaves 0, while the String fields
     * stay null.
     */
    @SerializedName("statusCode")
    private int statusCode;

    @SerializedName("title")
    private String title;

    /**
     * This key is absent from the minimal reply shape above; when it is missing the field stays
     * null and the client reports failure.
     */
    @SerializedName("shorturl")
    private String shortUrl;

    /**
     * The top-level url key holds an object, while inside UrlData the same key name carries the
     * long URL as a string.
     */
    @SerializedName("url")
    private UrlData urlData;

    public String getMessage() {
        return message;
    }

    public String getShortUrl() {
        return shortUrl;
    }

    public String getStatus() {
        return status;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getTitle() {
        return title;
    }

    public UrlData getUrlData() {
        return urlData;
    }

    /**
     * Dati relativi all'URL (struttura annidata nella risposta YOURLS).
     */
    public static class UrlData {
        @SerializedName("keyword")
        private String keyword;

        @SerializedName("url")
        private String longUrl;

        @SerializedName("title")
        private String title;

        @SerializedName("date")
        private String date;

        @SerializedName("ip")
        private String ip;

        public String getDate() {
            return date;
        }

        public String getIp() {
            return ip;
        }

        public String getKeyword() {
            return keyword;
        }

        public String getLongUrl() {
            return longUrl;
        }

        public String getTitle() {
            return title;
        }
    }
}
