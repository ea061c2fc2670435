/*
 * Declares one call: a GET of an event's details by id, which returns the raw body for the caller
 * to parse.
 */
package apps.corbelbiz.nevendo.demo.api;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface APIInterface {
    @GET("api/m1/events/{event_id}/")
    Call<ResponseBody> getEventDetails(@Path("event_id") String eventId);
}
