/*
 * Builds a MapItem tree from plist XML as SAX events arrive. startElement pushes a new container
 * for each dict or array, characters collects text, and endElement turns the collected text into a
 * value for the innermost container or, when a container closes, attaches it to its parent. The
 * stack and keys lists grow and shrink together, one pending key slot per open container.
 */
package com.ez08.tools;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * SAX 解析 Apple plist（XML）配置文件。
 * dict -> MapItem，array -> List，string/integer/real/date/data -> String，true/false -> "true"/"false"。
 * getMapResult 返回根 dict；根为 array 时返回 {"items": list}。
 */
public class EzPlistHandler extends DefaultHandler {

    private MapItem result;
    /** 正在构造的容器：MapItem 或 List */
    private LinkedList<Object> stack = new LinkedList<Object>();
    /** dict 中每个容器对应的待用 key（与 stack 同步） */
    private LinkedList<String> keys = new LinkedList<String>();
    private StringBuilder text = new StringBuilder();

    public MapItem getMapResult() {
        // Before any document is parsed, or when it held no dict or array, an empty MapItem comes
        // back instead of null.
        return result != null ? result : new MapItem();
    }

    @Override
    public void startDocument() throws SAXException {
        result = null;
        stack.clear();
        keys.clear();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        String name = elementName(localName, qName);
        // Text is cleared at every start tag, so whitespace or text before a child does not leak
        // into that child's value.
        text.setLength(0);
        if ("dict".equals(name)) {
            push(new MapItem());
        } else if ("array".equals(name)) {
            push(new ArrayList<Object>());
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        String name = elementName(localName, qName);
        if ("key".equals(name)) {
            if (!keys.isEmpty()) {
                // The key goes into the innermost container's slot and is consumed by the next
                // value added to a dict.
                keys.set(0, text.toString().trim());
            }
        } else if ("dict".equals(name) || "array".equals(name)) {
            Object done = stack.removeFirst();
            keys.removeFirst();
            // Root example: <array><string>a</string></array> as the outermost container gives
            // {"items": ["a"]}.
            if (stack.isEmpty()) {
                if (done instanceof MapItem) {
                    result = (MapItem) done;
                } else {
                    result = new MapItem();
                    result.getMap().put("items", done);
                }
            } else {
                addValue(done);
            }
        } else if ("true".equals(name) || "false".equals(name)) {
            addValue(name);
        } else if ("string".equals(name) || "integer".equals(name) || "real".equals(name)
                || "date".equals(name) || "data".equals(name)) {
            String value = text.toString();
            // string content keeps its spaces; integer, real, date and data text is trimmed.
            addValue("string".equals(name) ? value : value.trim());
        }
        text.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // SAX may split one element's text over several calls, so the chunks are appended.
        text.append(ch, start, length);
    }

    private void push(Object container) {
        // 新容器在它的结束标签处才加入上一层
        stack.addFirst(container);
        keys.addFirst(null);
    }

    @SuppressWarnings("unchecked")
    private void addValue(Object value) {
        if (stack.isEmpty()) {
            return;
        }
        Object top = stack.getFirst();
        if (top instanceof MapItem) {
            String key = keys.getFirst();
            // A value in a dict with no pending key is dropped, and clearing the slot makes each
            // key apply to exactly one value.
            if (key != null) {
                ((MapItem) top).getMap().put(key, value);
                keys.set(0, null);
            }
        } else if (top instanceof List) {
            ((List<Object>) top).add(value);
        }
    }

    private static String elementName(String localName, String qName) {
        // localName is empty when the parser is not namespace aware, so the qualified name is
        // used.
        return localName != null && localName.length() > 0 ? localName : qName;
    }
}
