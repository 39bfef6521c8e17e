/*
 * Immutable snapshot of a stored session. The five values are fixed in the constructor, and only
 * the two flags have getters.
 */
package br.com.ralrilia.escolasabatina.model;

/**
 * The session as UserManager stores it: tokens, Firebase uid and the sign-in flags.
 */
public class UserSession {

    private final String token;
    private final String jwt;
    private final String uid;
    private final boolean autoSignIn;
    private final boolean anonymous;

    /**
     * Argument order is token, jwt, uid, then the two flags. The three strings share a type, so
     * the compiler does not catch a swap.
     */
    public UserSession(String token, String jwt, String uid, boolean autoSignIn, boolean anonymous) {
        this.token = token;
        this.jwt = jwt;
        this.uid = uid;
        this.autoSignIn = autoSignIn;
        this.anonymous = anonymous;
    }

    public boolean isAutoSignIn() {
        return autoSignIn;
    }

    public boolean getAnonymous() {
        return anonymous;
    }
}
