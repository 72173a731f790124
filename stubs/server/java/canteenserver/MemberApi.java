// Stands in for the canteen API server: member endpoints (login, SMS codes, password, profile, third-party login).
package canteenserver;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Random;

import static canteenserver.ApiServer.fail;
import static canteenserver.ApiServer.obj;
import static canteenserver.ApiServer.ok;

final class MemberApi {
    private static final String M = "member/memberUser/";
    private static final Random RANDOM = new Random();

    static void register(Map<String, ApiServer.Api> m) {
        m.put(M + "login", MemberApi::login);
        m.put(M + "findMemberUserById", MemberApi::findById);
        m.put(M + "getVerificationCode", MemberApi::getVerificationCode);
        m.put(M + "checkCodeAndRegister", MemberApi::checkCodeAndRegister);
        m.put(M + "bindingPhone", MemberApi::bindingPhone);
        m.put(M + "saveInitMemberUserPassword", MemberApi::saveInitPassword);
        m.put(M + "updateMemberUserInfo", MemberApi::updateInfo);
        m.put(M + "updateMemberUserPassword", MemberApi::updatePassword);
        m.put(M + "findMemberUserPassword", MemberApi::findPassword);
        m.put(M + "uploadFile", MemberApi::uploadFile);
        m.put(M + "saveMemberUserHeadPicture", MemberApi::saveHeadPicture);
        m.put(M + "thirdPartyAccreditLogin", MemberApi::thirdPartyLogin);
        m.put(M + "thirdPartyBinDing", MemberApi::thirdPartyBind);
    }

