/*
 * Declares the server's REST API for Retrofit, and ApiRequest turns it into the working
 * ApiService. Each path is relative to ApiRequest.API_URL: @Path values fill the braces, @Query
 * values become URL parameters, and @Body objects are written as JSON by the Gson converter.
 * Methods whose last parameter is a Callback are asynchronous and return void. The rest block the
 * calling thread and throw a RetrofitError on failure, so they belong off the Android main thread.
 * Several endpoints have both forms as overloads.
 */
package com.dorrador.tracknblog.api.http;

import com.dorrador.tracknblog.api.models.ActionResults;
import com.dorrador.tracknblog.api.models.ChangePass;
import com.dorrador.tracknblog.api.models.Credentials;
import com.dorrador.tracknblog.api.models.Delete;
import com.dorrador.tracknblog.api.models.FacebookFitness;
import com.dorrador.tracknblog.api.models.FacebookRequestResult;
import com.dorrador.tracknblog.api.models.FeedResults;
import com.dorrador.tracknblog.api.models.OAuthToken;
import com.dorrador.tracknblog.api.models.Paraglider;
import com.dorrador.tracknblog.api.models.SearchResults;
import com.dorrador.tracknblog.api.models.SocialUserRegister;
import com.dorrador.tracknblog.api.models.Stub;
import com.dorrador.tracknblog.api.models.Token;
import com.dorrador.tracknblog.api.models.TrainingResults;
import com.dorrador.tracknblog.api.models.UserRegister;
import com.dorrador.tracknblog.api.models.Version;
import com.dorrador.tracknblog.db.models.Contest;
import com.dorrador.tracknblog.db.models.Day;
import com.dorrador.tracknblog.db.models.Message;
import com.dorrador.tracknblog.db.models.OnlineTrack;
import com.dorrador.tracknblog.db.models.OnlineTrackImage;
import com.dorrador.tracknblog.db.models.Race;
import com.dorrador.tracknblog.db.models.Track;
import com.dorrador.tracknblog.db.models.TrainingComment;
import com.dorrador.tracknblog.db.models.User;
import com.dorrador.tracknblog.models.CheckInStatus;
import com.dorrador.tracknblog.models.Follower;
import com.dorrador.tracknblog.models.Tracker;
import com.dorrador.tracknblog.models.TrackerID;
import com.dorrador.tracknblog.models.XCPath;
import com.google.gson.JsonObject;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedByteArray;

public interface ApiService {
    /**
     * Returns the Token for the given Credentials. The interceptor adds an Authorization header
     * only once Token holds a stored value.
     */
    @POST("/user/auth")
    public Token postCredentials(@Body Credentials body);

    /**
     * Both findUser overloads, getUserFollowers and getUserFollows all call GET /user. They differ
     * only in which query keys they send.
     */
    @GET("/user")
    public SearchResults findUser(@Query("email") String email);

    @GET("/user")
    public SearchResults findUser(@Query("social_backend") String socialBackend, @Query("social_uid") String socialUid);

    @GET("/user/current_contest")
    public List<Contest> listContest();

    /**
     * Asynchronous; the Stub goes as the POST body, and the reply reaches the callback parsed by
     * Gson into a plain Object.
     */
    @POST("/user/{userID}/training/{trainingID}/email_file")
    public void sendToEmailIGS(@Path("userID") String userId, @Path("trainingID") String trainingId, @Body Stub obj, Callback<Object> callback);

    /**
     * Shares its URL with the overload below. This one blocks and sends a FacebookFitness body,
     * while that one is asynchronous and sends no body.
     */
    @POST("/user/{userID}/training/{trainingID}/share/facebook")
    public Response shareFacebookAsTraining(@Path("userID") String userId, @Path("trainingID") String trainingID, @Body FacebookFitness fitness);

    @POST("/user/{userID}/training/{trainingID}/share/facebook")
    public void shareFacebookAsTraining(@Path("userID") String userId, @Path("trainingID") String trainingID, Callback<Response> response);

