/*
 * Stand-in for the LINE SDK (not product code): a page of LINE users and how many there are.
 */
package jp.line.android.sdk.model;

import java.util.ArrayList;
import java.util.List;

public class Users {
    public int total;
    public List<User> userList = new ArrayList<User>();
}
