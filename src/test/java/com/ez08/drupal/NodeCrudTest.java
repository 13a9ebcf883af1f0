/*
 * Runs the EzNodeManager node calls against the test server's entity store and checks each step
 * both in the callback's result and in what the server holds. getNodeInfo returns null and answers
 * through the callback when it has to fetch, and returns the node at once when it is cached; the
 * count of GET requests in the server log shows which happened. A node can be edited either with a
 * new EZDrupalNode given fields and an id and passed to updateNodeInfo, or with one built from its
 * resource and id and saved through updateNode. A missing node reaches the callback as a
 * RetrofitError that carries the HTTP status.
 */
package com.ez08.drupal;

import com.ez08.CoreTest;

import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import retrofit.RetrofitError;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class NodeCrudTest extends CoreTest {

    @Test
    public void createReadUpdateDeleteNode() throws Exception {
        // The server must record this session's user as the new node's owner.
        StandInServer.Session session = loggedIn("13800000011");
        EZDrupalNode node = new EZDrupalNode();
        Map<String, Object> fields = new HashMap<>();
        fields.put("title", "第一篇");
        fields.put("type", "article");
        fields.put("body", "<p>正文</p>");
        node.setFields(fields);
        final AtomicReference<Object> created = new AtomicReference<>();
        // into(created) turns the callback's result into a value the test polls for; the created
        // node arrives with its new id.
        EzNodeManager.createNodeInfo("entity_node", node, null, into(created));
        waitFor("create", () -> created.get() != null);
        String nid = ((EZDrupalNode) created.get()).getID();
        assertEquals("第一篇", core().entity("node", nid).first("title"));
        assertEquals("<p>正文</p>", core().entity("node", nid).first("body"));
        assertEquals(session.user.uid, core().entity("node", nid).uid());

        final AtomicReference<Object> read = new AtomicReference<>();
        // Nothing is cached yet, so the call returns null and the node comes through the callback.
        assertNull(EzNodeManager.getNodeInfo(nid, "node", -1, into(read)));
        waitFor("read", () -> read.get() != null);
        assertEquals("<p>正文</p>", ((EZDrupalNode) read.get()).getSingleFieldValue("body"));
        // The same read now returns the node directly, and the log still shows exactly one GET for
        // it, so this answer came from the cache.
        EZDrupalNode cached = EzNodeManager.getNodeInfo(nid, "node", -1, into(new AtomicReference<>()));
        assertEquals("第一篇", cached.getFiledValue("title"));
        assertEquals(1, Collections.frequency(server.log, "GET /node/" + nid));

        EZDrupalNode edit = new EZDrupalNode();
        // The edit carries only the title and the id that selects the node.
        edit.setFields(Collections.<String, Object>singletonMap("title", "第一篇（修订）"));
        edit.setId(nid);
        final AtomicReference<Object> updated = new AtomicReference<>();
        EzNodeManager.updateNodeInfo("entity_node", edit, null, into(updated));
        waitFor("update", () -> updated.get() != null);
        assertEquals("第一篇（修订）", core().entity("node", nid).first("title"));

        final AtomicReference<Object> deleted = new AtomicReference<>();
        EzNodeManager.deleteNodeInfo("entity_node", nid, into(deleted));
        waitFor("delete", () -> deleted.get() != null);
        // Deleting removes the node from the server and from the local entity cache, so a later
        // read cannot return the old copy.
        assertNull(core().entity("node", nid));
        assertNull(EzEntityDAO.readEntity("node", nid, "node"));
    }

    @Test
    public void nodeMadeFromItsIdIsUpdatedAfterAFieldIsSet() throws Exception {
        loggedIn("13800000013");
        EZDrupalNode node = new EZDrupalNode();
        Map<String, Object> fields = new HashMap<>();
        fields.put("title", "旧标题");
        fields.put("type", "article");
        node.setFields(fields);
        final AtomicReference<Object> created = new AtomicReference<>();
        EzNodeManager.createNodeInfo("entity_node", node, null, into(created));
        waitFor("create", () -> created.get() != null);
        String nid = ((EZDrupalNode) created.get()).getID();

        // Built from resource and id, the node answers getID before any field is set, and
        // updateNode saves it without a manager call.
        EZDrupalNode edit = new EZDrupalNode("entity_node", nid);
        edit.setField("title", "新标题");
        assertEquals(nid, edit.getID());
        final AtomicReference<Object> updated = new AtomicReference<>();
        edit.updateNode(into(updated));
        waitFor("update", () -> updated.get() != null);
        assertEquals("新标题", core().entity("node", nid).first("title"));
    }

    @Test
    public void readingAMissingNodeFails() throws Exception {
        loggedIn("13800000012");
        final AtomicReference<Object> read = new AtomicReference<>();
        // The server holds no node with id 404, so the read fails and the RetrofitError reaching
        // the callback carries that status.
        EzNodeManager.getNodeInfo("404", "node", 0, into(read));
        waitFor("answer", () -> read.get() != null);
        assertEquals(404, ((RetrofitError) read.get()).getResponse().getStatus());
    }
}
