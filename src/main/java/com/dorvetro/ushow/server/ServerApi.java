/*
 * Static helpers that each build one server call. A typical method creates a UShowRequestEntity
 * for an endpoint, adds form parameters, wraps the entity in a UShowRequest typed to the expected
 * response bean, and adds it to the shared Volley request queue. Results reach the caller through
 * the OnResponseListener passed in. Optional values are left out when empty or set to a marker.
 * uploadImage also compresses the image first and removes the temporary file afterwards. The class
 * keeps no fields, so calls do not depend on one another's order.
 */
package com.dorvetro.ushow.server;

import android.text.TextUtils;

import com.android.volley.Request;
import com.dorvetro.ushow.bean.Account;
import com.dorvetro.ushow.bean.Clothes;
import com.dorvetro.ushow.bean.ClothesType;
import com.dorvetro.ushow.bean.Collocation;
import com.dorvetro.ushow.bean.CollocationDetail;
import com.dorvetro.ushow.bean.Message;
import com.dorvetro.ushow.bean.PostResult;
import com.dorvetro.ushow.bean.User;
import com.dorvetro.ushow.bean.Version;
import com.dorvetro.ushow.util.ImageUtils;
import com.library.framework.server.OnResponseListener;
import com.library.framework.server.ResultCode;
import com.library.framework.server.ServerError;
import com.library.framework.server.VolleyService;
import com.library.framework.util.FileUtil;

import java.util.List;

public class ServerApi {

	/**
	 * 登录接口
	 * 
	 * @param openId
	 * @param name
	 * @param icon
	 * @param type
	 * @param listener
	 * @return
	 */
	public static Request userLogin(String openId, String name, String icon, int type,
			OnResponseListener<Account> listener) {
		// The four login values are sent as given, with no local checks, and the reply is typed as
		// Account.
		UShowRequestEntity entity = new UShowRequestEntity("http://api.wardrobe.example/User/login");
		entity.putParam("user_resource_id", openId);
		entity.putParam("user_name", name);
		entity.putParam("user_resource_icon", icon);
		entity.putParam("user_resource_type", type);
		UShowRequest<Account> request = new UShowRequest<Account>(entity, listener);
		// Volley's add returns the request it was given, so callers receive a handle they can use,
		// for example, to cancel the call.
		return VolleyService.getRequestQueue().add(request);
	}

	/**
	 * 设置用户名
	 * 
	 * @param userId
	 * @param name
	 * @param listener
	 * @return
	 */
	public static Request setUserName(int userId, String name, OnResponseListener<String> listener) {
		// The name is not checked here; an empty string is sent unchanged.
		UShowRequestEntity entity = new UShowRequestEntity("http://api.wardrobe.example/User/postName");
		entity.putParam("user_id", userId);
		entity.putParam("user_name", name);
		UShowRequest<String> request = new UShowRequest<String>(entity, listener);
		return VolleyService.getRequestQueue().add(request);
	}

	/**
	 * 绑定用户编号与推送编号
	 * 
	 * @param userId
	 * @param clientid
	 * @param listener
	 * @return
	 */
	public static Request setPushClientId(int userId, String clientid, OnResponseListener<String> listener) {
		// PushReceiver calls this when a client id arrives and a user is logged in, binding that
		// id to the user id.
		UShowRequestEntity entity = new UShowRequestEntity("http://api.wardrobe.example/User/postClientid");
		entity.putParam("user_id", userId);
		entity.putParam("user_clientid", clientid);
		UShowRequest<String> request = new UShowRequest<String>(entity, listener);
		return VolleyService.getRequestQueue().add(request);
	}

	/**
	 * 检查用户发布
	 */
	public static Request checkPost(int userId, OnResponseListener<String> listener) {
		// Sends only the user id and expects a String result.
		UShowRequestEntity entity = new UShowRequestEntity("http://api.wardrobe.example/Collocation/check");
		entity.putParam("user_id", userId);
		UShowRequest<String> request = new UShowRequest<String>(entity, listener);
		return VolleyService.getRequestQueue().add(request);
	}

