/*
 * Immutable holder of one auth reply. An error code of 0 stands for success and any other value
 * for failure, which is what hasError checks.
 */
package br.com.ralrilia.escolasabatina.model;

/**
 * Reply of the sign-in and sign-up requests: the CPB token and the jwt for Firebase, or an error
 * code with the server's message.
 */
public class AuthResult {

    private final String token;
    private final String jwt;
    private final int error;
    private final String errorMessage;

    public AuthResult(String token, String jwt, int error, String errorMessage) {
        this.token = token;
        this.jwt = jwt;
        this.error = error;
        this.errorMessage = errorMessage;
    }

    public String getToken() {
        return token;
    }

    public String getJwt() {
        return jwt;
    }

    public int getError() {
        return error;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean hasError() {
        // Any nonzero code, negative ones included, counts as an error.
        return error != 0;
    }
}
