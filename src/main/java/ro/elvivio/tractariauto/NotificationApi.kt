package ro.elvivio.tractariauto

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The notification server: it delivers title, body, requestId and clientId as a data message to the token.
 */
interface NotificationApi {
    @FormUrlEncoded
    @POST("send")
    fun sendNotification(
        @Field("token") token: String,
        @Field("title") title: String,
        @Field("body") body: String,
        @Field("requestId") requestId: String,
        @Field("clientId") clientId: String
    ): Call<ResponseBody>
}
