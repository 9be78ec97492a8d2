/*
 * Serializable holder for a file name and URL, both starting as empty strings so the getters never
 * return null before a setter is called.
 */
package com.ralritia.physioonline;

import java.io.Serializable;

public class Pdf implements Serializable {

    String fileName="";
    String fileURL="";

    public Pdf() {
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String newFileName) {
        fileName = newFileName;
    }

    public String getFileURL() {
        return fileURL;
    }

    public void setFileURL(String newFileURL) {
        fileURL = newFileURL;
    }
}
