/*
 * Tests the finishing screen of a dubbing of material 201. described fills in the shared form:
 * description, plus the Youku sync target. One test saves a draft and reads it from
 * RecordOutputDao. The other exports as a logged-in user and finds the queued upload through
 * UploadInfoDao.
 */
package com.youku.app.wanju.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.youku.app.wanju.AppDriver;
import com.youku.app.wanju.R;
import com.youku.app.wanju.db.model.UploadInfo;
import com.youku.app.wanju.db.model.UserInfo;
import com.youku.app.wanju.db.ormlite.RecordOutputDao;
import com.youku.app.wanju.db.ormlite.UploadInfoDao;
import com.youku.app.wanju.manager.LoginManager;
import com.youku.app.wanju.record.Dubbing;
import com.youku.app.wanju.record.bean.RecordOutput;
import com.youku.app.wanju.widget.dialog.SyncSelectedDialog;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CompleteFaceRecordActivityTest {

    /**
     * Types the description, opens the sync dialog, ticks the Youku target and confirms. It
     * returns the same activity so that calls chain.
     */
    private static Activity described(Activity complete) throws Exception {
        ((EditText) complete.findViewById(R.id.et_desc)).setText("城墙上的我");
        Dubbing.click(complete, R.id.rl_sync);
        Dubbing.click(ShadowDialog.getLatestDialog().findViewById(R.id.rl_sync_youku));
        Dubbing.click(ShadowDialog.getLatestDialog().findViewById(R.id.iv_confirm));
        return complete;
    }

    @Test
    public void savesTheDraftWithDescriptionCoverAndSyncTargets() throws Exception {
        Activity complete = described(Dubbing.completing(Dubbing.home(), 201));
        Dubbing.click(complete, R.id.txt_save);

        assertTrue(complete.isFinishing());
        List<RecordOutput> drafts = new RecordOutputDao(RuntimeEnvironment.getApplication()).getRecordListByMaterial("201");
        // The last draft listed for the material is taken as the one just saved.
        RecordOutput draft = drafts.get(drafts.size() - 1);
        assertEquals("城墙上的我", draft.getDesc());
        assertTrue(new File(draft.getCover()).exists());
        // The flag is expected to combine the local flag with the Youku-fan flag chosen in the
        // dialog.
        assertEquals(SyncSelectedDialog.SYNC_LOCAL | SyncSelectedDialog.SYNC_YK_FAN, draft.getSyncFlag());
    }

    /** The export draws the closing titles' text, which takes real fonts. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void exportsTheVideoAndQueuesItsUpload() throws Exception {
        // The export runs with this user logged in.
        UserInfo me = new UserInfo();
        me.uid = "10001";
        me.nickName = "小鱼配音";
        LoginManager.getInstance().setUserInfo(me);
        Activity complete = described(Dubbing.completing(Dubbing.home(), 201));
        Dubbing.click(complete, R.id.fl_upload);
        // Export and queuing take 20 steps of 100 ms before the screen is checked.
        AppDriver.settle(20);

        assertTrue(complete.isFinishing());
        UploadInfo queued = null;
        // Keeps the last unfinished upload with this description. If none matches, queued stays
        // null and the next assertion throws.
        for (UploadInfo info : new UploadInfoDao(RuntimeEnvironment.getApplication()).getUnComplete()) {
            queued = "城墙上的我".equals(info.getDesc()) ? info : queued;
        }
        // The exported video must be non-empty, and its cover must exist.
        assertTrue(new File(queued.getFilePath()).length() > 0);
        assertTrue(new File(queued.getCover()).exists());
    }
}
