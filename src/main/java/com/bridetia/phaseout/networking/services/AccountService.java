package com.bridetia.phaseout.networking.services;

import com.bridetia.phaseout.networking.BodyProp;
import com.bridetia.phaseout.networking.models.User;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The signed-in user's own account. AuthenticationInterceptor stores the login answers and caches
 * the User answers of the link, email, password and username calls.
 */
public interface AccountService {

    /**
     * 401 for a wrong username or password.
     */
    @POST("account/login")
    Call<LoginResponse> logIn(@Body SignInRequest request);

    /**
     * 409 with {"error": message} when refused.
     */
    @POST("account/signup")
    Call<LoginResponse> signUp(@Body SignInRequest request);

    @POST("account/loginFacebook")
    Call<LoginResponse> logInFacebook(@Body @BodyProp("accessToken") String fbAccessToken);

    @POST("account/loginTwitter")
    Call<LoginResponse> logInTwitter(@Body TwitterRequest request);

    @POST("account/logout")
    Call<Void> logout();

    /**
     * 404 when no account has the email.
     */
    @POST("account/forgotPassword")
    Call<Void> forgotPassword(@Body @BodyProp("email") String email);

    /**
     * oldPassword is null when the account has no password yet; 401 when it is wrong.
     */
    @POST("account/changePassword")
    Call<User> changePassword(@Body PasswordRequest request);

    /**
     * 409 when the name is taken.
     */
    @POST("account/setUserName")
    Call<User> setUserName(@Body @BodyProp("userName") String userName);

    /**
     * 409 when another account has the email.
     */
    @POST("account/updateEmail")
    Call<User> updateEmail(@Body @BodyProp("email") String email);

    @POST("account/removeEmail")
    Call<User> removeEmail();

    /**
     * 409 when the Facebook account belongs to another user.
     */
    @POST("account/linkFacebook")
    Call<User> linkFacebook(@Body @BodyProp("accessToken") String fbAccessToken);

    @POST("account/unlinkFacebook")
    Call<User> unlinkFacebook();

    /**
     * 409 when the Twitter account belongs to another user.
     */
    @POST("account/linkTwitter")
    Call<User> linkTwitter(@Body TwitterRequest request);

    @POST("account/unlinkTwitter")
    Call<User> unlinkTwitter();

    /**
     * The interceptor also reads "accessToken" from this answer.
     */
    class LoginResponse {
        private User user;

        public User getUser() {
            return user;
        }
    }

    class SignInRequest {
        private String userName;
        private String password;
        private String email;

        public SignInRequest(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }

        public SignInRequest(String userName, String password, String email) {
            this(userName, password);
            this.email = email;
        }
    }

    class PasswordRequest {
        private String oldPassword;
        private String newPassword;

        public PasswordRequest(String oldPassword, String newPassword) {
            this.oldPassword = oldPassword;
            this.newPassword = newPassword;
        }
    }

    class TwitterRequest {
        private String token;
        private String secret;

        public TwitterRequest(String token, String secret) {
            this.token = token;
            this.secret = secret;
        }
    }
}