	/**
	 * 发布搭配接口
	 * 
	 * @param userId
	 * @param content
	 * @param images
	 * @param colType
	 * @param listener
	 * @return
	 */
	public static Request postCollocation(int userId, String content, String images, int colType,
			OnResponseListener<PostResult> listener) {
		// col_imgs is left out when images is null or empty, so a text-only post is possible.
		// colType is converted to a String before putParam, so 3 is sent as "3".
		UShowRequestEntity entity = new UShowRequestEntity("http://api.wardrobe.example/Collocation/post");
		entity.putParam("user_id", userId);
		entity.putParam("col_content", content);
		if (!TextUtils.isEmpty(images)) {
			entity.putParam("col_imgs", images);
		}
		entity.putParam("col_type", String.valueOf(colType));
		UShowRequest<PostResult> request = new UShowRequest<PostResult>(entity, listener);
		return VolleyService.getRequestQueue().add(request);
	}

	/**
	 * 搭配详情接口
	 * 
	 * @param userId
	 * @param matchesId
	 * @param listener
	 * @return
	 */
	public static Request getCollocationDetail(int userId, int matchesId, OnResponseListener<CollocationDetail> listener) {
		// The caller's id goes with the collocation id: userId 7 and matchesId 42 send user_id=7
		// and col_id=42. The reply is typed as CollocationDetail.
		UShowRequestEntity entity = new UShowRequestEntity("http://api.wardrobe.example/Collocation/detail");
		entity.putParam("user_id", userId);
		entity.putParam("col_id", matchesId);
		UShowRequest<CollocationDetail> request = new UShowRequest<CollocationDetail>(entity, listener);
		return VolleyService.getRequestQueue().add(request);
	}

	/**
	 * 主页搭配列表
	 * 
	 * @param userId
	 * @return
	 */
	public static Request getCollocationList(int userId, int type, int start, int limit,
			OnResponseListener<List<Collocation>> listener) {
		// type, start and limit are passed through unchanged; this method does no paging
		// arithmetic.
		UShowRequestEntity entity = new UShowRequestEntity("http://api.wardrobe.example/Collocation/getList");
		entity.putParam("user_id", userId);
		entity.putParam("type", type);
		entity.putParam("start", start);
		entity.putParam("limit", limit);
		UShowRequest<List<Collocation>> request = new UShowRequest<List<Collocation>>(entity, listener);
		return VolleyService.getRequestQueue().add(request);
	}

	/**
	 * 我的主页搭配列表
	 * 
	 * @param userId
	 * @return
	 */
	public static Request getMyCollocationList(int userId, int start, int limit,
			OnResponseListener<List<Collocation>> listener) {
		// Same paging parameters as getCollocationList, with no type, sent to the user's own list
		// endpoint.
		UShowRequestEntity entity = new UShowRequestEntity("http://api.wardrobe.example/Collocation/myList");
		entity.putParam("user_id", userId);
		entity.putParam("start", start);
		entity.putParam("limit", limit);
		UShowRequest<List<Collocation>> request = new UShowRequest<List<Collocation>>(entity, listener);
		return VolleyService.getRequestQueue().add(request);
	}

	/**
	 * 点赞接口
	 * 
	 * @return
	 */
	public static Request setLike(int userId, int colId, int act, OnResponseListener<String> listener) {
		// act is sent under the key "type". Its allowed values are set by the caller.
		UShowRequestEntity entity = new UShowRequestEntity("http://api.wardrobe.example/Collocation/like");
		entity.putParam("user_id", userId);
		entity.putParam("col_id", colId);
		entity.putParam("type", act);
		UShowRequest<String> request = new UShowRequest<String>(entity, listener);
		return VolleyService.getRequestQueue().add(request);
	}

	/**
	 * 设计师回应接口
	 * 
	 * @return
	 */
	public static Request responseCollocation(int userId, int colId, int act, OnResponseListener<String> listener) {
		// Same parameter layout as setLike, but sent to the response endpoint.
		UShowRequestEntity entity = new UShowRequestEntity("http://api.wardrobe.example/Collocation/response");
		entity.putParam("user_id", userId);
		entity.putParam("col_id", colId);
		entity.putParam("type", act);
		UShowRequest<String> request = new UShowRequest<String>(entity, listener);
		return VolleyService.getRequestQueue().add(request);
	}

	/**
	 * 评价接口
	 * 
	 * @return
	 */
	public static Request evaluateCollocation(int userId, int colId, int score, OnResponseListener<String> listener) {
		// Shares its endpoint with needGuide. Here type is fixed at 1 and ce_score carries the
		// score; needGuide sends type 2 and no score, so the type value is what tells the two
		// calls apart.
		UShowRequestEntity entity = new UShowRequestEntity("http://api.wardrobe.example/Collocation/evaluate");
		entity.putParam("user_id", userId);
		entity.putParam("col_id", colId);
		entity.putParam("type", 1);
		entity.putParam("ce_score", score);
		UShowRequest<String> request = new UShowRequest<String>(entity, listener);
		return VolleyService.getRequestQueue().add(request);
	}

