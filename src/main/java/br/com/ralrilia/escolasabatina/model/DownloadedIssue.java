/*
 * Pairs a subissue id with a path string; the no-argument constructor leaves the id 0 and the path
 * null until the setters run.
 */
package br.com.ralrilia.escolasabatina.model;

public class DownloadedIssue {

    private long subissueid;
    private String path;

    public DownloadedIssue(){

    }

    public DownloadedIssue(long subissueid, String path){
        this.subissueid = subissueid;
        this.path = path;
    }

    public long getSubissueid() {
        return subissueid;
    }

    public void setSubissueid(long subissueid) {
        this.subissueid = subissueid;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
