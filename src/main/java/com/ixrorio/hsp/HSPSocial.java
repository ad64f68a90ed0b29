/*
 * Static entry points for the member's social graph. Each one builds its request from HSPCore's
 * member parameters and sends it with HSPApi.call. Follow and block first hand the result to their
 * own callback. On success they then tell the registered static listeners: the requested members
 * go to the add listeners, and any members the server reports as unblocked or unfollowed go to the
 * matching remove listeners. The query and friend calls turn the JSON reply into a map or list and
 * call back with it whatever the result. Listeners are only ever added.
 */
package com.ixrorio.hsp;

import com.ixrorio.hsp.core.HSPApi;
import com.ixrorio.hsp.social.SocialFriendProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The member's relations: whom it follows and blocks, the IdP ids of members and the members of
 * IdP ids, and its friends at social IdPs. Follows and blocks tell their listeners.
 */
public final class HSPSocial {
    /**
     * Copy-on-write lists let listeners be registered while another thread iterates them, without
     * a ConcurrentModificationException. Each add copies the whole list, which suits rare
     * registration and frequent firing.
     */
    private static final List<HSPAddFollowingListener> followAdded = new CopyOnWriteArrayList<HSPAddFollowingListener>();
    private static final List<HSPRemoveFollowingListener> followRemoved = new CopyOnWriteArrayList<HSPRemoveFollowingListener>();
    private static final List<HSPAddBlockingListener> blockAdded = new CopyOnWriteArrayList<HSPAddBlockingListener>();
    private static final List<HSPRemoveBlockingListener> blockRemoved = new CopyOnWriteArrayList<HSPRemoveBlockingListener>();

    public enum GlobalIdp {
        FRIEND_IDP_FACEBOOK, FRIEND_IDP_GOOGLEPLUS
    }

    public interface HSPAddFollowingListener {
        void onFollowingAdd(List<Long> memberNos);
    }

    public interface HSPRemoveFollowingListener {
        void onFollowingRemove(List<Long> memberNos);
    }

    public interface HSPAddBlockingListener {
        void onBlockingAdd(List<Long> memberNos);
    }

    public interface HSPRemoveBlockingListener {
        void onBlockingRemove(List<Long> memberNos);
    }

    public interface HSPFollowMembersCB {
        void onMembersFollow(List<Long> memberNos, HSPResult result);
    }

    public interface HSPBlockMembersCB {
        void onMembersBlock(List<Long> memberNos, HSPResult result);
    }

    public interface HSPQueryIdpIdsCB {
        void onOauthIDsReceive(Map<Long, String> idpIds, HSPResult result);
    }

    public interface HSPQueryHSPMemeberNosCB {
        void onHSPMemberNosReceive(Map<String, Long> memberNos, HSPResult result);
    }

    public interface HSPLoadFriendsCB {
        void onCompletion(List<SocialFriendProfile> friends, HSPResult result);
    }

    private HSPSocial() {
    }

    /**
     * Duplicates are not checked, so adding the same listener twice makes it fire twice per event.
     * The same holds for the other three add methods.
     */
    public static void addFollowingAddListener(HSPAddFollowingListener l) {
        followAdded.add(l);
    }

    public static void addFollowingRemoveListener(HSPRemoveFollowingListener l) {
        followRemoved.add(l);
    }

    public static void addBlockingAddListener(HSPAddBlockingListener l) {
        blockAdded.add(l);
    }

    public static void addBlockingRemoveListener(HSPRemoveBlockingListener l) {
        blockRemoved.add(l);
    }

    /**
     * Adds the numbers, joined by HSPProfile.join, as one memberNos parameter on top of the
     * member's base parameters.
     */
    private static Map<String, String> members(List<?> memberNos) {
        Map<String, String> params = HSPCore.getInstance().memberParams();
        params.put("memberNos", HSPProfile.join(memberNos));
        return params;
    }

    /** Follows the members; following one it blocked unblocks it. */
    public static void followMembers(final List<Long> memberNos, final HSPFollowMembersCB callback) {
        HSPApi.call("social/follow", members(memberNos), new HSPApi.Callback() {
            @Override
            public void onResult(JSONObject data, HSPResult result) {
                // The caller's callback runs before any listener, and it runs on failure too. It
                // gets the list that was passed in, not one from the server. The callback is
                // called without a null check.
                callback.onMembersFollow(memberNos, result);
                if (result.isSuccess()) {
                    // Following a blocked member unblocks it on the server, and the reply lists
                    // those members under "unblocked". They go to the block-remove listeners so
                    // that block lists stay in step.
                    List<Long> unblocked = longs(data.optJSONArray("unblocked"));
                    // Add listeners get the whole requested list. For example, following [5, 7]
                    // where 7 was blocked fires onFollowingAdd([5, 7]) and then
                    // onBlockingRemove([7]).
                    for (HSPAddFollowingListener l : followAdded) {
                        l.onFollowingAdd(memberNos);
                    }
                    // The remove listeners fire only when the server named at least one member.
                    if (!unblocked.isEmpty()) {
                        for (HSPRemoveBlockingListener l : blockRemoved) {
                            l.onBlockingRemove(unblocked);
                        }
                    }
                }
            }
        });
    }

