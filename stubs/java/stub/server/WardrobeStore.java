/*
 * Stand-in for the app's server, written for running the app here: the state behind
 * WardrobeServer (accounts, verification codes, collocations, comments, votes, clothes, follows,
 * notices) kept in memory, and the answers of every API call computed from it. Written from the
 * app's ServerApi and beans; it is not the real server.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * In-memory state of the stand-in. {@link #call} runs one API call; an error is thrown as
 * {@link ApiError} with the text shown to the user.
 */
public class WardrobeStore {

    /** An API error: answered as {"status":0,"msg":message}. */
    public static class ApiError extends Exception {
        public ApiError(String message) {
            super(message);
        }
    }

    private static class UserRec {
        int id;
        String mobile;
        int resourceType;
        String resourceId;
        String name;
        String icon = "";
        boolean stylist;
        String levelName;
        boolean needRename;
        String clientId;
        boolean unreadFans;
        boolean unreadFollow;
    }

    private static class ColRec {
        int id;
        int userId;
        int type;
        String content;
        List<String> images = new ArrayList<>();
        List<List<String>> options = new ArrayList<>();
        int status;
        int stylistId;
        int score = -1;
        String createTime;
        String updateTime;
        /** raised on every status change, for the stylist's lists */
        long changeOrder;
        List<Integer> likes = new ArrayList<>();
        /** user id -> option (1..3), in voting order */
        LinkedHashMap<Integer, Integer> votes = new LinkedHashMap<>();
        /** stylists who have opened the detail */
        Set<Integer> readBy = new HashSet<>();
    }

    private static class CommentRec {
        int id;
        int colId;
        int userId;
        int type;
        String content;
        List<String> images = new ArrayList<>();
        String createTime;
    }

    private static class ClothesRec {
        int id;
        int userId;
        int typeId;
        String content;
        List<String> images = new ArrayList<>();
        String createTime;
    }

    private static class NoticeRec {
        int id;
        int userId;
        int colId;
        int type;
        String title;
        String content;
        String createTime;
        int status = 1;
    }

    private final PrintStream mLog;
    private final Random mRandom = new Random();
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private final JsonArray mCategories;
    private final JsonObject mVersion;

    private final Map<Integer, UserRec> mUsers = new LinkedHashMap<>();
    private final Map<String, String> mVerifyCodes = new HashMap<>();
    private final Map<Integer, ColRec> mCols = new LinkedHashMap<>();
    private final Map<Integer, CommentRec> mComments = new LinkedHashMap<>();
    private final Map<Integer, ClothesRec> mClothes = new LinkedHashMap<>();
    private final List<NoticeRec> mNotices = new ArrayList<>();
    /** follower id -> ids followed, in following order */
    private final Map<Integer, List<Integer>> mFollows = new HashMap<>();
    private final List<String> mFeedback = new ArrayList<>();

    private int mNextUserId = 1;
    private int mNextColId = 1;
    private int mNextCommentId = 1;
    private int mNextClothesId = 1;
    private int mNextNoticeId = 1;
    private long mNextChangeOrder = 1;

    /**
     * Loads the data file /stub/server/wardrobe-data.json from the class path. Category icons are
     * answered as http URLs of pictures named by cc_icon under picBaseUrl.
     */
    public WardrobeStore(PrintStream log, String picBaseUrl) {
        mLog = log;
        InputStream in = WardrobeStore.class.getResourceAsStream("/stub/server/wardrobe-data.json");
        if (in == null) {
            throw new IllegalStateException("stub/server/wardrobe-data.json is not on the class path");
        }
        JsonObject data = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        mCategories = data.getAsJsonArray("categories");
        mVersion = data.getAsJsonObject("version");
        for (JsonElement element : mCategories) {
            JsonObject category = element.getAsJsonObject();
            category.addProperty("cc_icon", picBaseUrl + category.get("cc_icon").getAsString());
        }
        for (JsonElement element : data.getAsJsonArray("stylists")) {
            JsonObject stylist = element.getAsJsonObject();
            UserRec user = newUser();
            user.name = stylist.get("user_name").getAsString();
            user.mobile = stylist.get("user_mobile").getAsString();
            user.levelName = stylist.get("level_name").getAsString();
            user.stylist = true;
        }
    }

    /** The categories of the data file (cc_icon as a file name, before it became a URL). */
    public List<String[]> getCategoryIcons() {
        List<String[]> icons = new ArrayList<>();
        for (JsonElement element : mCategories) {
            JsonObject category = element.getAsJsonObject();
            String url = category.get("cc_icon").getAsString();
            icons.add(new String[]{url.substring(url.lastIndexOf('/') + 1), category.get("cc_color").getAsString()});
        }
        return icons;
    }