    @POST("/user/{userID}/training/{trainingID}/share/twitter")
    public Response shareTwitter(@Path("userID") String userId, @Path("trainingID") String trainingID, @Body Stub obj);


    /**
     * The three disconnect calls differ only in the network segment of the path. Each sends a Stub
     * body and reports through its callback.
     */
    @POST("/user/profile/social/facebook/disconnect")
    public void disconnectUserFacebook(@Body Stub obj, Callback<Response> cl);

    @POST("/user/profile/social/twitter/disconnect")
    public void disconnectUserTwitter(@Body Stub obj, Callback<Response> cl);

    @POST("/user/profile/social/google-plus/disconnect")
    public void disconnectUserGoogle(@Body Stub obj, Callback<Response> cl);

    /**
     * The connect calls send the network's token as the body: Token for Facebook and Google,
     * OAuthToken for Twitter. Each result arrives as a FacebookRequestResult.
     */
    @POST("/user/profile/social/facebook")
    public void connectUserFacebook(@Body Token token, Callback<FacebookRequestResult> cl);

    @POST("/user/profile/social/twitter")
    public void connectUserTwitter(@Body OAuthToken token, Callback<FacebookRequestResult> cl);

    @POST("/user/profile/social/google-plus")
    public void connectUserGoogle(@Body Token code, Callback<FacebookRequestResult> cl);

    /**
     * Returns a Token, as postCredentials does; resetPassword below reuses UserRegister as its
     * body.
     */
    @POST("/user/register")
    public Token register(@Body UserRegister user);

    @POST("/user/reset_password")
    public Response resetPassword(@Body UserRegister user);

    @POST("/user/{userID}/training/{trainingID}/comment")
    public void postTrainingComment(@Path("userID") String userId, @Path("trainingID") String trainingID, @Body TrainingComment comment, Callback<TrainingComment> callback);

    @GET("/user/{userID}/training/{trainingID}/comment")
    public List<TrainingComment> getTrainingComments(@Path("userID") String userId, @Path("trainingID") String trainingID);

    /**
     * The three social logins share the SocialUserRegister body and differ only in path; each
     * returns a Token.
     */
    @POST("/user/auth/facebook")
    public
    Token postFacebookToken(@Body SocialUserRegister token);

    @POST("/user/auth/twitter")
    public
    Token postTwitterToken(@Body SocialUserRegister token);

    @POST("/user/auth/google-plus")
    public
    Token postGoogleToken(@Body SocialUserRegister token);

    @GET("/mobile_version/android")
    public void getLastVersion(Callback<Version> response);

    @GET("/user/profile")
    public User getMyProfile();

    @GET("/user/profile")
    public void getMyProfile(Callback<User> response);

    /**
     * A multipart PATCH on the same URL as changeProfile: the avatar bytes go as a part named
     * avatar instead of a JSON body.
     */
    @Multipart
    @PATCH("/user/{userID}")
    public Response uploadProfileImage(@Path("userID") String userId, @Part("avatar") TypedByteArray avatar);

    /**
     * Only the fields set in the UserRegister are sent, so this changes just those.
     */
    @PATCH("/user/{userID}")
    public User changeProfile(@Path("userID") String userId, @Body UserRegister user);

    @GET("/user/search")
    public SearchResults getSearchResults(@Query("query") String userName, @Query("page") Integer page);

    @GET("/user")
    public SearchResults getUserFollowers(@Query("follows") String userId);

    @GET("/user")
    public SearchResults getUserFollows(@Query("followed_by") String userId);

    @GET("/user/{userID}")
    public User getProfile(@Path("userID") String userId);

    @GET("/user/{userID}")
    public void getProfile(@Path("userID") String userId, Callback<User> response);

    /**
     * Sends a Delete object as the POST body, as postFollowUser does, and returns the OnlineTrack
     * the server sends back.
     */
    @POST("/user/{userID}/training/{trainingID}/like")
    public OnlineTrack postLike(@Path("userID") String userId, @Path("trainingID") String trainingID, @Body Delete delete);

