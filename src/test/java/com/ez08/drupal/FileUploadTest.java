/*
 * Checks that a node carrying an attachment uploads the file when it is created and deletes it
 * when an update detaches it. The bytes are written to the app cache and attached to field_image
 * by path. After createNodeInfo, the node's field_image holds a file id whose stored bytes match
 * the originals. The update sends a new title plus the detach, and the test checks that the file
 * is gone, that the DELETE request was made and that the title changed.
 */
package com.ez08.drupal;

import com.ez08.CoreTest;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.CoreRoutes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FileUploadTest extends CoreTest {
    @Test
    public void uploadsAttachedFileThenDeletesIt() throws Exception {
        loggedIn("13800000015");
        // Known bytes so the upload can be compared exactly.
        byte[] photo = "a photo's bytes".getBytes("UTF-8");
        File file = new File(app().getCacheDir(), "my photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(photo);
        }
        EZDrupalNode node = new EZDrupalNode();
        Map<String, Object> fields = new HashMap<>();
        fields.put("title", "带图的病例");
        fields.put("type", "article");
        node.setFields(fields);
        EZDrupalAttachment attachment = new EZDrupalAttachment();
        attachment.setUrl(file.getPath());
        node.attachFile("field_image", attachment);
        final AtomicReference<Object> created = new AtomicReference<>();
        EzNodeManager.createNodeInfo("entity_node", node, null, into(created));
        waitFor("create", () -> created.get() != null);
        String nid = ((EZDrupalNode) created.get()).getID();
        String fid = core().entity("node", nid).first("field_image");
        CoreRoutes.StoredFile stored = core().files.get(fid);
        // The stored name loses its space: my photo.jpg arrives as myphoto.jpg.
        assertEquals("myphoto.jpg", stored.filename);
        assertArrayEquals(photo, stored.bytes);

        EZDrupalNode edit = new EZDrupalNode();
        edit.setFields(Collections.<String, Object>singletonMap("title", "去掉图片"));
        edit.setId(nid);
        // Detaching by file id is what makes the update delete the file on the server.
        edit.unattachFile("field_image", fid);
        final AtomicReference<Object> updated = new AtomicReference<>();
        EzNodeManager.updateNodeInfo("entity_node", edit, null, into(updated));
        waitFor("update", () -> updated.get() != null);
        assertNull(core().files.get(fid));
        assertTrue(server.log.contains("DELETE /ezfile/" + fid));
        assertEquals("去掉图片", core().entity("node", nid).first("title"));
    }
}
