/*
 * Holds one page of friends, a total and a list of profiles, with getters only. The static type
 * gives the class as a reflection Type.
 */
package com.linecorp.game.authadapter.android.domain;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of LINE friends from the /Chgw/v1/friends answers.
 */
public class InnerFriendsList {
    private int total;
    private List<InnerProfile> friends;

    public int getTotal() {
        return total;
    }

    public List<InnerProfile> getFriends() {
        return friends;
    }

    public static final Type type = InnerFriendsList.class;

    public static InnerFriendsList createEmpty() {
        InnerFriendsList l = new InnerFriendsList();
        // createEmpty gives total 0 and an empty list, whereas a plain new instance has a null
        // list.
        l.friends = new ArrayList<InnerProfile>();
        return l;
    }
}