    @GET("/user/{userID}/training/{trainingID}/liked_this")
    public SearchResults getUserTrainingLikes(@Path("userID") String userId, @Path("trainingID") String trainingID, @Query("page") Integer page);

    @GET("/user/{userID}/training/{trainingID}")
    public OnlineTrack getTraining(@Path("userID") String userId, @Path("trainingID") String trainingID);

    @GET("/user/{userID}/training/{trainingID}")
    public void getTraining(@Path("userID") String userId, @Path("trainingID") String trainingID, Callback<OnlineTrack> result);

    @GET("/user/{userID}/training/by_track_id/{trackID}")
    public OnlineTrack getTrainingByTrackID(@Path("userID") String userId, @Path("trackID") String trackID);

    @POST("/user/{userID}/follow")
    public void postFollowUser(@Path("userID") String userId, @Body Delete delete, Callback<Follower> response);

    @GET("/user/{userID}/training/{trainingID}/xc_route")
    public XCPath getXCRoute(@Path("userID") String userId, @Path("trainingID") String trainingID);

    /**
     * Returns the raw retrofit.client.Response, so the track body skips the Gson converter and the
     * caller reads its bytes itself.
     */
    @GET("/user/{userID}/training/{trainingID}/track")
    public retrofit.client.Response getTrainingTrack(@Path("userID") String userId, @Path("trainingID") String trainingID);

    /**
     * Either page or sport may be null and is then left out: getTrainings("7", 2, null) requests
     * /user/7/training?page=2.
     */
    @GET("/user/{userID}/training")
    public TrainingResults getTrainings(@Path("userID") String userId, @Query("page") Integer page, @Query("sport") Integer sport);

    @GET("/feed/user")
    public ActionResults getFeed(@Query("page") Integer page);

    /**
     * Longitude fills the first slot and latitude the second, joined by the comma in the path: lon
     * 30.5 and lat 50.25 give /trainings_around/30.5,50.25.
     */
    @GET("/trainings_around/{lon},{lat}")
    public FeedResults getAround(@Path("lon") double longCoord, @Path("lat") double latCoord, @Query("page") Integer page);

    @POST("/user/change_password")
    public Token changePass(@Body ChangePass pass);

    /**
     * These DELETE calls take Long IDs where most methods take Strings. deleteTraining returns the
     * reply as a plain Object.
     */
    @DELETE("/user/{userID}/training/{trainingID}/photo/{photoID}")
    public OnlineTrackImage deletePhoto(@Path("userID") Long userId, @Path("trainingID") String trainingID, @Path("photoID") Long photoId);

    @DELETE("/user/{userID}/training/{trainingID}")
    public Object deleteTraining(@Path("userID") Long userId, @Path("trainingID") Long trainingID);

    /**
     * The editPhoto and editTraining overloads differ in ID types as well as in blocking or
     * callback form, so a caller picks by both.
     */
    @PATCH("/user/{userID}/training/{trainingID}/photo/{photoID}")
    public OnlineTrackImage editPhoto(@Path("userID") Long userId, @Path("trainingID") String trainingID, @Path("photoID") Long photoId, @Body OnlineTrackImage image);

    @PATCH("/user/{userID}/training/{trainingID}/photo/{photoID}")
    public void editPhoto(@Path("userID") String userId, @Path("trainingID") String trainingID, @Path("photoID") String photoID, @Body OnlineTrackImage image, Callback<OnlineTrackImage> result);

    @PATCH("/user/{userID}/training/{trainingID}")
    public OnlineTrack editTraining(@Path("userID") String userId, @Path("trainingID") Long trainingID, @Body Track track);

    @PATCH("/user/{userID}/training/{trainingID}")
    public void editTraining(@Path("userID") String userId, @Path("trainingID") String trainingID, @Body Track track, Callback<OnlineTrack> result);

    @GET("/user/{userID}/training/{trainingID}/photo")
    public List<OnlineTrackImage> getTrainingImages(@Path("userID") String userId, @Path("trainingID") String trainingID);

