/* Stand-in for Google+'s Person: the signed-in account's profile as People.getCurrentPerson gives
 * it (name, image, birthday, gender; a missing part reads as null or has...() false). */
package com.google.android.gms.plus.model.people;

public class Person {
    private final Name name;
    private final Image image;
    private final String birthday;
    private final Integer gender;

    public Person(Name name, Image image, String birthday, Integer gender) {
        this.name = name;
        this.image = image;
        this.birthday = birthday;
        this.gender = gender;
    }

    public boolean hasName() {
        return name != null;
    }

    public Name getName() {
        return name;
    }

    public Image getImage() {
        return image;
    }

    /** ISO date "yyyy-MM-dd", or null when the profile does not show it. */
    public String getBirthday() {
        return birthday;
    }

    public boolean hasGender() {
        return gender != null;
    }

    public int getGender() {
        return gender != null ? gender : Gender.OTHER;
    }

    public static class Name {
        private final String givenName;
        private final String familyName;

        public Name(String givenName, String familyName) {
            this.givenName = givenName;
            this.familyName = familyName;
        }

        public String getGivenName() {
            return givenName;
        }

        public String getFamilyName() {
            return familyName;
        }
    }

    public static class Image {
        private final String url;

        public Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    public static final class Gender {
        public static final int MALE = 0;
        public static final int FEMALE = 1;
        public static final int OTHER = 2;

        private Gender() {
        }
    }
}
