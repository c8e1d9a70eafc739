/*
 * Holds the update-check reply, which Gson fills by matching each @SerializedName key to a field.
 * Every field uses a wrapper or reference type, so a key missing from the JSON stays null and the
 * getter returns that null. Only the nested Announce turns a missing id or expiry into 0.
 */
package it.android.demi.elettronica.api;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

/**
 * UpdateCheck - risposta JSON di info_electrodroid.php.
 */
public class UpdateCheck {
    @SerializedName("version")
    private String version;

    /**
     * This is an Integer rather than an int, so callers must check it for null before unboxing it
     * or comparing it with a version code.
     */
    @SerializedName("version_int")
    private Integer versionInt;

    @SerializedName("announce")
    private Announce announce;

    @SerializedName("force_update")
    private Boolean forceUpdate;

    @SerializedName("force_version_int")
    private Integer forceVersionInt;

    @SerializedName("enable_everycirc")
    private Boolean enableEverycirc;

    public String              getVersion()         { return version; }
    public Integer             getVersionInt()      { return versionInt; }
    public Announce            getAnnounce()        { return announce; }
    public Boolean             getForceUpdate()     { return forceUpdate; }
    public Integer             getForceVersionInt() { return forceVersionInt; }
    public Boolean             getEnableEverycirc() { return enableEverycirc; }

    /** Annuncio remoto. */
    public static class Announce {
        @SerializedName("id")
        private Integer id;

        @SerializedName("expiry")
        private Long expiry;

        @SerializedName("message")
        private String message;

        @SerializedName("btn_text")
        private String btn_text;

        @SerializedName("btn_uri")
        private String btn_uri;

        /**
         * A missing expiry becomes 0 here, which avoids the NullPointerException that unboxing
         * null would throw.
         */
        public long    getExpiry() { return (expiry == null) ? 0 : expiry; }
        public int     getId()     { return (id == null) ? 0 : id; }
        public String  getMessage(){ return message; }
        public String  getBtn_text()  { return btn_text; }
        public String  getBtn_uri()   { return btn_uri; }

        @Override
        public String toString() {
            // Uses Locale.US for stable digits and reads the raw fields, so a missing id or expiry
            // prints as null, not as 0.
            return String.format(java.util.Locale.US,
                    "Announce[%d]: \"%s\" [%s (%s)] ex=%d",
                    id, message, btn_text, btn_uri, expiry);
        }
    }
}