	/**
	 * 需要指导接口
	 * 
	 * @return
	 */
	public static Request needGuide(int userId, int colId, OnResponseListener<String> listener) {
		// Differs from evaluateCollocation only by the fixed type 2 and the missing ce_score.
		UShowRequestEntity entity = new UShowRequestEntity("http://api.wardrobe.example/Collocation/evaluate");
		entity.putParam("user_id", userId);
		entity.putParam("col_id", colId);
		entity.putParam("type", 2);
		UShowRequest<String> request = new UShowRequest<String>(entity, listener);
		return VolleyService.getRequestQueue().add(request);
	}

	/**
	 * 获取类别列表
	 * 
	 * @param listener
	 * @return
	 */
	public static Request getClothesCaregory(OnResponseListener<List<ClothesType>> listener) {
		// Takes no parameters besides the listener; the reply is typed as a list of ClothesType.
		UShowRequestEntity entity = new UShowRequestEntity("http://api.wardrobe.example/Clothes/category");
		UShowRequest<List<ClothesType>> request = new UShowRequest<List<ClothesType>>(entity, listener);
		return VolleyService.getRequestQueue().add(request);
	}

	/**
	 * 添加衣物
	 * 
	 * @param userId
	 * @param type
	 * @param description
	 * @param images
	 * @param listener
	 * @return
	 */
	public static Request addClothes(int userId, int type, String description, String images,
			OnResponseListener<String> listener) {
		// clothes_content is skipped when the description is null or empty. clothes_imgs is added
		// whatever images holds.
		UShowRequestEntity entity = new UShowRequestEntity("http://api.wardrobe.example/Clothes/post");
		entity.putParam("user_id", userId);
		entity.putParam("cc_id", type);
		if (!TextUtils.isEmpty(description)) {
			entity.putParam("clothes_content", description);
		}
		entity.putParam("clothes_imgs", images);
		UShowRequest<String> request = new UShowRequest<String>(entity, listener);
		return VolleyService.getRequestQueue().add(request);
	}

	/**
	 * 编辑衣物
	 * 
	 * @param userId
	 * @param clothesId
	 * @param type
	 * @param description
	 * @param images
	 * @param listener
	 * @return
	 */
	public static Request editClothes(int userId, int clothesId, int type, String description, String images,
			OnResponseListener<String> listener) {
		// Uses the same endpoint and parameters as addClothes, plus clothes_id for the existing
		// item.
		UShowRequestEntity entity = new UShowRequestEntity("http://api.wardrobe.example/Clothes/post");
		entity.putParam("user_id", userId);
		entity.putParam("cc_id", type);
		entity.putParam("clothes_id", clothesId);
		if (!TextUtils.isEmpty(description)) {
			entity.putParam("clothes_content", description);
		}
		entity.putParam("clothes_imgs", images);
		UShowRequest<String> request = new UShowRequest<String>(entity, listener);
		return VolleyService.getRequestQueue().add(request);
	}

	/**
	 * 删除衣物
	 * 
	 * @param userId
	 * @param clothesId
	 * @param listener
	 * @return
	 */
	public static Request deleteClothes(int userId, int clothesId, OnResponseListener<String> listener) {
		// The item is identified by clothes_id, sent with the owner's user_id.
		UShowRequestEntity entity = new UShowRequestEntity("http://api.wardrobe.example/Clothes/delete");
		entity.putParam("user_id", userId);
		entity.putParam("clothes_id", clothesId);
		UShowRequest<String> request = new UShowRequest<String>(entity, listener);
		return VolleyService.getRequestQueue().add(request);
	}

