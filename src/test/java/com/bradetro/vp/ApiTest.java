/*
 * Checks how Api.getAllApiList builds its list from files in the app's files folder: a local
 * plugin version, a backup URL list and a proxy URL list. Each URL gets the version added as a
 * query parameter.
 */
package com.bradetro.vp;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {
    private static void write(String name, String text) throws Exception {
        Files.write(new File(App.instance.getFilesDir(), name).toPath(), text.getBytes());
    }

    @Test
    public void apiListAddsBackupAndProxyUrlsStartingWithHttp() throws Exception {
        write("local_p_ver.txt", "7");
        write("backapi.urllist", "[\"http://b.example/x\", \"ftp://b.example/y\"]");
        write("proxy_b64.urllist", "[\"http://p.example/f?a=1\", \"p.example\"]");
        List<String> list = Api.INSTANCE.getAllApiList();
        // Two built-in URLs plus one backup and one proxy: the ftp entry and the bare host don't
        // start with http, so they are dropped, giving 4.
        assertEquals(4, list.size());
        // This URL already has a query, so the version is joined with '&'.
        assertEquals(Api.INSTANCE.getAPI2() + "&local_plugin_ver=7", list.get(1));
        // This URL has no query, so the version follows '?'.
        assertEquals("http://b.example/x?local_plugin_ver=7", list.get(2));
        // Proxy URLs gain a u parameter before the version; its value isn't fixed here, so a
        // pattern is matched.
        assertTrue(list.get(3).matches("http://p\\.example/f\\?a=1&u=.+&local_plugin_ver=7"));
    }
}
