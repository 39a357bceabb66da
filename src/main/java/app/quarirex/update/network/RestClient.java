/*
 * Builds a new Retrofit client with Gson conversion on every getInstance call, with its base URL
 * taken from the saved preferences.
 */
package app.quarirex.update.network;

import app.quarirex.update.UserPreferences;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestClient {

    private final ApiServices apiServices;

    private RestClient(String baseUrl) {
        apiServices = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiServices.class);
    }

    /**
     * Built on the "base_url" that SplashActivity saved from the pastebin document.
     */
    public static RestClient getInstance() {
        // Needs UserPreferences to have been given a context already. Retrofit's baseUrl rejects
        // an empty or malformed "base_url".
        return new RestClient(UserPreferences.getInstance(null).getString("base_url", ""));
    }

    public ApiServices getApiServices() {
        return apiServices;
    }
}
