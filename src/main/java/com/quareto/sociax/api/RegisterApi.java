/*
 * Checks a user name and creates an account through the Oauth endpoints. Neither method passes the
 * reply through Api.ok. checkUserName parses the reply into a JSONObject whose status the caller
 * reads. register returns the reply text synchronously, so a taken name or a refused registration
 * comes back as a result rather than as an error.
 */
package com.quareto.sociax.api;

import com.quareto.sociax.t4.model.ModelRegister;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;
import com.quareto.sociax.thinksnsbase.exception.ApiException;

import org.json.JSONObject;

import java.util.concurrent.Callable;

/** Registering a new account. */
public class RegisterApi {

    /** Whether a name may be taken: the reply (status 1 when it may, else msg) as a JSONObject. */
    public void checkUserName(final String name, ApiCallbacks.ResultCallback callback) {
        Api.async(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return new JSONObject(Api.get("Oauth", "checkUserName", "uname", name));
            }
        }, callback);
    }

    /**
     * Creates the account: the reply text, with uid, oauth_token and oauth_token_secret when status
     * is 1, else a message.
     */
    public Object register(ModelRegister model) throws ApiException {
        // Blocks the calling thread; each ModelRegister value is sent as its getter returns it,
        // and the caller reads uid and the two tokens out of the returned text.
        return Api.post("Oauth", "register", "phone", model.getPhone(), "code", model.getCode(),
                "uname", model.getUsername(), "sex", model.getSex(), "location", model.getLocation(),
                "province", model.getProvince(), "city", model.getCity(), "area", model.getArea(),
                "school", model.getSchool(), "avatar_url", model.getAvatarUrl(),
                "avatar_width", model.getAvatarW(), "avatar_height", model.getAvatarH());
    }
}