    /**
     * Runs one API call named by its path (e.g. "User/login") with the text parts of the request.
     * Returns the "data" of a successful answer; Pic/upload is answered by the server itself.
     */
    public synchronized JsonElement call(String path, Map<String, String> p) throws ApiError {
        switch (path) {
            case "User/login":
                return userLogin(p);
            case "User/sendVerifyCode":
                return sendVerifyCode(p);
            case "User/mobileLogin":
                return mobileLogin(p);
            case "User/postName":
                return postName(p);
            case "User/postClientid":
                return postClientId(p);
            case "User/postUserIcon":
                return postUserIcon(p);
            case "User/detail":
                return userDetail(p);
            case "User/fllow":
                return follow(p);
            case "User/getFansList":
                return fansList(p);
            case "User/getFllowList":
                return followList(p);
            case "User/getNoticeList":
                return noticeList(p);
            case "User/getUserCollocationList":
                return userCollocationList(p);
            case "Collocation/check":
                return checkPost(p);
            case "Collocation/post":
                return postCollocation(p);
            case "Collocation/getList":
                return collocationList(p);
            case "Collocation/myList":
                return myCollocationList(p);
            case "Collocation/stylist":
                return stylistCollocationList(p);
            case "Collocation/detail":
                return collocationDetail(p);
            case "Collocation/like":
                return like(p);
            case "Collocation/vote":
                return vote(p);
            case "Collocation/response":
                return response(p);
            case "Collocation/evaluate":
                return evaluate(p);
            case "Collocation/postComment":
                return postComment(p);
            case "Collocation/deleteComment":
                return deleteComment(p);
            case "Collocation/delete":
                return deleteCollocation(p);
            case "Clothes/category":
                return mCategories.deepCopy();
            case "Clothes/getAllList":
                return allClothes(p);
            case "Clothes/getList":
                return clothesList(p);
            case "Clothes/post":
                return postClothes(p);
            case "Clothes/delete":
                return deleteClothes(p);
            case "System/feedback":
                return feedback(p);
            case "System/checkVersion":
                return mVersion.deepCopy();
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- users

    private JsonElement userLogin(Map<String, String> p) throws ApiError {
        int type = intParam(p, "user_resource_type");
        String resourceId = required(p, "user_resource_id", "第三方账号信息有误");
        UserRec user = null;
        for (UserRec u : mUsers.values()) {
            if (u.resourceType == type && resourceId.equals(u.resourceId)) {
                user = u;
            }
        }
        if (user == null) {
            user = newUser();
            user.resourceType = type;
            user.resourceId = resourceId;
            String name = text(p, "user_name");
            user.name = name.isEmpty() ? "用户" + user.id : name;
            user.icon = text(p, "user_resource_icon");
            user.needRename = true;
        }
        return account(user);
    }

    private JsonElement sendVerifyCode(Map<String, String> p) throws ApiError {
        String mobile = text(p, "user_mobile");
        if (!mobile.matches("1\\d{10}")) {
            throw new ApiError("请输入正确的手机号");
        }
        String code = String.format("%06d", mRandom.nextInt(1000000));
        mVerifyCodes.put(mobile, code);
        mLog.println("[SMS] " + mobile + " 验证码: " + code);
        mLog.flush();
        return ok();
    }

    private JsonElement mobileLogin(Map<String, String> p) throws ApiError {
        String mobile = text(p, "user_mobile");
        String code = text(p, "verify_code");
        String sent = mVerifyCodes.get(mobile);
        if (sent == null) {
            throw new ApiError("请先获取验证码");
        }
        if (!sent.equals(code)) {
            throw new ApiError("验证码错误");
        }
        mVerifyCodes.remove(mobile);
        UserRec user = null;
        for (UserRec u : mUsers.values()) {
            if (mobile.equals(u.mobile)) {
                user = u;
            }
        }
        if (user == null) {
            user = newUser();
            user.mobile = mobile;
            user.resourceType = 1;
            user.name = "用户" + mobile.substring(mobile.length() - 4);
            user.needRename = true;
        }
        return account(user);
    }

    private JsonElement postName(Map<String, String> p) throws ApiError {
        UserRec user = user(p, "user_id");
        String name = required(p, "user_name", "昵称不能为空");
        user.name = name;
        user.needRename = false;
        return ok();
    }

    private JsonElement postClientId(Map<String, String> p) throws ApiError {
        UserRec user = user(p, "user_id");
        String clientId = required(p, "user_clientid", "推送编号不能为空");
        user.clientId = clientId;
        return ok();
    }

    private JsonElement postUserIcon(Map<String, String> p) throws ApiError {
        UserRec user = user(p, "user_id");
        String icon = required(p, "user_icon", "头像不能为空");
        user.icon = icon;
        return ok();
    }

    private JsonElement userDetail(Map<String, String> p) throws ApiError {
        UserRec self = user(p, "self_id");
        UserRec user = user(p, "user_id");
        JsonObject o = userJson(user, self.id);
        int selections = 0;
        int requests = 0;
        for (ColRec col : mCols.values()) {
            if (col.userId == user.id) {
                if (col.type == 2) {
                    selections++;
                } else {
                    requests++;
                }
            }
        }
        o.addProperty("commentCount", requests);
        o.addProperty("discussCount", selections);
        if (self.id == user.id) {
            int unread = 0;
            for (NoticeRec notice : mNotices) {
                if (notice.userId == user.id && notice.status != 2) {
                    unread++;
                }
            }
            o.addProperty("notice_count", unread);
            o.addProperty("unread_fans", user.unreadFans ? 1 : 0);
            o.addProperty("unread_follow", user.unreadFollow ? 1 : 0);
        }
        return o;
    }

    /** type 1 follows uf_user_id, type 2 stops following. */
    private JsonElement follow(Map<String, String> p) throws ApiError {
        UserRec user = user(p, "user_id");
        UserRec target = user(p, "uf_user_id");
        int type = intParam(p, "type");
        if (user.id == target.id) {
            throw new ApiError("不能关注自己");
        }
        List<Integer> following = following(user.id);
        if (type == 1) {
            if (following.contains(target.id)) {
                throw new ApiError("已关注该用户");
            }
            following.add(target.id);
            target.unreadFans = true;
            // the target follows back: the user's follow list now shows a mutual follow
            if (follows(target.id, user.id)) {
                target.unreadFollow = true;
            }
        } else if (type == 2) {
            if (!following.remove(Integer.valueOf(target.id))) {
                throw new ApiError("尚未关注该用户");
            }
        } else {
            throw new ApiError("参数错误");
        }
        return ok();
    }

    private JsonElement fansList(Map<String, String> p) throws ApiError {
        UserRec user = user(p, "user_id");
        UserRec self = user(p, "self_id");
        List<UserRec> fans = new ArrayList<>();
        for (UserRec u : mUsers.values()) {
            if (follows(u.id, user.id)) {
                fans.add(u);
            }
        }
        Collections.reverse(fans);
        if (self.id == user.id) {
            user.unreadFans = false;
        }
        return userList(page(fans, p), self.id);
    }

    private JsonElement followList(Map<String, String> p) throws ApiError {
        UserRec user = user(p, "user_id");
        UserRec self = user(p, "self_id");
        List<UserRec> list = new ArrayList<>();
        for (Integer id : following(user.id)) {
            list.add(mUsers.get(id));
        }
        Collections.reverse(list);
        if (self.id == user.id) {
            user.unreadFollow = false;
        }
        return userList(page(list, p), self.id);
    }

    /** Newest first; the notices answered are read from now on (un_status 2). */
    private JsonElement noticeList(Map<String, String> p) throws ApiError {
        UserRec user = user(p, "user_id");
        List<NoticeRec> list = new ArrayList<>();
        for (NoticeRec notice : mNotices) {
            if (notice.userId == user.id) {
                list.add(notice);
            }
        }
        Collections.reverse(list);
        JsonArray array = new JsonArray();
        for (NoticeRec notice : page(list, p)) {
            JsonObject o = new JsonObject();
            o.addProperty("col_id", notice.colId);
            o.addProperty("un_type", notice.type);
            o.addProperty("un_title", notice.title);
            o.addProperty("un_content", notice.content);
            o.addProperty("un_createtime", notice.createTime);
            o.addProperty("un_status", notice.status);
            array.add(o);
            notice.status = 2;
        }
        return array;
    }

    private JsonElement userCollocationList(Map<String, String> p) throws ApiError {
        UserRec user = user(p, "user_id");
        int type = intParam(p, "type");
        List<ColRec> list = new ArrayList<>();
        for (ColRec col : newestCols()) {
            if (col.userId == user.id && col.type == type) {
                list.add(col);
            }
        }
        return colList(page(list, p), user.id, false);
    }

    // ---------------------------------------------------------------- collocations

    private JsonElement checkPost(Map<String, String> p) throws ApiError {
        checkMayRequest(user(p, "user_id"));
        return ok();
    }

    /** A user may ask a stylist once nothing of theirs is still in service or unconfirmed. */
    private void checkMayRequest(UserRec user) throws ApiError {
        if (user.stylist) {
            throw new ApiError("造型师不能发起搭配请求");
        }
        for (ColRec col : mCols.values()) {
            if (col.userId == user.id && col.type == 1) {
                if (col.status == 1 || col.status == 2) {
                    throw new ApiError("你还有一个搭配请求正在进行中，完成后才能发起新的请求");
                }
                if (col.status == 3) {
                    throw new ApiError("造型师已完成你的搭配请求，请先确认评价");
                }
            }
        }
    }

    /**
     * col_type 1: col_content is the request text (required), col_imgs up to 9 URLs split by ','.
     * col_type 2: col_content is the question, col_imgs the options split by '|' (2 or 3), each
     * option's images split by ',' (1 to 3).
     */
    private JsonElement postCollocation(Map<String, String> p) throws ApiError {
        UserRec user = user(p, "user_id");
        int type = intParam(p, "col_type");
        String content = text(p, "col_content");
        String images = text(p, "col_imgs");
        ColRec col = new ColRec();
        if (type == 1) {
            checkMayRequest(user);
            if (content.isEmpty()) {
                throw new ApiError("请描述你的搭配需求");
            }
            col.images = split(images, ",");
            if (col.images.size() > 9) {
                throw new ApiError("最多只能上传9张图片");
            }
            col.status = 1;
        } else if (type == 2) {
            for (String option : images.split("\\|", -1)) {
                List<String> optionImages = split(option, ",");
                if (optionImages.isEmpty()) {
                    throw new ApiError("选项至少添加1张图片");
                }
                if (optionImages.size() > 3) {
                    throw new ApiError("每个选项最多3张图片");
                }
                col.options.add(optionImages);
                col.images.addAll(optionImages);
            }
            if (col.options.size() < 2 || col.options.size() > 3) {
                throw new ApiError("请添加2到3个选项");
            }
            col.status = 0;
        } else {
            throw new ApiError("参数错误");
        }
        col.id = mNextColId++;
        col.userId = user.id;
        col.type = type;
        col.content = content;
        col.createTime = now();
        changed(col);
        mCols.put(col.id, col);
        JsonObject o = new JsonObject();
        o.addProperty("col_id", col.id);
        return o;
    }

    /** type 3 all, 4 guide requests (col_type 1), 5 votes (col_type 2). */
    private JsonElement collocationList(Map<String, String> p) throws ApiError {
        UserRec user = user(p, "user_id");
        int type = intParam(p, "type");
        if (type < 3 || type > 5) {
            throw new ApiError("参数错误");
        }
        List<ColRec> list = new ArrayList<>();
        for (ColRec col : newestCols()) {
            if (type == 3 || col.type == type - 3) {
                list.add(col);
            }
        }
        return colList(page(list, p), user.id, false);
    }

    private JsonElement myCollocationList(Map<String, String> p) throws ApiError {
        UserRec user = user(p, "user_id");
        List<ColRec> list = new ArrayList<>();
        for (ColRec col : newestCols()) {
            if (col.userId == user.id) {
                list.add(col);
            }
        }
        return colList(page(list, p), user.id, false);
    }

    /**
     * The stylist's tabs: 1 in service with this stylist (status 2), 2 finished by this stylist
     * (status 3 or 4), 3 waiting for any stylist (status 1). Latest change first.
     */
    private JsonElement stylistCollocationList(Map<String, String> p) throws ApiError {
        UserRec stylist = user(p, "user_id");
        int type = intParam(p, "type");
        if (!stylist.stylist) {
            throw new ApiError("只有造型师可以查看");
        }
        if (type < 1 || type > 3) {
            throw new ApiError("参数错误");
        }
        List<ColRec> list = new ArrayList<>();
        for (ColRec col : newestCols()) {
            if (col.type != 1) {
                continue;
            }
            boolean mine = col.stylistId == stylist.id;
            if ((type == 1 && mine && col.status == 2)
                    || (type == 2 && mine && (col.status == 3 || col.status == 4))
                    || (type == 3 && col.status == 1)) {
                list.add(col);
            }
        }
        Collections.sort(list, new Comparator<ColRec>() {
            @Override
            public int compare(ColRec a, ColRec b) {
                return Long.compare(b.changeOrder, a.changeOrder);
            }
        });
        return colList(page(list, p), stylist.id, true);
    }

    private JsonElement collocationDetail(Map<String, String> p) throws ApiError {
        UserRec user = user(p, "user_id");
        ColRec col = col(p);
        if (user.stylist) {
            col.readBy.add(user.id);
        }
        JsonObject o = new JsonObject();
        o.add("col", colJson(col, user.id, false));
        if (col.type == 2) {
            JsonObject votes = new JsonObject();
            JsonArray all = new JsonArray();
            List<Integer> voters = new ArrayList<>(col.votes.keySet());
            Collections.reverse(voters);
            for (int i = 1; i <= col.options.size(); i++) {
                JsonArray option = new JsonArray();
                for (Integer voter : voters) {
                    if (col.votes.get(voter) == i) {
                        option.add(voterJson(voter, i, user.id));
                    }
                }
                votes.add("option_" + i, option);
            }
            for (Integer voter : voters) {
                all.add(voterJson(voter, col.votes.get(voter), user.id));
            }
            votes.add("all", all);
            o.add("voteList", votes);
        } else {
            JsonArray likes = new JsonArray();
            for (int i = col.likes.size() - 1; i >= 0; i--) {
                likes.add(userJson(mUsers.get(col.likes.get(i)), user.id));
            }
            o.add("likeList", likes);
        }
        JsonArray discuss = new JsonArray();
        JsonArray comments = new JsonArray();
        for (CommentRec comment : mComments.values()) {
            if (comment.colId == col.id) {
                (comment.type == 1 ? comments : discuss).add(commentJson(comment));
            }
        }
        o.add("discussList", discuss);
        o.add("commentList", comments);
        return o;
    }

    /** type 1 like, 2 cancel. */
    private JsonElement like(Map<String, String> p) throws ApiError {
        UserRec user = user(p, "user_id");
        ColRec col = col(p);
        int type = intParam(p, "type");
        if (type == 1) {
            if (col.likes.contains(user.id)) {
                throw new ApiError("你已经喜欢过了");
            }
            col.likes.add(user.id);
        } else if (type == 2) {
            if (!col.likes.remove(Integer.valueOf(user.id))) {
                throw new ApiError("你还没有喜欢过");
            }
        } else {
            throw new ApiError("参数错误");
        }
        return ok();
    }

    /** One vote per user: voting again moves the user's vote to the new option. */
    private JsonElement vote(Map<String, String> p) throws ApiError {
        UserRec user = user(p, "user_id");
        ColRec col = col(p);
        int option = intParam(p, "cv_option");
        if (col.type != 2) {
            throw new ApiError("这条搭配不能投票");
        }
        if (option < 1 || option > col.options.size()) {
            throw new ApiError("投票选项不存在");
        }
        col.votes.remove(user.id);
        col.votes.put(user.id, option);
        return ok();
    }

    /** A stylist's type 1 takes a waiting request (status 2), type 2 finishes it (status 3). */
    private JsonElement response(Map<String, String> p) throws ApiError {
        UserRec stylist = user(p, "user_id");
        ColRec col = col(p);
        int type = intParam(p, "type");
        if (!stylist.stylist) {
            throw new ApiError("只有造型师可以响应搭配请求");
        }
        if (col.type != 1) {
            throw new ApiError("这条搭配不需要造型师响应");
        }
        if (type == 1) {
            if (col.status != 1) {
                throw new ApiError("该搭配请求已被其他造型师响应");
            }
            col.status = 2;
            col.stylistId = stylist.id;
            changed(col);
            notice(col.userId, col.id, 2, "造型师已响应",
                    stylist.name + "响应了你的搭配请求，快去和TA交流吧");
        } else if (type == 2) {
            if (col.stylistId != stylist.id || col.status != 2) {
                throw new ApiError("只能完成自己服务中的搭配");
            }
            col.status = 3;
            changed(col);
            notice(col.userId, col.id, 2, "搭配指导已完成",
                    stylist.name + "已完成你的搭配指导，请确认并评价");
        } else {
            throw new ApiError("参数错误");
        }
        return ok();
    }

    /** The owner's type 1 confirms with ce_score 0..2 (status 4), type 2 asks for more (status 2). */
    private JsonElement evaluate(Map<String, String> p) throws ApiError {
        UserRec user = user(p, "user_id");
        ColRec col = col(p);
        int type = intParam(p, "type");
        if (col.userId != user.id) {
            throw new ApiError("只能评价自己的搭配");
        }
        if (col.type != 1 || col.status != 3) {
            throw new ApiError("造型师还没有完成这条搭配");
        }
        if (type == 1) {
            int score = intParam(p, "ce_score");
            if (score < 0 || score > 2) {
                throw new ApiError("评价无效");
            }
            col.score = score;
            col.status = 4;
            changed(col);
            notice(col.stylistId, col.id, 2, "用户已确认",
                    user.name + "确认了你的搭配指导并给出了评价");
        } else if (type == 2) {
            col.status = 2;
            changed(col);
            notice(col.stylistId, col.id, 2, "用户需要更多指导",
                    user.name + "还需要你的更多指导");
        } else {
            throw new ApiError("参数错误");
        }
        return ok();
    }

    /**
     * ccm_type 1 is the talk between the owner and the stylist while in service (commentList),
     * 2 the open discussion (discussList). A reply (ccm_reply_id) is shown as "回复@name：text".
     */
    private JsonElement postComment(Map<String, String> p) throws ApiError {
        UserRec user = user(p, "user_id");
        ColRec col = col(p);
        int type = intParam(p, "ccm_type");
        String content = text(p, "ccm_content");
        List<String> images = split(text(p, "ccm_imgs"), ",");
        if (content.isEmpty() && images.isEmpty()) {
            throw new ApiError("评论内容不能为空");
        }
        if (type == 1) {
            if (col.type != 1 || (user.id != col.userId && user.id != col.stylistId)) {
                throw new ApiError("只有提问者和造型师可以发表指导");
            }
            if (col.status != 2) {
                throw new ApiError("服务中才能发表指导");
            }
        } else if (type != 2) {
            throw new ApiError("参数错误");
        }
        CommentRec replied = null;
        if (p.containsKey("ccm_reply_id")) {
            replied = mComments.get(intParam(p, "ccm_reply_id"));
            if (replied == null || replied.colId != col.id) {
                throw new ApiError("回复的评论不存在");
            }
            content = "回复@" + mUsers.get(replied.userId).name + "：" + content;
        }
        CommentRec comment = new CommentRec();
        comment.id = mNextCommentId++;
        comment.colId = col.id;
        comment.userId = user.id;
        comment.type = type;
        comment.content = content;
        comment.images = images;
        comment.createTime = now();
        mComments.put(comment.id, comment);

        String text = content.isEmpty() ? "[图片]" : content;
        Set<Integer> told = new HashSet<>();
        told.add(user.id);
        if (told.add(col.userId)) {
            notice(col.userId, col.id, 1, "新的评论", user.name + "评论了你的搭配：" + text);
        }
        if (type == 1 && told.add(col.stylistId)) {
            notice(col.stylistId, col.id, 1, "新的指导交流", user.name + "：" + text);
        }
        if (replied != null && told.add(replied.userId)) {
            notice(replied.userId, col.id, 1, "新的回复", user.name + text);
        }
        return ok();
    }

    private JsonElement deleteComment(Map<String, String> p) throws ApiError {
        UserRec user = user(p, "user_id");
        CommentRec comment = mComments.get(intParam(p, "ccm_id"));
        if (comment == null) {
            throw new ApiError("评论不存在或已删除");
        }
        if (comment.userId != user.id) {
            throw new ApiError("只能删除自己的评论");
        }
        mComments.remove(comment.id);
        return ok();
    }

    private JsonElement deleteCollocation(Map<String, String> p) throws ApiError {
        UserRec user = user(p, "user_id");
        ColRec col = col(p);
        if (col.userId != user.id) {
            throw new ApiError("只能删除自己的搭配");
        }
        mCols.remove(col.id);
        Iterator<CommentRec> comments = mComments.values().iterator();
        while (comments.hasNext()) {
            if (comments.next().colId == col.id) {
                comments.remove();
            }
        }
        Iterator<NoticeRec> notices = mNotices.iterator();
        while (notices.hasNext()) {
            if (notices.next().colId == col.id) {
                notices.remove();
            }
        }
        return ok();
    }

    // ---------------------------------------------------------------- clothes

    private JsonElement allClothes(Map<String, String> p) throws ApiError {
        UserRec user = user(p, "user_id");
        JsonArray array = mCategories.deepCopy();
        for (JsonElement element : array) {
            JsonObject category = element.getAsJsonObject();
            int typeId = category.get("cc_id").getAsInt();
            JsonArray child = new JsonArray();
            for (ClothesRec clothes : newestClothes()) {
                if (clothes.userId == user.id && clothes.typeId == typeId) {
                    child.add(clothesJson(clothes));
                }
            }
            category.add("child", child);
        }
        return array;
    }

    /** cc_id 0 lists every category. */
    private JsonElement clothesList(Map<String, String> p) throws ApiError {
        UserRec user = user(p, "user_id");
        int typeId = intParam(p, "cc_id");
        if (typeId != 0) {
            category(typeId);
        }
        List<ClothesRec> list = new ArrayList<>();
        for (ClothesRec clothes : newestClothes()) {
            if (clothes.userId == user.id && (typeId == 0 || clothes.typeId == typeId)) {
                list.add(clothes);
            }
        }
        JsonArray array = new JsonArray();
        for (ClothesRec clothes : page(list, p)) {
            array.add(clothesJson(clothes));
        }
        return array;
    }

    /** Adds clothes, or edits the user's own when clothes_id is given. */
    private JsonElement postClothes(Map<String, String> p) throws ApiError {
        UserRec user = user(p, "user_id");
        int typeId = intParam(p, "cc_id");
        category(typeId);
        List<String> images = split(text(p, "clothes_imgs"), ",");
        if (images.isEmpty()) {
            throw new ApiError("请添加衣物图片");
        }
        ClothesRec clothes;
        if (p.containsKey("clothes_id")) {
            clothes = mClothes.get(intParam(p, "clothes_id"));
            if (clothes == null) {
                throw new ApiError("衣物不存在或已删除");
            }
            if (clothes.userId != user.id) {
                throw new ApiError("只能编辑自己的衣物");
            }
        } else {
            clothes = new ClothesRec();
            clothes.id = mNextClothesId++;
            clothes.userId = user.id;
            clothes.createTime = now();
            mClothes.put(clothes.id, clothes);
        }
        clothes.typeId = typeId;
        clothes.content = text(p, "clothes_content");
        clothes.images = images;
        return ok();
    }

    private JsonElement deleteClothes(Map<String, String> p) throws ApiError {
        UserRec user = user(p, "user_id");
        ClothesRec clothes = mClothes.get(intParam(p, "clothes_id"));
        if (clothes == null) {
            throw new ApiError("衣物不存在或已删除");
        }
        if (clothes.userId != user.id) {
            throw new ApiError("只能删除自己的衣物");
        }
        mClothes.remove(clothes.id);
        return ok();
    }

    // ---------------------------------------------------------------- system

    private JsonElement feedback(Map<String, String> p) throws ApiError {
        UserRec user = user(p, "user_id");
        String content = required(p, "fb_content", "反馈内容不能为空");
        mFeedback.add(content);
        mLog.println("[FEEDBACK] " + user.id + " " + user.name + ": " + content);
        mLog.flush();
        return ok();
    }

    // ---------------------------------------------------------------- answers

    private JsonObject account(UserRec user) {
        JsonObject o = new JsonObject();
        o.addProperty("user_id", user.id);
        o.addProperty("user_name", user.name);
        o.addProperty("user_icon", user.icon);
        o.addProperty("need_rename", user.needRename ? 1 : 0);
        o.addProperty("is_stylist", user.stylist ? 1 : 0);
        return o;
    }

    /** A user as seen by selfId: is_follow (self follows them), uf_fllow_each (both ways). */
    private JsonObject userJson(UserRec user, int selfId) {
        JsonObject o = new JsonObject();
        o.addProperty("user_id", user.id);
        o.addProperty("user_name", user.name);
        o.addProperty("user_icon", user.icon);
        boolean follow = follows(selfId, user.id);
        o.addProperty("is_follow", follow ? 1 : 0);
        o.addProperty("uf_fllow_each", follow && follows(user.id, selfId) ? 1 : 0);
        int fans = 0;
        for (List<Integer> list : mFollows.values()) {
            if (list.contains(user.id)) {
                fans++;
            }
        }
        o.addProperty("user_fans_count", fans);
        o.addProperty("user_fllow_count", following(user.id).size());
        o.addProperty("is_stylist", user.stylist ? 1 : 0);
        return o;
    }

    /** A voter, with cv_option the option's title ("选项A"). */
    private JsonObject voterJson(int userId, int option, int selfId) {
        JsonObject o = userJson(mUsers.get(userId), selfId);
        o.addProperty("cv_option", "选项" + "ABC".charAt(option - 1));
        return o;
    }

    private JsonArray userList(List<UserRec> users, int selfId) {
        JsonArray array = new JsonArray();
        for (UserRec user : users) {
            array.add(userJson(user, selfId));
        }
        return array;
    }

    private JsonArray colList(List<ColRec> cols, int viewerId, boolean withRead) {
        JsonArray array = new JsonArray();
        for (ColRec col : cols) {
            array.add(colJson(col, viewerId, withRead));
        }
        return array;
    }

    /**
     * A collocation as seen by viewerId. col_imgs holds every image (for a vote, all options'
     * images in order), col_selection_imgs one array per vote option.
     */
    private JsonObject colJson(ColRec col, int viewerId, boolean withRead) {
        UserRec owner = mUsers.get(col.userId);
        JsonObject o = new JsonObject();
        o.addProperty("col_id", col.id);
        o.addProperty("user_id", owner.id);
        o.addProperty("user_name", owner.name);
        o.addProperty("user_resource_icon", owner.icon);
        o.addProperty("col_type", col.type);
        o.add("col_imgs", strings(col.images));
        o.addProperty("col_content", col.content);
        o.addProperty("col_share_url", "/collocation/" + col.id);
        o.addProperty("col_stylist_id", col.stylistId);
        UserRec stylist = mUsers.get(col.stylistId);
        if (stylist != null) {
            o.addProperty("col_stylist_name", stylist.name);
            o.addProperty("col_stylist_icon", stylist.icon);
            o.addProperty("col_stylist_level_name", stylist.levelName);
        }
        int discuss = 0;
        int comments = 0;
        for (CommentRec comment : mComments.values()) {
            if (comment.colId == col.id) {
                comments++;
                if (comment.type == 2) {
                    discuss++;
                }
            }
        }
        o.addProperty("col_like_count", col.likes.size());
        o.addProperty("col_discuss_count", discuss);
        o.addProperty("col_comment_count", comments);
        o.addProperty("col_status", col.status);
        o.addProperty("col_vote_count", col.votes.size());
        Integer vote = col.votes.get(viewerId);
        o.addProperty("is_vote", vote == null ? 0 : vote);
        o.addProperty("is_liked", col.likes.contains(viewerId) ? 1 : 0);
        o.addProperty("col_createtime", col.createTime);
        o.addProperty("col_updatetime", col.updateTime);
        if (withRead) {
            o.addProperty("col_is_read", col.readBy.contains(viewerId) ? 1 : 0);
        }
        JsonArray selections = new JsonArray();
        for (List<String> option : col.options) {
            selections.add(strings(option));
        }
        o.add("col_selection_imgs", selections);
        return o;
    }

    private JsonObject commentJson(CommentRec comment) {
        UserRec user = mUsers.get(comment.userId);
        JsonObject o = new JsonObject();
        o.addProperty("ccm_id", comment.id);
        o.addProperty("col_id", comment.colId);
        o.addProperty("user_id", user.id);
        o.addProperty("user_name", user.name);
        o.addProperty("user_resource_icon", user.icon);
        o.addProperty("ccm_content", comment.content);
        o.add("ccm_imgs", strings(comment.images));
        o.addProperty("ccm_createtime", comment.createTime);
        return o;
    }

    private JsonObject clothesJson(ClothesRec clothes) {
        JsonObject o = new JsonObject();
        o.addProperty("clothes_id", clothes.id);
        o.addProperty("user_id", clothes.userId);
        o.addProperty("cc_id", clothes.typeId);
        o.addProperty("clothes_content", clothes.content);
        o.add("clothes_imgs", strings(clothes.images));
        o.addProperty("clothes_createtime", clothes.createTime);
        return o;
    }

    // ---------------------------------------------------------------- helpers

    private UserRec newUser() {
        UserRec user = new UserRec();
        user.id = mNextUserId++;
        mUsers.put(user.id, user);
        return user;
    }

    private void changed(ColRec col) {
        col.updateTime = now();
        col.changeOrder = mNextChangeOrder++;
    }

    private void notice(int userId, int colId, int type, String title, String content) {
        if (!mUsers.containsKey(userId)) {
            return;
        }
        NoticeRec notice = new NoticeRec();
        notice.id = mNextNoticeId++;
        notice.userId = userId;
        notice.colId = colId;
        notice.type = type;
        notice.title = title;
        notice.content = content;
        notice.createTime = now();
        mNotices.add(notice);
    }

    private List<Integer> following(int userId) {
        List<Integer> list = mFollows.get(userId);
        if (list == null) {
            list = new ArrayList<>();
            mFollows.put(userId, list);
        }
        return list;
    }

    private boolean follows(int userId, int targetId) {
        List<Integer> list = mFollows.get(userId);
        return list != null && list.contains(targetId);
    }

    private List<ColRec> newestCols() {
        List<ColRec> list = new ArrayList<>(mCols.values());
        Collections.reverse(list);
        return list;
    }

    private List<ClothesRec> newestClothes() {
        List<ClothesRec> list = new ArrayList<>(mClothes.values());
        Collections.reverse(list);
        return list;
    }

    private UserRec user(Map<String, String> p, String key) throws ApiError {
        UserRec user = mUsers.get(intParam(p, key));
        if (user == null) {
            throw new ApiError("用户不存在");
        }
        return user;
    }

    private ColRec col(Map<String, String> p) throws ApiError {
        ColRec col = mCols.get(intParam(p, "col_id"));
        if (col == null) {
            throw new ApiError("搭配不存在或已删除");
        }
        return col;
    }

    private void category(int typeId) throws ApiError {
        for (JsonElement element : mCategories) {
            if (element.getAsJsonObject().get("cc_id").getAsInt() == typeId) {
                return;
            }
        }
        throw new ApiError("衣物类别不存在");
    }

    /** The start/limit page of list. */
    private <T> List<T> page(List<T> list, Map<String, String> p) throws ApiError {
        int start = p.containsKey("start") ? intParam(p, "start") : 0;
        int limit = p.containsKey("limit") ? intParam(p, "limit") : 20;
        if (start < 0 || limit < 0) {
            throw new ApiError("参数错误");
        }
        if (start >= list.size()) {
            return new ArrayList<>();
        }
        return list.subList(start, Math.min(list.size(), start + limit));
    }

    private static int intParam(Map<String, String> p, String key) throws ApiError {
        try {
            return Integer.parseInt(p.get(key).trim());
        } catch (RuntimeException e) {
            throw new ApiError("参数错误：" + key);
        }
    }

    /** A text part, trimmed; a missing part or the text "null" (how the app sends null) is "". */
    private static String text(Map<String, String> p, String key) {
        String value = p.get(key);
        if (value == null || value.equals("null")) {
            return "";
        }
        return value.trim();
    }

    /** A parameter that must not be empty; the message is the error where it is. */
    private static String required(Map<String, String> p, String key, String message) throws ApiError {
        String value = text(p, key);
        if (value.isEmpty()) {
            throw new ApiError(message);
        }
        return value;
    }

    private static List<String> split(String value, String separator) {
        List<String> list = new ArrayList<>();
        for (String item : value.split(separator)) {
            if (!item.trim().isEmpty()) {
                list.add(item.trim());
            }
        }
        return list;
    }

    private static JsonArray strings(List<String> list) {
        JsonArray array = new JsonArray();
        for (String item : list) {
            array.add(item);
        }
        return array;
    }

    private static JsonElement ok() {
        return new JsonPrimitive("ok");
    }

    private String now() {
        return mDateFormat.format(new Date());
    }
}