    /**
     * The image goes as a byte part. order is neither a TypedOutput nor a String, so Retrofit
     * passes it through the Gson converter and sends a JSON part such as 2.
     */
    @Multipart
    @POST("/user/{userID}/training/{trainingID}/photo")
    public OnlineTrackImage uploadImage(@Path("userID") Long userId, @Path("trainingID") String trainingID, @Part("image") TypedByteArray data, @Part("order") int order);

    /**
     * The callback variant sends no order part, and its user ID is a String where uploadImage
     * takes a Long.
     */
    @Multipart
    @POST("/user/{userID}/training/{trainingID}/photo")
    public void uploadTrainingImage(@Path("userID") String userId, @Path("trainingID") String trainingID, @Part("image") TypedByteArray data, Callback<OnlineTrackImage> result);

    /**
     * The summary comes back as an untyped JsonObject, so callers read its fields by name.
     */
    @GET("/user/{userID}/training_summary")
    public JsonObject getTrainingSummary(@Path("userID") String userId);

    @GET("/user/{userID}/training_summary")
    public void getTrainingSummary(@Path("userID") String userId, Callback<JsonObject> result);

    @GET("/contest/{contestID}")
    public Contest getContest(@Path("contestID") String contestId);

    @GET("/contest/{contestID}/tasks")
    public List<Race> getTasks(@Path("contestID") String contestId);

    @GET("/user/current_task")
    public Race getCurrentTask();

    @GET("/contest/{contestID}/participants/{personID}")
    public Paraglider getParaglider(@Path("contestID") String contestId, @Path("personID") String personId);

    @GET("/contest/{contestID}/day/{date}/participants/{personID}")
    public Paraglider getParagliderDay(@Path("contestID") String contestId, @Path("date") String date, @Path("personID") String personId);

    @GET("/contest/{contestID}/day/{date}")
    public Day getDay(@Path("contestID") String contestId, @Path("date") String date);

    /**
     * The relative URL already carries mobile=true, so every call sends that fixed query
     * parameter.
     */
    @GET("/contest/{contestID}/chatroom/{date}?mobile=true")
    public List<Message> getMessages(@Path("contestID") String contestId, @Path("date") String date);

    /**
     * Retrofit sends a String part as plain text rather than through Gson, so the description goes
     * as text beside the image bytes.
     */
    @Multipart
    @POST("/contest/{contestID}/day/{dayID}/add_photo")
    public Response uploadContestImage(@Path("contestID") String contestId, @Path("dayID") String dayID, @Part("image") TypedByteArray data, @Part("description") String description);

    @GET("/time/unixtime")
    public Response getTime();

    /**
     * Sends the TrackerID as JSON; getCheckIn reads a CheckInStatus from the same path.
     */
    @POST("/contest/{contestID}/checkin")
    public Response postStartCheckIn(@Path("contestID") String contestId, @Body TrackerID trackerID);

    @GET("/contest/{contestID}/checkin")
    public CheckInStatus getCheckIn(@Path("contestID") String contestId);

    /**
     * The MultipartTypedOutput is itself a TypedOutput, so it is sent as built, with its own
     * multipart content type, and the raw response comes back unconverted.
     */
    @POST("/reports")
    public retrofit.client.Response sendReport(@Body MultipartTypedOutput data);

    @POST("/contest/{contestID}/chatroom/{date}")
    public void postMessage(@Path("contestID") String contestId, @Path("date") String date, @Body Message message, Callback<Message> result);

    /**
     * The tracker calls read, patch and create a Tracker by its string ID, and each returns the
     * server's Tracker.
     */
    @GET("/tracker/{trackerID}")
    public
    Tracker getTracker(@Path("trackerID") String trackerID);

    @PATCH("/tracker/{trackerID}")
    public
    Tracker updateTracker(@Path("trackerID") String trackerID, @Body Tracker tracker);

    @POST("/tracker")
    public
    Tracker createTracker(@Body Tracker tracker);
}
