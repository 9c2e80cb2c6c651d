/*
 * Logs user 10001 into LoginManager before each test and opens an UploadInfoDao on the
 * application's database helper. The tests then check that the unfinished-upload query keeps only
 * the current user's rows in an unfinished status. They also check that fixDb leaves nothing for
 * getUnEncode to return.
 */
package com.youku.app.wanju.db;

import static org.junit.Assert.assertEquals;

import com.youku.app.wanju.YoukuApplication;
import com.youku.app.wanju.db.model.UploadInfo;
import com.youku.app.wanju.db.model.UserInfo;
import com.youku.app.wanju.db.ormlite.UploadInfoDao;
import com.youku.app.wanju.manager.LoginManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UploadInfoDaoTest {

    private UploadInfoDao dao;

    /**
     * Only user, status and title are set; everything else keeps the model's defaults.
     */
    private UploadInfo upload(String user, int status, String title) {
        UploadInfo info = new UploadInfo();
        info.setUserId(user);
        info.setStatus(status);
        info.setTitle(title);
        return info;
    }

    @Before
    public void logIn() {
        UserInfo me = new UserInfo();
        me.uid = "10001";
        LoginManager.getInstance().setUserInfo(me);
        dao = new UploadInfoDao(YoukuApplication.getInstance().getDBHelper());
    }

    @Test
    public void storesUploadsAndReadsBackTheUsersUnfinishedOnes() throws Exception {
        // Of the three rows, only this one comes back: status 6 counts as finished, and user 10002
        // is not the one logged in.
        dao.save(upload("10001", 2, "uploading"));
        dao.save(upload("10001", 6, "finished"));
        dao.save(upload("10002", 2, "someone else's"));

        List<UploadInfo> unfinished = dao.getUnComplete();
        assertEquals(1, unfinished.size());
        assertEquals("uploading", unfinished.get(0).getTitle());
        // The count follows the same rule as the list and gives 1.
        assertEquals(1, dao.getUnFinishCount());
    }

    @Test
    public void fixDbStoresTheUnencodedUploadsAsEnded() throws Exception {
        // A status-5 row for the current user.
        dao.save(upload("10001", 5, "encoding"));

        // After fixDb, getUnEncode returns an empty list, so the status-5 row no longer matches
        // it.
        dao.fixDb();
        assertEquals(0, dao.getUnEncode().size());
    }
}
