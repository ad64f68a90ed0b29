/*
 * Stand-in for the LINE SDK (not product code): the LINE social API of the signed-in member,
 * answered from the stand-in store.
 */
package jp.line.android.sdk.api;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import jp.line.android.sdk.exception.LineSdkApiError;
import jp.line.android.sdk.exception.LineSdkApiException;
import jp.line.android.sdk.exception.LineSdkApiServerError;
import jp.line.android.sdk.login.LineAuthManager;
import jp.line.android.sdk.model.AccessToken;
import jp.line.android.sdk.model.Profile;
import jp.line.android.sdk.model.User;
import jp.line.android.sdk.model.Users;
import standin.Store;

public class ApiClient {
    private final LineAuthManager authManager;

    public ApiClient(LineAuthManager authManager) {
        this.authManager = authManager;
    }

    /** The member of the kept access token; a token the server does not know is refused as expired. */
    private String me(Store store) throws LineSdkApiException {
        AccessToken token = authManager.getAccessToken();
        if (token == null) {
            throw new LineSdkApiException(0, LineSdkApiError.NOT_FOUND_ACCESS_TOKEN, null);
        }
        String mid = store.lineTokens.get(token.accessToken);
        if (mid == null) {
            throw new LineSdkApiException(401, LineSdkApiError.SERVER_ERROR,
                    new LineSdkApiServerError(401, "The access token is expired."));
        }
        return mid;
    }

    public ApiRequestFuture<Profile> getMyProfile(ApiRequestFutureListener<Profile> listener) {
        return Requests.run(new Callable<Profile>() {
            @Override
            public Profile call() throws Exception {
                Store store = Requests.store();
                JsonObject u = store.users.get(me(store));
                return new Profile(u.get("mid").getAsString(), u.get("displayName").getAsString(),
                        u.get("pictureUrl").getAsString(), u.get("statusMessage").getAsString());
            }
        }, listener);
    }

    /** LINE friends, display of them from start (1-based). */
    public ApiRequestFuture<Users> getFriends(final int start, final int display, ApiRequestFutureListener<Users> listener) {
        return friends(start, display, false, listener);
    }

    /** LINE friends who play this game. */
    public ApiRequestFuture<Users> getGameFriends(final int start, final int display, ApiRequestFutureListener<Users> listener) {
        return friends(start, display, true, listener);
    }

    private ApiRequestFuture<Users> friends(final int start, final int display, final boolean players,
            ApiRequestFutureListener<Users> listener) {
        return Requests.run(new Callable<Users>() {
            @Override
            public Users call() throws Exception {
                Store store = Requests.store();
                List<String> mids = new ArrayList<String>();
                for (String f : store.friends.get(me(store))) {
                    if (!players || store.players.contains(f)) {
                        mids.add(f);
                    }
                }
                Users page = users(store, mids.subList(Math.min(Math.max(start - 1, 0), mids.size()),
                        Math.min(Math.max(start - 1, 0) + display, mids.size())));
                page.total = mids.size();
                return page;
            }
        }, listener);
    }

    public ApiRequestFuture<Users> getProfiles(final List<String> mids, ApiRequestFutureListener<Users> listener) {
        return Requests.run(new Callable<Users>() {
            @Override
            public Users call() throws Exception {
                Store store = Requests.store();
                me(store);
                List<String> known = new ArrayList<String>(mids);
                known.retainAll(store.users.keySet());
                Users users = users(store, known);
                users.total = known.size();
                return users;
            }
        }, listener);
    }

    /** Sends a message from the template to each of the member's friends in to. */
    public ApiRequestFuture<String> sendMessage(final List<String> to, final String templateId,
            final Map<String, String> msg, ApiRequestFutureListener<String> listener) {
        return Requests.run(new Callable<String>() {
            @Override
            public String call() throws Exception {
                Store store = Requests.store();
                String from = me(store);
                for (String mid : to) {
                    if (!store.friends.get(from).contains(mid)) {
                        throw new LineSdkApiException(400, LineSdkApiError.SERVER_ERROR,
                                new LineSdkApiServerError(400, "not a friend: " + mid));
                    }
                }
                for (String mid : to) {
                    JsonObject m = new JsonObject();
                    m.addProperty("from", from);
                    m.addProperty("to", mid);
                    m.addProperty("templateId", templateId);
                    m.addProperty("text", msg.get("text"));
                    store.messages.add(m);
                }
                return "OK";
            }
        }, listener);
    }

    private static Users users(Store store, List<String> mids) {
        Users users = new Users();
        for (String mid : mids) {
            JsonObject u = store.users.get(mid);
            User user = new User();
            user.mid = mid;
            user.displayName = u.get("displayName").getAsString();
            user.pictureUrl = u.get("pictureUrl").getAsString();
            user.statusMessage = u.get("statusMessage").getAsString();
            users.userList.add(user);
        }
        return users;
    }
}