	/**
	 * 发表/回复评论
	 * 
	 * @param userId
	 * @param colId
	 * @param content
	 * @param images
	 * @param type
	 * @param replyId
	 * @param listener
	 * @return
	 */
	public static Request postComment(int userId, int colId, String content, String images, int type, int replyId,
			OnResponseListener<String> listener) {
		// replyId -1 is the no-reply marker, so ccm_reply_id is left out. Any other value,
		// including 0, is sent as the reply target. Content and images are each optional: an
		// image-only comment sends ccm_imgs but no ccm_content. Nothing here stops both from being
		// empty.
		UShowRequestEntity entity = new UShowRequestEntity("http://api.wardrobe.example/Collocation/postComment");
		entity.putParam("user_id", userId);
		entity.putParam("col_id", colId);
		entity.putParam("ccm_type", type);
		if (replyId != -1) {
			entity.putParam("ccm_reply_id", replyId);
		}
		if (!TextUtils.isEmpty(content)) {
			entity.putParam("ccm_content", content);
		}
		if (!TextUtils.isEmpty(images)) {
			entity.putParam("ccm_imgs", images);
		}
		UShowRequest<String> request = new UShowRequest<String>(entity, listener);
		return VolleyService.getRequestQueue().add(request);
	}

	/**
	 * 删除评论
	 * 
	 * @param userId
	 * @param ccmId
	 * @param listener
	 * @return
	 */
	public static Request deleteComment(int userId, int ccmId, OnResponseListener<String> listener) {
		// The comment is identified by ccm_id, sent with the acting user's id.
		UShowRequestEntity entity = new UShowRequestEntity("http://api.wardrobe.example/Collocation/deleteComment");
		entity.putParam("user_id", userId);
		entity.putParam("ccm_id", ccmId);
		UShowRequest<String> request = new UShowRequest<String>(entity, listener);
		return VolleyService.getRequestQueue().add(request);
	}

	/**
	 * 获取衣物列表
	 * 
	 * @param userId
	 * @param type
	 * @param start
	 * @param limit
	 * @param listener
	 * @return
	 */
	public static Request getClothesList(int userId, int type, int start, int limit,
			OnResponseListener<List<Clothes>> listener) {
		// type is sent as cc_id, the same key addClothes and editClothes use for the clothing
		// category.
		UShowRequestEntity entity = new UShowRequestEntity("http://api.wardrobe.example/Clothes/getList");
		entity.putParam("user_id", userId);
		entity.putParam("cc_id", type);
		entity.putParam("start", start);
		entity.putParam("limit", limit);
		UShowRequest<List<Clothes>> request = new UShowRequest<List<Clothes>>(entity, listener);
		return VolleyService.getRequestQueue().add(request);
	}

	/**
	 * 获取设计师搭配列表
	 * 
	 * @param userId
	 * @param type
	 * @param start
	 * @param limit
	 * @param listener
	 * @return
	 */
	public static Request getStylistCollocationList(int userId, int type, int start, int limit,
			OnResponseListener<List<Collocation>> listener) {
		// Same parameter layout as getCollocationList, sent to the stylist endpoint.
		UShowRequestEntity entity = new UShowRequestEntity("http://api.wardrobe.example/Collocation/stylist");
		entity.putParam("user_id", userId);
		entity.putParam("type", type);
		entity.putParam("start", start);
		entity.putParam("limit", limit);
		UShowRequest<List<Collocation>> request = new UShowRequest<List<Collocation>>(entity, listener);
		return VolleyService.getRequestQueue().add(request);
	}

	/**
	 * 意见反馈
	 */
	public static Request feedback(int userId, String content, OnResponseListener<String> listener) {
		// Feedback text is sent without an emptiness check.
		UShowRequestEntity entity = new UShowRequestEntity("http://api.wardrobe.example/System/feedback");
		entity.putParam("user_id", userId);
		entity.putParam("fb_content", content);
		UShowRequest<String> request = new UShowRequest<String>(entity, listener);
		return VolleyService.getRequestQueue().add(request);
	}

	/**
	 * 检查新版本
	 */
	public static Request checkVersion(OnResponseListener<Version> listener) {
		// system is fixed at 2 and the reply is typed as Version. No app-side version value is
		// sent.
		UShowRequestEntity entity = new UShowRequestEntity("http://api.wardrobe.example/System/checkVersion");
		entity.putParam("system", 2);
		UShowRequest<Version> request = new UShowRequest<Version>(entity, listener);
		return VolleyService.getRequestQueue().add(request);
	}

