/*
 * Pairs a user id with a sub-issue id and the local folder path of one downloaded lesson. The
 * Lesson-based constructors copy the sub-issue id and take the path from the lesson, while the
 * user id comes from the argument or, in the two-argument Context form, from SessionManager's
 * current user. libraryid is set only through its setter.
 */
package br.com.ralrilia.escolasabatina.model;

import android.content.Context;

import br.com.ralrilia.escolasabatina.session.SessionManager;

public class Library {

    private Long libraryid;
    private String path;
    private Long userId;
    private Long subIssueId;

    public Library() {}

    /**
     * Copies the sub-issue id and path from another entry but not its libraryid, which stays null,
     * and puts the given user in its place.
     */
    public Library(Library library, long userId) {
        this.subIssueId = library.getSubIssueId();
        this.path = library.getPath();
        this.userId = userId;
    }

    public Library(Context context, Lesson lesson) {
        Long userId = SessionManager.getInstance(context).getCurrentUser().getUserId();
        this.subIssueId = lesson.getSubissueid();
        this.path = lesson.getFullUnzippedPath(context);
        this.userId = userId;
    }

    public Library(Context context, Lesson lesson, long userId) {
        this.subIssueId = lesson.getSubissueid();
        this.path = lesson.getFullUnzippedPath(context);
        this.userId = userId;
    }

    /**
     * isVerified picks Lesson.getFullUnzippedPathVerified over getFullUnzippedPath for the stored
     * path.
     */
    public Library(Context context, Lesson lesson, long userId, boolean isVerified) {
        this.subIssueId = lesson.getSubissueid();
        this.path = isVerified ? lesson.getFullUnzippedPathVerified(context) : lesson.getFullUnzippedPath(context);
        this.userId = userId;
    }

    public Long getSubIssueId() {
        return this.subIssueId;
    }

    public void setSubIssueId(Long subIssueId) {
        this.subIssueId = subIssueId;
    }

    public Long getUserId() {
        return this.userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getLibraryid() {
        return this.libraryid;
    }

    public void setLibraryid(Long libraryid) {
        this.libraryid = libraryid;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
