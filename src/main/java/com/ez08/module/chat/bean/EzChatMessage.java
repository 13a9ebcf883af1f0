/*
 * Represents one chat message and runs its send cycle. Each send method encodes the content as
 * Base64 JSON and writes a local row through IMDao in saveMsg, keyed by a temporary id of "T" plus
 * the send time; it then fills the inherited mFields map and posts it with createNode, passing
 * this object as the Retrofit callback. For image, voice and location, the create variants upload
 * the file first and post only after the body has been rebuilt around the uploaded URL, while the
 * forWard variants post the given address directly. The success callback hands the server's id,
 * time and body to the DAO for the temp_id row, and failure marks that row failed; both send a
 * local broadcast when a context is present. Static helpers parse server JSON into messages and
 * derive mode and content kind from the encoded body, and the Cursor constructor rebuilds a
 * message from a database row whose JSON body has text, image, attachment and notify keys.
 */
package com.ez08.module.chat.bean;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.ez08.drupal.EZDrupalEntity;
import com.ez08.drupal.EZDrupalFile;
import com.ez08.drupal.EzDrupalHelper;
import com.ez08.drupal.EzDrupalUser;
import com.ez08.drupal.EzNodeImgParse2;
import com.ez08.model.EZAtherModle;
import com.ez08.module.auth.EzAuthHelper;
import com.ez08.module.chat.EzChatHelper;
import com.ez08.module.chat.database.IMDao;
import com.ez08.module.chat.service.MessageService;
import com.ez08.tools.EZLOG;
import com.ez08.tools.SystemUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;

/**
 * 直接字段 chat_id：当前会话的ID login_uid：当前登录的uid， author：消息作者的uid，
 * msg_id:消息的ID，当消息发送成功后，我们会拿到服务端传回来的消息ID。 create_time：消息的创建时间。 temp_id:消息的临时ID，用来管理本地消息。
 * msg:消息的内容。 replyTo:消息回复的对象。 mode:自己发送为0，他人发送为1，通知为2.
 * 
 */
public class EzChatMessage extends EZDrupalEntity implements Callback<String> {
	/**
	 * Set only by the Context constructor; the upload and node callbacks use it for toasts and
	 * local broadcasts.
	 */
	Context mContext;
	private String chat_id;
	private String login_uid;
	private String author;
	private String msg_id;
	/**
	 * In milliseconds for locally sent messages (see saveMsg); for received messages it comes from
	 * the server time field, or is current millis / 1000 when that field is 0.
	 */
	private long create_time;
	/**
	 * Local key for a message before the server id is known: "T" followed by the send time in
	 * milliseconds. The success and failure callbacks look up the database row by this value.
	 */
	private String temp_id;
	/**
	 * Message body. The send methods and parseMsgReceived store the Base64-encoded JSON here,
	 * while the Cursor constructor stores the decoded JSON text, which is what getEzMsg and
	 * getMsgBrief parse.
	 */
	private String msg;
	private String replyTo;
	/**
	 * 0 means sent by the logged-in user, 1 means sent by someone else and 2 means a notification;
	 * see uid2mode.
	 */
	private int mode;
	/**
	 * saveMsg writes 4, received messages get 2 and the blocked-notice row in failure gets 1; the
	 * DAO update calls change it afterwards.
	 */
	private int state;
	/**
	 * Content kind, despite the name: 0 text, 1 image (also used for generic attachments), 4
	 * location, 5 voice; see msg2containpic.
	 */
	private int contain_pic;
	private int annotation;
	private int contain_at;
	/**
	 * Holds NOTIFIED or NOT_NOTIFIED; saveMsg marks the user's own messages NOTIFIED.
	 */
	private int notified;
	/**
	 * Full JSON received from the server for this message, kept by parseMsgReceived; null for
	 * messages created locally.
	 */
	private String raw;

	/**
	 * Drupal entity bundle, sent as the type field of every posted message.
	 */
	private final static String TYPE = "ezchat_msg";
	public final static int NOTIFIED = 1;
	public final static int NOT_NOTIFIED = 0;

	/**
	 * Only the Context constructor assigns this. saveMsg and the callbacks call it without a null
	 * check, so a message that is to be sent must be built with that constructor.
	 */
	IMDao dao;

	/**
	 * Endpoint path passed to setUrl before each createNode call.
	 */
	private final static String CHAT_URL = "entity_ezchat_msg";

	/**
	 * Field names of the posted entity. Each value is wrapped in a one-element list, and the chat
	 * id is sent as a target_id reference.
	 */
	private static final String KEY_FIELD_EZD_TEMP_ID = "field_ezd_tempid";
	private static final String KEY_FIELD_EZD_REPLYTO = "field_ezd_replyto";
	private static final String KEY_FIELD_EZD_CHAT_ID = "field_ezd_chatid";
	private static final String KEY_FIELD_EZD_MSG = "field_ezd_msg";
	private static final String KEY_FILE = "field_ezc_file";
	private static final String TAG = "StringEzChatMessage";
	/**
	 * Constant switch for the debug logging in success and failure.
	 */
	private static final boolean FLAG = true;

	/**
	 * The only constructor that sets mContext and dao, which every send method needs for saveMsg
	 * and its callbacks.
	 */
	public EzChatMessage(Context context) {
		mContext = context;
		dao = IMDao.getInstance(context);
	}

	/**
	 * Field-by-field constructor used for parsed server messages and for the blocked notice. It
	 * leaves mContext and dao null, so objects built this way cannot run the send methods.
	 */
	public EzChatMessage(String chat_id, String login_uid, String author, String msg_id, long create_time,
			String temp_id, String msg, String replyTo, int mode, int state, int contain_pic, int annotation,
			int contain_at, int notified, String raw) {
		this.chat_id = chat_id;
		this.login_uid = login_uid;
		this.author = author;
		this.msg_id = msg_id;
		this.create_time = create_time;
		this.temp_id = temp_id;
		this.msg = msg;
		this.replyTo = replyTo;
		this.mode = mode;
		this.state = state;
		this.contain_pic = contain_pic;
		this.annotation = annotation;
		this.contain_at = contain_at;
		this.notified = notified;
		this.raw = raw;
	}

