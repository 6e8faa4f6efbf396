// Stand-in for the Sina Weibo SDK's User: a Weibo user read from the API's JSON.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
    public String id;
    public String screen_name;
    public String gender;
    public String avatar_hd;
    public String description;

    /** Null when the text is not a JSON object. */
    public static User parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            User user = new User();
            user.id = object.optString("id");
            user.screen_name = object.optString("screen_name");
            user.gender = object.optString("gender");
            user.avatar_hd = object.optString("avatar_hd");
            user.description = object.optString("description");
            return user;
        } catch (JSONException e) {
            return null;
        }
    }
}
