/*
 * Static facade over the zone REST interface that init builds from an endpoint; init must run
 * first, because every other network call goes through the mZoneApi it stores. Most methods
 * forward their arguments and callback unchanged, adding the current token and cookie from
 * EzAuthHelper. createNode and updateNode instead build an EZDrupalNode from field and attachment
 * maps and let it send itself. The two vocabulary lookups combine a local cache keyed by vid with
 * a fetch through Qz17ZoneHelper, parsing the JSON term list with Gson.
 */
package com.ez08.module.zone;

import android.content.Context;
import android.text.TextUtils;

import com.ez08.drupal.EZDrupalAttachment;
import com.ez08.drupal.EZDrupalNode;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.qz17.Qz17ZoneHelper;
import com.ez08.module.qz17.model.EzDrupalTerm;
import com.ez08.module.zone.net.ZoneApi;
import com.ez08.net.http.RestApiCreater;
import com.ez08.tools.EzCacheHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedByteArray;

public class EzZoneHelper {

    static private EzZoneHelper instance;
    static private Context mContext;
    static private String mEndpoint;
    private static ZoneApi mZoneApi;

    /**
     * Calling init again swaps in the new context, endpoint and API object, while the instance is
     * created only on the first call.
     */
    public static void init(Context context, String endpoint) {
        if (instance == null)
            instance = new EzZoneHelper();
        mContext = context;
        mEndpoint = endpoint;
        mZoneApi = RestApiCreater.createRestApi(endpoint, ZoneApi.class);
    }

