/*
 * Static helpers shared by the tag views. They log and count pressed terms, deep-copy term lists,
 * and turn term ids into parent and child term lists that are handed to a view's setBackTerms.
 */
package com.ez08.view.tag;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

class TagUtils {
    public static  String TAG="TagUtils";

    public static void printlnTermsIsPressed(List<ParentTerm> parentTerms, List<ChildTerm> childTerms) {

        for (ParentTerm term : parentTerms) {
            if (term.isPressed) {
                Log.e(TAG, "printlnTermsIsPressed: " + term.viewName);
            }
        }
        for (ChildTerm term : childTerms) {
            if (term.isPressed) {
                Log.e(TAG, "printlnTermsIsPressed: " + term.viewName);
            }
        }
    }

    /**
     * Java 对象 深度复制
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> copy(List<T> src) {
        // Deep copy by serializing the list to bytes and reading it back, so every element must be
        // Serializable. Any IO or class error is printed and an empty new list is returned instead
        // of the source; e.g. a NotSerializableException yields an empty list.
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(byteOut);
            out.writeObject(src);

            ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
            ObjectInputStream in = new ObjectInputStream(byteIn);
            return (List<T>) in.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * 标记父term是否为空
     *
     * @param remoteTerm
     * @return
     */
    public static boolean isParentEmpty(List<RemoteTerm> remoteTerm) {
        // True for an empty list or when every term's parentTermID is "0"; the first term with any
        // other parent ends the scan with false.
        boolean result = true;
        for (int i = 0; i < remoteTerm.size(); i++) {
            if (!remoteTerm.get(i).parentTermID.equals("0")) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * 记录被选中的点
     */
    public static int termTotalPressSize(List<ParentTerm> parentTerms, List<ChildTerm> childTerms) {
        int count = 0;
        // A null list adds nothing, so two null lists give 0.
        if (parentTerms != null) {
            for (ParentTerm t : parentTerms) {
                if (t.isPressed)
                    count++;
            }
        }
        if (childTerms != null) {
            for (ChildTerm ct : childTerms) {
                if (ct.isPressed)
                    count++;
            }
        }
        return count;
    }
    /**
     * 设置相应的选择状态 : tag container
     *
     * @param idList
     */
    public static void vids2TermsAndSetView(String  idList, EzTagContainer tagView) {
        List<ParentTerm> backParentTerms=new ArrayList<>();
        List<ChildTerm> backChildTerms=new ArrayList<>();


        try {
            // Each element's toString is compared with termID, so "[67,\"92\"]" yields "67" and
            // "92". A malformed string is printed and setBackTerms is never called, leaving the
            // view as it was.
            JSONArray jsonArray=new JSONArray(idList);
            for (int i = 0; i < jsonArray.length(); i++) {
                String vid=  jsonArray.get(i).toString();
                // Every remote term with a matching termID is added, so a duplicate id in idList
                // adds the term twice, and parentTermID "0" picks the parent list;
                // getRemoteTerms() is read on each pass and must be non-null.
                for (int j = 0; j < tagView.getRemoteTerms().size(); j++) {
                    RemoteTerm term=tagView.getRemoteTerms().get(j);
                    if(term.termID.equals(vid))
                    {
                        if(term.parentTermID.equals("0")){       //将参数设置为选中状态
                            backParentTerms.add(term.toParent());
                        }else {
                            backChildTerms.add(term.toChild());
                        }
                    }
                }
            }
            tagView.setBackTerms(backParentTerms,backChildTerms);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置相应的选择状态: tag view
     * @param id
     */
    public static void vids2TermsAndSetView(String[] id, TagHighLevelView container) {
        List<ParentTerm> backParentTerms=new ArrayList<>();
        List<ChildTerm> backChildTerms=new ArrayList<>();
        // Same mapping as the JSON overload, minus the parsing; the container's terms must already
        // be loaded by setContentData, or getRemoteTerms() is null.
        for (int i = 0; i < id.length; i++) {
            String vid=  id[i];
            for (int j = 0; j < container.getRemoteTerms().size(); j++) {
                RemoteTerm term=container.getRemoteTerms().get(j);
                if(term.termID.equals(vid))
                {
                    if(term.parentTermID.equals("0")){       //将参显示
                        backParentTerms.add(term.toParent());
                    }else {
                        backChildTerms.add(term.toChild());
                    }
                }
            }
        }
        container.setBackTerms(backParentTerms,backChildTerms);
    }
}
