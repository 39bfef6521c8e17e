/*
 * Holds one highlight or annotation made on a page of an issue, as a serializable bean whose boxed
 * fields stay null until set, plus two static lookups between the string type codes kept in
 * typeHighlight and the integer codes 0 to 5. getTypeHighlightValue and getTypeHighlightStr are
 * inverses for those six types, while the integer 6 for removing a highlight has no string form.
 * The marked text is split into pre, main and post parts. setDateNormal is the only member that
 * reshapes its input, through Utils.getDateFormatted.
 */
package br.com.ralrilia.escolasabatina.model;

import br.com.ralrilia.escolasabatina.util.Utils;

import java.io.Serializable;

public class HighLight implements Serializable {

    /**
     * String codes as kept in typeHighlight; each pairs with the integer constant of the same
     * color below, so both switch methods must be edited together when a type is added.
     */
    public static final String  TYPE_HIGHLIGHT_YELLOW_VALUE     = "highlight_yellow";
    public static final String  TYPE_HIGHLIGHT_GREEN_VALUE      = "highlight_green";
    public static final String  TYPE_HIGHLIGHT_BLUE_VALUE       = "highlight_blue";
    public static final String  TYPE_HIGHLIGHT_PINK_VALUE       = "highlight_pink";
    public static final String  TYPE_HIGHLIGHT_UNDERLINE_VALUE  = "highlight_under";
    public static final String  TYPE_HIGHLIGHT_ANNOTATION_VALUE = "highlight_annotation";

    public static final int     TYPE_HIGHLIGHT_YELLOW           = 0;
    public static final int     TYPE_HIGHLIGHT_GREEN            = 1;
    public static final int     TYPE_HIGHLIGHT_BLUE             = 2;
    public static final int     TYPE_HIGHLIGHT_PINK             = 3;
    public static final int     TYPE_HIGHLIGHT_UNDERLINE        = 4;
    public static final int     TYPE_HIGHLIGHT_ANNOTATION       = 5;
    /**
     * Has no string code: getTypeHighlightStr(6) returns null and no string maps back to 6, so
     * this value can only travel as an int.
     */
    public static final int     TYPE_REMOVE_HIGHLIGHT           = 6;

    /**
     * Four integer codes 0 to 3 that this class never reads or writes itself; they share values
     * with the highlight type codes, so an int alone doesn't tell which set it belongs to.
     */
    public static final int     New                             = 0;
    public static final int     Updated                         = 1;
    public static final int     Deleted                         = 2;
    public static final int     Synced                          = 3;

    /**
     * Fixed at 1 so serialized instances keep deserializing after compatible field changes;
     * changing it makes data serialized earlier unreadable.
     */
    private  static final long serialVersionUID = 1L;

    /**
     * Every field is boxed, so an instance from the no-argument constructor has all fields null,
     * and unboxing a getter result such as getDeleted() in a condition throws NullPointerException
     * until it has been set.
     */
    private Integer issueid;
    private Integer page;
    private String localid;
    private String contentPre;
    private String content;
    private String contentPost;
    private String typeHighlight;
    private String date;
    private String lastSync;
    private Integer index;
    private Boolean base64;
    private Long highlightid;
    private Boolean deleted;
    private Boolean modified;
    private Integer status;
    private String annotation;
    private Long userid;

    public HighLight(){

    }

    /**
     * Maps a typeHighlight string to its int code by exact, case-sensitive match, e.g.
     * "highlight_blue" gives 2 while "Highlight_Blue" falls through to -1; a null argument throws
     * NullPointerException, because a switch on a String calls its hashCode.
     */
    public static int getTypeHighlightValue(String typeHighlight){
        switch(typeHighlight){
            case TYPE_HIGHLIGHT_YELLOW_VALUE: {
                return TYPE_HIGHLIGHT_YELLOW;
            }
            case TYPE_HIGHLIGHT_GREEN_VALUE: {
                return TYPE_HIGHLIGHT_GREEN;
            }
            case TYPE_HIGHLIGHT_BLUE_VALUE: {
                return TYPE_HIGHLIGHT_BLUE;
            }
            case TYPE_HIGHLIGHT_PINK_VALUE: {
                return TYPE_HIGHLIGHT_PINK;
            }
            case TYPE_HIGHLIGHT_UNDERLINE_VALUE: {
                return TYPE_HIGHLIGHT_UNDERLINE;
            }
            case TYPE_HIGHLIGHT_ANNOTATION_VALUE: {
                return TYPE_HIGHLIGHT_ANNOTATION;
            }
        }

        // -1 marks an unknown string; it lies outside 0 to 6 so callers can test for it, and
        // passing it on to getTypeHighlightStr yields null.
        return -1;
    }

    public Long getHighlightid() {
        return highlightid;
    }

    public void setHighlightid(Long highlightid) {
        this.highlightid = highlightid;
    }

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public Integer getIssueid() {
        return issueid;
    }

    public void setIssueid(Integer issueid) {
        this.issueid = issueid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentPost() {
        return contentPost;
    }

    public void setContentPost(String contentPost) {
        this.contentPost = contentPost;
    }

    public String getContentPre() {
        return contentPre;
    }

    public void setContentPre(String contentPre) {
        this.contentPre = contentPre;
    }

    public String getLocalid() {
        return localid;
    }

    public void setLocalid(String localid) {
        this.localid = localid;
    }

    public String getTypeHighlight() {
        return typeHighlight;
    }

    public void setTypeHighlight(String typeHighlight) {
        this.typeHighlight = typeHighlight;
    }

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

    /**
     * Unlike setDate, this passes the value through Utils.getDateFormatted before storing it.
     */
    public void setDateNormal(String date) {
        this.date = Utils.getDateFormatted(date);
    }

    public String getLastSync() {
        return lastSync;
    }

    public void setLastSync(String lastSync) {
        this.lastSync = lastSync;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public Boolean getBase64() {
        return base64;
    }

    public void setBase64(Boolean base64) {
        this.base64 = base64;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getAnnotation() {
        return annotation;
    }

    public void setAnnotation(String annotation) {
        this.annotation = annotation;
    }

    public Long getUserid() {
        return userid;
    }

    public void setUserid(Long userid) {
        this.userid = userid;
    }

    /**
     * Reverse of getTypeHighlightValue, so a round trip keeps the value, e.g. 5 gives
     * "highlight_annotation", which maps back to 5.
     */
    public static String getTypeHighlightStr(int value) {
        // return type highlight string from int
        switch(value) {
            case TYPE_HIGHLIGHT_YELLOW: {
                return TYPE_HIGHLIGHT_YELLOW_VALUE;
            }
            case TYPE_HIGHLIGHT_GREEN: {
                return TYPE_HIGHLIGHT_GREEN_VALUE;
            }
            case TYPE_HIGHLIGHT_BLUE: {
                return TYPE_HIGHLIGHT_BLUE_VALUE;
            }
            case TYPE_HIGHLIGHT_PINK: {
                return TYPE_HIGHLIGHT_PINK_VALUE;
            }
            case TYPE_HIGHLIGHT_UNDERLINE: {
                return TYPE_HIGHLIGHT_UNDERLINE_VALUE;
            }
            case TYPE_HIGHLIGHT_ANNOTATION: {
                return TYPE_HIGHLIGHT_ANNOTATION_VALUE;
            }
        }

        // Reached for TYPE_REMOVE_HIGHLIGHT (6), for -1 and for any other int, so a caller storing
        // the result in typeHighlight stores null.
        return null;
    }
}
