/*
 * Runs HelpManager's sync against a local server folder: pages are saved as local files, images a
 * help page links to are saved beside it with their src cut to the file name, and a page is
 * fetched again only when the server copy changes. sync starts the update, joins the updater
 * threads and returns the stored help page.
 */
package com.brivirel.help.htmlsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brivirel.help.HelpManager;
import com.brivirel.help.HelpNameGenerator;
import com.brivirel.helpmorelib.HelpServerRule;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** HelpManager's sync of the help and more pages from the server into local files. */
@RunWith(RobolectricTestRunner.class)
public class HelpSyncTest {
    @Rule
    public HelpServerRule server = new HelpServerRule();

    private File helpFile;

    @Before
    public void setUp() throws Exception {
        // A real image file, so the stored copy can be checked for bytes.
        Files.copy(Paths.get("src/main/res/drawable/ic_badge.png"), new File(server.getRoot(), "pic.png").toPath());
        server.put("help_en.html", "<p>help one</p><img src=\"" + server.url("pic.png") + "\">");
        server.put("more_en.html", "<p>more</p>");
        HelpManager.init(RuntimeEnvironment.getApplication(), new HelpNameGenerator(server.url(""), "help/"));
        // The local path of the English help page, which every sync reads back.
        helpFile = new File(HelpManager.getHelpLocalPath(Locale.ENGLISH));
    }

    private String sync() throws Exception {
        HelpManager.updateHelpAssets(Locale.ENGLISH);
        // The update runs on HTMLUpdater threads; each is joined for up to 5 s so the file is read
        // after they end.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof HTMLUpdater) {
                t.join(5000);
            }
        }
        return new String(Files.readAllBytes(helpFile.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void pagesAndTheirImagesAreStoredLocally() throws Exception {
        assertEquals("<p>help one</p><img src=\"pic.png\">", sync());
        assertTrue(new File(helpFile.getParentFile(), "pic.png").length() > 0);
        assertTrue(new File(HelpManager.getMoreLocalPath(Locale.ENGLISH)).exists());
    }

    @Test
    public void aPageIsFetchedAgainOnlyWhenChanged() throws Exception {
        sync();
        // Overwriting the local file and syncing again keeps it, so an unchanged page is not
        // downloaded; a changed page replaces it.
        Files.write(helpFile.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
        assertEquals("kept", sync());
        server.put("help_en.html", "<p>help two</p>");
        assertEquals("<p>help two</p>", sync());
    }

    @Test
    public void aPageIsStoredAfterAnImageWithoutAddressOrAFailedImage() throws Exception {
        // A file name in text, with no img src, is stored as it is.
        server.put("help_en.html", "<p>see logo.png</p>");
        assertEquals("<p>see logo.png</p>", sync());

        server.put("help_en.html", "<p>help two</p><img src=\"" + server.url("late.png") + "\">");
        // This sync runs while late.png is missing on the server; once the file exists, the next
        // sync stores the page with its src cut to late.png.
        sync();
        Files.copy(Paths.get("src/main/res/drawable/ic_badge.png"), new File(server.getRoot(), "late.png").toPath());
        assertEquals("<p>help two</p><img src=\"late.png\">", sync());
    }
}