	/**
	 * 上传图片
	 */
	public static Request uploadImage(String image, OnResponseListener<String> listener) {
		UShowRequestEntity entity = new UShowRequestEntity("http://api.wardrobe.example/Pic/upload");
		String tempImage = ImageUtils.compressImage(image.replace("file://", ""));
		Request request;
		// An empty compression result aborts the upload. The listener receives FILE_UPLOAD_ERROR
		// at once on the calling thread and the method returns null, so callers must handle a null
		// Request.
		if (TextUtils.isEmpty(tempImage)) {
			if (listener != null) {
				listener.onError(new ServerError(ResultCode.FILE_UPLOAD_ERROR));
			}
			request = null;
		} else {
			// The wrapper listener deletes the compressed temporary file on both success and
			// error, then forwards the result to the caller's listener if there is one.
			UShowRequest<String> fileRequest = new UShowRequest<String>(entity, new OnResponseListener<String>() {

				@Override
				public void onSucceed(String entity) {
					FileUtil.deleteFile(tempImage);
					if (listener != null) {
						listener.onSucceed(entity);
					}
				}

				@Override
				public void onError(ServerError error) {
					FileUtil.deleteFile(tempImage);
					if (listener != null) {
						listener.onError(error);
					}
				}
			});
			// The compressed file is attached under the part name "pic" before the request is
			// queued.
			fileRequest.addFile("pic", tempImage);
			request = VolleyService.getRequestQueue().add(fileRequest);
		}
		return request;
	}

	/**
	 * 发送手机验证码
	 */
	public static Request sendVerifyCode(String phone, final OnResponseListener<String> listener) {
		// The phone number is sent as given. mobileLogin later sends the same number with the
		// code.
		UShowRequestEntity entity = new UShowRequestEntity("https://api.wardrobe.example/User/sendVerifyCode");
		entity.putParam("user_mobile", phone);
		UShowRequest<String> request = new UShowRequest<String>(entity, listener);
		return VolleyService.getRequestQueue().add(request);
	}

	/**
	 * 手机登录
	 */
	public static Request mobileLogin(String phone, String code, OnResponseListener<Account> listener) {
		// Phone and code are sent together; the reply is typed as Account, like userLogin.
		UShowRequestEntity entity = new UShowRequestEntity("https://api.wardrobe.example/User/mobileLogin");
		entity.putParam("user_mobile", phone);
		entity.putParam("verify_code", code);
		UShowRequest<Account> request = new UShowRequest<Account>(entity, listener);
		return VolleyService.getRequestQueue().add(request);
	}

	/**
	 * 获取粉丝列表
	 */
	public static Request getFansList(int userId, int selfId, int start, int limit, OnResponseListener<List<User>> listener) {
		// Sends both user_id and the caller's self_id, with start and limit passed through for
		// paging.
		UShowRequestEntity entity = new UShowRequestEntity("http://api.wardrobe.example/User/getFansList");
		entity.putParam("user_id", userId);
		entity.putParam("self_id", selfId);
		entity.putParam("start", start);
		entity.putParam("limit", limit);
		UShowRequest<List<User>> request = new UShowRequest<List<User>>(entity, listener);
		return VolleyService.getRequestQueue().add(request);
	}

	/**
	 * 获取关注列表
	 */
	public static Request getFollowList(int userId, int selfId, int start, int limit,
			OnResponseListener<List<User>> listener) {
		// Same parameters as getFansList, sent to the follow-list endpoint.
		UShowRequestEntity entity = new UShowRequestEntity("http://api.wardrobe.example/User/getFllowList");
		entity.putParam("user_id", userId);
		entity.putParam("self_id", selfId);
		entity.putParam("start", start);
		entity.putParam("limit", limit);
		UShowRequest<List<User>> request = new UShowRequest<List<User>>(entity, listener);
		return VolleyService.getRequestQueue().add(request);
	}

	/**
	 * 获取消息列表
	 */
	public static Request getMessageList(int userId, int start, int limit, OnResponseListener<List<Message>> listener) {
		// Fetches from the notice-list endpoint, with start and limit passed through unchanged.
		UShowRequestEntity entity = new UShowRequestEntity("http://api.wardrobe.example/User/getNoticeList");
		entity.putParam("user_id", userId);
		entity.putParam("start", start);
		entity.putParam("limit", limit);
		UShowRequest<List<Message>> request = new UShowRequest<List<Message>>(entity, listener);
		return VolleyService.getRequestQueue().add(request);
	}