    /** The member as LoginBean.data reads it. */
    static JsonObject member(ApiServer.Req r, Store.Member m) {
        Store.Canteen c = r.store.canteen(m.canteenId);
        return obj("id", m.id, "name", m.name, "headimage", r.url(m.headimage), "phone", m.phone,
                "canteenid", c == null ? "" : c.canteenId, "canteenName", c == null ? "" : c.canteenName,
                "integralAvailable", m.integralAvailable, "birthday", m.birthday,
                "hasPassword", isEmpty(m.password) ? "0" : "1",
                "isWechatAuthorized", isEmpty(m.wechatOpenid) ? 0 : 1, "isQQAuthorized", isEmpty(m.qqOpenid) ? 0 : 1);
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static Object login(ApiServer.Req r) {
        Store.Member m = r.store.memberByPhone(r.p("account"));
        if (m == null) return fail(200, "该手机号未注册");
        if (isEmpty(m.password) || !m.password.equalsIgnoreCase(r.p("password"))) return fail(200, "账号或密码错误");
        m.pushId = r.p("pushId");
        return ok(member(r, m), "登录成功");
    }

    private static Object findById(ApiServer.Req r) {
        Store.Member m = r.store.member(r.p("id"));
        return m == null ? fail(200, "用户不存在") : ok(member(r, m), "查询成功");
    }

    private static Object getVerificationCode(ApiServer.Req r) {
        String phone = r.p("phone"), type = r.p("type");
        if (!phone.matches("1\\d{10}")) return fail(200, "请输入正确的手机号码");
        Store.Member owner = r.store.memberByPhone(phone);
        if ("Register".equals(type) && owner != null && !isEmpty(owner.password)) return fail(200, "该手机号已注册");
        if ("RetrievePassword".equals(type) && owner == null) return fail(200, "该手机号未注册");
        if ("BindingPhone".equals(type) && owner != null) return fail(200, "该手机号已被绑定");
        if (!"Register".equals(type) && !"RetrievePassword".equals(type) && !"BindingPhone".equals(type)) {
            return fail(200, "验证码类型错误");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        r.store.codes.put(phone + "|" + type, code);
        // 短信网关是外部服务：这里只把验证码打印出来
        System.out.println("[canteenserver] SMS " + type + " code for " + phone + ": " + code);
        return ok(new JsonObject(), "发送验证码成功");
    }

    private static boolean codeMatches(ApiServer.Req r, String type) {
        String code = r.store.codes.get(r.p("phone") + "|" + type);
        return code != null && code.equals(r.p("code"));
    }

    private static Object checkCodeAndRegister(ApiServer.Req r) {
        if (!codeMatches(r, "Register") && !codeMatches(r, "RetrievePassword")) return fail(200, "验证码错误");
        Store.Member m = r.store.memberByPhone(r.p("phone"));
        if (m == null) {
            m = new Store.Member();
            m.id = r.store.newId();
            m.phone = r.p("phone");
            m.name = "";
            r.store.members.add(m);
        }
        return ok(obj("id", m.id), "验证成功");
    }

    private static Object bindingPhone(ApiServer.Req r) {
        Store.Member m = r.store.member(r.p("id"));
        if (m == null) return fail(200, "请先登录");
        if (!codeMatches(r, "BindingPhone")) return fail(200, "验证码错误");
        Store.Member owner = r.store.memberByPhone(r.p("phone"));
        if (owner != null && owner != m) return fail(200, "该手机号已被绑定");
        m.phone = r.p("phone");
        r.store.codes.remove(r.p("phone") + "|BindingPhone");
        return ok(obj("id", m.id), "手机号码绑定成功");
    }

    private static Object saveInitPassword(ApiServer.Req r) {
        Store.Member m = r.store.member(r.p("id"));
        if (m == null) return fail(200, "用户不存在");
        if (!isEmpty(m.password)) return fail(200, "密码已设置");
        if (r.p("password").isEmpty()) return fail(200, "请输入密码");
        m.password = r.p("password").toLowerCase();
        return ok(new JsonObject(), "设置密码成功");
    }

    private static Object updateInfo(ApiServer.Req r) {
        Store.Member m = r.store.member(r.p("id"));
        if (m == null) return fail(200, "用户不存在");
        if (!r.p("nickname").isEmpty()) m.name = r.p("nickname");
        if (!r.p("birthday").isEmpty()) {
            if (!r.p("birthday").matches("\\d{4}-\\d{1,2}-\\d{1,2}")) return fail(200, "生日格式错误");
            m.birthday = r.p("birthday");
        }
        return ok(new JsonObject(), "修改资料成功");
    }

    private static Object updatePassword(ApiServer.Req r) {
        Store.Member m = r.store.member(r.p("id"));
        if (m == null) return fail(200, "用户不存在");
        if (isEmpty(m.password) || !m.password.equalsIgnoreCase(r.p("oldPssword"))) return fail(200, "原密码错误");
        if (r.p("newPassword").isEmpty()) return fail(200, "请输入新密码");
        m.password = r.p("newPassword").toLowerCase();
        return ok(new JsonObject(), "修改密码成功");
    }

    private static Object findPassword(ApiServer.Req r) {
        if (!codeMatches(r, "RetrievePassword")) return fail(200, "验证码错误");
        Store.Member m = r.store.memberByPhone(r.p("phone"));
        if (m == null || !m.id.equals(r.p("id"))) return fail(200, "手机号与账号不符");
        if (r.p("password").isEmpty()) return fail(200, "请输入密码");
        m.password = r.p("password").toLowerCase();
        r.store.codes.remove(r.p("phone") + "|RetrievePassword");
        return ok(new JsonObject(), "操作成功");
    }

    /** Stores an uploaded file part in memory and answers its reference ("upload/N.ext"), or null. */
    static String saveUpload(ApiServer.Req r) {
        ApiServer.Part part = r.files.get("file");
        if (part == null || part.bytes.length == 0) return null;
        String ext = part.fileName.matches(".*\\.\\w{1,5}") ? part.fileName.substring(part.fileName.lastIndexOf('.')).toLowerCase() : ".jpg";
        Store.Upload up = new Store.Upload();
        up.bytes = part.bytes;
        up.contentType = part.contentType.isEmpty() || part.contentType.startsWith("application/octet")
                ? (ext.equals(".png") ? "image/png" : "image/jpeg") : part.contentType;
        String ref = "upload/" + r.store.newId() + ext;
        r.store.uploads.put(ref, up);
        return ref;
    }

    private static Object uploadFile(ApiServer.Req r) {
        String ref = saveUpload(r);
        return ref == null ? fail(200, "请选择图片") : ok(obj("image", r.url(ref)), "上传成功");
    }

    private static Object saveHeadPicture(ApiServer.Req r) {
        Store.Member m = r.store.member(r.p("id"));
        if (m == null) return fail(200, "用户不存在");
        if (r.p("image").isEmpty()) return fail(200, "请选择图片");
        m.headimage = r.p("image");
        return ok(new JsonObject(), "修改头像成功");
    }

    private static Store.Member byOpenid(Store store, String platform, String token) {
        for (Store.Member m : store.members) {
            if (token.equals("QQ".equals(platform) ? m.qqOpenid : m.wechatOpenid)) return m;
        }
        return null;
    }

    private static void setOpenid(Store.Member m, String platform, String token) {
        if ("QQ".equals(platform)) m.qqOpenid = token;
        else m.wechatOpenid = token;
    }

    private static String checkThirdParty(ApiServer.Req r) {
        if (!"QQ".equals(r.p("platform")) && !"WeChat".equals(r.p("platform"))) return "不支持的登录方式";
        return r.p("token").isEmpty() ? "授权失败" : null;
    }

    private static Object thirdPartyLogin(ApiServer.Req r) {
        String error = checkThirdParty(r);
        if (error != null) return fail(200, error);
        Store.Member m = byOpenid(r.store, r.p("platform"), r.p("token"));
        if (m == null) {
            // 服务器上自动注册
            m = new Store.Member();
            m.id = r.store.newId();
            m.name = r.p("nickname");
            m.headimage = r.p("headImage");
            setOpenid(m, r.p("platform"), r.p("token"));
            r.store.members.add(m);
        }
        m.pushId = r.p("pushId");
        return ok(member(r, m), "登录成功");
    }

    private static Object thirdPartyBind(ApiServer.Req r) {
        String error = checkThirdParty(r);
        if (error != null) return fail(200, error);
        Store.Member m = r.store.member(r.p("id").isEmpty() ? r.p("memberId") : r.p("id"));
        if (m == null) return fail(200, "请先登录");
        Store.Member owner = byOpenid(r.store, r.p("platform"), r.p("token"));
        if (owner != null && owner != m) return fail(200, "该" + ("QQ".equals(r.p("platform")) ? "QQ" : "微信") + "已绑定其他账号");
        setOpenid(m, r.p("platform"), r.p("token"));
        if (isEmpty(m.canteenId) && r.store.canteen(r.p("canteenId")) != null) m.canteenId = r.p("canteenId");
        return ok(member(r, m), "绑定成功");
    }
}
