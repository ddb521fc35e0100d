/*
 * Tests PluginCrashHunter with its uploads sent to a temp folder, through system properties set
 * before onCreate. Each post there is a directory whose name ends in "-" plus the crash or post
 * identity, holding post.properties and the attached files. onCreate installs a default uncaught
 * exception handler, so setUp keeps the previous one and tearDown puts it back to keep other tests
 * unaffected. The engine log property ties crashes to what the engine has written.
 */
package com.netease.neox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Build;

import com.netease.androidcrashhandler.AndroidCrashHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class PluginCrashHunterTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private File upload;
    private Thread.UncaughtExceptionHandler saved;
    private final PluginCrashHunter plugin = new PluginCrashHunter();

    @Before
    public void setUp() throws Exception {
        System.load(System.getProperty("neox.native.lib"));
        upload = tmp.newFolder("upload");
        // Both properties must be set before onCreate below, which is where the plugin reads its
        // setup.
        System.setProperty("crashhunter.upload.dir", upload.getPath());
        System.setProperty("neox.engine.log", new File(tmp.getRoot(), "engine.log").getPath());
        saved = Thread.getDefaultUncaughtExceptionHandler();
        plugin.onCreate(Robolectric.buildActivity(Activity.class).setup().get(), null);
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(saved);
    }

    private File crash() throws Exception {
        // The exception is thrown on a new thread, so the default handler installed by the plugin
        // runs there; join returns only after that thread, handler included, has ended.
        Thread thread = new Thread(() -> { throw new IllegalStateException("boom"); });
        thread.start();
        thread.join();
        return post(AndroidCrashHandler.getInstance().getCrashIdentity());
    }

    private File post(String identify) {
        // Index 0 throws if no post ends with this identity; a matching suffix on more than one
        // post would make the pick arbitrary.
        return upload.listFiles((dir, name) -> name.endsWith("-" + identify))[0];
    }

    private static Properties params(File post) throws Exception {
        Properties properties = new Properties();
        try (Reader reader = new FileReader(new File(post, "post.properties"))) {
            properties.load(reader);
        }
        return properties;
    }

    @Test
    public void crashIsPostedWithTheEngineLogOnceTheEngineWroteOne() throws Exception {
        File first = crash();
        String identity = AndroidCrashHandler.getInstance().getCrashIdentity();
        // The engine has written no log yet, so the first crash carries only the ".trace" file
        // besides the properties.
        assertEquals(Arrays.asList(identity + ".trace"), Arrays.asList(first.list((dir, name) -> !name.endsWith(".properties"))));
        Properties sent = params(first);
        // Defaults expected when no project or app key was configured.
        assertEquals("unknown", sent.getProperty("project"));
        assertEquals("invalid", sent.getProperty("appkey"));
        assertEquals("JAVA", sent.getProperty("error_type"));
        assertEquals("https://crash-upload.example/upload", sent.getProperty("url"));

        // Writes "touch_inside 7" to the engine log, so the next crash attaches that log as
        // "<identity>_engine.log.other".
        NeoXVideoPlayerWindowed.nativeOnTouchInside(7);
        File second = crash();
        String attached = AndroidCrashHandler.getInstance().getCrashIdentity() + "_engine.log.other";
        assertEquals("touch_inside 7\n", new String(Files.readAllBytes(new File(second, attached).toPath())));
    }

    @Test
    public void scriptErrorsAndMessagesArePostedFromCopiesOfTheDefaults() throws Exception {
        // The game version is expected as res_version and the "server" parameter is copied into
        // every post.
        plugin.setGameVersion("1.0.3");
        plugin.setParam("server", "s1");
        File script = tmp.newFile("error.txt");
        plugin.postScriptError("script-1", script.getPath());
        plugin.postHunterMessage("message-1", script.getPath());

        Properties scriptError = params(post("script-1"));
        assertEquals("SCRIPT", scriptError.getProperty("error_type"));
        assertEquals("1.0.3", scriptError.getProperty("res_version"));
        assertEquals("s1", scriptError.getProperty("server"));
        // A script error attaches the file as "<identity>.script", and a hunter message as
        // "<identity>.other" with error_type OTHER.
        assertTrue(new File(post("script-1"), "script-1.script").exists());
        assertEquals("OTHER", params(post("message-1")).getProperty("error_type"));
        assertTrue(new File(post("message-1"), "message-1.other").exists());
        assertEquals("s1", plugin.getParam("server"));
        // The test expects "identify" to stay unset in the plugin's own parameters after posting.
        assertNull(plugin.getParam("identify"));
        assertEquals(Build.MODEL, plugin.getDeviceInfo("model"));
        // An unknown key gives null, while "model" gives Build.MODEL.
        assertNull(plugin.getDeviceInfo("no such key"));
    }
}
