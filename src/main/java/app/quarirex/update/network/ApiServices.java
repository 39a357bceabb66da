/*
 * Declares the login call for Retrofit: a form-encoded POST to "login", relative to the base URL,
 * whose only field is the password.
 */
package app.quarirex.update.network;

import app.quarirex.update.models.ApiResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiServices {

    @FormUrlEncoded
    @POST("login")
    Call<ApiResponse> requestForLoginAPI(@Field("password") String password);
}
