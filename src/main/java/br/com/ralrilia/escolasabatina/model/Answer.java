/*
 * Holds one user answer keyed by issue, page and index, carrying its text, local id, type,
 * deletion and modification flags, date strings and owner, in the same shape as Annotation. Fields
 * are boxed and start null; Serializable lets Java serialization write an instance whole.
 */
package br.com.ralrilia.escolasabatina.model;

import java.io.Serializable;

public class Answer implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Integer, unlike Annotation's Long id; it stays null with the constructor that omits it.
     */
    private Integer answerid;
    private Integer issueid;
    private Integer page;
    private Integer index;
    private String content;
    private String localid;
    private String typeAnswer;
    private Boolean deleted;
    private Boolean modified;
    /**
     * date and lastSync are plain strings; no format is enforced or parsed here.
     */
    private String date;
    private String lastSync;
    private Integer status;
    private Integer os;
    private Long userid;

    public Answer(){

    }

    /**
     * Argument order is issueid, page, index, userid, unlike Annotation's index, issueid, page;
     * swapping two Integer arguments compiles without error, so check positions when calling.
     * answerid, status and os stay null.
     */
    public Answer(Integer issueid, Integer page, Integer index, Long userid, String content, String localid, String typeAnswer, Boolean deleted, Boolean modified, String date, String lastSync){
        this.issueid = issueid;
        this.page = page;
        this.index = index;
        this.userid = userid;
        this.content = content;
        this.localid = localid;
        this.typeAnswer = typeAnswer;
        this.deleted = deleted;
        this.modified = modified;
        this.date = date;
        this.lastSync = lastSync;
    }

    /**
     * Same as above with answerid first; status and os still need their setters.
     */
    public Answer(Integer answerid, Integer issueid, Integer page, Integer index, Long userid, String content, String localid, String typeAnswer, Boolean deleted, Boolean modified, String date, String lastSync){
        this.answerid = answerid;
        this.issueid = issueid;
        this.page = page;
        this.index = index;
        this.userid = userid;
        this.content = content;
        this.localid = localid;
        this.typeAnswer = typeAnswer;
        this.deleted = deleted;
        this.modified = modified;
        this.date = date;
        this.lastSync = lastSync;
    }

    public Integer getAnswerid() {
        return answerid;
    }

    public void setAnswerid(Integer answerid) {
        this.answerid = answerid;
    }

    public Integer getIssueid() {
        return issueid;
    }

    public void setIssueid(Integer issueid) {
        this.issueid = issueid;
    }

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLocalid() {
        return localid;
    }

    public void setLocalid(String localid) {
        this.localid = localid;
    }

    public String getTypeAnswer() {
        return typeAnswer;
    }

    public void setTypeAnswer(String typeAnswer) {
        this.typeAnswer = typeAnswer;
    }

    /**
     * Null until set, so callers that test it with a plain if must check for null first to avoid
     * an unboxing NullPointerException.
     */
    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public Boolean getModified() {
        return modified;
    }

    public void setModified(Boolean modified) {
        this.modified = modified;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLastSync() {
        return lastSync;
    }

    public void setLastSync(String lastSync) {
        this.lastSync = lastSync;
    }

    /**
     * No constructor sets status or os; both read null until their setters run.
     */
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getOs() {
        return os;
    }

    public void setOs(Integer os) {
        this.os = os;
    }

    public Long getUserid() {
        return userid;
    }

    public void setUserid(Long userid) {
        this.userid = userid;
    }
}
