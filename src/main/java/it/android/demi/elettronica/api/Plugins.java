package it.android.demi.elettronica.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Plugins - risposta JSON di p_list.php: {"last_update": ms, "p_list": [{"name", "auth", "icon",
 * "desc", "pkg", "urld", "min_sdk", "min_edv"}, ...]}.
 */
public class Plugins {
    @SerializedName("last_update")
    private long lastUpdate;

    @SerializedName("p_list")
    private List<PList> pList;

    public long        getLastUpdate() { return lastUpdate; }
    public List<PList> getPList()      { return pList; }

    /** Un plugin installabile. */
    public static class PList {
        @SerializedName("name")
        private String name;

        @SerializedName("auth")
        private String auth;

        @SerializedName("icon")
        private String icon;

        @SerializedName("desc")
        private String desc;

        @SerializedName("pkg")
        private String pkg;

        @SerializedName("urld")
        private String urld;

        @SerializedName("min_sdk")
        private int minSdk;

        @SerializedName("min_edv")
        private int minEdv;

        /** Not in the JSON: set from the package manager when the list loads. */
        private transient boolean installed;

        public String  getName()   { return name; }
        public String  getAuth()   { return auth; }
        public String  getIcon()   { return icon; }
        public String  getDesc()   { return desc; }
        public String  getPkg()    { return pkg; }
        public String  getUrld()   { return urld; }
        public int     getMinSdk() { return minSdk; }
        public int     getMinEdv() { return minEdv; }
        public boolean isInstalled() { return installed; }
        public void    setInstalled(boolean installed) { this.installed = installed; }
    }
}
