/*
 * Gson reads the Graph reply into this tree: the profile fields map directly, while the picture
 * URL sits two levels down, under picture, then data, then url. A caller reaches it through
 * getFacebookPicture().getFacebookData().getUrl(), and either intermediate object is null when the
 * reply lacks it. There are no setters, so values come only from deserialization.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.SerializedName;

/**
 * The Facebook Graph "me" reply. Its keys are Facebook's own snake_case names, not PascalCase.
 */
public class FacebookGraphUser {

    @SerializedName("id")
    private String id;
    @SerializedName("email")
    private String email;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("gender")
    private String gender;
    /**
     * Birthday stays as the raw string from the reply, and nothing here parses it.
     */
    @SerializedName("birthday")
    private String birthday;
    @SerializedName("picture")
    private FacebookPicture facebookPicture;

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getGender() {
        return gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public FacebookPicture getFacebookPicture() {
        return facebookPicture;
    }

    /**
     * The "picture" object, which wraps the image in a "data" object.
     */
    public static class FacebookPicture {

        @SerializedName("data")
        private FacebookData facebookData;

        public FacebookData getFacebookData() {
            return facebookData;
        }
    }

    public static class FacebookData {

        @SerializedName("url")
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
