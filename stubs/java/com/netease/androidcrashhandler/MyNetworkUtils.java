// Stand-in for the crash handler library com.netease.androidcrashhandler (the called members only):
// posting to the crash server, here written into a local folder in place of the upload server. The
// folder is the system property crashhunter.upload.dir (else crashhunter-upload in java.io.tmpdir);
// each post gets a folder of its own with post.properties (its parameters and "url", the URL it was
// meant for, which is never contacted) and a copy of each attached file under its name in the post
// (a file that is gone by then is left out).
package com.netease.androidcrashhandler;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

public class MyNetworkUtils {
    public static final String UPLOAD_DIR_PROPERTY = "crashhunter.upload.dir";

    private final MyPostEntity defaultEntity = new MyPostEntity();
    private int posted = 0;

    /** The entity every report starts from. */
    public MyPostEntity getDefaultPostEntity() {
        return defaultEntity;
    }

    /** Posts a script error of the game: error_type SCRIPT. */
    public void postScriptError(MyPostEntity entity) {
        entity.setParam("error_type", "SCRIPT");
        post(entity);
    }

    public synchronized void post(MyPostEntity entity) {
        String uploadDir = System.getProperty(UPLOAD_DIR_PROPERTY,
                new File(System.getProperty("java.io.tmpdir"), "crashhunter-upload").getPath());
        File dir = new File(uploadDir, System.currentTimeMillis() + "-" + (++posted) + "-" + entity.getParams().get("identify"));
        try {
            Files.createDirectories(dir.toPath());
            Properties properties = new Properties();
            properties.putAll(entity.getParams());
            properties.setProperty("url", String.valueOf(entity.getURL()));
            try (OutputStream out = new FileOutputStream(new File(dir, "post.properties"))) {
                properties.store(out, null);
            }
            for (String[] file : entity.getFiles()) {
                File source = new File(file[0]);
                if (source.exists()) {
                    Files.copy(source.toPath(), new File(dir, file[1]).toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException e) {
            Log.e("MyNetworkUtils", "post failed: " + dir, e);
        }
    }
}
