/*
 * Holds one user annotation tied to an issue, page and index, with its content, local id, type,
 * deletion and modification flags, date and last-sync text, and owner. It implements Serializable,
 * so Java serialization can write an instance whole; all fields are boxed, so anything a
 * constructor or setter did not assign stays null.
 */
package br.com.ralrilia.escolasabatina.model;

import java.io.Serializable;

public class Annotation implements Serializable {

    /**
     * Declared explicitly so the stream identifier does not depend on the computed default, which
     * shifts when members change.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Long here, while Answer uses Integer for its id, so the two models' ids are not
     * interchangeable without conversion.
     */
    private Long annotationid;
    private Integer index;
    private Integer issueid;
    private Integer page;
    private String content;
    private String localid;
    private String typeAnnotation;
    private Boolean deleted;
    private Boolean modified;
    private String date;
    private String lastSync;
    private Integer status;
    private Integer os;
    private Long userid;

    public Annotation(){

    }

    /**
     * Stores pageOn in index, not in page, leaving page, issueid and every other field null.
     */
    public Annotation(String content, Integer pageOn, String localid){
        this.content = content;
        this.index = pageOn;
        this.localid = localid;
    }

    /**
     * Sets every field except status and os, which only their setters assign.
     */
    public Annotation(Long annotationid, Integer index, Integer issueid, Integer page, Long userid, String content, String localid, String typeAnnotation, Boolean deleted, Boolean modified, String date, String lastSync){
        this.annotationid = annotationid;
        this.index = index;
        this.issueid = issueid;
        this.page = page;
        this.userid = userid;
        this.content = content;
        this.localid = localid;
        this.typeAnnotation = typeAnnotation;
        this.deleted = deleted;
        this.modified = modified;
        this.date = date;
        this.lastSync = lastSync;
    }

    /**
     * Same as the previous constructor minus annotationid, which stays null; the argument order
     * index, issueid, page, userid differs from Answer's issueid, page, index.
     */
    public Annotation(Integer index, Integer issueid, Integer page, Long userid,
                      String content,
                      String localid,
                      String typeAnnotation,
                      Boolean deleted,
                      Boolean modified,
                      String date,
                      String lastSync){

        this.index = index;
        this.issueid = issueid;
        this.page = page;
        this.userid = userid;
        this.content = content;
        this.localid = localid;
        this.typeAnnotation = typeAnnotation;
        this.deleted = deleted;
        this.modified = modified;
        this.date = date;
        this.lastSync = lastSync;
    }

    public Long getAnnotationid() {
        return annotationid;
    }

    public void setAnnotationid(Long annotationid) {
        this.annotationid = annotationid;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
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

    public String getTypeAnnotation() {
        return typeAnnotation;
    }

    public void setTypeAnnotation(String type) {
        this.typeAnnotation = type;
    }

    /**
     * Returns a Boolean that is null until assigned; unboxing it directly into a boolean throws
     * NullPointerException.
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

    public Integer getStatus() {
        return status;
    }

    /**
     * No constructor assigns status; it stays null until this setter runs.
     */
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
