// Stand-in for the crash handler library com.netease.androidcrashhandler (the called members only):
// one post to the crash server: its URL, its parameters and the files attached under their names.
package com.netease.androidcrashhandler;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MyPostEntity {
    private final Map<String, String> params = new LinkedHashMap<>();
    /** Each entry: path, name in the post, mime type. */
    private final List<String[]> files = new ArrayList<>();
    private String url;

    public MyPostEntity() {
    }

    /** A copy of from's URL, parameters and files. */
    public MyPostEntity(MyPostEntity from) {
        url = from.url;
        params.putAll(from.params);
        files.addAll(from.files);
    }

    public void setURL(String url) {
        this.url = url;
    }

    public String getURL() {
        return url;
    }

    public void setParam(String name, String value) {
        params.put(name, value);
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setFile(File file, String name, String mimeType) {
        setFile(file.getPath(), name, mimeType);
    }

    public void setFile(String path, String name, String mimeType) {
        files.add(new String[] {path, name, mimeType});
    }

    List<String[]> getFiles() {
        return files;
    }
}
