/*
 * Stores an outgoing HTTP file-transfer resume record through the DAO, reads it back and deletes
 * it. The DAO and helper singletons are reset first, so createInstance builds on the freshly
 * registered fthttp provider.
 */
package com.brasavik.rcs.provider.fthttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brasavik.rcs.core.content.MmContent;
import com.brasavik.rcs.provider.CoreTestEnvironment;
import com.brasavik.rcs.provider.RichProviderHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FtHttpResumeDaoImplTest {

    @Test
    public void uploadResumeRecordIsKeptAndDeleted() throws Exception {
        Application app = CoreTestEnvironment.start(FtHttpResumeDaoImpl.class, RichProviderHelper.class);
        CoreTestEnvironment.provider(FtHttpProvider.class, "fthttp");
        FtHttpResumeDaoImpl dao = FtHttpResumeDaoImpl.createInstance(app);

        // The content supplies the file name and the size of 123456 bytes that the stored record
        // must return.
        MmContent content = new MmContent("/sdcard/photo.jpg", "image/jpeg", 123456);
        FtHttpResumeUpload upload = new FtHttpResumeUpload(content, "ft1", "tid-1", "Digest nonce=\"x\"", null,
                "+4917012345678", "Bob", "+4917012345678", "session1", "chat1", "1000", false);
        assertNotNull(dao.insert(upload));

        // queryAll rebuilds each row as its concrete type, so the upload row comes back as an
        // FtHttpResumeUpload with the OUTGOING direction.
        List<FtHttpResume> records = dao.queryAll();
        assertEquals(1, records.size());
        assertTrue(records.get(0) instanceof FtHttpResumeUpload);
        FtHttpResumeUpload kept = (FtHttpResumeUpload) records.get(0);
        // Transfer id, tid, auth header (quotes included), file name and size must all survive the
        // round trip through the provider.
        assertEquals("ft1", kept.getFileTransferId());
        assertEquals("tid-1", kept.getTid());
        assertEquals("Digest nonce=\"x\"", kept.getAuthHeader());
        assertEquals("/sdcard/photo.jpg", kept.getFilename());
        assertEquals(123456, kept.getSize());
        assertEquals(FtHttpDirection.OUTGOING, kept.getDirection());

        // delete reports exactly one row removed, after which a new query finds nothing.
        assertEquals(1, dao.delete(kept));
        assertTrue(dao.queryAll().isEmpty());
    }
}