    /**
     * 个人资料
     *
     * @param uid
     * @param callback
     */
    public static void showUserProFile(String uid, Callback<String> callback) {

        // Token and cookie are read on each call rather than at init, so a later login or logout
        // takes effect for the next request.
        mZoneApi.getUserInfo(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), uid, callback);
    }

    /**
     * 个人空间
     *
     * @param uid
     * @param callback
     */
    public static void showUserSpace(String uid, Callback<String> callback) {
        mZoneApi.getUserSpace(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), uid, callback);
    }

    /**
     * 创建消息
     *
     * @param map      消息内容
     * @param callback 返回
     */
    public static void createNode(Map<String, Object> map, Map<String, List<EZDrupalAttachment>> image, String url, Callback<String> callback) {
        // The node gets its target url and field map before attachments are added. A null image
        // map means a node with fields only.
        EZDrupalNode mNode = new EZDrupalNode();
        mNode.setUrl(url);
        mNode.setFields(map);
        if (image != null) {
            Iterator<Map.Entry<String, List<EZDrupalAttachment>>> iter = image.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String name = (String) entry.getKey();
                List<EZDrupalAttachment> value = (List<EZDrupalAttachment>) entry.getValue();
                // Each map key is used as the attachment field name, and its list is handed over
                // as is.
                mNode.attachFiles(name, value);
            }
        }

        mNode.createNode(callback);
    }

    /**
     * 修改消息
     *
     * @param url      消息网址
     * @param pid      修改的消息id
     * @param map      消息内容
     * @param image    消息图片
     * @param callback 返回
     */
    public static void updateNode(String url, String pid, Map<String, Object> map, Map<String, List<EZDrupalAttachment>> image, Callback<String> callback) {

        // Here the url and the id of the existing item go into the constructor, unlike createNode,
        // which only sets a url.
        EZDrupalNode mNode = new EZDrupalNode(url, pid);
        mNode.setFields(map);
        if (image != null) {
            Iterator<Map.Entry<String, List<EZDrupalAttachment>>> iter = image.entrySet().iterator();
            // Rebuilt because setmAttachment takes ArrayList values while the parameter holds
            // plain Lists.
            Map<String, ArrayList<EZDrupalAttachment>> map1 = new HashMap<>();
            while (iter.hasNext()) {
                Map.Entry<String, Object> entry = (Map.Entry) iter.next();
                String name = entry.getKey();
                // Values that are not already an ArrayList are copied into one.
                Object raw = entry.getValue();
                // A null value stays null and an ArrayList is reused as the same object. A
                // two-element LinkedList, for example, becomes a new ArrayList with the same two
                // attachments in the same order.
                ArrayList<EZDrupalAttachment> value = (raw == null || raw instanceof ArrayList)
                        ? (ArrayList<EZDrupalAttachment>) raw
                        : new ArrayList<EZDrupalAttachment>((List<EZDrupalAttachment>) raw);
                map1.put(name, value);
            }
            // The attachment map is replaced only when image is non-null; otherwise updateNode
            // runs with only the fields set.
            mNode.setmAttachment(map1);
        }
        mNode.updateNode(callback);

    }

    /**
     * 关注人群
     *
     * @param username
     * @param callback
     */
    public static void showFollow(String username, Callback<String> callback) {
        // Only the cookie is sent here, with no token.
        mZoneApi.getFollowerList(EzAuthHelper.getCookie(), username, callback);
    }


    /**
     * 个人信息
     * @param uid
     * @param callback
     */
    public static void getPersonalData(String uid,Callback<String> callback){
        mZoneApi.getPersonalData(EzAuthHelper.getToken(),EzAuthHelper.getCookie(),uid,callback);
    }

    /**
     * 关注好友
     *
     * @param uid
     * @param callback
     */
    public static void follow(String uid, Callback<String> callback) {
        mZoneApi.atten(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), uid, "", callback);
    }


    /**
     * 取消关注
     *
     * @param rid
     * @param callback
     */
    public static void unFollow(String rid, Callback<String> callback) {
        // Every unfollow sends the same fixed reason text along with the relation id.
        mZoneApi.deleteFriend(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), rid, "不想关注了", callback);
    }

    /**
     * 是否关注
     *
     * @param uuid
     * @param callback
     */
    public static void isFollow(String uuid, Callback<String> callback) {
        mZoneApi.getFollowState(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), uuid, callback);
    }

    /**
     * 入驻机构
     *
     * @param callback
     */
    public static void getTermsDepartment(Callback<String> callback) {
        // Sent without token or cookie.
        mZoneApi.getTermsDepartment(callback);
    }

    public static void getTerm(String vid, Callback<String> callback) {
        mZoneApi.getTerm(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), vid, callback);
    }

    public static void getParises(String nid, Callback<String> callback) {
        mZoneApi.getZanPersons(nid, callback);
    }

    public static void parise(String flagname, String nid, String action, Callback<String> callback) {
        mZoneApi.dianZan(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), flagname, nid, action, callback);
    }

    /**
     * 获取关注人，粉丝数量
     *
     * @param uid
     * @param callback
     */
    public static void getFollowNumbers(String uid, Callback<String> callback) {
        mZoneApi.getNumbers(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), uid, callback);
    }

    /**
     * 获取别人发表的消息
     *
     * @param uid
     * @param page
     * @param callback
     */
    public static void getUserNode(String uid, int page, Callback<String> callback) {
        mZoneApi.getUserNode(uid, page, callback);
    }

    /**
     * 获取消息评论
     *
     * @param nid
     * @param page
     * @param callback
     */
    public static void getNodeComment(String nid, int page, Callback<String> callback) {
        mZoneApi.getNodeComment(nid, page, callback);
    }

    /**
     * 删除评论
     *
     * @param cid
     * @param callback
     */
    public static void deleteCommnet(String cid, Callback<String> callback) {
        mZoneApi.deleteComment(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), cid, callback);
    }

    /**
     * 设置头像
     *
     * @param typedOutput
     * @param callback
     */
    public static void updatePic(MultipartTypedOutput typedOutput, Callback<String> callback) {
        mZoneApi.updateFile(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), typedOutput, callback);
    }

    /**
     * 获取我关注的人的列表
     * @param callback
     */
    public static void getFollowList(Callback<String> callback) {
        // No auth values are passed, so the API object alone decides which user's list comes back;
        // the same holds for getFollowedList.
        mZoneApi.getFollowList(callback);
    }

    /**
     * 获取关注我的人的列表
     * @param callback
     */
    public static void getFollowedList(Callback<String> callback) {
        mZoneApi.getFollowedList(callback);
    }

    public static void isFlaged(String flag_name, String nid, String uid, Callback<String> callback) {
        mZoneApi.isDianZan(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), flag_name, nid, uid, callback);
    }

    public static void getFNodes(Callback<String> callback) {
        // The page argument is always 0, so only the first page of friend nodes can be fetched
        // through this method.
        mZoneApi.getFriendNode(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), 0, callback);
    }

    public static void getNidNode(String url, String nid, Callback<String> callback) {
        // Sends only the cookie, plus the url and nid.
        mZoneApi.getNodeForNidUrls(EzAuthHelper.getCookie(), url, nid, callback);
    }

    public static void getFlagNumber(String flagName, String nid, Callback<String> callback) {
        mZoneApi.getZanNumber(EzAuthHelper.getToken(), EzAuthHelper.getCookie(), flagName, nid, callback);
    }

    public static void createVocabulary(TypedByteArray array, Callback<String> callback) {
        mZoneApi.createVocabulary(array, callback);
    }

    public static void createTerms(TypedByteArray array, Callback<String> callback) {
        mZoneApi.createTerms(array, callback);
    }

    /**
     * 根据vid获取对应term（先返回缓存，再从网络刷新）
     * @param vid
     * @param callback
     */
    public static void getVocabularys(Context context, final String vid, final Callback<List<EzDrupalTerm>> callback) {

        // Cache first, then network: on a cache hit the callback gets a success with a null
        // Response at once, and the network request below still runs. A caller can therefore be
        // called twice, with the cached list and then the fresh one, or with cached success
        // followed by failure.
        final EzCacheHelper mHelper=EzCacheHelper.getInstance(context);
        String cacheJson=mHelper.get(vid);
        if (!TextUtils.isEmpty(cacheJson)){
            List<EzDrupalTerm> list=parseJson(cacheJson);
            callback.success(list,null);
        }

              // Runs on every call whether or not the cache hit, which is what keeps the cached
              // copy current.
              Qz17ZoneHelper.getQz17Terms(vid, new Callback<String>() {
                  @Override
                  public void success(String s, Response response) {
                      callback.success(parseJson(s), response);
                      // The raw JSON, not the parsed list, is cached, and only after the callback
                      // returns. If parsing throws inside the argument, the put is never reached
                      // and the old cache entry remains.
                      mHelper.put(vid, s);
                  }

                  @Override
                  public void failure(RetrofitError error) {
                      callback.failure(error);

                  }
              });

    }

    /**
     * 从缓存取，无缓存时从网络获取
     * @param context
     * @param vid
     * @param callback
     */
    public static void getVocabularysCache(Context context, final String vid, final Callback<List<EzDrupalTerm>> callback){

        final EzCacheHelper mHelper=EzCacheHelper.getInstance(context);
        String cacheJson=mHelper.get(vid);
        // Unlike getVocabularys, a cache hit ends the call with no network request, so a cached
        // entry is only refreshed by a later getVocabularys call for the same vid.
        if (!TextUtils.isEmpty(cacheJson)){
            List<EzDrupalTerm> list=parseJson(cacheJson);
            callback.success(list,null);
        }else {
            // On a miss the flow matches getVocabularys, so the first successful fetch fills the
            // cache for later calls.
            Qz17ZoneHelper.getQz17Terms(vid, new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    callback.success(parseJson(s), response);
                    mHelper.put(vid, s);
                }

                @Override
                public void failure(RetrofitError error) {
                    callback.failure(error);

                }
            });
        }


    }

    private static List<EzDrupalTerm> parseJson(String cacheJson) {
        Gson gson=new Gson();
        // The anonymous TypeToken subclass keeps the generic List<EzDrupalTerm> type at runtime,
        // so Gson builds EzDrupalTerm objects instead of generic maps.
        return gson.fromJson(cacheJson,new TypeToken<List<EzDrupalTerm>>(){}.getType());
    }
}
