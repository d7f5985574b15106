/*
 * Plain data holder linking one annotation brush stroke file to a student, an annotation book and
 * a page, with a local path, a server path and a download flag.
 */
package com.dorvoria.longlongago.entity;

/**
 * 批注笔刷
 */

public class NotationBrush {
    public String brushId;
    public String studentId; //学生id
    public String onebookId; //批注id
    public String onePageId; //pageid
    public String brushPath; //笔刷路径
    public String serverPath;
    public String type; //批注保存的页面类型（完整模式或排版模式）
    public String isDownLoad;

    public NotationBrush() {

    }

    /**
     * Copies all eight values as given; no argument is checked, so null stays null.
     */
    public NotationBrush(String brushId, String studentId, String onebookId, String onePageId, String brushPath,
                         String serverPath, String type, String isDownLoad) {
        super();
        this.brushId = brushId;
        this.studentId = studentId;
        this.onebookId = onebookId;
        this.onePageId = onePageId;
        this.brushPath = brushPath;
        this.serverPath = serverPath;
        this.type = type;
        this.isDownLoad = isDownLoad;
    }

    /**
     * Prints all eight fields; null fields show as "null".
     */
    @Override
    public String toString() {
        return "NotationBrush [brushId=" + brushId + ", studentId=" + studentId + ", onebookId=" + onebookId
                + ", onePageId=" + onePageId + ", brushPath=" + brushPath + ", serverPath=" + serverPath + ", type="
                + type + ", isDownLoad=" + isDownLoad + "]";
    }

}