	/**
	 * Rebuilds a message from an IMDao row. The msg column holds Base64, so it is decoded here and
	 * the object keeps plain JSON text. Columns are read by name, so the cursor must already sit
	 * on a row that contains every column read below.
	 */
	public EzChatMessage(Cursor cursor) {

		this.chat_id = cursor.getString(cursor.getColumnIndex("chat_id"));
		this.login_uid = cursor.getString(cursor.getColumnIndex("login_uid"));
		this.author = cursor.getString(cursor.getColumnIndex("author"));
		this.msg_id = cursor.getString(cursor.getColumnIndex("msg_id"));
		this.create_time = cursor.getLong(cursor.getColumnIndex("create_time"));
		this.temp_id = cursor.getString(cursor.getColumnIndex("temp_id"));
		this.msg = new String(Base64.decode(cursor.getString(cursor.getColumnIndex("msg")), Base64.DEFAULT));

		// Applies when attachment is a JSON object with a mime: the row's msg_id, read just above,
		// is copied into data.msgid, flagl defaults to "0", and the JSON is re-serialised. For
		// example, data {} with msg_id "42" becomes {"msgid":"42","flagl":"0"}.
		if (msg != null) { // 附件消息：把消息ID和flagl写入附件的data中
			try {
				JSONObject jsonObject = new JSONObject(msg); // 先换转换为jsonobject
				JSONObject attachments = jsonObject.optJSONObject("attachment");
				if (attachments != null) {
					String mime = attachments.optString("mime");
					if (!TextUtils.isEmpty(mime)) {
						JSONObject jb = attachments.optJSONObject("data");
						jb.put("msgid", msg_id);
						String flagl = jb.optString("flagl");
						if (TextUtils.isEmpty(flagl)) {
							jb.put("flagl", "0");
						}
						msg = jsonObject.toString();
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		this.replyTo = cursor.getString(cursor.getColumnIndex("replyTo"));
		this.mode = cursor.getInt(cursor.getColumnIndex("mode"));

		// A non-empty notify key overrides the stored mode with 2, so notifications keep mode 2
		// whatever the column holds.
		if (!TextUtils.isEmpty(msg)) {
			// {"text":"","image":"","attachment":"","notify":""}
			try {
				JSONObject jsonObject = new JSONObject(msg);
				String notify = jsonObject.optString("notify");
				if (!TextUtils.isEmpty(notify)) {
					mode = 2;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		this.state = cursor.getInt(cursor.getColumnIndex("state"));
		this.contain_pic = cursor.getInt(cursor.getColumnIndex("contain_pic"));
		this.annotation = cursor.getInt(cursor.getColumnIndex("annotation"));
		this.contain_at = cursor.getInt(cursor.getColumnIndex("contain_at"));
		this.notified = cursor.getInt(cursor.getColumnIndex("notified"));

		this.raw = cursor.getString(cursor.getColumnIndex("raw"));
	}

	public void setCreate_time(long cTime) {
		this.create_time = cTime;
	}

	/**
	 * 在线 发送文字消息
	 * 
	 * @param text
	 * @param chatID
	 * @param replyTo
	 */
	public void createMessageText(String text, String chatID, String replyTo) {
		// saveMsg runs first, so the local row (state 4, temp id "T"+now) exists before the
		// network post and the callbacks can find it by temp_id. Text needs no upload, so the
		// fields are posted directly with this object as the callback.
		String field_ezd_msg = generateNodeTextJson(text);
		long currentTimeMillis = System.currentTimeMillis();
		saveMsg(field_ezd_msg, chatID, currentTimeMillis, 0, replyTo);

		List<String> temp_idArr = new ArrayList<String>();
		List<String> replyToArr = new ArrayList<String>();
		List<String> msgArr = new ArrayList<String>();
		List<EZAtherModle> chatIDArr = new ArrayList<EZAtherModle>();

		setUrl(CHAT_URL);

		// mID is set to the chat id before createNode; the chat is also sent as a target_id
		// reference in KEY_FIELD_EZD_CHAT_ID below.
		mID = chatID;

		mFields.put("uid", EzAuthHelper.getUid());
		mFields.put("title", "收到一条消息");
		mFields.put("type", TYPE);
		msgArr.add(field_ezd_msg);
		mFields.put(KEY_FIELD_EZD_MSG, msgArr);
		// this.replyTo was just set by saveMsg from the argument, so the list carries the caller's
		// value, which may be null.
		replyToArr.add(this.replyTo);
		mFields.put(KEY_FIELD_EZD_REPLYTO, replyToArr);
		temp_idArr.add(temp_id);
		mFields.put(KEY_FIELD_EZD_TEMP_ID, temp_idArr);
		EZAtherModle eZAtherModle = new EZAtherModle();
		eZAtherModle.map.put("target_id", chatID);
		chatIDArr.add(eZAtherModle);
		mFields.put(KEY_FIELD_EZD_CHAT_ID, chatIDArr);

		// This is the same map instance, not a copy, so later puts into mFields also appear in
		// mChangedFields.
		mChangedFields = mFields;
		createNode(this);
	}

	/**
	 * Posts an image message without uploading: imagePath goes into the body as is, so it must
	 * already be a usable address (compare createMessageImage). The content kind is 1.
	 */
	public void forWardMessageImage(String chatID, final String imagePath, final String text, String replyTo) {
		String field_ezd_msg = generateNodeImageJson(imagePath, text);
		long currentTimeMillis = System.currentTimeMillis();
		saveMsg(field_ezd_msg, chatID, currentTimeMillis, 1, replyTo);

		List<String> temp_idArr = new ArrayList<String>();
		List<String> replyToArr = new ArrayList<String>();
		List<String> msgArr = new ArrayList<String>();
		List<EZAtherModle> chatIDArr = new ArrayList<EZAtherModle>();

		setUrl(CHAT_URL);

		mID = chatID;

		mFields.put("uid", EzAuthHelper.getUid());
		mFields.put("title", EzAuthHelper.getNickName() + " : [图片]");
		mFields.put("type", TYPE);
		msgArr.add(field_ezd_msg);
		mFields.put(KEY_FIELD_EZD_MSG, msgArr);
		replyToArr.add(this.replyTo);
		mFields.put(KEY_FIELD_EZD_REPLYTO, replyToArr);
		temp_idArr.add(temp_id);
		mFields.put(KEY_FIELD_EZD_TEMP_ID, temp_idArr);
		EZAtherModle eZAtherModle = new EZAtherModle();
		eZAtherModle.map.put("target_id", chatID);
		chatIDArr.add(eZAtherModle);
		mFields.put(KEY_FIELD_EZD_CHAT_ID, chatIDArr);

		mChangedFields = mFields;
		createNode(this);

	}

	/**
	 * 发送会话图片消息 imgPath 图片地址 text 消息文字描述
	 */
	public void createMessageImage(String chatID, final String imagePath, final String text, String replyTo) {

		// Saves the row with the local file path in the body, then uploads the file. Only the
		// upload's success posts the node, with the body rebuilt around the uploaded URL; until
		// then mFields holds the path-based body.
		String field_ezd_msg = generateNodeImageJson(imagePath, text);
		long currentTimeMillis = System.currentTimeMillis();
		saveMsg(field_ezd_msg, chatID, currentTimeMillis, 1, replyTo);

		List<String> temp_idArr = new ArrayList<String>();
		List<String> replyToArr = new ArrayList<String>();
		List<String> msgArr = new ArrayList<String>();
		List<EZAtherModle> chatIDArr = new ArrayList<EZAtherModle>();

		setUrl(CHAT_URL);

		mID = chatID;

		mFields.put("uid", EzAuthHelper.getUid());
		mFields.put("title", EzAuthHelper.getNickName() + " : [图片]");
		mFields.put("type", TYPE);
		msgArr.add(field_ezd_msg);
		mFields.put(KEY_FIELD_EZD_MSG, msgArr);
		replyToArr.add(this.replyTo);
		mFields.put(KEY_FIELD_EZD_REPLYTO, replyToArr);
		temp_idArr.add(temp_id);
		mFields.put(KEY_FIELD_EZD_TEMP_ID, temp_idArr);
		EZAtherModle eZAtherModle = new EZAtherModle();
		eZAtherModle.map.put("target_id", chatID);
		chatIDArr.add(eZAtherModle);
		mFields.put(KEY_FIELD_EZD_CHAT_ID, chatIDArr);

		MultipartTypedOutput upload = new MultipartTypedOutput();
		File file = new File(imagePath);
		upload.addPart("files[" + file.getName().replace(" ", "") + "]", new TypedFile("multipart/form-data", file));
		EzDrupalHelper.upLoadFile(upload, new Callback<String>() {

			@Override
			public void success(String arg0, Response arg1) {
				// Only the first parsed file is used. Its URL replaces the local path in a new
				// body, and the text stays the same.
				EzNodeImgParse2 ezNodeImgParse2 = new EzNodeImgParse2();
				ArrayList<EZDrupalFile> mFiles = ezNodeImgParse2.parseNode(arg0);
				EZDrupalFile ezDrupalFile = mFiles.get(0);
				String url_full = ezDrupalFile.mUrl;
				String field_ezd_msg = generateNodeImageJson(url_full, text);

				List<String> msgArr = new ArrayList<String>();

				msgArr.add(field_ezd_msg);
				// Replaces only the msg entry; the uid, title, type, reply, temp id and chat
				// fields set before the upload are still in mFields and are posted too.
				mFields.put(KEY_FIELD_EZD_MSG, msgArr);
				mChangedFields = mFields;
				createNode(EzChatMessage.this);

			}

			@Override
			public void failure(RetrofitError arg0) {
				// When the upload fails no node is created; the local row is marked failed by
				// temp_id, and a failuremsg broadcast lets listeners refresh.
				SystemUtils.show_msg(mContext, "发送图片失败:" + arg0.toString());
				Log.e("EzChatMessage", arg0.toString());
				dao.updateMsgStateToFailed(temp_id);

				if (mContext != null) {
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("ez08.im.service.failuremsg"));
				}
			}
		});

	}

	/**
	 * 转发语音消息
	 * 
	 * @param chatID
	 * @param msgAddr
	 * @param duration
	 * @param replyTo
	 */
	public void forWardMessageVoice(String chatID, final String msgAddr, final String duration, String replyTo) {
		// Voice counterpart of forWardMessageImage: msgAddr is posted as the voice URL without
		// upload, with content kind 5 and the given duration.
		String field_ezd_msg = generateNodeVoiceJson(msgAddr, duration);
		long currentTimeMillis = System.currentTimeMillis();
		saveMsg(field_ezd_msg, chatID, currentTimeMillis, 5, replyTo);

		List<String> temp_idArr = new ArrayList<String>();
		List<String> replyToArr = new ArrayList<String>();
		List<String> msgArr = new ArrayList<String>();
		List<EZAtherModle> chatIDArr = new ArrayList<EZAtherModle>();

		setUrl(CHAT_URL);

		mID = chatID;

		mFields.put("uid", EzAuthHelper.getUid());
		mFields.put("title", EzAuthHelper.getNickName() + " : [语音]");
		mFields.put("type", TYPE);
		msgArr.add(field_ezd_msg);
		mFields.put(KEY_FIELD_EZD_MSG, msgArr);
		replyToArr.add(this.replyTo);
		mFields.put(KEY_FIELD_EZD_REPLYTO, replyToArr);
		temp_idArr.add(temp_id);
		mFields.put(KEY_FIELD_EZD_TEMP_ID, temp_idArr);
		EZAtherModle eZAtherModle = new EZAtherModle();
		eZAtherModle.map.put("target_id", chatID);
		chatIDArr.add(eZAtherModle);
		mFields.put(KEY_FIELD_EZD_CHAT_ID, chatIDArr);

		mChangedFields = mFields;
		createNode(this);

	}

	/**
	 * 在线创建消息语音
	 * 
	 * @param chatID
	 * @param msgAddr
	 * @param duration
	 * @param replyTo
	 */
	public void createMessageVoice(String chatID, final String msgAddr, final String duration, String replyTo) {
		// Same flow as createMessageImage but with an audio attachment: save with the local path,
		// upload, then post the body rebuilt around the uploaded URL with the same duration.
		String field_ezd_msg = generateNodeVoiceJson(msgAddr, duration);
		long currentTimeMillis = System.currentTimeMillis();
		saveMsg(field_ezd_msg, chatID, currentTimeMillis, 5, replyTo);

		List<String> temp_idArr = new ArrayList<String>();
		List<String> replyToArr = new ArrayList<String>();
		List<String> msgArr = new ArrayList<String>();
		List<EZAtherModle> chatIDArr = new ArrayList<EZAtherModle>();

		setUrl(CHAT_URL);

		mID = chatID;

		mFields.put("uid", EzAuthHelper.getUid());
		mFields.put("title", EzAuthHelper.getNickName() + " : [语音]");
		mFields.put("type", TYPE);
		msgArr.add(field_ezd_msg);
		mFields.put(KEY_FIELD_EZD_MSG, msgArr);
		replyToArr.add(this.replyTo);
		mFields.put(KEY_FIELD_EZD_REPLYTO, replyToArr);
		temp_idArr.add(temp_id);
		mFields.put(KEY_FIELD_EZD_TEMP_ID, temp_idArr);
		EZAtherModle eZAtherModle = new EZAtherModle();
		eZAtherModle.map.put("target_id", chatID);
		chatIDArr.add(eZAtherModle);
		mFields.put(KEY_FIELD_EZD_CHAT_ID, chatIDArr);

		MultipartTypedOutput upload = new MultipartTypedOutput();
		File file = new File(msgAddr);
		upload.addPart("files[" + file.getName().replace(" ", "") + "]", new TypedFile("multipart/form-data", file));
		EzDrupalHelper.upLoadFile(upload, new Callback<String>() {

			@Override
			public void success(String arg0, Response arg1) {
				// Only the first parsed file is used; generateNodeVoiceJson runs again, so the
				// logged-in uid is read again at this point.
				EzNodeImgParse2 ezNodeImgParse2 = new EzNodeImgParse2();
				ArrayList<EZDrupalFile> mFiles = ezNodeImgParse2.parseNode(arg0);
				EZDrupalFile ezDrupalFile = mFiles.get(0);
				String url_full = ezDrupalFile.mUrl;
				String field_ezd_msg = generateNodeVoiceJson(url_full, duration);

				List<String> msgArr = new ArrayList<String>();

				msgArr.add(field_ezd_msg);
				mFields.put(KEY_FIELD_EZD_MSG, msgArr);
				mChangedFields = mFields;
				createNode(EzChatMessage.this);

			}

			@Override
			public void failure(RetrofitError arg0) {
				SystemUtils.show_msg(mContext, "发送语音失败");
				dao.updateMsgStateToFailed(temp_id);

				if (mContext != null) {
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("ez08.im.service.failuremsg"));
				}
			}
		});

	}

	/**
	 * 转发地理位置消息
	 * 
	 * @param chatID
	 * @param msgAddr
	 * @param lat
	 * @param lng
	 * @param addr
	 * @param replyTo
	 */
	public void forWardMessageLocation(String chatID, final String msgAddr, final String lat, final String lng,
			final String addr, String replyTo) {
		// Location message posted without upload: msgAddr goes into the attachment url together
		// with lat, lng and addr. The content kind is 4.
		String field_ezd_msg = generateNodeAddrJson(msgAddr, lat, lng, addr);
		long currentTimeMillis = System.currentTimeMillis();
		saveMsg(field_ezd_msg, chatID, currentTimeMillis, 4, replyTo);

		List<String> temp_idArr = new ArrayList<String>();
		List<String> replyToArr = new ArrayList<String>();
		List<String> msgArr = new ArrayList<String>();
		List<EZAtherModle> chatIDArr = new ArrayList<EZAtherModle>();
		setUrl(CHAT_URL);

		mID = chatID;
		mFields.put("uid", EzAuthHelper.getUid());
		mFields.put("title", EzAuthHelper.getNickName() + " : [位置]");
		mFields.put("type", TYPE);
		msgArr.add(field_ezd_msg);
		mFields.put(KEY_FIELD_EZD_MSG, msgArr);
		replyToArr.add(this.replyTo);
		mFields.put(KEY_FIELD_EZD_REPLYTO, replyToArr);
		temp_idArr.add(temp_id);
		mFields.put(KEY_FIELD_EZD_TEMP_ID, temp_idArr);
		EZAtherModle eZAtherModle = new EZAtherModle();
		eZAtherModle.map.put("target_id", chatID);
		chatIDArr.add(eZAtherModle);
		mFields.put(KEY_FIELD_EZD_CHAT_ID, chatIDArr);

		mChangedFields = mFields;
		createNode(this);

	}

	/**
	 * 在线创建地理位置信息
	 * 
	 * @param chatID
	 * @param msgAddr
	 * @param lat
	 * @param lng
	 * @param addr
	 * @param replyTo
	 */
	public void createMessageLocation(String chatID, final String msgAddr, final String lat, final String lng,
			final String addr, String replyTo) {

		// Uploads the file at msgAddr, then posts the location attachment with the uploaded URL
		// and the same lat, lng and addr; on upload failure the row is marked failed as in the
		// other upload paths.
		String field_ezd_msg = generateNodeAddrJson(msgAddr, lat, lng, addr);
		long currentTimeMillis = System.currentTimeMillis();
		saveMsg(field_ezd_msg, chatID, currentTimeMillis, 4, replyTo);

		List<String> temp_idArr = new ArrayList<String>();
		List<String> replyToArr = new ArrayList<String>();
		List<String> msgArr = new ArrayList<String>();
		List<EZAtherModle> chatIDArr = new ArrayList<EZAtherModle>();
		setUrl(CHAT_URL);

		mID = chatID;
		mFields.put("uid", EzAuthHelper.getUid());
		mFields.put("title", EzAuthHelper.getNickName() + " : [位置]");
		mFields.put("type", TYPE);
		msgArr.add(field_ezd_msg);
		mFields.put(KEY_FIELD_EZD_MSG, msgArr);
		replyToArr.add(this.replyTo);
		mFields.put(KEY_FIELD_EZD_REPLYTO, replyToArr);
		temp_idArr.add(temp_id);
		mFields.put(KEY_FIELD_EZD_TEMP_ID, temp_idArr);
		EZAtherModle eZAtherModle = new EZAtherModle();
		eZAtherModle.map.put("target_id", chatID);
		chatIDArr.add(eZAtherModle);
		mFields.put(KEY_FIELD_EZD_CHAT_ID, chatIDArr);

		MultipartTypedOutput upload = new MultipartTypedOutput();
		File file = new File(msgAddr);
		upload.addPart("files[" + file.getName().replace(" ", "") + "]", new TypedFile("multipart/form-data", file));
		EzDrupalHelper.upLoadFile(upload, new Callback<String>() {

			@Override
			public void success(String arg0, Response arg1) {
				EzNodeImgParse2 ezNodeImgParse2 = new EzNodeImgParse2();
				ArrayList<EZDrupalFile> mFiles = ezNodeImgParse2.parseNode(arg0);
				EZDrupalFile ezDrupalFile = mFiles.get(0);
				String url_full = ezDrupalFile.mUrl;
				String field_ezd_msg = generateNodeAddrJson(url_full, lat, lng, addr);

				List<String> msgArr = new ArrayList<String>();

				msgArr.add(field_ezd_msg);
				mFields.put(KEY_FIELD_EZD_MSG, msgArr);
				mChangedFields = mFields;
				createNode(EzChatMessage.this);

			}

			@Override
			public void failure(RetrofitError arg0) {
				SystemUtils.show_msg(mContext, "发送地图失败");
				dao.updateMsgStateToFailed(temp_id);

				if (mContext != null) {
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("ez08.im.service.failuremsg"));
				}
			}
		});

	}

	/**
	 * 在线创建消息提示
	 */
	public void createNotify(String text, String chatID) {
		// Posts a body that holds only notify. Unlike the other senders it calls no saveMsg, so no
		// local row is inserted first, and temp_id and replyTo are whatever this object already
		// holds. The success and failure callbacks still look rows up by that temp_id.
		EzMsg mContent = new EzMsg();
		mContent.setNotify(text);
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		String json = gson.toJson(mContent);
		String field_ezd_msg = Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
		long currentTimeMillis = System.currentTimeMillis();

		List<String> temp_idArr = new ArrayList<String>();
		List<String> replyToArr = new ArrayList<String>();
		List<String> msgArr = new ArrayList<String>();
		List<EZAtherModle> chatIDArr = new ArrayList<EZAtherModle>();
		setUrl(CHAT_URL);

		mID = chatID;
		mFields.put("uid", EzAuthHelper.getUid());
		mFields.put("title", "收到一条通知");
		mFields.put("type", TYPE);
		msgArr.add(field_ezd_msg);
		mFields.put(KEY_FIELD_EZD_MSG, msgArr);
		replyToArr.add(this.replyTo);
		mFields.put(KEY_FIELD_EZD_REPLYTO, replyToArr);
		temp_idArr.add(temp_id);
		mFields.put(KEY_FIELD_EZD_TEMP_ID, temp_idArr);
		EZAtherModle eZAtherModle = new EZAtherModle();
		eZAtherModle.map.put("target_id", chatID);
		chatIDArr.add(eZAtherModle);
		mFields.put(KEY_FIELD_EZD_CHAT_ID, chatIDArr);

		mChangedFields = mFields;
		createNode(this);
	}

	/**
	 * 消息列表的解析
	 * 
	 * @param messageJson_unread
	 * @return
	 */
	public static List<EzChatMessage> parseMsgList(String messageJson_unread) {
		// Parses a JSON array of message strings, one parseMsgReceived call per element, and skips
		// null results. Null, empty or non-array text gives an empty list.
		List<EzChatMessage> ezMessages = new ArrayList<EzChatMessage>();
		if (!TextUtils.isEmpty(messageJson_unread)) {
			try {
				JSONArray jsonArray = new JSONArray(messageJson_unread);
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						String string = jsonArray.optString(i);
						EzChatMessage msg = parseMsgReceived(string);

						if (msg != null) {
							ezMessages.add(msg);
						}

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ezMessages;
	}

	/**
	 * Maps one server message onto the field constructor. author comes from uid, msg_id from nid
	 * and create_time from time. msg is the still-encoded field_ez_msg after clearMsg. state is 2,
	 * while annotation, contain_at and notified are 0, and raw keeps the full input. time must be
	 * a decimal integer string, or Long.parseLong throws.
	 */
	public static EzChatMessage parseMsgReceived(String message) {
		EzChatMessage ezChatMessage = null;
		Gson gson = new Gson();
		MsgBackModel msgBackModel = gson.fromJson(message, MsgBackModel.class);
		ezChatMessage = new EzChatMessage(msgBackModel.getField_ez_chatid(),
				EzAuthHelper.getUid(),
				msgBackModel.getUid(),
				msgBackModel.getNid(), Long.parseLong(msgBackModel.getTime()), msgBackModel.getField_ez_tempid(),
				EzChatMessage.clearMsg(msgBackModel.getField_ez_msg()), EzChatMessage.getReplyTo(msgBackModel
						.getField_ez_replyto()), EzChatMessage.uid2mode(msgBackModel.getUid(), msgBackModel
						.getField_ez_msg()), 2, EzChatMessage.msg2containpic(msgBackModel.getField_ez_msg()), 0,
				0, 0, message);

		// A zero server time is replaced by the current time in seconds (millis / 1000).
		if (ezChatMessage.getCreate_time() == 0) {
			ezChatMessage.create_time = System.currentTimeMillis() / 1000;
		}

		// For a verification request, the decoded body's attachment object has mime "verify". Its
		// data.chatid and this message's chat id are then passed to
		// EzChatHelper.isUnreadVerityExist.
		String msg = new String(Base64.decode(msgBackModel.getField_ez_msg(), Base64.DEFAULT));
		if (msg != null) { // if verify
			try {
				JSONObject jsonObj = new JSONObject(msg);
				JSONObject attachmentobj = jsonObj.optJSONObject("attachment"); // attachment:
																				// {mime:verify,data{chatid:}}
				if (attachmentobj != null) {
					String mime = attachmentobj.optString("mime");
					if (!TextUtils.isEmpty(mime) && mime.equals("verify")) {
						JSONObject data = attachmentobj.optJSONObject("data");
						// getString throws when chatid is missing; the catch below absorbs it and
						// the message is returned unchanged.
						String chatid = data.getString("chatid");

						if (!TextUtils.isEmpty(chatid)) {
							EzChatHelper.isUnreadVerityExist(msgBackModel.getField_ez_chatid(), chatid);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ezChatMessage;
	}

	/**
	 * Returns 2 when the decoded body has a non-empty notify key; otherwise 0 if uid equals the
	 * logged-in uid, else 1. For example, a body without notify from the current user gives 0. A
	 * body that is not valid JSON falls through to the uid comparison.
	 */
	public static int uid2mode(String uid, String msgstr) {
		try {
			JSONObject jobj = new JSONObject(new String(Base64.decode(msgstr, Base64.DEFAULT)));
			String notifyStr = jobj.optString("notify");
			if (!TextUtils.isEmpty(notifyStr)) {
				return 2;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (EzAuthHelper.getUid().equals(uid))
			return 0;
		else {
			return 1;
		}
	}

	/**
	 * The reply-to field may arrive as a list, which gives "", or as a string, which is returned
	 * as is; anything else, including null, gives null.
	 */
	public static String getReplyTo(Object obj) {
		if (obj instanceof List<?>)
			return "";
		else if (obj instanceof String) {
			return (String) obj;
		}

		return null;
	}

	/**
	 * Returns null rather than an empty string when there is no text. Parsing goes through
	 * getEzMsg, which finds text only when msg holds decoded JSON.
	 */
	public String getTextIfExist() {
		if (this.msg != null) {
			EzMsg m = getEzMsg();
			return m.getText() == null || m.getText().equals("") ? null : m.getText();
		}
		return null;
	}

	public static String clearMsg(String msg) {
		// Undoes HTML-escaped quotes and trims, e.g. " &quot;x&quot; " becomes "\"x\"". msg must
		// not be null.
		String msg_final = msg.replace("&quot;", "\"");
		msg_final = msg_final.trim();

		return msg_final;
	}

	// 取得消息包含的内容类型：1图片，4位置，5语音，否则为0
	public static int msg2containpic(String msg) {

		// Decodes the Base64 and parses the JSON; a parse failure leaves jsonMsg null and the
		// result 0. optString yields "" for missing keys, so the checks below in effect guard
		// against empty values.
		JSONObject jsonMsg = null;
		try {
			jsonMsg = new JSONObject(new String(Base64.decode(msg, Base64.DEFAULT)));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (jsonMsg != null) {
			String text = jsonMsg.optString("text");
			String image = jsonMsg.optString("image");
			String attachement = jsonMsg.optString("attachment");

			// When text is non-blank, only an image makes the result 1, and attachments are not
			// examined on this branch. For example, {"text":"hi","image":""} gives 0 and
			// {"text":"hi","image":"a.jpg"} gives 1.
			if (text != null && !text.trim().equals("")) {
				if (!TextUtils.isEmpty(image)) {
					return 1;
				}
			} else if (image != null && !image.trim().equals("")) {
				return 1;
			} else if (attachement != null && !attachement.trim().equals("")) {
				// Here the attachment is a JSON string shaped like AttachmentBean (see
				// generateNodeVoiceJson). Mime "audio" gives 5, "location" gives 4 and any other
				// mime gives 0.
				Gson gson = new Gson();
				EzMsg.AttachmentBean aBean = gson.fromJson(new String(attachement), EzMsg.AttachmentBean.class);
				if ("audio".equals(aBean.getMime().trim())) {
					return 5;
				} else if ("location".equals(aBean.getMime().trim())) {
					return 4;
				}
			}
		}

		return 0;
	}

	// 临时ID转化为createTime
	public static long tempid2time(String temp_id) {
		// Removes every "T", trims and parses the rest; for example, "T1234" gives 1234. Parsing
		// through double also accepts forms such as "1.5E3" (1500), and non-numeric text throws
		// NumberFormatException. Null or empty input gives 0.
		if (!TextUtils.isEmpty(temp_id)) {
			temp_id = temp_id.replace("T", "");
			temp_id = temp_id.trim();
			return (long) Double.parseDouble(temp_id);
		}
		return 0;
	}

	public String getChat_id() {
		return chat_id;
	}

	public String getLogin_uid() {
		return login_uid;
	}

	public String getAuthor() {
		return author;
	}

	public String getMsg_id() {
		return msg_id;
	}

	public long getCreate_time() {
		return create_time;
	}

	public String getTemp_id() {
		return temp_id;
	}

	public String getMsg() {
		return msg;
	}

	public String getReplyTo() {
		return replyTo;
	}

	public int getMode() {
		return mode;
	}

	public int getContain_pic() {
		return contain_pic;
	}

	public int getAnnotation() {
		return annotation;
	}

	public void setAnnotation(int annotation) {
		this.annotation = annotation;
	}

	public int getContain_at() {
		return contain_at;
	}

	public int getNotified() {
		return notified;
	}

	public String getRaw() {
		return raw;
	}

	public int getState() {
		return state;
	}

	/**
	 * Same pattern as getTextIfExist: an empty image value becomes null.
	 */
	public String getImageIfExist() {
		String a = null;
		if (this.msg != null) {

			EzMsg m = getEzMsg();
			return m.getImage()==null||m.getImage().equals("")?null:m.getImage();
		}
		return a;
	}

	/**
	 * Priority is the attachment's mime if present, then "image" when an image is set, else
	 * "text". An attachment that is not valid JSON or has no mime falls through to the image
	 * check.
	 */
	public String getMimeType() {
		EzMsg m = getEzMsg();
		if (!TextUtils.isEmpty(m.getAttachment())) {
			try {
				JSONObject ja = new JSONObject(m.getAttachment());
				if (!TextUtils.isEmpty(ja.optString("mime"))) {
					return ja.optString("mime");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(!TextUtils.isEmpty(m.getImage())){
			return "image";
		}
		return "text";
	}

	/**
	 * Fills this object as an outgoing message from the current user and inserts it through IMDao
	 * before any network call. temp_id is "T" plus the time (time 1234 gives "T1234"), with mode
	 * 0, state 4 and notified NOTIFIED. msg here is the Base64 body.
	 */
	private void saveMsg(String field_ezd_msg, String chatID, long currentTimeMillis, int pic, String replyTo) {
		this.chat_id = chatID;
		this.login_uid = EzAuthHelper.getUid();
		this.author = EzAuthHelper.getUid();
		this.create_time = currentTimeMillis;
		this.temp_id = "T" + currentTimeMillis;
		this.msg = field_ezd_msg;
		this.mode = 0;
		this.state = 4;
		this.contain_pic = pic;
		this.annotation = 0;
		this.contain_at = 0;
		this.notified = NOTIFIED;

		this.replyTo = replyTo;
		dao.insertMsg(this);

	}

	/**
	 * Builds an EzMsg by parsing msg as JSON; absent keys become "". If msg is empty or not JSON,
	 * such as a still-encoded body, every part stays unset. It never returns null.
	 */
	public EzMsg getEzMsg() {
		EzMsg m = new EzMsg();
		try {
			if (!TextUtils.isEmpty(msg)) {
				JSONObject jb = new JSONObject(msg);
				m.setText(jb.optString("text"));
				m.setImage(jb.optString("image"));
				m.setAttachment(jb.optString("attachment"));
				m.setNotify(jb.optString("notify"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return m;
	}

	/**
	 * text json
	 * 
	 * @param text
	 * @return
	 */
	public String generateNodeTextJson(String text) {
		EzMsg mContent = new EzMsg();
		mContent.setText(text);

		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		String json = gson.toJson(mContent);
		String field_ezd_msg = Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
		return field_ezd_msg;

	}

	/**
	 * image json 返回的拼接json串。
	 * 
	 * @param imgPath
	 * @param text
	 * @return
	 */
	private String generateNodeImageJson(String imgPath, String text) {
		// Body with both image and text keys; Gson omits text when it is null.
		EzMsg mContent = new EzMsg();
		mContent.setImage(imgPath);
		mContent.setText(text);

		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		String json = gson.toJson(mContent);
		String field_ezd_msg = Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
		return field_ezd_msg;
	}

	/**
	 * 拼接语音的json
	 * 
	 * @param url
	 * @param dur
	 * @return
	 */
	private String generateNodeVoiceJson(String url, String dur) {
		// Two-level encoding: the AttachmentBean (mime "audio"; data with url, dur and, when a
		// user is logged in, that user's uid) is serialised to a JSON string. That string becomes
		// the attachment value of the outer EzMsg, e.g. {"attachment":"{\"mime\":\"audio\",...}"},
		// which is then Base64-encoded, so readers must parse attachment a second time.
		EzMsg.AttachmentBean.DataBean aBean = new EzMsg.AttachmentBean.DataBean();
		aBean.setUrl(url);
		aBean.setDur(dur);
		EzDrupalUser user = EzAuthHelper.getEZDrupalUser();
		if (user != null) {
			aBean.setUid(user.getUid());
		}

		EzMsg.AttachmentBean resultAttachment = new EzMsg.AttachmentBean();
		resultAttachment.setMime("audio");
		resultAttachment.setData(aBean);

		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		String json = gson.toJson(resultAttachment);

		EzMsg mContent = new EzMsg();
		mContent.setAttachment(json);

		Gson gson1 = new GsonBuilder().disableHtmlEscaping().create();
		String json1 = gson1.toJson(mContent);
		String field_ezd_msg = Base64.encodeToString(json1.getBytes(), Base64.DEFAULT);
		return field_ezd_msg;

	}

	/**
	 * 拼接地理位置的json
	 * 
	 * @param url
	 * @param lat
	 * @param lng
	 * @param addr
	 * @return
	 */
	private String generateNodeAddrJson(String url, String lat, String lng, String addr) {
		// Same two-level encoding as generateNodeVoiceJson, with mime "location" and url, lat, lng
		// and address; no uid is added.
		EzMsg.AttachmentBean.DataBean aBean = new EzMsg.AttachmentBean.DataBean();
		aBean.setUrl(url);
		aBean.setLat(lat);
		aBean.setLng(lng);
		aBean.setAddress(addr);

		EzMsg.AttachmentBean resultAttachment = new EzMsg.AttachmentBean();
		resultAttachment.setMime("location");
		resultAttachment.setData(aBean);

		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		String json = gson.toJson(resultAttachment);

		EzMsg mContent = new EzMsg();
		mContent.setAttachment(json);
		Gson gson1 = new GsonBuilder().disableHtmlEscaping().create();
		String json1 = gson1.toJson(mContent);
		String field_ezd_msg = Base64.encodeToString(json1.getBytes(), Base64.DEFAULT);
		return field_ezd_msg;

	}

	/**
	 * Node-creation callback for every send method. It asks MessageService to fetch new messages,
	 * reads id, created and field_ezd_msg.und[0].value from the reply, and updates the row found
	 * by temp_id. When created is absent (0) the local create_time is kept; if parsing stops
	 * early, msgID or msg can still be null when passed to the DAO.
	 */
	@Override
	public void success(String arg0, Response arg1) {
		System.out.println("回调成功nid = " + this.getID());

		// 发送成功后拉取最新消息
		MessageService.sendFetchMessageBroadcase(mContext);

		long updateTime = 0;
		String msgID = null;
		String msg = null;
		try {
			JSONObject jb = new JSONObject(arg0);
			msgID = jb.getString("id");
			updateTime = jb.optLong("created");
			// Expected reply shape is
			// {"id":..,"created":..,"field_ezd_msg":{"und":[{"value":"<Base64>"}]}}; the decoded
			// value is only logged, and the encoded value goes to the DAO.
			msg = jb.optJSONObject("field_ezd_msg").optJSONArray("und").getJSONObject(0).optString(
					"value");
			String imsg = new String(Base64.decode(msg, Base64.DEFAULT));
			if (FLAG) {
				Log.e("EzChatMessage", imsg);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		dao.updateMsgStateToSuccess(temp_id, (updateTime == 0 ? this.create_time : updateTime), msgID, msg);
		if (mContext != null) {
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("im.action.message.received"));
		}

	}

	/**
	 * Marks the row failed by temp_id. When the error text contains 屏蔽 (blocked), a separate
	 * notification row is inserted with mode 2, state 1, no msg_id or temp_id, and a body that is
	 * the Base64 of {"notify":<error text>}, so the chat shows the server's reason.
	 */
	@Override
	public void failure(RetrofitError arg0) {
		EZLOG.e(FLAG, TAG, arg0.getLocalizedMessage());
		dao.updateMsgStateToFailed(temp_id);

		if (!TextUtils.isEmpty(arg0.getLocalizedMessage()) && arg0.getLocalizedMessage().contains("屏蔽")) { // 被屏蔽时插入一条通知
			IMDao dao = IMDao.getInstance(mContext);
			JSONObject v = new JSONObject();
			try {
				v.put("notify", arg0.getLocalizedMessage());
				EzChatMessage m = new EzChatMessage(this.chat_id, this.login_uid, this.author, null,
						System.currentTimeMillis(), null, new String(Base64.encodeToString(v.toString().getBytes(),
								Base64.DEFAULT)), null, 2, // 模式 2：通知
						1, 0, 0, 0, 0, null);
				dao.insertMsg(m);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// The failuremsg broadcast is sent for every failure, after any notice row has been
		// inserted.
		if (mContext != null) {
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("ez08.im.service.failuremsg"));
		}

	}

	/**
	 * 消息通知状态更新
	 * 
	 * @param mContext
	 */
	public void updateMsgStateToNotified(Context mContext) {
		// Updates by msg_id, so it takes effect only for messages that already have a server id.
		IMDao dao = IMDao.getInstance(mContext);
		dao.updateMsgStateToNotified(msg_id);

	}

	/**
	 * 发送附件消息
	 * 
	 * @param chatID
	 * @param mime
	 *            附件的mimeType
	 * @param list
	 *            附件中的数据项
	 * @param text
	 *            伴随的文字消息
	 */
	public void sendMessageAttachment(String chatID, String mime, Map<String, Object> list, String text) {
		// Generic attachment send: saved locally with content kind 1 and no reply target, then
		// posted directly without upload; the entries of list end up in the attachment's data
		// object.
		String field_ezd_msg = generateAttachmentJson(mime, list, text);
		long currentTimeMillis = System.currentTimeMillis();
		saveMsg(field_ezd_msg, chatID, currentTimeMillis, 1, null);

		List<String> temp_idArr = new ArrayList<String>();
		List<String> replyToArr = new ArrayList<String>();
		List<String> msgArr = new ArrayList<String>();
		List<EZAtherModle> chatIDArr = new ArrayList<EZAtherModle>();

		setUrl(CHAT_URL);

		mID = chatID;

		mFields.put("uid", EzAuthHelper.getUid());
		mFields.put("title", EzAuthHelper.getNickName() + " : [附件]");
		mFields.put("type", TYPE);
		msgArr.add(field_ezd_msg);
		mFields.put(KEY_FIELD_EZD_MSG, msgArr);
		replyToArr.add(this.replyTo);
		mFields.put(KEY_FIELD_EZD_REPLYTO, replyToArr);
		temp_idArr.add(temp_id);
		mFields.put(KEY_FIELD_EZD_TEMP_ID, temp_idArr);
		EZAtherModle eZAtherModle = new EZAtherModle();
		eZAtherModle.map.put("target_id", chatID);
		chatIDArr.add(eZAtherModle);
		mFields.put(KEY_FIELD_EZD_CHAT_ID, chatIDArr);

		mChangedFields = mFields;
		createNode(this);
	}

	/**
	 * 拼接附件json
	 * 
	 * @param mime
	 * @param list
	 * @param text
	 * @return
	 */
	public String generateAttachmentJson(String mime, Map<String, Object> list, String text) {
		// Unlike the voice and location builders, this builds the attachment with org.json and
		// stores its text as the attachment string. A null list gives empty data {}, and an entry
		// that fails to put is skipped on its own. For example, mime "file" with list {name: "a"}
		// gives attachment "{"mime":"file","data":{"name":"a"}}".
		JSONObject attachmentJb = new JSONObject();
		JSONObject dataJb = new JSONObject();
		try {
			attachmentJb.put("mime", mime);
			if (list != null) {
				for (Map.Entry<String, Object> entry : list.entrySet()) {
					String key = entry.getKey();
					Object value = entry.getValue();
					try {
						dataJb.put(key, value);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			attachmentJb.put("data", dataJb);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		EzMsg mContent = new EzMsg();
		mContent.setAttachment(attachmentJb.toString());
		// text is set only when non-empty, so otherwise Gson leaves the key out.
		if (!TextUtils.isEmpty(text)) {
			mContent.setText(text);
		}

		String json = gson.toJson(mContent);
		String msg = Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
		return msg;
	}

	/**
	 * 获取消息的描述
	 * 
	 * @param message
	 * @return
	 */
	public static String getMsgBrief(EzChatMessage message) {
		// Builds the summary line shown for a message. Notify text comes first, then a label for
		// attachments ([语音] for audio, [位置] for location, [附件] for any other mime), then the text,
		// then [图片] for an image, else "". For example, {"text":"hi","image":"x"} gives "hi"
		// because text is checked before image. msg must hold decoded JSON; an encoded or invalid
		// body gives "".
		if (message != null) {
			String msg = message.getMsg();
			if (msg!=null) {
				msg=message.getMsg();
				if(!TextUtils.isEmpty(msg)){
					try {
						JSONObject jsonObject = new JSONObject(msg);
						String notify = jsonObject.optString("notify");
						if (!TextUtils.isEmpty(notify)) {
							return jsonObject.optString("notify");
						}
						String attachmentJson = jsonObject.optString("attachment");
						if (!TextUtils.isEmpty(attachmentJson)) {
							JSONObject attachmentJb = new JSONObject(attachmentJson);
							String mime = attachmentJb.optString("mime");
							if ("audio".equals(mime)) {
								return "[语音]";
							}
							else if("location".equals(mime)){
								return "[位置]";
							}
							else
							{
								return "[附件]";
							}
															
						}
						
						String text_display=jsonObject.optString("text");
						if (!TextUtils.isEmpty(text_display)) {
							return text_display;
						}
						String image = jsonObject.optString("image");
						if(!TextUtils.isEmpty(image)){
							return "[图片]";
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return "";
	}

}
