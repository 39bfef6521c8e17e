/*
 * Immutable holder of a profile reply. All six values are fixed by the constructor, and only the
 * four profile fields have getters.
 */
package br.com.ralrilia.escolasabatina.model;

/**
 * The user's profile from the passport getter, or an error code with its message.
 */
public class GetResult {

    private final String id;
    private final String email;
    private final String nome;
    private final String sobrenome;
    private final int code;
    private final String message;

    /**
     * Parameter order matters: id, email, nome, sobrenome, then code and message. Swapping two of
     * the strings still compiles.
     */
    public GetResult(String id, String email, String nome, String sobrenome, int code, String message) {
        this.id = id;
        this.email = email;
        this.nome = nome;
        this.sobrenome = sobrenome;
        this.code = code;
        this.message = message;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getNome() {
        return nome;
    }

    public String getSobrenome() {
        return sobrenome;
    }
}