	/**
	 * 设置用户头像
	 */
	public static Request setUserIcon(int userId, String icon, OnResponseListener<String> listener) {
		// icon is sent as a plain string parameter. No file part is attached, unlike uploadImage.
		UShowRequestEntity entity = new UShowRequestEntity("http://api.wardrobe.example/User/postUserIcon");
		entity.putParam("user_id", userId);
		entity.putParam("user_icon", icon);
		UShowRequest<String> request = new UShowRequest<String>(entity, listener);
		return VolleyService.getRequestQueue().add(request);
	}

	/**
	 * 设置投票
	 */
	public static Request setVote(int userId, int colId, int option, OnResponseListener<String> listener) {
		// The chosen option is sent as cv_option, with the user and collocation ids.
		UShowRequestEntity entity = new UShowRequestEntity("http://api.wardrobe.example/Collocation/vote");
		entity.putParam("user_id", userId);
		entity.putParam("col_id", colId);
		entity.putParam("cv_option", option);
		UShowRequest<String> request = new UShowRequest<String>(entity, listener);
		return VolleyService.getRequestQueue().add(request);
	}

	/**
	 * 获取全部衣物
	 * 
	 * @param userId
	 * @param listener
	 * @return
	 */
	public static Request getAllClothes(int userId, OnResponseListener<List<ClothesType>> listener) {
		// Keyed by the user; the reply uses the same ClothesType list type as getClothesCaregory.
		UShowRequestEntity entity = new UShowRequestEntity("http://api.wardrobe.example/Clothes/getAllList");
		entity.putParam("user_id", userId);
		UShowRequest<List<ClothesType>> request = new UShowRequest<List<ClothesType>>(entity, listener);
		return VolleyService.getRequestQueue().add(request);
	}

	/**
	 * 获取用户详情
	 * 
	 * @param selfId
	 * @param userId
	 * @param listener
	 * @return
	 */
	public static Request getUserDetail(int selfId, int userId, OnResponseListener<User> listener) {
		// The parameter order is selfId then userId, the reverse of getFansList and getFollowList.
		// Swapping the arguments would request the wrong user's details.
		UShowRequestEntity entity = new UShowRequestEntity("http://api.wardrobe.example/User/detail");
		entity.putParam("self_id", selfId);
		entity.putParam("user_id", userId);
		UShowRequest<User> request = new UShowRequest<User>(entity, listener);
		return VolleyService.getRequestQueue().add(request);
	}

	/**
	 * 获取用户搭配列表
	 * 
	 * @param userId
	 * @param type
	 * @param start
	 * @param limit
	 * @param listener
	 * @return
	 */
	public static Request getUserCollocationList(int userId, int type, int start, int limit,
			OnResponseListener<List<Collocation>> listener) {
		// Same parameter layout as getCollocationList, sent to the per-user collocation endpoint.
		UShowRequestEntity entity = new UShowRequestEntity("http://api.wardrobe.example/User/getUserCollocationList");
		entity.putParam("user_id", userId);
		entity.putParam("type", type);
		entity.putParam("start", start);
		entity.putParam("limit", limit);
		UShowRequest<List<Collocation>> request = new UShowRequest<List<Collocation>>(entity, listener);
		return VolleyService.getRequestQueue().add(request);
	}

	/**
	 * 删除搭配
	 * 
	 * @param userId
	 * @param colId
	 * @param listener
	 * @return
	 */
	public static Request delectCollocation(int userId, int colId, OnResponseListener<String> listener) {
		// The collocation is identified by col_id, sent with the acting user's id.
		UShowRequestEntity entity = new UShowRequestEntity("http://api.wardrobe.example/Collocation/delete");
		entity.putParam("user_id", userId);
		entity.putParam("col_id", colId);
		UShowRequest<String> request = new UShowRequest<String>(entity, listener);
		return VolleyService.getRequestQueue().add(request);
	}

	/**
	 * 设置关注
	 * 
	 * @param userId
	 * @param followUserId
	 * @param type
	 * @param listener
	 * @return
	 */
	public static Request setFollow(int userId, int followUserId, int type, OnResponseListener<String> listener) {
		// followUserId is sent as uf_user_id. type selects the follow action and is passed through
		// unchanged.
		UShowRequestEntity entity = new UShowRequestEntity("http://api.wardrobe.example/User/fllow");
		entity.putParam("user_id", userId);
		entity.putParam("uf_user_id", followUserId);
		entity.putParam("type", type);
		UShowRequest<String> request = new UShowRequest<String>(entity, listener);
		return VolleyService.getRequestQueue().add(request);
	}

}