    /** Blocks the members; blocking one it followed unfollows it. */
    public static void blockMembers(final List<Long> memberNos, final HSPBlockMembersCB callback) {
        HSPApi.call("social/block", members(memberNos), new HSPApi.Callback() {
            @Override
            public void onResult(JSONObject data, HSPResult result) {
                // Mirrors followMembers with the roles swapped. Blocking a followed member reports
                // it as unfollowed to the follow-remove listeners, after the block-add listeners
                // have seen the full requested list.
                callback.onMembersBlock(memberNos, result);
                if (result.isSuccess()) {
                    List<Long> unfollowed = longs(data.optJSONArray("unfollowed"));
                    for (HSPAddBlockingListener l : blockAdded) {
                        l.onBlockingAdd(memberNos);
                    }
                    if (!unfollowed.isEmpty()) {
                        for (HSPRemoveFollowingListener l : followRemoved) {
                            l.onFollowingRemove(unfollowed);
                        }
                    }
                }
            }
        });
    }

    /**
     * A null array gives an empty list. Entries that are not numbers become 0 through optLong, so
     * the list length always matches the array.
     */
    private static List<Long> longs(JSONArray a) {
        List<Long> out = new ArrayList<Long>();
        for (int i = 0; a != null && i < a.length(); i++) {
            out.add(a.optLong(i));
        }
        return out;
    }

    /** The IdP id of each member that has one. */
    public static void queryIdpIds(List<Long> memberNos, final HSPQueryIdpIdsCB callback) {
        HSPApi.call("social/idpIds", members(memberNos), new HSPApi.Callback() {
            @Override
            public void onResult(JSONObject data, HSPResult result) {
                Map<Long, String> ids = new HashMap<Long, String>();
                // Each top-level key of the reply is read as a member number. Long.valueOf throws
                // NumberFormatException for a key that is not a decimal number, and the callback
                // is then not reached.
                for (Iterator<String> keys = data.keys(); keys.hasNext();) {
                    String key = keys.next();
                    // Members without an IdP id are absent from the map rather than mapped to
                    // null.
                    ids.put(Long.valueOf(key), data.optString(key));
                }
                callback.onOauthIDsReceive(ids, result);
            }
        });
    }

    /** The member of each IdP id (such as a LINE mid) that belongs to one; never a null map. */
    public static void queryHSPMemberNos(List<String> idpIds, final HSPQueryHSPMemeberNosCB callback) {
        Map<String, String> params = HSPCore.getInstance().memberParams();
        params.put("idpIds", HSPProfile.join(idpIds));
        HSPApi.call("social/memberNos", params, new HSPApi.Callback() {
            @Override
            public void onResult(JSONObject data, HSPResult result) {
                // The map is built fresh for every reply, so the callback gets an empty map rather
                // than null when the reply has no keys, including on failure.
                Map<String, Long> nos = new HashMap<String, Long>();
                for (Iterator<String> keys = data.keys(); keys.hasNext();) {
                    String key = keys.next();
                    // Values that are not numbers become 0 through optLong.
                    nos.put(key, data.optLong(key));
                }
                callback.onHSPMemberNosReceive(nos, result);
            }
        });
    }

    /** The member's friends at the social IdP, count of them from offset. */
    public static void loadFriends(GlobalIdp idp, int offset, int count, final HSPLoadFriendsCB callback) {
        Map<String, String> params = HSPCore.getInstance().memberParams();
        // Any idp other than FACEBOOK is sent as "google".
        params.put("idp", idp == GlobalIdp.FRIEND_IDP_FACEBOOK ? "facebook" : "google");
        params.put("offset", String.valueOf(offset));
        params.put("count", String.valueOf(count));
        HSPApi.call("social/friends", params, new HSPApi.Callback() {
            @Override
            public void onResult(JSONObject data, HSPResult result) {
                List<SocialFriendProfile> friends = new ArrayList<SocialFriendProfile>();
                JSONArray list = data.optJSONArray("friends");
                for (int i = 0; list != null && i < list.length(); i++) {
                    // Each element is expected to be a JSON object. optString fills any missing
                    // field with an empty string.
                    JSONObject f = list.optJSONObject(i);
                    friends.add(new SocialFriendProfile(f.optString("socialId"), f.optString("nickname"), f.optString("photoUrl")));
                }
                callback.onCompletion(friends, result);
            }
        });
    }
}
