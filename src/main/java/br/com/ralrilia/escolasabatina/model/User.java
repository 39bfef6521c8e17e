/*
 * Mutable bean for a user record. The no-argument constructor leaves every field empty for the
 * setters to fill, while the four-argument one sets the sign-up values and leaves the id, session
 * and flags unset. The session, session key, active flag and Firebase uid are set only through
 * setters.
 */
package br.com.ralrilia.escolasabatina.model;

/**
 * A member of the "user" table, with the CPB session and the Firebase uid of the signed-in user.
 */
public class User {

    /**
     * Boxed, so it stays null until a stored record supplies an id.
     */
    private Long userId;
    private String firstName;
    private String lastName;
    private String email;
    private String password;
    private String session;
    private String sessionKey;
    private boolean isActive;
    private String firebaseUid;

    public User() {
    }

    public User(String firstName, String lastName, String email, String password) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.password = password;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * First and last name joined by a space; a missing part is left out.
     */
    public String getFullName() {
        StringBuilder name = new StringBuilder();
        // Example: first "X" and last "Y" give "X Y"; first null and last "Y" give "Y" with no
        // leading space; an empty last name is skipped, so first "X" alone gives "X".
        if (firstName != null) name.append(firstName);
        if (lastName != null && !lastName.isEmpty()) {
            // The space is added only when something comes before it, so an empty first name
            // leaves no leading space either.
            if (name.length() > 0) name.append(' ');
            name.append(lastName);
        }
        return name.toString();
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public void setFirebaseUid(String firebaseUid) {
        this.firebaseUid = firebaseUid;
    }
}
