package org.garvovia.fon.contact;

import java.util.Vector;

import org.garvovia.fon.util.StringUtils;

/**
 * A contact with personal details. The String fields start empty rather than null, while
 * cacheTime and birthDateYear stay null until set.
 */
public class Profile extends Contact {

    private String firstName = "";
    private String lastName = "";
    private String country = "";
    private String gender = "";
    private String email = "";
    private Long cacheTime;
    private Integer birthDateYear;

    public Profile() {; }

    public Profile(String profile) {
        String[] parts = profile.split("\u001d", -1);
        number = parts[0];
        rawNumber = parts[1];
        normalize();
        setDisplayName(parts[2]);
        setIpAddress(parts[3]);
        setSelected(StringUtils.isNotBlank(parts[4]));
        if (parts.length == 8 && parts[5] != null) {
            email = parts[5];
        }
    }

    public static Vector<Profile> parseList(String profileList) {
        Vector<Profile> result = new Vector<Profile>();
        String[] parts = profileList.split("\u001c");
        if (!StringUtils.isBlankArray(parts)) {
            for (String part : parts) {
                result.add(new Profile(part));
            }
        }
        return result;
    }

    public Integer getBirthDateYear() {
        return birthDateYear;
    }

    public void setBirthDateYear(Integer birthDateYear) {
        this.birthDateYear = birthDateYear;
    }

    public void setCacheTime(Long cacheTime) {
        this.cacheTime = cacheTime;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountry() {
        return country;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getGender() {
        return gender;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public Long getCacheTime() {
        return cacheTime;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * The form the String constructor reads back: user id, raw number, display name, address and
     * the selected mark, then, when an email is set, the email and the first and last name, since
     * the constructor reads the email only from eight fields. Blank fields are written as a space
     * so that a split keeps them.
     */
    public String toSettingsString() {
        StringBuilder builder = new StringBuilder();
        builder.append(getUserId()).append("\u001d").append(StringUtils.blankToSpace(rawNumber)).append("\u001d")
                .append(StringUtils.blankToSpace(getDisplayName())).append("\u001d")
                .append(StringUtils.blankToSpace(getIpAddress())).append("\u001d").append(isSelected() ? "1" : " ");
        if (StringUtils.isNotBlank(email)) {
            builder.append("\u001d").append(email).append("\u001d").append(StringUtils.blankToSpace(firstName))
                    .append("\u001d").append(StringUtils.blankToSpace(lastName));
        }
        return builder.toString();
    }

    @Override
    public String toString() {
        // Writes only three fields, so the String constructor, which needs at least five, cannot
        // read this output back.
        return number + "\u001d" + rawNumber + "\u001d" + getIpAddress() + "\u001d";
    }
}
