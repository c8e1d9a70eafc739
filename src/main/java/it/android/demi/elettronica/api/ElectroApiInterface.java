/*
 * Declares Retrofit GET calls against the client's base URL: an update check that passes version,
 * SDK level, flavor and locale filter as query parameters, and a plugin list fetch.
 */
package it.android.demi.elettronica.api;

import retrofit2.Call;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * ElectroApiInterface
 * Interfaccia agli endpoint PHP del servizio.
 */
public interface ElectroApiInterface {
    @GET("info_electrodroid.php")
    Call<UpdateCheck> checkUpdate(@Query("cv") int versionCode,
                                  @Query("sv") int sdkVersion,
                                  @Query("v") String flavor,
                                  @Query("l") String localeFilter);

    @GET("p_list.php")
    Call<Plugins> getPlugins(@Query("p_list") int flags);

    /**
     * Sends no p_list parameter at all.
     */
    @GET("p_list.php")
    Call<Plugins> getPlugins();
}
