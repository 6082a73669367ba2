/*
 * Checks the update check that MainActivity runs on launch against the test server. When the
 * offered version is newer, a dialog appears, and its confirm button downloads the package with
 * progress and hands it to the installer. A check that answers after its screen has closed shows
 * no dialog and drops its context, and an installed version code equal to the offer shows nothing.
 */
package com.jieli.smartbox.baiduautoupdate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.jieli.smartbox.AppTestBase;
import com.jieli.smartbox.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The update check that MainActivity makes at its start; the stand-in server offers version code 2. */
public class UpDateTest extends AppTestBase {

    @Test
    public void aNewerVersionShowsTheDialogThenDownloadsWithProgressAndHandsThePackageToTheInstaller() throws Exception {
        launch();
        waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The hint reads version 2, size 0.00MB, the two notes, then the two buttons' labels.
        assertEquals("  2  0.00MB 1. 新增技能列表 2. 修复已知问题 取消 立即更新", texts(dialog.findViewById(R.id.ll_hint)));
        List<String> progress = new ArrayList<>();
        tap(dialog, R.id.up_ok);
        // Confirming hides the hint but leaves the dialog up to show progress.
        assertFalse(dialog.findViewById(R.id.ll_hint).isShown());
        // Each poll records any new progress text; the download is done when the dialog closes,
        // and its last text must be 100%.
        waitFor("the download", () -> {
            String p = ((TextView) dialog.findViewById(R.id.progress_tv)).getText().toString();
            if (!progress.contains(p)) progress.add(p);
            return !dialog.isShowing();
        });
        assertEquals("100%", progress.get(progress.size() - 1));
        // The installer is asked through an ACTION_VIEW intent of the package-archive type, and
        // the file it names must match the server's package byte for byte.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " application/vnd.android.package-archive", install.getAction() + " " + install.getType());
        assertArrayEquals(Files.readAllBytes(new File(StandInServer.DATA, "update/smartbox-1.1.0.apk").toPath()),
                Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    /** The screen is closed (back twice) before a check answers: nothing is shown on it and it is let go. */
    @Test
    public void aCheckAnsweringAfterItsScreenClosedShowsNothing() {
        Activity main = launch().get();
        waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog first = ShadowDialog.getLatestDialog();
        // The first dialog is dismissed, then a second check starts on the same screen, which is
        // finished before the answer comes.
        tap(first, R.id.up_no);
        UpDate.getBaiDuUpdate().cpUpdateCheck(main);
        main.finish();
        // The update object clears its context field once the answer is handled, and the test
        // takes that as the end of the check.
        waitFor("the check's answer", () -> ReflectionHelpers.getField(UpDate.getBaiDuUpdate(), "context") == null);
        // No dialog newer than the first one was shown.
        assertSame(first, ShadowDialog.getLatestDialog());
    }

    @Test
    public void noNewerVersionShowsNothing() {
        // The installed version code becomes 2, the same code the server offers.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).setLongVersionCode(2);
        launch();
        // The end of the check is read from the UpDate log tag, since there is no dialog to wait
        // for.
        waitFor("the check's answer", () -> ShadowLog.getLogsForTag("UpDate").stream().anyMatch(l -> l.msg.startsWith("无新版本")));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
